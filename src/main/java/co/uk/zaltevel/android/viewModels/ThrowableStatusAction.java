/*
 * Reports a thrown error as Result.EMPTY, labelled with the message UiUtils extracts from it, on
 * the status LiveData. Uses setValue, so the main thread is required. A non-Throwable argument
 * throws ClassCastException.
 */
package co.uk.zaltevel.android.viewModels;

import androidx.lifecycle.MutableLiveData;

import co.uk.zaltevel.android.model.Result;
import co.uk.zaltevel.android.utils.UiUtils;

import rx.functions.Action1;

public final class ThrowableStatusAction implements Action1 {

    public final MutableLiveData status;

    public ThrowableStatusAction(MutableLiveData status) {
        this.status = status;
    }

    @Override
    public final void call(Object obj) {
        status.setValue(Result.EMPTY.withLabel(UiUtils.extractApiErrorMessage((Throwable) obj)));
    }
}
