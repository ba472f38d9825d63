/*
 * Parses the Suggestions key into a list of ResultInfo entries; the getter returns that list, or
 * null when the reply lacks it.
 */
package api.model.response;

import app.account.model.ResultInfo;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class SuggestionsResponse extends BaseResponse {
    @SerializedName("Suggestions")
    private ArrayList<ResultInfo> suggestions;

    public ArrayList<ResultInfo> getSuggestions() {
        return suggestions;
    }
}
