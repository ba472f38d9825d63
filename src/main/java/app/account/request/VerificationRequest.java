/*
 * Collects an identifier, VRN, country code, hash, transport and two flags, serialized by Gson
 * under the annotated keys. SkipVRN is a String, so whatever text the caller passes is sent as is.
 */
package app.account.request;

import com.google.gson.annotations.SerializedName;

public class VerificationRequest {

    @SerializedName("Identifier")
    private String identifier ;

    @SerializedName("VRN")
    private String vrn ;

    @SerializedName("CountryCode")
    private String countryCode ;

    @SerializedName("Hash")
    private String hash;

    /**
     * Boxed Boolean, so null is distinct from false, and under Gson's default settings only a
     * non-null value appears in the JSON as a JSON boolean.
     */
    @SerializedName("ResendRequest")
    private Boolean resendRequest;

    @SerializedName("SkipVRN")
    private String skipVrn;

    @SerializedName("Transport")
    private String transport;

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setResendRequest(Boolean resendRequest) {
        this.resendRequest = resendRequest;
    }

    public void setSkipVrn(String skipVrn) {
        this.skipVrn = skipVrn;
    }

    public void setTransport(String transport) {
        this.transport = transport;
    }

    public void setVrn(String vrn) {
        this.vrn = vrn;
    }

}
