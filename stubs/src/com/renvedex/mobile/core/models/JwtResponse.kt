// Stand-in for the RenveDex (card gateway) SDK's JwtResponse, which the vendored part of the SDK lacks:
// one parsed gateway JWT, its primary response (the one with customer output) and all its responses.
package com.renvedex.mobile.core.models

import com.renvedex.mobile.core.models.api.response.TransactionResponse

data class JwtResponse(
    val customerOutput: TransactionResponse?,
    val responses: List<TransactionResponse>,
)
