package co.uk.zaltevel.android.model;

/**
 * How a card list shows Google Pay: as its first, usable entry (SHOW), as a first entry that
 * cannot be picked (SHOW_DISABLED), or not at all (DO_NOT_SHOW).
 */
public enum DisplayMode {
    SHOW(0), SHOW_DISABLED(1), DO_NOT_SHOW(2);

    private final int value;

    DisplayMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
