/*
 * Wraps the root view of the internal options container layout and looks up no children, so
 * binding only checks that the view is non-null. The three-argument inflate builds the view,
 * attaches it only on request and passes it to bind. The one-argument form builds a detached view.
 */
package app.ui.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.LayoutIds;
import app.ui.RootViewProvider;

import java.util.Objects;

public final class InternalOptionsContainerBinding implements RootViewProvider {
	@NonNull
	private final View rootView;

	private InternalOptionsContainerBinding(@NonNull final View rootView) {
		this.rootView = rootView;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}

	@NonNull
	public static InternalOptionsContainerBinding inflate(@NonNull final LayoutInflater inflater) {
		return InternalOptionsContainerBinding.inflate(inflater, null, false);
	}

	@NonNull
	public static InternalOptionsContainerBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
		// Passing parent with false lets the inflater give the root layout parameters for that
		// parent without adding it. Attaching happens below only on request, and then parent must
		// be non-null.
		final View root = inflater.inflate(LayoutIds.internal_options_container, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return InternalOptionsContainerBinding.bind(root);
	}

	@NonNull
	public static InternalOptionsContainerBinding bind(@NonNull final View rootView) {
		Objects.requireNonNull(rootView, "rootView");
		return new InternalOptionsContainerBinding(rootView);
	}

}
