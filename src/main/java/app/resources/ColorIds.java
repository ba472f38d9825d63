package app.resources;

/**
 * Color resource ids of the chat input, as the app's R assigns them.
 */
public final class ColorIds {

        private ColorIds() {
        }

        public static final int autocomplete_hint = R.color.autocomplete_hint;
        public static final int autocomplete_input = R.color.autocomplete_input;
}
