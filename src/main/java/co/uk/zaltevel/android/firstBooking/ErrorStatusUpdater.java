/*
 * Reports an RxJava error through the status LiveData given at construction. It posts Result.EMPTY
 * with a label taken from UiUtils.extractApiErrorMessage applied to the throwable.
 */
package co.uk.zaltevel.android.firstBooking;

import androidx.lifecycle.MutableLiveData;

import co.uk.zaltevel.android.model.Result;
import co.uk.zaltevel.android.utils.UiUtils;

import kotlin.jvm.internal.Intrinsics;

import rx.functions.Action1;

public final class ErrorStatusUpdater implements Action1<Throwable> {
    public final /* synthetic */ MutableLiveData status;

    public ErrorStatusUpdater(MutableLiveData mutableLiveData) {
        this.status = mutableLiveData;
    }

    @Override // rx.functions.Action1
    public final void call(Throwable error) {
        MutableLiveData status = this.status;
        Intrinsics.checkNotNullParameter(status, "$status");
        String errorMessage = UiUtils.extractApiErrorMessage(error);
        // setValue requires the main thread, and active observers receive the value right away.
        status.setValue(Result.EMPTY.withLabel(errorMessage));
    }
}
