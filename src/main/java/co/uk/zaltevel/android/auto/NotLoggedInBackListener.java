package co.uk.zaltevel.android.auto;

import androidx.car.app.model.k_2;

/**
 * Back action for the not-logged-in screen, acting through its car context.
 */
public final class NotLoggedInBackListener implements k_2 {
    public final NotLoggedInScreen screen;

    public NotLoggedInBackListener(NotLoggedInScreen notLoggedInScreen) {
        this.screen = notLoggedInScreen;
    }

    @Override
    public final void a() {
        NotLoggedInScreen screen = this.screen;
        screen.k().b();
    }
}
