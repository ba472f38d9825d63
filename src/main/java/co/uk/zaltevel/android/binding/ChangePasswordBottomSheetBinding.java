/*
 * Inflates change_password_bottom_sheet with no parent and binds its form. The form has inputs for
 * the current password, the current PIN, the new password and the retyped password, each paired
 * with its TextInputLayout, plus close and save controls, a content container and a progress
 * include. All thirteen lookups must succeed before the binding is built, and the first missing
 * view ends inflate with a NullPointerException naming its id. getRoot returns the RelativeLayout
 * root, which the caller must place, because inflate never attaches it.
 */
package co.uk.zaltevel.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import co.uk.zaltevel.android.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ChangePasswordBottomSheetBinding {
    /**
     * RelativeLayout root; the cast at the end of inflate requires the layout's top element to be
     * one.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Declared as a TextView rather than a Button, so the close_button element must be a TextView
     * or subclass.
     */
    @NonNull
    public final TextView closeButton;

    /**
     * Each input has two fields: text is read from the TextInputEditText, while the paired
     * TextInputLayout is the Material widget that shows the hint and error state.
     */
    @NonNull
    public final TextInputEditText currentPasswordEditText;

    @NonNull
    public final TextInputLayout currentPasswordLayout;

    @NonNull
    public final TextInputEditText currentPinEditText;

    @NonNull
    public final TextInputLayout currentPinLayout;

    /**
     * Nested binding for the included progress layout, built from the view with id progress_bar.
     */
    @NonNull
    public final ProgressIncludeBinding progressBar;

    @NonNull
    public final RelativeLayout pwdMainContent;

    @NonNull
    public final TextInputEditText retypePasswordEditText;

    @NonNull
    public final TextInputLayout retypePasswordLayout;

    @NonNull
    public final Button saveButton;

    @NonNull
    public final TextInputEditText setPasswordEditText;

    @NonNull
    public final TextInputLayout setPasswordLayout;

    /**
     * Parameters follow lookup order. change_password_form is accepted so that inflate can require
     * its presence, but it gets no field.
     */
    private ChangePasswordBottomSheetBinding(@NonNull RelativeLayout rootView,
            @NonNull LinearLayout changePasswordForm, @NonNull TextView closeButton,
            @NonNull TextInputEditText currentPasswordEditText,
            @NonNull TextInputLayout currentPasswordLayout,
            @NonNull TextInputEditText currentPinEditText, @NonNull TextInputLayout currentPinLayout,
            @NonNull ProgressIncludeBinding progressBar, @NonNull RelativeLayout pwdMainContent,
            @NonNull TextInputEditText retypePasswordEditText,
            @NonNull TextInputLayout retypePasswordLayout, @NonNull Button saveButton,
            @NonNull TextInputEditText setPasswordEditText,
            @NonNull TextInputLayout setPasswordLayout) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.currentPasswordEditText = currentPasswordEditText;
        this.currentPasswordLayout = currentPasswordLayout;
        this.currentPinEditText = currentPinEditText;
        this.currentPinLayout = currentPinLayout;
        this.progressBar = progressBar;
        this.pwdMainContent = pwdMainContent;
        this.retypePasswordEditText = retypePasswordEditText;
        this.retypePasswordLayout = retypePasswordLayout;
        this.saveButton = saveButton;
        this.setPasswordEditText = setPasswordEditText;
        this.setPasswordLayout = setPasswordLayout;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Takes only an inflater. The root is inflated with a null parent, so layout attributes on the
     * root element get no parent LayoutParams until the caller adds the view somewhere.
     */
    @NonNull
    public static ChangePasswordBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.change_password_bottom_sheet, null, false);
        // id holds the view being looked up, so a missing one can be named in the exception.
        int id;
        // The first failed lookup breaks to the throw with id left at that view. For example, if
        // only saveButton is missing, the message ends in id/saveButton.
        missingId: {
            id = R.id.change_password_form;
            LinearLayout changePasswordForm = rootView.findViewById(id);
            if (changePasswordForm == null) {
                break missingId;
            }

            id = R.id.close_button;
            TextView closeButton = rootView.findViewById(id);
            if (closeButton == null) {
                break missingId;
            }

            // These ids are camelCase, unlike close_button or pwd_main_content. Each must match
            // the layout exactly as written here.
            id = R.id.currentPasswordEditText;
            TextInputEditText currentPasswordEditText = rootView.findViewById(id);
            if (currentPasswordEditText == null) {
                break missingId;
            }

            id = R.id.currentPasswordLayout;
            TextInputLayout currentPasswordLayout = rootView.findViewById(id);
            if (currentPasswordLayout == null) {
                break missingId;
            }

            id = R.id.currentPinEditText;
            TextInputEditText currentPinEditText = rootView.findViewById(id);
            if (currentPinEditText == null) {
                break missingId;
            }

            id = R.id.currentPinLayout;
            TextInputLayout currentPinLayout = rootView.findViewById(id);
            if (currentPinLayout == null) {
                break missingId;
            }

            id = R.id.progress_bar;
            // This view is found as a plain View and then wrapped by ProgressIncludeBinding.bind.
            // A missing progress_bar stops inflate before the wrapping.
            View progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }
            ProgressIncludeBinding binding_progressBar = ProgressIncludeBinding.bind(progressBar);

            id = R.id.pwd_main_content;
            RelativeLayout pwdMainContent = rootView.findViewById(id);
            if (pwdMainContent == null) {
                break missingId;
            }

            id = R.id.retypePasswordEditText;
            TextInputEditText retypePasswordEditText = rootView.findViewById(id);
            if (retypePasswordEditText == null) {
                break missingId;
            }

            id = R.id.retypePasswordLayout;
            TextInputLayout retypePasswordLayout = rootView.findViewById(id);
            if (retypePasswordLayout == null) {
                break missingId;
            }

            id = R.id.saveButton;
            Button saveButton = rootView.findViewById(id);
            if (saveButton == null) {
                break missingId;
            }

            id = R.id.setPasswordEditText;
            TextInputEditText setPasswordEditText = rootView.findViewById(id);
            if (setPasswordEditText == null) {
                break missingId;
            }

            id = R.id.setPasswordLayout;
            TextInputLayout setPasswordLayout = rootView.findViewById(id);
            if (setPasswordLayout == null) {
                break missingId;
            }

            // The RelativeLayout cast throws ClassCastException if the layout root is any other
            // type.
            return new ChangePasswordBottomSheetBinding((RelativeLayout) rootView, changePasswordForm,
                    closeButton, currentPasswordEditText, currentPasswordLayout, currentPinEditText,
                    currentPinLayout, binding_progressBar, pwdMainContent, retypePasswordEditText,
                    retypePasswordLayout, saveButton, setPasswordEditText, setPasswordLayout);
        }
        // The message names the resource of the first lookup that returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
