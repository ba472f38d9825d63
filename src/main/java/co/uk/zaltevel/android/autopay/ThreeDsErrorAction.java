/*
 * Sorts a failure from the ThreeDs flow into a Result on the status LiveData.
 * ThreeDsCancelThrowable becomes code 1 and ThreeDsFailedThrowable becomes code 2. Any other
 * Throwable becomes a labelled error and is also reported to Firebase Crashlytics.
 */
package co.uk.zaltevel.android.autopay;

import androidx.lifecycle.MutableLiveData;

import co.uk.zaltevel.android.booking.ThreeDsCancelThrowable;
import co.uk.zaltevel.android.booking.ThreeDsFailedThrowable;
import co.uk.zaltevel.android.model.Result;
import co.uk.zaltevel.android.utils.UiUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.jvm.internal.Intrinsics;

import rx.functions.Action1;

public final class ThreeDsErrorAction implements Action1<Throwable> {
  public final /* synthetic */ MutableLiveData status;

  public ThreeDsErrorAction(MutableLiveData mutableLiveData) {
    this.status = mutableLiveData;
  }

  @Override // rx.functions.Action1
  public final void call(Throwable error) {
    Result result;
    MutableLiveData mutableLiveData = this.status;
    Intrinsics.checkNotNullParameter(mutableLiveData, "$status");
    if (error instanceof ThreeDsCancelThrowable) {
      result = Result.EMPTY.withCode(1, null);
    } else if (error instanceof ThreeDsFailedThrowable) {
      result = Result.EMPTY.withCode(2, null);
    } else {
      // Only this branch records the Throwable; the two coded cases carry no label and are never
      // sent to Crashlytics.
      FirebaseCrashlytics.getInstance().recordException(error);
      result = Result.EMPTY.withLabel(UiUtils.extractApiErrorMessage(error));
    }
    mutableLiveData.setValue(result);
  }
}
