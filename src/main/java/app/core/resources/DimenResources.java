package app.core.resources;

import app.resources.R;

/**
 * Dimension resource ids used by the chat views, as the app's R assigns them.
 */
public final class DimenResources {

        private DimenResources() {
        }

        public static final int notification_subtext_size = R.dimen.notification_subtext_size;
}
