/*
 * Carries one ResourceAccessToken string, null when the reply omits it, plus BaseResponse's
 * fields.
 */
package api.model.response;

import com.google.gson.annotations.SerializedName;

public class ResourceAccessTokenResponse extends BaseResponse {

    @SerializedName("ResourceAccessToken")
    private String resourceAccessToken;

    public String getResourceAccessToken() {
        return resourceAccessToken;
    }
}
