/*
 * Runs the launch sequence: resolve any dynamic or deep link, optionally enforce an app update,
 * restore a saved login, then open the home or login screen. Control flows from onCreate to the
 * dynamic-link callbacks, then to checkForAppUpdate and checkUserSession. From there it goes
 * through onLoginResult to navigateToHome or navigateToLogin, which both end in
 * scheduleNavigation. The three Rx subscriptions and resumeAction are shared with onPause and
 * onResume, so a step cut off by pausing is restarted on resume. Request code 3 carries the in-app
 * update result and 23 the terms-of-service result back into onActivityResult.
 */
package co.uk.zaltevel.android;

import android.app.Application;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import co.uk.zaltevel.android.base.BaseActivity;
import co.uk.zaltevel.android.locator.ServiceLocator;
import co.uk.zaltevel.android.locator.ServiceLocatorInitializer;
import co.uk.zaltevel.android.managers.AppPreferences;
import co.uk.zaltevel.android.inappmessaging.InAppMessagingManager;
import co.uk.zaltevel.android.remoteConfig.RemoteConfig;
import co.uk.zaltevel.android.termsOfService.TermsOfServiceAgreementActivity;
import co.uk.zaltevel.android.utils.LogoutHelper;
import co.uk.zaltevel.android.utils.UiUtils;
import co.uk.zaltevel.android.utils.UriToIntentMapper;
import co.uk.zaltevel.android.utils.UserIdRepository;
import co.uk.zaltevel.android.utils.ConnectionUtils;
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;
import ctt.uk.co.api.zaltevel.rest.exception.NetworkException;

import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import app.account.model.UserAccount;
import app.account.request.DeviceInfo;
import api.model.response.ErrorDetail;
import api.model.response.UserPropertiesResponse;
import app.api.GetParkingSessionRequest;
import app.api.manager.request.UpdateStatusTask;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.amplitude.api.Identify;
import com.amplitude.api.TrackingOptions;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SplashScreenActivity extends BaseActivity {

    private Subscription updateSubscription;
    private Subscription loginSubscription;
    private Subscription navigationSubscription;
    /**
     * Kept so that a delayed navigation cancelled in onPause can be rescheduled with the same
     * intent.
     */
    private Intent pendingNavigationIntent;
    /**
     * Holds at most one pending step to rerun on resume; it is cleared before it runs.
     */
    private Runnable resumeAction;
    private AppPreferences preferences;
    private UserIdRepository userTracker;
    private UriToIntentMapper uriToIntentMapper;
    private UserAccount userProperties;
    /**
     * Target built from the incoming link; both navigation paths copy or map from it, so it must
     * be set before checkForAppUpdate runs.
     */
    private Intent deepLinkIntent;
    private RemoteConfig remoteConfig;
    /**
     * Minimum time the splash stays visible; onCreate replaces it with the remote config value.
     */
    private static long splashScreenTime = 500L;
    /**
     * Reset on every resume, so the minimum splash time is measured from the latest resume, not
     * from launch.
     */
    private long startTimeMillis;

    private void checkForAppUpdate() {
        // Async callbacks can arrive after the activity started finishing; returning here stops a
        // second navigation.
        if (isFinishing()) {
            return;
        }

        // With the remote switch off, the update check is skipped entirely.
        if (!RemoteConfig.getInstance().getBoolean("app_updater_enabled")) {
            checkUserSession();
        } else {
            boolean connected = ConnectionUtils.isConnected(this);
            // Offline, the flow stops at the dialog; nothing moves on to the session check or
            // navigation.
            if (!connected) {
                String errorMessage = getString(R.string.internet_unavailable_error);
                UiUtils.showDialog(this, getString(R.string.info), errorMessage, true);
            } else {
                PackageInfo pInfo = null;
                try {
                    pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    //unlikely
                }
                DeviceInfo deviceInfo = new DeviceInfo("Android", String.valueOf(android.os.Build.VERSION.SDK_INT),
                        getApplicationContext().getPackageName(),
                        String.valueOf(pInfo.versionCode));
                updateSubscription = new UpdateStatusTask(this, deviceInfo).execute()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> {
                            // Priority 1 asks for an update only if the update manager already
                            // knows one is available; priority 2 asks unconditionally with type 1.
                            // Any other value, or a failed request, goes straight on to the
                            // session check.
                            switch (response.getUpdatePriority()) {
                                case 1:
                                    if (InAppUpdateManager.isUpdateAvailable()) {
                                        handleUpdateCheckResult(0);
                                    } else {
                                        checkUserSession();
                                    }
                                    break;
                                case 2:
                                    handleUpdateCheckResult(1);
                                    break;
                                default:
                                    checkUserSession();
                                    break;
                            }
                        }, error -> checkUserSession());
            }
        }
    }

    private void checkUserSession() {

        // The same finishing guard applies here, because this is also reached from update
        // callbacks.
        if (isFinishing()) {
            return;
        }
        //check if there is a Session, then auto-login
        if (SessionManager.getInstance(this).isLoggedIn()) {

            boolean connected = ConnectionUtils.isConnected(this);
            if (!connected) {
                String errorMessage = getString(R.string.internet_unavailable_error);
                UiUtils.showDialog(this, getString(R.string.info), errorMessage, true);
            } else {
                loginSubscription = new GetParkingSessionRequest(this, Locale.INSTANCE.getIsoCode())
                        .execute()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onLoginResult, (throwable) -> {
                            // Only an HTTP 401 clears the stored session; every other failure
                            // keeps it, but all failures end on the login screen.
                            if (throwable instanceof NetworkException && ((NetworkException) throwable).getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                //logout the user from within the app
                                SessionManager sessionManager = SessionManager.getInstance(this);
                                sessionManager.clearSession();
                            }
                            navigateToLogin();
                        });
            }
        } else {
            navigateToLogin();
        }
    }

    private void scheduleNavigation(Intent intent) {
        // The remaining delay is the minimum time minus the time elapsed since the last resume;
        // for example, 500 ms minus 200 ms elapsed gives 300 ms.
        long elapsedMillis = System.currentTimeMillis() - startTimeMillis;
        long delayDurationMillis = splashScreenTime - elapsedMillis;

        pendingNavigationIntent = intent;
        navigationSubscription =
                Observable
                        .just(1)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .delay(delayDurationMillis, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                        .subscribe(new SplashNavigateAction(this, intent), this::onSessionError);
    }

    private void navigateToLogin() {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        uriToIntentMapper.copyNavigationExtras(deepLinkIntent, loginIntent);
        // CLEAR_TOP clears any instance of the target already in the back stack above which it
        // would land.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        scheduleNavigation(loginIntent);
    }

    private void handleUpdateCheckResult(int updateType) {
        // The update state is recorded in the manager before checkAppUpdate starts, so the
        // callbacks and onActivityResult can read the requested type.
        InAppUpdateManager.setUpdateInProgress(true);
        InAppUpdateManager.setUpdateType(updateType);
        checkAppUpdate(updateType);

        // The listener is attached only while the result is still pending.
        if (!InAppUpdateManager.getUpdateResultTracker().isComplete()) {
            InAppUpdateManager.getUpdateResultTracker().setOnResultListener((result) -> {
                // A null result or any of the three failure strings counts as "no update happened"
                // and the launch continues.
                if (result == null || result.equals("intent exception") || result.equals("no update available (google)") || result.equals("failure from google update check")) {
                    InAppUpdateManager.setUpdateInProgress(false);
                    checkUserSession();
                } else {
                    // Otherwise, a required type 1 update that is still unresolved closes the
                    // whole task. For example, declining an immediate update logs "immediate
                    // update declined", which lands here.
                    if (InAppUpdateManager.isUpdateRequired() && InAppUpdateManager.getUpdateType() == 1) {
                        finishAndRemoveTask();
                    } else {
                        checkUserSession();
                    }
                }
            });
        }
    }

    private void navigateToHome(boolean canPromptForUserDetails) {
        Intent parkingActivityIntent;

        // The mapper picks the destination from the deep link, so this is not always the parking
        // screen.
        parkingActivityIntent = uriToIntentMapper.buildTargetIntent(this, deepLinkIntent);
        parkingActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (userProperties != null) {
            parkingActivityIntent.putExtra("UserProperties", userProperties);
        }
        // False only when coming back from accepting new terms in onActivityResult.
        parkingActivityIntent.putExtra("CanPromptToReviewUserDetails", canPromptForUserDetails);
        scheduleNavigation(parkingActivityIntent);
    }


    @Override
    protected void startUpdateFlow(AppUpdateInfo appUpdateInfo,
                                   int requestCode) throws IntentSender.SendIntentException {
        // The incoming argument is passed through as the second parameter; 3 is the request code
        // that onActivityResult handles.
        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, requestCode, this, 3);
    }

    /**
     * Skips the minimum splash delay and replaces this screen with login straight away.
     */
    public void onSessionError(Throwable error) {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        uriToIntentMapper.copyNavigationExtras(deepLinkIntent, loginIntent);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginIntent);
        finish();
    }

    public void onDynamicLinkSuccess(PendingDynamicLinkData pendingDynamicLink){

        Uri deepLink = null;

        // A null link, meaning no dynamic link was found, is still passed on to the mapper and
        // tracker.
        if (pendingDynamicLink != null) {
            deepLink = pendingDynamicLink.getLink();
        }

        uriToIntentMapper.applyDynamicLink(this, getIntent(), deepLink);
        uriToIntentMapper.trackDeepLink(this, CompositeEventTracker.getInstance(this), deepLink);

        // The mapping uses the intent's data after applyDynamicLink has had a chance to alter the
        // intent.
        deepLinkIntent = uriToIntentMapper.mapUriToIntent(this, getIntent().getData());

        checkForAppUpdate();
    }

    /**
     * A failed lookup still maps any plain deep link and continues the flow, so launch never
     * stalls here.
     */
    public void onDynamicLinkFailed(Exception e) {
        deepLinkIntent = uriToIntentMapper.mapUriToIntent(this, getIntent().getData());
        checkForAppUpdate();
    }

    public void onLoginResult(UserPropertiesResponse loginResponse) {

        if (loginResponse.getSuccess()) {
            userProperties = loginResponse.getUserProperties();
            // The first-time-user flag is committed synchronously before navigation begins.
            preferences.setHasNeverParked(userProperties.getFirstTimeUser());
            preferences.editor.commit();

            userTracker.saveUserId(userProperties.getUserId());
            Amplitude.getInstance().setUserId(userProperties.getUserId());

            Identify amplitudeProperties = new Identify();
            // Only a Yes/No flag for the email address is sent to analytics, never the address
            // itself.
            String emailSet = userProperties.getHasEmailAddress() ? "Yes" : "No";
            amplitudeProperties.set("Email set", emailSet);
            Amplitude.getInstance().identify(amplitudeProperties);

            // New terms must be accepted before home; the answer comes back under request code 23.
            if (userProperties.getOnlineTerms().isRequireNewTerms()) {
                Intent intent = TermsOfServiceAgreementActivity.Companion.createIntent(this, true, true,  false);

                startActivityForResult(intent, 23);
            } else {
                navigateToHome(true);
            }

        } else {
            if (loginResponse.getErrors() != null) {

                // The first error's message is shown if there is one; an empty or missing list
                // gets the generic message. Every failure path then goes to login.
                if (loginResponse.getErrors().size() > 0) {
                    String errorMessage = ((ErrorDetail) loginResponse.getErrors().get(0)).getErrorMessage();
                    UiUtils.showDialog(this, getString(R.string.info), errorMessage, false);
                    navigateToLogin();
                } else {
                    UiUtils.showThrowableMessage(this, null, false);
                    navigateToLogin();
                }
            } else {
                UiUtils.showThrowableMessage(this, null, false);
                navigateToLogin();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 23:
                // Only RESULT_FIRST_USER counts as acceptance; any other result, including back,
                // closes the app screen.
                if (resultCode == RESULT_FIRST_USER) {
                    navigateToHome(false);
                } else {
                    finish();
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    // A successful flow continues only for a required type 0 update; other
                    // successful outcomes are left to the update result listener.
                    if (InAppUpdateManager.isUpdateRequired() && InAppUpdateManager.getUpdateType() == 0) {
                        checkUserSession();
                    }
                } else {
                    if (InAppUpdateManager.isUpdateRequired() && InAppUpdateManager.getUpdateType() == 1) {
                        InAppUpdateManager.getUpdateResultTracker().logResult("immediate update declined");
                    } else {
                        InAppUpdateManager.setUpdateInProgress(false);
                        // For a non-blocking decline, the ask time is stored and the logged result
                        // reaches the listener, which resumes the session check.
                        InAppUpdateManager.getPreferences().editor.putLong("AppUpdateLastAskTime", System.currentTimeMillis()).commit();
                        InAppUpdateManager.getUpdateResultTracker().logResult("flexible update declined");
                    }
                }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // In-app messages are suppressed so none appear over the splash screen.
        InAppMessagingManager.getInstance(this).getInAppMessaging().setMessagesSuppressed(true);

        preferences = new AppPreferences(this);

        userTracker = new UserIdRepository(this);
        uriToIntentMapper = new UriToIntentMapper();
        remoteConfig = RemoteConfig.getInstance();
        // The fetch is started here, but the splash time is read straight after, so it may still
        // be the cached value.
        remoteConfig.fetchAndActivate();
        splashScreenTime = remoteConfig.getLong("splash_screen_time");

        Application app = getApplication();

        TrackingOptions config = new TrackingOptions();
        // Advertising ID collection is turned off before the client starts tracking.
        config.disableAdid();
        AmplitudeClient amplitute = Amplitude.getInstance();
        amplitute.initialize(SplashScreenActivity.this, "YOUR_AMPLITUDE_API_KEY");
        // Analytics events go to a path on the app's own backend rather than the default endpoint.
        amplitute.setServerUrl(BuildConfig.BACKEND_URL + "amplitude/");
        amplitute.setTrackingOptions(config);
        amplitute.enableForegroundTracking(app);

        SharedPreferences preference=this.getSharedPreferences(getPackageName()+"_preferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        // A leftover incomplete-account flag wipes app data before any session check, so that user
        // ends up at login.
        boolean flag=preference.getBoolean("ivrUserAccountIncomplete",false);
        if(flag){
            new LogoutHelper().clearAppData(getApplication());
        }

        // Set up the service locator on first use
        if (ServiceLocator.getInstance() == null) {
            // The initializer is set only along with a new instance, so an existing locator keeps
            // its setup.
            ServiceLocator.setInstance(new ServiceLocator());
            ServiceLocator.setInitializer(new ServiceLocatorInitializer(this));
        }

        ServiceLocator serviceLocator = ServiceLocator.getInstance();
        // Both listeners are bound to this activity, so they are dropped if it is destroyed.
        // Either listener starts the update and session chain.
        serviceLocator.getDynamicLinks().getDynamicLink(getIntent()).addOnSuccessListener(this, this::onDynamicLinkSuccess).addOnFailureListener(this, this::onDynamicLinkFailed);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The checks run navigation, then login, then update, so a later active step overwrites
        // resumeAction. The earliest unfinished stage, the update check, therefore wins.
        if (navigationSubscription != null) {
            if (!navigationSubscription.isUnsubscribed()) {
                resumeAction = () -> scheduleNavigation(pendingNavigationIntent);
            }
            // Unsubscribing cancels the pending delay or request, so no navigation fires while the
            // activity is in the background.
            navigationSubscription.unsubscribe();
        }
        if (loginSubscription != null) {
            if (!loginSubscription.isUnsubscribed()) {
                resumeAction = this::checkUserSession;
            }
            loginSubscription.unsubscribe();
        }
        if (updateSubscription != null) {
            if (!updateSubscription.isUnsubscribed()) {
                resumeAction = this::checkForAppUpdate;
            }
            updateSubscription.unsubscribe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startTimeMillis = System.currentTimeMillis();
        if (resumeAction != null) {
            Runnable action = resumeAction;
            // Cleared before running, so a step that pauses and sets a new resumeAction is not
            // lost.
            resumeAction = null;
            action.run();
        }
    }

}
