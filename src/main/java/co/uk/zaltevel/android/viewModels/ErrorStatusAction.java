/*
 * Rx error callback that turns a Throwable into an empty Result labelled with the message UiUtils
 * extracts from it, and sets that on the status LiveData it was given.
 */
package co.uk.zaltevel.android.viewModels;

import androidx.lifecycle.MutableLiveData;

import co.uk.zaltevel.android.model.Result;

import co.uk.zaltevel.android.utils.UiUtils;

import rx.functions.Action1;

public final class ErrorStatusAction implements Action1 {

    public final MutableLiveData status;

    public ErrorStatusAction(MutableLiveData status) {
        this.status = status;
    }

    @Override
    public final void call(Object obj) {
        MutableLiveData status = this.status;
        Throwable error = (Throwable) obj;
        // LiveData.setValue must run on the main thread, so this action only works where errors
        // arrive on that thread.
        status.setValue(Result.EMPTY.withLabel(UiUtils.extractApiErrorMessage(error)));
    }
}
