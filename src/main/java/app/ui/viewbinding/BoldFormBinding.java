/*
 * Collects the five views of the bold_form layout: a title, a scrolling container of form fields,
 * a submit button and a progress indicator. inflate creates the tree with an optional parent and
 * passes its root to bind, which looks up each child by ID and throws as soon as one is missing,
 * naming it. The root must be a FrameLayout because bind casts it before constructing the binding.
 */
package app.ui.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

import app.resources.LayoutIds;
import app.resources.ViewIds;

public final class BoldFormBinding implements ViewBinding {
  @NonNull private final FrameLayout rootView;

  @NonNull public final LinearLayout formFieldsContainer;

  @NonNull public final ScrollView formFieldsScrollview;

  @NonNull public final AppCompatButton formSubmitButton;

  @NonNull public final TextView formTitle;

  @NonNull public final ProgressBar inProgress;

  private BoldFormBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout formFieldsContainer, @NonNull ScrollView formFieldsScrollview,
      @NonNull AppCompatButton formSubmitButton, @NonNull TextView formTitle,
      @NonNull ProgressBar inProgress) {
    this.rootView = rootView;
    this.formFieldsContainer = formFieldsContainer;
    this.formFieldsScrollview = formFieldsScrollview;
    this.formSubmitButton = formSubmitButton;
    this.formTitle = formTitle;
    this.inProgress = inProgress;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BoldFormBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the returned root has no container-specific layout params until a
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BoldFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the layout's own root; attaching is done below with
    // addView, so that same root is then bound.
    View root = inflater.inflate(LayoutIds.bold_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BoldFormBinding bind(@NonNull View rootView) {
    // Records the ID of each lookup before it happens, so the exception below reports exactly the
    // first missing view. With form_submit_button absent, the message names that ID and the later
    // views are never searched.
    int id;
    missingId: {
      id = ViewIds.form_fields_container;
      LinearLayout formFieldsContainer = (LinearLayout) rootView.findViewById(id);
      if (formFieldsContainer == null) {
        break missingId;
      }

      id = ViewIds.form_fields_scrollview;
      ScrollView formFieldsScrollview = (ScrollView) rootView.findViewById(id);
      if (formFieldsScrollview == null) {
        break missingId;
      }

      id = ViewIds.form_submit_button;
      AppCompatButton formSubmitButton = (AppCompatButton) rootView.findViewById(id);
      if (formSubmitButton == null) {
        break missingId;
      }

      id = ViewIds.form_title;
      TextView formTitle = (TextView) rootView.findViewById(id);
      if (formTitle == null) {
        break missingId;
      }

      id = ViewIds.in_progress;
      ProgressBar inProgress = (ProgressBar) rootView.findViewById(id);
      if (inProgress == null) {
        break missingId;
      }

      return new BoldFormBinding((FrameLayout) rootView, formFieldsContainer, formFieldsScrollview,
          formSubmitButton, formTitle, inProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
