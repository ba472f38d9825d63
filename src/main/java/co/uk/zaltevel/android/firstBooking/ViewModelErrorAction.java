/*
 * Turns an error into a labelled Result.EMPTY on the captured status LiveData. The label is the
 * message UiUtils.extractApiErrorMessage derives from the throwable.
 */
package co.uk.zaltevel.android.firstBooking;

import androidx.lifecycle.MutableLiveData;

import co.uk.zaltevel.android.model.Result;
import co.uk.zaltevel.android.utils.UiUtils;

import kotlin.jvm.internal.Intrinsics;

import rx.functions.Action1;

public final class ViewModelErrorAction implements Action1<Throwable> {
    public final /* synthetic */ MutableLiveData status;
    /**
     * Captured along with status and checked for null on every call.
     */
    public final /* synthetic */ FirstBookingViewModel viewModel;

    public ViewModelErrorAction(FirstBookingViewModel firstBookingViewModel, MutableLiveData mutableLiveData) {
        this.viewModel = firstBookingViewModel;
        this.status = mutableLiveData;
    }

    @Override // rx.functions.Action1
    public final void call(Throwable throwable) {
        FirstBookingViewModel viewModel = this.viewModel;
        MutableLiveData status = this.status;
        Intrinsics.checkNotNullParameter(viewModel, "this$0");
        Intrinsics.checkNotNullParameter(status, "$status");
        String error = UiUtils.extractApiErrorMessage(throwable);
        // This uses setValue, so it must run on the main thread, and active observers receive the
        // update right away.
        status.setValue(Result.EMPTY.withLabel(error));
    }
}
