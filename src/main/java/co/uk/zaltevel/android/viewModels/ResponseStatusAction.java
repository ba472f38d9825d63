/*
 * Turns an EnrolCheckOutcome into a Result on the status LiveData. Success gives DEFAULT. Failure
 * gives EMPTY labelled with the first error's message, or plain EMPTY when there are no errors.
 * setValue is used, so call it on the main thread.
 */
package co.uk.zaltevel.android.viewModels;

import androidx.lifecycle.MutableLiveData;

import api.model.response.EnrolCheckOutcome;

import co.uk.zaltevel.android.model.Result;

import rx.functions.Action1;

public final class ResponseStatusAction implements Action1 {

    public final MutableLiveData status;

    public ResponseStatusAction(MutableLiveData status) {
        this.status = status;
    }

    @Override
    public final void call(Object obj) {
        EnrolCheckOutcome response = (EnrolCheckOutcome) obj;
        if (response.isSuccess()) {
            status.setValue(Result.DEFAULT);
        } else if (response.getErrors() != null && response.getErrors().size() > 0) {
            status.setValue(Result.EMPTY.withLabel(response.getErrors().get(0).getErrorMessage()));
        } else {
            status.setValue(Result.EMPTY);
        }
    }
}
