/*
 * Shows the privacy screen, a controller that wires the back button and three text links once its
 * view attaches. The back button pops this controller from the router. The consent link pushes a
 * new options screen with a horizontal animation. The terms and privacy links open their fixed
 * addresses in a Custom Tab through one shared helper.
 */
package com.mitevan.view.settings.marketingconsents

import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent

import com.mitevan.R
import com.mitevan.view.common.base.AnimationType
import com.mitevan.view.common.base.BaseController

class PrivacyScreen : BaseController() {

    companion object {
        /**
         * Used as the Custom Tab toolbar colour in openLink's default colour scheme.
         */
        private const val toolBarColor = 15278180
        private const val privacyUrl = "https://www.vendor.example/privacy-policy/"
        private const val termsUrl = "https://www.vendor.example/terms-and-conditions/"
    }

    override fun onAttach(view: View) {
        // Runs the base attach first, then sets the listeners on the given view's children.
        super.onAttach(view)
        initializeToolBar(view)
        initClickActions(view)
    }

    private fun initializeToolBar(view: View) {
        view.findViewById<ImageView>(R.id.back).setOnClickListener {
            router.popCurrentController()
        }
    }

    private fun initClickActions(view: View) {
        view.findViewById<TextView>(R.id.receiveUpdates).setOnClickListener {
            val controller = MarketingConsentOptionsScreen()
            // A fresh options screen is built on each tap rather than reused.
            startScreen(controller,AnimationType.Horizontal)
        }

        view.findViewById<TextView>(R.id.termsAndConditions).setOnClickListener {
            openLink(termsUrl)
        }

        view.findViewById<TextView>(R.id.privacyAndPolicyTitle).setOnClickListener {
            openLink(privacyUrl)
        }
    }

    private fun openLink(url: String) {
        // The tab hides its URL bar while scrolling, shows the page title, and uses the fixed
        // toolbar colour.
        val builder = CustomTabsIntent.Builder()
        builder.setUrlBarHidingEnabled(true)
        builder.setShowTitle(true)
        builder.setDefaultColorSchemeParams(
             CustomTabColorSchemeParams.Builder().setToolbarColor(toolBarColor).build()
        )
        val customTabsIntent = builder.build()
        // The controller's view is null when it is not attached, and then the link is not opened.
        view?.let {
            customTabsIntent.launchUrl(it.context, Uri.parse(url))
        }
    }

    /**
     * BaseController reads this to know which layout to inflate for the screen.
     */
    override val layout: Int get() {
        return R.layout.privacy_screen
    }
}
