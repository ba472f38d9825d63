package co.uk.zaltevel.android.fragments;

import android.app.Activity;

import co.uk.zaltevel.android.utils.UiUtils;

import rx.functions.Action1;

/**
 * Error end of the SMS settings update: shows the error's message while the fragment is attached.
 */
public final class FragmentErrorHandler implements Action1<Throwable> {

    public final SmsNotificationsFragment fragment;

    public FragmentErrorHandler(SmsNotificationsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void call(Throwable throwable) {
        Activity activity = this.fragment.getActivity();
        if (activity != null) {
            UiUtils.showThrowableMessage(activity, throwable, false);
        }
    }
}
