/*
 * Holds billing, customer, amount and request-type values in read-only properties; as a data
 * class, its equality, hashing and copy all follow every property.
 */
package com.renvedex.mobile.ui.utils

/**
 * Only locale has a default, and it sits before the billing fields, so a caller that leaves it out
 * must name the arguments after it; amounts come as both a nullable Int and a nullable Double.
 */
data class ZipTPPayload(
    val accounttypedescription: String,
    val sitereference: String,
    val currencyiso3a: String,
    val baseamount: Int?,
    val requesttypedescriptions: List<String>,
    val locale: String? = null,

    val billingcountryiso2a: String?,
    val billingcounty: String?,
    val billingemail: String?,
    val billingfirstname: String?,
    val billinglastname: String?,
    val billingpostcode: String?,
    val billingpremise: String?,
    val billingstreet: String?,
    val billingtown: String?,
    val customerfirstname: String?,
    val customerlastname: String?,
    val customeremail: String?,

    val customerpremise: String?,
    val customertown: String?,
    val customercounty: String?,
    val customercountryiso2a: String?,
    val customerstreet: String?,

    val customerpostcode: String?,

    val mainamount: Double?
)
