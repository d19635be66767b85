// Stand-in for the RenveDex (card gateway) SDK's RequestType, which the vendored part of the SDK lacks:
// the gateway request types, with the names the gateway uses for them.
package com.renvedex.mobile.core.models.api.response

enum class RequestType(val serializedName: String) {
    ThreeDQuery("THREEDQUERY"),
    Auth("AUTH"),
    Subscription("SUBSCRIPTION"),
}
