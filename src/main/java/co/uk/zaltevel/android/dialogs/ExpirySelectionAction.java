/*
 * Rx action that passes each emitted month String to a handler the expiry selector sheet builds
 * from shared state. The int and boolean refs are mutable holders, so values the handler writes
 * into them are seen by any other callback holding the same instances.
 */
package co.uk.zaltevel.android.dialogs;

import java.text.DecimalFormat;

import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.IntRef;

import rx.functions.Action1;

public final class ExpirySelectionAction implements Action1 {
    public final IntRef expiryRef;
    public final EditCardExpirySelectorBottomSheet sheet;
    public final DecimalFormat decimalFormat;
    public final IntRef labelRef;
    /**
     * Kept as Ref holders rather than plain booleans, so the handler works on the live flags and
     * not on a copy taken at construction.
     */
    public final BooleanRef monthRef;
    public final BooleanRef yearRef;

    public ExpirySelectionAction(IntRef expiryRef, EditCardExpirySelectorBottomSheet editCardExpirySelectorBottomSheet, DecimalFormat decimalFormat, IntRef labelRef, BooleanRef monthRef, BooleanRef yearRef) {
        this.expiryRef = expiryRef;
        this.sheet = editCardExpirySelectorBottomSheet;
        this.decimalFormat = decimalFormat;
        this.labelRef = labelRef;
        this.monthRef = monthRef;
        this.yearRef = yearRef;
    }

    @Override
    public final void call(Object obj) {
        // The sheet's month handler takes the month, format, year and the two selected flags.
        this.sheet.onMonthSelected(this.expiryRef, this.decimalFormat, this.labelRef, this.monthRef, this.yearRef).invoke((String) obj);
    }
}
