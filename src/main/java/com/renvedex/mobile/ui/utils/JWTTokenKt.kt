@file:JvmName("JWTTokenKt")

package com.renvedex.mobile.ui.utils

/**
 * returns `true` when lambda call throws an exception
 */
private inline fun <T> List<T>.anyThrows(block: (T) -> Unit): Boolean {
    // Stops at the first element whose block throws, so later elements are not visited. An empty
    // list returns false.
    for (e in this) {
        try {
            block(e)
        } catch (e: Exception) {
            // Only Exception is caught, so an Error thrown by the block still propagates.
            return true
        }
    }
    return false
}
