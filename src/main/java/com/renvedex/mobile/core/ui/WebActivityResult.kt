/*
 * Holds an activity result's request code, result code and optional extras bundle.
 */
package com.renvedex.mobile.core.ui

import android.os.Bundle

data class WebActivityResult(val requestCode: Int, val resultCode: Int, val bundle: Bundle?)
