/*
 * Rx error callback for an address-details screen: it hands each Throwable to the shared helper
 * that shows it as a message on that screen, with the helper's flag set to false.
 */
package co.uk.zaltevel.android;

import co.uk.zaltevel.android.utils.UiUtils;

import rx.functions.Action1;

public final class AddressDetailsErrorAction implements Action1<Throwable> {
    public final AddressDetailsActivity activity;

    public AddressDetailsErrorAction(AddressDetailsActivity addressDetailsActivity) {
        this.activity = addressDetailsActivity;
    }

    @Override
    public final void call(Throwable object) {
        AddressDetailsActivity activity = this.activity;
        Throwable throwable = (Throwable) object;
        UiUtils.showThrowableMessage(activity, throwable, false);
    }
}
