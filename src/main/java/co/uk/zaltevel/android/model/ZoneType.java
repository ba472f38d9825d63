/*
 * Maps street zone kinds to the string codes "1", "2" and "3", which getValue returns.
 */
package co.uk.zaltevel.android.model;

public enum ZoneType {
    ON_STREET("1"),
    OFF_STREET("2"),
    NA("3");

    private String zoneType;

    ZoneType(String zoneType) {
        this.zoneType = zoneType;
    }

    public String getValue() {
        return zoneType;
    }
}
