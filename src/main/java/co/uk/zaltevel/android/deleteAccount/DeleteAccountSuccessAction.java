package co.uk.zaltevel.android.deleteAccount;

import androidx.annotation.NonNull;
import androidx.lifecycle.t;

import java.util.Collection;
import java.util.List;

import api.model.response.BaseResponse;
import api.model.response.ErrorDetail;

import co.uk.zaltevel.android.model.Result;

import kotlin.q.o_2;

import r.o.b;

public final class DeleteAccountSuccessAction implements b {

   public DeleteAccountSuccessAction(t status) {
      this.status = status;
   }

   /**
    * Expects a BaseResponse. Success publishes Result.DEFAULT. A failure with a null or empty
    * error list publishes an unlabelled Result.EMPTY. Otherwise it publishes EMPTY labelled with
    * the picked error's message, which may be null.
    */
   @Override
   public final void call(Object p) {
      t status = this.status;
      int i = DeleteAccountViewModel.INIT_MARKER;
      BaseResponse response = (BaseResponse)p;
      if (response.isSuccess()) {
         status.setValue(Result.DEFAULT);
      } else {
         Collection<ErrorDetail> errorCollection = response.getErrors();
         if (errorCollection != null && !errorCollection.isEmpty() ? false : true) {
            status.setValue(Result.EMPTY);
         } else {
            String errorMessage = null;
            Result result = Result.EMPTY;
            List<ErrorDetail> errors = response.getErrors();
            if (errors != null) {
               ErrorDetail error = (ErrorDetail)o_2.m(errors);
               if (error != null) {
                  errorMessage = error.getErrorMessage();
               }
            }

            status.setValue(result.withLabel(errorMessage));
         }
      }

   }

   @NonNull
   public final t status;
}
