/*
 * Combines two loaded flags into one, which is true only when both the SMS flag and the payment
 * flag are true, e.g. (true, false) gives false.
 */
package co.uk.zaltevel.android.firstBooking.fragments;

import kotlin.jvm.internal.Intrinsics;

import rx.functions.Func2;

public final class SmsAndPayLoadedCombiner implements Func2<Boolean, Boolean, Boolean> {
    public static final SmsAndPayLoadedCombiner INSTANCE = new SmsAndPayLoadedCombiner();

    private SmsAndPayLoadedCombiner() {
    }

    @Override
    public final Boolean call(Boolean smsLoaded, Boolean payLoaded) {
        // A null smsLoaded throws NullPointerException. payLoaded is examined only when smsLoaded
        // is true, so (false, null) returns false while (true, null) throws.
        Intrinsics.checkNotNullExpressionValue(smsLoaded, "smsLoaded");
        boolean loaded;
        if (smsLoaded) {
            Intrinsics.checkNotNullExpressionValue(payLoaded, "payLoaded");
            if (payLoaded) {
                loaded = true;
            } else {
                loaded = false;
            }
        } else {
            loaded = false;
        }
        return loaded;
    }
}
