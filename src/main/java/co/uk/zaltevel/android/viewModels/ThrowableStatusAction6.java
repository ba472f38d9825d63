package co.uk.zaltevel.android.viewModels;

import androidx.lifecycle.MutableLiveData;

import co.uk.zaltevel.android.model.Result;

import co.uk.zaltevel.android.utils.UiUtils;

import r.o.b;

/**
 * Does the same as ErrorStatusAction: an EMPTY status labelled with the extracted error message.
 */
public final class ThrowableStatusAction6 implements b {

    public final MutableLiveData status;

    public ThrowableStatusAction6(MutableLiveData status) {
        this.status = status;
    }

    @Override
    public final void call(Object obj) {
        MutableLiveData status = this.status;
        // Fails with ClassCastException for anything that isn't a Throwable.
        Throwable th = (Throwable) obj;
        status.setValue(Result.EMPTY.withLabel(UiUtils.extractApiErrorMessage(th)));
    }
}
