/*
 * Gives view models one coroutine launcher tied to viewModelScope, so work started through
 * launchUI ends with the view model and its failures go to the log.
 */
package com.xw.callshow.draroza.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.xw.callshow.draroza.util.PlayLogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class PlayBaseViewModel : ViewModel() {
    /** Runs the block on the main thread; an exception is logged, not thrown. */
    fun launchUI(block: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launch(Dispatchers.Main) {
        try {
            block()
        } catch (e: Exception) {
            // Only Exception subclasses are caught here; other Throwables still reach the scope.
            PlayLogUtils.e(e)
        }
    }
}
