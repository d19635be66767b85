package com.renvedex.mobile.core.utils

// Logging is a no-op.
fun log(tag: String, message: String) {}

/**
 * Overloads without a tag or for JSON bodies; all discard their input, so callers may log freely.
 */
fun log(message: String) {}

fun logJson(tag: String, json: String) {}

fun logJson(json: String) {}
