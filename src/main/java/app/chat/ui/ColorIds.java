/*
 * Copies six color ids from the app's generated R; each field holds the id R gives the color of
 * the same name.
 */
package app.chat.ui;

import app.resources.R;

/**
 * Color resource ids of the chat components, as the app's R assigns them.
 */
public final class ColorIds {

        /**
         * There are no instances; only the static ids are used.
         */
        private ColorIds() {
        }

        public static final int carousel_items_back = R.color.carousel_items_back;
        public static final int carousel_items_info_foreground = R.color.carousel_items_info_foreground;
        public static final int carousel_items_inner_options_foreground = R.color.carousel_items_inner_options_foreground;
        public static final int colorAccentGray = R.color.colorAccentGray;
        public static final int colorTextLight = R.color.colorTextLight;
        public static final int system_message_back = R.color.system_message_back;
}
