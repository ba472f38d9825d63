/*
 * Reads the Available flag; because the field is primitive, a missing key also yields false.
 */
package api.model.response;

import com.google.gson.annotations.SerializedName;

public class AvailabilityResponse extends BaseResponse {
    @SerializedName("Available")
    private boolean available;

    public boolean getAvailable() {
        return available;
    }
}
