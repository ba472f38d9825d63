/*
 * Gathers the SendView styleable array and the indexes of its attributes from the app's R, each
 * under R's own name.
 */
package app.core.resources;

import app.resources.R;

/**
 * Styleable attribute ids of the chat send view, as the app's R assigns them.
 */
public final class StyleableResources {

        private StyleableResources() {
        }

        /**
         * This is the same array object R holds, not a copy; it lists the attribute ids read when
         * the view's attributes are obtained.
         */
        public static final int[] SendView = R.styleable.SendView;
        /**
         * Each int below is a position in that array, used to read one attribute's value.
         */
        public static final int SendView_android_hint = R.styleable.SendView_android_hint;
        public static final int SendView_android_text = R.styleable.SendView_android_text;
        public static final int SendView_android_textColor = R.styleable.SendView_android_textColor;
        public static final int SendView_android_textSize = R.styleable.SendView_android_textSize;
        public static final int SendView_sendDrawable = R.styleable.SendView_sendDrawable;
        public static final int SendView_sendText = R.styleable.SendView_sendText;
        public static final int SendView_send_cd = R.styleable.SendView_send_cd;
        public static final int SendView_speechDrawable = R.styleable.SendView_speechDrawable;
        public static final int SendView_speech_cd = R.styleable.SendView_speech_cd;
}
