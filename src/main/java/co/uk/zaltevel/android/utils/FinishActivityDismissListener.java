/*
 * Dialog button click listener with the same behaviour as FinishActivityClickListener: a click
 * finishes the stored activity only if finishOnClick is true and the activity is non-null.
 */
package co.uk.zaltevel.android.utils;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishActivityDismissListener implements DialogInterface.OnClickListener {
    public final boolean finishOnClick;
    public final Activity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.finishOnClick && this.activity != null) {
            activity.finish();
        }
    }

    public FinishActivityDismissListener(boolean finishOnClick, Activity activity) {
        super();
        this.finishOnClick = finishOnClick;
        this.activity = activity;
    }
}
