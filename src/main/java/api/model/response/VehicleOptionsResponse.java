/*
 * Holds four string lists, colours, makes, states and types, that a reply offers as vehicle
 * choices; each list is read from its own key and is null when that key is missing.
 */
package api.model.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class VehicleOptionsResponse extends BaseResponse {
    @SerializedName("Colours")
    private ArrayList<String> colours;
    @SerializedName("Makes")
    private ArrayList<String> makes;
    @SerializedName("States")
    private ArrayList<String> states;
    @SerializedName("Types")
    private ArrayList<String> types;

    /**
     * Getters return the stored lists, so sorting or editing one changes this object.
     */
    public ArrayList<String> getColours() {
        return colours;
    }

    public ArrayList<String> getMakes() {
        return makes;
    }

    public ArrayList<String> getStates() {
        return states;
    }

    public ArrayList<String> getTypes() {
        return types;
    }
}
