/*
 * Second referral screen: it shows the user's promo code and offers to share a referral message or
 * leave. The view model is obtained in onCreate, and onCreateView observes its live data, so each
 * emission rewrites the promo code text. Sharing creates one text/plain send intent per installed
 * share target, skipping this app's own packages. These intents are then wrapped in a system
 * chooser.
 */
package com.mitevan.view.referralscreens

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import com.mitevan.R
import com.mitevan.data.room.model.UserProfile
import com.mitevan.view.common.base.BaseController
import java.util.ArrayList
import java.util.Locale

class ReferralStepTwo(bundle: Bundle) : BaseController(bundle) {

    private var viewModel: ReferralStepTwoViewModel? = null
    override val layout: Int
        get() = R.layout.referral_step_two
    private var fromResult = 0

    companion object {
        /**
         * The value travels in the controller's args under "from" and is read back in onCreate.
         */
        fun newInstance(from: Int): ReferralStepTwo {
            val bundle = Bundle()
            bundle.putInt("from", from)
            return ReferralStepTwo(bundle)
        }
    }

    override fun onCreate() {
        super.onCreate()
        fromResult = args.getInt("from")
        // The view model is obtained here, before onCreateView observes it.
        viewModel = viewModelProvider().get(ReferralStepTwoViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = super.onCreateView(inflater, container)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        view.findViewById<AppCompatImageView>(R.id.back).setOnClickListener { onBackPressed() }
        view.findViewById<Button>(R.id.share_code).setOnClickListener { shareCode() }
        // Skip does the same thing as the back arrow.
        view.findViewById<Button>(R.id.skip).setOnClickListener { onBackPressed() }
        // The observer is registered with this controller as owner each time a view is built.
        viewModel?.liveData?.let {
            it.observe(this, Observer {
                updateUi(view, it)
            })
        }
    }


    private fun updateUi(view: View, dataHolder: ReferralStepTwoViewModel.DataHolder) {
        view.findViewById<TextView>(R.id.promoCode).text = dataHolder.promoCode
    }

    private fun shareCode() {
        // Returns without action when no activity is attached, because both the package query and
        // startActivity need it.
        if (activity == null) {
            return;
        }
        val packages = ArrayList<Intent>()
        var packageName: String? = null
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.setType("text/plain")
        // Lists every activity that can handle a text/plain ACTION_SEND.
        val resInfo = activity!!.packageManager.queryIntentActivities(shareIntent, 0)
        // Offer every share target except this app's own packages
        for (info in resInfo) {
            packageName = info.activityInfo.packageName
            if (!packageName.lowercase(Locale.ROOT).contains("blabla")) {
                val intent = Intent(Intent.ACTION_SEND)
                intent.setType("text/plain")
                // The message is referals_share formatted with the account number minus its first
                // two characters, the same digits the promo code shows after "+".
                intent.putExtra(Intent.EXTRA_TEXT, activity!!.getString(R.string.referals_share, UserProfile.loggedInAccount.userNumber.substring(2)))
                intent.setPackage(packageName)
                packages.add(intent)
            }
        }
        // The first remaining intent becomes the chooser's main target and the rest are passed as
        // extra initial intents; with no other share target the plain share intent is offered.
        if (packages.isEmpty()) {
            packages.add(shareIntent.putExtra(Intent.EXTRA_TEXT, activity!!.getString(R.string.referals_share, UserProfile.loggedInAccount.userNumber.substring(2))))
        }
        // removeAt(0) takes the first intent out so it is not repeated among the extras. For
        // example, with three kept targets one becomes the chooser's target and two become initial
        // intents. With none kept, the plain intent is the target and the extra array is empty.
        val chooserIntent = Intent.createChooser(packages.removeAt(0), "Share Via")
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, packages.toTypedArray<Parcelable?>())
        activity!!.startActivity(chooserIntent)
    }

}
