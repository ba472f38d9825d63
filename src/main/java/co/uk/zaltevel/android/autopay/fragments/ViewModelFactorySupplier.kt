/*
 * Gives the host activity's default view model factory to a fragment's lazy view model.
 */
package co.uk.zaltevel.android.autopay.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ViewModelFactorySupplier(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
    override fun invoke() = fragment.requireActivity().defaultViewModelProviderFactory
}
