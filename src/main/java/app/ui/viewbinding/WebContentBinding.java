/*
 * Inflates the web content fragment layout, which is a FrameLayout root holding a WebView and a
 * loading ProgressBar, and exposes both children as public final fields. Either inflate overload
 * ends in bind. bind finds the web view first and then the progress bar, and throws naming the
 * first one that is missing.
 */
package app.ui.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import app.ui.RootViewProvider;

public final class WebContentBinding implements RootViewProvider {

    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final WebView webContentView;

    @NonNull
    public final ProgressBar webLoadingView;

    private WebContentBinding(@NonNull final FrameLayout rootView, @NonNull final WebView webContentView,
		                      @NonNull final ProgressBar webLoadingView) {
        this.rootView = rootView;
        this.webContentView = webContentView;
        this.webLoadingView = webLoadingView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WebContentBinding inflate(@NonNull final LayoutInflater inflater) {
        return WebContentBinding.inflate(inflater, null, false);
    }

    @NonNull
    public static WebContentBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Attaching is left to the branch below so that the inflated root, not parent, gets bound.
        // Inflating with attach set to true would have returned parent instead.
        final View root = inflater.inflate(LayoutIds.fragment_web_content, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return WebContentBinding.bind(root);
    }

    @NonNull
    public static WebContentBinding bind(@NonNull final View rootView) {
        // If webContentView is found but webLoadingView is not, id holds webLoadingView's ID and
        // the exception reports its resource name.
        int id = ViewIds.webContentView;
        final WebView webContentView = rootView.findViewById(id);
        if (webContentView != null) {
            id = ViewIds.webLoadingView;
            final ProgressBar webLoadingView = rootView.findViewById(id);
            if (webLoadingView != null) {
                // Casting only after both lookups means a root that is not a FrameLayout gives
                // ClassCastException instead of the missing-view error.
                return new WebContentBinding((FrameLayout) rootView, webContentView, webLoadingView);
            }
        }
	    final String missingId = rootView.getResources().getResourceName(id);
	    throw new NullPointerException("Missing required view with ID: ".concat(missingId));

    }
	
}
