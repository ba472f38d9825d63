/*
 * Reads an enrol check reply: a ParkingSession2 under Session, an EnrolCheckPayload and a Message
 * string, on top of BaseResponse's status fields.
 */
package api.model.response;

import app.account.model.EnrolCheckPayload;
import app.account.model.ParkingSession2;
import com.google.gson.annotations.SerializedName;

/**
 * POJO for the result of an enrol check
 */
public class EnrolCheckOutcome extends BaseResponse {
    @SerializedName("Session")
    private ParkingSession2 session;
    @SerializedName("EnrolCheckPayload")
    private EnrolCheckPayload enrolCheckPayload;
    @SerializedName("Message")
    private String message;

    public EnrolCheckPayload getEnrolCheckPayload() {
        return enrolCheckPayload;
    }

    public ParkingSession2 getSession() {
        return session;
    }

    /**
     * Replaces the payload Gson parsed, while the session and message keep the values read from
     * the reply.
     */
    public void setEnrolCheckPayload(EnrolCheckPayload enrolCheckPayload) {
        this.enrolCheckPayload = enrolCheckPayload;
    }
}
