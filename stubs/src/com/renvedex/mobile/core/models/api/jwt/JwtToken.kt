// Stand-in for the RenveDex (card gateway) SDK's JwtToken, which the vendored part of the SDK lacks:
// splits a JWT into its parts and decodes its body (base64url JSON). The signature is not checked here.
package com.renvedex.mobile.core.models.api.jwt

import android.util.Base64

class JwtToken(jwt: String) {
    private val parts = jwt.split(".")

    val body: String? = if (parts.size == 3) try {
        String(Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP), Charsets.UTF_8)
    } catch (e: IllegalArgumentException) {
        null
    } else null

    fun isValid(): Boolean = body != null
}
