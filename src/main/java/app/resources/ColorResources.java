package app.resources;

/**
 * Color resource ids of the chat bubble texts, as the app's R assigns them.
 */
public final class ColorResources {

        private ColorResources() {
        }

        public static final int incoming_text = R.color.incoming_text;
        public static final int outgoing_text = R.color.outgoing_text;
}
