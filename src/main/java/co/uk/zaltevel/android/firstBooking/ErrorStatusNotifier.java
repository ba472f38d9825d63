/*
 * Handles a stream error by posting Result.EMPTY, labelled with the message
 * UiUtils.extractApiErrorMessage pulls from the throwable, to the status LiveData passed to the
 * constructor.
 */
package co.uk.zaltevel.android.firstBooking;

import androidx.lifecycle.MutableLiveData;

import co.uk.zaltevel.android.model.Result;
import co.uk.zaltevel.android.utils.UiUtils;

import kotlin.jvm.internal.Intrinsics;

import rx.functions.Action1;

public final class ErrorStatusNotifier implements Action1<Throwable> {
    public final /* synthetic */ MutableLiveData status;

    public ErrorStatusNotifier(MutableLiveData mutableLiveData) {
        this.status = mutableLiveData;
    }

    @Override // rx.functions.Action1
    public final void call(Throwable error) {
        MutableLiveData status = this.status;
        Intrinsics.checkNotNullParameter(status, "$status");
        String errorMessage = UiUtils.extractApiErrorMessage(error);
        // LiveData.setValue only works on the main thread and updates active observers at once.
        status.setValue(Result.EMPTY.withLabel(errorMessage));
    }
}
