/*
 * Shows a confirmation screen after a friend has been invited. The toolbar title and credit are
 * hidden, the menu icon is swapped for a close icon that goes back, and a button opens the rewards
 * screen.
 */
package com.mitevan.view.freecredit

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.mitevan.R
import com.mitevan.view.common.base.AnimationType
import com.mitevan.view.common.base.BaseController
import com.mitevan.view.freecredit.rewards.RewardsScreen

class FriendInvitedScreen: BaseController(){

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return super.onCreateView(inflater, container).also { initView(it) }
    }

    override val layout: Int
        get() = R.layout.friend_invited_screen

    private fun initView(view: View){
        view.findViewById<TextView>(R.id.toolbar_title).visibility = View.GONE
        view.findViewById<TextView>(R.id.toolbar_credit).visibility = View.GONE
        view.findViewById<ImageView>(R.id.open_menu).setImageDrawable(ContextCompat.getDrawable(view.context, R.drawable.close_icon))
        // The menu slot is reused as a close button, so tapping it pops this screen through
        // onBackPressed instead of opening a drawer.
        view.findViewById<ImageView>(R.id.open_menu).setOnClickListener {
            onBackPressed();
        }

        view.findViewById<Button>(R.id.see_reward).setOnClickListener {
            startScreen(RewardsScreen(), AnimationType.Vertical)
        }

    }

}
