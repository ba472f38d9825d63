/*
 * Forwards every touch on its view to the add-card dialog's onExpiryTouched. Returning false
 * leaves the event unconsumed, so the view's own handling still runs.
 */
package co.uk.zaltevel.android.dialogs;

import android.view.MotionEvent;
import android.view.View;

public final class CardDialogTouchListener implements View.OnTouchListener {
    public final AddCardBottomDialog dialog;

    public CardDialogTouchListener(AddCardBottomDialog addCardBottomDialog) {
        this.dialog = addCardBottomDialog;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        this.dialog.onExpiryTouched(view, motionEvent);
        return false;
    }
}
