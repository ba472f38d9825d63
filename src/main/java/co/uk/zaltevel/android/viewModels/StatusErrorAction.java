/*
 * Turns an Rx error into Result.EMPTY labelled with the extracted API message and stores it in the
 * given status holder.
 */
package co.uk.zaltevel.android.viewModels;

import androidx.lifecycle.MutableLiveData;

import co.uk.zaltevel.android.model.Result;
import co.uk.zaltevel.android.utils.UiUtils;
import rx.functions.Action1;

public final class StatusErrorAction implements Action1<Throwable> {
    public final MutableLiveData status;

    public StatusErrorAction(final MutableLiveData status) {
        this.status = status;
    }

    @Override
    public final void call(final Throwable t) {
        final MutableLiveData status = this.status;
        final Result empty = Result.EMPTY;
        final String extractApiErrorMessage = UiUtils.extractApiErrorMessage(t);
        // setValue must be called on the main thread, so errors have to be delivered there.
        status.setValue(empty.withLabel(extractApiErrorMessage));
    }
}
