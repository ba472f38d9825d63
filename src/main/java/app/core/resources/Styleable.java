package app.core.resources;

import app.resources.R;

/**
 * Styleable attribute ids of the chat input views, as the app's R assigns them.
 */
public final class Styleable {

        private Styleable() {
        }

        public static final int[] SendView = R.styleable.SendView;
        public static final int SendView_keyboardDrawable = R.styleable.SendView_keyboardDrawable;
}
