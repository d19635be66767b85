/*
 * Builds the free-credit screen. After the base controller inflates the layout, initView sets up
 * the toolbar, shows the stored referral code and wires each button. Tapping the code logs an
 * event, then sendInvite turns the code into a Firebase dynamic link through generateDynamicLink
 * and hands a text message to the system share chooser. The offers button logs its own event and
 * opens a bottom sheet, while the rewards card and the how-it-works text push other screens. All
 * logging goes through logFreeCreditEvents.
 */
package com.mitevan.view.freecredit

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.mitevan.R
import com.mitevan.controller.events.MoEngageGateway
import com.mitevan.utilities.AndroidUtilities
import com.mitevan.utilities.BlaBlaPreferences
import com.mitevan.view.BlaBlaHome
import com.mitevan.view.common.base.AnimationType
import com.mitevan.view.common.base.BaseController
import com.mitevan.view.freecredit.rewards.RewardsScreen
import com.mitevan.view.freecredit.torro.OffersBottomSheet
import com.mitevan.view.homescreen.HomeScreen
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks

class FreeCreditScreen: BaseController() {

    override val layout: Int
        get() = R.layout.free_credit_screen


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        // initView runs on the view returned by super, so the layout is already inflated when the
        // lookups below execute.
        return super.onCreateView(inflater, container).also { initView(it) }
    }

    private fun initView(view: View){

        view.findViewById<TextView>(R.id.toolbar_title).text = view.context.getString(R.string.free_credit)
        view.findViewById<ImageView>(R.id.open_menu).setImageDrawable(ContextCompat.getDrawable(view.context, R.drawable.menu_burger))

        // The credit figure is hidden here, and the rewards card is forced visible whatever its
        // layout default is.
        view.findViewById<TextView>(R.id.toolbar_credit).visibility = View.GONE
        view.findViewById<CardView>(R.id.see_rewards).visibility = View.VISIBLE
        view.findViewById<CardView>(R.id.see_rewards).setOnClickListener {
            startScreen(RewardsScreen(), AnimationType.Vertical)
        }

        // The cast assumes the host activity is BlaBlaHome. The drawer opens only when its
        // selected fragment is a HomeScreen, so the tap does nothing for any other fragment or
        // when none is selected.
        view.findViewById<ImageView>(R.id.open_menu).setOnClickListener {
            (parentActivity as BlaBlaHome).selectedFragment?.let {
                if(it is HomeScreen){
                    it.openDrawer()
                }
            }
        }


        view.findViewById<TextView>(R.id.shareCode).text = BlaBlaPreferences.getInstance().referralCode
        val rewardDescription= activity?.getString(R.string.rewards_screen_title)
        // The string resource is parsed as HTML so that its markup renders as styled text.
        view.findViewById<TextView>(R.id.free_credit_hint).setText(Html.fromHtml(rewardDescription), TextView.BufferType.SPANNABLE);

        view.findViewById<TextView>(R.id.shareCode).setOnClickListener {

            logFreeCreditEvents("Referral")
            // The code is read from preferences again at tap time rather than taken from the
            // TextView, so the shared code is whatever is stored at that moment.
            val referralCode =  BlaBlaPreferences.getInstance().referralCode
            sendInvite(referralCode)
        }

        view.findViewById<TextView>(R.id.howItWorks).setOnClickListener {
            startScreen(HowItWorksScreen(), AnimationType.Horizontal)
        }

        view.findViewById<TextView>(R.id.get_offers_button).setOnClickListener {
            logFreeCreditEvents("Offers")
            OffersBottomSheet().show(supportFragmentManager, null)
        }

    }

    private fun sendInvite(referralCode: String) {

/////Use function to here to get firebase dynamic link
        var uri = generateDynamicLink(referralCode);


        // The message carries the code twice: once in plain text and once inside the query of the
        // dynamic link appended at the end.
        val message = "I'm giving you up to a 50% discount on your first purchase on BlaBla Connect. " +
                "To get the discount, use my code "+ referralCode + " while completing your purchase and enjoy making International calls! " +
                "Download BlaBla Connect now.\n " + uri
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, message)
        startActivity(Intent.createChooser(intent, "Share Link"))


    }

    private fun generateDynamicLink(referralCode: String): Uri {
        val link = Uri.parse("https://www.referral-app.example/Referral?code="+referralCode)
        // buildDynamicLink assembles a long link on the device without a network call, wrapping
        // the deep link that holds the code. The Android and iOS parameters name the app packages
        // the link should open.
        val dynamicLinkUri = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(link)
                .setDomainUriPrefix("https://links.referral-app.example")
                // Open links with this app on iOS
                .setIosParameters(DynamicLink.IosParameters.Builder("com.sygmatel.BlaBla").build())
                .setAndroidParameters(DynamicLink.AndroidParameters.Builder("com.mitevan").build())
                .buildDynamicLink()
                .uri
        return dynamicLinkUri
    }


    /**
     * Every event is named FreeCredit. The type, here Referral or Offers, tells the actions apart,
     * and the current language travels with it in the same bundle to all three loggers.
     */
    private fun logFreeCreditEvents(type: String){
        val extras = Bundle()
        extras.putString("ActionType", type)
        extras.putString("language", AndroidUtilities.getCurrentLang())
        BlaBlaHome.logFireBaseEvent("FreeCredit", extras)
        BlaBlaHome.logFacebookEvent("FreeCredit", extras)
        MoEngageGateway.getInstance().logEvent("FreeCredit", extras)

    }


}
