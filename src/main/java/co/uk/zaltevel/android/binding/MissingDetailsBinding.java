/*
 * Inflates the activity_missing_details layout and keeps final, typed references to its form
 * fields, labels, progress view, scroll view and toolbar. This lets a screen read and fill the
 * form without repeating lookups. The only way to get an instance is the static inflate, because
 * the constructor is private. Inflate looks up each view in a fixed order and stops at the first
 * id it cannot find, throwing an exception that names that id. getRoot then hands back the
 * detached root so the caller can attach it.
 */
package co.uk.zaltevel.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import co.uk.zaltevel.android.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class MissingDetailsBinding {
  /**
   * Kept private and reached through getRoot, which returns it typed as CoordinatorLayout; inflate
   * casts the layout's top element to that type, so the layout must keep a CoordinatorLayout at
   * its root.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextInputLayout cliTextInputLayout;

  @NonNull
  public final TextInputLayout confirmPasswordTextInputLayout;

  @NonNull
  public final TextInputEditText editTextCli;

  @NonNull
  public final TextInputEditText editTextEmail;

  @NonNull
  public final TextInputEditText edtEnterTextPassword;

  @NonNull
  public final TextInputEditText edtEnterTextPin;

  @NonNull
  public final TextInputEditText edtTextSetPassword;

  @NonNull
  public final TextInputEditText edtTextSetPasswordConfirm;

  @NonNull
  public final TextInputLayout emailTextInputLayout;

  @NonNull
  public final TextInputLayout enterPasswordTextInputLayout;

  @NonNull
  public final TextInputLayout enterPinTextInputLayout;

  @NonNull
  public final FrameLayout progressView;

  @NonNull
  public final TextView remindMeLater;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextInputLayout setPasswordTextInputLayout;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Arguments are positional and many share the TextInputEditText or TextInputLayout type, so
   * swapping two of them still compiles and silently binds a field to the wrong view; inflate
   * passes them in declaration order.
   */
  private MissingDetailsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextInputLayout cliTextInputLayout,
      @NonNull TextInputLayout confirmPasswordTextInputLayout,
      @NonNull TextInputEditText editTextCli, @NonNull TextInputEditText editTextEmail,
      @NonNull TextInputEditText edtEnterTextPassword, @NonNull TextInputEditText edtEnterTextPin,
      @NonNull TextInputEditText edtTextSetPassword,
      @NonNull TextInputEditText edtTextSetPasswordConfirm,
      @NonNull TextInputLayout emailTextInputLayout,
      @NonNull TextInputLayout enterPasswordTextInputLayout,
      @NonNull TextInputLayout enterPinTextInputLayout, @NonNull FrameLayout progressView,
      @NonNull TextView remindMeLater, @NonNull Button saveButton,
      @NonNull NestedScrollView scrollView, @NonNull TextInputLayout setPasswordTextInputLayout,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.cliTextInputLayout = cliTextInputLayout;
    this.confirmPasswordTextInputLayout = confirmPasswordTextInputLayout;
    this.editTextCli = editTextCli;
    this.editTextEmail = editTextEmail;
    this.edtEnterTextPassword = edtEnterTextPassword;
    this.edtEnterTextPin = edtEnterTextPin;
    this.edtTextSetPassword = edtTextSetPassword;
    this.edtTextSetPasswordConfirm = edtTextSetPasswordConfirm;
    this.emailTextInputLayout = emailTextInputLayout;
    this.enterPasswordTextInputLayout = enterPasswordTextInputLayout;
    this.enterPinTextInputLayout = enterPinTextInputLayout;
    this.progressView = progressView;
    this.remindMeLater = remindMeLater;
    this.saveButton = saveButton;
    this.scrollView = scrollView;
    this.setPasswordTextInputLayout = setPasswordTextInputLayout;
    this.toolbar = toolbar;
  }

  /**
   * Returns the same object on every call, and it has no parent because inflate passes none, so
   * the caller must attach it itself.
   */
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MissingDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attachToRoot false, the tree is built detached and the root's layout_
    // attributes are not resolved against any parent.
    View view = inflater.inflate(R.layout.activity_missing_details, null, false);
    int id;
    // Each step writes its resource id into id before searching, so when a break leaves this
    // block, id still holds the id that was not found. Because the lookups stop at the first
    // absent view, only that one is reported, even if several are absent.
    missingId: {
      id = R.id.cliTextInputLayout;
      // findViewById searches the root and its descendants; if the view under this id has a
      // different class, the generic assignment throws ClassCastException instead of yielding
      // null.
      TextInputLayout cliTextInputLayout = view.findViewById(id);
      if (cliTextInputLayout == null) {
        break missingId;
      }

      id = R.id.confirmPasswordTextInputLayout;
      TextInputLayout confirmPasswordTextInputLayout = view.findViewById(id);
      if (confirmPasswordTextInputLayout == null) {
        break missingId;
      }

      id = R.id.editTextCli;
      TextInputEditText editTextCli = view.findViewById(id);
      if (editTextCli == null) {
        break missingId;
      }

      id = R.id.editTextEmail;
      TextInputEditText editTextEmail = view.findViewById(id);
      if (editTextEmail == null) {
        break missingId;
      }

      id = R.id.edtEnterTextPassword;
      TextInputEditText edtEnterTextPassword = view.findViewById(id);
      if (edtEnterTextPassword == null) {
        break missingId;
      }

      id = R.id.edtEnterTextPin;
      TextInputEditText edtEnterTextPin = view.findViewById(id);
      if (edtEnterTextPin == null) {
        break missingId;
      }

      id = R.id.edtTextSetPassword;
      TextInputEditText edtTextSetPassword = view.findViewById(id);
      if (edtTextSetPassword == null) {
        break missingId;
      }

      id = R.id.edtTextSetPasswordConfirm;
      TextInputEditText edtTextSetPasswordConfirm = view.findViewById(id);
      if (edtTextSetPasswordConfirm == null) {
        break missingId;
      }

      id = R.id.emailTextInputLayout;
      TextInputLayout emailTextInputLayout = view.findViewById(id);
      if (emailTextInputLayout == null) {
        break missingId;
      }

      id = R.id.enterPasswordTextInputLayout;
      TextInputLayout enterPasswordTextInputLayout = view.findViewById(id);
      if (enterPasswordTextInputLayout == null) {
        break missingId;
      }

      id = R.id.enterPinTextInputLayout;
      TextInputLayout enterPinTextInputLayout = view.findViewById(id);
      if (enterPinTextInputLayout == null) {
        break missingId;
      }

      id = R.id.progressView;
      FrameLayout progressView = view.findViewById(id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.remindMeLater;
      TextView remindMeLater = view.findViewById(id);
      if (remindMeLater == null) {
        break missingId;
      }

      id = R.id.saveButton;
      Button saveButton = view.findViewById(id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = view.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.setPasswordTextInputLayout;
      TextInputLayout setPasswordTextInputLayout = view.findViewById(id);
      if (setPasswordTextInputLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = view.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after every lookup succeeded, so no argument is null; the cast throws
      // ClassCastException if the layout's root is not a CoordinatorLayout.
      return new MissingDetailsBinding((CoordinatorLayout) view, cliTextInputLayout,
          confirmPasswordTextInputLayout, editTextCli, editTextEmail, edtEnterTextPassword,
          edtEnterTextPin, edtTextSetPassword, edtTextSetPasswordConfirm, emailTextInputLayout,
          enterPasswordTextInputLayout, enterPinTextInputLayout, progressView, remindMeLater,
          saveButton, scrollView, setPasswordTextInputLayout, toolbar);
    }
    // getResourceName turns the int id into its qualified package:id/entry text, so the
    // NullPointerException names the absent view, e.g. editTextEmail, rather than a bare number.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
