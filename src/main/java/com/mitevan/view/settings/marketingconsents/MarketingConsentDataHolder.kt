/*
 * Holds consent toggle values and whether the channel section is hidden.
 */
package com.mitevan.view.settings.marketingconsents

class MarketingConsentDataHolder {
	var promotionsSettings: MarketingDataHolder = MarketingDataHolder()
	var hideLayout: Boolean = false
}
