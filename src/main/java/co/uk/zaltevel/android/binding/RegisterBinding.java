/*
 * Inflates the activity_register layout and keeps typed references to the registration form: the
 * email and mobile inputs with their layouts, the switches, the terms checkbox with its text and
 * error views, the progress container and the button. inflate is the only way to build an
 * instance. It finds each id in turn and fails with a NullPointerException naming the first absent
 * view. getRoot returns the detached CoordinatorLayout for the caller to attach.
 */
package co.uk.zaltevel.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.widgets.PasswordCompletionView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class RegisterBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final PasswordCompletionView completeRegistrationPwd;

  @NonNull
  public final TextInputEditText email;

  @NonNull
  public final TextInputEditText mobileNumber;

  @NonNull
  public final SwitchMaterial personalUpdatesCheckbox;

  @NonNull
  public final FrameLayout progressStatus;

  @NonNull
  public final Button registerButton;

  @NonNull
  public final TextInputLayout registerEmailLayout;

  @NonNull
  public final TextInputLayout registerMobileNumberLayout;

  @NonNull
  public final SwitchMaterial thirdPartiesCheckbox;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final CheckBox tosPrivacyCheckbox;

  /**
   * The text view for the error message shown for the tos and privacy policies checkbox
   */
  @NonNull
  public final TextView tosPrivacyCheckboxError;

  /**
   * The text view for the tos and privacy policies checkbox.
   */
  @NonNull
  public final TextView tosPrivacyCheckboxText;

  /**
   * Arguments are positional; the TextView and TextInputEditText parameters sit next to others of
   * the same type, so a misordered call compiles and binds the wrong view, and inflate must keep
   * this order.
   */
  private RegisterBinding(@NonNull CoordinatorLayout rootView,
      @NonNull PasswordCompletionView completeRegistrationPwd, @NonNull TextInputEditText email,
      @NonNull TextInputEditText mobileNumber, @NonNull SwitchMaterial personalUpdatesCheckbox,
      @NonNull FrameLayout progressStatus, @NonNull TextView progressStatusMessage,
      @NonNull Button registerButton, @NonNull TextInputLayout registerEmailLayout,
      @NonNull TextInputLayout registerMobileNumberLayout,
      @NonNull SwitchMaterial thirdPartiesCheckbox, @NonNull MaterialToolbar toolbar,
      @NonNull CheckBox tosPrivacyCheckbox, @NonNull TextView tosPrivacyCheckboxError,
      @NonNull TextView tosPrivacyCheckboxText) {
    this.rootView = rootView;
    this.completeRegistrationPwd = completeRegistrationPwd;
    this.email = email;
    this.mobileNumber = mobileNumber;
    this.personalUpdatesCheckbox = personalUpdatesCheckbox;
    this.progressStatus = progressStatus;
    this.registerButton = registerButton;
    this.registerEmailLayout = registerEmailLayout;
    this.registerMobileNumberLayout = registerMobileNumberLayout;
    this.thirdPartiesCheckbox = thirdPartiesCheckbox;
    this.toolbar = toolbar;
    this.tosPrivacyCheckbox = tosPrivacyCheckbox;
    this.tosPrivacyCheckboxError = tosPrivacyCheckboxError;
    this.tosPrivacyCheckboxText = tosPrivacyCheckboxText;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegisterBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is created detached, with no parent to resolve its layout parameters, and is cast
    // to CoordinatorLayout only when the binding is built.
    View view = inflater.inflate(R.layout.activity_register, null, false);
    int id;
    // Each step assigns id before the lookup, so a break carries the failing id out of the block;
    // lookups stop at the first absent view, which is the only one reported.
    missingId: {
      id = R.id.complete_registration_pwd;
      // The lookup is typed to the app's PasswordCompletionView, so if the layout puts a different
      // class under this id, ClassCastException is thrown here rather than a missing-view error.
      PasswordCompletionView completeRegistrationPwd = view.findViewById(id);
      if (completeRegistrationPwd == null) {
        break missingId;
      }

      id = R.id.email;
      TextInputEditText email = view.findViewById(id);
      if (email == null) {
        break missingId;
      }

      id = R.id.mobile_number;
      TextInputEditText mobileNumber = view.findViewById(id);
      if (mobileNumber == null) {
        break missingId;
      }

      id = R.id.personal_updates_checkbox;
      // Although the id says checkbox, this lookup, like third_parties_checkbox, requires a
      // SwitchMaterial; only tos_privacy_checkbox is looked up as a CheckBox. Changing the element
      // type in the layout without changing it here throws ClassCastException.
      SwitchMaterial personalUpdatesCheckbox = view.findViewById(id);
      if (personalUpdatesCheckbox == null) {
        break missingId;
      }

      id = R.id.progress_status;
      FrameLayout progressStatus = view.findViewById(id);
      if (progressStatus == null) {
        break missingId;
      }

      id = R.id.progress_status_message;
      TextView progressStatusMessage = view.findViewById(id);
      if (progressStatusMessage == null) {
        break missingId;
      }

      id = R.id.register_button;
      Button registerButton = view.findViewById(id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.register_email_layout;
      TextInputLayout registerEmailLayout = view.findViewById(id);
      if (registerEmailLayout == null) {
        break missingId;
      }

      id = R.id.register_mobile_number_layout;
      TextInputLayout registerMobileNumberLayout = view.findViewById(id);
      if (registerMobileNumberLayout == null) {
        break missingId;
      }

      id = R.id.third_parties_checkbox;
      SwitchMaterial thirdPartiesCheckbox = view.findViewById(id);
      if (thirdPartiesCheckbox == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = view.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tos_privacy_checkbox;
      CheckBox tosPrivacyCheckbox = view.findViewById(id);
      if (tosPrivacyCheckbox == null) {
        break missingId;
      }

      id = R.id.tos_privacy_checkbox_error;
      TextView tosPrivacyCheckboxError = view.findViewById(id);
      if (tosPrivacyCheckboxError == null) {
        break missingId;
      }

      id = R.id.tos_privacy_checkbox_text;
      TextView tosPrivacyCheckboxText = view.findViewById(id);
      if (tosPrivacyCheckboxText == null) {
        break missingId;
      }

      // Reached only after every lookup returned non-null; the root cast throws ClassCastException
      // if the layout's top element is not a CoordinatorLayout.
      return new RegisterBinding((CoordinatorLayout) view, completeRegistrationPwd, email,
          mobileNumber, personalUpdatesCheckbox, progressStatus, progressStatusMessage,
          registerButton, registerEmailLayout, registerMobileNumberLayout, thirdPartiesCheckbox,
          toolbar, tosPrivacyCheckbox, tosPrivacyCheckboxError, tosPrivacyCheckboxText);
    }
    // The qualified resource name, rather than the raw int, goes into the message, so the
    // exception identifies the absent view by its layout id.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
