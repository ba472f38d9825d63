/*
 * Collects account and card state through chained setters and decides eligibility in isEligible.
 * Locked, pending or suspended, an unusable card, or the stop-start status code each give false.
 * After those checks the allow flags are inverted, so the result is true only when the deciding
 * allow flag is false or both are unset.
 */
package co.uk.zaltevel.android.utils;

import co.uk.zaltevel.android.model.ActionType;

import app.account.model.PaymentCard;

public class EligibilityFlagsBuilder  {

    private Integer statusCode;
    private boolean suspended;
    private boolean locked;
    private boolean pending;
    private PaymentCard card;
    private Boolean manualAllow;
    private Boolean autoAllow;

    public EligibilityFlagsBuilder() {

    }

    public boolean isEligible() {
        if (locked || pending || suspended) {
            return false;
        }
        // A null card skips the card check rather than failing it.
        if (card != null) {
            if (!card.isCanUse()) {
                return false;
            }
        }

        if (statusCode == ActionType.STOPSTART.getValue()) {
            return false;
        }

        // manualAllow, when set, overrides autoAllow: manualAllow=false returns true whatever
        // autoAllow holds.
        if (manualAllow != null) {
            return !manualAllow;
        }

        if (autoAllow != null) {
            return !autoAllow;
        }

        return true;
    }

    public EligibilityFlagsBuilder setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public EligibilityFlagsBuilder setSuspended(boolean suspended) {
        this.suspended = suspended;
        return this;
    }

    public EligibilityFlagsBuilder setCard(PaymentCard card) {
        this.card = card;
        return this;
    }

    public EligibilityFlagsBuilder setPending(boolean pending) {
        this.pending = pending;
        return this;
    }

    public EligibilityFlagsBuilder setLocked(boolean locked) {
        this.locked = locked;
        return this;
    }

    public EligibilityFlagsBuilder setAutoAllow(Boolean autoAllow) {
        this.autoAllow = autoAllow;
        return this;
    }

    public EligibilityFlagsBuilder setManualAllow(Boolean manualAllow) {
        this.manualAllow = manualAllow;
        return this;
    }
}
