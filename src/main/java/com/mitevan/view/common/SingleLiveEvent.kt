/*
 * Wraps every observer so that delivery depends on one shared pending flag: setValue raises it,
 * and the first wrapped observer to run clears it and passes the value on.
 */
package com.mitevan.view.common

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A MutableLiveData that hands each value to its observers only once: a value set or posted is
 * delivered to the first observer that sees it, and an observer that starts observing later (for
 * example after a configuration change) does not get it again. With several observers only one of
 * them receives each value.
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {

    private val pending = AtomicBoolean(false)

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner) { value ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(value)
            }
        }
    }

    @MainThread
    override fun setValue(value: T?) {
        pending.set(true)
        super.setValue(value)
    }
}
