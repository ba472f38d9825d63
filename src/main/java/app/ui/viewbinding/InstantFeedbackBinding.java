/*
 * Finds three text views of the instant feedback layout and holds them as public final fields,
 * next to the view they were found in. The inflate method adds the layout's views into the
 * caller's parent and then binds against that same parent. As a result, the parent itself becomes
 * the root returned by getRoot. bind can also be called on any hierarchy that already contains the
 * three views.
 */
package app.ui.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import app.ui.RootViewProvider;

import java.util.Objects;

public final class InstantFeedbackBinding implements RootViewProvider {
	@NonNull
	private final View rootView;

	@NonNull
	public final AppCompatTextView fbLabel;

	@NonNull
	public final AppCompatTextView fbNo;

	@NonNull
	public final AppCompatTextView fbYes;

	private InstantFeedbackBinding(
			@NonNull final View rootView,
			@NonNull final AppCompatTextView fbLabel,
			@NonNull final AppCompatTextView fbNo,
			@NonNull final AppCompatTextView fbYes
	) {
		this.rootView = rootView;
		this.fbLabel = fbLabel;
		this.fbNo = fbNo;
		this.fbYes = fbYes;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}

	@NonNull
	public static InstantFeedbackBinding inflate(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent) {
		// A null parent fails here with the message "parent", before any inflation starts.
		Objects.requireNonNull(parent, "parent");
		// With a non-null parent, this LayoutInflater overload attaches the inflated views to
		// parent and returns parent, so the result is not kept and bind searches parent directly.
		inflater.inflate(LayoutIds.instant_feedback_layout, parent);
		return InstantFeedbackBinding.bind(parent);
	}

	@NonNull
	public static InstantFeedbackBinding bind(@NonNull final View rootView) {
		// id is updated before each lookup. If fb_label is found but fb_no is not, id still holds
		// fb_no's ID and the message below names it.
		int id = ViewIds.fb_label;
		final AppCompatTextView fbLabel = rootView.findViewById(id);
		if (fbLabel != null) {
			id = ViewIds.fb_no;
			final AppCompatTextView fbNo = rootView.findViewById(id);
			if (fbNo != null) {
				id = ViewIds.fb_yes;
				final AppCompatTextView fbYes = rootView.findViewById(id);
				if (fbYes != null) {
					return new InstantFeedbackBinding(rootView, fbLabel, fbNo, fbYes);
				}
			}
		}
		final String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}

}
