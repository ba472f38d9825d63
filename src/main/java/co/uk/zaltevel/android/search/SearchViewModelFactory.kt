/*
 * Builds SearchViewModel with the crash logger and the two search flags, which the default factory
 * cannot supply, and hands any other class to AndroidViewModelFactory.
 */
package co.uk.zaltevel.android.search

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.uk.zaltevel.android.utils.CrashLogger

class SearchViewModelFactory(private val application: Application,
                             private val crashlyticsHelper: CrashLogger,
                             private val singleResultMode: Boolean,
                             private val showOnlyActive: Boolean
): ViewModelProvider.AndroidViewModelFactory(application) {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype such as ViewModel itself, and
        // that request gets a SearchViewModel too.
        if (modelClass.isAssignableFrom(SearchViewModel::class.java)) {
            return modelClass.cast(SearchViewModel(application, crashlyticsHelper, singleResultMode, showOnlyActive))!!
        }
        return super.create(modelClass)
    }
}
