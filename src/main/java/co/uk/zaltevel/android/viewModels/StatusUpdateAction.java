/*
 * Handles an Rx error by storing Result.EMPTY, labelled with the message UiUtils extracts from the
 * throwable, in the status holder given at construction.
 */
package co.uk.zaltevel.android.viewModels;

import androidx.lifecycle.MutableLiveData;

import co.uk.zaltevel.android.model.Result;
import co.uk.zaltevel.android.utils.UiUtils;
import rx.functions.Action1;

public final class StatusUpdateAction implements Action1<Throwable> {
    public final MutableLiveData status;

    public StatusUpdateAction(final MutableLiveData status) {
        this.status = status;
    }

    @Override
    public final void call(final Throwable t) {
        final MutableLiveData status = this.status;
        final Result empty = Result.EMPTY;
        final String extractApiErrorMessage = UiUtils.extractApiErrorMessage(t);
        // setValue must run on the main thread, so the stream has to deliver errors there.
        status.setValue(empty.withLabel(extractApiErrorMessage));
    }
}
