/*
 * Holds a return time, reason, amendability flag, period in minutes and a RobotReturnCode read
 * from lower-camel JSON keys; only the code, period and time have getters.
 */
package app.account.model;

import com.google.gson.annotations.SerializedName;

import ctt.uk.co.api.zaltevel.rest.models.data.enums.RobotReturnCode;

public class RobotReturn {

    @SerializedName("time")
    private String time;
    @SerializedName("reason")
    private String reason;
    @SerializedName("alwaysAmendable")
    private Boolean alwaysAmendable;
    /**
     * Boxed, so getPeriodMinutes returns null when the key is absent.
     */
    @SerializedName("periodMinutes")
    private Integer periodMinutes;
    @SerializedName("code")
    private RobotReturnCode returnCode;

    public RobotReturnCode getReturnCode() {
        return returnCode;
    }


    public Integer getPeriodMinutes() {
        return periodMinutes;
    }


    public String getTime() {
        return time;
    }



}
