package com.renvedex.mobile.core.util

import com.google.gson.Gson
import com.renvedex.mobile.core.models.JwtResponse
import com.renvedex.mobile.core.models.api.jwt.JwtToken
import com.renvedex.mobile.core.models.api.response.WebserviceResponse
import com.renvedex.mobile.core.services.getGson
import com.renvedex.mobile.core.utils.log

/**
 * Response parser. Used to parse the server response.
 *
 * @hide
 */
internal class ResponseParser {
    companion object {
        private const val tag = "ResponseParser"
        private val gson: Gson by lazy { getGson() }

        /**
         * Parses a JWT into a JwtResponse
         *
         * @param jwt: A JWT string to parse
         *
         * @return The JwtResponse object (or null if the JWT isn't valid)
         */
        fun parse(jwt: String): JwtResponse? {
            val token = JwtToken(jwt)
            if (!token.isValid()) {
                log(tag, "Invalid JWT provided")
                return null
            }

            // The token body is read as WebserviceResponse.Body, and every transaction response
            // from its payload is kept.
            val transactionResponses = gson
                .fromJson(token.body, WebserviceResponse.Body::class.java)
                .payload
                .transactionResponses
            // The primary response is the first one with customerOutput set, or null if none has
            // it; the full list is returned too.
            val response = transactionResponses.firstOrNull { it.customerOutput != null }

            return JwtResponse(response, transactionResponses)
        }

        /**
         * Parses a list of JWTs into a list of JwtResponse objects
         *
         * @param jwtList: A list of JWT strings to parse
         *
         * @return The list of JwtResponse objects (or null if any of the provided JWTs isn't valid)
         */
        fun parse(jwtList: List<String>): List<JwtResponse>? {
            // This is all-or-nothing: if one JWT is invalid, the sizes differ and the whole batch
            // becomes null. An empty list gives an empty list, not null.
            val result = jwtList.mapNotNull { parse(it) }
            if (result.size != jwtList.size) {
                return null
            }

            return result
        }
    }
}
