/*
 * Gson maps return codes 467 to 477, written as strings, to constants, and getValue returns the
 * int. The constants come in pairs: each status from INGRACEPERIOD to SESSIONEXPIRED has a PERMIT
 * twin whose code is five higher, for example 467 and 472, or 471 and 476. Code 477 has no twin.
 */
package ctt.uk.co.api.zaltevel.rest.models.data.enums;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public enum RobotReturnCode {
    @SerializedName("467")
    INGRACEPERIOD(467),
    @SerializedName("468")
    WHOLESESSION(468),
    @SerializedName("469")
    ALWAYSAMENDABLE(469),
    @SerializedName("470")
    AFTERGRACEPERIOD(470),
    @SerializedName("471")
    SESSIONEXPIRED(471),
    @SerializedName("472")
    INGRACEPERIODPERMIT(472),
    @SerializedName("473")
    WHOLESESSIONPERMIT(473),
    @SerializedName("474")
    ALWAYSAMENDABLEPERMIT(474),
    @SerializedName("475")
    AFTERGRACEPERIODPERMIT(475),
    @SerializedName("476")
    SESSIONEXPIREDPERMIT(476),
    @SerializedName("477")
    VRMNOTREGFORCORP(477);

    private final int value;

    RobotReturnCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
