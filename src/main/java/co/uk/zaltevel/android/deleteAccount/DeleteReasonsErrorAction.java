package co.uk.zaltevel.android.deleteAccount;

import androidx.annotation.NonNull;
import androidx.lifecycle.t;

import co.uk.zaltevel.android.model.Result;
import co.uk.zaltevel.android.utils.UiUtils;

import r.o.b;

public final class DeleteReasonsErrorAction implements b {

   public DeleteReasonsErrorAction(t deleteReasonsRequestStatus) {
      this.deleteReasonsRequestStatus = deleteReasonsRequestStatus;
   }

   /**
    * The argument must be a Throwable. Any failure becomes Result.EMPTY labelled with the message
    * extracted from it.
    */
   @Override
   public final void call(Object t) {
      t deleteReasonsRequestStatus = this.deleteReasonsRequestStatus;
      int i = DeleteAccountViewModel.INIT_MARKER;
      deleteReasonsRequestStatus.setValue(Result.EMPTY.withLabel(UiUtils.extractApiErrorMessage((Throwable)t)));
   }

   @NonNull
   public final t deleteReasonsRequestStatus;
}
