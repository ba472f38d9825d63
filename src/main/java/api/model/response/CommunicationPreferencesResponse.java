/*
 * Parses CommunicationPreferences into a list of Section objects; the getter returns the stored
 * list itself, so edits through it change this response.
 */
package api.model.response;

import app.account.model.Section;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class CommunicationPreferencesResponse extends BaseResponse {
    @SerializedName("CommunicationPreferences")
    private ArrayList<Section> communicationPreferences;

    public ArrayList<Section> getCommunicationPreferences() {
        return communicationPreferences;
    }
}
