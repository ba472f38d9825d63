/*
 * Closes the navigation confirm screen by finishing it, which removes it from the car screen
 * stack.
 */
package co.uk.zaltevel.android.auto;

import androidx.car.app.model.OnClickListener;

public final class NavigateConfirmBackListener implements OnClickListener {
    public final NavigateConfirmScreen screen;

    public NavigateConfirmBackListener(NavigateConfirmScreen navigateConfirmScreen) {
        this.screen = navigateConfirmScreen;
    }

    @Override
    public final void onClick() {
        NavigateConfirmScreen screen = this.screen;
        screen.finish();
    }
}
