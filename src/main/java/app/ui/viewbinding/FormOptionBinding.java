/*
 * Binds a form option row from form_opt_cmp, which holds the option's name and an availability
 * label. inflate builds the row with an optional parent and binds its root, which must be a
 * LinearLayout because bind casts it.
 */
package app.ui.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import app.resources.LayoutIds;
import app.resources.ViewIds;

public final class FormOptionBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final TextView optionAvailableLabel;

  @NonNull public final TextView optionName;

  private FormOptionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView optionAvailableLabel, @NonNull TextView optionName) {
    this.rootView = rootView;
    this.optionAvailableLabel = optionAvailableLabel;
    this.optionName = optionName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormOptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Yields a detached row with no parent layout params; callers add it to a container
    // themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the row itself, not the parent. bind therefore searches
    // only this row, even when the parent already holds other rows with the same IDs.
    View root = inflater.inflate(LayoutIds.form_opt_cmp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormOptionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ViewIds.optionAvailableLabel;
      TextView optionAvailableLabel = (TextView) rootView.findViewById(id);
      if (optionAvailableLabel == null) {
        break missingId;
      }

      id = ViewIds.optionName;
      TextView optionName = (TextView) rootView.findViewById(id);
      if (optionName == null) {
        break missingId;
      }

      // Both children have been found by this point, so the only remaining failure is a root that
      // is not a LinearLayout, which throws ClassCastException.
      return new FormOptionBinding((LinearLayout) rootView, optionAvailableLabel, optionName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
