package co.uk.zaltevel.android.utils

import androidx.annotation.Keep
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import co.uk.zaltevel.android.model.Result

class LiveDataUtils {
    @Keep
    companion object {
        /**
         * Observe a live data source, removing the observer once a value other than [Result.NONE] arrives.
         *
         * @param lifecycleOwner The LifecycleOwner which controls the observer
         * @param action Invoked with the error message when [Result.EMPTY] is observed.
         */
        fun <T> LiveData<T>.observeOnce(lifecycleOwner: LifecycleOwner, action: ((String) -> Unit)? = null, observer: Observer<T>) {
            // The wrapper removes itself from this LiveData, so the caller keeps no reference to
            // detach.
            observe(lifecycleOwner, ObserveOnceObserver(observer, action, this))
        }
    }

    private class ObserveOnceObserver<T> constructor(
        private val observer: Observer<T>,
        private val action: ((String) -> Unit)?,
        private val data: LiveData<T>
    ) : Observer<T> {
        override fun onChanged(t: T) {
            // The wrapped observer always receives the value first, including NONE, before any
            // removal.
            observer.onChanged(t)
            // Non-Result values detach after the first delivery. For a Result, NONE keeps
            // observing, EMPTY runs the action with its error message then detaches, and anything
            // else detaches.
            if (t is Result) {
                when {
                    t == Result.EMPTY -> {
                        action?.invoke(t.label)
                        data.removeObserver(this)
                    }
                    t != Result.NONE -> data.removeObserver(this)
                }
            } else {
                data.removeObserver(this)
            }
        }
    }
}
