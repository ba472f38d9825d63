package app.ui;

import android.view.View;

import androidx.viewbinding.ViewBinding;

/**
 * Implemented by objects that can hand out their top-level View: the view bindings, so they serve
 * wherever a ViewBinding is asked for.
 */
public interface RootViewProvider extends ViewBinding {
    View getRoot();
}
