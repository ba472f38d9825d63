/*
 * On any error it receives, it treats the permit as unavailable by posting false to the captured
 * LiveData.
 */
package co.uk.zaltevel.android.firstBooking;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.internal.Intrinsics;

import rx.functions.Action1;

public final class PermitDeniedAction implements Action1<Throwable> {
    public final /* synthetic */ MutableLiveData haveApplicablePermit;

    public PermitDeniedAction(MutableLiveData mutableLiveData) {
        this.haveApplicablePermit = mutableLiveData;
    }

    @Override // rx.functions.Action1
    public final void call(Throwable error) {
        MutableLiveData haveApplicablePermit = this.haveApplicablePermit;
        Intrinsics.checkNotNullParameter(haveApplicablePermit, "$haveApplicablePermit");
        // The throwable is discarded, so observers see the same false they would get from a real
        // negative answer.
        haveApplicablePermit.setValue(Boolean.FALSE);
    }
}
