/*
 * Carries a single required subscription id on top of BasicResponse.
 */
package com.mitevan.data.api.model

data class SubscriptionResponse(val subscriptionId: String) : BasicResponse()
