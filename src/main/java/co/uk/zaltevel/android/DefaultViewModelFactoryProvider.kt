package co.uk.zaltevel.android

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/** Activity-level access to the default factory for ViewModels.  */
class DefaultViewModelFactoryProvider(private val activity: ComponentActivity) :
    () -> ViewModelProvider.Factory {
    /**
     * Reads the activity's factory on each call, so a lazy delegate gets it at first use.
     */
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
