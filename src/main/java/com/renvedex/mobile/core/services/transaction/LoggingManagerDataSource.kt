/*
 * Holds the environment flag, gateway type and merchant username that LoggingManager reads for its
 * tags, user and breadcrumbs.
 */
package com.renvedex.mobile.core.services.transaction

import com.renvedex.mobile.core.services.api.RenveDexGatewayType

internal data class LoggingManagerDataSource(
    val isCardinalLive: Boolean,
    val gatewayType: RenveDexGatewayType?,
    val merchantUsername: String?,
)
