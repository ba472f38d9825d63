/*
 * Handles a completed delete-account request by turning the BaseResponse into a Result and posting
 * it to the status LiveData. Success posts Result.DEFAULT. A failure with no errors posts an
 * unlabelled Result.EMPTY. Otherwise it posts Result.EMPTY labelled with the first error's
 * message.
 */
package co.uk.zaltevel.android.deleteAccount;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import java.util.Collection;
import java.util.List;

import api.model.response.BaseResponse;
import api.model.response.ErrorDetail;

import co.uk.zaltevel.android.model.Result;

import kotlin.collections.CollectionsKt;

import rx.functions.Action1;

public final class DeleteAccountSuccessAction implements Action1 {

   public DeleteAccountSuccessAction(MutableLiveData status) {
      this.status = status;
   }

   @Override
   public final void call(Object p) {
      MutableLiveData status = this.status;
      // The emitted item must be a BaseResponse; any other type throws ClassCastException here.
      BaseResponse response = (BaseResponse)p;
      if (response.isSuccess()) {
         status.setValue(Result.DEFAULT);
      } else {
         Collection<ErrorDetail> errorCollection = response.getErrors();
         // True when errors is null or empty; in that case no label is available, so a plain EMPTY
         // is posted.
         if (errorCollection != null && !errorCollection.isEmpty() ? false : true) {
            status.setValue(Result.EMPTY);
         } else {
            String errorMessage = null;
            Result result = Result.EMPTY;
            List<ErrorDetail> errors = response.getErrors();
            if (errors != null) {
               // Only the first error is shown; if that element is null, the label passed to
               // withLabel is null.
               ErrorDetail error = (ErrorDetail)CollectionsKt.firstOrNull(errors);
               if (error != null) {
                  errorMessage = error.getErrorMessage();
               }
            }

            status.setValue(result.withLabel(errorMessage));
         }
      }

   }

   @NonNull
   public final MutableLiveData status;
}
