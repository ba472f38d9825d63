/*
 * Sends an SMS code, a request count and a user token. The code and count are boxed Integers, so
 * they stay null when their setters are skipped. A code entered as "0123" is held as the number
 * 123.
 */
package app.account.request;

import com.google.gson.annotations.SerializedName;

public class SmsCodeRequest {
    @SerializedName("SmsCode")
    private Integer smsCode;
    @SerializedName("RequestCount")
    private Integer requestCount;
    @SerializedName("UserToken")
    private String userToken;

    public void setRequestCount(Integer requestCount) {
        this.requestCount = requestCount;
    }

    public void setSmsCode(Integer smsCode) {
        this.smsCode = smsCode;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }
}
