/*
 * Reacts to a payment-method request's Result for FirstBookingPaymentOptionsFragment. NONE shows
 * loading, and DEFAULT picks the card whose cardId equals methodId from the view model's
 * paymentMethods. EMPTY shows the label in a popup whose dismiss button navigates up. It never
 * removes itself, so it keeps reacting to later values.
 */
package co.uk.zaltevel.android.firstBooking.fragments

import androidx.navigation.fragment.NavHostFragment
import androidx.lifecycle.Observer
import app.account.model.PaymentCard
import app.account.model.IdHolder
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.dialogs.PopupDialog
import co.uk.zaltevel.android.model.Result

// this will listen for changes on the live data we provide
class PaymentMethodObserver<T>(
        private val fragment: FirstBookingPaymentOptionsFragment,
        private val methodId: String
) : Observer<T> {

    override fun onChanged(t: T) {
        if (t == Result.NONE) {
            fragment.showLoading(true)
        } else if (t == Result.DEFAULT) {
            fragment.showLoading(false)
            // paymentMethods must already be loaded; the !! throws otherwise. Entries with id 1
            // are cast to PaymentCard, and if no cardId matches, paymentMethod becomes null.
            val returnCards: List<IdHolder> = fragment.viewModel.paymentMethods.value!!

            fragment.viewModel.sessionBuilder.paymentMethod.value = returnCards
                .filter { it.id == 1 }
                .map { it as PaymentCard }
                .find { it.cardId == methodId }

            fragment.viewModel.isAddingPaymentMethod.value = false
        } else if (t == Result.EMPTY && fragment.activity != null) {
            fragment.showLoading(false)
            fragment.activity?.let {
                PopupDialog.PopupDialogBuilder(it).run {
                    setTitle(R.string.info)
                    message = (t as Result).label
                    setPositiveButton(R.string.dismiss) { _, _ -> NavHostFragment.findNavController(fragment).navigateUp() }
                    show()
                }
            }
        }
    }
}
