/*
 * Shows the reward a user earned for a referral and lets them share their own code. onCreate
 * obtains a ReferralRewardViewModel, and onCreateView subscribes to its liveData and asks it to
 * load the referral. Each Referral emitted rebuilds the view through initView. Sharing works as on
 * the free-credit screen: the code becomes a Firebase dynamic link, and a text message goes to the
 * system share chooser.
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

import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.mitevan.R
import com.mitevan.view.common.base.BaseController
import com.mitevan.view.freecredit.viewmodel.Referral
import com.mitevan.view.freecredit.viewmodel.ReferralRewardViewModel
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks

class ReferralRewardedScreen(args: Bundle? = null): BaseController(args){


    override val layout = R.layout.referral_rewarded_screen

    /**
     * This stays null until onCreate runs, and the safe calls in onCreateView skip both observing
     * and loading while it is null.
     */
    private var viewModel: ReferralRewardViewModel? = null

    override fun onCreate() {
        super.onCreate()
        viewModel = viewModelProvider().get(ReferralRewardViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return super.onCreateView(inflater, container).also {
            // The observer is attached before getReferralCode is called. Each emission reruns
            // initView on the same inflated view, setting the texts and listeners again. Inside
            // the lambda, it is the view from also and referral is the emitted value.
            viewModel?.liveData?.observe(this as LifecycleOwner, Observer<Referral> {referral ->
                initView(it, referral)
            })
            viewModel?.getReferralCode()

        }
    }

    private fun initView(view: View, referral: Referral){
        // A rewardValue passed in args takes priority over the view model's value; referralValue
        // is used only when that arg is absent.
        var giftAmount = args.getString("rewardValue")  ?: referral.referralValue
        view.findViewById<TextView>(R.id.toolbar_title).visibility = View.GONE
        view.findViewById<TextView>(R.id.toolbar_credit).visibility = View.GONE

        view.findViewById<ImageView>(R.id.open_menu).setImageDrawable(ContextCompat.getDrawable(view.context, R.drawable.close_icon))
        view.findViewById<ImageView>(R.id.open_menu).setOnClickListener {

            onBackPressed();
        }

        // The gift amount is formatted into an HTML string resource and shown as styled text.
        var rewardDescription= getString(R.string.gift_value,giftAmount)
        view.findViewById<TextView>(R.id.reward_text).setText(Html.fromHtml(rewardDescription), TextView.BufferType.SPANNABLE)

        view.findViewById<TextView>(R.id.shareCode).text = referral.referralCode

        view.findViewById<TextView>(R.id.shareCode).setOnClickListener {

            // Shares the code from the emitted Referral, not one read from preferences.
            sendInvite(referral.referralCode)
        }


    }

    private fun sendInvite(referralCode: String) {

/////Use function to here to get firebase dynamic link
        var uri = generateDynamicLink(referralCode);


        val message = "I'm giving you up to a 50% discount on your first purchase on BlaBla Connect. " +
                "To get the discount, use my code "+ referralCode + " while completing your purchase and enjoy making International calls! " +
                "Download BlaBla Connect now.\n " + uri
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, message)
        startActivity(Intent.createChooser(intent, "Share Link"))


    }

    private fun generateDynamicLink(referralCode: String): Uri {
        // The code is appended as the value of the code query parameter, and the long link is
        // built on the device without a network request.
        val link = Uri.parse("https://www.referral-app.example/Referral?code="+referralCode)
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
}
