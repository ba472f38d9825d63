/*
 * Reads and writes app settings in a private SharedPreferences file named after the package plus
 * "_preferences". Getters read straight from the file. Setters stage values on one shared editor,
 * so most of them take effect only once that editor is committed or applied. A commit, such as the
 * one in setSavedPaymentMethodId, also writes any edits already staged.
 */
package co.uk.zaltevel.android.managers;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    public AppPreferences(Context context) {
        // With package "a.b" the file is "a.b_preferences", opened in private mode so only this
        // app can read it.
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public boolean hasNeverParked() {
        return preferences.getBoolean("HasNeverParked", false);
    }

    public Double getLatitude() {
        // The default is the long 0, whose bit pattern decodes to 0.0. A missing coordinate
        // therefore reads back as 0.0 rather than null.
        long bits = preferences.getLong("Latitude", Double.valueOf(0.0).longValue());
        return Double.longBitsToDouble(bits);
    }

    public Double getLongitude() {
        long bits = preferences.getLong("Longitude", Double.valueOf(0.0).longValue());
        return Double.longBitsToDouble(bits);
    }

    public String getPhone() {
        return preferences.getString("Phone", null);
    }

    public String getSavedPaymentMethodId() {
        return preferences.getString("SavedPaymentMethodId", null);
    }

    public void setHasNeverParked(boolean hasNeverParked) {
        // This is only staged on the editor. It is written when the editor is later committed or
        // applied.
        editor.putBoolean("HasNeverParked", hasNeverParked);
    }

    // Coordinates are stored as the raw long bits of the double value
    public void setLatitude(Double latitude) {
        // A null argument throws a NullPointerException when it is unboxed. Storing the raw bits
        // lets getLatitude recover the exact double through longBitsToDouble.
        editor.putLong("Latitude", Double.doubleToRawLongBits(latitude));
    }

    public void setLongitude(Double longitude) {
        editor.putLong("Longitude", Double.doubleToRawLongBits(longitude));
    }

    public void setSavedPaymentMethodId(String savedPaymentMethodId) {
        // This is the only setter that commits straight away. The commit also writes every value
        // still staged on the shared editor.
        editor.putString("SavedPaymentMethodId", savedPaymentMethodId).commit();
    }

}
