/*
 * Rx success callback that maps a response to a Result in its status LiveData. It sets DEFAULT on
 * success and EMPTY when a failure has no errors. Otherwise it sets EMPTY labelled with the first
 * error's message.
 */
package co.uk.zaltevel.android.viewModels;

import androidx.lifecycle.MutableLiveData;

import java.util.Collection;
import java.util.List;

import api.model.response.BaseResponse;
import api.model.response.ErrorDetail;
import api.model.response.SecurityPreferencesResponse;

import co.uk.zaltevel.android.model.Result;

import kotlin.collections.CollectionsKt;
import rx.functions.Action1;

public final class StatusResponseAction implements Action1 {

    public final MutableLiveData status;

    public StatusResponseAction(MutableLiveData status) {
        this.status = status;
    }

    @Override
    public final void call(Object o) {
        MutableLiveData status = this.status;
        // The cast is to SecurityPreferencesResponse, so any other response type throws
        // ClassCastException, though only BaseResponse methods are used.
        BaseResponse response = (SecurityPreferencesResponse) o;
        Boolean success = response.getSuccess();
        if (success.booleanValue()) {
            status.setValue(Result.DEFAULT);
            return;
        }
        Collection errors = response.getErrors();
        // A null error list and an empty one both give an unlabelled Result.EMPTY.
        if (errors == null || errors.isEmpty()) {
            status.setValue(Result.EMPTY);
            return;
        }
        // Label the error status with the first error's message, if there is one
        List<ErrorDetail> errorList = response.getErrors();
        String message = null;
        if (errorList != null) {
            // firstOrNull returns null for an empty list instead of throwing, and message stays
            // null if the first entry is null.
            ErrorDetail firstError = CollectionsKt.firstOrNull(errorList);
            if (firstError != null) {
                message = firstError.getErrorMessage();
            }
        }
        status.setValue(Result.EMPTY.withLabel(message));
    }
}
