/*
 * Represents one labelled on/off option read from JSON keys ID, Label and Value, with a setter for
 * each field so callers can change it after parsing.
 */
package app.account.model;

import com.google.gson.annotations.SerializedName;

public class Channel {
    @SerializedName("ID")
    private int id;
    @SerializedName("Label")
    private String label;
    @SerializedName("Value")
    private boolean value;

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public boolean getValue() {
        return value;
    }


    public void setId(int id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
