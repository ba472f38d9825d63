package app.ui.resources;

import app.ui.R;

/**
 * Style resource ids of the chat dialogs, as the app's R assigns them.
 */
public final class Styles {

        private Styles() {
        }

        public static final int AlertDialogTheme = R.style.AlertDialogTheme;
        public static final int DialogAnimation = R.style.DialogAnimation;
}
