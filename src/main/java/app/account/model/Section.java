/*
 * Describes one section of options: an id, title, header, description, an optional overall Value
 * flag, and a list of Channel entries, each carrying its own on/off value.
 */
package app.account.model;

import com.google.gson.annotations.SerializedName;

import ctt.uk.co.api.zaltevel.rest.models.data.enums.DurationType;

import java.util.ArrayList;

public class Section {
    @SerializedName("ID")
    private Integer id;
    @SerializedName("Title")
    private String title;
    @SerializedName("Header")
    private String header;
    @SerializedName("Description")
    private String description;
    @SerializedName("Channels")
    private ArrayList<Channel> channels;
    /**
     * The LayoutStyle key is converted into a DurationType enum value.
     */
    @SerializedName("LayoutStyle")
    private DurationType layoutStyle;
    @SerializedName("Value")
    private Boolean value;

    /**
     * Returns the parsed list itself, so changes made through it affect this section; it is null
     * when Channels is missing.
     */
    public ArrayList<Channel> getChannels() {
        return channels;
    }

    public String getDescription() {
        return description;
    }

    public String getHeader() {
        return header;
    }

    public Integer getId() {
        return id;
    }

    public DurationType getLayoutStyle() {
        return layoutStyle;
    }

    public String getTitle() {
        return title;
    }

    public Boolean getValue() {
        return value;
    }
}
