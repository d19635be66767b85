/*
 * Shows the how-invites-work explainer. Two HTML string resources are rendered as styled text, the
 * toolbar gets its title and a close icon that goes back, and the credit view is hidden.
 */
package com.mitevan.view.freecredit

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.mitevan.R
import com.mitevan.view.common.base.BaseController

class HowItWorksScreen: BaseController(){

     override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return super.onCreateView(inflater, container).also { initializeToolBar(it)}
    }

    private fun  initializeToolBar(view: View){

        // Both strings are read through activity, so they are null if the controller has no
        // activity. Html.fromHtml turns their markup into spans kept in a spannable buffer.
        val rewardDescriptionOne= activity?.getString(R.string.how_it_works_one)
        val rewardDescriptionTwo= activity?.getString(R.string.how_it_work_two)
        view.findViewById<TextView>(R.id.description_one).setText(Html.fromHtml(rewardDescriptionOne), TextView.BufferType.SPANNABLE);
        view.findViewById<TextView>(R.id.description_two).setText(Html.fromHtml(rewardDescriptionTwo), TextView.BufferType.SPANNABLE);
        view.findViewById<TextView>(R.id.toolbar_title).text = view.context.getString(R.string.how_invites_work)
        view.findViewById<ImageView>(R.id.open_menu).setImageDrawable(ContextCompat.getDrawable(view.context, R.drawable.close_icon))
        view.findViewById<ImageView>(R.id.open_menu).setOnClickListener {
            onBackPressed()
        }

        view.findViewById<TextView>(R.id.toolbar_credit).visibility = View.GONE
    }

    override val layout: Int
        get() = R.layout.how_invite_works_screen

}
