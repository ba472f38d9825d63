/*
 * Pairs a version number with a list of ItemRecord entries under lowercase keys; it does not
 * extend BaseResponse, so it carries no status or errors.
 */
package api.model.response;

import app.account.model.ItemRecord;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class VersionedData {
    @SerializedName("version")
    private Integer version;
    @SerializedName("data")
    private ArrayList<ItemRecord> data;

    public ArrayList<ItemRecord> getData() {
        return data;
    }

    public Integer getVersion() {
        return version;
    }
}
