/*
 * Reacts to an Rx emission by opening a bottom sheet for adding a payment card, then hands each
 * card-saved value from that sheet back to the fragment along with the view. The fragment and view
 * are fixed at construction and shared by every call.
 */
package co.uk.zaltevel.android.firstBooking.fragments;

import android.view.View;

import co.uk.zaltevel.android.dialogs.AddCardBottomDialog;

import kotlin.jvm.internal.Intrinsics;

import rx.functions.Action1;

public final class AddCardObserver implements Action1<Object> {
    public final FirstBookingPaymentOptionsFragment fragment;
    public final View view;

    public AddCardObserver(FirstBookingPaymentOptionsFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public final void call(Object obj) {
        FirstBookingPaymentOptionsFragment fragment = this.fragment;
        View view = this.view;
        // The emitted item must be a Boolean, or this cast throws ClassCastException.
        Boolean bool = (Boolean) obj;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(view, "$view");
        AddCardBottomDialog addCardBottomDialog = new AddCardBottomDialog(null);
        // Each value the dialog's card-saved subject emits goes to onCardAdded together with the
        // view captured at construction.
        addCardBottomDialog.getCardSavedSubject().subscribe(value -> fragment.onCardAdded(view, value));
        // The sheet is hosted by the fragment's child fragment manager under the dialog's own tag.
        addCardBottomDialog.show(fragment.getChildFragmentManager(), AddCardBottomDialog.Companion.getTAG());
    }
}
