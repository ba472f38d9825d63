/*
 * Runs the welcome and login screen: login and register buttons, an automatic biometric login when
 * the device supports it and credentials are stored, and a login bottom sheet. Logins from the
 * sheet, from biometrics and from the smart lock fallback end in performLogin, which fetches user
 * properties on an IO thread and hands them to handleLoginResponse. That method either opens terms
 * agreement or the home screen. Child screens report back through onActivityResult by request
 * code: 20 registration, 21 terms, 23 password reset, 800 and 801 smart lock. The current sheet
 * lives in loginBottomDialog, is replaced on each showLoginDialog and mirrors the screen's
 * progress state.
 */
package co.uk.zaltevel.android;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.account.model.UserAccount;
import api.model.response.UserPropertiesResponse;

import co.uk.zaltevel.android.base.BaseActivity;
import co.uk.zaltevel.android.dialogs.LoginDialog;
import co.uk.zaltevel.android.dialogs.PopupDialog;
import co.uk.zaltevel.android.fingerprint.FingerprintCipherProvider;
import co.uk.zaltevel.android.fingerprint.FingerprintEncoder;
import co.uk.zaltevel.android.fingerprint.FingerprintLoginManager;
import co.uk.zaltevel.android.fingerprint.FingerprintStorageManager;
import co.uk.zaltevel.android.managers.AppPreferences;
import co.uk.zaltevel.android.inappmessaging.InAppMessagingManager;
import co.uk.zaltevel.android.passwordReset.PasswordResetActivity;
import co.uk.zaltevel.android.payment.SavedParcelableState;
import co.uk.zaltevel.android.pojos.BiometricResults;
import co.uk.zaltevel.android.pojos.PerformLoginReturn;
import co.uk.zaltevel.android.remoteConfig.RemoteConfig;
import co.uk.zaltevel.android.remoteConfig.RemoteConfig2;
import co.uk.zaltevel.android.termsOfService.TermsOfServiceAgreementActivity;
import co.uk.zaltevel.android.utils.AppHolder;
import co.uk.zaltevel.android.utils.ChromeCustomTabLauncher;
import co.uk.zaltevel.android.utils.ConnectionUtils;
import co.uk.zaltevel.android.utils.UiUtils;
import co.uk.zaltevel.android.utils.UriToIntentMapper;
import co.uk.zaltevel.android.utils.UserIdRepository;
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder;
import co.uk.zaltevel.android.viewModels.AppViewModelFactory;
import co.uk.zaltevel.android.viewModels.BiometricViewModel2;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Identify;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginActivity extends BaseActivity {

	public static final int					defaultRequestCode			= 0;

	private       Subscription         loginSubscription;
	/**
	 * Current login bottom sheet, or null before the first showLoginDialog; several result
	 * handlers forward to it or dismiss it, so each access checks for null.
	 */
	private       LoginDialog          loginBottomDialog;
	/**
	 * Last error snackbar, kept so the next biometric error can dismiss it before showing its own.
	 */
	private       Snackbar             currentSnackbar;
	private       FingerprintLoginManager fingerprintLoginHelper;
	private 	AppPreferences userSessionStore;
	private BiometricViewModel2 loginViewModel;
	private UriToIntentMapper uriToIntentMapper;
	private RemoteConfig2 remoteConfig;
	/**
	 * Properties from the launch intent or from a successful login; when present they are attached
	 * to the home screen intent.
	 */
	private UserAccount          userProperties;
	private CompositeEventTracker analyticsTracker;
	private UserIdRepository userIdentityManager;
	private View welcomeButtonLayout;

	/**
	 * The remote config flag chooses between the in-app reset screen, whose result returns under
	 * request code 23, and an external custom tab; only the in-app path tracks the begin-reset
	 * event.
	 */
	private void startPasswordReset(String accountIdentifier) {
		if (remoteConfig.getBoolean("use_password_reset_in_app")) {
			startActivityForResult(PasswordResetActivity.Companion.createIntent(
							LoginActivity.this,
							accountIdentifier,
							null),
					23);
			analyticsTracker.track("pwr_begin_reset", null);
		} else {
			new ChromeCustomTabLauncher().openUrl(
					LoginActivity.this,
					"https://www.parkingapp.example/resetpassword"
			);
		}
	}

	/**
	 * loginType says which path reached home: 1 after registration, 2 after accepting terms, 3
	 * after a direct successful login; only 3 lets the home screen prompt a review of user
	 * details.
	 */
	private void openHomeScreen(int loginType) {
		Intent intent = uriToIntentMapper.buildTargetIntent(this, getIntent());
		// CLEAR_TOP reuses an instance of the target already in the task and finishes the
		// activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (loginType == 3) {
			intent.putExtra("CanPromptToReviewUserDetails", true);
		}

		if (userProperties != null) {
			intent.putExtra("UserProperties", (Parcelable) userProperties);
		}

		// The local broadcast announces the login to receivers in this app before the home screen
		// starts.
		Intent dataLoadReceiver = new Intent();
		dataLoadReceiver.setAction("action_login");
		LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(dataLoadReceiver);

		intent.putExtra("ParamFromWelcomeScreen", true);
		startActivity(intent);
		// Finishing takes the login screen off the back stack, so back from home does not return
		// here.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// registration request code
			case 20:
				// Result 1 means registration completed. Results 142 and 143 carry an account
				// identifier back, to prefill the login sheet or to start a reset. Other results
				// are ignored.
				if (resultCode == 1) {
					openHomeScreen(1);
				} else if (resultCode == 142) {
					if (data != null) {
						showLoginDialog(data.getStringExtra("AccountIdentifier"));
					}
				} else if (resultCode == 143) {
					if (data != null) {
						startPasswordReset(data.getStringExtra("AccountIdentifier"));
					}
				}
				break;
			// terms of service agreement request code
			case 21:
				// Only result 1 counts as acceptance and reaches home with type 2; any other
				// result, including a plain back press, closes this screen.
				if (resultCode == 1) {
					openHomeScreen(2);
				} else {
					finish();
				}
				break;
			// password reset request code
			case 23:
				// Result 2 switches from reset to registration: the sheet is dismissed and
				// RegisterActivity is launched under code 20, so its outcome comes back through
				// the registration case. Result 1 reopens the sheet prefilled with the returned
				// mobile number.
				if (resultCode == 2) {
					if (loginBottomDialog != null) {
						loginBottomDialog.dismiss();
					}
					Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
					uriToIntentMapper.copyNavigationExtras(getIntent(),intent);
					startActivityForResult(intent, 20);
				} else if (resultCode == 1) {
					if (null != data) {
						String mobileNumber = data.getStringExtra("MobileNumber");
						showLoginDialog(mobileNumber);
					}
				}
				break;
			// smart lock account picker
			case 800 :
				// With no sheet to take the picker result, login falls back to a server request,
				// and the view model's error value is passed as the analytics login type.
				if (loginBottomDialog != null) {
					loginBottomDialog.onSmartLockResult(requestCode, resultCode);
				} else {
					performLogin(loginViewModel.getErrorValue(), null);
				}
				break;
			// smart lock credential hint
			case 801 :
				// The credential reaches only an existing sheet. Without one, a custom error is
				// logged to Crashlytics and the credential is dropped.
				if (data != null && resultCode == RESULT_OK) {
					Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
					if (loginBottomDialog != null) {
						loginBottomDialog.onCredentialRetrieved(credential);
					} else {
						FirebaseCrashlytics.getInstance()
								.log("Custom Error - loginBottomDialog is null after smart lock");
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		userSessionStore = new AppPreferences(LoginActivity.this);
		userIdentityManager = new UserIdRepository(LoginActivity.this);
		analyticsTracker = CompositeEventTracker.getInstance(LoginActivity.this);
		remoteConfig = RemoteConfig.getInstance();
		FingerprintStorageManager fingerprintStorageHelper = new FingerprintStorageManager(
				LoginActivity.this);
		// The fingerprint helpers must exist before the view model is created, because its factory
		// receives fingerprintLoginHelper.
		fingerprintLoginHelper = new FingerprintLoginManager(fingerprintStorageHelper, new FingerprintCipherProvider(),
						new FingerprintEncoder());
		uriToIntentMapper = new UriToIntentMapper();
		// Suppresses in-app messages from the moment this screen is created.
		InAppMessagingManager.getInstance(LoginActivity.this).getInAppMessaging().setMessagesSuppressed(true);

		loginViewModel = new ViewModelProvider(this, new AppViewModelFactory(getApplication(), fingerprintLoginHelper)).get(BiometricViewModel2.class);
		final View loginButton = findViewById(R.id.activity_welcome_login);
		final View registerButton = findViewById(R.id.activity_welcome_register);
		welcomeButtonLayout = findViewById(R.id.welcome_button_layout);
		TextView welcomeMsg = (TextView) findViewById(R.id.welcome_message);
		if (null != welcomeMsg) {
			welcomeMsg.setText(getString(R.string.activity_welcome_message, getString(R.string.app_name)));
		}

		// Click counter owned by the EasterEggClickListener below; it is never reset, so taps add
		// up for the life of the screen.
		final AtomicInteger count = new AtomicInteger();
		ImageView welcomeBg = (ImageView) findViewById(R.id.welcome_screen_background);

		welcomeBg.setOnClickListener(new EasterEggClickListener(count, welcomeBg));

		// Passes the no-op IgnoreResultAction as the auth subscriber, so auth events have no
		// effect on this screen.
		setAuthSubscriber(IgnoreResultAction.instance);

		Intent intent = getIntent();

		// Properties supplied by the launcher are stored so openHomeScreen can forward them
		// without a new request.
		if (intent != null && intent.hasExtra("UserProperties")) {
			userProperties = intent.getParcelableExtra("UserProperties");
		}

		loginButton.setOnClickListener(this::onLoginClicked);

		registerButton.setOnClickListener(this::onRegisterClicked);

		// The progress views follow the view model's enabled flag, so the spinner shows whenever
		// that flag is true.
		loginViewModel.getEnabledLiveData().observe(this, new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean isEnabled) {
				setProgressVisible(isEnabled);
			}
		});

		//biometrics
		Transformations.switchMap(this.loginViewModel.getBiometricResultsLiveData(),
			results -> {
				LiveData<PerformLoginReturn> loginLiveData;
				// switchMap turns each biometric result into a login LiveData: success starts a
				// real login with the returned username and password, and failure produces a
				// one-off result built here.
				if (results.isSuccess()) {
					loginLiveData = loginViewModel.login(results.getUsername(),
						results.getPassword());
				} else {
					MutableLiveData<PerformLoginReturn> failedLoginLiveData = new MutableLiveData<>();
					PerformLoginReturn loginReturn = new PerformLoginReturn();
					// user pressed the cancel button on the dialog
					if (results.getFailReason() == BiometricResults.BIOMETRIC_FAIL_REASON.USER_CANCEL) {
						loginReturn.setErrorCode(1);
					}
					if (results.getErrorMessage() != null) {
						loginReturn.setErrorMessage(results.getErrorMessage());
					}
					// Only real failures are tracked; a cancel, or a result with no fail reason,
					// sends no analytics event.
					if (results.getFailReason() != null
							&& results.getFailReason() != BiometricResults.BIOMETRIC_FAIL_REASON.USER_CANCEL) {
						EventPropertiesBuilder properties = new EventPropertiesBuilder();
						properties.putString("Failure reason", "biometric_fail");
						properties.putString("Login type", "Biometric");
						analyticsTracker.track("registration_login_login_fail", properties.getParams());
					}
					// postValue delivers on the main thread later, after switchMap has started
					// observing this LiveData, so the value is not lost.
					failedLoginLiveData.postValue(loginReturn);
					loginLiveData = failedLoginLiveData;
				}
				return loginLiveData;
			}).observe(this, this::onBiometricLoginResult);

			// The biometric prompt starts on its own only when the device supports it and
			// credentials were saved earlier; otherwise the user goes through the buttons.
			if (this.fingerprintLoginHelper.isBiometricAvailable(this)
					&& this.fingerprintLoginHelper.hasStoredCredentials()) {
				this.loginViewModel.authenticate(this);
			}
		}

	@Override
	public void onDestroy() {
		// Cancels an in-flight login on destroy, so a response that arrives later is not handled.
		if (null != loginSubscription) {
			loginSubscription.unsubscribe();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Remote config is refreshed on every resume, so flags such as use_password_reset_in_app
		// can change between visits.
		remoteConfig.fetchAndActivate();
		// Also hides progress; once the buttons are visible, later resumes do not replay the
		// animation.
		animateButtonsIn();
	}

	public void onBiometricLoginResult(final PerformLoginReturn lr) {
			// A successful biometric login still calls performLogin with null properties, so the
			// user properties come from the server request.
			if (lr.isSuccess()) {
				this.performLogin("Biometric", null);
			} else {
				// Error code 3 clears the stored biometric credentials before the error is handled
				// like any other.
				if (lr.getErrorCode() == 3) {
					this.fingerprintLoginHelper.clearStoredCredentials();
				}
				animateButtonsIn();
				// error code 1: the user cancelled, nothing to show
				if (lr.getErrorCode() != 1) {
					String errorMessage = lr.getErrorMessage();
					if (!isFinishing()) {
						try {
							// Only one snackbar shows at a time: the previous one is dismissed and
							// replaced.
							if (null != this.currentSnackbar) {
								this.currentSnackbar.dismiss();
								this.currentSnackbar = null;
							}
							final Snackbar snackbar = Snackbar.make(this.welcomeButtonLayout, errorMessage, Snackbar.LENGTH_LONG);
							final View snackbarView = snackbar.getView();
							// snackbar_text is the message view inside the Material snackbar
							// layout, recoloured and centred here.
							TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
							textView.setTextColor(ContextCompat.getColor(this, R.color.error_text_red));
							textView.setGravity(Gravity.CENTER_HORIZONTAL);
							snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.holobackground));
							snackbar.show();
							this.currentSnackbar = snackbar;
						} catch (Exception ex) {
							// Any failure while building or styling the snackbar falls back to a
							// short toast with the same message.
							Toast.makeText(LoginActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}

	/**
	 * The view model's error value is reported as the login type. The dialog and analytics event
	 * are skipped while the screen is finishing, but the login sheet is dismissed either way.
	 */
	public void showAccountLockedDialog(final String accountIdentifier) {
		String reason = this.loginViewModel.getErrorValue();
		if (!isFinishing()) {
			final PopupDialog.PopupDialogBuilder accountLockedDialogBuilder = new PopupDialog.PopupDialogBuilder(LoginActivity.this);
			accountLockedDialogBuilder.setTitle(R.string.account_locked_title);
			accountLockedDialogBuilder.setMessage(R.string.account_locked_info);
			// The positive button starts a password reset for the locked account's identifier.
			accountLockedDialogBuilder.setPositiveButton(R.string.reset_password, (dialog, which) -> startPasswordReset(accountIdentifier));
			accountLockedDialogBuilder.setNegativeButton(R.string.dismiss, null);
			accountLockedDialogBuilder.show();
			EventPropertiesBuilder properties = new EventPropertiesBuilder();
			properties.putString("Failure reason", getString(R.string.account_locked_title));
			properties.putString("Login type", reason);
			analyticsTracker.track("login_failure_response", properties.getParams());
		}

		if (loginBottomDialog != null) {
			loginBottomDialog.dismiss();
		}
	}

	/**
	 * On success it stores the first-time flag, the user id and the analytics identity before
	 * navigating. On failure it shows the first server error message, or a generic message when
	 * the error list is null or empty, and then brings the buttons back.
	 */
	public void handleLoginResponse(final String loginType, final UserPropertiesResponse loginResponse) {
		if (loginResponse.getSuccess()) {
			userProperties = loginResponse.getUserProperties();
			userSessionStore.setHasNeverParked(userProperties.getFirstTimeUser());
			userSessionStore.editor.commit();
			userIdentityManager.saveUserId(userProperties.getUserId());
			Amplitude.getInstance().setUserId(userProperties.getUserId());
			Identify prop = new Identify();
			prop.set("Email set", userProperties.getHasEmailAddress() ? "Yes" : "No");
			Amplitude.getInstance().identify(prop);
			if (null != loginType) {
				EventPropertiesBuilder properties = new EventPropertiesBuilder();
				properties.putString("Login type", loginType);
				analyticsTracker.track("login_success_and_type", properties.getParams());
			}

			// Pending new terms lead to the agreement screen under code 21; its result then
			// decides between home type 2 and closing this screen.
			if (userProperties.getOnlineTerms().isRequireNewTerms()) {
				// Launch Terms of Service agreement screen
				Intent intent = TermsOfServiceAgreementActivity.Companion.createIntent(LoginActivity.this, true, true, false);
				startActivityForResult(intent, 21);
			} else {
				openHomeScreen(3);
			}
		} else if (null != loginResponse.getErrors() && loginResponse.getErrors().size() > 0) {
			showInfoDialog(loginResponse.getErrors().get(0).getErrorMessage(), false);
			animateButtonsIn();
		} else {
			UiUtils.showThrowableMessage(LoginActivity.this, null, false);
			animateButtonsIn();
		}
	}

	public void onLoginClicked(View view) {
		this.showLoginDialog(null);
	}

	public void onRegisterClicked(View view) {
		analyticsTracker.track("registration_login_register_select", null);
		SavedParcelableState state = AppHolder.getSession();
		if (state != null) {
			Parcelable savedRegDetails = state.get(1, System.currentTimeMillis());
			// A registration saved in the app session resumes at mobile verification with SendSms
			// false, so no new SMS is requested; that launch expects no result.
			if (savedRegDetails != null) {
				Intent intent = new Intent(LoginActivity.this, VerifyMobileActivity.class);
				intent.putExtra("RegistrationDetails", savedRegDetails);
				intent.putExtra("SendSms", false);
				uriToIntentMapper.copyNavigationExtras(getIntent(), intent);
				startActivity(intent);
				return;
			}
		}
		Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
		uriToIntentMapper.copyNavigationExtras(getIntent(), intent);

		// Registration results come back through onActivityResult under code 20.
		startActivityForResult(intent, 20);
	}

	private void showLoginDialog(final String loginMobileNumber) {
		Bundle loginBundle = new Bundle();
		loginBundle.putString("account_identifier", loginMobileNumber);

		// The old sheet is dismissed first, so only one sheet is visible and loginBottomDialog
		// always refers to it.
		if (loginBottomDialog != null) {
			loginBottomDialog.dismiss();
		}

		loginBottomDialog = new LoginDialog();
		loginBottomDialog.setArguments(loginBundle);
		// Each subject is observed on the main thread, because its handler touches views and
		// starts activities.
		loginBottomDialog.getLoginResultSubject()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(loginResult -> performLogin(loginResult.getName(), loginResult.getTariff()));
		loginBottomDialog.getForgotPasswordSubject()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(username -> startPasswordReset(username));
		loginBottomDialog.getAccountLockedSubject()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::showAccountLockedDialog);
		// showNow adds the fragment synchronously, so the sheet is attached by the time this
		// method returns.
		loginBottomDialog.showNow(getSupportFragmentManager(), LoginDialog.class.getSimpleName());
	}

	/**
	 * Non-null userProperties skip the server request (see LoginResultMapper). When offline, only
	 * an info dialog appears and progress is not shown.
	 */
	private void performLogin(final String loginType, UserAccount userProperties) {
		analyticsTracker.track("registration_login_login_success", null);
		if (ConnectionUtils.isConnected(LoginActivity.this)) {
			setProgressVisible(true);
			// Kept so onDestroy can cancel it. Errors go to LoginErrorHandler instead of
			// handleLoginResponse.
			loginSubscription = Observable.just(userProperties)
					.flatMap(new LoginResultMapper(this))
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(response -> {
						// The mapper's work runs on Schedulers.io, while this handler and the
						// error handler run on the main thread because the chain observes there.
						handleLoginResponse(loginType, response);
					}, new LoginErrorHandler(this));
		} else {
			String content = getString(R.string.internet_unavailable_error);
			UiUtils.showDialog(this, getString(R.string.info), content, false);
		}
	}

	/**
	 * Used on resume and after failed or cancelled logins: it hides progress and, only if the
	 * button layout is not visible, fades it in from alpha 0 to 1 while sliding it up from 100
	 * pixels to 0 over 500 ms.
	 */
	private void animateButtonsIn() {
		setProgressVisible(false);
		if (welcomeButtonLayout.getVisibility() != View.VISIBLE) {
			welcomeButtonLayout.setVisibility(View.VISIBLE);
			PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);
			PropertyValuesHolder translate = PropertyValuesHolder.ofFloat("translationY", 100.0f, 0.0f);

			ObjectAnimator o = ObjectAnimator.ofPropertyValuesHolder(welcomeButtonLayout, alpha, translate);
			o.setDuration(500);
			o.start();
		}
	}

	/**
	 * Keeps the two progress views and the sheet's own indicator in step; a missing view throws
	 * NullPointerException, which is caught so a progress update does not crash the screen.
	 */
	private void setProgressVisible(boolean visible) {
		try {
			findViewById(R.id.item_progress_bar_layout)
				.setVisibility(visible ? View.VISIBLE : View.GONE);
			findViewById(R.id.progress_status)
				.setVisibility(visible ? View.VISIBLE : View.GONE);

			// keep the dialog's progress indicator in sync
			if (loginBottomDialog != null && loginBottomDialog.isVisible()) {
				loginBottomDialog.showProgress(visible);
			}
		} catch (NullPointerException e) {
			// progress views may be missing; ignore
		}
	}

}
