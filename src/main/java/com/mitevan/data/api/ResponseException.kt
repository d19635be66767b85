/*
 * Exception for a server response whose id signals an error, carrying the numeric id, the server
 * message and an origin label looked up through ORIGIN.
 */
package com.mitevan.data.api

import com.mitevan.data.api.model.BasicResponse

import java.util.HashMap

class ResponseException private constructor(response: BasicResponse, origin: Int, message: String?) : Exception(message) {

    /**
     * The reverse map is filled once in init; valueOf(Int) returns null for unlisted codes such as
     * -1, so originMessage becomes "Unknown".
     */
    enum class ORIGIN(val value: Int) {

        AVAILABLE_BUNDLES(4),
        ACCOUNT_BUNDLES(5);

        companion object {
            private val map = HashMap<Int, ORIGIN>()

            init {
                for (origin in ORIGIN.values()) {
                    map.put(origin.value, origin)
                }
            }

            fun valueOf(origin: Int): ORIGIN? {
                return map[origin]
            }
        }
    }

    /**
     * toInt throws NumberFormatException if the server id is not numeric.
     */
    val responseId: Int = response.id.toInt()

    val responseMessage: String = response.message

    val originMessage: String = ORIGIN.valueOf(origin)?.toString() ?: "Unknown"

    companion object {

        /**
         * The origin appears twice, by name and then by ordinal: 5 gives "ACCOUNT_BUNDLES" and 1,
         * while -1 gives "Unknown" both times.
         */
        internal fun newException(response: BasicResponse, origin: Int): ResponseException {
            return ResponseException(response, origin, "ReactiveWebserviceInterface:" +
                    "\nerror code :" + response.id +
                    "\nerror message : " + response.message +
                    "\norigin : " + (if (origin != -1) ORIGIN.valueOf(origin)!!.toString() else "Unknown") +
                    "\norigin : " + (if (origin != -1) ORIGIN.valueOf(origin)!!.ordinal else "Unknown"))
        }
    }
}
