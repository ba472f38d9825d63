package co.uk.zaltevel.android.firstBooking.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.model.IdHolder
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.firstBooking.adapters.FirstBookingPaymentAdapter
import co.uk.zaltevel.android.widgets.InformationMessageView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import rx.Subscription
import rx.subjects.PublishSubject
import java.util.ArrayList

/**
 * Dialog shown when the user would like to select from their available payment methods.
 */
class FirstBookingPaymentDialog : BottomSheetDialogFragment() {

    companion object {
        /**
         * Zero equals DialogFragment.STYLE_NORMAL, so only the theme passed with it changes the
         * dialog's look.
         */
        const val NO_FLAG = 0
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var informationMessage: InformationMessageView

    private var showWarning : Boolean = false

    // Subscriptions to the adapter's click streams, replaced each time the
    // dialog is attached to an activity.
    private var selectionSubscription : Subscription? = null
    private var addCardSubscription : Subscription? = null

    // The selected payment method for this dialog. We populate the adapter
    // with this when we attach.
    private var selectedPaymentMethod : IdHolder? = null
    private var allPaymentMethods : List<IdHolder> = arrayListOf()

    // Subjects which listeners can observe for our selection events.
    private val paymentMethodSubject : PublishSubject<IdHolder> = PublishSubject.create()
    private val addCardSubject : PublishSubject<Void?> = PublishSubject.create()

    // Adapter which shows the payment methods and holds on to selections.
    private val paymentAdapter = FirstBookingPaymentAdapter()

    /**
     * The add card option has been chosen.
     */
    fun notifyAddCardSelected(ignoredClick: Boolean?) {
        addCardSubject.onNext(null)
    }

    /**
     * The listener is told before dismiss, and the choice is kept so a later attach shows it as
     * selected.
     */
    private fun onPaymentMethodChosen(paymentMethod : IdHolder) {
        selectedPaymentMethod = paymentMethod
        paymentMethodSubject.onNext(paymentMethod)
        dismiss()
    }

    /**
     * Return the subject which notifies a listener when payment card add tapped.
     */
    fun getAddCardSelectedListener(): PublishSubject<Void?> {
        return addCardSubject
    }

    /**
     * Return the subject which notifies a listener when payment method has been selected.
     */
    fun getPaymentMethodSelectedListener(): PublishSubject<IdHolder> {
        return paymentMethodSubject
    }

    fun setPaymentMethods(paymentMethods : ArrayList<IdHolder>) {
        allPaymentMethods = paymentMethods
        paymentAdapter.setPaymentMethods(allPaymentMethods)
        paymentAdapter.notifyDataSetChanged()
    }

    /**
     * Read only in onActivityCreated, so it must be set before the dialog is attached to take
     * effect.
     */
    fun setSelectedPaymentMethod(paymentMethod : IdHolder) {
        selectedPaymentMethod = paymentMethod
    }

    /**
     * Applied when the view is created, so a call after that leaves the warning as it is.
     */
    fun setShowWarning(show : Boolean) {
        showWarning = show
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Runs after onCreateView, so the lateinit views set there are ready here.
        recyclerView.layoutManager = LinearLayoutManager(requireContext())

        // Populate the adapter with the payment methods and the current selection.
        paymentAdapter.setPaymentMethods(allPaymentMethods)
        paymentAdapter.setSelectedPaymentMethod(selectedPaymentMethod)

        // Replace any previous subscriptions with new ones.
        selectionSubscription?.unsubscribe()
        selectionSubscription = paymentAdapter.paymentMethodClicks.subscribe {
            onPaymentMethodChosen(it)
        }

        addCardSubscription?.unsubscribe()
        addCardSubscription = paymentAdapter.addPaymentClicks.subscribe {
            notifyAddCardSelected(it)
        }

        recyclerView.adapter = paymentAdapter

        informationMessage.setStyle(3)
        informationMessage.setMessageResId(R.string.change_vehicle_corporate_error)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(NO_FLAG, R.style.DialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.dialog_first_booking_select_payment, container, false)

        recyclerView = view.findViewById(R.id.recycler_payment_methods) as RecyclerView
        informationMessage = view.findViewById(R.id.first_booking_payments_warning) as InformationMessageView
        informationMessage.visibility = if (showWarning) View.VISIBLE else View.GONE

        // The framework creates the dialog before asking for its view, so dialog is non-null here.
        dialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        dialog!!.setOnShowListener(ExpandSheetOnShowAction.INSTANCE)

        return view
    }
}
