/*
 * Copies every key and value of an Android Bundle into a MoEngage Properties object in two passes,
 * first into a HashMap and then one attribute per entry.
 */
package com.mitevan.controller.events

import android.os.Bundle
import com.moengage.core.Properties

object ConvertBundleToMap {
    fun convert(params: Bundle): Properties {
        var map = HashMap<String, Any?>()
        val iterator = params.keySet().iterator()
        while (iterator.hasNext()) {
            val key = iterator.next()
            map[key] = params.get(key)
        }

        val properties = Properties()

        // Attributes are added in HashMap iteration order, not in the Bundle's key order.
        map.entries.forEach {
            properties.addAttribute(it.key, it.value)
        }
        return properties
    }
}
