/*
 * Holds a payment request's fields, without the subscription fields that SubscriptionPayload adds,
 * and implements PayLoad so either can be used as that type.
 */
package com.mitevan.view.buycredit.renvedex.entities

/**
 * Only currencyiso3a, credentialsonfile and accounttypedescription have defaults, so callers must
 * supply the other nine values.
 */
data class PaymentPayload (
        val sitereference: String,
        val currencyiso3a: String = "GBP",
        val baseamount: String,
        val credentialsonfile: String = "1",
        val requesttypedescriptions: List<String>,
        val termurl: String,
        val accounttypedescription: String = "ECOM",
        val orderreference: String,
        val customfield1: String,
        val customfield2: String,
        val customfield3: String,
        val customfield4: String
): PayLoad
