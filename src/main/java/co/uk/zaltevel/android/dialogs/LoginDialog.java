/*
 * Shows a bottom-sheet form that takes a phone number or e-mail address and a PIN or password. It
 * logs in through BiometricViewModel2, then loads user properties before it reports the outcome.
 * The main path is submitLogin, performLogin, loadUserProperties, then onLoginSuccess or
 * onLoginError, which may branch to MfaLoginActivity, a Smart Lock save through
 * SmartLockSelectListener, or biometric enrolment before finishLogin. Callers listen on three
 * PublishSubjects for the login result, forgot-password taps and locked accounts. Fields such as
 * loginMethod, loginType, userProperties and the pending credentials carry state between these
 * asynchronous steps.
 */
package co.uk.zaltevel.android.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;

import co.uk.zaltevel.android.PaymentDefaults;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.accountcompletion.AccountCompletionActivity;
import co.uk.zaltevel.android.fingerprint.FingerprintCipherProvider;
import co.uk.zaltevel.android.fingerprint.FingerprintEncoder;
import co.uk.zaltevel.android.fingerprint.FingerprintLoginManager;
import co.uk.zaltevel.android.fingerprint.FingerprintStorageManager;
import co.uk.zaltevel.android.managers.AppPreferences;
import co.uk.zaltevel.android.managers.SmartLockManager;
import co.uk.zaltevel.android.mfaLogIn.MfaLoginActivity;
import co.uk.zaltevel.android.payment.ChoiceItem;
import co.uk.zaltevel.android.utils.ConnectionUtils;
import co.uk.zaltevel.android.utils.InputValidator;
import co.uk.zaltevel.android.utils.UiUtils;
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder;
import co.uk.zaltevel.android.viewModels.AppViewModelFactory;
import co.uk.zaltevel.android.viewModels.BiometricViewModel2;
import co.uk.zaltevel.android.watchers.ErrorClearingWatcher;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.account.model.ApiError;
import app.account.model.UserAccount;
import api.model.response.UserPropertiesResponse;
import app.api.GetParkingSessionRequest;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;
import ctt.uk.co.api.zaltevel.rest.exception.NetworkException;
import ctt.uk.co.api.zaltevel.rest.exception.ZalteVelApiException;

import mfa.MfaBundle;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscription;
import rx.subjects.PublishSubject;

/**
 * Login dialog used to authenticate the user
 */
public class LoginDialog extends BottomSheetDialogFragment {

    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
    }

    // region - Members

    private PublishSubject<ChoiceItem> loginResultSubject = PublishSubject.create();
    /**
     * Emits the trimmed text of the phone field, or null when the field has no text, each time
     * forgot password is tapped.
     */
    private PublishSubject<String> forgotPasswordSubject = PublishSubject.create();
    /**
     * Emits the identifier when the view model returns error code 2, or when the API error body
     * reads "account_locked".
     */
    private PublishSubject<String> accountLockedSubject = PublishSubject.create();

    /**
     * True when the untrimmed password has exactly four characters, so " 123" counts as a PIN even
     * though "123" is sent.
     */
    private boolean usePin = false;
    /**
     * Holds "", "pin", "password" or "smart_lock". "smart_lock" freezes showProgress and skips the
     * biometric step, and only "password" leads to a Smart Lock save. resetLoginForm sets it back
     * to "".
     */
    private String loginMethod = "";
    /**
     * A label sent to analytics, the view model, MfaBundle and ChoiceItem. It stays null until a
     * login is submitted or a credential is retrieved.
     */
    String loginType;
    /**
     * Set in onLoginSuccess and read by finishLogin, including when SmartLockSelectListener calls
     * it.
     */
    UserAccount userProperties;
    /**
     * Kept with pendingPassword so that a cancelled Smart Lock save (request 800) can still go to
     * biometric login with the same credentials.
     */
    private String pendingUsername;
    private String pendingPassword;

    private AppPreferences preferenceManager;

    // the phone text field
    TextInputEditText phoneEditText;
    private TextInputLayout phoneLayout;
    // the password text field
    private EditText passwordEditText;
    private TextInputLayout passwordLayout;
    // login button
    private View loginButton;
    // cancel button
    private View cancelButton;
    // forgot password button
    private View forgotPasswordButton;
    // progress bar
    private View progressBarLayout;
    private View progressStatus;
    // helper input validator
    private InputValidator phoneValidator;
    private SmartLockManager smartLockManager;
    private BiometricViewModel2 loginViewModel;
    private FingerprintLoginManager fingerprintManager;
    /**
     * The identifier, password and entered text of a login waiting for its second factor.
     */
    private String[] pendingMfaLogin;
    /**
     * Held so onDestroy can unsubscribe a user-properties request that is still running.
     */
    private Subscription userPropertiesSubscription;

    /**
     * Package-private so SmartLockSelectListener can track events. It is assigned in
     * onActivityCreated and is null before then.
     */
    CompositeEventTracker analyticsTracker;

    // region - Callbacks and observables

    public PublishSubject<String> getAccountLockedSubject() {
        return accountLockedSubject;
    }

    public PublishSubject<String> getForgotPasswordSubject() {
        return forgotPasswordSubject;
    }

    public PublishSubject<ChoiceItem> getLoginResultSubject() {
        return loginResultSubject;
    }

    // endregion

    // endregion

    // region - Overridden fragment event callbacks

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, R.style.DialogStyle);
        // Used only to flag an incomplete registration in onLoginSuccess.
        preferenceManager = new AppPreferences(getContext());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.login_dialog, container, false);

        // Adjust-resize keeps the form fields above the soft keyboard.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getDialog().setOnShowListener(ExpandSheetOnShowListener2.INSTANCE);

        // The same manager instance goes to the view-model factory and is kept here for the checks
        // in proceedWithLogin and startBiometricLogin.
        fingerprintManager = new FingerprintLoginManager(new FingerprintStorageManager(getContext()), new FingerprintCipherProvider(), new FingerprintEncoder());
        // The view model is scoped to this fragment's own ViewModelStore, so it lives only as long
        // as the dialog.
        loginViewModel = new ViewModelProvider(getViewModelStore(), new AppViewModelFactory(getActivity().getApplication(), fingerprintManager)).get(BiometricViewModel2.class);

        phoneEditText = rootView.findViewById(R.id.phoneEditText);
        phoneLayout = rootView.findViewById(R.id.phoneLayout);
        passwordEditText = rootView.findViewById(R.id.passwordEditText);
        passwordLayout = rootView.findViewById(R.id.passwordLayout);
        cancelButton = rootView.findViewById(R.id.login_cancel);
        loginButton = rootView.findViewById(R.id.login_dialog_login);
        progressBarLayout = rootView.findViewById(R.id.login_item_progress_bar_layout);
        progressStatus = rootView.findViewById(R.id.progress_status);
        forgotPasswordButton = rootView.findViewById(R.id.login_dialog_forgot_pwd);

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroy() {
        // Stops the pending user-properties request so its callbacks do not touch views after the
        // fragment is destroyed.
        if (userPropertiesSubscription != null) {
            userPropertiesSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These helpers are created here and not in onCreateView. Because submitLogin and the
        // click handlers use them, they depend on this method having run.
        analyticsTracker = CompositeEventTracker.getInstance(getContext());
        phoneValidator = new InputValidator();
        smartLockManager = SmartLockManager.getInstance(getContext());

        phoneEditText.addTextChangedListener(new ErrorClearingWatcher(phoneLayout));

        // listen to text changed events
        passwordEditText.addTextChangedListener(new ErrorClearingWatcher(passwordLayout));

        // configure keyboard action listener
        passwordEditText.setOnEditorActionListener((textView, id, keyEvent) -> {
            // Any key-down event, or an IME Done action that arrives without a key event, submits
            // the form, and returning true consumes it. Key-up events and other actions return
            // false.
            if ((keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) ||
                    (keyEvent == null && id == EditorInfo.IME_ACTION_DONE)) {
                if (getContext() != null) {
                    UiUtils.hideKeyboardFromView(getContext(), textView);
                }
                submitLogin();
                return true;
            }
            return false;
        });

        // request smart lock credential
        if (smartLockManager.isSmartLockEnabled()) {
            // Asks for a saved credential up front. The answer comes back through
            // CredentialCompleteListener, which may log in on the user's behalf.
            smartLockManager.requestCredential(new CredentialCompleteListener(this));
        }

        // populate any known values
        if (getArguments() != null) {
            String mobileNumber = getArguments().getString("account_identifier");
            // With a known identifier, focus moves to the password field. Without arguments,
            // neither field is given focus here.
            if (!TextUtils.isEmpty(mobileNumber)) {
                phoneEditText.setText(mobileNumber);
                passwordEditText.requestFocus();
            } else {
                phoneEditText.requestFocus();
            }
        }

        // configure buttons
        loginButton.setOnClickListener(v -> submitLogin());

        cancelButton.setOnClickListener(new DismissClickListener2(this));

        forgotPasswordButton.setOnClickListener(this::onForgotPasswordClicked);
    }

    // endregion

    // region - Login methods

    /**
     * Start the login flow by validating the form
     */
    private void submitLogin() {

        // This click event is tracked even when validation later fails.
        analyticsTracker.track("clicked_log_in", null);

        // Old errors are cleared first so only the problems found in this pass are shown.
        phoneLayout.setError(null);
        passwordLayout.setError(null);

        // retrieve values
        final String phoneNumber = phoneEditText.getText().toString();
        final String password = passwordEditText.getText().toString();

        // verify form
        boolean cancel = false;

        // confirm password
        if (TextUtils.isEmpty(password)) {
            passwordLayout.setError(getString(R.string.error_field_required));
            cancel = true;
        } else if (password.length() < 4) {
            passwordLayout.setError(getString(R.string.error_invalid_password));
            cancel = true;
        }
        // confirm phone
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneLayout.setError(getString(R.string.error_field_required));
            cancel = true;
        } else if (!Patterns.PHONE.matcher(phoneNumber).matches() && !phoneValidator.isValidEmail(phoneNumber)) {
            // Either a phone number or an e-mail address is accepted.
            phoneLayout.setError(getString(R.string.error_invalid_phone));
            cancel = true;
        }

        // if form validates perform actual login
        if (cancel) {
            analyticsTracker.track("registration_login_login_fail", null);
        } else {
            // remember login type
            usePin = password.length() == 4;
            loginMethod = usePin ? "pin" : "password";
            loginType = usePin ? "Pin" : "Password";

            loginViewModel.setError(loginType);

            // The trimmed value goes to the API. The entered text is passed unchanged as pin, for
            // the account-completion screen.
            performLogin(phoneNumber, password.trim(), password);
        }
    }

    /**
     * Perform the login API request
     *
     * @param phoneNumber the phone number to use as username
     * @param password    the password to use
     */
    private void performLogin(final String phoneNumber,
                              final String password,
                              final String pin) {

        // When offline, no request is made. The message is shown only if the context still
        // exists.
        if (!ConnectionUtils.isConnected(getContext())) {
            // When the fragment is detached, the offline case returns silently with no dialog.
            if (getContext() != null) {
                showErrorDialog(getString(R.string.internet_unavailable_error));
            }
            return;
        }
        try {
            // display busy indicator
            showProgress(true);

            // Any stored session is cleared before the login request is made.
            SessionManager.getInstance(getContext()).clearSession();

            // The LiveData is observed with this fragment as owner, so results are delivered only
            // while the fragment is at least started.
            loginViewModel.login(phoneNumber, password).observe(this, performLoginReturn -> {
                if (performLoginReturn.isSuccess()) {
                    // On success the view model's result is not final: user properties still have
                    // to load before onLoginSuccess decides how to finish.
                    loadUserProperties(pin, phoneNumber, password);
                } else if (performLoginReturn.getErrorCode() == 4) {
                    // The account asks for a second factor. MfaLoginActivity answers 2024 once a
                    // code is accepted and the session is stored; see onActivityResult.
                    pendingMfaLogin = new String[] {phoneNumber, password, pin};
                    MfaBundle mfaBundle = performLoginReturn.getMfaBundle();
                    mfaBundle.setLoginType(loginType);
                    mfaBundle.setPinInput(pin);
                    // Request code 24 is matched in onActivityResult, which reads pendingMfaLogin
                    // to resume the flow.
                    startActivityForResult(MfaLoginActivity.createIntent(getContext(), mfaBundle), 24);
                } else {
                    // Error code 2 also emits the identifier on accountLockedSubject, then takes
                    // the same failure path as every other code.
                    if (performLoginReturn.getErrorCode() == 2) {
                        accountLockedSubject.onNext(phoneNumber);
                    }

                    EventPropertiesBuilder properties = new EventPropertiesBuilder();
                    properties.putString("Failure reason", performLoginReturn.getErrorMessage());
                    properties.putString("Login type", loginType);
                    analyticsTracker.track("login_failure_response", properties.getParams());
                    showErrorDialog(performLoginReturn.getErrorMessage());
                    resetLoginForm();
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while starting the request, for example by clearSession or login,
            // are reported like a failed response. The generic message is used when the exception
            // has no message.
            final String errorMessage =
                    e.getMessage() != null ? e.getMessage() : getString(R.string.generic_sorry_error);
            EventPropertiesBuilder properties = new EventPropertiesBuilder();
            properties.putString("Failure reason", errorMessage);
            properties.putString("Login type", loginType);
            analyticsTracker.track("login_failure_response", properties.getParams());
            showErrorDialog(errorMessage);
            resetLoginForm();
        }
    }

    private void loadUserProperties(final String pin, final String phoneNumber, final String password) {
        // The count comes from PaymentDefaults.helper. The request runs on the io scheduler and
        // delivers on the main thread, because onLoginSuccess and onLoginError update views.
        userPropertiesSubscription = new GetParkingSessionRequest(getContext(), String.valueOf(PaymentDefaults.helper.getDefaultCount()))
                .execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onLoginSuccess(pin, phoneNumber, password, response),
                        error -> onLoginError(phoneNumber, error));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 24 is the second-factor step; only its result code 2024 means the login went through.
        if (requestCode == 24 && pendingMfaLogin != null) {
            if (resultCode == 2024) {
                // The array holds identifier, password and pin, while loadUserProperties takes
                // pin, identifier and password, hence indexes 2, 0 and 1.
                loadUserProperties(pendingMfaLogin[2], pendingMfaLogin[0], pendingMfaLogin[1]);
            } else {
                // Any other result code, including a cancelled step, clears the password and hides
                // progress.
                resetLoginForm();
            }
            // Cleared so that a later result for code 24, with no new pending login, is ignored.
            pendingMfaLogin = null;
        }
    }

    final void proceedWithLogin(String phoneNumber, String password) {
        // The biometric step is offered only for logins not made through Smart Lock, on a device
        // with biometrics available, not locked out and with no stored credentials. Otherwise the
        // login finishes at once.
        if (!loginMethod.equals("smart_lock") &&
                fingerprintManager.isBiometricAvailable(getContext()) &&
                !fingerprintManager.isLockedOut() &&
                !fingerprintManager.hasStoredCredentials()) {
            startBiometricLogin(phoneNumber, password);
        } else {
            finishLogin(loginType, userProperties);
        }
    }

    private void startBiometricLogin(String identifier, String password) {
        // The observer is registered before authenticateWithCredentials so it sees what that call
        // emits. Success and failure both finish with the same type and account, and any other
        // state is ignored.
        loginViewModel.getBiometricResultsLiveData().observe(this, biometricResults -> {
            if (biometricResults.isSuccess()) {
                finishLogin(loginType, userProperties);
            } else if (biometricResults.hasBiometricFailed()) {
                finishLogin(loginType, userProperties);
            }
        });

        // The checks are repeated because onSmartLockResult calls this method directly and does
        // not go through proceedWithLogin.
        if (fingerprintManager.isBiometricAvailable(getContext()) && !fingerprintManager.hasStoredCredentials()) {
            loginViewModel.authenticateWithCredentials(getActivity(), identifier, password);
        } else {
            finishLogin(loginType, userProperties);
        }
    }

    /**
     * Emits the result and hides progress. It then dismisses only while the fragment is resumed,
     * so no fragment transaction runs after the state may have been saved. If not resumed, the
     * sheet stays open.
     */
    final void finishLogin(String type, UserAccount userAccount) {

        analyticsTracker.track("registration_login_login_success", null);

        // return result to the caller
        loginResultSubject.onNext(new ChoiceItem(type, userAccount));

        showProgress(false);
        if (isResumed()) {
            dismiss();
        }
    }

    private void resetLoginForm() {

        // loginMethod is reset first so the following showProgress(false) is not blocked by
        // "smart_lock", and so a later typed login is treated afresh.
        loginMethod = "";
        showProgress(false);
        analyticsTracker.track("registration_login_login_fail", null);
        // Only the password is cleared; the identifier is kept for the next try.
        passwordEditText.setText("");
        phoneEditText.requestFocus();
    }

    /**
     * Show or hide the progress bar
     *
     * @param showProgress whether progress is shown
     */
    public void showProgress(boolean showProgress) {
        // The null checks cover calls made before onCreateView has bound the views. While
        // loginMethod is "smart_lock", visibility is left unchanged.
        if (progressBarLayout != null && progressStatus != null && !loginMethod.equals("smart_lock")) {
            progressBarLayout.setVisibility(showProgress ? View.VISIBLE : View.GONE);
            progressStatus.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        }
    }

    // endregion

    // region - login flow listeners

    public void onCredentialRetrieved(Credential credential) {
        /* Log in with the retrieved credential. */
        if (credential != null) {
            // Only a password credential (no account type) is used. Otherwise the form is left
            // unchanged.
            if (credential.getAccountType() == null) {
                // Called before loginMethod becomes "smart_lock", so the bar is shown. Later
                // showProgress calls leave it alone until resetLoginForm clears loginMethod.
                showProgress(true);
                loginMethod = "smart_lock";
                loginType = "Smart Lock";
                smartLockManager.setSavedCredential(credential);
                // The pin argument is null, so on an incomplete registration the
                // account-completion screen receives a null currentPassword.
                performLogin(credential.getId(), credential.getPassword(), null);
            }
        } else {
            // A null credential means nothing was picked, so the user is switched to manual entry.
            UiUtils.showKeyboard(phoneEditText);
            phoneEditText.requestFocus();
        }
    }

    /**
     * Only request code 800, the save prompt started by SmartLockSelectListener, is handled. Other
     * codes, and results other than OK or CANCELED, do nothing.
     */
    public void onSmartLockResult(int requestCode, int resultCode) {
        switch (requestCode) {
            case 800:
                /* 'save credential' request result */
                if (resultCode == Activity.RESULT_OK) {
                    analyticsTracker.track("registration_login_smartlockLogin_success", null);
                    finishLogin(loginType, userProperties);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    analyticsTracker.track("registration_login_smartlockLogin_cancelled", null);
                    // A declined save still goes on to biometric enrolment, using the credentials
                    // kept in onLoginSuccess.
                    startBiometricLogin(pendingUsername, pendingPassword);
                }
                break;
        }
    }

    // endregion

    // region - API request callbacks

    public void onLoginSuccess(String pin, String loginId, String password, UserPropertiesResponse loginResponse) {

        // A response with success set to false gets the generic message, not the server's text.
        if (loginResponse.getSuccess()) {
            // success clear busy state and notify the parent
            userProperties = loginResponse.getUserProperties();
            // On an incomplete registration, the flag is committed synchronously and account
            // completion opens with the entered text as currentPassword. The host activity is then
            // finished and loginResultSubject does not emit on this path.
            if (!userProperties.getRegistrationComplete()) {
                preferenceManager.editor.putBoolean("ivrUserAccountIncomplete", true).commit();
                Intent intent = new Intent(getContext(), AccountCompletionActivity.class);
                intent.putExtra("UserProperties", userProperties);
                intent.putExtra("currentPassword", pin);
                startActivity(intent);

                // close the calling activity
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else {
                // save the credential with Smart Lock
                if (loginMethod.equals("password") && smartLockManager.isSmartLockEnabled()) {
                    pendingUsername = loginId;
                    pendingPassword = password;
                    smartLockManager.saveCredential(new SmartLockSelectListener(this, loginId, password), loginId, password);
                } else {
                    proceedWithLogin(loginId, password);
                }
            }
        } else {
            showErrorDialog(getString(R.string.generic_sorry_error));
            resetLoginForm();
        }
    }

    public void onLoginError(String username, Throwable error) {

        // The generic message is the fallback when the error is neither a connection, network nor
        // readable API error.
        String errorMessage = getString(R.string.generic_sorry_error);

        // When offline, the API error is not examined.
        if (!ConnectionUtils.isConnected(getContext())) {
            // local connection problem
            errorMessage = getString(R.string.internet_unavailable_error);
        } else {
            // check if it was an error from the API
            if (error instanceof NetworkException &&
                    ((NetworkException) error).getKind() == NetworkException.ErrorKind.NETWORK) {
                // Only NetworkException errors of kind NETWORK get this message; other kinds keep
                // the generic one.
                errorMessage = getString(R.string.error_network_problems);
            } else if (error instanceof ZalteVelApiException) {
                try {
                    ZalteVelApiException exception = (ZalteVelApiException) error;
                    // If the body cannot be parsed, or apiError is null, the catch below keeps the
                    // generic message.
                    ApiError apiError = exception.getErrorBody(ApiError.class);
                    if ("account_locked".equals(apiError.getError())) {
                        // A locked account is reported only through the subject: the form resets
                        // and no error dialog is shown.
                        accountLockedSubject.onNext(username);
                        resetLoginForm();
                        return;
                    } else {
                        errorMessage = apiError.getMessage();

                        EventPropertiesBuilder properties = new EventPropertiesBuilder();
                        properties.putString("Failure reason", errorMessage);
                        properties.putString("Login type", loginType);
                        analyticsTracker.track("login_failure_response", properties.getParams());
                    }
                } catch (Exception e) {
                    // the API error could not be read
                }
            }
        }

        // An empty message from the API falls back to the generic text.
        showErrorDialog(TextUtils.isEmpty(errorMessage) ? getString(R.string.generic_sorry_error) : errorMessage);
        resetLoginForm();
    }

    // end region

    // region - Button callbacks

    public void onForgotPasswordClicked(View v) {

        // get user name
        final String username = phoneEditText.getText() == null ?
                null : phoneEditText.getText().toString().trim();

        // start forgot password flow
        forgotPasswordSubject.onNext(username);
    }

    // endregion

    // region - Error dialog display

    private void showErrorDialog(String message) {
        // When the fragment is detached, no dialog is shown and the message is dropped.
        if (getContext() != null) {
            PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(getContext());
            builder.title = getContext().getString(R.string.info);
            builder.message = message;
            // A null listener makes Close just dismiss the popup.
            builder.setPositiveButton(R.string.close, null);
            builder.show();
        }
    }

    // endregion
}
