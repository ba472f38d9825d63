/*
 * Handles a click that abandons the search: it hides the soft keyboard, reports a cancelled result
 * to whoever launched the search screen, and closes it.
 */
package co.uk.zaltevel.android.search;

import android.app.Activity;
import android.view.View;

import co.uk.zaltevel.android.utils.UiUtils;

public final class SearchCancelListener implements View.OnClickListener {

    public final SearchActivity activity;

    public SearchCancelListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        UiUtils.hideKeyboard(activity);
        // The result has to be set before finish(), or the launching activity does not receive
        // RESULT_CANCELED.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
