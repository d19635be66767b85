/*
 * Names the destinations a dynamic link can select; NONE is also DynamicLinkStateHolder's default.
 */
package com.mitevan.view.homescreen

/**
 * The screen a dynamic link asks the home screen to open; NONE means there is nothing to open.
 */
enum class DynamicLinkScreen {
    NONE,
    FREE_CREDIT_SCREEN,
    REFERRAL_SCREEN,
    COUNTRY_BUNDLES,
    PAY_AS_YOU_GO,
    INVITE,
    SUPPORT_CHAT,
    CONTACTS,
    TOP_UP,
    PROMO_CODE,
    SEND_CREDIT,
    MINI_CALLS
}
