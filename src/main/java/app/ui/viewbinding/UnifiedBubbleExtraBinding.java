/*
 * Binds the bubble extra layout: a LinearLayout root that holds an internal options container, a
 * read-more frame and its text. The options container is found by ID and wrapped in its own
 * InternalOptionsContainerBinding, so the root of that nested binding is this child view. inflate
 * builds the layout, attaches it to parent only when asked and then calls bind, which throws on
 * the first missing view.
 */
package app.ui.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import app.ui.RootViewProvider;

public final class UnifiedBubbleExtraBinding implements RootViewProvider {
	@NonNull
	private final LinearLayout rootView;

	@NonNull
	public final InternalOptionsContainerBinding ceBubbleInternalOptions;

	@NonNull
	public final FrameLayout ceBubbleReadmoreContainer;

	@NonNull
	public final TextView ceBubbleReadmoreText;

	private UnifiedBubbleExtraBinding(
			@NonNull final LinearLayout rootView,
			@NonNull final InternalOptionsContainerBinding ceBubbleInternalOptions,
			@NonNull final FrameLayout ceBubbleReadmoreContainer,
			@NonNull final TextView ceBubbleReadmoreText
	) {
		this.rootView = rootView;
		this.ceBubbleInternalOptions = ceBubbleInternalOptions;
		this.ceBubbleReadmoreContainer = ceBubbleReadmoreContainer;
		this.ceBubbleReadmoreText = ceBubbleReadmoreText;
	}

	@Override
	@NonNull
	public LinearLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static UnifiedBubbleExtraBinding inflate(@NonNull final LayoutInflater inflater) {
		return UnifiedBubbleExtraBinding.inflate(inflater, null, false);
	}

	@NonNull
	public static UnifiedBubbleExtraBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
		// parent is used here for layout parameters only, and attachToParent set to true requires
		// parent to be non-null.
		final View root = inflater.inflate(LayoutIds.unified_bubble_extra, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return UnifiedBubbleExtraBinding.bind(root);
	}

	@NonNull
	public static UnifiedBubbleExtraBinding bind(@NonNull final View rootView) {
		int id = ViewIds.ce_bubble_internal_options;
		// This is kept as a plain View because the nested binding accepts any view as its root.
		final View viewInternalOptions = rootView.findViewById(id);
		if (viewInternalOptions != null) {
			// The nested binding is created before the read-more lookups. If either of those
			// lookups misses, the nested binding is discarded and the exception names the
			// read-more ID.
			final InternalOptionsContainerBinding ceBubbleInternalOptions = InternalOptionsContainerBinding.bind(viewInternalOptions);
			id = ViewIds.ce_bubble_readmore_container;
			final FrameLayout ceBubbleReadmoreContainer = rootView.findViewById(id);
			if (ceBubbleReadmoreContainer != null) {
				id = ViewIds.ce_bubble_readmore_text;
				final TextView ceBubbleReadmoreText = rootView.findViewById(id);
				if (ceBubbleReadmoreText != null) {
					// The root cast comes last, so a root that is not a LinearLayout raises
					// ClassCastException only after all lookups pass.
					return new UnifiedBubbleExtraBinding((LinearLayout) rootView, ceBubbleInternalOptions, ceBubbleReadmoreContainer,
							ceBubbleReadmoreText);
				}
			}
		}
		final String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}

}
