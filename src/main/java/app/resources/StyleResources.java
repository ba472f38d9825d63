package app.resources;

/**
 * Style resource ids of the chat UI, as the app's R assigns them.
 */
public final class StyleResources {

        private StyleResources() {
        }

        public static final int chat_textview_status_icon_style = R.style.chat_textview_status_icon_style;
}
