/*
 * Describes one tariff band from JSON: a description, cost, unit and period as strings, a duration
 * and position as boxed numbers. The duration and unit can be overwritten after parsing.
 */
package app.account.model;

import com.google.gson.annotations.SerializedName;

public class TariffPeriod {
    @SerializedName("Description")
    private String description;
    @SerializedName("Duration")
    private Integer duration;
    /**
     * Cost and period have no accessors in this class.
     */
    @SerializedName("Cost")
    private String cost;
    @SerializedName("Unit")
    private String unit;
    @SerializedName("Period")
    private String period;
    @SerializedName("Position")
    private Integer position;

    public String getDescription() {
        return description;
    }

    public Integer getDuration() {
        return duration;
    }

    public Integer getPosition() {
        return position;
    }

    public String getUnit() {
        return unit;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
