package com.mitevan.view.homescreen

/**
 * What HomeScreenViewModel read from a dynamic link: the screen to open, its extra data (the
 * referrer name or a country), the referral code, and whether the bundles page should open.
 */
data class DynamicLinkStateHolder(
        var extraData: String? = null,
        var referrerCode: String? = null,
        var openDynamic: Boolean = false,
        var dynamicLinkScreen: DynamicLinkScreen = DynamicLinkScreen.NONE
)
