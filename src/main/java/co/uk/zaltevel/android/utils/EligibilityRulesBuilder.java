/*
 * Fluent builder that holds account and card state and decides eligibility in isEligible, checking
 * blocking states before allow flags. Locked, pending, suspended, an unusable card, the stop-start
 * status code or disabled each give false. After that the allow flags are returned as they are,
 * unlike EligibilityFlagsBuilder, which inverts them.
 */
package co.uk.zaltevel.android.utils;

import co.uk.zaltevel.android.model.ActionType;

import app.account.model.PaymentCard;

public class EligibilityRulesBuilder {
    private Integer statusCode;
    private boolean suspended;
    private boolean locked;
    private boolean pending;
    private PaymentCard card;
    private Boolean autoAllow;
    private Boolean manualAllow;
    /**
     * Defaults to false, so callers that never call setDisabled are not blocked.
     */
    private boolean disabled = false;

    public EligibilityRulesBuilder() {

    }

    public boolean isEligible() {
        if (locked || pending || suspended) {
            return false;
        }
        // No card means no card check.
        if (card != null) {
            if (!card.isCanUse()) {
                return false;
            }
        }

        if (statusCode == ActionType.STOPSTART.getValue()) {
            return false;
        }

        if (disabled) {
            return false;
        }

        // manualAllow takes priority over autoAllow, and with both null the result is true; for
        // example, manualAllow=true with autoAllow=false gives true.
        if (manualAllow != null) {
            return manualAllow;
        }

        if (autoAllow != null) {
            return autoAllow;
        }

        return true;
    }

    public EligibilityRulesBuilder setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public EligibilityRulesBuilder setDisabled(boolean disabled) {
        this.disabled = disabled;
        return this;
    }

    public EligibilityRulesBuilder setSuspended(boolean suspended) {
        this.suspended = suspended;
        return this;
    }

    public EligibilityRulesBuilder setCard(PaymentCard card) {
        this.card = card;
        return this;
    }

    public EligibilityRulesBuilder setPending(boolean pending) {
        this.pending = pending;
        return this;
    }

    public EligibilityRulesBuilder setLocked(boolean locked) {
        this.locked = locked;
        return this;
    }

    public EligibilityRulesBuilder setAutoAllow(Boolean autoAllow) {
        this.autoAllow = autoAllow;
        return this;
    }

    public EligibilityRulesBuilder setManualAllow(Boolean manualAllow) {
        this.manualAllow = manualAllow;
        return this;
    }
}
