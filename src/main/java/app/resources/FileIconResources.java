/*
 * Copies twenty drawable ids from the app's R, file type icons among them, each under the name R
 * gives it. The private constructor means the class is only a holder of static ids.
 */
package app.resources;

/**
 * Drawable resource ids of the chat UI (file type icons, bubbles, buttons), as the app's R assigns them.
 */
public final class FileIconResources {

        /**
         * The constructor is private so no instance is made; callers read the static fields
         * directly.
         */
        private FileIconResources() {
        }

        /**
         * Ids are listed in alphabetical order of their names.
         */
        public static final int archive_ico = R.drawable.archive_ico;
        public static final int autocomplete_rounded_bottom = R.drawable.autocomplete_rounded_bottom;
        public static final int autocomplete_rounded_top = R.drawable.autocomplete_rounded_top;
        public static final int bg = R.drawable.bg;
        public static final int bot_avatar = R.drawable.bot_avatar;
        public static final int c_item_option_back = R.drawable.c_item_option_back;
        public static final int default_ico = R.drawable.default_ico;
        public static final int email = R.drawable.email;
        public static final int excel_ico = R.drawable.excel_ico;
        public static final int fb_neg_icon_selector = R.drawable.fb_neg_icon_selector;
        public static final int fb_pos_icon_selector = R.drawable.fb_pos_icon_selector;
        public static final int image_placeholder = R.drawable.image_placeholder;
        public static final int incoming_back = R.drawable.incoming_back;
        /**
         * keyboard and send are drawables here; ResourceIds also has a send, but that one is a
         * string id.
         */
        public static final int keyboard = R.drawable.keyboard;
        public static final int layout_elevated_background = R.drawable.layout_elevated_background;
        public static final int outgoing_back = R.drawable.outgoing_back;
        public static final int picture_ico = R.drawable.picture_ico;
        public static final int recording_white = R.drawable.recording_white;
        public static final int send = R.drawable.send;
        public static final int typing_drawable = R.drawable.typing_drawable;
}
