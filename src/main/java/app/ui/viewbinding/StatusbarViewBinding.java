/*
 * Attaches the status bar layout to a parent supplied by the caller and picks out its status view
 * and timestamp text view. The parent, not a newly built view, becomes the root held by the
 * binding. This is because the two-argument inflate adds the layout's views into the parent, and
 * bind then searches that parent.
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

import com.welrolix.convesationui.views.StatusView;

import java.util.Objects;

public final class StatusbarViewBinding implements RootViewProvider {
	
	@NonNull
	private final View rootView;

	@NonNull
	public final StatusView statusbarStatus;

	@NonNull
	public final AppCompatTextView statusbarTimestamp;

	private StatusbarViewBinding(
			@NonNull final View rootView,
			@NonNull final StatusView statusbarStatus,
			@NonNull final AppCompatTextView statusbarTimestamp
	) {
		this.rootView = rootView;
		this.statusbarStatus = statusbarStatus;
		this.statusbarTimestamp = statusbarTimestamp;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}

	@NonNull
	public static StatusbarViewBinding inflate(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent) {
		// Checking first means a null parent fails with the message "parent" before inflation
		// begins.
		Objects.requireNonNull(parent, "parent");
		inflater.inflate(LayoutIds.statusbar_view, parent);
		return StatusbarViewBinding.bind(parent);
	}

	@NonNull
	public static StatusbarViewBinding bind(@NonNull final View rootView) {
		// The lookups run in order, status first and then timestamp. id tracks the ID being tried,
		// so the exception names exactly the view that is missing.
		int id = ViewIds.statusbar_status;
		final StatusView statusbarStatus = rootView.findViewById(id);
		if (statusbarStatus != null) {
			id = ViewIds.statusbar_timestamp;
			final AppCompatTextView statusbarTimestamp = rootView.findViewById(id);
			if (statusbarTimestamp != null) {
				return new StatusbarViewBinding(rootView, statusbarStatus, statusbarTimestamp);
			}
		}
		final String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}

}
