/*
 * Sets Result.EMPTY on the status LiveData, labelled with the text UiUtils.extractApiErrorMessage
 * derives from a Throwable; no error type gets special handling.
 */
package co.uk.zaltevel.android.autopay;

import androidx.lifecycle.MutableLiveData;

import co.uk.zaltevel.android.model.Result;
import co.uk.zaltevel.android.utils.UiUtils;

import kotlin.jvm.internal.Intrinsics;

import rx.functions.Action1;

public final class ErrorStatusAction implements Action1<Throwable> {
  public final /* synthetic */ MutableLiveData status;

  public ErrorStatusAction(MutableLiveData mutableLiveData) {
    this.status = mutableLiveData;
  }

  @Override // rx.functions.Action1
  public final void call(Throwable error) {
    MutableLiveData mutableLiveData = this.status;
    Intrinsics.checkNotNullParameter(mutableLiveData, "$status");
    // setValue must run on the main thread, so the error has to be delivered there.
    mutableLiveData.setValue(Result.EMPTY.withLabel(UiUtils.extractApiErrorMessage(error)));
  }
}
