/*
 * Gets its view model in onCreate and wires the view in onCreateView. The claim button sends the
 * trimmed number to useReferral. Every StateHolder the view model emits then drives the progress
 * bar, shows an error through the host activity, or moves on to ReferralStepTwo. The "from" value
 * travels from newInstance through args into fromResult and on to step two, and both back and skip
 * leave through onBackPressed.
 */
package com.mitevan.view.referralscreens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.VerticalChangeHandler
import com.mitevan.R
import com.mitevan.view.BlaBlaHome
import com.mitevan.view.common.base.BaseController

/**
 * First referral step: the user enters a friend's number as promo code and claims the reward.
 * On success the screen is replaced by ReferralStepTwo, which lets the user share their own code;
 * "from" records the caller and is passed on.
 */
class ReferralStepOne(bundle: Bundle) : BaseController(bundle) {

    /**
     * Nullable and set in onCreate, so the safe calls below do nothing if onCreate has not run.
     */
    private var viewModel: ReferralStepOneViewModel? = null
    override val layout: Int
        get() = R.layout.referral_step_one
    private var fromResult = 0

    companion object {
        fun newInstance(from: Int): ReferralStepOne {
            val bundle = Bundle()
            bundle.putInt("from", from)
            return ReferralStepOne(bundle)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // getInt gives 0 when args have no "from", the same value fromResult starts with.
        fromResult = args.getInt("from")
        viewModel = viewModelProvider().get(ReferralStepOneViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = super.onCreateView(inflater, container)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        view.findViewById<AppCompatImageView>(R.id.back).setOnClickListener { onBackPressed() }
        view.findViewById<Button>(R.id.skip).setOnClickListener { onBackPressed() }
        view.findViewById<Button>(R.id.claim).setOnClickListener {
            val referralNumber = view.findViewById<EditText>(R.id.enter).text.toString().trim()
            // Input of spaces only trims to empty and is ignored, so no request goes out.
            if (referralNumber.isNotEmpty()) {
                viewModel?.useReferral(referralNumber)
            }
        }
        // Observed with the controller as lifecycle owner, so states arrive only while it is
        // active.
        viewModel?.stateHolderLiveData?.observe(this, Observer {
            updateUi(view, it)
        })
    }

    private fun updateUi(view: View, stateHolder: ReferralStepOneViewModel.StateHolder) {
        // A null field means no change: a state carrying only an error leaves the progress bar as
        // it was.
        stateHolder.showLoading?.let {
            view.findViewById<ProgressBar>(R.id.progressBar).visibility = if (it) View.VISIBLE else View.GONE
        }
        stateHolder.errorMessage?.let {
            (parentActivity as BlaBlaHome).showError(it)
        }
        // Only a true value navigates; false or null keep the screen.
        if (stateHolder.navigateToStepTwo == true) {
            // Step one is replaced, so going back from step two returns to the caller.
            router.replaceTopController(
                RouterTransaction.with(ReferralStepTwo.newInstance(fromResult))
                    .pushChangeHandler(VerticalChangeHandler())
                    .popChangeHandler(VerticalChangeHandler())
            )
        }
    }
}
