/*
 * Binds a select field from form_select_cmp: a spinner, its label and a text view for selection
 * errors. The contents are inflated straight into the supplied parent and looked up from there, so
 * the parent doubles as the root. All three views are required, and bind reports the first absent
 * one by resource name.
 */
package app.ui.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import java.util.Objects;

import app.resources.LayoutIds;
import app.resources.ViewIds;

public final class FormSelectBinding implements ViewBinding {
  @NonNull private final View rootView;

  @NonNull public final Spinner bcFormSelectSpinner;

  @NonNull public final TextView bcFormSelectionLabel;

  @NonNull public final TextView selectionErrorTextView;

  private FormSelectBinding(@NonNull View rootView, @NonNull Spinner bcFormSelectSpinner,
      @NonNull TextView bcFormSelectionLabel, @NonNull TextView selectionErrorTextView) {
    this.rootView = rootView;
    this.bcFormSelectSpinner = bcFormSelectSpinner;
    this.bcFormSelectionLabel = bcFormSelectionLabel;
    this.selectionErrorTextView = selectionErrorTextView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FormSelectBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    // Attaching happens inside this call, so the value inflate returns is ignored and binding runs
    // on parent instead.
    inflater.inflate(LayoutIds.form_select_cmp, parent);
    return bind(parent);
  }

  @NonNull
  public static FormSelectBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in the order spinner, label, error view. With only the error view absent, the
      // first two succeed and id holds selectionErrorTextView when the block is left.
      id = ViewIds.bc_form_select_spinner;
      Spinner bcFormSelectSpinner = (Spinner) rootView.findViewById(id);
      if (bcFormSelectSpinner == null) {
        break missingId;
      }

      id = ViewIds.bc_form_selection_label;
      TextView bcFormSelectionLabel = (TextView) rootView.findViewById(id);
      if (bcFormSelectionLabel == null) {
        break missingId;
      }

      id = ViewIds.selectionErrorTextView;
      TextView selectionErrorTextView = (TextView) rootView.findViewById(id);
      if (selectionErrorTextView == null) {
        break missingId;
      }

      return new FormSelectBinding(rootView, bcFormSelectSpinner, bcFormSelectionLabel,
          selectionErrorTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
