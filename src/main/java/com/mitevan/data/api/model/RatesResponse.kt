/*
 * Lists one rate per country string; each rate stays mutable after construction.
 */
package com.mitevan.data.api.model

data class RatesResponse(val value: List<Rate>) : BasicResponse() {
    data class Rate(val country: String, var rate: Float)
}
