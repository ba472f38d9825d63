/*
 * Handles a failed delete-account request by posting Result.EMPTY into the status LiveData,
 * labelled with the message UiUtils extracts from the throwable.
 */
package co.uk.zaltevel.android.deleteAccount;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import co.uk.zaltevel.android.model.Result;
import co.uk.zaltevel.android.utils.UiUtils;

import rx.functions.Action1;

public final class DeleteAccountErrorAction implements Action1<Throwable> {

   public DeleteAccountErrorAction(MutableLiveData status) {
      this.status = status;
   }

   @Override
   public final void call(Throwable error) {
      MutableLiveData status = this.status;
      // LiveData.setValue must run on the main thread, so the observable must deliver errors
      // there.
      status.setValue(Result.EMPTY.withLabel(UiUtils.extractApiErrorMessage(error)));
   }

   @NonNull
   public final MutableLiveData status;
}
