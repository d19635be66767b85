/*
 * Fetches the Firebase Cloud Messaging token on the IO dispatcher and suspends until the Play
 * services task completes, returning the outcome as Single instead of throwing.
 */
package com.mitevan.controller.firebasemessaging

import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FirebaseToken {
  suspend fun getToken(): Single<String> {

    return withContext(Dispatchers.IO) {
      val token = FirebaseMessaging.getInstance().token
      SuspendedCallback.gmsTaskOnCompleteListener(task = token, callback = ::success, errorCallback = ::error)
    }
  }

  private fun error(exception: Exception?): Single.Error {
    // A failed task with no exception still yields Error, with a message-less Throwable.
    return Single.Error(exception ?: Throwable(""))
  }

  private fun success(value: String?): Single.Success<String> {
    // A null token is still reported as Success rather than Error.
    return Single.Success(value ?: "")
  }

}
