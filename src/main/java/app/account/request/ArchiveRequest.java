/*
 * Pairs an archive code with a user token in a two-key JSON body. Both are strings, stored exactly
 * as passed and written under "ArchiveCode" and "UserToken".
 */
package app.account.request;

import com.google.gson.annotations.SerializedName;

public class ArchiveRequest {
    @SerializedName("ArchiveCode")
    private String archiveCode;
    @SerializedName("UserToken")
    private String userToken;

    public void setArchiveCode(String archiveCode) {
        this.archiveCode = archiveCode;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }
}
