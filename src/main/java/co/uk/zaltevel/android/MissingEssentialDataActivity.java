/*
 * Shows only the fields named by the three boolean extras, then checks them all on save. It sends
 * only the shown values as one AccountUpdateCall, run on the io scheduler with its result on the
 * main thread. onSaved either moves on to the active sessions or shows the first server error. The
 * pending call is held in saveSubscription so onDestroy can drop it.
 */
package co.uk.zaltevel.android;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import api.model.response.SecurityPreferencesResponse;
import app.account.request.AccountUpdateRequest;
import app.api.AccountUpdateCall;
import co.uk.zaltevel.android.base.BaseActivity;
import co.uk.zaltevel.android.binding.MissingDetailsBinding;
import co.uk.zaltevel.android.utils.UiUtils;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Asks for the essential account data the booking-finished check found missing: the extras
 * "tag_show_email", "tag_show_cli" and "tag_show_password" say which. The current password (or the
 * PIN, for an account without a password) confirms the change. Saving or "remind me later" goes
 * on to the active sessions.
 */
public class MissingEssentialDataActivity extends BaseActivity {
    private MissingDetailsBinding binding;
    private boolean showEmail;
    private boolean showCli;
    private boolean showPassword;
    /**
     * Replaced on each save and unsubscribed in onDestroy, so a reply that arrives after the
     * screen is gone reaches neither onSaved nor the error handler.
     */
    private Subscription saveSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = MissingDetailsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);

        // Each flag defaults to false. With no extras at all, only the current-password field is
        // shown.
        showEmail = getIntent().getBooleanExtra("tag_show_email", false);
        showCli = getIntent().getBooleanExtra("tag_show_cli", false);
        showPassword = getIntent().getBooleanExtra("tag_show_password", false);

        binding.emailTextInputLayout.setVisibility(showEmail ? View.VISIBLE : View.GONE);
        binding.cliTextInputLayout.setVisibility(showCli ? View.VISIBLE : View.GONE);
        binding.setPasswordTextInputLayout.setVisibility(showPassword ? View.VISIBLE : View.GONE);
        binding.confirmPasswordTextInputLayout.setVisibility(showPassword ? View.VISIBLE : View.GONE);
        // Without a password the account signs in with its PIN, which then confirms the change.
        binding.enterPasswordTextInputLayout.setVisibility(showPassword ? View.GONE : View.VISIBLE);
        binding.enterPinTextInputLayout.setVisibility(showPassword ? View.VISIBLE : View.GONE);

        binding.saveButton.setOnClickListener(view -> save());
        binding.remindMeLater.setOnClickListener(view -> goToActiveSessions());
    }

    /**
     * Trims the input and turns a null Editable into "", so callers can test emptiness and compare
     * values without null checks.
     */
    private static String text(TextInputEditText editText) {
        return editText.getText() != null ? editText.getText().toString().trim() : "";
    }

    /**
     * Every shown field is checked before anything is sent, so all the errors show at once.
     */
    private void save() {
        // The non-short-circuit &= makes every required() call run, so each field sets or clears
        // its own error. For example, with both email and CLI empty, both fields show the error at
        // once.
        boolean valid = required(binding.emailTextInputLayout, binding.editTextEmail, showEmail);
        valid &= required(binding.cliTextInputLayout, binding.editTextCli, showCli);
        valid &= required(binding.setPasswordTextInputLayout, binding.edtTextSetPassword, showPassword);
        valid &= required(binding.enterPasswordTextInputLayout, binding.edtEnterTextPassword, !showPassword);
        valid &= required(binding.enterPinTextInputLayout, binding.edtEnterTextPin, showPassword);
        // The comparison is made after trimming, so "abc" and "abc " count as the same password.
        if (showPassword && !text(binding.edtTextSetPassword).equals(text(binding.edtTextSetPasswordConfirm))) {
            binding.confirmPasswordTextInputLayout.setError(getString(R.string.missing_essential_data_passwords_differ));
            valid = false;
        } else {
            binding.confirmPasswordTextInputLayout.setError(null);
        }
        if (!valid) {
            return;
        }

        // Only the shown values are put on the request; the setters for hidden fields are never
        // called.
        AccountUpdateRequest request = new AccountUpdateRequest();
        if (showEmail) {
            request.setEmail(text(binding.editTextEmail));
        }
        if (showCli) {
            request.setCli(text(binding.editTextCli));
        }
        if (showPassword) {
            request.setPassword(text(binding.edtTextSetPassword));
            // When a new password is being set, the PIN field supplies the current password the
            // server checks.
            request.setCurrentPassword(text(binding.edtEnterTextPin));
        } else {
            request.setCurrentPassword(text(binding.edtEnterTextPassword));
        }

        // Disables the save button until onSaved or the error handler runs, so repeated taps
        // cannot start a second call.
        setSaving(true);
        saveSubscription = new AccountUpdateCall(this, request).execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSaved, throwable -> {
                    setSaving(false);
                    UiUtils.showThrowableMessage(this, throwable, false);
                });
    }

    /**
     * A hidden field always passes and has its error cleared, so a field that is not shown never
     * blocks saving.
     */
    private boolean required(TextInputLayout layout, TextInputEditText editText, boolean shown) {
        if (shown && TextUtils.isEmpty(text(editText))) {
            layout.setError(getString(R.string.error_field_required));
            return false;
        }
        layout.setError(null);
        return true;
    }

    private void onSaved(SecurityPreferencesResponse response) {
        setSaving(false);
        // isSuccess() is a Boolean that may be null. Null counts as failure and is tested before
        // unboxing.
        if (response.isSuccess() != null && response.isSuccess()) {
            Toast.makeText(this, R.string.missing_essential_data_saved, Toast.LENGTH_SHORT).show();
            goToActiveSessions();
        } else if (response.getErrors() != null && !response.getErrors().isEmpty()) {
            // Only the first of several server errors is shown.
            showInfoDialog(response.getErrors().get(0).getErrorMessage(), false);
        } else {
            // A reply with neither success nor errors falls back to the generic message for a null
            // throwable.
            UiUtils.showThrowableMessage(this, null, false);
        }
    }

    private void setSaving(boolean saving) {
        binding.progressView.setVisibility(saving ? View.VISIBLE : View.GONE);
        binding.saveButton.setEnabled(!saving);
    }

    private void goToActiveSessions() {
        startActivity(MainActivity.createActiveSessionsIntent(this));
        // Finishing this activity means back does not return to the form once the user has saved
        // or chosen to be reminded later.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (saveSubscription != null) {
            saveSubscription.unsubscribe();
        }
    }
}
