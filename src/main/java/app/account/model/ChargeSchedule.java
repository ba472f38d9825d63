/*
 * Describes a charging window read from JSON: its start and latest end times are kept as unparsed
 * strings, alongside a list of UnitLimit caps.
 */
package app.account.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ChargeSchedule {
    @SerializedName("ChargeStartDateTime")
    private String chargeStartDateTime;
    @SerializedName("MaxEndDateTime")
    private String maxEndDateTime;
    @SerializedName("StartTimeOffset")
    private String startTimeOffset;
    @SerializedName("AvailableUnits")
    private ArrayList<UnitLimit> availableUnits;

    /**
     * Returns the field itself rather than a copy, and null when AvailableUnits is missing from
     * the JSON.
     */
    public ArrayList<UnitLimit> getAvailableUnits() {
        return availableUnits;
    }

    public String getChargeStartDateTime() {
        return chargeStartDateTime;
    }

    public String getMaxEndDateTime() {
        return maxEndDateTime;
    }
}
