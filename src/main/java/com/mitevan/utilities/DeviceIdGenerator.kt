/*
 * Returns one device id per process, kept in memory after the first call. The id is read from the
 * preferences. When none is stored there, a random 16-character alphanumeric id is created and
 * saved first.
 */
package com.mitevan.utilities

import org.apache.commons.lang3.RandomStringUtils

object DeviceIdGenerator {
    private val DEVICE_ID_LENGTH = 16
    private var deviceID: String? = null

    fun getDeviceId(): String {
        if (deviceID == null) {
            deviceID = BlaBlaPreferences.getInstance().deviceId

            // An empty stored value counts as missing and is replaced.
            if (deviceID == null || deviceID == "") {
                val generatedDeviceId = RandomStringUtils.randomAlphanumeric(DEVICE_ID_LENGTH)
                BlaBlaPreferences.getInstance().addDeviceId(generatedDeviceId)
                deviceID = generatedDeviceId
            }
        }

        return deviceID ?: ""
    }
}
