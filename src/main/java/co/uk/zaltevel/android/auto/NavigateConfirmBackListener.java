package co.uk.zaltevel.android.auto;

import androidx.car.app.model.k_2;

/**
 * Back action for the navigate confirm screen. All handling is done by the screen itself.
 */
public final class NavigateConfirmBackListener implements k_2 {
    public final NavigateConfirmScreen screen;

    public NavigateConfirmBackListener(NavigateConfirmScreen navigateConfirmScreen) {
        this.screen = navigateConfirmScreen;
    }

    @Override
    public final void a() {
        NavigateConfirmScreen screen = this.screen;
        screen.j();
    }
}
