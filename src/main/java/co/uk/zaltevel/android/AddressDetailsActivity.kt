/*
 * Runs a screen for adding a new address or, when an "address" extra is passed in, editing or
 * deleting an existing one. While a counties request runs on an IO thread, the form stays hidden
 * behind a page progress view. When the request succeeds, the counties are kept for the county
 * picker. Save checks the required fields, builds a request and hands it to the view model. The
 * view model's LiveData results (error message, post, edit, delete) come back to handlers that
 * hide progress, show a dialog and set RESULT_OK on success. Picker dialogs are built once and
 * reused, and their subjects feed selectedAddressType and selectedCounty.
 */
package co.uk.zaltevel.android

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.dialogs.AddressCountyBottomDialog
import co.uk.zaltevel.android.dialogs.AddressTypeDialog
import co.uk.zaltevel.android.dialogs.PopupDialog
import co.uk.zaltevel.android.model.AddressType
import co.uk.zaltevel.android.watchers.ErrorClearingWatcher
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.viewModels.AddressEditViewModel
import app.account.model.County
import app.account.model.UserAddress
import app.account.request.PostUserAddressRequest
import app.api.AddressCountRequest
import api.model.response.GetAddressCountiesResponse
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import rx.Subscription
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers

class AddressDetailsActivity : BaseActivity() {

	companion object {
		/**
		 * Index of the error shown when the counties response fails; only that first entry is
		 * displayed.
		 */
		const val INITIAL_INDEX = 0
	}

	private lateinit var viewModel: AddressEditViewModel
	/**
	 * Non-null means edit mode. It sets the title, prefills the fields, enables the delete menu
	 * and makes save call editAddress instead of postUserAddress.
	 */
	private var userAddressParcel: UserAddress? = null
	private var selectedAddressType: AddressType? = null
	/**
	 * Either picked from the dialog or rebuilt from the parcel's county text with a null id.
	 */
	private var selectedCounty: County? = null

	/**
	 * Each dialog is created on its first click and reused, so its subject is subscribed only
	 * once.
	 */
	private var addressTypePickerDialog: AddressTypeDialog? = null
	private var countyPickerDialog: AddressCountyBottomDialog? = null
	/**
	 * Kept so the counties request can be unsubscribed in onDestroy.
	 */
	private var addressesSubscription: Subscription? = null

	private lateinit var pageProgressBar: LinearLayout
	private lateinit var progressStatusTextView: TextView
	private lateinit var addressFormLayout: LinearLayout
	private lateinit var addressTypeLayout: TextInputLayout
	private lateinit var addressTypeEditText: TextInputEditText
	private lateinit var addressLine1Layout: TextInputLayout
	private lateinit var addressLine1EditText: TextInputEditText
	private lateinit var addressLine2Layout: TextInputLayout
	private lateinit var addressLine2EditText: TextInputEditText
	private lateinit var addressTownLayout: TextInputLayout
	private lateinit var addressTownEditText: TextInputEditText
	private lateinit var addressCountyEditText: TextInputEditText
	private lateinit var addressPostcodeLayout: TextInputLayout
	private lateinit var addressPostcodeEditText: TextInputEditText
	private lateinit var saveButton: Button
	private lateinit var bottomBarProgressBar: ProgressBar

	/**
	 * Replaced only when the counties request succeeds. The county picker is given whatever list
	 * is held here when it is first created.
	 */
	private var counties = ArrayList<County>()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_address_details)

		val toolbar = findViewById<Toolbar>(R.id.toolbar)
		setSupportActionBar(toolbar)

		supportActionBar?.apply {
			setDisplayHomeAsUpEnabled(true)
		}

		viewModel = ViewModelProviders.of(this).get(AddressEditViewModel::class.java)

		pageProgressBar = findViewById(R.id.progress_status)
		progressStatusTextView = findViewById(R.id.progress_status_message)
		addressFormLayout = findViewById(R.id.address_form)
		addressTypeLayout = findViewById(R.id.address_type_layout)
		addressTypeEditText = findViewById(R.id.address_type_edittext)
		addressLine1Layout = findViewById(R.id.address_line_1_layout)
		addressLine1EditText = findViewById(R.id.address_line_1_edittext)
		addressLine2Layout = findViewById(R.id.address_line_2_layout)
		addressLine2EditText = findViewById(R.id.address_line_2_edittext)
		addressTownLayout = findViewById(R.id.address_town_layout)
		addressTownEditText = findViewById(R.id.address_town_edittext)
		addressCountyEditText = findViewById(R.id.address_county_edittext)
		addressPostcodeLayout = findViewById(R.id.address_postcode_layout)
		addressPostcodeEditText = findViewById(R.id.address_postcode_edittext)
		saveButton = findViewById(R.id.save_button)
		bottomBarProgressBar = findViewById(R.id.bottom_bar_progress_bar)

		// Read before the prefill block below, which relies on it.
		if (intent.hasExtra("address"))
			userAddressParcel = intent.getParcelableExtra("address")

		// The form stays hidden until onCountiesLoaded or the error action runs.
		setPageProgressVisible(true)
		// The request runs on the IO scheduler and the result is delivered on the main thread,
		// because onCountiesLoaded touches views.
		addressesSubscription = AddressCountRequest(this).execute()
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe({ response ->
				onCountiesLoaded(response)
			}, AddressDetailsErrorAction(this))

		addressLine1EditText.filters = arrayOf(InputFilter.LengthFilter(50))
		addressLine2EditText.filters = arrayOf(InputFilter.LengthFilter(50))
		addressTownEditText.filters = arrayOf(InputFilter.LengthFilter(50))
		addressPostcodeEditText.filters = arrayOf(AlphanumericInputFilter.INSTANCE, InputFilter.LengthFilter(15))
		// Each watcher is given the layout whose error it clears. County has no watcher because
		// save never flags it.
		addressLine1EditText.addTextChangedListener(ErrorClearingWatcher(addressLine1Layout))
		addressLine2EditText.addTextChangedListener(ErrorClearingWatcher(addressLine2Layout))
		addressTownEditText.addTextChangedListener(ErrorClearingWatcher(addressTownLayout))
		addressPostcodeEditText.addTextChangedListener(ErrorClearingWatcher(addressPostcodeLayout))
		addressTypeEditText.addTextChangedListener(ErrorClearingWatcher(addressTypeLayout))
		addressTypeEditText.setOnClickListener { view -> onAddressTypeClicked(view) }
		addressCountyEditText.setOnClickListener { view -> onCountyClicked(view) }
		saveButton.setOnClickListener { view -> onSaveClicked(view) }

		// Observers are registered after all views are bound, since every handler updates them.
		viewModel.errorMessage.observe(this, Observer { message ->
			onErrorMessage(message)
		})

		viewModel.postSuccess.observe(this, Observer { success ->
			onAddResult(success)
		})

		viewModel.deleteSuccess.observe(this, Observer { success ->
			onDeleteResult(success)
		})

		viewModel.editSuccess.observe(this, Observer { success ->
			onUpdateResult(success)
		})

		// Edit mode: fills the form from the passed address so a save sends the same values unless
		// the user changes them.
		userAddressParcel?.apply {
			setTitle(R.string.edit_address)
			// The stored type text is parsed as an Int and looked up in AddressType.map, e.g. "2"
			// selects map[2]. A value with no entry leaves the type unselected, so save will flag
			// it as required.
			val type = AddressType.map[type!!.toInt()]
			if (type != null) {
				selectedAddressType = type
				addressTypeEditText.setText(getString(type.nameStringId))
			}

			addressLine1EditText.setText(addressLine1)
			addressLine2EditText.setText(addressLine2)
			addressTownEditText.setText(town)
			addressPostcodeEditText.setText(postcode)
			val countyParcel = county
			if (countyParcel != null) {
				// Only the county name is known here, so the County carries a null id and save
				// sends the same text back.
				selectedCounty = County(null, countyParcel)
				addressCountyEditText.setText(countyParcel)
			}
		}
	}


	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		// The delete menu is inflated only for an address marked deletable, so add mode never
		// offers delete.
		if (userAddressParcel?.isDeletable == true)
			menuInflater.inflate(R.menu.menu_address_details, menu)
		return super.onCreateOptionsMenu(menu)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return when (item.itemId) {
			android.R.id.home -> {
				finish()
				true
			}
			R.id.action_delete -> {
				val builder = PopupDialog.PopupDialogBuilder(this)
				// Non-cancelable, so only the buttons close it. The negative button has no
				// listener and just dismisses.
				builder.cancelable = false
				builder.setTitle(R.string.delete_address)
				builder.setMessage(R.string.are_you_sure_delete_address)
				builder.setPositiveButton(R.string.delete) { dialog, which -> onDeleteConfirmed(dialog, which) }
				builder.setNegativeButton(R.string.cancel, null)
				builder.show()
				true
			}
			else -> super.onOptionsItemSelected(item)
		}
	}

	override fun onDestroy() {
		// The counties request is stopped when the screen is destroyed.
		addressesSubscription?.unsubscribe()
		super.onDestroy()
	}

	/**
	 * An empty message falls back to the generic throwable message; otherwise the text is shown in
	 * an info dialog.
	 */
	private fun onErrorMessage(message: String?) {
		setPageProgressVisible(false)
		if (TextUtils.isEmpty(message))
			UiUtils.showThrowableMessage(this, null, true)
		else
			UiUtils.showDialog(this, getString(R.string.info), message, true)
	}

	private fun onAddressTypeClicked(view: View) {
		UiUtils.hideKeyboard(this)

		// The isAdded check stops the same fragment instance from being shown twice on quick
		// repeated taps.
		if (addressTypePickerDialog == null) {
			addressTypePickerDialog = AddressTypeDialog()
			addressTypePickerDialog?.
					getTypeSelectedSubject()
					?.subscribeOn(Schedulers.io())
					?.observeOn(AndroidSchedulers.mainThread())
					?.subscribe { type ->
				onAddressTypeChosen(type)
			}
		}

		if (!addressTypePickerDialog!!.isAdded) {
			addressTypePickerDialog!!.show(supportFragmentManager, addressTypePickerDialog!!.getLogTag())
		}
	}

	/**
	 * On failure, a non-empty errorMessage means onErrorMessage already reported it, so the
	 * generic message is shown only when that is empty.
	 */
	private fun onUpdateResult(success: Boolean?) {
		setPageProgressVisible(false)
		if (success == true) {
			showInfoDialog(getString(R.string.user_address_edit_update), true)
			setResult(Activity.RESULT_OK, Intent())
		} else {
			if (TextUtils.isEmpty(viewModel.errorMessage.value))
				UiUtils.showThrowableMessage(this, null, true)
		}
	}

	private fun onDeleteResult(success: Boolean?) {
		setPageProgressVisible(false)
		if (success == true) {
			showInfoDialog(getString(R.string.user_address_edit_delete), true)
			setResult(Activity.RESULT_OK, Intent())
		} else {
			if (TextUtils.isEmpty(viewModel.errorMessage.value))
				UiUtils.showThrowableMessage(this, null, true)
		}
	}

	private fun onAddResult(success: Boolean?) {
		setPageProgressVisible(false)
		if (success == true) {
			setResult(Activity.RESULT_OK, Intent())
			showInfoDialog(getString(R.string.user_address_added), true)
		} else {
			if (TextUtils.isEmpty(viewModel.errorMessage.value))
				UiUtils.showThrowableMessage(this, null, true)
		}
	}

	private fun onAddressTypeChosen(type: AddressType) {
		selectedAddressType = type
		addressTypeEditText.setText(getString(type.nameStringId))
	}

	/**
	 * On failure, the first server error is shown if there is one; otherwise the generic message
	 * appears.
	 */
	private fun onCountiesLoaded(response: GetAddressCountiesResponse?) {
		setPageProgressVisible(false)
		if (response!!.success!!) {
			counties = response.counties
		} else {
			if (response.errors != null && response.errors!!.isNotEmpty())
				showInfoDialog(response.errors!![INITIAL_INDEX].errorMessage, false)
			else
				UiUtils.showThrowableMessage(this, null, false)
		}
	}

	/**
	 * Every check runs even after one fails, so all empty required fields get errors at once.
	 */
	private fun onSaveClicked(view: View) {
		setSaveProgressVisible(true)

		// Trimmed, so a field holding only spaces counts as empty.
		val line1 = addressLine1EditText.text.toString().trim()
		val town = addressTownEditText.text.toString().trim()
		val postcode = addressPostcodeEditText.text.toString().trim()
		// The last invalid field gets the focus
		var focusView: View? = null

		if (selectedAddressType == null) {
			addressTypeLayout.setError(getString(R.string.error_field_required))
			focusView = addressTypeEditText
		}

		if (TextUtils.isEmpty(line1)) {
			addressLine1Layout.setError(getString(R.string.error_field_required))
			focusView = addressLine1EditText
		}

		if (TextUtils.isEmpty(town)) {
			addressTownLayout.setError(getString(R.string.error_field_required))
			focusView = addressTownEditText
		}

		if (TextUtils.isEmpty(postcode)) {
			addressPostcodeLayout.setError(getString(R.string.error_field_required))
			focusView = addressPostcodeEditText
		}

		// Save progress is hidden in both branches. The request's progress is shown on the page
		// overlay instead.
		if (focusView != null) {
			setSaveProgressVisible(false)
			focusView.requestFocus()
			return
		} else
			setSaveProgressVisible(false)

		// Empty input sends null. Spaces-only input passes the check and is sent as an empty
		// string after trim.
		val line2 = if (addressLine2EditText.text !=null && addressLine2EditText.text!!.isNotEmpty() ) addressLine2EditText.text.toString().trim() else null
		val county = selectedCounty?.county
		// The type is sent as its numeric value in string form.
		val typeString = "${selectedAddressType!!.value}"
		val postAddressRequestModel = PostUserAddressRequest(typeString, line1, line2, town, county, postcode, null)

		// An existing id means an edit. The return keeps the code from also posting a new address.
		userAddressParcel?.id?.let {
			showProgressMessage(getString(R.string.updating_address))
			viewModel.editAddress(it, postAddressRequestModel)
			return

		}

		showProgressMessage(getString(R.string.adding_address))
		viewModel.postUserAddress(postAddressRequestModel)

	}

	/**
	 * Reached only from the delete menu, which exists only when a deletable parcel was passed in.
	 */
	private fun onDeleteConfirmed(dialog: DialogInterface, which: Int) {
		showProgressMessage(getString(R.string.deleting_address))
		val id = userAddressParcel!!.id
		viewModel.deleteAddress(id!!)
	}

	private fun onCountyChosen(item: County) {
		selectedCounty = item
		// Only the text is shown; the full County, including its id, is kept for save.
		addressCountyEditText.setText(item.county)
	}

	private fun onCountyClicked(view: View) {
		UiUtils.hideKeyboard(this)

		if (countyPickerDialog == null) {
			// The list passed here is whatever counties holds at this first click.
			countyPickerDialog = AddressCountyBottomDialog(counties)
			countyPickerDialog!!
					.countySelectedSubject
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe { item ->
						onCountyChosen(item)
					}
		}

		if (!countyPickerDialog!!.isAdded)
			countyPickerDialog!!.show(supportFragmentManager, countyPickerDialog!!.logTag)

	}


	/**
	 * The form is made INVISIBLE rather than GONE, so its layout space is kept while progress
	 * shows.
	 */
	private fun setPageProgressVisible(visible: Boolean) {
		pageProgressBar.visibility = if (visible) View.VISIBLE else View.GONE
		addressFormLayout.visibility = if (visible) View.INVISIBLE else View.VISIBLE
	}

	/**
	 * The button is made INVISIBLE so the bottom bar keeps its size while the spinner replaces it.
	 */
	private fun setSaveProgressVisible(visible: Boolean) {
		bottomBarProgressBar.visibility = if (visible) View.VISIBLE else View.GONE
		saveButton.visibility = if (visible) View.INVISIBLE else View.VISIBLE
	}

	/**
	 * Progress is hidden again by the result handlers or onErrorMessage.
	 */
	private fun showProgressMessage(message: String) {
		progressStatusTextView.text = message
		setPageProgressVisible(true)
	}
}
