package app.ui.resources;

import app.ui.R;

/**
 * Styleable attribute ids of the chat views, as the app's R assigns them.
 */
public final class Styleable {

        private Styleable() {
        }

        public static final int[] CarouselView = R.styleable.CarouselView;
        public static final int CarouselView_autoFill = R.styleable.CarouselView_autoFill;
}
