package co.uk.zaltevel.android.firstBooking.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.activityViewModels

import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.firstBooking.FirstBookingViewModel
import co.uk.zaltevel.android.model.Result
import co.uk.zaltevel.android.utils.MoneyFormatter
import co.uk.zaltevel.android.utils.UiUtils

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputEditText

import api.model.response.AdditionalRcResponse

class DiscountCodeDialog : BottomSheetDialogFragment() {

    private lateinit var applyButton: Button
    private lateinit var discountCodeEditText: TextInputEditText
    private lateinit var appliedCodesLayout: LinearLayout
    private lateinit var discountCodeText: TextView
    private lateinit var removeButton: Button
    private lateinit var content: View
    private lateinit var discountProgress: View

    private val viewModel by activityViewModels<FirstBookingViewModel>()

    private val priceFormatter = MoneyFormatter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.dialog_first_booking_discount_code, container, false)

        applyButton = view.findViewById(R.id.apply_button)
        discountCodeEditText = view.findViewById(R.id.discount_code_edit_text)

        appliedCodesLayout = view.findViewById(R.id.applied_codes_layout)
        discountCodeText = view.findViewById(R.id.discount_code_text)
        removeButton = view.findViewById(R.id.remove_button)
        discountProgress = view.findViewById(R.id.discount_loading)
        content = view.findViewById(R.id.content)

        dialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        dialog!!.setOnShowListener(ExpandSheetOnShowHandler.INSTANCE)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val discountCode = viewModel.sessionBuilder.couponCode.value
        val adHcResponse = viewModel.priceCheckResponse.value
        val costs = adHcResponse?.session?.costs

        // The applied-code row is shown only when a code is set and the price check reports a
        // positive promo discount. A missing response, missing costs or a zero discount hides it.
        if (discountCode != null && costs != null && costs.promoDiscountPrice > 0) {
            val discount = priceFormatter.format(costs.promoDiscountPrice)
            discountCodeText.text = getString(R.string.first_booking_discount_string, discountCode, discount)
            appliedCodesLayout.visibility = View.VISIBLE
        } else {
            appliedCodesLayout.visibility = View.GONE
        }

        applyButton.setOnClickListener(this::onApplyClicked)
        removeButton.setOnClickListener(this::onRemoveClicked)
    }

    private fun onRemoveClicked(view: View) {
        // Content is hidden before the code changes, so nothing can be clicked while validation
        // runs.
        setLoading(true)
        viewModel.sessionBuilder.setCouponCode(null)

        // The booking is priced again without the code. The observer is tied to the view
        // lifecycle, so it stops receiving results once the dialog's view is destroyed.
        viewModel.loadPriceCheck().observe(viewLifecycleOwner) {
            onRemoveResult(it)
        }
    }

    private fun onRemoveResult(res: Result) {
        // DEFAULT dismisses the dialog and EMPTY makes it cancellable again. Any other result
        // makes it non-cancellable, and only EMPTY or a rejected code undoes that.
        when (res) {
            Result.DEFAULT -> {
                setLoading(false)
                dialog?.dismiss()
            }
            Result.EMPTY -> {
                setLoading(false)
                // Allow cancelling the dialog again now that loading has finished.
                dialog?.setCancelable(true)
            }
            else -> {
                dialog?.setCancelable(false)
            }
        }
    }

    private fun onApplyClicked(view: View) {
        setLoading(true)

        // Keep the current discount code and price check response so they can be
        // restored if the new discount code is not accepted.
        val oldDiscountCode = viewModel.sessionBuilder.couponCode.value
        val oldAdHcResponse = viewModel.priceCheckResponse.value

        // The snapshot above is read before this call, so it holds the values from before the new
        // code. An empty field passes "" here, not null.
        viewModel.sessionBuilder.setCouponCode(discountCodeEditText.text.toString())
        viewModel.loadPriceCheck().observe(viewLifecycleOwner) {
            onApplyResult(oldDiscountCode, oldAdHcResponse, it)
        }
    }

    private fun onApplyResult(
        oldDiscountCode: String?,
        oldAdHcResponse: AdditionalRcResponse?,
        res: Result
    ) {
        when (res) {
            Result.DEFAULT -> {
                // Acceptance is judged from parkingSession's costs, not from priceCheckResponse. A
                // missing session or missing costs counts as a discount of 0.
                val response = viewModel.session.value
                val costs = response?.costs
                val discount = costs?.promoDiscountPrice ?: 0

                // A code is accepted only if it yields a positive discount. For example,
                // promoDiscountPrice 0 shows the error and restores the old code.
                if (discount > 0) {
                    // If the discount code was applied successfully then reset the text field
                    // and close the dialog.
                    discountCodeEditText.setText("")
                    // Loading is not turned off here because the dialog closes.
                    dialog?.dismiss()
                } else {
                    // If the discount code wasn't valid (i.e. it gave no discount) then show
                    // an error.
                    setLoading(false)

                    // Reset the discount code back to what it was before we tried to apply this one.
                    viewModel.sessionBuilder.setCouponCode(oldDiscountCode)
                    viewModel.priceCheckResponse.value = oldAdHcResponse
                    // Allow cancelling the dialog again now that loading has finished.
                    dialog?.setCancelable(true)

                    // Show an error saying the discount code is invalid.
                    UiUtils.showInfoDialog(
                        requireActivity(),
                        getString(R.string.first_booking_discount_error)
                    )
                }
            }
            // EMPTY restores the old code and response just like a rejected code, but shows no
            // error dialog.
            Result.EMPTY -> {
                setLoading(false)
                // Reset the discount code back to what it was before we tried to apply this one.
                viewModel.sessionBuilder.setCouponCode(oldDiscountCode)
                viewModel.priceCheckResponse.value = oldAdHcResponse
                // Allow cancelling the dialog again now that loading has finished.
                dialog?.setCancelable(true)
            }
            else -> {
                dialog?.setCancelable(false)
            }
        }
    }

    /**
     * Content and progress are toggled together so exactly one of them is visible.
     */
    private fun setLoading(showLoading: Boolean) {
        if (showLoading) {
            content.visibility = View.GONE
            discountProgress.visibility = View.VISIBLE
        } else {
            content.visibility = View.VISIBLE
            discountProgress.visibility = View.GONE
        }
    }

    companion object {
        const val NO_STYLE = 0
    }
}
