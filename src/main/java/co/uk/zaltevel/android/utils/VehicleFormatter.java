/*
 * Turns vehicle data into display text. findByRegistration looks up a vehicle by exact
 * registration mark, formatMakeAndModel builds a styled make and model label with italic
 * placeholders, and describeVehicle joins make, colour and nickname into one string. Both text
 * builders rely on isKnownValue, which treats null, empty and "Unknown" in any letter case alike.
 */
package co.uk.zaltevel.android.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import co.uk.zaltevel.android.R;

import java.util.ArrayList;

import app.account.model.Vehicle;

public class VehicleFormatter {

    /**
     * Linear scan that returns the first vehicle whose mark equals the given one exactly,
     * case-sensitive and untrimmed; null input or no match returns null.
     */
    public Vehicle findByRegistration(ArrayList<Vehicle> library, String registrationMark) {
        if (registrationMark != null && library != null) {
            for (Vehicle vehicle : library) {
                if (registrationMark.equals(vehicle.getVrm())) {
                    return vehicle;
                }
            }
        }

        return null;
    }

    public Spannable formatMakeAndModel(Context context, String riderVehicleMakeName, String riderVehicleModelName) {
        Spannable vehicleMakeAndModel;

        SpannableStringBuilder makeAndModel = new SpannableStringBuilder();
        SpannableString unknownValue = new SpannableString(context.getString(R.string.vehicle_make_unknown));
        // The placeholder is the localized unknown text in italics, appended in place of each
        // missing part.
        unknownValue.setSpan(new StyleSpan(Typeface.ITALIC), 0, unknownValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    /*
     * The service may return the string "Unknown" for any of make, model, and colour
     */

        boolean hasMake = isKnownValue(riderVehicleMakeName);
        boolean hasModel = isKnownValue(riderVehicleModelName);

        // With make Ford and no model the result is "Ford (" plus the italic placeholder plus ")";
        // with neither part, only the placeholder is shown, without brackets.
        if (hasMake || hasModel) {
            if (hasMake) {
                makeAndModel.append(riderVehicleMakeName);
            } else {
                makeAndModel.append(unknownValue);
            }

            makeAndModel.append(" (");

            if (hasModel) {
                makeAndModel.append(riderVehicleModelName);
            } else {
                makeAndModel.append(unknownValue);
            }

            makeAndModel.append(')');
        } else {
            makeAndModel.append(unknownValue);
        }

        vehicleMakeAndModel = makeAndModel;

        return vehicleMakeAndModel;
    }

    public String describeVehicle(Context context, Vehicle vehicle) {
        String riderVehicleMakeName = vehicle.getMake();
        // Unknown values become null and known ones are trimmed, so the checks below only see real
        // text.
        riderVehicleMakeName = isKnownValue(riderVehicleMakeName) ? riderVehicleMakeName.trim() : null;
        String riderVehicleColorName = vehicle.getColour();
        riderVehicleColorName = isKnownValue(riderVehicleColorName) ? riderVehicleColorName.trim() : null;
        String highlight = vehicle.getNickname();
        // The nickname is trimmed but not passed through isKnownValue, so a nickname of Unknown is
        // kept.
        highlight = highlight != null ? highlight.trim() : null;

        String description = "";
        // The branches try the fullest combination of parts first; colour with nickname reuses the
        // no-colour string, with the colour in the make position.
        if (!TextUtils.isEmpty(riderVehicleMakeName) && !TextUtils.isEmpty(riderVehicleColorName) && !TextUtils.isEmpty(highlight)) {
            description = context.getString(R.string.vehicle_description_full, riderVehicleMakeName, riderVehicleColorName, highlight);
        } else if (!TextUtils.isEmpty(riderVehicleMakeName) && !TextUtils.isEmpty(riderVehicleColorName)) {
            description = context.getString(R.string.vehicle_description_no_nickname, riderVehicleMakeName, riderVehicleColorName);
        } else if (!TextUtils.isEmpty(riderVehicleMakeName) && !TextUtils.isEmpty(highlight)) {
            description = context.getString(R.string.vehicle_description_no_color, riderVehicleMakeName, highlight);
        } else if (!TextUtils.isEmpty(riderVehicleColorName) && !TextUtils.isEmpty(highlight)) {
            description = context.getString(R.string.vehicle_description_no_color, riderVehicleColorName, highlight);
        } else {
            // At most one part is non-empty here, so the plain concatenation yields that part
            // alone or an empty string.
            if (riderVehicleMakeName == null) {
                riderVehicleMakeName = "";
            }
            description = description + riderVehicleMakeName;
            if (riderVehicleColorName == null) {
                riderVehicleColorName = "";
            }
            description = description + riderVehicleColorName;
            if (highlight == null) {
                highlight = "";
            }
            description = description + highlight;
        }

        return description;
    }

    /*
     * The service may return the string "Unknown" for any of make, model, and colour.
     * This is equivalent to supplying null or empty string.
     */
    private boolean isKnownValue(String value) {
        // equalsIgnoreCase means UNKNOWN and unknown are rejected too, but " Unknown " with spaces
        // is not, since nothing is trimmed before the check.
        return value != null && !value.isEmpty() && !value.equalsIgnoreCase("Unknown");
    }
}
