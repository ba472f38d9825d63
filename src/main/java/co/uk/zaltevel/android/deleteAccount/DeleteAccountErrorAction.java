package co.uk.zaltevel.android.deleteAccount;

import androidx.annotation.NonNull;
import androidx.lifecycle.t;

import co.uk.zaltevel.android.model.Result;
import co.uk.zaltevel.android.utils.UiUtils;

import r.o.b;

public final class DeleteAccountErrorAction implements b {

   public DeleteAccountErrorAction(t status) {
      this.status = status;
   }

   /**
    * Expects a Throwable and publishes Result.EMPTY labelled with the API error message extracted
    * from it.
    */
   @Override
   public final void call(Object p) {
      t status = this.status;
      int i = DeleteAccountViewModel.INIT_MARKER;
      status.setValue(Result.EMPTY.withLabel(UiUtils.extractApiErrorMessage((Throwable)p)));
   }

   @NonNull
   public final t status;
}
