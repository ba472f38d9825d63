/*
 * Rx error callback that reports a failure through the held status LiveData instead of throwing.
 */
package co.uk.zaltevel.android.findmycar;

import androidx.lifecycle.MutableLiveData;

import co.uk.zaltevel.android.model.Result;
import co.uk.zaltevel.android.utils.UiUtils;

import rx.functions.Action1;

public final  class FindMyCarStatusErrorHandler implements Action1<Throwable> {
    public final MutableLiveData status;

    @Override
    public final void call(Throwable o) {
        final MutableLiveData status = this.status;
        final Throwable t = o;
        // setValue must run on the main thread; the label is the API error message extracted from
        // the Throwable.
        status.setValue(Result.EMPTY.withLabel(UiUtils.extractApiErrorMessage(t)));
    }

    public FindMyCarStatusErrorHandler(MutableLiveData status) {
        this.status = status;
    }
}
