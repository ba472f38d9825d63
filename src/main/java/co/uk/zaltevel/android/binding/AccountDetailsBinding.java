/*
 * Inflates the account details screen and gathers its views into one object, so callers reach each
 * widget through a typed final field instead of calling findViewById themselves. The constructor
 * is private, so the static inflate method is the only way to get an instance. inflate inflates
 * the layout, looks up each required view by ID in a fixed order, and then either passes them all
 * to the constructor or throws, naming the first ID it could not find. The included progress view
 * is wrapped through ProgressIncludeBinding.bind, so the progressBar field holds that binding
 * rather than a plain View.
 */
package co.uk.zaltevel.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import co.uk.zaltevel.android.R;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class AccountDetailsBinding {
  /**
   * Root of the inflated layout, private and reached only through getRoot. inflate does not attach
   * it to any parent, so this is the view a caller must attach itself.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView changePasswordText;

  @NonNull
  public final TextView deleteAccountButton;

  @NonNull
  public final TextInputLayout detailsEmailLayout;

  @NonNull
  public final TextInputLayout detailsFirstnameLayout;

  @NonNull
  public final TextInputLayout detailsLastnameLayout;

  @NonNull
  public final TextInputLayout detailsMobileLayout;

  @NonNull
  public final TextInputEditText detailsTitle;

  @NonNull
  public final TextInputEditText emailAddress;

  @NonNull
  public final SwitchMaterial fingerprintToggle;

  @NonNull
  public final TextInputEditText firstName;

  @NonNull
  public final ImageView googleSmartLockInfo;

  @NonNull
  public final TextInputEditText lastName;

  @NonNull
  public final TextInputEditText mobileNumber;

  /**
   * Holds the result of ProgressIncludeBinding.bind applied to the view found under
   * R.id.progress_bar, not that view itself.
   */
  @NonNull
  public final ProgressIncludeBinding progressBar;

  @NonNull
  public final LinearLayout progressBarContainer;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final Button updateButton;

  /**
   * Every argument is non-null when this runs, because inflate breaks out before construction on
   * any missing view. Each field is final and assigned once here, so a binding always points at
   * the views of the one tree it was inflated from.
   */
  private AccountDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull TextInputEditText changePassword,
      @NonNull RelativeLayout changePasswordContainer,
      @NonNull TextInputLayout changePasswordLayout, @NonNull TextView changePasswordText,
      @NonNull TextView deleteAccountButton, @NonNull TextInputLayout detailsEmailLayout,
      @NonNull TextInputLayout detailsFirstnameLayout,
      @NonNull TextInputLayout detailsLastnameLayout,
      @NonNull TextInputLayout detailsMobileLayout, @NonNull TextInputEditText detailsTitle,
      @NonNull TextInputLayout detailsTitleLayout, @NonNull TextInputEditText emailAddress,
      @NonNull SwitchMaterial fingerprintToggle, @NonNull TextInputEditText firstName,
      @NonNull ImageView googleSmartLockInfo, @NonNull TextInputEditText lastName,
      @NonNull TextInputEditText mobileNumber, @NonNull ProgressIncludeBinding progressBar,
      @NonNull LinearLayout progressBarContainer, @NonNull ScrollView scrollView,
      @NonNull Toolbar toolbar, @NonNull Button updateButton) {
    this.rootView = rootView;
    this.changePasswordText = changePasswordText;
    this.deleteAccountButton = deleteAccountButton;
    this.detailsEmailLayout = detailsEmailLayout;
    this.detailsFirstnameLayout = detailsFirstnameLayout;
    this.detailsLastnameLayout = detailsLastnameLayout;
    this.detailsMobileLayout = detailsMobileLayout;
    this.detailsTitle = detailsTitle;
    this.emailAddress = emailAddress;
    this.fingerprintToggle = fingerprintToggle;
    this.firstName = firstName;
    this.googleSmartLockInfo = googleSmartLockInfo;
    this.lastName = lastName;
    this.mobileNumber = mobileNumber;
    this.progressBar = progressBar;
    this.progressBarContainer = progressBarContainer;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
    this.updateButton = updateButton;
  }

  /**
   * Returns the same RelativeLayout instance that inflate cast from the inflated root, on every
   * call.
   */
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Each call inflates R.layout.activity_account_details anew, so two bindings never share views.
   * The parent is null and attachToRoot is false, so the returned tree is detached and the root's
   * layout_ attributes have no parent to apply to.
   */
  @NonNull
  public static AccountDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    View rootView = inflater.inflate(R.layout.activity_account_details, null, false);
    // id is set before each lookup to the ID being searched for, so after a break it names exactly
    // the view that was missing.
    int id;
    // The labeled block lets any failed lookup jump to the error code below with a single break.
    // Success leaves only through the return at the end of the block, so falling out of the block
    // always means a miss.
    missingId: {
      id = R.id.change_password;
      // findViewById searches the whole inflated tree, and its result is cast to the declared type
      // on assignment. A view that has this ID but a different class throws ClassCastException
      // here instead of reaching the null check.
      TextInputEditText changePassword = rootView.findViewById(R.id.change_password);
      if (changePassword == null) {
        break missingId;
      }

      id = R.id.change_password_container;
      RelativeLayout changePasswordContainer = rootView.findViewById(R.id.change_password_container);
      if (changePasswordContainer == null) {
        break missingId;
      }

      id = R.id.change_password_layout;
      TextInputLayout changePasswordLayout = rootView.findViewById(R.id.change_password_layout);
      if (changePasswordLayout == null) {
        break missingId;
      }

      id = R.id.change_password_text;
      TextView changePasswordText = rootView.findViewById(R.id.change_password_text);
      if (changePasswordText == null) {
        break missingId;
      }

      id = R.id.delete_account_button;
      TextView deleteAccountButton = rootView.findViewById(R.id.delete_account_button);
      if (deleteAccountButton == null) {
        break missingId;
      }

      id = R.id.details_email_layout;
      TextInputLayout detailsEmailLayout = rootView.findViewById(R.id.details_email_layout);
      if (detailsEmailLayout == null) {
        break missingId;
      }

      id = R.id.details_firstname_layout;
      TextInputLayout detailsFirstnameLayout = rootView.findViewById(R.id.details_firstname_layout);
      if (detailsFirstnameLayout == null) {
        break missingId;
      }

      id = R.id.details_lastname_layout;
      TextInputLayout detailsLastnameLayout = rootView.findViewById(R.id.details_lastname_layout);
      if (detailsLastnameLayout == null) {
        break missingId;
      }

      id = R.id.details_mobile_layout;
      TextInputLayout detailsMobileLayout = rootView.findViewById(R.id.details_mobile_layout);
      if (detailsMobileLayout == null) {
        break missingId;
      }

      id = R.id.details_title;
      TextInputEditText detailsTitle = rootView.findViewById(R.id.details_title);
      if (detailsTitle == null) {
        break missingId;
      }

      id = R.id.details_title_layout;
      TextInputLayout detailsTitleLayout = rootView.findViewById(R.id.details_title_layout);
      if (detailsTitleLayout == null) {
        break missingId;
      }

      id = R.id.email_address;
      TextInputEditText emailAddress = rootView.findViewById(R.id.email_address);
      if (emailAddress == null) {
        break missingId;
      }

      id = R.id.fingerprint_toggle;
      SwitchMaterial fingerprintToggle = rootView.findViewById(R.id.fingerprint_toggle);
      if (fingerprintToggle == null) {
        break missingId;
      }

      id = R.id.first_name;
      TextInputEditText firstName = rootView.findViewById(R.id.first_name);
      if (firstName == null) {
        break missingId;
      }

      id = R.id.google_smart_lock_info;
      ImageView googleSmartLockInfo = rootView.findViewById(R.id.google_smart_lock_info);
      if (googleSmartLockInfo == null) {
        break missingId;
      }

      id = R.id.last_name;
      TextInputEditText lastName = rootView.findViewById(R.id.last_name);
      if (lastName == null) {
        break missingId;
      }

      id = R.id.mobile_number;
      TextInputEditText mobileNumber = rootView.findViewById(R.id.mobile_number);
      if (mobileNumber == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      // This lookup is typed as a plain View because the result is only handed to
      // ProgressIncludeBinding.bind, and only after the null check. Anything bind throws is not
      // caught here and propagates out of inflate.
      View progressBar = rootView.findViewById(R.id.progress_bar);
      if (progressBar == null) {
        break missingId;
      }
      ProgressIncludeBinding binding_progressBar = ProgressIncludeBinding.bind(progressBar);

      id = R.id.progress_bar_container;
      LinearLayout progressBarContainer = rootView.findViewById(R.id.progress_bar_container);
      if (progressBarContainer == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = rootView.findViewById(R.id.scroll_view);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(R.id.toolbar);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.update_button;
      Button updateButton = rootView.findViewById(R.id.update_button);
      if (updateButton == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The cast assumes the layout's root element is a
      // RelativeLayout; any other root type throws ClassCastException here.
      return new AccountDetailsBinding((RelativeLayout) rootView, changePassword,
          changePasswordContainer, changePasswordLayout, changePasswordText, deleteAccountButton,
          detailsEmailLayout, detailsFirstnameLayout, detailsLastnameLayout, detailsMobileLayout,
          detailsTitle, detailsTitleLayout, emailAddress, fingerprintToggle, firstName,
          googleSmartLockInfo, lastName, mobileNumber, binding_progressBar, progressBarContainer,
          scrollView, toolbar, updateButton);
    }
    // getResourceName turns the numeric ID into its full name in package:type/entry form, so the
    // message names the view rather than a number. For example, if details_title were absent, the
    // block breaks with id set to R.id.details_title and the message ends with that resource's
    // full name. Checking stops at the first miss, so only one ID is reported even when several
    // are absent.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as a NullPointerException thrown by inflate itself, never as a null
    // field on a returned binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
