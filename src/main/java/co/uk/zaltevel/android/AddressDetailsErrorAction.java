package co.uk.zaltevel.android;

import co.uk.zaltevel.android.utils.UiUtils;

import r.o.b;

/**
 * Reports an error from the address details flow to the user.
 */
public final class AddressDetailsErrorAction implements b {
    public final AddressDetailsActivity activity;

    public AddressDetailsErrorAction(AddressDetailsActivity addressDetailsActivity) {
        this.activity = addressDetailsActivity;
    }

    @Override
    public final void call(Object object) {
        AddressDetailsActivity activity = this.activity;
        Throwable throwable = (Throwable) object;
        int n = AddressDetailsActivity.REQUEST_CODE;
        // The throwable itself is passed on to decide the message shown.
        UiUtils.showThrowableMessage(activity, throwable, false);
    }
}
