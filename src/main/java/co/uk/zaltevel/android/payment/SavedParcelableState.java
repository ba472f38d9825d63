package co.uk.zaltevel.android.payment;

import android.os.Parcelable;

/**
 * Holds one Parcelable under an int key until an expiry time, compared in whatever units the
 * caller passes.
 */
public class SavedParcelableState {
    private long expiry;
    private final int key;
    private Parcelable value;

    public SavedParcelableState(int i, long j, Parcelable parcelable) {
        this.key = i;
        this.expiry = j;
        this.value = parcelable;
    }

    // Returns the stored value only for a matching key before expiry; otherwise clears it
    public Parcelable get(int i, long j) {
        // Any miss discards the value for good. With expiry 1000, get(key, 999) returns it, but
        // get(key, 1000) or a call with another key clears it.
        if (this.value == null || this.key != i || j >= this.expiry) {
            this.value = null;
            return null;
        }
        return this.value;
    }

    public void setExpiry(long j) {
        this.expiry = j;
    }
}
