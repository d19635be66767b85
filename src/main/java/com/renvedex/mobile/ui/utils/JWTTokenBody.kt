/*
 * Immutable holders for a token body: two top-level fields plus a nested payload carrying
 * currency, amounts, request type descriptions, and separate billing and customer contact and
 * address details.
 */
package com.renvedex.mobile.ui.utils

data class JWTTokenBody(
    val iat: Long,
    val aud: String,
    val payload: Payload
) {
    /**
     * Only the two amount fields are nullable, and their types differ: baseamount holds a whole
     * Int while mainamount holds a Double.
     */
    data class Payload(
        val accounttypedescription: String,
        val sitereference: String,
        val currencyiso3a: String,
        val baseamount: Int?,
        val requesttypedescriptions: List<String>,
        val billingcountryiso2a: String,
        val billingcounty: String,
        val billingemail: String,
        val billingfirstname: String,
        val billinglastname: String,
        val billingpostcode: String,
        val billingpremise: String,
        val billingstreet: String,
        val billingtown: String,
        val customerfirstname: String,
        val customerlastname: String,
        val customeremail: String,
        val customerpremise: String,
        val customertown: String,
        val customercounty: String,
        val customercountryiso2a: String,
        val customerstreet: String,
        val customerpostcode: String,
        val mainamount: Double?,
    )
}
