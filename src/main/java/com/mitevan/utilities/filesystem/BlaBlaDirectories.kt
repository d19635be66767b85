/*
 * Reads and writes a device id kept in a text file in the app's external directory. storeDeviceId
 * writes the given id only when the file does not exist yet. If the file exists, it reads the file
 * through getDeviceId and writes that content back unchanged.
 */
package com.mitevan.utilities.filesystem

import com.mitevan.controller.FilesController
import org.json.JSONException
import java.io.BufferedReader
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader

object BlaBlaDirectories {

    const val DEVICE_ID_FILE: String = "deviceId.txt"

    /**
     * Returns null when reading fails, including when the file does not exist.
     */
    fun getDeviceId(): String? {
        try {
            // The directory is the plain concatenation of three FilesController values, so any
            // path separators must come from those values.
            val deviceIdFile = File(FilesController.sdCardDirectory + FilesController.BLABLA_PATH + FilesController.BLABLA_ROOT_PATH, DEVICE_ID_FILE)
            val fStream = FileInputStream(deviceIdFile)
            val inStream = DataInputStream(fStream)
            val sBuffer = BufferedReader(InputStreamReader(inStream))
            var line: String? = sBuffer.readLine()
            val resultBuffer = StringBuilder()
            // Lines are joined with no separator. A file holding "ab", a line break and "cd"
            // yields "abcd", and a trailing line break is dropped.
            while (line != null) {
                resultBuffer.append(line)
                line = sBuffer.readLine()
            }

            inStream.close()
            return resultBuffer.toString()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }

    fun storeDeviceId(deviceId: String) {
        try {
            // The directories are created first, because createNewFile fails with an IOException
            // when the parent directory is missing.
            FilesController.getInstance().createExternalDirectories()
            var deviceId = deviceId
            val deviceIdFile = File(FilesController.sdCardDirectory + FilesController.BLABLA_PATH + FilesController.BLABLA_ROOT_PATH, DEVICE_ID_FILE)
            if (!deviceIdFile.exists()) {
                deviceIdFile.createNewFile()
            } else {
                // An existing file keeps the id already stored in it
                deviceId = getDeviceId() ?: ""
            }

            // Opening the stream truncates the file, and the id is then written as UTF-8 bytes.
            val fos = FileOutputStream(deviceIdFile)
            fos.write(deviceId.toByteArray())
            fos.close()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
