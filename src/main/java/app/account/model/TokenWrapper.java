/*
 * Unwraps the JSON envelope whose data key holds a TokenInfo; getData returns null if that key is
 * absent.
 */
package app.account.model;

import com.google.gson.annotations.SerializedName;

public class TokenWrapper {

    @SerializedName("data")
    private TokenInfo data;
    public TokenInfo getData() {
        return data;
    }
}
