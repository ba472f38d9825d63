/*
 * Maps the same Session, EnrolCheckPayload and Message keys as EnrolCheckOutcome onto an identical
 * set of fields and accessors.
 */
package api.model.response;

import app.account.model.EnrolCheckPayload;
import app.account.model.ParkingSession2;
import com.google.gson.annotations.SerializedName;

public class EnrolCheckResult extends BaseResponse {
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
     * Overwrites the payload taken from the reply; Gson never calls this, because it sets fields
     * directly.
     */
    public void setEnrolCheckPayload(EnrolCheckPayload enrolCheckPayload) {
        this.enrolCheckPayload = enrolCheckPayload;
    }
}
