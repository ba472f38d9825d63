/*
 * Labels Result.EMPTY with the message UiUtils extracts from the thrown error and sets it on the
 * status LiveData. It needs the main thread because of setValue, and it needs a Throwable
 * argument.
 */
package co.uk.zaltevel.android.viewModels;

import androidx.lifecycle.MutableLiveData;

import co.uk.zaltevel.android.model.Result;
import co.uk.zaltevel.android.utils.UiUtils;

import rx.functions.Action1;

public final class ThrowableStatusAction5 implements Action1 {

    public final MutableLiveData status;

    public ThrowableStatusAction5(MutableLiveData status) {
        this.status = status;
    }

    @Override
    public final void call(Object obj) {
        status.setValue(Result.EMPTY.withLabel(UiUtils.extractApiErrorMessage((Throwable) obj)));
    }
}
