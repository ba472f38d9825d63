/*
 * Reports a zone loading error as Result.EMPTY, labelled with the message UiUtils extracts, on the
 * status LiveData. call reads only the status field. setValue requires the main thread, and the
 * argument must be a Throwable.
 */
package co.uk.zaltevel.android.viewModels;

import androidx.lifecycle.MutableLiveData;

import co.uk.zaltevel.android.model.Result;
import co.uk.zaltevel.android.utils.UiUtils;

import rx.functions.Action1;

public final class ZoneLoadingErrorAction implements Action1 {

    public final ZoneLoadingViewModel viewModel;
    public final MutableLiveData status;

    public ZoneLoadingErrorAction(ZoneLoadingViewModel viewModel, MutableLiveData status) {
        this.viewModel = viewModel;
        this.status = status;
    }

    @Override
    public final void call(Object obj) {
        String message = UiUtils.extractApiErrorMessage((Throwable) obj);
        status.setValue(Result.EMPTY.withLabel(message));
    }
}
