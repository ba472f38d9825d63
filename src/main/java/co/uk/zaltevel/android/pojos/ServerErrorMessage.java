package co.uk.zaltevel.android.pojos;

import com.google.gson.annotations.SerializedName;

/**
 * One outage message of the ErrorMessages node: whether it is switched on, and the title and text
 * the outage screen shows. Absent keys leave it switched off with no text.
 */
public class ServerErrorMessage {

    @SerializedName("Enabled")
    private boolean enabled;
    @SerializedName("Title")
    private String title;
    @SerializedName("Message")
    private String message;

    public boolean isEnabled() {
        return enabled;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
