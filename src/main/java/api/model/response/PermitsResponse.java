/*
 * Wraps the Permits list of a reply.
 */
package api.model.response;

import app.account.model.Permit;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class PermitsResponse extends BaseResponse {
    @SerializedName("Permits")
    private ArrayList<Permit> permits = new ArrayList<Permit>();

    public ArrayList<Permit> getPermits() {
        return permits;
    }

    public void setPermits(ArrayList<Permit> permits) {
        this.permits = permits;
    }
}
