/*
 * Result type holding either a non-null success value or the Throwable of a failure.
 */
package com.mitevan.controller.firebasemessaging

sealed class Single<out T> {
  class Success<T : Any> constructor(val data: T) : Single<T>()

  class Error(val exception: Throwable) : Single<Nothing>()
}
