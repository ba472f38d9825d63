/*
 * Pairs an identifier string with a numeric resource type id. The id is a primitive int, so
 * ResourceTypeId is always written, as 0 if unset.
 */
package app.account.request;

import com.google.gson.annotations.SerializedName;

public class ResourceIdentifierRequest {
    @SerializedName("Identifier")
    private String identifier;
    @SerializedName("ResourceTypeId")
    private int resourceTypeId;

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setResourceTypeId(int resourceTypeId) {
        this.resourceTypeId = resourceTypeId;
    }
}
