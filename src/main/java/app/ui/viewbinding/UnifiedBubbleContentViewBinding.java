/*
 * Adds the bubble content layout into a given parent and gathers nine child views: four constraint
 * barriers, the bubble background layout, an icon and three view stubs for text, details and extra
 * content. The inflate method binds against the parent itself, so the parent is the root that
 * getRoot returns. bind checks each view in a fixed order and throws at the first one not found.
 * No binding is built until all nine views are present.
 */
package app.ui.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import app.ui.RootViewProvider;

import java.util.Objects;

public final class UnifiedBubbleContentViewBinding implements RootViewProvider {
	@NonNull
	private final View rootView;

	@NonNull
	public final Barrier barrierBubbleBottom;

	@NonNull
	public final Barrier barrierIconBottom;

	@NonNull
	public final Barrier barrierIconEnd;

	@NonNull
	public final Barrier barrierIconStart;

	@NonNull
	public final LinearLayout ceBubbleBack;

	@NonNull
	public final ViewStub ceBubbleDetailsStub;

	@NonNull
	public final ViewStub ceBubbleExtraStub;

	@NonNull
	public final ImageView ceBubbleIcon;

	@NonNull
	public final ViewStub ceBubbleTextStub;

	private UnifiedBubbleContentViewBinding(
			@NonNull final View rootView,
			@NonNull final Barrier barrierBubbleBottom,
			@NonNull final Barrier barrierIconBottom,
			@NonNull final Barrier barrierIconEnd,
			@NonNull final Barrier barrierIconStart,
			@NonNull final LinearLayout ceBubbleBack,
			@NonNull final ViewStub ceBubbleDetailsStub,
			@NonNull final ViewStub ceBubbleExtraStub,
			@NonNull final ImageView ceBubbleIcon,
			@NonNull final ViewStub ceBubbleTextStub
	) {
		this.rootView = rootView;
		this.barrierBubbleBottom = barrierBubbleBottom;
		this.barrierIconBottom = barrierIconBottom;
		this.barrierIconEnd = barrierIconEnd;
		this.barrierIconStart = barrierIconStart;
		this.ceBubbleBack = ceBubbleBack;
		this.ceBubbleDetailsStub = ceBubbleDetailsStub;
		this.ceBubbleExtraStub = ceBubbleExtraStub;
		this.ceBubbleIcon = ceBubbleIcon;
		this.ceBubbleTextStub = ceBubbleTextStub;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}

	@NonNull
	public static UnifiedBubbleContentViewBinding inflate(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent) {
		// A null parent is rejected with the message "parent" before the inflater is called.
		Objects.requireNonNull(parent, "parent");
		// Because a parent is given, this overload attaches the layout's views to it. The returned
		// view is not needed, since bind searches parent directly.
		inflater.inflate(LayoutIds.unified_bubble_content_view, parent);
		return UnifiedBubbleContentViewBinding.bind(parent);
	}

	@NonNull
	public static UnifiedBubbleContentViewBinding bind(@NonNull final View rootView) {
		// The lookup order is the four barriers, the background, the details stub, the extra stub,
		// the icon and then the text stub. id is set before each step. For example, when the first
		// six views are found but ce_bubble_icon is not, id holds ce_bubble_icon's ID and the
		// message names it.
		int id = ViewIds.barrier_bubble_bottom;
		final Barrier barrierBubbleBottom = rootView.findViewById(id);
		if (barrierBubbleBottom != null) {
			id = ViewIds.barrier_icon_bottom;
			final Barrier barrierIconBottom = rootView.findViewById(id);
			if (barrierIconBottom != null) {
				id = ViewIds.barrier_icon_end;
				final Barrier barrierIconEnd = rootView.findViewById(id);
				if (barrierIconEnd != null) {
					id = ViewIds.barrier_icon_start;
					final Barrier barrierIconStart = rootView.findViewById(id);
					if (barrierIconStart != null) {
						id = ViewIds.ce_bubble_back;
						final LinearLayout ceBubbleBack = rootView.findViewById(id);
						if (ceBubbleBack != null) {
							id = ViewIds.ce_bubble_details_stub;
							// A ViewStub removes itself from its parent once it is inflated.
							// Binding therefore has to happen while the three stubs are still in
							// the hierarchy, or these lookups can return null.
							final ViewStub ceBubbleDetailsStub = rootView.findViewById(id);
							if (ceBubbleDetailsStub != null) {
								id = ViewIds.ce_bubble_extra_stub;
								final ViewStub ceBubbleExtraStub = rootView.findViewById(id);
								if (ceBubbleExtraStub != null) {
									id = ViewIds.ce_bubble_icon;
									final ImageView ceBubbleIcon = rootView.findViewById(id);
									if (ceBubbleIcon != null) {
										id = ViewIds.ce_bubble_text_stub;
										final ViewStub ceBubbleTextStub = rootView.findViewById(id);
										if (ceBubbleTextStub != null) {
											return new UnifiedBubbleContentViewBinding(rootView, barrierBubbleBottom, barrierIconBottom, barrierIconEnd,
													barrierIconStart, ceBubbleBack, ceBubbleDetailsStub, ceBubbleExtraStub, ceBubbleIcon,
													ceBubbleTextStub);
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// getResourceName gives the package:type/entry form of the last ID tried, which the
		// exception reports.
		final String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}

}
