/*
 * Wraps one date string, stored as given, as the JSON key "DateAccepted".
 */
package app.account.request;

import com.google.gson.annotations.SerializedName;

public class DateAcceptedRequest {
    @SerializedName("DateAccepted")
    private String dateAccepted;

    public void setDateAccepted(String dateAccepted) {
        this.dateAccepted = dateAccepted;
    }

}
