/*
 * Maps any BaseResponse onto the status LiveData. Success gives DEFAULT. Failure gives EMPTY
 * labelled with the first error message, or plain EMPTY when the error list is null or empty.
 * setValue is used, so call it on the main thread.
 */
package co.uk.zaltevel.android.viewModels;

import androidx.lifecycle.MutableLiveData;

import api.model.response.BaseResponse;

import co.uk.zaltevel.android.model.Result;

import rx.functions.Action1;

public final class ResponseStatusHandler implements Action1 {

    public final MutableLiveData status;

    public ResponseStatusHandler(MutableLiveData status) {
        this.status = status;
    }

    @Override
    public final void call(Object obj) {
        if (((BaseResponse) obj).isSuccess()) {
            status.setValue(Result.DEFAULT);
        } else if (((BaseResponse) obj).getErrors() != null && ((BaseResponse) obj).getErrors().size() > 0) {
            status.setValue(Result.EMPTY.withLabel(((BaseResponse) obj).getErrors().get(0).getErrorMessage()));
        } else {
            status.setValue(Result.EMPTY);
        }
    }
}
