/*
 * Binds a text form field from form_text_cmp: a Material TextInputLayout, the TextInputEditText it
 * wraps, and an extra heading. The layout's contents are inflated into the supplied parent, and
 * bind then searches the parent, which also becomes the root. The first of the three IDs not found
 * stops the search and is named in a NullPointerException.
 */
package app.ui.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Objects;

import app.resources.LayoutIds;
import app.resources.ViewIds;

public final class FormTextBinding implements ViewBinding {
  @NonNull private final View rootView;

  @NonNull public final AppCompatTextView additionalHeading;

  @NonNull public final TextInputEditText bcFormTextField;

  @NonNull public final TextInputLayout bcFormTextLayout;

  private FormTextBinding(@NonNull View rootView, @NonNull AppCompatTextView additionalHeading,
      @NonNull TextInputEditText bcFormTextField, @NonNull TextInputLayout bcFormTextLayout) {
    this.rootView = rootView;
    this.additionalHeading = additionalHeading;
    this.bcFormTextField = bcFormTextField;
    this.bcFormTextLayout = bcFormTextLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FormTextBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    // The layout's views are appended to parent. A second call on the same parent would add
    // another set, while the lookups still return the first match found.
    inflater.inflate(LayoutIds.form_text_cmp, parent);
    return bind(parent);
  }

  @NonNull
  public static FormTextBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ViewIds.additional_heading;
      AppCompatTextView additionalHeading = (AppCompatTextView) rootView.findViewById(id);
      if (additionalHeading == null) {
        break missingId;
      }

      id = ViewIds.bc_form_text_field;
      TextInputEditText bcFormTextField = (TextInputEditText) rootView.findViewById(id);
      if (bcFormTextField == null) {
        break missingId;
      }

      id = ViewIds.bc_form_text_layout;
      TextInputLayout bcFormTextLayout = (TextInputLayout) rootView.findViewById(id);
      if (bcFormTextLayout == null) {
        break missingId;
      }

      return new FormTextBinding(rootView, additionalHeading, bcFormTextField, bcFormTextLayout);
    }
    // getResourceName turns the stored ID into a readable name of the form package:type/entry, so
    // the message gives the view's name rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
