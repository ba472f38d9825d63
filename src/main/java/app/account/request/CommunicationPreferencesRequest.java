/*
 * Sends a list of Channel objects as a JSON array under "CommunicationPreferences". The setter
 * keeps the caller's list reference, so later edits to that list appear when serialized.
 */
package app.account.request;

import app.account.model.Channel;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class CommunicationPreferencesRequest {
    @SerializedName("CommunicationPreferences")
    private ArrayList<Channel> communicationPreferences;

    public void setCommunicationPreferences(ArrayList<Channel> communicationPreferences) {
        this.communicationPreferences = communicationPreferences;
    }
}
