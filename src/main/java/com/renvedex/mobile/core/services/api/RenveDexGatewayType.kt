/*
 * Selectable gateway endpoints; each url ends with a slash, so relative paths such as jwt/ resolve
 * beneath it.
 */
package com.renvedex.mobile.core.services.api

enum class RenveDexGatewayType(
    val url: String,
) {
    EU("https://webservices.securetrading.net/"),
    EU_BACKUP("https://webservices2.securetrading.net/"),
    US("https://webservices.securetrading.us/"),
}
