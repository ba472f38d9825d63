/*
 * Acts as an observer that refills a list owned by its creator, changing that list's contents and
 * never its reference.
 */
package co.uk.zaltevel.android;

import androidx.lifecycle.Observer;

import kotlin.jvm.internal.Intrinsics;
import java.util.List;

import api.model.response.TitlesResponse;

/**
 * Writes the titles from a successful response into the shared list, so the enclosing scope
 * sees them.
 */
public final class TitlesListObserver implements Observer {

    public final List<String> titlesList;

    public TitlesListObserver(List<String> titlesList) {
        this.titlesList = titlesList;
    }

    @Override
    public final void onChanged(Object obj) {
        List<String> objectRef = this.titlesList;
        TitlesResponse titlesResponse = (TitlesResponse) obj;
        AccountDetailsActivity.Companion companion = AccountDetailsActivity.Companion;
        Intrinsics.checkNotNullParameter(objectRef, "$titlesList");
        Boolean success = titlesResponse.isSuccess();
        Intrinsics.checkNotNullExpressionValue(success, "it.isSuccess");
        if (success) {
            // Clearing first makes each success a full replacement: old [A, B] plus response [C]
            // gives [C], not [A, B, C]. A failed response leaves the old titles in place.
            objectRef.clear();
            objectRef.addAll(titlesResponse.getTitles());
        }
    }
}
