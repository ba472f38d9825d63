/*
 * Sends a numeric verification code with a mobile number. The code is a primitive int, so it
 * defaults to 0 and keeps no leading zeros.
 */
package app.account.request;

import com.google.gson.annotations.SerializedName;

public class VerifyCodeRequest {

    @SerializedName("VerifyCode")
    private int verifyCode ;

    @SerializedName("Mobile")
    private String mobile;

    public void setVerifyCode(int verifyCode) {
        this.verifyCode = verifyCode;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
