/*
 * Wraps another observer of a load-favourite LiveData and passes it every value before reacting.
 * An EMPTY Result navigates away from the load-favourite page: to tariffs when the view model's
 * priceCheckStatus is also EMPTY, and otherwise to the location page with the label shown in a
 * popup. The observer unregisters itself on the first value that is not Result.NONE, so NONE keeps
 * it listening.
 */
package co.uk.zaltevel.android.firstBooking.fragments

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.dialogs.PopupDialog
import co.uk.zaltevel.android.model.Result

class LoadFavouriteObserver(
    private val delegate: Observer<Any?>,
    private val fragment: FirstBookingLoadFavouriteFragment,
    private val data: LiveData<*>
) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        delegate.onChanged(t)
        // Non-Result values fall to the else branch and also detach the observer.
        if (t is Result) {
            if (t == Result.EMPTY) {
                t.label.also {
                    if (fragment.viewModel.priceCheckStatus.value == Result.EMPTY) {
                        fragment.findNavController().navigate(R.id.action_loadFavouritePage_to_loadTariffsPage, null)
                    } else {
                        fragment.findNavController().navigate(R.id.action_loadFavouritePage_to_locationPage, null)
                        it?.let {
                            fragment.activity?.let { activity ->
                                PopupDialog.PopupDialogBuilder(activity).run {
                                    title = fragment.getString(R.string.info)
                                    message = it
                                    setPositiveButton(R.string.dismiss, null)
                                    show()
                                }
                            }
                        }
                    }
                }
            }

            if (t != Result.NONE) {
                data.removeObserver(this)
            }
        } else {
            data.removeObserver(this)
        }
    }
}
