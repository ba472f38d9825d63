/*
 * Maps a BaseResponse onto the captured status LiveData. Success posts Result.DEFAULT. Failure
 * posts Result.EMPTY labelled with the first error's message, or a plain Result.EMPTY when no
 * errors came back. Only the first ErrorDetail is ever shown, and any later ones are dropped.
 */
package co.uk.zaltevel.android.firstBooking;

import androidx.lifecycle.MutableLiveData;

import api.model.response.BaseResponse;
import api.model.response.ErrorDetail;

import co.uk.zaltevel.android.model.Result;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import rx.functions.Action1;

public final class GenericResponseAction implements Action1<BaseResponse> {
    public final /* synthetic */ MutableLiveData status;

    public GenericResponseAction(MutableLiveData mutableLiveData) {
        this.status = mutableLiveData;
    }

    @Override // rx.functions.Action1
    public final void call(BaseResponse genericResponse) {
        MutableLiveData status = this.status;
        Intrinsics.checkNotNullParameter(status, "$status");
        Intrinsics.checkNotNullParameter(genericResponse, "genericResponse");
        Boolean isSuccess = genericResponse.getSuccess();
        Intrinsics.checkNotNullExpressionValue(isSuccess, "genericResponse.isSuccess");
        // A null success flag fails the check above before it is unboxed here, so null is never
        // read as false.
        if (isSuccess) {
            status.setValue(Result.DEFAULT);
        } else {
            if (genericResponse.getErrors() != null) {
                List<ErrorDetail> errors = genericResponse.getErrors();
                Intrinsics.checkNotNull(errors);
                // Both the null test and the size test must pass before index 0 is read, so an
                // empty list never reaches get(0).
                if (errors.size() > 0) {
                    Result empty = Result.EMPTY;
                    List<ErrorDetail> firstErrors = genericResponse.getErrors();
                    Intrinsics.checkNotNull(firstErrors);
                    status.setValue(empty.withLabel(firstErrors.get(0).getErrorMessage()));
                    return;
                }
            }
            // Reached when errors is null or empty; for example, success=false with errors=[]
            // gives an unlabelled EMPTY.
            status.setValue(Result.EMPTY);
        }
    }
}
