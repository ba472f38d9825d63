/*
 * Dialog button listener that finishes the given activity on click, only when finishOnClick is
 * true and an activity was supplied; the dialog itself is not touched.
 */
package co.uk.zaltevel.android.utils;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishActivityClickListener implements DialogInterface.OnClickListener {
    public final boolean finishOnClick;
    public final Activity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.finishOnClick && this.activity != null) {
            activity.finish();
        }
    }

    public FinishActivityClickListener(boolean finishOnClick, Activity activity) {
        super();
        this.finishOnClick = finishOnClick;
        this.activity = activity;
    }
}
