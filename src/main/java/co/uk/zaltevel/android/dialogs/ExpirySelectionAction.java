package co.uk.zaltevel.android.dialogs;

import java.text.DecimalFormat;

import kotlin.u.c.v;
import kotlin.u.c.w;

import rx.functions.Action1;

/**
 * Passes each emitted month String, together with the captured sheet state, to
 * EditCardExpirySelectorBottomSheet.onMonthSelected.
 */
public final class ExpirySelectionAction implements Action1 {
    public final w expiryRef;
    public final EditCardExpirySelectorBottomSheet sheet;
    public final DecimalFormat decimalFormat;
    public final w labelRef;
    public final v monthRef;
    public final v yearRef;

    public ExpirySelectionAction(w expiryRef, EditCardExpirySelectorBottomSheet editCardExpirySelectorBottomSheet, DecimalFormat decimalFormat, w labelRef, v monthRef, v yearRef) {
        this.expiryRef = expiryRef;
        this.sheet = editCardExpirySelectorBottomSheet;
        this.decimalFormat = decimalFormat;
        this.labelRef = labelRef;
        this.monthRef = monthRef;
        this.yearRef = yearRef;
    }

    @Override
    public final void call(Object obj) {
        // The arguments keep the constructor's order, and the emitted value goes last.
        EditCardExpirySelectorBottomSheet.onMonthSelected(this.expiryRef, this.sheet, this.decimalFormat, this.labelRef, this.monthRef, this.yearRef, (String) obj);
    }
}
