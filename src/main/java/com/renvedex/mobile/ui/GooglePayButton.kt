/*
 * Builds a Google Pay button from a layout and picks its content and background drawables by
 * color, text and shadow options. These are read from XML attributes at construction or set later
 * with setupButtonView. Each chosen resource id is also stored as the tag of its view.
 */
package com.renvedex.mobile.ui

import com.mitevan.R
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import com.renvedex.mobile.ui.common.PaymentView
import com.renvedex.mobile.ui.model.GooglePayButtonColor

/**
 * Construct Google Pay button
 */
class GooglePayButton(
    context: Context,
    attrs: AttributeSet?
) : RelativeLayout(context, attrs), PaymentView {

    init {
        LayoutInflater.from(context).inflate(R.layout.googlepay_button, this, true)
        // Without attributes the inflated layout keeps whatever drawables it declares until
        // setupButtonView is called.
        attrs?.run { setupAttributes(this) }
    }

    private fun setupAttributes(attrs: AttributeSet) {
        context.obtainStyledAttributes(attrs, R.styleable.GooglePayButton, 0, 0).apply {
            // The attribute must match one GooglePayButtonColor color, since the result is
            // asserted non-null below; when it is absent, BLACK's color is used.
            val buttonColor = GooglePayButtonColor.values().find {
                it.color == getInt(
                    R.styleable.GooglePayButton_buttonColor,
                    GooglePayButtonColor.BLACK.color
                )
            }
            val withText = getBoolean(R.styleable.GooglePayButton_withText, true)
            val withShadow = getBoolean(R.styleable.GooglePayButton_withShadow, true)
            setupButtonView(buttonColor!!, withText, withShadow)
            // The typed array is recycled only after every value has been read.
            recycle()
        }
    }


    /**
     * Set up Google Pay Button view by selecting required states:
     * - color (black / white)
     * - drop shadow (yes / no)
     * - button text (yes / no)
     * @param color button color
     * @param withText with text on button
     * @param withShadow with drop shadow on button
     */
    fun setupButtonView(
        color: GooglePayButtonColor = GooglePayButtonColor.BLACK,
        withText: Boolean = true,
        withShadow: Boolean = true,
    ) {
        val content: Int
        val background: Int
        // Any color other than BLACK selects the white drawable set, giving four text-and-shadow
        // combinations for each color.
        if (GooglePayButtonColor.BLACK == color) {
            content = if (withText) {
                R.drawable.buy_with_googlepay_button_content
            } else {
                R.drawable.googlepay_button_content
            }

            background = if (withShadow) {
                R.drawable.googlepay_button_background
            } else {
                R.drawable.googlepay_button_no_shadow_background
            }
        } else {
            content = if (withText) {
                R.drawable.buy_with_googlepay_button_content_white
            } else {
                R.drawable.googlepay_button_content_white
            }

            background = if (withShadow) {
                R.drawable.googlepay_button_background_white
            } else {
                R.drawable.googlepay_button_no_shadow_background_white
            }
        }
        findViewById<ImageView>(R.id.googlePayImage).apply {
            setImageResource(content)
            // The tag keeps the resource id, so the drawable on display can be identified from the
            // view.
            tag = content
        }
        findViewById<RelativeLayout>(R.id.buttonBackground).apply {
            setBackgroundResource(background)
            tag = background
        }
    }

}
