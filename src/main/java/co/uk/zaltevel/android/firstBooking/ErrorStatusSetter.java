/*
 * Records a failure on the captured status LiveData. The throwable is reduced to a message by
 * UiUtils.extractApiErrorMessage, and observers see Result.EMPTY carrying that message as its
 * label.
 */
package co.uk.zaltevel.android.firstBooking;

import androidx.lifecycle.MutableLiveData;

import co.uk.zaltevel.android.model.Result;
import co.uk.zaltevel.android.utils.UiUtils;

import kotlin.jvm.internal.Intrinsics;

import rx.functions.Action1;

public final class ErrorStatusSetter implements Action1<Throwable> {
    public final /* synthetic */ MutableLiveData status;

    public ErrorStatusSetter(MutableLiveData mutableLiveData) {
        this.status = mutableLiveData;
    }

    @Override // rx.functions.Action1
    public final void call(Throwable error) {
        MutableLiveData status = this.status;
        Intrinsics.checkNotNullParameter(status, "$status");
        String errorMessage = UiUtils.extractApiErrorMessage(error);
        // This is a setValue call, so the error must be delivered on the main thread.
        status.setValue(Result.EMPTY.withLabel(errorMessage));
    }
}
