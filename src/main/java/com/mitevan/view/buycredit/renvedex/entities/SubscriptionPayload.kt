package com.mitevan.view.buycredit.renvedex.entities

/**
 * This was sent as the request for the subscription type of payment
 */
data class SubscriptionPayload (
        val sitereference: String,
        val currencyiso3a: String = "GBP",
        val baseamount: String,
        val requesttypedescriptions: List<String>,
        val credentialsonfile: String = "1",
        val subscriptiontype: String = "RECURRING",
        val subscriptionunit: String = "MONTH",
        val subscriptionfrequency: String = "1",
        val subscriptionnumber: String = "1",
        val subscriptionfinalnumber: String = "0",
        val termurl: String,
        val accounttypedescription: String = "ECOM",
        val orderreference: String,
        val customfield1: String,
        val customfield2: String,
        val customfield3: String,
        val customfield4: String
) : PayLoad
