/*
 * Unwraps a JSON envelope whose data key holds one CardInfo; getData returns null when that key is
 * absent.
 */
package app.account.model;

import com.google.gson.annotations.SerializedName;

public class CardWrapper {
    @SerializedName("data")
    private CardInfo data;

    public CardInfo getData() {
        return data;
    }
}
