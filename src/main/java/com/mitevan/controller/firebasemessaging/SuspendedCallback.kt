/*
 * Turns a Google Play services Task into a suspending call: the coroutine suspends until the
 * task's completion listener fires, then resumes with whatever the success or error mapper
 * returns, so failures arrive as values rather than exceptions.
 */
package com.mitevan.controller.firebasemessaging

import com.mitevan.utilities.Log
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

object SuspendedCallback {


  suspend fun <TASK, OUT> gmsTaskOnCompleteListener(task: Task<TASK>, callback: (task: TASK) -> OUT, errorCallback: (Exception?) -> OUT): OUT {
    return suspendCancellableCoroutine { continuation ->
      try {

        task.addOnCompleteListener {
          handleOnCompleteGmsResponse(it, continuation, callback, errorCallback)
        }

      } catch (e: Exception) {
        Log.exception(e)
      }
    }
  }

  /**
   * Runs once per task completion, so the continuation is resumed exactly once with the mapped
   * success or failure value.
   */
  private fun <TASK, OUT> handleOnCompleteGmsResponse(attestationResponse: Task<TASK>,
                                                      continues: CancellableContinuation<OUT>,
                                                      callback: (task: TASK) -> OUT,
                                                      errorCallback: (Exception?) -> OUT) {
    if (attestationResponse.isSuccessful) {
      continues.resume(callback(attestationResponse.result))
    } else {
      // The caller is resumed with the error value first; logging follows, and a missing exception
      // is logged as an empty Throwable.
      continues.resume(errorCallback(attestationResponse.exception))
      Log.exception(attestationResponse.exception ?: Throwable(""))
    }
  }

}
