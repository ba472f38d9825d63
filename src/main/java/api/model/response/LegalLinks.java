/*
 * Holds terms and privacy URLs; parsing accepts each key as either the Url or the URL form, while
 * serializing writes the Url form.
 */
package api.model.response;

import com.google.gson.annotations.SerializedName;

public class LegalLinks extends BaseResponse {
    @SerializedName(value = "TermsUrl", alternate = "TermsURL")
    private String termsUrl;
    @SerializedName(value = "PrivacyUrl", alternate = "PrivacyURL")
    private String privacyUrl;

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getTermsUrl() {
        return termsUrl;
    }
}
