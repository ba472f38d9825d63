/*
 * Each constant converts distances into its own unit and supplies its label resource. For example,
 * MILE.fromKm(5) gives about 3.107, KM.fromMiles(2) gives 3.218688, and converting from a
 * constant's own unit multiplies by 1.0.
 */
package co.uk.zaltevel.android.model;

import co.uk.zaltevel.android.R;

public enum DistanceUnit {
    KM(1.0, 1.609344, R.string.km),
    MILE(0.621371192, 1.0, R.string.miles);

    private final double kmToMiles;
    private final double milesToKm;
    private final int resId;

    DistanceUnit(double kmToMiles, double milesToKm, int resId) {
        this.kmToMiles = kmToMiles;
        this.milesToKm = milesToKm;
        this.resId = resId;
    }

    public double fromKm(double km) {
        return km * kmToMiles;
    }

    public double fromMiles(double miles) {
        return miles * milesToKm;
    }

    public int getResId() {
        return resId;
    }
}
