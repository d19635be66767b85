/*
 * ViewModel that is itself a coroutine scope. Every coroutine launched from it runs on
 * mainContext, which is Dispatchers.Main unless another dispatcher is passed in, under one shared
 * parent Job. onCleared cancels that Job, so work started through launchJob stops with the
 * ViewModel.
 */
package com.mitevan.view.common

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

open class BaseViewModel(private var mainContext: CoroutineDispatcher = Dispatchers.Main) : ViewModel(), CoroutineScope {

    /**
     * Parent of every coroutine launched here. Once it is cancelled, any later launch starts
     * already cancelled.
     */
    private val job = Job()

    override val coroutineContext: CoroutineContext
        get() = mainContext + job

    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }

    open fun launchJob(start: CoroutineStart = CoroutineStart.DEFAULT, block: suspend CoroutineScope.() -> Unit): Job {
        return launch(coroutineContext, start) { block() }.apply {
            invokeOnCompletion { }
        }
    }
}
