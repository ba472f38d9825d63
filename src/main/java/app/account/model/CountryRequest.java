/*
 * Gson request body that carries one country code, serialized under the key CountryCode.
 */
package app.account.model;

import com.google.gson.annotations.SerializedName;

public class CountryRequest {

    @SerializedName("CountryCode")
    private String countryCode;

    public void setCountryCode(String countryCode) {
        this.countryCode= countryCode;
    }
}
