/*
 * Binds the email entry screen from email_fragment: a label, an editable email field, a cancel
 * image button and an OK button. inflate builds the tree with an optional parent and passes the
 * root to bind, which checks the four children in order and throws on the first missing one. The
 * root must be a ConstraintLayout, and getRoot returns it with that type.
 */
package app.ui.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import app.resources.LayoutIds;
import app.resources.ViewIds;

public final class EmailFragmentBinding implements ViewBinding {
  @NonNull private final ConstraintLayout rootView;

  @NonNull public final AppCompatImageButton cancelBtn;

  @NonNull public final AppCompatEditText emailEdit;

  @NonNull public final AppCompatTextView emailLabel;

  @NonNull public final AppCompatButton okBtn;

  private EmailFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton cancelBtn, @NonNull AppCompatEditText emailEdit,
      @NonNull AppCompatTextView emailLabel, @NonNull AppCompatButton okBtn) {
    this.rootView = rootView;
    this.cancelBtn = cancelBtn;
    this.emailEdit = emailEdit;
    this.emailLabel = emailLabel;
    this.okBtn = okBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here because attachToRoot is false. When
    // attachToParent is true the parent must be non-null, since the root is added to it with
    // addView.
    View root = inflater.inflate(LayoutIds.email_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmailFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block skips the return, and the id set just before the failed lookup
    // drives the error message. For example, a layout without ok_btn fails after the first three
    // views are found.
    missingId: {
      id = ViewIds.cancel_btn;
      AppCompatImageButton cancelBtn = (AppCompatImageButton) rootView.findViewById(id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = ViewIds.email_edit;
      AppCompatEditText emailEdit = (AppCompatEditText) rootView.findViewById(id);
      if (emailEdit == null) {
        break missingId;
      }

      id = ViewIds.email_label;
      AppCompatTextView emailLabel = (AppCompatTextView) rootView.findViewById(id);
      if (emailLabel == null) {
        break missingId;
      }

      id = ViewIds.ok_btn;
      AppCompatButton okBtn = (AppCompatButton) rootView.findViewById(id);
      if (okBtn == null) {
        break missingId;
      }

      // The cast comes after all lookups, so a wrong root type is detected only once every child
      // has been found.
      return new EmailFragmentBinding((ConstraintLayout) rootView, cancelBtn, emailEdit, emailLabel,
          okBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
