/*
 * Lets the user add a new vehicle or edit and delete an existing one, depending on whether the
 * launching intent carries a VehicleParcel. onCreate reads that parcel, wires the pickers and the
 * update button, and keeps the root hidden. onStart subscribes once to the
 * VehicleDetailsViewModel's LiveData and asks it to load the picker lists. The loaded result fills
 * the pickers and prefills edit mode. Add, save and delete requests go through the view model, and
 * their observers finish the activity with a result code for the caller.
 */
package co.uk.zaltevel.android

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.annotation.Keep
import app.account.model.Vehicle
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.binding.VehicleDetailsBinding
import co.uk.zaltevel.android.dialogs.ChooseGenericBottomDialog
import co.uk.zaltevel.android.dialogs.PopupDialog
import co.uk.zaltevel.android.dialogs.VehicleLimitDialog
import co.uk.zaltevel.android.parcels.VehicleParcel
import co.uk.zaltevel.android.watchers.ErrorClearingWatcher
import co.uk.zaltevel.android.utils.InputValidator
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.viewModels.VehicleDetailsViewModel
import co.uk.zaltevel.android.utils.ConnectionUtils
import java.util.Locale

class VehicleDetailsActivity : BaseActivity() {

    private lateinit var binding: VehicleDetailsBinding

    /**
     * Scoped to the activity by viewModels(), so the loaded lists and pending results survive
     * configuration changes.
     */
    private val viewModel: VehicleDetailsViewModel by viewModels()

    private lateinit var validationUtils: InputValidator
    private var chosenVrn: String? = null
    private var vehicleModel: String? = null
    private var vehicleColour: String? = null
    private var vehicleMake: String? = null
    private var vehicleNickname: String? = null
    private var vehicleParcel: VehicleParcel? = null
    /**
     * Guards onStart so the LiveData observers are registered only once. It stays false while
     * offline, so a later onStart tries again.
     */
    private var observersAdded = false

    /**
     * Each picker is one fragment instance reused for every tap on its field.
     */
    private val makeDialog = ChooseGenericBottomDialog()
    private val colourDialog = ChooseGenericBottomDialog()
    private val typeDialog = ChooseGenericBottomDialog()
    private val fuelDialog = ChooseGenericBottomDialog()

    private lateinit var eventTracker: CompositeEventTracker

    /**
     * The progress layout and the form content are always shown inversely: setting true hides the
     * content, and setting false shows it again.
     */
    private var progressVisible: Boolean
        get() = binding.progressBar.progressLayout.visibility == View.VISIBLE
        set(visible) {
            binding.progressBar.progressLayout.visibility = if (visible) View.VISIBLE else View.GONE
            binding.vehicleDetailsContent.visibility = if (visible) View.GONE else View.VISIBLE
        }

    private fun hideProgress() {
        binding.progressBar.progressLayout.visibility = View.GONE
        binding.vehicleDetailsContent.visibility = View.VISIBLE
    }

    /**
     * Sets the status text before the progress layout becomes visible, so the message is already
     * in place when it appears.
     */
    private fun showProgress(text: String) {
        binding.progressBar.progressStatusMessage.text = text
        progressVisible = true
    }

    override fun onCreate(savedInstancestate: Bundle?) {
        super.onCreate(savedInstancestate)

        binding = VehicleDetailsBinding.inflate(layoutInflater)

        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        val intent = intent

        // A null result means add mode; every later branch on vehicleParcel decides between adding
        // and editing.
        vehicleParcel = getExtraParcelable(intent) as VehicleParcel?
        validationUtils = InputValidator()

        eventTracker = CompositeEventTracker.getInstance(this)

        binding.detailsVehicleMakeLayout.editText?.setOnClickListener {
            // showNow commits the fragment at once, so isAdded is already true for a quick second
            // tap and the dialog is not added twice.
            if (!makeDialog.isAdded) {
                makeDialog.showNow(supportFragmentManager, FRAGMENT_TAG)
            }
        }

        binding.vehicleColour.setOnClickListener {
            if (!colourDialog.isAdded) {
                colourDialog.showNow(supportFragmentManager, FRAGMENT_TAG)
            }
        }

        binding.detailsVehicleTypeLayout.editText?.setOnClickListener {
            if (!typeDialog.isAdded) {
                typeDialog.showNow(supportFragmentManager, FRAGMENT_TAG)
            }
        }

        binding.detailsVehicleStateLayout.editText?.setOnClickListener {
            if (!fuelDialog.isAdded) {
                fuelDialog.showNow(supportFragmentManager, FRAGMENT_TAG)
            }
        }

        // Lets a tap on the label text toggle the preferred checkbox, the same as tapping the box
        // itself.
        binding.detailsPreferredVehicleTextLayout.setOnClickListener {
            val preferredCheck = binding.detailsPreferredVehicleCheck
            preferredCheck.isChecked = !preferredCheck.isChecked
        }

        binding.updateButton.setOnClickListener {
            if (binding.detailsVrnEdit.text != null) {
                // The VRN is upper-cased with Locale.ROOT and trimmed, so " ab12 cde " becomes
                // "AB12 CDE" both for validation and for the request.
                chosenVrn = binding.detailsVrnEdit.text.toString().uppercase(Locale.ROOT).trim()
            }

            if (binding.detailsVehicleTypeLayout.editText?.text != null) {
                vehicleModel = binding.detailsVehicleTypeLayout.editText?.text.toString().trim()
            }

            if (binding.detailsVehicleMakeLayout.editText?.text != null) {
                vehicleColour =
                    binding.detailsVehicleMakeLayout.editText?.text.toString().trim()
            }

            if (binding.vehicleColour.text != null) {
                vehicleMake = binding.vehicleColour.text.toString().trim()
            }

            if (binding.detailsVehicleNicknameEdit.text != null) {
                vehicleNickname = binding.detailsVehicleNicknameEdit.text.toString().trim()
            }

            // cancel collects every failure, and focusView ends up on the last field that failed.
            // If both the VRN and the nickname are invalid, focus goes to the nickname layout,
            // while both layouts still show their errors.
            var cancel = false
            var focusView: View? = null

            // Check for a valid VRN
            if (TextUtils.isEmpty(chosenVrn)) {
                binding.detailsVrnLayout.error = getString(R.string.error_field_required)

                focusView = binding.detailsVrnEdit
                cancel = true
            } else if (validationUtils.validateName(chosenVrn) !== InputValidator.ShortTextError.NO_ERROR) {
                binding.detailsVrnLayout.error = getString(R.string.invalid_vrn)

                focusView = binding.detailsVrnEdit
                cancel = true
            }

            // An empty nickname is optional and skips validation. Only the TOO_LONG and
            // INVALID_CHAR results produce a message; any other result lets the nickname through.
            if (!TextUtils.isEmpty(vehicleNickname)) {
                val error = validationUtils.validateShortText(vehicleNickname)
                var errorMessage: String? = null
                if (error === InputValidator.TextError.TOO_LONG) {
                    errorMessage = getString(R.string.vehicle_nickname_too_long, 10)
                } else if (error === InputValidator.TextError.INVALID_CHAR) {
                    errorMessage = getString(R.string.vehicle_nickname_invalid_symbols)
                }

                if (errorMessage != null) {
                    binding.detailsVehicleNicknameLayout.error = errorMessage
                    focusView = binding.detailsVehicleNicknameLayout
                    cancel = true
                }
            }

            // On failure nothing is sent. On success the progress text tells the user whether an
            // edit or an add is running before the request starts.
            if (cancel) {
                focusView?.requestFocus()
            } else {
                if (vehicleParcel != null) {
                    showProgress(getString(R.string.progress_vehicle_edit))
                } else {
                    showProgress(getString(R.string.progress_vehicle_add))
                }

                val vehicle = Vehicle()
                vehicle.vrm = chosenVrn
                vehicle.vehicleType = vehicleModel
                vehicle.make = vehicleColour
                vehicle.colour = vehicleMake
                vehicle.state = null
                vehicle.preferred = binding.detailsPreferredVehicleCheck.isChecked
                vehicle.nickname = vehicleNickname

                val currentVehicle = vehicleParcel
                // A new vehicle is always posted with country code "GB". An existing one keeps its
                // id, country and corporate flag from the parcel and goes through saveVehicle
                // instead.
                if (currentVehicle == null) {
                    vehicle.countryCode = "GB"
                    viewModel.postVehicle(vehicle)
                } else {
                    vehicle.vehicleId = currentVehicle.id
                    vehicle.countryCode = vehicleParcel?.country
                    vehicle.hasCorpAccount = vehicleParcel?.corporateAccount
                    viewModel.saveVehicle(vehicle)
                }
            }
        }

        // The form stays hidden until the loaded observer receives a non-null vehicle class list.
        binding.root.visibility = View.GONE

        // In edit mode the VRN, preferred flag and nickname are prefilled here. The picker fields
        // wait for the loaded lists in onStart.
        if (vehicleParcel != null) {
            setTitle(R.string.prompt_account_vehicle_details_edit)

            binding.detailsVrnEdit.setText(vehicleParcel?.registrationNumber)
            binding.detailsPreferredVehicleCheck.isChecked = vehicleParcel?.preferred ?: false
            binding.detailsVehicleNicknameEdit.setText(vehicleParcel?.label)

            // The corporate eligibility message shows only for a parcel whose corporateAccount is
            // true.
            if (vehicleParcel != null && vehicleParcel!!.corporateAccount) {
                binding.corporateEligibilityMessage.visibility = View.VISIBLE
            } else {
                binding.corporateEligibilityMessage.visibility = View.GONE
            }
        }

        // Each watcher is given the layout whose error the validation above sets.
        binding.detailsVehicleNicknameEdit
            .addTextChangedListener(ErrorClearingWatcher(binding.detailsVehicleNicknameLayout))
        binding.detailsVrnEdit.addTextChangedListener(ErrorClearingWatcher(binding.detailsVrnLayout))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The delete menu exists only in edit mode, because add mode has no vehicle id to delete.
        if (vehicleParcel != null) {
            menuInflater.inflate(R.menu.menu_vehicle_details, menu)
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
            R.id.action_delete -> {
                val builder = PopupDialog.PopupDialogBuilder(this)
                builder.setTitle(R.string.action_delete_vehicle)
                builder.setMessage(R.string.action_delete_vehicle_really)
                builder.setPositiveButton(R.string.delete) { _, _ ->
                    showProgress(getString(R.string.progress_vehicle_delete))

                    // The delete request is sent only when the parcel and its id are non-null. Its
                    // outcome arrives through the deleted observer in onStart.
                    vehicleParcel?.id?.let {
                        viewModel.deleteVehicle(it)
                    }
                }
                builder.setNegativeButton(R.string.cancel, null)
                builder.show()
            }
            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }

    override fun onStart() {
        super.onStart()

        if (observersAdded) return

        // Offline, nothing is observed or loaded and an info dialog is shown instead.
        // observersAdded stays false, so returning to the activity retries.
        if (ConnectionUtils.isConnected(this)) {
            observersAdded = true
            progressVisible = true

            // A null error shows the generic throwable message. A non-null error is shown as its
            // own text in an info dialog.
            viewModel.errorMessage.observe(this) { error ->
                progressVisible = false
                if (error == null) {
                    UiUtils.showThrowableMessage(this, null, true)
                } else {
                    UiUtils.showDialog(this, getString(R.string.info), error, true)
                }
            }
            // A duplicate error opens the limit dialog, and its confirm signal is handled by
            // CorporateUrlAction.
            viewModel.duplicateError.observe(this) { error ->
                progressVisible = false
                val dialog = VehicleLimitDialog(this, error)
                dialog.confirmSignal.subscribe(CorporateUrlAction(this))
                dialog.show()
            }
            viewModel.loaded.observe(this) {
                // The picker lists are read from the view model's current values when loaded
                // fires. A null list leaves its picker empty, and only the class list makes the
                // root visible.
                val typeList = viewModel.vehicleClasses.value
                if (typeList != null) {
                    typeDialog.setItems(typeList)
                    typeDialog.itemSelectedListener.subscribe { selectedType ->
                            binding.detailsVehicleTypeLayout.editText?.setText(selectedType)
                            typeDialog.setSelectedItem(selectedType)
                        }

                    binding.root.visibility = View.VISIBLE
                }
                val makeList = viewModel.vehicleMakes.value
                if (makeList != null) {
                    makeDialog.setItems(makeList)
                    makeDialog.itemSelectedListener.subscribe { selectedMake ->
                            binding.detailsVehicleMakeLayout.editText?.setText(selectedMake)
                            makeDialog.setSelectedItem(selectedMake)
                        }
                }

                val colourList = viewModel.vehicleColours.value
                if (colourList != null) {
                    colourDialog.setItems(colourList)
                    colourDialog.itemSelectedListener.subscribe { selectedColour ->
                            binding.vehicleColour.setText(selectedColour)
                            colourDialog.setSelectedItem(selectedColour)
                        }
                }

                // The fuel field stays hidden. Its text is prefilled from the parcel's vehicleType
                // only when this list is non-null.
                val fuelList = viewModel.vehicleModels.value
                binding.detailsVehicleStateLayout.visibility = View.GONE

                if (vehicleParcel != null) {
                    makeDialog.setSelectedItem(vehicleParcel!!.model)
                    binding.detailsVehicleMakeLayout.editText?.setText(vehicleParcel?.model)
                    colourDialog.setSelectedItem(vehicleParcel?.colour)
                    binding.vehicleColour.setText(vehicleParcel?.colour)
                    if (fuelList != null) {
                        fuelDialog.setSelectedItem(vehicleParcel?.vehicleType)
                        binding.detailsVehicleStateLayout.editText?.setText(
                                vehicleParcel?.vehicleType
                            )
                    }
                }

                // The type field falls back to "Car" when there is no parcel or its value is null
                // or empty, so a new vehicle starts with "Car" selected.
                var vclass = vehicleParcel?.make
                if (TextUtils.isEmpty(vclass)) vclass = "Car"
                typeDialog.setSelectedItem(vclass)
                binding.detailsVehicleTypeLayout.editText?.setText(vclass)

                progressVisible = false
            }
            // After an add, result code 1 returns the chosen VRN. A nickname event is tracked only
            // for a new vehicle that has a non-empty nickname.
            viewModel.postedVehicle.observe(this) { posted ->
                hideProgress()
                if (posted != null) {
                    if (vehicleParcel == null && !vehicleNickname.isNullOrEmpty()) {
                        eventTracker.track("vehicle_added_with_nickname", null)
                    }
                    setResult(1, Intent().putExtra("ChosenVrn", chosenVrn))
                    finish()
                } else if (viewModel.errorMessage.value == null) {
                    UiUtils.showThrowableMessage(this, null, true)
                }
            }
            // After an edit, result code 2 returns the VRN and a VehicleParcel built from the
            // saved vehicle.
            viewModel.savedVehicle.observe(this) { saved ->
                hideProgress()
                if (saved != null) {
                    setResult(2, Intent().putExtra("ChosenVrn", chosenVrn).putExtra("UpdatedVehicle", VehicleParcel(saved)))
                    finish()
                } else if (viewModel.errorMessage.value == null) {
                    UiUtils.showThrowableMessage(this, null, true)
                }
            }
            viewModel.deleted.observe(this) { deleted ->
                hideProgress()
                // A successful delete finishes with result code 3 and no extras. Anything other
                // than true falls through to the generic message check.
                if (deleted == true) {
                    setResult(3)
                    finish()
                } else if (viewModel.errorMessage.value == null) {
                    UiUtils.showThrowableMessage(this, null, true)
                }
            }
            viewModel.loadVehicleDetails()
        } else {
            showInfoDialog(getString(R.string.internet_unavailable_error), true)
        }
    }

    @Keep
    companion object {

        /**
         * The single tag shared by all four picker dialogs when they are shown.
         */
        val FRAGMENT_TAG: String = ChooseGenericBottomDialog::class.java.simpleName

        val TAG: String = VehicleDetailsActivity::class.java.simpleName

        /**
         * Nests the parcel in its own Bundle under "key_bundle". getExtraParcelable reads it back
         * from that same nesting.
         */
        fun getExtraIntent(context: Context, parcel: VehicleParcel): Intent {
            val bundle = Bundle()
            bundle.putParcelable("key_vehicle", parcel)
            val intent = Intent(context, VehicleDetailsActivity::class.java)
            intent.putExtra("key_bundle", bundle)
            return intent
        }

        /**
         * Returns null when either the bundle or the vehicle key is absent, which opens the
         * activity in add mode.
         */
        fun getExtraParcelable(intent: Intent): Parcelable? {
            val bundle = intent.getBundleExtra("key_bundle")
            return bundle?.getParcelable("key_vehicle")
        }
    }
}
