/*
 * Typed Rx error callback that labels an empty Result with the message UiUtils extracts from the
 * Throwable and sets it on its status LiveData; because it takes a Throwable, it needs no cast.
 */
package co.uk.zaltevel.android.viewModels;

import androidx.lifecycle.MutableLiveData;

import co.uk.zaltevel.android.model.Result;

import co.uk.zaltevel.android.utils.UiUtils;

import rx.functions.Action1;

public final class ThrowableStatusAction6 implements Action1<Throwable> {

    public final MutableLiveData status;

    public ThrowableStatusAction6(MutableLiveData status) {
        this.status = status;
    }

    @Override
    public final void call(Throwable error) {
        MutableLiveData status = this.status;
        status.setValue(Result.EMPTY.withLabel(UiUtils.extractApiErrorMessage(error)));
    }
}
