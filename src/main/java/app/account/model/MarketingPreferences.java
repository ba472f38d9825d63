/*
 * Holds two consent flags mapped from the JSON keys Marketing and ThirdParty. Both are primitives,
 * so they default to false when a key is missing, and each has a setter.
 */
package app.account.model;

import com.google.gson.annotations.SerializedName;

public class MarketingPreferences {
    @SerializedName("Marketing")
    private boolean marketing;
    @SerializedName("ThirdParty")
    private boolean thirdParty;

    public boolean getMarketing() {
        return marketing;
    }

    public boolean getThirdParty() {
        return thirdParty;
    }

    public void setMarketing(boolean marketing) {
        this.marketing = marketing;
    }

    public void setThirdParty(boolean thirdParty) {
        this.thirdParty = thirdParty;
    }
}
