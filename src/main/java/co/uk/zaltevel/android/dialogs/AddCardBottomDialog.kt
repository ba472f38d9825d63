/*
 * Collects a payment card number and expiry date in a bottom sheet, checks them, and sends the
 * card through a chain of Rx requests, then emits the saved card's id on a subject. Views are
 * bound in onCreateView and listeners are wired in onActivityCreated, so the lateinit fields must
 * be set before any listener runs. The expiry is picked from a month grid and a year list: each
 * pick updates expiryMonth or expiryYear and rewrites the expiry text. On save, the text is parsed
 * again and those two fields are overwritten. Saving toggles a progress state until the response
 * or error callback ends it.
 */
package co.uk.zaltevel.android.dialogs

import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.adapters.ExpiryMonthAdapter
import co.uk.zaltevel.android.adapters.ExpiryYearAdapter
import co.uk.zaltevel.android.textwatchers.CardNumberFormatter
import co.uk.zaltevel.android.utils.CardExpiryValidator
import co.uk.zaltevel.android.utils.CardUtils
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.UserIdRepository
import co.uk.zaltevel.android.widgets.InformationMessageView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import ctt.uk.co.api.zaltevel.rest.models.data.enums.CardType
import java.text.DecimalFormat
import api.model.response.PaymentCardRefResponse
import api.client.rest.sdk.core.shared.validation.CardNumberValidator
import rx.subjects.PublishSubject

/**
 * When acceptedCardTypes is null, no acceptance check runs and the not-accepted message is never
 * shown; otherwise the detected scheme must be in the list.
 */
class AddCardBottomDialog(private var acceptedCardTypes: List<CardType>? = null) : BottomSheetDialogFragment() {

    private val cardUtils = UiUtils()
    private val cardTypeResolver = CardUtils()
    /**
     * Pads the expiry month to two digits when building the request string, so month 3 is sent as
     * "03".
     */
    private val expiryFormat = DecimalFormat("00")
    private val luhnValidator = CardNumberValidator()

    private lateinit var userUtils: UserIdRepository
    private lateinit var cancelButton: TextView
    private lateinit var saveButton: Button
    private lateinit var cardNumberLayout: TextInputLayout
    private lateinit var cardNumberEditText: TextInputEditText
    private lateinit var cardExpiryLayout: TextInputLayout
    private lateinit var cardExpiryEditText: TextInputEditText
    private lateinit var cardExpirySelector: View
    private lateinit var bottomBarProgressBar: ProgressBar
    private lateinit var bottomBarContent: RelativeLayout
    private lateinit var errorMessage: TextView
    private lateinit var cardNotAccepted: InformationMessageView
    /**
     * Receives the saved card's paymentCardId after a successful response.
     */
    private val cardSavedSubject: PublishSubject<String> = PublishSubject.create()
    private lateinit var yearRecyclerView: RecyclerView
    private lateinit var monthRecyclerView: RecyclerView
    /**
     * Set by the year and month pickers, then replaced on save by the values that
     * CardExpiryValidator parses from the text field.
     */
    private var expiryYear: Int? = null
    private var expiryMonth: Int? = null

    @Keep
    companion object {
        val TAG = AddCardBottomDialog::class.java.simpleName
        val MAX_CARD_NUMBER_LENGTH = 20
        /**
         * Together with MAX_CARD_NUMBER_LENGTH, forms the inclusive range 12..20 of digits that
         * onSaveClicked accepts before it runs the checksum.
         */
        val MIN_CARD_NUMBER_LENGTH = 12
    }

    /**
     * Callers subscribe here to get the paymentCardId of each card saved successfully; the subject
     * only emits from onPaymentResponse.
     */
    fun getCardSavedSubject(): PublishSubject<String> {
        return cardSavedSubject
    }

    fun getAcceptedCardTypes(): List<CardType>? {
        return acceptedCardTypes
    }

    /**
     * Relies on onCreateView having already assigned every view field, because all listeners below
     * use them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The formatter is added before the detection watcher, and the detection watcher strips
        // whitespace, so any spaces the formatter inserts do not affect scheme matching.
        cardNumberEditText.addTextChangedListener(CardNumberFormatter())
        cardNumberEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                val length = charSequence.length
                val defaultMarker = R.drawable.card_generic_small

                // The length counts the text as typed, including any spacing, so detection starts
                // once four characters are present; fewer characters reset the icon to the generic
                // one and hide the not-accepted notice.
                if (length >= 4) {
                    val unformattedText = charSequence.toString().replace("\\s+".toRegex(), "")

                    // default unknown
                    var drawableId = defaultMarker
                    // The first matching prefix wins, so order matters: "5018" fails the
                    // MasterCard pattern, because 0 is outside 5[1-5], and falls through to
                    // MAESTRO, while "5412" is MASTERCARD.
                    val type = when {

                        // check ELECTRON before VISA
                        "^(4026|417500|4508|4844)".toRegex().containsMatchIn(unformattedText) -> {
                            CardType.ELECTRON
                        }
                        "^4".toRegex().containsMatchIn(unformattedText) -> {
                            CardType.VISA
                        }
                        "^5[1-5][0-9]{2,14}".toRegex().containsMatchIn(unformattedText) -> {
                            CardType.MASTERCARD
                        }
                        "^3[47][0-9]{2,13}".toRegex().containsMatchIn(unformattedText) -> {
                            CardType.AMEX
                        }
                        "^6(?:011|5[0-9]{2})".toRegex().containsMatchIn(unformattedText) -> {
                            CardType.DISCOVER
                        }
                        "^(5018|5020|5038|6304|6759|6761|6763)".toRegex().containsMatchIn(unformattedText) -> {
                            CardType.MAESTRO
                        }
                        else -> {
                            CardType.UNKNOWN
                        }
                    }

                    val maybeDrawableId = when (type) {
                        CardType.MASTERCARD -> R.drawable.card_mastercard
                        CardType.VISA -> R.drawable.card_visa
                        CardType.ELECTRON -> R.drawable.card_electron
                        CardType.AMEX -> R.drawable.card_amex
                        CardType.DISCOVER -> R.drawable.card_discover
                        CardType.MAESTRO -> R.drawable.card_maestro
                        else -> null
                    }

                    // Unknown schemes map to null in the lookup above and fall back to the generic
                    // card icon.
                    drawableId = maybeDrawableId ?: defaultMarker

                    cardNumberEditText.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0)

                    if (getAcceptedCardTypes() != null) {
                        // Acceptance uses cardTypeResolver on the raw text rather than the regex
                        // result above, so the icon and the acceptance check come from separate
                        // detections.
                        val myType = cardTypeResolver.detectCardScheme(charSequence.toString())
                        if (!getAcceptedCardTypes()!!.contains(myType)) {
                            val cardDisplayName = when (myType) {
                                CardType.VISA -> "Visa"
                                CardType.ELECTRON -> "Electron"
                                CardType.MASTERCARD -> "MasterCard"
                                CardType.MAESTRO -> "Maestro"
                                CardType.AMEX -> "AMEX"
                                CardType.DISCOVER -> "Discover"
                                // the card type declared between MAESTRO and AMEX
                                else -> if (myType.ordinal == 4) "NCP" else null
                            }
                            // The chosen display name is inserted into the localized not-accepted
                            // string and shown under the number field.
                            cardNotAccepted.setMessage(getString(R.string.book_parking_payment_method_not_accepted, cardDisplayName))
                            cardNotAccepted.visibility = View.VISIBLE
                        }
                    }
                } else {
                    cardNumberEditText.setCompoundDrawablesWithIntrinsicBounds(defaultMarker, 0, 0, 0)
                    cardNotAccepted.visibility = View.GONE
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })

        // Touches on the expiry field are routed through CardDialogTouchListener, which receives
        // this dialog.
        cardExpiryEditText.setOnTouchListener(CardDialogTouchListener(this))

        // The month and year picker panel is visible only while the expiry field has focus.
        cardExpiryEditText.setOnFocusChangeListener { _, hasFocus ->
            cardExpirySelector.visibility = if (hasFocus) View.VISIBLE else View.GONE
        }

        // Twelve months in four columns give a three-row grid.
        monthRecyclerView.layoutManager = GridLayoutManager(context, 4)
        val monthAdapter = ExpiryMonthAdapter(12)

        monthRecyclerView.adapter = monthAdapter

        // On click listener for months
        monthAdapter.getMonthSelectedObservable().subscribe({ onMonthSelected(it) })

        // Recycler view for years
        yearRecyclerView.layoutManager = LinearLayoutManager(context)
        val yearAdapter = ExpiryYearAdapter(20)
        yearRecyclerView.adapter = yearAdapter

        yearAdapter.getYearClicks().subscribe({ onYearSelected(it) })

        cancelButton.setOnClickListener { dismiss() }
        saveButton.setOnClickListener { onSaveClicked(this, it) }

    }

    /**
     * Gives the expiry field focus without opening the soft keyboard, so the focus listener shows
     * the picker panel instead of text input; the keyboard is also hidden explicitly in case it
     * was already open.
     */
    fun onExpiryTouched(view: View, event: MotionEvent) {
        cardExpiryEditText.requestFocus()
        cardExpiryEditText.setShowSoftInputOnFocus(false)
        UiUtils.hideKeyboardFromView(context, cardExpiryEditText)
    }

    /**
     * If no year has been picked yet, the year part of the text is left blank.
     */
    private fun onMonthSelected(month: String) {
        expiryMonth = Integer.valueOf(month)
        updateExpiryText(month, if (expiryYear != null) expiryYear!!.toString() else "")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        super.onCreateView(inflater, container, savedInstanceState)

        // Inflated with attachToRoot false because the fragment attaches the returned view itself.
        val view = inflater.inflate(R.layout.dialog_add_card, container, false)

        userUtils = UserIdRepository(context)

        cancelButton = view.findViewById(R.id.cancelButton)
        saveButton = view.findViewById(R.id.saveButton)
        cardExpirySelector = view.findViewById(R.id.card_expiry_selector)
        cardExpiryLayout = view.findViewById(R.id.cardExpiryLayout)
        cardExpiryEditText = view.findViewById(R.id.cardExpiry)
        yearRecyclerView = view.findViewById(R.id.year_recycler_view)
        monthRecyclerView = view.findViewById(R.id.month_recycler_view)
        cardNumberLayout = view.findViewById(R.id.cardNumberLayout)
        cardNumberEditText = view.findViewById(R.id.cardNumber)
        errorMessage = view.findViewById(R.id.errorMessage)
        cardNotAccepted = view.findViewById(R.id.cardNotAccepted)
        bottomBarProgressBar = view.findViewById(R.id.bottomBarProgressBar)
        bottomBarContent = view.findViewById(R.id.bottomBarContent)

        // FLAG_SECURE keeps the card details out of screenshots and non-secure displays;
        // ADJUST_RESIZE shrinks the window so the keyboard does not cover the fields.
        dialog?.let {
            val window = it.window
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            window?.setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE)

            // dismiss the dialog once its bottom sheet has been hidden
            it.setOnShowListener { dialogInterface ->
                val bottomSheetDialog = dialogInterface as BottomSheetDialog
                // The bottom sheet container exists only once the dialog is shown, which is why
                // the callback is attached inside the show listener.
                val bottomSheetInternal =
                        bottomSheetDialog.findViewById<View>(co.uk.zaltevel.android.R.id.design_bottom_sheet) as FrameLayout?
                bottomSheetInternal?.let { sheet ->
                    BottomSheetBehavior
                            .from(sheet)
                            .setBottomSheetCallback(object : BottomSheetCallback() {
                                override fun onStateChanged(bottomSheet: View, newState: Int) {
                                    if (BottomSheetBehavior.STATE_HIDDEN == newState) {
                                        dialogInterface.dismiss()
                                    }
                                }

                                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                                }
                            })
                }
            }
        }

        return view
    }

    /**
     * Validates both fields and only starts the save when no field error is found; the last
     * failing check decides which field gets focus, so an expiry error takes focus over a
     * card-number error.
     */
    private fun onSaveClicked(view: AddCardBottomDialog, v: View) {
        cardExpirySelector.visibility = View.GONE

        // Dismiss soft keyboards
        UiUtils.hideKeyboardFromView(view.context, cardExpiryEditText)
        UiUtils.hideKeyboardFromView(view.context, cardNumberEditText)

        // Grab the field values

        val cardNum = cardNumberEditText.text.toString().trim().replace("\\s+".toRegex(), "")
        val monthYear = cardExpiryEditText.text.toString().trim()

        var focusView: View? = null

        // Reset all the errors
        errorMessage.visibility = View.GONE
        // Clears errors left by a previous attempt before the checks run again.
        cardNumberLayout.error = ""
        cardExpiryLayout.error = ""

        //Card Number
        if (TextUtils.isEmpty(cardNum)) {
            cardNumberLayout.error = view.getString(R.string.error_field_required)
            val error = cardNumberLayout.findViewById<TextView>(R.id.textinput_error)
            // Adds 4dp of top padding above the error text shown under the number field.
            error?.setPadding(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, view.resources.displayMetrics).toInt(), 0, 0)

            focusView = cardNumberEditText
        }

        var valid = true
        // Numbers outside 12..20 digits fail without running the checksum.
        if (cardNum.length !in (AddCardBottomDialog.MIN_CARD_NUMBER_LENGTH..AddCardBottomDialog.MAX_CARD_NUMBER_LENGTH)) {
            valid = false
        } else {
            // Luhn checksum, doubling every second digit from the right
            try {
                var sum = 0
                var doubleDigit = false
                for (i in cardNum.length - 1 downTo 0) {
                    // A non-digit character makes parseInt throw, and the catch below marks the
                    // number invalid.
                    var digit = Integer.parseInt(cardNum.substring(i, i + 1))
                    if (doubleDigit) {
                        digit *= 2
                        if (digit > 9) {
                            // Doubled digits above 9 are reduced to the sum of their digits: 7
                            // doubled is 14, and 14 % 10 + 1 gives 5, which equals 1 + 4.
                            digit = digit % 10 + 1
                        }
                    }
                    sum += digit
                    doubleDigit = !doubleDigit
                }
                if (sum % 10 != 0) {
                    valid = false
                }
            } catch (e: NumberFormatException) {
                valid = false
            }
        }

        if (!valid) {
            cardNumberLayout.error = view.getString(R.string.activity_card_details_invalid_number)
            focusView = cardNumberEditText
        }

        // cardExpiry
        val validator = CardExpiryValidator(monthYear, '/')
        // The parsed month and year replace the picker values, so the request uses what is
        // actually in the text field.
        expiryMonth = validator.month
        expiryYear = validator.year
        if (validator.hasError()) {
            cardExpiryLayout.error = validator.getErrorMessage(view.requireContext())
            focusView = cardExpiryEditText
        }

        // process...
        if (focusView != null) {
            focusView.requestFocus()
        } else {
            // Disables the inputs and shows the progress bar until onPaymentResponse or
            // onSaveError turns it off.
            setSaving(true)
            val cardNum = cardNumberEditText.text.toString().trim().replace("\\s+".toRegex(), "")
            // Month 3 becomes "03", followed by "-" and the year.
            val expiry = expiryFormat.format(expiryMonth) + "-" + expiryYear

            // Each step's output feeds the next: the user id goes into the tokenise request and
            // that result into the payment-card request. An error at any stage goes to
            // onSaveError.
            userUtils.getUserId()
                    .flatMap(TokeniseCardRequestFunc(this, cardNum, expiry))
                    .flatMap(PaymentCardRequestFunc(this, expiry))
                    .subscribe({ onPaymentResponse(this, it) }, { onSaveError(it) })
        }
    }

    /**
     * Ends the saving state, closes the dialog, and shows the throwable's message through UiUtils.
     */
    private fun onSaveError(throwable: Throwable?) {
        setSaving(false)
        dialog?.dismiss()
        UiUtils.showThrowableMessage(activity, throwable, true)
    }

    private fun onPaymentResponse(view: AddCardBottomDialog, postPaymentCardResponse: PaymentCardRefResponse) {
        setSaving(false)
        // A success clears both fields, emits the new card id to subscribers, and closes the
        // dialog. A failure with listed errors shows the first error inline and keeps the dialog
        // open for another try. A failure without errors closes the dialog and shows a generic
        // message.
        if (postPaymentCardResponse.isSuccess) {
            view.cardNumberEditText.setText("")
            view.cardExpiryEditText.setText("")
            view.cardSavedSubject.onNext(postPaymentCardResponse.paymentCardId)
            view.dialog?.dismiss()
        } else {
            val errors = postPaymentCardResponse.errors
            if (errors != null && errors.isNotEmpty()) {
                errorMessage.text = errors[0].errorMessage
                errorMessage.visibility = View.VISIBLE
            } else {
                view.dialog?.dismiss()
                UiUtils.showThrowableMessage(activity, null, true)
            }
        }
    }

    private fun updateExpiryText(month: String, year: String) {
        // A single-digit month is zero-padded, so "3" becomes "03"; an empty month shows as "00".
        val mon = if (month != "") String.format("%02d", month.toInt()) else "00"
        val value = getString(R.string.expiry_format, mon, year)
        val spannable = SpannableString(value)
        // If the formatted expiry string contains a slash, only that character is tinted light
        // grey.
        val index = spannable.toString().indexOf('/')

        if (index >= 0) {
            spannable.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.lightgrey)),
                    index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        cardExpiryEditText.setText(spannable)
    }

    private fun setSaving(isLoading: Boolean) {
        cardExpiryEditText.isEnabled = !isLoading
        cardNumberEditText.isEnabled = !isLoading
        // INVISIBLE instead of GONE keeps the bottom bar's height, so the layout does not jump
        // when the progress bar and the buttons swap.
        bottomBarProgressBar.visibility = if (isLoading) View.VISIBLE else View.INVISIBLE
        bottomBarContent.visibility = if (isLoading) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Stores the picked year and re-renders the text, keeping any month already picked; with no
     * month the text shows "00".
     */
    private fun onYearSelected(year: String) {
        this.expiryYear = Integer.valueOf(year)
        updateExpiryText(if (this.expiryMonth != null) this.expiryMonth.toString() else "", year)
    }

}
