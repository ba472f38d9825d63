/*
 * Gson maps the favourite states to and from the strings "0" to "2", and getValue returns the
 * matching int.
 */
package ctt.uk.co.api.zaltevel.rest.models.data.enums;

import com.google.gson.annotations.SerializedName;

public enum FavouriteState {
    @SerializedName("0")
    None(0),
    @SerializedName("1")
    Favourite(1),
    @SerializedName("2")
    FavouriteModified(2);

    private final int value;

    FavouriteState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
