/*
 * Rx error callback that shows a generic error message for any failure, ignoring the Throwable's
 * details.
 */
package co.uk.zaltevel.android.findmycar.fragments;

import androidx.fragment.app.Fragment;

import co.uk.zaltevel.android.utils.UiUtils;

import rx.functions.Action1;

public final  class SetLocationErrorHandler implements Action1<Throwable> {
    public final FindMyCarSetLocationFragment fragment;

    @Override
    public final void call(Throwable o) {
        final Fragment fragment = (Fragment)this.fragment;
        // requireActivity throws if the fragment is detached, so this must run while it is
        // attached to an activity.
        UiUtils.showInfoMessage(fragment.requireActivity(), UiUtils.getGenericErrorMessage(fragment.getContext()), true);
    }

    public SetLocationErrorHandler(FindMyCarSetLocationFragment fragment) {
        this.fragment = fragment;
    }
}
