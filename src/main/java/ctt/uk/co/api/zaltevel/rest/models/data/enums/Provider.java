/*
 * Gson maps the providers to and from their numeric codes written as strings, and getValue returns
 * the int. @Keep stops code shrinking from removing or renaming the constants.
 */
package ctt.uk.co.api.zaltevel.rest.models.data.enums;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public enum Provider {
    @SerializedName("10")
    ZalteVel(10),
    @SerializedName("101")
    ParkBee(101),
    @SerializedName("102")
    Sagoss(102);

    private final int value;

    Provider(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
