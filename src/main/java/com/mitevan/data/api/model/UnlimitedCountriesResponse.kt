/*
 * Wraps a list of country strings, with no rate or other per-country data.
 */
package com.mitevan.data.api.model

data class UnlimitedCountriesResponse(val value: List<String>) : BasicResponse()
