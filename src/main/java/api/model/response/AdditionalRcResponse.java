/*
 * Carries an AdditionalRc string and a ParkingSession2 under Session, plus BaseResponse's status
 * fields; either value stays null if its key is absent.
 */
package api.model.response;

import app.account.model.ParkingSession2;
import com.google.gson.annotations.SerializedName;

public class AdditionalRcResponse extends BaseResponse {
    @SerializedName("AdditionalRc")
    private String additionalRc;

    @SerializedName("Session")
    private ParkingSession2 session;

    public String getAdditionalRc() {
        return additionalRc;
    }

    public ParkingSession2 getSession() {
        return session;
    }
}
