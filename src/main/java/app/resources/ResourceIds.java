/*
 * Copies fifteen string ids from the app's R, each under R's own name, into one holder with no
 * instances.
 */
package app.resources;

/**
 * String resource ids of the chat UI, as the app's R assigns them.
 */
public final class ResourceIds {

        private ResourceIds() {
        }

        /**
         * Names follow R's casing, so FileChooserError keeps its capitals while the others are
         * lowercase. The list runs in ASCII order, uppercase first.
         */
        public static final int FileChooserError = R.string.FileChooserError;
        public static final int agent_typing_cd = R.string.agent_typing_cd;
        public static final int async_chat_start = R.string.async_chat_start;
        public static final int async_chat_unavailable = R.string.async_chat_unavailable;
        public static final int chat_disconnection_error = R.string.chat_disconnection_error;
        public static final int file_uploads_end = R.string.file_uploads_end;
        public static final int file_uploads_failed = R.string.file_uploads_failed;
        public static final int file_uploads_start = R.string.file_uploads_start;
        public static final int file_uploads_summary = R.string.file_uploads_summary;
        public static final int log_parser_prefix = R.string.log_parser_prefix;
        public static final int queue_position_display = R.string.queue_position_display;
        public static final int readout_hint = R.string.readout_hint;
        /**
         * This send is a string id; FileIconResources has a drawable also named send, so the class
         * used decides which resource is meant.
         */
        public static final int send = R.string.send;
        public static final int speech_hint = R.string.speech_hint;
        public static final int type_message_here = R.string.type_message_here;
}
