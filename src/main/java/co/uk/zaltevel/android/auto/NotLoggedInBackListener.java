/*
 * Ends the whole car app when back is pressed on the not-logged-in screen, instead of returning to
 * an earlier screen.
 */
package co.uk.zaltevel.android.auto;

import androidx.car.app.model.OnClickListener;

public final class NotLoggedInBackListener implements OnClickListener {
    public final NotLoggedInScreen screen;

    public NotLoggedInBackListener(NotLoggedInScreen notLoggedInScreen) {
        this.screen = notLoggedInScreen;
    }

    @Override
    public final void onClick() {
        NotLoggedInScreen screen = this.screen;
        screen.getCarContext().finishCarApp();
    }
}
