package app.ui;

import android.view.View;

/**
 * Implemented by objects that can hand out their top-level View.
 */
public interface RootViewProvider {
    View getRoot();
}
