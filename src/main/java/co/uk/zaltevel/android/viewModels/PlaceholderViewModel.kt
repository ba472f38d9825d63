/*
 * An AndroidViewModel holding one private status LiveData that accepts any value, with no methods.
 */
package co.uk.zaltevel.android.viewModels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class PlaceholderViewModel(application: Application) : AndroidViewModel(application) {
    private val status = MutableLiveData<Any>()
}
