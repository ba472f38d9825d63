/*
 * Models one linkable connection read from JSON keys ID, Name, Description, IsConnected and
 * IconURL. The connected flag, id, name and icon URL have setters so a caller can update the
 * object after parsing, while the description can only be read.
 */
package app.account.model;

import com.google.gson.annotations.SerializedName;

public class Connection {
    @SerializedName("ID")
    private int id;
    @SerializedName("Name")
    private String name;
    @SerializedName("Description")
    private String description;
    /**
     * Primitive boolean, so a missing IsConnected key leaves it false.
     */
    @SerializedName("IsConnected")
    private boolean connected;
    @SerializedName("IconURL")
    private String iconUrl;

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
