/*
 * Copies thirty-one layout ids from the app's R under R's own names, in alphabetical order. Code
 * that inflates a chat screen or component can pass these ids. The class has no state and no
 * instances; every field is a static final int set when the class is initialized.
 */
package app.resources;

/**
 * Layout resource ids of the chat UI, as the app's R assigns them.
 */
public final class LayoutIds {

        /**
         * The constructor is private and empty, so the class is never instantiated.
         */
        private LayoutIds() {
        }

        /**
         * Each value is whatever integer R assigns at build time; nothing here depends on the
         * number itself, only on its name.
         */
        public static final int article_fragment = R.layout.article_fragment;
        public static final int autocomplete_row = R.layout.autocomplete_row;
        public static final int autocomplete_view = R.layout.autocomplete_view;
        public static final int bold_form = R.layout.bold_form;
        public static final int c_item_inner_option_view = R.layout.c_item_inner_option_view;
        public static final int carousel_item_view = R.layout.carousel_item_view;
        public static final int chat_autocomplete_view = R.layout.chat_autocomplete_view;
        public static final int chat_header_view = R.layout.chat_header_view;
        public static final int chat_text_view = R.layout.chat_text_view;
        public static final int email_fragment = R.layout.email_fragment;
        public static final int form_opt_cmp = R.layout.form_opt_cmp;
        public static final int form_rating_cmp = R.layout.form_rating_cmp;
        public static final int form_select_cmp = R.layout.form_select_cmp;
        public static final int form_text_cmp = R.layout.form_text_cmp;
        public static final int fragment_nrconversation = R.layout.fragment_nrconversation;
        public static final int fragment_web_content = R.layout.fragment_web_content;
        public static final int incoming_quick_options = R.layout.incoming_quick_options;
        public static final int instant_feedback_layout = R.layout.instant_feedback_layout;
        public static final int internal_options_container = R.layout.internal_options_container;
        public static final int marquee_text = R.layout.marquee_text;
        public static final int progress_item_viewholder = R.layout.progress_item_viewholder;
        public static final int queue_strip_text = R.layout.queue_strip_text;
        public static final int scrollable_scroller = R.layout.scrollable_scroller;
        public static final int statusbar_view = R.layout.statusbar_view;
        public static final int system_message_regular = R.layout.system_message_regular;
        public static final int system_message_removable = R.layout.system_message_removable;
        /**
         * The five unified_bubble layouts close the list, which runs in order of name.
         */
        public static final int unified_bubble_bottom_statusbar = R.layout.unified_bubble_bottom_statusbar;
        public static final int unified_bubble_chat_text = R.layout.unified_bubble_chat_text;
        public static final int unified_bubble_content_view = R.layout.unified_bubble_content_view;
        public static final int unified_bubble_extra = R.layout.unified_bubble_extra;
        public static final int unified_bubble_text = R.layout.unified_bubble_text;
}
