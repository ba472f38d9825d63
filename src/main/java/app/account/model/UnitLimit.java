/*
 * Pairs a unit name with its maximum value; maxValue is boxed, so a missing MaxValue reads as
 * null.
 */
package app.account.model;

import com.google.gson.annotations.SerializedName;

public class UnitLimit {
    @SerializedName("Unit")
    private String unit;
    @SerializedName("MaxValue")
    private Integer maxValue;

    public Integer getMaxValue() {
        return maxValue;
    }

    public String getUnit() {
        return unit;
    }
}
