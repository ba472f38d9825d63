/*
 * Turns an RxJava error into a status update. The message that UiUtils.extractApiErrorMessage
 * derives from the throwable becomes the label on Result.EMPTY, which is then posted to the
 * LiveData captured at construction.
 */
package co.uk.zaltevel.android.firstBooking;

import androidx.lifecycle.MutableLiveData;

import co.uk.zaltevel.android.model.Result;
import co.uk.zaltevel.android.utils.UiUtils;

import kotlin.jvm.internal.Intrinsics;

import rx.functions.Action1;

public final class ErrorStatusAction implements Action1<Throwable> {
    public final /* synthetic */ MutableLiveData status;

    public ErrorStatusAction(MutableLiveData mutableLiveData) {
        this.status = mutableLiveData;
    }

    @Override // rx.functions.Action1
    public final void call(Throwable error) {
        MutableLiveData status = this.status;
        Intrinsics.checkNotNullParameter(status, "$status");
        String errorMessage = UiUtils.extractApiErrorMessage(error);
        // setValue has to run on the main thread, so errors must reach this action there.
        status.setValue(Result.EMPTY.withLabel(errorMessage));
    }
}
