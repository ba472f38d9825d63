/*
 * Shows one saved payment card, lets the user change its expiry month or delete it, and reports
 * the outcome to the calling screen through the activity result. onCreate binds views and
 * listeners, then passes the launch intent to the view model. Each value the view model's card
 * LiveData emits runs onCardDetailsLoaded, which fills the icon, masked number, expiry field and
 * warnings. The expiry field opens a bottom sheet picker whose choice is written back into the
 * field. The update button validates that text and posts it through an Rx request, while the
 * delete button confirms in a dialog before running its own request. paymentCardId and
 * maskedCardText are set by the card load and read by the update and delete flows, so the card
 * must have loaded before either runs.
 */
package co.uk.zaltevel.android

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.activity.viewModels
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.dialogs.EditCardExpirySelectorBottomSheet
import co.uk.zaltevel.android.dialogs.PopupDialog
import co.uk.zaltevel.android.model.Result
import co.uk.zaltevel.android.utils.CardExpiryValidator
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.viewModels.CardDetailViewModel
import co.uk.zaltevel.android.deleteAccount.DeleteAccountSuccessAction
import co.uk.zaltevel.android.viewModels.ThrowableStatusAction6
import co.uk.zaltevel.android.widgets.InformationMessageView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import ctt.uk.co.api.zaltevel.rest.models.data.enums.CardType
import app.account.model.PaymentCard
import app.account.request.CardExpiryRequest
import api.model.response.PaymentCardRefResponse
import app.api.AccountUpdateRequest
import app.api.GetHistoryRequest
import app.api.PaymentCardTask
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import rx.Subscription
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers

/**
 * Every view reference is a lateinit field bound in onCreate, so any method that touches them must
 * run after onCreate.
 */
class CardDetailsActivity : BaseActivity() {

    private lateinit var cardNumberTextView: TextView
    private lateinit var cardExpiryLayout: TextInputLayout
    private lateinit var cardExpiryEditText: TextInputEditText
    /**
     * Holds the most recent picker built by showExpirySelector. It stays null until the field is
     * first tapped and is replaced on each tap.
     */
    private var cardExpirySelector: EditCardExpirySelectorBottomSheet? = null
    private lateinit var progressStatusTextView: TextView
    private lateinit var progressBarView: View
    private lateinit var mainContentView: View
    private lateinit var scrollView: View
    private lateinit var updateButton: Button
    private lateinit var deleteCardButton: TextView
    private lateinit var cardExpiresSoonMessage: InformationMessageView
    private lateinit var cardExpiredMessage: InformationMessageView
    private lateinit var paymentSecureMessage: TextView
    private lateinit var autopayLinkedMessage: TextView
    /**
     * Set in onCardDetailsLoaded and reused as the argument of the delete confirmation title.
     */
    private var maskedCardText: String? = null
    /**
     * Copied from the loaded card. deleteCard and onUpdateClick read it with !!, so both depend on
     * the card having loaded first.
     */
    private var paymentCardId: String? = null
    private val viewModel: CardDetailViewModel by viewModels()
    private lateinit var errorTextView: TextView
    /**
     * Pads a month to two digits, for example 7 becomes "07", for the expiry sent in the update
     * request.
     */
    private val zeroPadFormat = DecimalFormat("00")
    /**
     * Only the update request is stored here, and it is replaced each time an update is sent.
     */
    private var updateSubscription: Subscription? = null

    @Keep
    companion object {
        /**
         * Builds the launch intent with the card under the "key_card" extra. onCreate passes the
         * received intent to viewModel.readCardFromIntent.
         */
        fun createIntent(context: Context, card: PaymentCard): Intent {
            val intent = Intent(context, CardDetailsActivity::class.java)
            intent.putExtra("key_card", card)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_details)


        //prevent screenshot as this activity has sensitive card data
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        //init toolbar
        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.prompt_account_card_details_edit)
        errorTextView = findViewById<TextView>(R.id.errorMessage)
        cardNumberTextView = findViewById(R.id.cardNumber)
        cardExpiryLayout = findViewById<TextInputLayout>(R.id.cardExpiryLayout)

        cardExpiryEditText = findViewById(R.id.cardExpiry)
        // An expiry sheet the system recreated has lost its callback, so it gets this screen's.
        (supportFragmentManager.findFragmentByTag(EditCardExpirySelectorBottomSheet::class.java.simpleName) as? EditCardExpirySelectorBottomSheet)
            ?.callback = { cardExpiryEditText.setText(it) }
        updateButton = findViewById<Button>(R.id.UpdateButton)
        deleteCardButton = findViewById(R.id.delete_card_button)
        progressStatusTextView = findViewById(R.id.progress_status_message)
        progressBarView = findViewById(R.id.progress_status)
        mainContentView = findViewById(R.id.main_content)
        scrollView = findViewById(R.id.scroll_view)
        cardExpiresSoonMessage = findViewById(R.id.card_expires_soon_message)
        cardExpiredMessage = findViewById(R.id.card_expired_message)
        autopayLinkedMessage = findViewById(R.id.autopay_linked_message)
        paymentSecureMessage = findViewById<TextView>(R.id.payment_secure_message)

        //Create a padlock drawable from resource for the secure payment message
        val paymentDrawable = ContextCompat.getDrawable(this, R.drawable.ic_padlock_solid)
        //resize padlock based on screen density
        val displayMetrics = this.resources.displayMetrics
        // Converts 16dp to pixels using the screen density, for example 32px at density 2.0, for
        // the padlock height. The toInt call drops any fraction.
        val paymentDrawableImageSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            16f,
            displayMetrics
        ).toInt()
        // Uses 11dp for the padlock width, which is 22px at density 2.0.
        val paymentDrawableImageWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 11f,
            displayMetrics
        ).toInt()
        //set padlock size bounds and set drawable to textview
        paymentDrawable?.setBounds(0, 0, paymentDrawableImageWidth, paymentDrawableImageSize)
        // setCompoundDrawables uses the bounds set just above rather than the drawable's intrinsic
        // size, which is why setBounds must come first.
        paymentSecureMessage.setCompoundDrawables(paymentDrawable, null, null, null)

        //set on load listner to populate the ui when the card details loaded
        viewModel.card.observe(this) { onCardDetailsLoaded(this, it) }
        //bind update button click listener
        updateButton.setOnClickListener { onUpdateClick(this, it) }
        deleteCardButton.setOnClickListener { onDeleteClick(this, it) }
        cardExpiryEditText.setOnClickListener { onExpiryFieldClick(this, it) }
        findViewById<View>(R.id.cardExpiry).setOnClickListener { onExpiryClick(this, it) }
        //And read the intent to get passed object
        viewModel.readCardFromIntent(intent)
    }

    /**
     * The action bar up arrow finishes the screen without setting a result. Any other item goes to
     * the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var mHandled = false
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                mHandled = true
            }
            else -> mHandled = super.onOptionsItemSelected(item)
        }
        return mHandled
    }

    /**
     * Rebuilds the whole card view from the emitted card: autopay note, brand icon, masked number,
     * expiry text and expiry warnings.
     */
    private fun onCardDetailsLoaded(activity: CardDetailsActivity, cardDetails: PaymentCard) {

        //bind payment card Id to update, delete request
        paymentCardId = cardDetails.cardId
        val autoPayRegistrations = cardDetails.autopayContracts
        // The autopay note shows only when the card has at least one autopay contract. A null list
        // and an empty list both hide it.
        if (autoPayRegistrations != null && cardDetails.autopayContracts.isNotEmpty()) {
            val displayMetrics = resources.displayMetrics
            val drawablePadding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                16f,
                displayMetrics
            ).toInt()
            // AutoPay icon
            val autopayContractIcon = ContextCompat.getDrawable(this, R.drawable.ic_autopay_sparkle)
            // Draws the icon 16dp square, for example 48px at density 3.0. The relative call
            // places it on the start side, so it follows right-to-left layouts.
            autopayContractIcon?.setBounds(0, 0, drawablePadding, drawablePadding)
            autopayLinkedMessage.setCompoundDrawablesRelative(autopayContractIcon, null, null, null)
            autopayLinkedMessage.visibility = View.VISIBLE
        } else {
            autopayLinkedMessage.visibility = View.GONE
        }

        //get card icon
        val ct = CardType.getCardType(cardDetails.cardType)
        val cardIcon = when (ct) {
            CardType.VISA -> R.drawable.card_visa
            CardType.MASTERCARD -> R.drawable.card_mastercard
            CardType.MAESTRO -> R.drawable.card_maestro
            CardType.ELECTRON -> R.drawable.card_electron
            CardType.AMEX -> R.drawable.card_amex
            CardType.DISCOVER -> R.drawable.card_discover
            CardType.NCP -> R.drawable.card_ncp
            else -> R.drawable.card_generic_small
        }
        // The chosen icon resource id is also stored as the view's tag.
        cardNumberTextView.tag = cardIcon
        cardNumberTextView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, cardIcon), null, null, null)
        // For NCP card user cannot update the card expiry
        cardExpiryLayout.visibility = if (ct != CardType.NCP) View.VISIBLE else View.GONE
        // For NCP card user cannot update the card but can delete it
        updateButton.visibility = if (ct != CardType.NCP) View.VISIBLE else View.GONE

        //mask the card number
        maskedCardText = getString(R.string.short_card_mask, cardDetails.cardEnd ?: getString(R.string.card_end))
        cardNumberTextView.text = maskedCardText

        val cardExpiryText = cardDetails.cardExpiry

        // The stored expiry is month-dash-year, for example "07-2026", and is reparsed to show
        // "07/2026" in the field. A value that fails to parse throws into the empty catch below,
        // so the field text and the warnings are not set.
        val sdf = SimpleDateFormat("MM'-'yyyy", Locale.US)
        try {
            val date = sdf.parse(cardExpiryText) ?: return
            val sdfMMYYYY = SimpleDateFormat("MM/yyyy", Locale.US)
            val cardExpiry = sdfMMYYYY.format(date)
            // Helper text is turned off once a parsed expiry is in the field, and the cursor is
            // placed after its last character.
            cardExpiryLayout.setHelperTextEnabled(false)
            cardExpiryEditText.setText(cardExpiry)
            cardExpiryEditText.setSelection(cardExpiry.length)

            //check for card expiry and show error message accordingly.
            val cardExpiryValidator = CardExpiryValidator(cardExpiryText, '-')
            // Only the past-expiry error shows the expired message. Any other validator result
            // goes on to the this-month check.
            if (cardExpiryValidator.errorResId == R.string.card_expiry_in_the_past) {
                cardExpiredMessage.visibility = View.VISIBLE
            } else {
                //check whether the card expires this month and show warn message accordingly
                val currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1
                val currentYear = Calendar.getInstance().get(Calendar.YEAR)
                val isCurrentMonth = (currentMonth == cardExpiryValidator.month &&
                        currentYear == cardExpiryValidator.year)
                if (isCurrentMonth) {
                    cardExpiresSoonMessage.visibility = View.VISIBLE
                }
            }
        } catch (e: Exception) {
            //catch if any exception occurs
        }
    }

    /** Card modification / deletion services calling end points  */
    private fun onDeleteClick(activity: CardDetailsActivity, view: View) {
        // Nothing happens if the card has not loaded yet. A card with isMitAvailability set and at
        // least one autopay contract gets a dialog whose positive button goes to
        // AutoPayManageClickListener instead of deleting. Every other card gets a plain delete
        // confirmation.
        val cardDetail = activity.viewModel.card.value
        if (cardDetail != null) {
            if (cardDetail.isMitAvailability && cardDetail.autopayContracts != null && cardDetail.autopayContracts.isNotEmpty()) {
                val dialogBuilder = PopupDialog.PopupDialogBuilder(activity)
                dialogBuilder.title = activity.getString(R.string.payment_card_delete_error_title)
                dialogBuilder.message = activity.getString(R.string.payment_card_delete_error_message)
                dialogBuilder.setNegativeButton(R.string.cancel, null)
                val positiveButtonText = activity.getString(R.string.payment_card_delete_error_button)
                val autoPayManageClickListener = AutoPayManageClickListener(activity, cardDetail)
                dialogBuilder.positiveText = positiveButtonText
                dialogBuilder.positiveListener = autoPayManageClickListener
                dialogBuilder.show()
            } else {
                val dialogBuilder = PopupDialog.PopupDialogBuilder(activity)
                dialogBuilder.title = activity.getString(R.string.title_delete_card_x, activity.maskedCardText)
                dialogBuilder.message = activity.getString(R.string.action_delete_card_really)
                dialogBuilder.setNegativeButton(R.string.cancel, null)
                val positiveButtonText = activity.getString(R.string.delete)
                // Only the positive button starts deletion, since the cancel button is given a
                // null listener.
                val cardDeleteClickListener = DialogInterface.OnClickListener { dialog, which ->
                    deleteCard(activity, dialog, which)
                }
                dialogBuilder.positiveText = positiveButtonText
                dialogBuilder.positiveListener = cardDeleteClickListener
                dialogBuilder.show()
            }
        }

    }

    /**
     * Runs GetHistoryRequest on the io scheduler and reports through a local status LiveData. The
     * success and error actions both receive that same LiveData, and onDeleteStatusChanged reacts
     * to each value it takes.
     */
    private fun deleteCard(activity: CardDetailsActivity, dialogInterface: DialogInterface, i: Int) {
        val paymentCardId = activity.paymentCardId!!
        val status = MutableLiveData<Result>()
        // Because NONE is set before observing, the observer's first call, made once the activity
        // is active, shows the delete progress.
        status.value = Result.NONE
        GetHistoryRequest(activity, paymentCardId).toObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DeleteAccountSuccessAction(status), ThrowableStatusAction6(status))
        // Observes with the activity as lifecycle owner, so no further values are delivered after
        // it is destroyed.
        status.observe(activity) { onDeleteStatusChanged(activity, it) }
    }

    /**
     * NONE shows the progress with the delete message. Any other value restores the content first.
     * DEFAULT then sets result 1 and closes the screen, and EMPTY shows a dialog with the status
     * label, or the generic sorry text when the label is null.
     */
    private fun onDeleteStatusChanged(activity: CardDetailsActivity, status: Result) {
        if (status == Result.NONE) {
            val progressStatusMessage = getString(R.string.progress_card_delete)
            progressStatusTextView.text = progressStatusMessage
            activity.showProgressBar(true)
        } else {
            // Once deletion completes, progress is hidden and the content shown again. On failure
            // the dialog is shown over the content.
            progressBarView.visibility = View.GONE
            scrollView.visibility = View.VISIBLE
            if (status == Result.DEFAULT) {
                // Result code 1 is set only on this successful delete path.
                activity.setResult(1)
                activity.finish()
            } else if (status == Result.EMPTY) {
                val errorMessage = status.label ?: getString(R.string.generic_sorry_error)
                UiUtils.showDialog(activity, getString(R.string.info), errorMessage, true)
            }
        }
    }

    private fun onExpiryClick(activity: CardDetailsActivity, view: View) {
        activity.showExpirySelector()
    }

    /**
     * Handles the update response. Success with a card id returns that id as "ChosenCard" with
     * result 2. Success without an id leaves the screen open with its content shown. Failure shows
     * the first listed error, or a generic throwable message when the error list is null or empty.
     */
    private fun onPostCardResponse(activity: CardDetailsActivity, postPaymentCardResponse: PaymentCardRefResponse) {
        //hide the progress
        activity.showProgressBar(false)
        if (postPaymentCardResponse.isSuccess) {
            if (postPaymentCardResponse.paymentCardId != null) {
                //return the updated payment card Id to the calling screen
                val resultIntent = intent
                resultIntent.putExtra("ChosenCard", postPaymentCardResponse.paymentCardId)
                setResult(2, resultIntent)
                finish()
            }
        } else {
            val responseErrors = postPaymentCardResponse.errors
            if (responseErrors != null && responseErrors.size > 0) {
                activity.showInfoDialog(responseErrors[0].errorMessage, false)
            } else {
                UiUtils.showThrowableMessage(activity, null, true)
            }
        }
    }

    /**
     * post the updated card expiry datetime to the API to update
     */
    private fun onUpdateClick(activity: CardDetailsActivity, view: View) {
        // Trims every character at or below a space from both ends, so " 07/2026 " becomes
        // "07/2026".
        val value = cardExpiryEditText.text.toString().trim { it <= ' ' }
        val cardExpiryValidator = CardExpiryValidator(value, '/')
        // Month and year are read before the error check but are used only on the valid branch.
        val month = cardExpiryValidator.month
        val year = cardExpiryValidator.year
        if (cardExpiryValidator.hasError()) {
            //if card expiry is invalid then show the error
            cardExpiryLayout.setErrorEnabled(true)
            // A single space turns on the layout's error state without showing text there. The
            // actual message goes into errorTextView.
            cardExpiryLayout.setError(" ")
            //pass the identified expiry error to layout via custom error text view
            errorTextView.visibility = View.VISIBLE
            errorTextView.text = cardExpiryValidator.getErrorMessage(activity)
            //focus on the card expiry field
            cardExpiryEditText.requestFocus()
            // Sets RESULT_CANCELED but leaves the screen open so the user can correct the expiry.
            activity.setResult(Activity.RESULT_CANCELED)
        } else {
            //the request uses - as separator instead of slash
            val stringMonth = String.format("%02d", month)
            // Rebuilds the dashed form the card stores: month 7 and year 2026 give "07-2026". An
            // unchanged expiry therefore matches oldCard.cardExpiry and closes the screen without
            // a request.
            val requestCardExpiry = "$stringMonth-$year"
            val oldCard = activity.viewModel.card.value
            if (requestCardExpiry == oldCard?.cardExpiry) {
                //if no changes then do not call update api
                activity.finish()
            } else {
                val status = getString(R.string.progress_card_edit)
                activity.progressStatusTextView.text = status
                activity.showProgressBar(true)
                val paymentCardId = activity.paymentCardId!!
                // Produces the same dashed value as requestCardExpiry, padded here with the
                // DecimalFormat.
                val cardExpiry = "${activity.zeroPadFormat.format(month)}-$year"
                val request = CardExpiryRequest()
                request.setCardExpiry(cardExpiry)
                // The subscription is kept so onDestroy can unsubscribe an update still in flight.
                updateSubscription =
                    AccountUpdateRequest(activity.applicationContext, paymentCardId, request).toObservable()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { paymentCardRef -> onPostCardResponse(activity, paymentCardRef) },
                            { throwable -> onUpdateError(activity, throwable) })
            }
        }

    }

    /**
     * Error path of the update request: hides the progress and shows the throwable through
     * UiUtils.
     */
    private fun onUpdateError(activity: CardDetailsActivity, e: Throwable) {
        activity.showProgressBar(false)
        UiUtils.showThrowableMessage(activity, e, true)
    }

    /**
     * API Response will be posted here to parse it.
     */
    private fun onUpdateStatusChanged(activity: CardDetailsActivity, status: Result) {
        activity.showProgressBar(status == Result.NONE)
        if (status == Result.EMPTY) {
            val errorMessage = status.label ?: getString(R.string.generic_sorry_error)
            UiUtils.showDialog(activity, getString(R.string.info), errorMessage, true)
        }
    }

    private fun onExpiryFieldClick(activity: CardDetailsActivity, view: View) {
        activity.showExpirySelector()
    }

    /**
     * Each call builds a new sheet seeded with the current field text and shows it at once. Its
     * tag is the class simple name, the same tag onCreate uses to reattach the callback after
     * recreation.
     */
    private fun showExpirySelector() {
        val expiry = cardExpiryEditText.text.toString().trim { it <= ' ' }
        //pass if there any expiry to show in the bottom sheet and select the right month
        cardExpirySelector = EditCardExpirySelectorBottomSheet(expiry, applicationContext) { expiryString ->
            run {
                cardExpiryEditText.setText(expiryString)
            }
        }
        cardExpirySelector?.showNow(supportFragmentManager, EditCardExpirySelectorBottomSheet::class.java.simpleName)
    }


    /**
     * The progress view and the scroll view are always set opposite: showing progress hides the
     * form, and hiding it reveals the form.
     */
    private fun showProgressBar(shown: Boolean) {
        progressBarView.visibility = if (shown) View.VISIBLE else View.GONE
        scrollView.visibility = if (shown) View.GONE else View.VISIBLE
    }

    /**
     * Unsubscribes an update that is still running, so its callbacks do not reach a destroyed
     * activity.
     */
    override fun onDestroy() {
        if (updateSubscription != null)
            updateSubscription?.unsubscribe()
        super.onDestroy()
    }

    /**
     * Handles only RESULT_OK for request code 3. It confirms the autopay change with a snackbar,
     * then reloads the payment cards through PaymentCardTask. The response goes to the view
     * model's onCardsResponse together with a new status LiveData.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                3 -> {
                    //autopay updated successfully
                    val message = getString(R.string.autopay_updated_message)
                    UiUtils.showSnackbar(mainContentView, message, Snackbar.LENGTH_SHORT, mainContentView)
                    //For get card autopay contracts after update.
                    val cardDetailViewModel = viewModel
                    val successLiveData = MutableLiveData<Result>()
                    // Starting at NONE makes the observer attached below show progress as soon as
                    // it is active.
                    successLiveData.value = Result.NONE
                    val application: Application = cardDetailViewModel.getApplication()
                    val paymentMethodsTask = PaymentCardTask(application, "GB")
                    paymentMethodsTask.setEnabled(true)
                    // subscribeOn still moves the task onto the io scheduler even though it
                    // follows observeOn, and results come back on the main thread.
                    paymentMethodsTask.toObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                            { response ->
                                cardDetailViewModel.onCardsResponse(successLiveData, response)
                            },
                            ThrowableStatusAction6(successLiveData)
                        )
                    successLiveData.observe(this) { onUpdateStatusChanged(this, it) }
                }
            }
        }

    }
}
