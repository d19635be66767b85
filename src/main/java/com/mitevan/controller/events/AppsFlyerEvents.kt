/*
 * Sends a named event with no attributes to AppsFlyer, using the application context.
 */
package com.mitevan.controller.events

import com.appsflyer.AppsFlyerLib
import com.mitevan.view.BlaBlaApplication

object AppsFlyerEvents {
    fun logEvent(key: String) {
        AppsFlyerLib.getInstance().logEvent(BlaBlaApplication.getInstance().applicationContext, key, emptyMap())
    }
}
