/*
 * Shows a loading screen while one parking zone is fetched, then hands the outcome to a view model
 * and a dialog or spinner. The companion's factory methods build the launching intents, putting a
 * zone number, a zone id or both, plus booking extras, into the intent. onCreate reads the number
 * and id and starts observing the view model's zones. Each onResume picks a lookup task from those
 * two values and a remote config flag, runs it off the main thread, and feeds the result into a
 * fresh LiveData that handleState turns into spinner visibility or an error dialog.
 */
package co.uk.zaltevel.android

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.MutableLiveData
import app.account.model.BookedSession
import app.account.model.ParkingSession
import app.account.model.ParkingZone
import app.account.model.Permit
import app.api.ZoneByIdTask
import app.api.ZoneFromMinuteTask
import app.api.ZoneFromZoneNumberTask
import co.uk.zaltevel.android.model.Result
import co.uk.zaltevel.android.remoteConfig.RemoteConfig
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.viewModels.ZoneLoadingErrorAction
import co.uk.zaltevel.android.viewModels.ZoneLoadingViewModel
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class ZoneLoadingActivity : AppCompatActivity() {
    /**
     * Resolved on first access of value and scoped to this activity's viewModelStore, so the same
     * view model outlives configuration changes.
     */
    private val viewModelLazy = ViewModelLazy(ZoneLoadingViewModel::class, { viewModelStore }, { defaultViewModelProviderFactory })
    private lateinit var progressSpinner: View
    /**
     * Read from the intent in onCreate and copied into locals in onResume, because mutable
     * properties cannot be smart cast for the null and range checks.
     */
    private var zoneNumber: String? = null
    private var zoneId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zone_loading)

        findViewById<TextView>(R.id.progress_status_message).text = getString(R.string.progress_loading)
        progressSpinner = findViewById(R.id.progress_status)

        zoneNumber = intent.getStringExtra("param_zone_number")
        // getIntExtra falls back to -1 when the extra is absent, so zoneId is never null here and
        // the later checks for greater than 0 treat a missing id as no id.
        zoneId = intent.getIntExtra("zoneId", -1)

        if (zoneNumber.isNullOrEmpty()) {
            // No effect beyond unboxing the zone id
            zoneId?.toInt()
        }

        // The view model's zones are observed for the activity's whole lifetime, apart from the
        // per-resume LiveData built in onResume.
        viewModelLazy.value.zones.observe(this, ZoneLoadingObserver(this))
    }

    public override fun onResume() {
        super.onResume()
        val viewModel = viewModelLazy.value
        val zoneNumber = zoneNumber
        val zoneId = zoneId
        // A new LiveData is made on every resume, so each return to the screen repeats the lookup
        // and starts again from NONE, which keeps the spinner visible.
        MutableLiveData<Result>().let { liveData ->
            liveData.value = Result.NONE

            val remoteConfig = RemoteConfig.getInstance()
            // Branches are tried in order. For example, createIntent(context, 55) with the flag
            // off reaches ZoneByIdTask, while createIntent(context, "123") leaves zoneId at -1 and
            // falls through to the number lookup.
            val observable = when {
                remoteConfig.getBoolean("use_zone_microservice_endpoint") && zoneId != null && zoneId > 0 -> {
                    val apiKey = remoteConfig.getString("zones_microservice_api_key")
                    ZoneFromMinuteTask(viewModel.getApplication<Application>(), apiKey, zoneId).observable
                }
                zoneId != null && zoneId > 0 -> {
                    ZoneByIdTask(viewModel.getApplication<Application>(), zoneId).observable
                }
                zoneNumber == null -> {
                    // Reached only when there is neither a positive id nor a zone number. Code
                    // 4242 makes handleState show the location-not-found texts, and no task is
                    // started.
                    liveData.value = Result.EMPTY.withCode(4242, "")
                    null
                }
                else -> {
                    // Zone numbers are looked up in the "GB" country
                    ZoneFromZoneNumberTask(viewModel.getApplication<Application>(),
                            zoneNumber, "GB").observable
                }
            }

            // The task runs on the io scheduler and reports on the main thread. Success and
            // failure both write into the same liveData, through the view model or
            // ZoneLoadingErrorAction. A null observable subscribes nothing.
            observable?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe({ viewModel.handleZonesResponse(liveData, it) },
                            ZoneLoadingErrorAction(viewModel, liveData) as Action1<Throwable>)

            // An observer that becomes active receives the value already held, so NONE or the 4242
            // result set above is handled without waiting for the task.
            liveData.observe(this, Observer { state -> handleState(this, state) })
        }
    }

    @Keep
    companion object {
        @Keep
        @JvmStatic
        fun createIntent(context: Context, zoneNumber: String): Intent {
            return Intent(context, ZoneLoadingActivity::class.java)
                    .putExtra("param_zone_number", zoneNumber)
        }

        @Keep
        @JvmStatic
        fun createIntentToExtendSession(context: Context, session: BookedSession): Intent {
            val intent = Intent(context, ZoneLoadingActivity::class.java)
            intent.putExtra("zoneId", session.zoneUniqueId?.toInt())
            intent.putExtra("param_zone_number", session.zoneNumber)
            intent.putExtra("KEY_EXTEND_AUDIT_LINK", session.auditLink)
            intent.putExtra("KEY_EXTEND_START_DATE_UTC", session.duration?.utcStart)
            intent.putExtra("KEY_EXTEND_END_DATE_UTC", session.duration?.utcExpiry)
            intent.putExtra("KEY_EXTEND_VEHICLE_ID", session.vehicles?.get(0)?.vehicleId)
            intent.putExtra("KEY_PARK_AGAIN_VRN", session.vehicles?.get(0)?.vrm)
            intent.putExtra("KEY_PERMIT_ID", session.permitId?.toInt())
            return intent
        }

        @Keep
        @JvmStatic
        fun createIntentToParkAgain(context: Context, session: BookedSession): Intent {
            val intent = Intent(context, ZoneLoadingActivity::class.java)
            intent.removeExtra("KEY_EXTEND_AUDIT_LINK")
            intent.putExtra("zoneId", session.zoneUniqueId?.toInt())
            intent.putExtra("param_zone_number", session.zoneNumber)
            if (session.vehicles != null) {
                intent.putExtra("KEY_PARK_AGAIN_VRN", session.vehicles?.get(0)?.vrm)
                intent.putExtra("KEY_EXTEND_START_DATE_UTC", session.duration?.utcStart)
                intent.putExtra("KEY_EXTEND_END_DATE_UTC", session.duration?.utcExpiry)
            }
            intent.putExtra("KEY_PERMIT_ID", session.permitId?.toInt())
            return intent
        }

        @Keep
        @JvmStatic
        fun createIntentToParkUsingPermit(context: Context?, permit: Permit, zone: ParkingZone): Intent {
            val intent = Intent(context, ZoneLoadingActivity::class.java)
            intent.putExtra("param_zone_number", zone.zoneNumber)
            intent.putExtra("zoneId", zone.zoneId.toInt())
            intent.putExtra("KEY_PERMIT_ID", permit.id.toInt())
            intent.putExtra("KEY_PERMIT_TYPE_ID", permit.permitTypeId.toInt())
            permit.vehicles?.let { vehicles ->
                intent.putStringArrayListExtra("KEY_VALID_VEHICLES", ArrayList(vehicles.map { it.vrm }))
            }
            return intent
        }

        @Keep
        @JvmStatic
        fun createIntentUsingFavourite(context: Context, favourite: ParkingSession): Intent {
            return Intent(context, ZoneLoadingActivity::class.java)
                    .putExtra("param_zone_number", favourite.zone?.zoneNumber)
                    .putExtra("zoneId", favourite.zone?.zoneId)
                    .putExtra("KEY_BOOK_WITH_FAVOURITE", true)
                    .putExtra("KEY_FAVOURITE_VEHICLE", favourite.vehicle)
                    .putExtra("KEY_FAVOURITE_DURATION", favourite.duration)
        }

        @Keep
        @JvmStatic
        fun createIntent(context: Context, zoneId: Int): Intent {
            return Intent(context, ZoneLoadingActivity::class.java)
                    .putExtra("zoneId", zoneId)
        }

        /**
         * The dialog is shown only when state equals Result.EMPTY. The spinner stays visible only
         * while the state is NONE and is hidden for any other value, null included.
         */
        fun handleState(activity: ZoneLoadingActivity, state: Result?) {
            if (state == Result.EMPTY) {
                val title: String
                val desc: String

                when (state.code) {
                    4242 -> {
                        title = activity.getString(R.string.links_location_not_found_title)
                        desc = activity.getString(R.string.links_location_not_found_desc)
                    }
                    else -> {
                        title = activity.getString(R.string.info)
                        // A null label falls back to the generic apology text.
                        desc = state.label ?: activity.getString(R.string.generic_sorry_error)
                    }
                }

                UiUtils.showDialog(activity, title, desc, true)
            }

            activity.progressSpinner.visibility = when (state) {
                Result.NONE -> View.VISIBLE
                else -> View.GONE
            }
        }
    }
}
