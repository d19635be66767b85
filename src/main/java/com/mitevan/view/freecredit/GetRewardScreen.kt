/*
 * Builds a welcome screen for a user who arrived with a referral. It greets the logged-in user by
 * name and fills a description from the referrer name and code passed in args. Both values are
 * stripped of slash characters before they go into the HTML string, and the buy button opens
 * HomeScreen with a from argument naming this class.
 */
package com.mitevan.view.freecredit

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.mitevan.R
import com.mitevan.data.room.model.UserProfile
import com.mitevan.view.common.base.AnimationType
import com.mitevan.view.common.base.BaseController
import com.mitevan.view.homescreen.HomeScreen

class GetRewardScreen(args: Bundle? = null): BaseController(args){

    override val layout = R.layout.get_reward_screen

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return super.onCreateView(inflater, container).also { initView(it) }
    }

    private fun initView(view: View){

        view.findViewById<TextView>(R.id.welcome_text).text = getString(R.string.welcome_aboard, UserProfile.loggedInAccount.userName)
        view.findViewById<TextView>(R.id.toolbar_title).visibility = View.GONE
        view.findViewById<TextView>(R.id.toolbar_credit).visibility = View.GONE

        // Missing args entries become empty strings, so the description still formats, just with a
        // blank name and code.
        val referrerName = args.getString("referrerName") ?: ""
        var referrerCode = args.getString("referrerCode") ?: ""

        view.findViewById<TextView>(R.id.valid_for).text = getString(R.string.valid_for_days)

        var rName =  referrerName
        // Slashes are removed from the name and the code, so a code that reads ABC12/ becomes
        // ABC12. Blank values pass through unchanged.
        if(!rName.isBlank() && rName.contains("/")){
            rName = rName.replace("/","")
        }
        referrerCode=  if(!referrerCode.isBlank() && referrerCode.contains("/")){
            referrerCode.replace("/","")
        }else referrerCode

        rName= if(!rName.isBlank() && rName.contains("'/'")){
            rName.replace("'/'","")
        }else rName;

        referrerCode=  if(!referrerCode.isBlank() && referrerCode.contains("'/'")){
            referrerCode.replace("'/'","")
        }else referrerCode



        var rewardDescription= getString(R.string.welcome_screen_desc, rName, referrerCode)
        view.findViewById<TextView>(R.id.welcome_desc).setText(Html.fromHtml(rewardDescription), TextView.BufferType.SPANNABLE);

        view.findViewById<ImageView>(R.id.open_menu).setImageDrawable(ContextCompat.getDrawable(view.context, R.drawable.close_icon))
        view.findViewById<ImageView>(R.id.open_menu).setOnClickListener {
            onBackPressed()
        }

        view.findViewById<Button>(R.id.buy_now_button).setOnClickListener {
            // HomeScreen receives this class's full name under the from key, which marks the
            // screen it was opened from.
            var args = Bundle()
            args.putString("from", GetRewardScreen::class.java.name)
            startScreen(HomeScreen(args), AnimationType.Horizontal)
        }

    }

}
