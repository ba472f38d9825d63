package sdk.ui.chat;

import app.resources.R;

/**
 * Dimension resource ids of the chat forms, as the app's R assigns them.
 */
public final class Dimens {

        private Dimens() {
        }

        public static final int form_selection_cmp_padding = R.dimen.form_selection_cmp_padding;
}
