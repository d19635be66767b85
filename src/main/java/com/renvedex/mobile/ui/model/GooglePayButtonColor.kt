/*
 * Lists the Google Pay button colors, each carrying a fixed integer code in color.
 */
package com.renvedex.mobile.ui.model

enum class GooglePayButtonColor(val color: Int) {
    BLACK(1),
    WHITE(2)
}
