/*
 * Carries a one-shot UI state: consent saved, loading shown, or an error message.
 */
package com.mitevan.view.settings.marketingconsents

data class MarketingConsentStateHolder(var marketingConsentChanged: Boolean = false,
                                       var showLoading: Boolean = false, var exceptionMessage: String = "")
