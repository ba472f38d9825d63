/*
 * Gson maps validity states to and from their API strings, including the camel-cased
 * "expiredUnpaid" for EXPIRED_UNPAID. toString returns that API string rather than the constant
 * name.
 */
package ctt.uk.co.api.zaltevel.rest.models.data.enums;

import com.google.gson.annotations.SerializedName;

public enum ValidityStatus{
    @SerializedName("active")
    ACTIVE("active"),
    @SerializedName("expired")
    EXPIRED("expired"),
    @SerializedName("future")
    FUTURE("future"),
    @SerializedName("expiredUnpaid")
    EXPIRED_UNPAID("expiredUnpaid"),
    @SerializedName("refundable")
    REFUNDABLE("refundable");

    private String apiName;

    ValidityStatus(String name) {
        apiName = name;
    }

    @Override
    public String toString() {
        return apiName;
    }
}
