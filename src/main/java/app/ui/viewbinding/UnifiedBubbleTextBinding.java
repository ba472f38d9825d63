/*
 * Binds a layout made of a single AppCompatTextView that is both the root and the content text
 * view, so both fields point at one object. The inflate overloads build the view, attach it when
 * requested and pass it to bind. bind only checks the view for null and casts it.
 */
package app.ui.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import app.resources.LayoutIds;
import app.ui.RootViewProvider;

import java.util.Objects;

public final class UnifiedBubbleTextBinding implements RootViewProvider {
	@NonNull
    private final AppCompatTextView rootView;

    @NonNull
    public final AppCompatTextView ceBubbleContentTextView;

    private UnifiedBubbleTextBinding(@NonNull final AppCompatTextView rootView, @NonNull final AppCompatTextView ceBubbleContentTextView) {
        this.rootView = rootView;
        this.ceBubbleContentTextView = ceBubbleContentTextView;
    }

    @Override
    @NonNull
    public AppCompatTextView getRoot() {
        return rootView;
    }

	@NonNull
    public static UnifiedBubbleTextBinding inflate(@NonNull final LayoutInflater inflater) {
        return UnifiedBubbleTextBinding.inflate(inflater, null, false);
    }

	@NonNull
    public static UnifiedBubbleTextBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Inflating against parent without attaching gives the root layout parameters for that
        // parent. The later addView call requires a non-null parent.
        final View root = inflater.inflate(LayoutIds.unified_bubble_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return UnifiedBubbleTextBinding.bind(root);
    }

    @NonNull
    public static UnifiedBubbleTextBinding bind(@NonNull final View rootView) {
        Objects.requireNonNull(rootView, "rootView");
        // There is no ID lookup here because the root itself is the content view. A root of any
        // other type throws ClassCastException.
        final AppCompatTextView ceBubbleContentTextView = (AppCompatTextView) rootView;
        return new UnifiedBubbleTextBinding(ceBubbleContentTextView, ceBubbleContentTextView);
    }
	
}
