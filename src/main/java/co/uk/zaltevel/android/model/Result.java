/*
 * Holds a code and a label that never change after construction. New values come only from the
 * with methods, and the three constants all hold nulls, so they differ only by identity.
 */
package co.uk.zaltevel.android.model;

public class Result {

    private final Integer code;
    private final String label;

    public static final Result NONE = new Result(null, null);
    public static final Result DEFAULT = new Result(null, null);
    public static final Result EMPTY = new Result(null, null);

    private Result() {
        this(null, null);
    }

    private Result(Integer code, String label) {
        this.code = code;
        this.label = label;
    }

    public Integer getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public Result withCode(int code, String label) {
        return new Result(code, label);
    }

    /**
     * A null label returns this unchanged; otherwise the result keeps the label and drops the
     * code.
     */
    public Result withLabel(String label) {
        return label != null ? new Result(null, label) : this;
    }

    /**
     * Apart from identity, only comparisons involving EMPTY can match. x.equals(EMPTY) holds when
     * x has a label or a code, and EMPTY.equals(y) holds when y is a Result with a label, so
     * withCode(3, "x") equals EMPTY while NONE does not.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj == EMPTY && label != null) {
            return true;
        } else if (obj == EMPTY && code != null) {
            return true;
        } else if (this == EMPTY && obj instanceof Result) {
            return ((Result) obj).label != null;
        }
        return false;
    }
}
