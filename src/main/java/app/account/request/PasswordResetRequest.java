/*
 * Carries a new password, its confirmation and two tokens, serialized by Gson under the annotated
 * keys. Nothing here checks that NewPassword and NewPasswordConfirm match; both are sent exactly
 * as set.
 */
package app.account.request;

import com.google.gson.annotations.SerializedName;

public class PasswordResetRequest {

    @SerializedName("NewPassword")
    private String newPassword;

    @SerializedName("NewPasswordConfirm")
    private String newPasswordConfirm;

    /**
     * UserToken and VerifyToken are independent strings that the caller supplies separately.
     */
    @SerializedName("UserToken")
    private String userToken;

    @SerializedName("VerifyToken")
    private String verifyToken;

    @SerializedName("SecretQuestion")
    private Integer secretQuestion;

    @SerializedName("SecretAnswer")
    private String secretAnswer;

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setNewPasswordConfirm(String newPasswordConfirm) {
        this.newPasswordConfirm = newPasswordConfirm;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public void setVerifyToken(String verifyToken) {
        this.verifyToken = verifyToken;
    }
}
