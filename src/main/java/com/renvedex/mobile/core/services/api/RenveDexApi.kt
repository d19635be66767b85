/*
 * Retrofit endpoint with one suspending POST to jwt/, relative to the base URL, returning the raw
 * Response so callers can read the HTTP status.
 */
package com.renvedex.mobile.core.services.api

import com.renvedex.mobile.core.models.api.request.WebserviceRequest
import com.renvedex.mobile.core.models.api.response.WebserviceResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

internal interface RenveDexApi {
    @POST("jwt/")
    suspend fun sendJwtRequest(
        @Body request: WebserviceRequest,
    ): Response<WebserviceResponse>
}
