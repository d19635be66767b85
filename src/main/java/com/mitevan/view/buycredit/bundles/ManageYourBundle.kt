/*
 * Shows one active bundle, read from the arguments under "entity", as usage text and a progress
 * bar, with a close action and a cancel action. onCreateView reads the bundle, makes the cancel
 * button and both separators visible, then hides them again when a positive cancellation date is
 * present. It then wires the close and cancel clicks and hands the inflated view to
 * setActiveBundlesData. Cancelling pops this controller and then starts CancelSubscription with
 * the same entity under the same key, using vertical animation.
 */
package com.mitevan.view.buycredit.bundles

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.mitevan.R
import com.mitevan.view.common.base.AnimationType
import com.mitevan.view.common.base.BaseController

class ManageYourBundle(entity: Bundle) : BaseController(entity) {

    private lateinit var myBundle: BundlesViewModel.ActiveBundlesViewEntity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        // myBundle must be set before the apply block, because the cancel listener and
        // setActiveBundlesData both read it; a missing argument or one of another type makes this
        // cast throw.
        myBundle =
            args.getSerializable("entity") as BundlesViewModel.ActiveBundlesViewEntity
        return super.onCreateView(inflater, container).apply {

            findViewById<TextView>(R.id.cancel_bundle).visibility = View.VISIBLE
            findViewById<View>(R.id.separator2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.separator1).visibility = View.VISIBLE

            // A null date, or one whose value is 0 or less, leaves the cancel controls visible;
            // any positive value hides all three.
            myBundle.cancellationDate?.let {
                if (it.toLong() > 0) {
                    findViewById<TextView>(R.id.cancel_bundle).visibility = View.GONE
                    findViewById<View>(R.id.separator2).visibility = View.GONE
                    findViewById<TextView>(R.id.separator1).visibility = View.GONE
                }
            }

            findViewById<ImageView>(R.id.close_icon).setOnClickListener {
                closeThisController()
            }
            findViewById<TextView>(R.id.cancel_bundle).setOnClickListener {
                // The controller is popped first, and then the next screen is pushed with a fresh
                // Bundle carrying the same entity.
                closeThisController()
                val bundle = Bundle()
                bundle.putSerializable("entity", myBundle)
                startScreen(
                    CancelSubscription(bundle),
                    AnimationType.Vertical
                )
            }
            setActiveBundlesData(
                this,
                myBundle
            )
        }
    }

    private fun setActiveBundlesData(
        view: View,
        entity: BundlesViewModel.ActiveBundlesViewEntity
    ) {
        // Each string is fetched through activity?, so without an attached activity the text is
        // set to null.
        view.findViewById<TextView>(R.id.method).text = activity?.getString(R.string.credit_card)
        // A calls value of -1 selects the unlimited layout, while null or any other value takes
        // the metered branch. For example, calls 300 with remainingCalls 120 formats
        // minutes_remaining with "120" and "300".
        if (!(entity.calls != null && (entity.calls!!.toInt() == -1))) {
            view.findViewById<TextView>(R.id.bundle_remaining_percentage).apply {
                text =
                    activity?.getString(
                        R.string.mins_left, entity.remainingCalls.toString()
                    )
            }
            view.findViewById<TextView>(R.id.bundle_remaining_calls).apply {
                text = activity?.getString(
                    R.string.minutes_remaining,
                    entity.remainingCalls.toString(),
                    entity.calls.toString()
                )
            }
            view.findViewById<TextView>(R.id.days_left).apply {
                text = activity?.getString(
                    R.string.days_to_renew, entity.daysRemaining.toString(),
                    entity.name
                )
            }
            view.findViewById<ProgressBar>(R.id.bundle_progress).apply {
                // percentageCalls is truncated by toInt, and the bar falls back to 0 when it is
                // null.
                progress = entity.percentageCalls?.toInt() ?: 0
            }
        } else {
            view.findViewById<TextView>(R.id.bundle_remaining_percentage).apply {
                text =
                    activity?.getString(
                        R.string.mins_left, entity.remainingCalls.toString()
                    )
            }
            view.findViewById<TextView>(R.id.bundle_remaining_calls).apply {
                text = activity?.getString(
                    R.string.unlimited_minutes
                )
            }
            view.findViewById<TextView>(R.id.days_left).apply {
                text = activity?.getString(
                    R.string.days_to_renew, entity.daysRemaining.toString(),
                    activity?.getString(R.string.unlimited_bundles)?.uppercase()
                )
            }
            view.findViewById<ProgressBar>(R.id.bundle_progress).apply {
                // The bar is always drawn full here, since there is no cap to measure against.
                progress = 100
            }
        }

    }


    private fun closeThisController() {
        router.popCurrentController()
        Log.d("bundle", " ==manage closed==")
    }

    override val layout get() = R.layout.manage_ur_bundle
}
