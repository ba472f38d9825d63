package co.uk.zaltevel.android

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * Activity-level access to the [ViewModelStore] used by [androidx.lifecycle.ViewModelLazy] delegates.
 */
class ViewModelStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
    /**
     * Reads the store on each call, so a lazy delegate resolves it at first use.
     */
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
