/*
 * Reads the AskUserCheckDetails flag; as a primitive boolean it reads false when the key is
 * missing.
 */
package api.model.response;

import com.google.gson.annotations.SerializedName;

public class AskUserCheckResponse extends BaseResponse {
    @SerializedName("AskUserCheckDetails")
    private boolean askUserCheckDetails;

    public boolean getAskUserCheckDetails() {
        return askUserCheckDetails;
    }
}
