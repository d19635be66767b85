// Stand-in for the RenveDex (card gateway) SDK's transaction errors, which the vendored part of the SDK
// lacks.
package com.renvedex.mobile.core.services.transaction

sealed class Error {
    object SafetyError : Error()

    data class InitializationFailure(val jwt: String) : Error()

    object ThreeDSFailure : Error()
}
