/*
 * Handles a failed request for account deletion reasons by posting Result.EMPTY to the
 * reasons-status LiveData. The result is labelled with the message UiUtils extracts from the
 * throwable.
 */
package co.uk.zaltevel.android.deleteAccount;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import co.uk.zaltevel.android.model.Result;
import co.uk.zaltevel.android.utils.UiUtils;

import rx.functions.Action1;

public final class DeleteReasonsErrorAction implements Action1<Throwable> {

   public DeleteReasonsErrorAction(MutableLiveData deleteReasonsRequestStatus) {
      this.deleteReasonsRequestStatus = deleteReasonsRequestStatus;
   }

   @Override
   public final void call(Throwable t) {
      MutableLiveData deleteReasonsRequestStatus = this.deleteReasonsRequestStatus;
      // setValue is a main-thread-only LiveData call, so the error must arrive on the main thread.
      deleteReasonsRequestStatus.setValue(Result.EMPTY.withLabel(UiUtils.extractApiErrorMessage(t)));
   }

   @NonNull
   public final MutableLiveData deleteReasonsRequestStatus;
}
