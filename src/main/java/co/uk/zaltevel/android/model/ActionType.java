/*
 * Gives the two action kinds the integer codes 0 and 1, which getValue returns.
 */
package co.uk.zaltevel.android.model;

public enum ActionType {
    BUYTIME(0), STOPSTART(1);

    private int code;

    ActionType(int code) {
        this.code = code;
    }

    public int getValue() {
        return code;
    }
}
