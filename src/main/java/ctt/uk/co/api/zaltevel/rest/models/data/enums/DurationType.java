/*
 * Gson reads and writes the two duration kinds as "single" and "multiple", and toString returns
 * the same text.
 */
package ctt.uk.co.api.zaltevel.rest.models.data.enums;

import com.google.gson.annotations.SerializedName;

public enum DurationType {
    @SerializedName("single")
    SINGLE("single"),
    @SerializedName("multiple")
    MULTIPLE("multiple");

    private final String text;

    DurationType(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
