/*
 * Shows and edits one saved parking session passed in through the launching intent. It fills the
 * nickname, duration, location and vehicle fields from that session, lets the user pick a vehicle
 * from a bottom-sheet dialog, checks the nickname and vehicle, and hands the edited session to
 * SearchViewModel. onCreate reads the session, then initViewModel subscribes to the view model's
 * LiveData; each observer hides the progress view and then either reports an error or sets a
 * result and finishes. The favourite field is the shared state that the update, vehicle and delete
 * paths all read or change in place.
 */
package co.uk.zaltevel.android

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelLazy
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.dialogs.ChooseVehicleBottomDialog
import co.uk.zaltevel.android.dialogs.PopupDialog
import co.uk.zaltevel.android.textwatchers.ErrorClearingWatcher
import co.uk.zaltevel.android.utils.InputValidator
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.ZoneUtils
import co.uk.zaltevel.android.viewModels.SearchViewModel
import com.amplitude.api.Amplitude
import com.amplitude.api.Identify
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import app.account.model.ParkingSession
import app.account.model.Vehicle
import co.uk.zaltevel.android.utils.ConnectionUtils

class FavouriteDetailsActivity : BaseActivity() {
    private lateinit var nicknameLayout: TextInputLayout
    /**
     * Session being edited, read from the intent in onCreate; onUpdateClick and applyVehicle
     * change its nickname and vehicle in place, and onFavouriteUpdated returns it in the result.
     */
    private var favourite: ParkingSession? = null
    private var nickname: String? = null
    private lateinit var nickNameEditText: TextInputEditText
    private lateinit var durationLayout: TextInputLayout
    private lateinit var zoneEditText: TextInputEditText
    private lateinit var durationEditText: TextInputEditText
    private lateinit var progressStatusTextView: TextView
    private lateinit var mainContentView: View
    private lateinit var progressBarView: View
    private lateinit var vehicleSelectorLayout: TextInputLayout
    private lateinit var vehicleVrnTextView: TextView
    private val nicknameValidator = InputValidator()
    /**
     * One dialog instance lives as long as the Activity, so its vehicle list and selection carry
     * over between openings.
     */
    private val chooseVehicleDialog = ChooseVehicleBottomDialog()
    /**
     * Set from the result of request code 1; while it is non-empty, each vehicles load passes it
     * to findZoneById.
     */
    private var chosenVrn: String? = null
    /**
     * Scoped to this Activity's ViewModelStore and created by its default factory, through the two
     * provider wrappers.
     */
    private val viewModel: SearchViewModel by ViewModelLazy(
        SearchViewModel::class,
        ViewModelStoreProvider(this),
        DefaultViewModelFactoryProvider(this)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favourite_details)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Null when the intent carries no bundle under KEY_BUNDLE or no session inside it; the
        // nickname is filled in only when a session is present.
        favourite = getExtraParcelable(intent) as ParkingSession?
        nicknameLayout = findViewById(R.id.details_favourite_nickname_layout)
        nickNameEditText = findViewById(R.id.details_favourite_nickname_edit)
        val zoneDescLayout = findViewById<TextInputLayout>(R.id.details_favourite_zone_desc_layout)
        zoneEditText = findViewById(R.id.details_favourite_zone_desc_edit)
        durationLayout = findViewById(R.id.details_favourite_duration_layout)
        durationEditText = findViewById(R.id.details_favourite_duration_edit)
        mainContentView = findViewById(R.id.favourite_details_content)
        progressBarView = findViewById(R.id.progress_status)
        progressStatusTextView = findViewById(R.id.progress_status_message)
        vehicleSelectorLayout = findViewById(R.id.vehicleSelector)
        vehicleVrnTextView = findViewById(R.id.vehicleVrn)
        val updateButton = findViewById<Button>(R.id.UpdateButton)
        updateButton.setOnClickListener(::onUpdateClick)
        // Observers are registered before the fields below are filled; this call may show progress
        // and start loadFavourites.
        initViewModel()
        if (favourite != null) {
            setTitle(R.string.prompt_account_favourite_details_edit)
            nickNameEditText.setText(favourite!!.nickname)
        }
        nickNameEditText.addTextChangedListener(
            ErrorClearingWatcher(
                nicknameLayout
            )
        )
        // The duration row shows only for a non-empty description, so a blank description such as
        // "" hides the row with GONE.
        if (favourite!!.duration != null && !TextUtils.isEmpty(
                favourite!!.duration.description
            )
        ) {
            durationEditText.setText(
                favourite!!.duration.description
            )
            durationLayout.visibility = View.VISIBLE
        } else {
            durationLayout.visibility = View.GONE
        }
        val locationText =
            ZoneUtils().getLocationText(this, favourite!!.zone)
        zoneEditText.setText(locationText)

        // Preselects the session's vehicle in both the label and the dialog, so reopening the
        // dialog shows the current choice.
        if (favourite?.vehicle != null) {
            vehicleVrnTextView.text =
                favourite!!.vehicle.vrm
            chooseVehicleDialog.selectedVehicle = favourite!!.vehicle
        }
        chooseVehicleDialog.showAddVehicle = true
        // A pick from the dialog goes through applyVehicle, which keeps the label, the session and
        // the dialog selection in step.
        chooseVehicleDialog.selectSubject
            .subscribe {
                onVehicleSelected(it)
            }
        // Cancelling the dialog hands control to AddVehicleFromFavouriteAction, which gets this
        // Activity.
        chooseVehicleDialog.cancelSubject.subscribe(AddVehicleFromFavouriteAction(this))
        vehicleVrnTextView.setOnClickListener(::onVehicleClick)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }

    /**
     * Observer of loadingState. Progress is hidden first in every case; true adds -1 to the
     * "Favourites" user property through an Amplitude identify call, sets RESULT_FIRST_USER and
     * closes the screen.
     */
    private fun onSaveResult(loading: Boolean?) {
        setProgressVisible(false)
        if (loading != null && loading) {
            val amplitudeProperties = Identify()
            amplitudeProperties.add("Favourites", -1)
            Amplitude.getInstance().identify(amplitudeProperties)
            setResult(Activity.RESULT_FIRST_USER)
            finish()
        } else if (viewModel.zoneNameField === null) {
            UiUtils.showThrowableMessage(this, null, true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // need to update vehicle after input new values
        if (requestCode == 1) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            // The extra may be missing, which leaves chosenVrn null, and onVehiclesLoaded then
            // skips findZoneById.
            chosenVrn = data?.getStringExtra("ChosenVrn")
            setProgressVisible(true)
            // The reload result comes back through onVehiclesLoaded, which then acts on chosenVrn.
            viewModel.loadFavourites()
        }
    }

    /**
     * A null message gets the generic error display; any other text is shown in an info dialog
     * titled with R.string.info.
     */
    private fun onErrorMessage(message: String?) {
        setProgressVisible(false)
        if (message == null) {
            UiUtils.showThrowableMessage(this, null, true)
        } else {
            UiUtils.showDialog(this, getString(R.string.info), message, true)
        }
    }

    /**
     * Observers are registered and loading starts only when connected; offline, only the info
     * dialog appears, and none of the callbacks below ever run.
     */
    private fun initViewModel() {
        if (ConnectionUtils.isConnected(this)) {
            setProgressVisible(true)
            viewModel.zoneNameField.observe(
                this,
                ::onErrorMessage
            )
            viewModel.zonesLiveData
                .observe(
                    this,
                    ::onVehiclesLoaded
                )
            viewModel.selectedZoneLiveData
                .observe(
                    this,
                    ::onFavouriteUpdated
                )
            viewModel.loadingState()
                .observe(
                    this, ::onSaveResult
                )
            viewModel.selectedOptionField.observe(
                this,
                ::onVehicleChanged
            )
            viewModel.loadFavourites()
        } else {
            showInfoDialog(
                getString(R.string.internet_unavailable_error),
                true
            )
        }
    }

    /**
     * A non-null result sets RESULT_OK with the id under "ChosenFavourite" and the locally edited
     * session, not the result object, under "UpdatedFavourite".
     */
    private fun onFavouriteUpdated(result: ParkingSession?) {
        setProgressVisible(false)
        if (result != null) {
            val resultIntent = Intent()
            val chosenFavouriteId = favourite!!.id
            setResult(
                Activity.RESULT_OK,
                resultIntent.putExtra("ChosenFavourite", chosenFavouriteId)
                    .putExtra("UpdatedFavourite", favourite)
            )
            finish()
        } else if (viewModel.zoneNameField === null) {
            UiUtils.showThrowableMessage(this, null, true)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_favourite_details, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Delete opens a confirmation popup, and home closes the screen; any other item goes to the
     * base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val handled: Boolean
        when (item.itemId) {
            R.id.action_delete -> {
                val builder = PopupDialog.PopupDialogBuilder(
                    this
                )
                builder.setTitle(R.string.action_delete_favourite)
                builder.setMessage(R.string.action_delete_favourite_really)
                builder.setPositiveButton(
                    R.string.delete, ::onDeleteConfirmed
                )
                builder.setNegativeButton(R.string.cancel, null)
                val dialog = builder.show()
                val primary = resources.getColor(R.color.warning)
                // The colour is applied to the dialog returned by show().
                dialog.setPositiveTextColor(primary)
                handled = true
            }
            android.R.id.home -> {
                finish()
                handled = true
            }
            else -> handled = super.onOptionsItemSelected(item)
        }
        return handled
    }

    private fun onUpdateClick(v: View) {
        if (nickNameEditText.getText() != null) {
            // Trim drops every leading and trailing char up to ' ', so control characters go too;
            // for example "  Home\n" becomes "Home".
            nickname = nickNameEditText.getText().toString().trim { it <= ' ' }
            favourite!!.nickname = nickname
        }
        var error = nicknameValidator.validateText(nickname)
        var errorMessage: String? = null
        when (error) {
            InputValidator.TextError.TOO_SHORT -> errorMessage =
                getString(R.string.favourite_nickname_required)
            InputValidator.TextError.TOO_LONG -> errorMessage = getString(
                R.string.favourite_nickname_too_long,
                20
            )
            InputValidator.TextError.INVALID_CHAR -> errorMessage =
                getString(R.string.favourite_nickname_invalid_symbols)
            else -> {}
        }
        // Both checks run before any return, so the nickname and vehicle errors can show together;
        // focus only ever moves to the nickname field.
        var hasError = false
        var focusView: View? = null
        if (errorMessage != null) {
            nicknameLayout.error = errorMessage
            focusView = nickNameEditText
            hasError = true
        }

        if (favourite!!.vehicle == null) {
            // Resets the label to the choose prompt; the error is cleared again in applyVehicle.
            vehicleSelectorLayout.error = "Required"
            vehicleVrnTextView.text = getString(R.string.choose_vehicle)
            hasError = true
        }
        if (hasError) {
            focusView?.requestFocus()
        } else {
            if (favourite != null) showProgress(getString(R.string.progress_favourite_edit)) else showProgress(
                getString(R.string.progress_favourite_add)
            )
            // Sends the changed session on; the reply arrives through selectedZoneLiveData in
            // onFavouriteUpdated.
            viewModel.selectFavourite(favourite)
        }
    }

    /**
     * Confirming delete passes the session id as a string to searchZones; progress stays up until
     * an observer hides it.
     */
    private fun onDeleteConfirmed(di: DialogInterface, i: Int) {
        showProgress(getString(R.string.progress_favourite_delete))
        viewModel.searchZones(favourite!!.id.toString())
    }

    /**
     * Observer of selectedOptionField; the view model and the dialog both go through applyVehicle.
     */
    private fun onVehicleChanged(vehicle: Vehicle) {
        applyVehicle(vehicle)
    }

    private fun onVehicleSelected(vehicle: Vehicle) {
        applyVehicle(vehicle)
    }

    /**
     * A null list leaves the dialog's previous vehicles in place.
     */
    private fun onVehiclesLoaded(vl: ArrayList<Vehicle>?) {
        setProgressVisible(false)
        if (vl != null) {
            chooseVehicleDialog.vehicles = vl
        }
        if (!TextUtils.isEmpty(chosenVrn)) {
            viewModel.findZoneById(chosenVrn)
        }
    }

    private fun onVehicleClick(v: View) {
        UiUtils.hideKeyboard(this)
        // The isAdded check keeps a second tap from adding the dialog fragment again while it is
        // already shown.
        if (!chooseVehicleDialog.isAdded) chooseVehicleDialog.show(
            supportFragmentManager, ChooseVehicleBottomDialog::class.java.simpleName
        )
    }

    private fun showProgress(message: String) {
        progressStatusTextView.text = message
        setProgressVisible(true)
    }

    /**
     * The progress view and the main content are never visible at the same time.
     */
    private fun setProgressVisible(visible: Boolean) {
        progressBarView.visibility = if (visible) View.VISIBLE else View.GONE
        mainContentView.visibility = if (!visible) View.VISIBLE else View.GONE
    }

    /**
     * Clears the "Required" error that onUpdateClick sets when no vehicle was chosen.
     */
    private fun applyVehicle(v: Vehicle) {
        vehicleVrnTextView.text = v.vrm
        favourite!!.vehicle = v
        chooseVehicleDialog.selectedVehicle = v
        vehicleSelectorLayout.error = null
    }

    @Keep
    companion object {
        private const val KEY_BUNDLE = "key_bundle"
        private const val KEY_FAVOURITE = "key_favourite"

        /**
         * Puts the session in a nested Bundle under KEY_BUNDLE; getExtraParcelable reads it back
         * using the same two keys.
         */
        fun getExtraIntent(
            context: Context,
            parcel: ParkingSession
        ): Intent {
            val parkingSessionBundle = Bundle()
            parkingSessionBundle.putParcelable(KEY_FAVOURITE, parcel)
            val intent = Intent(context, FavouriteDetailsActivity::class.java)
            intent.putExtra(KEY_BUNDLE, parkingSessionBundle)
            return intent
        }

        /**
         * Returns null when either the bundle or the session inside it is missing.
         */
        fun getExtraParcelable(intent: Intent): Parcelable? {
            val payload = intent.getBundleExtra(KEY_BUNDLE)
            return payload?.getParcelable(KEY_FAVOURITE)
        }
    }
}
