package co.uk.zaltevel.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.account.model.MarketingPreferences;
import app.account.request.MobileRequest;
import app.account.request.PutUserRequest;
import app.api.manager.request.CheckoutRequest;
import app.api.manager.request.DetailRequest;
import api.model.response.BaseResponse;

import co.uk.zaltevel.android.base.BaseActivity;
import co.uk.zaltevel.android.dialogs.PopupDialog;
import co.uk.zaltevel.android.fingerprint.FingerprintCipherProvider;
import co.uk.zaltevel.android.fingerprint.FingerprintEncoder;
import co.uk.zaltevel.android.fingerprint.FingerprintLoginManager;
import co.uk.zaltevel.android.fingerprint.FingerprintStorageManager;
import co.uk.zaltevel.android.managers.SmartLockManager;
import co.uk.zaltevel.android.payment.SavedParcelableState;
import co.uk.zaltevel.android.utils.AppHolder;
import co.uk.zaltevel.android.utils.LinkHelper;
import co.uk.zaltevel.android.utils.UiUtils;
import co.uk.zaltevel.android.utils.UriToIntentMapper;
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;
import co.uk.zaltevel.android.viewModels.BiometricViewModel;
import co.uk.zaltevel.android.viewModels.BiometricViewModelFactory;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Confirms the mobile number of a registration and creates the account. It sends a code to the
 * number (POST /mobile/verificationcode, unless "SendSms" is false because one was sent before),
 * then posts the registration with the code (POST user), whose reply starts the session. The
 * registration details ("RegistrationDetails") are kept for an hour in the app holder under key 1,
 * so the welcome screen can come back here. Afterwards the credentials are offered to Smart Lock
 * and biometric login, and home opens.
 */
public class VerifyMobileActivity extends BaseActivity {

    CompositeEventTracker analytics;

    private Bundle registration;
    private TextView messageText;
    private TextInputLayout codeLayout;
    private TextInputEditText codeEditText;
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_mobile);
        setSupportActionBar(findViewById(R.id.toolbar));
        analytics = CompositeEventTracker.getInstance(this);

        registration = getIntent().getParcelableExtra("RegistrationDetails");
        if (registration == null) {
            finish();
            return;
        }
        // The details expire after one hour
        AppHolder.setSession(new SavedParcelableState(1, System.currentTimeMillis() + 3600000L, registration));

        messageText = findViewById(R.id.verify_mobile_message);
        messageText.setText(getString(R.string.verify_mobile_message, registration.getString("Mobile")));
        codeLayout = findViewById(R.id.verify_mobile_code_layout);
        codeEditText = findViewById(R.id.verify_mobile_code);
        findViewById(R.id.verify_mobile_verify).setOnClickListener(view -> onVerifyClicked());
        findViewById(R.id.verify_mobile_resend).setOnClickListener(view -> sendCode());
        findViewById(R.id.verify_mobile_problems).setOnClickListener(new ProblemsRegisteringClickListener(this));

        if (getIntent().getBooleanExtra("SendSms", true)) {
            sendCode();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    private void sendCode() {
        MobileRequest request = new MobileRequest();
        request.setMobile(registration.getString("Mobile"));
        request.setCountryCode(String.valueOf(PaymentDefaults.helper.getDefaultCount()));
        request.setHash(getString(R.string.sms_hash_string));
        showProgress(true);
        subscription = new DetailRequest(this, request).execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    showProgress(false);
                    if (response.getSuccess()) {
                        // The code is read by the user; the retriever only needs starting.
                        SmsRetriever.getClient(this).startSmsRetriever()
                                .addOnSuccessListener(NoOpSuccessListener.INSTANCE)
                                .addOnFailureListener(NoOpFailureListener.INSTANCE);
                    } else {
                        showFatalError(response);
                    }
                }, error -> {
                    showProgress(false);
                    UiUtils.showThrowableMessage(this, error, false);
                });
    }

    /**
     * A number that cannot get a code ends the registration here: the dialog closes the screen.
     */
    private void showFatalError(BaseResponse response) {
        PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(this);
        builder.setTitle(R.string.verify_mobile_title);
        builder.message = response.getErrors() != null && !response.getErrors().isEmpty()
                ? response.getErrors().get(0).getErrorMessage()
                : getString(R.string.generic_sorry_error);
        builder.cancelable = false;
        builder.setPositiveButton(R.string.close, new VerifyMobileFinishListener(this));
        builder.show();
    }

    private void onVerifyClicked() {
        String code = codeEditText.getText() == null ? "" : codeEditText.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            codeLayout.setError(getString(R.string.error_field_required));
            return;
        }
        codeLayout.setError(null);

        final String mobile = registration.getString("Mobile");
        final String password = registration.getString("Password");
        PutUserRequest request = new PutUserRequest();
        request.setMobile(mobile);
        request.setEmail(registration.getString("Email"));
        request.setPassword(password);
        request.setVerifyCode(code);
        MarketingPreferences preferences = new MarketingPreferences();
        preferences.setMarketing(registration.getBoolean("Marketing"));
        preferences.setThirdParty(registration.getBoolean("ThirdParty"));
        request.setCommunicationPreferences(preferences);

        showProgress(true);
        subscription = new CheckoutRequest(this, request).execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    showProgress(false);
                    if (response.getSuccess()) {
                        onRegistered(mobile, password);
                    } else {
                        analytics.track("registration_verify_mobile_fail", null);
                        codeLayout.setError(response.getErrors() != null && !response.getErrors().isEmpty()
                                ? response.getErrors().get(0).getErrorMessage()
                                : getString(R.string.dialog_verify_mobile_invalid_verify_code));
                    }
                }, error -> {
                    showProgress(false);
                    analytics.track("registration_verify_mobile_fail", null);
                    codeLayout.setError(UiUtils.extractApiErrorMessage(error));
                });
    }

    /**
     * The account exists and its session is stored (CacheClearAction): the kept details are
     * dropped, and the credentials are offered to Smart Lock, then to biometric login.
     */
    private void onRegistered(String mobile, String password) {
        AppHolder.setSession(null);
        analytics.track("registration_verify_mobile_success", null);
        SmartLockManager smartLockManager = SmartLockManager.getInstance(this);
        if (smartLockManager.isSmartLockEnabled()) {
            smartLockManager.saveCredential(new SmartLockResultCallback(this, mobile, password), mobile, password);
        } else {
            offerFingerprintLoginStatic(this, mobile, password);
        }
    }

    /**
     * Offers to enrol the new credentials for biometric login when the device can and none are
     * stored yet; home opens once the prompt ends, or at once otherwise.
     */
    static void offerFingerprintLoginStatic(final VerifyMobileActivity activity, String username, String password) {
        FingerprintLoginManager manager = new FingerprintLoginManager(new FingerprintStorageManager(activity),
                new FingerprintCipherProvider(), new FingerprintEncoder());
        if (manager.isBiometricAvailable(activity) && !manager.hasStoredCredentials()) {
            BiometricViewModel viewModel = new ViewModelProvider(activity,
                    new BiometricViewModelFactory(activity.getApplication(), manager)).get(BiometricViewModel.class);
            viewModel.getBiometricLiveData().observe(activity, results -> activity.openMainScreen());
            viewModel.authenticate(activity, username, password);
        } else {
            activity.openMainScreen();
        }
    }

    /**
     * Started for a result (from registration), the result 1 goes back; started directly (the
     * welcome screen resuming a registration), home opens in a new task.
     */
    void openMainScreen() {
        if (getCallingActivity() != null) {
            setResult(1);
        } else {
            Intent intent = new UriToIntentMapper().buildTargetIntent(this, getIntent());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }

    void onCallUsClicked(DialogInterface dialog, int which) {
        Intent dial = new LinkHelper().buildDialIntent("020 7946 0000");
        if (dial != null) {
            startActivity(dial);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 800: the Smart Lock save prompt; biometric login is offered whatever the answer.
        if (requestCode == 800) {
            offerFingerprintLoginStatic(this, registration.getString("Mobile"), registration.getString("Password"));
        }
    }
}
