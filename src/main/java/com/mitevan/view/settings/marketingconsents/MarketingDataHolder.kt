/*
 * Holds mutable marketing consent flags: two subscription choices and three contact channels
 * (email, text message, push notification), all false by default.
 */
package com.mitevan.view.settings.marketingconsents

data class MarketingDataHolder(var subscribeToOurProducts: Boolean = false,
                               var subscribeToBlabla: Boolean = false,
                               var emailSelected: Boolean = false,
                               var textMessageSelected: Boolean = false,
                               var pushNotificationSelected: Boolean = false)
