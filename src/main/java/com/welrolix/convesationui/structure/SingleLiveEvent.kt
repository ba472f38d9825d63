/*
 * LiveData whose observers receive only non-null values, and each value is cleared after delivery.
 */
package com.welrolix.convesationui.structure

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class SingleLiveEvent<T> : MutableLiveData<T?>() {

    override fun observe(owner: LifecycleOwner, observer: Observer<in T?>) {
        super.observe(owner, Observer { t ->
            t?.let{
                observer.onChanged(it)
                // Posting null clears the delivered value, so later observation does not replay
                // it.
                postValue(null)
            }})
    }
}
