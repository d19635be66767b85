/*
 * Routes taps on rows of a list, by position 0 to 5, to actions on the hosting BlaBlaHome. Most
 * rows push a screen with a vertical animation. One opens a live chat page in a Custom Tab, with
 * the query built from the logged-in profile, and one opens an email chooser. Any other position
 * does nothing. The position numbers have to stay in step with the row order of the list this
 * listener is attached to.
 */
package com.mitevan.view

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.AdapterView
import androidx.browser.customtabs.CustomTabsIntent
import com.mitevan.data.room.model.UserProfile
import com.mitevan.view.common.base.AnimationType
import com.mitevan.view.sendcredit.recenttransfers.RecentTransfersScreen
import com.mitevan.view.settings.SettingsFragment

class MoreTabClickListener(private val blablaHome: BlaBlaHome) : AdapterView.OnItemClickListener {

    /**
     * Position is the adapter row index; rows 1, 4 and 5 build or fetch their screen inline here.
     */
    override fun onItemClick(adapterView: AdapterView<*>, view: View, position: Int, l: Long) {
        when (position) {
            0 -> openSendCredit(blablaHome)
            1 -> {
                val miniCallsFragment = MiniCallsFragment.newInstance(-1, "")
                blablaHome.startScreen(miniCallsFragment, AnimationType.Vertical)
            }
            2 -> openLiveChat(blablaHome)
            3 -> sendEmail()
            4 -> blablaHome.startScreen(SettingsFragment.getInstance(), AnimationType.Vertical)
            5 -> blablaHome.startScreen(AboutFragment(), AnimationType.Vertical)
        }
    }

    private fun openSendCredit(blablaHome: BlaBlaHome) {
        // The send-credit section opens on its recent transfers, whose button starts a new one.
        blablaHome.startScreen(RecentTransfersScreen(), AnimationType.Vertical)
    }


    private fun openLiveChat(activity: BlaBlaHome) {

        // Splits the user name at its first space, so "A B C" gives first "A" and last "B C". With
        // no space, both calls return the whole name, so it fills both fields.
        val fName = UserProfile.loggedInAccount?.userName?.substringBefore(" ")
        val lName = UserProfile.loggedInAccount?.userName?.substringAfter(" ")

        // Query values are encoded so user data cannot alter the chat URL
        var url = "https://support.app-site.example/scripts/inline_chat.php?" +
                "cwid=CHAT_WIDGET_ID&" +
                "firstName=" + Uri.encode(fName) + "&" +
                "lastName=" + Uri.encode(lName) + "&" +
                "phone=" + Uri.encode(UserProfile.loggedInAccount.userNumber) + "&" +
                "email="

        val email = UserProfile.loggedInAccount.email
        // The email is appended last because the query string already ends with "email=".
        url += Uri.encode(email)
        val customTabsIntent = CustomTabsIntent.Builder()
        // The toolbar hides as the page scrolls, and the page title is shown instead of just the
        // URL.
        customTabsIntent.setUrlBarHidingEnabled(true)
        customTabsIntent.setShowTitle(true)

        val customTabs = customTabsIntent.build()

        // If the Custom Tab cannot be launched, the same URL is sent as a plain ACTION_VIEW intent
        // for any app that handles it.
        try {
            customTabs.launchUrl(activity, Uri.parse(url))
        } catch (e: Exception) {
            val viewIntent = Intent("android.intent.action.VIEW", Uri.parse(url))
            activity.startActivity(viewIntent)
        }

    }

    /**
     * The SENDTO selector with a bare mailto URI narrows the chooser to email apps. The
     * ACTION_SEND intent still carries the recipient and subject extras.
     */
    private fun sendEmail() {

        val selectorIntent = Intent(Intent.ACTION_SENDTO)
        selectorIntent.data = Uri.parse("mailto:")


        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@app-site.example"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "App Support")

        emailIntent.selector = selectorIntent

        // Uses the constructor's BlaBlaHome, not a parameter, and wraps the intent in a titled
        // chooser.
        blablaHome.startActivity(Intent.createChooser(emailIntent, "Send email..."))
    }

}
