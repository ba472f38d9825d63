package app.chat.ui;

import app.resources.R;

/**
 * String resource ids of the chat components, as the app's R assigns them.
 */
public final class StringIds {

        private StringIds() {
        }

        public static final int agent_typing = R.string.agent_typing;
}
