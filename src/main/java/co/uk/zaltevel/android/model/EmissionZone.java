/*
 * Holds a single zone constant with integer code 1, which getValue returns.
 */
package co.uk.zaltevel.android.model;

public enum EmissionZone {
    ULEZ(1);

    private int code;

    EmissionZone(int code) {
        this.code = code;
    }

    public int getValue() {
        return code;
    }
}
