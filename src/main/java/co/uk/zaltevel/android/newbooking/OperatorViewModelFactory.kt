package co.uk.zaltevel.android.newbooking

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Used to construct [OperatorRegistrationViewModel] which needs to get the operator ID when it is
 * constructed.
 */
class OperatorViewModelFactory(private val application: Application, private val operatorId: String) : ViewModelProvider.AndroidViewModelFactory(application) {

    /**
     * Creates a new instance of the given `Class`.
     *
     * @param modelClass a `Class` whose instance is requested
     * @param <T>        The type parameter for the ViewModel.
     * @return a newly created ViewModel
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {

        // isAssignableFrom matches when OperatorRegistrationViewModel is a subtype of modelClass.
        // A request for a supertype such as ViewModel therefore also gets this view model.
        val firstAssignableTypeOrNull = modelClass
                .takeIf { it.isAssignableFrom(OperatorRegistrationViewModel::class.java) }

        if (firstAssignableTypeOrNull != null) {
            return modelClass.cast(OperatorRegistrationViewModel(application, operatorId))!!
        }

        // Any other class is built by the default factory, which does not pass an operator id.
        return super.create(modelClass)

    }
}
