package com.dorvitra.busapp.favourite

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Extension function for observe once for LiveData
 */
fun <T> LiveData<T>.observeOnce(lifecycleOwner: LifecycleOwner, observer: Observer<T>) {
    // Removed after its first delivery, or with the owner. If a value is already set, that value
    // is the one delivered.
    observe(lifecycleOwner, object : Observer<T> {

        override fun onChanged(t: T?) {
            observer.onChanged(t)
            removeObserver(this)
        }
    })
}
