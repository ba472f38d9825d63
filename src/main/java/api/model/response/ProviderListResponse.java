/*
 * Reads the Providers key into a list of Connection objects, null when absent, alongside the
 * inherited status and errors.
 */
package api.model.response;

import app.account.model.Connection;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class ProviderListResponse extends BaseResponse {
    @SerializedName("Providers")
    private ArrayList<Connection> providers;

    public ArrayList<Connection> getProviders() {
        return providers;
    }
}
