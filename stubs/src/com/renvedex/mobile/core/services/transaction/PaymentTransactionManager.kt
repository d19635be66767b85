// Stand-in for the RenveDex (card gateway) SDK's PaymentTransactionManager, which the vendored part of
// the SDK lacks. The card gateway can't be reached here, so every session is answered as the gateway
// answers a declined card: one response JWT whose transaction responses carry error code 70000
// ("Decline") and the reference of the declined transaction. Nothing is charged.
package com.renvedex.mobile.core.services.transaction

import android.app.Activity
import android.content.Context
import android.util.Base64
import com.renvedex.mobile.core.PaymentSession
import com.renvedex.mobile.core.services.api.RenveDexGatewayType
import com.renvedex.mobile.core.services.getGson
import java.util.UUID

class PaymentTransactionManager(
    private val context: Context,
    private val gatewayType: RenveDexGatewayType,
    private val isLiveStatus: Boolean,
    private val merchantUsername: String,
    private val cardinalStyleManager: Any?,
    private val cardinalDarkThemeStyleManager: Any?,
    private val isLocationDataConsentGiven: Boolean,
) {
    data class Response(
        val responseJwtList: List<String> = emptyList(),
        val error: Error? = null,
    )

    fun createSession(jwtProvider: () -> String, cardPan: String, expiryDate: String, cvv: String): PaymentSession =
        PaymentSession(jwtProvider, cardPan, expiryDate, cvv)

    @Suppress("UNUSED_PARAMETER")
    suspend fun executeSession(
        session: PaymentSession,
        activityProvider: () -> Activity,
        activityResultProvider: ActivityResultProvider?,
    ): Response {
        // the request types asked for are those in the merchant's JWT payload ("requesttypedescriptions")
        val requestTypes = requestTypes(session.jwtProvider())
        val declined = requestTypes.map {
            mapOf("errorcode" to "70000", "errormessage" to "Decline", "requesttypedescription" to it,
                "transactionreference" to "declined-" + UUID.randomUUID())
        }
        val body = getGson().toJson(mapOf("iss" to merchantUsername, "payload" to mapOf("response" to declined)))
        return Response(responseJwtList = listOf(encode("{\"alg\":\"none\"}") + "." + encode(body) + "."))
    }

    private fun requestTypes(jwt: String): List<String> {
        val parts = jwt.split(".")
        if (parts.size < 2) return listOf("AUTH")
        return try {
            val json = String(Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP), Charsets.UTF_8)
            @Suppress("UNCHECKED_CAST")
            val payload = getGson().fromJson(json, Map::class.java)["payload"] as? Map<String, Any>
            (payload?.get("requesttypedescriptions") as? List<*>)?.map { it.toString() } ?: listOf("AUTH")
        } catch (e: Exception) {
            listOf("AUTH")
        }
    }

    private fun encode(text: String): String =
        Base64.encodeToString(text.toByteArray(Charsets.UTF_8), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
}
