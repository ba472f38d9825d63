/*
 * Packs a mobile number, a country code and a hash string into one JSON body. Each setter stores
 * its argument unchanged, and they may be called in any order.
 */
package app.account.request;

import com.google.gson.annotations.SerializedName;

public class MobileRequest {

    @SerializedName("Mobile")
    private String mobile;

    @SerializedName("CountryCode")
    private String countryCode ;

    @SerializedName("Hash")
    private String hash;


    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }


    public void setHash(String hash) {
        this.hash = hash;
    }


    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

}
