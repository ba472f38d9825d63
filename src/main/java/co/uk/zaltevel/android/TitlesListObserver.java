package co.uk.zaltevel.android;

import androidx.lifecycle.Observer;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import api.model.response.TitlesResponse;

/**
 * Writes the titles from a successful response into a shared Ref holder, so the enclosing scope
 * sees the list.
 */
public final class TitlesListObserver implements Observer {

    public final Ref.ObjectRef titlesList;

    public TitlesListObserver(Ref.ObjectRef titlesList) {
        this.titlesList = titlesList;
    }

    @Override
    public final void onChanged(Object obj) {
        Ref.ObjectRef objectRef = this.titlesList;
        TitlesResponse titlesResponse = (TitlesResponse) obj;
        AccountDetailsActivity.Companion companion = AccountDetailsActivity.companion;
        Intrinsics.checkNotNullParameter(objectRef, "$titlesList");
        Boolean success = titlesResponse.isSuccess();
        // A null success flag throws here rather than at unboxing. A failed response leaves the
        // previously held list untouched.
        Intrinsics.checkNotNullExpressionValue(success, "it.isSuccess");
        if (success) {
            objectRef.element = titlesResponse.getTitles();
        }
    }
}
