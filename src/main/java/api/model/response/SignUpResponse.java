/*
 * Reads the SignUpDetails key into an AuthRequest, returned as stored, or null if the key is
 * absent.
 */
package api.model.response;

import app.account.model.AuthRequest;
import com.google.gson.annotations.SerializedName;

public class SignUpResponse extends BaseResponse{
    @SerializedName("SignUpDetails")
    private AuthRequest signUpDetails;

    public AuthRequest getSignUpDetails() {
        return signUpDetails;
    }
}
