/*
 * Sets up the process on start: picks the backend environment for the build type, starts Adjust
 * tracking, installs Crashlytics logging when a Remote Config flag asks for it, and schedules a
 * periodic tracking job. The steps all run in onCreate, in order. Two values, the Adjust tracker
 * and the live API key, come from native methods. Those methods only work because the companion
 * object loads the native library when the class is first loaded.
 */
package co.uk.zaltevel.android.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.annotation.Keep
import androidx.multidex.MultiDexApplication
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import co.uk.zaltevel.android.BuildConfig
import co.uk.zaltevel.android.remoteConfig.RemoteConfig
import co.uk.zaltevel.android.utils.PrimarySingleton
import co.uk.zaltevel.android.workers.TrackingWorker
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.google.firebase.FirebaseApp
import java.util.Objects
import java.util.concurrent.TimeUnit
import app.account.model.EnvironmentConfig
import uk.co.ellazo.zaltevel.rest.core.manager.EnvironmentLoader
import uk.co.ellazo.zaltevel.rest.core.manager.Logging

class BaseApplication : MultiDexApplication() {

    /**
     * Forwards each activity's pause and resume to Adjust, so Adjust's session state follows
     * whichever activity is in the foreground. The other callbacks do nothing. It is registered
     * only after Adjust.onCreate below.
     */
    private class AdjustLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityDestroyed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) = Adjust.onPause()
        override fun onActivityResumed(activity: Activity) = Adjust.onResume()
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    override fun onCreate() {
        super.onCreate()
        // The manifest's FirebaseInitProvider has done this already where content providers are
        // installed before onCreate; where they are not (Robolectric), Remote Config below needs it.
        FirebaseApp.initializeApp(this)

        // The fields are filled in by exactly one branch below, and any build type not named here,
        // such as release, gets the Live values.
        val environment = EnvironmentConfig()

        // backend environment for the build type
        when (BuildConfig.BUILD_TYPE) {
            "debug" -> {
                environment.name = "Test environment"
                environment.baseUrl = BuildConfig.BACKEND_URL
                environment.oAuthUrl = BuildConfig.BACKEND_URL + "oauth/"
                environment.clientId = "YOUR_CLIENT_ID"
                environment.clientSecret = "YOUR_CLIENT_SECRET"
                environment.tokeniseUrl = BuildConfig.BACKEND_URL + "payments/"
                environment.paymentOAuthUrl = BuildConfig.BACKEND_URL + "oauth/"
                environment.zonesMicroserviceUrl = BuildConfig.BACKEND_URL + "zones-service/"
            }
            "staging", "stagingDebug" -> {
                environment.name = "Staging environment"
                environment.baseUrl = "https://api.staging.example/"
                environment.oAuthUrl = "https://oauth.staging.example/"
                environment.clientId = "YOUR_CLIENT_ID"
                environment.clientSecret = "YOUR_CLIENT_SECRET"
                environment.tokeniseUrl = "https://payments.staging.example/"
                environment.paymentOAuthUrl = "https://oauth.staging.example/"
                environment.zonesMicroserviceUrl = "https://zones.staging.example/"
            }
            "uat" -> {
                environment.name = "UAT environment"
                environment.baseUrl = "https://api.uat.example/"
                environment.oAuthUrl = "https://oauth.uat.example/"
                environment.clientId = "YOUR_CLIENT_ID"
                environment.clientSecret = "YOUR_CLIENT_SECRET"
                environment.tokeniseUrl = "https://payments.uat.example/"
                environment.paymentOAuthUrl = "https://oauth.uat.example/"
                environment.zonesMicroserviceUrl = "https://zones.uat.example/"
            }
            else -> {
                environment.name = "Live"
                environment.baseUrl = "https://api.example/"
                environment.oAuthUrl = "https://api.example/"
                environment.clientId = "YOUR_LIVE_CLIENT_ID"
                // Only the Live branch takes its client secret from the native method; the others
                // set it inline.
                environment.clientSecret = getLiveApiKey()
                environment.tokeniseUrl = "https://payments.example/"
                environment.paymentOAuthUrl = "https://payments.example/"
                environment.zonesMicroserviceUrl = "https://zones.example/"
            }
        }

        // Stores the environment on the EnvironmentLoader singleton. Application.onCreate runs
        // once per process, so this is set once per start.
        EnvironmentLoader.getInstance().environment = environment

        // The fourth argument lets the SUPRESS log level set on the next line take effect.
        val adjustConfiguration = AdjustConfig(this, getAdjustTracker(), "production", true)
        adjustConfiguration.setLogLevel(LogLevel.SUPRESS)
        // Calls getInstance before Adjust starts and throws NullPointerException if it returns
        // null, which stops onCreate here.
        Objects.requireNonNull<PrimarySingleton>(PrimarySingleton.getInstance())
        Adjust.onCreate(adjustConfiguration)
        registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())

        // Only a true flag installs the Crashlytics logger; otherwise Logging is left as it was.
        if (RemoteConfig.getInstance().getBoolean("log_api_errors")) {
            Logging.setLogger(CrashlyticsLogger())
        }

        // Flushes the analytics events the trackers hold, every 15 minutes from the first start on.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(TrackingWorker::class.java.name, ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequest.Builder(TrackingWorker::class.java, 15, TimeUnit.MINUTES).build())
    }

    @Keep
    external fun getAdjustTracker(): String

    @Keep
    external fun getLiveApiKey(): String

    @Keep
    companion object {
        /**
         * Runs before any external method can be called. Without it, getAdjustTracker and
         * getLiveApiKey would throw UnsatisfiedLinkError.
         */
        init {
            System.loadLibrary("ringgocpp")
        }
    }
}
