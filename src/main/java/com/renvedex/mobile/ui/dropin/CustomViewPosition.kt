/*
 * Names the places a custom view can go, each below a form element.
 */
package com.renvedex.mobile.ui.dropin

enum class CustomViewPosition {
    UnderPan,
    UnderExpiryDate,
    UnderCvv,
    UnderPayButton
}
