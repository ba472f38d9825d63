/*
 * Pairs a CVV string with a system id and a user id in one JSON body. systemId is a primitive int,
 * so Gson writes 0 when it is never set.
 */
package app.account.request;

import com.google.gson.annotations.SerializedName;

public class CvvRequest {
    @SerializedName("cvv")
    private String cvv;
    @SerializedName("systemId")
    private int systemId;
    @SerializedName("userId")
    private String userId;

    public void setSystemId(int systemId) {
        this.systemId = systemId;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
