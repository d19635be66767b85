/*
 * Confirms and cancels one held bundle. The bundle is read back from the controller's args, the
 * cancel button picks one of two BundlesManagerViewModel calls by the bundle's gateway, and a
 * single observer on myDataHolder drives the progress bar, closes the screen when done, or shows
 * an error through the host activity.
 */
package com.mitevan.view.buycredit.bundles

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import com.mitevan.R
import com.mitevan.view.BlaBlaHome
import com.mitevan.view.common.base.BaseController

/**
 * Asks to confirm the cancellation of one active bundle (passed serialized under "entity", as
 * ManageYourBundle does) and cancels its subscription: Google Play subscriptions through their own
 * call, the others by bundle and subscription id.
 */
class CancelSubscription(args: Bundle) : BaseController(args) {

    override val layout: Int get() = R.layout.cancel_subscription

    /**
     * The gateway value compared by exact equality; any other gateway, null included, takes the
     * cancelSubscribeBundle path.
     */
    private val googlePayment = "GooglePlayInAppPurchase"
    private lateinit var viewModel: BundlesManagerViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        // A missing "entity" extra, or one of another type, fails on this cast.
        val entity = args.getSerializable("entity") as BundlesViewModel.ActiveBundlesViewEntity
        viewModel = viewModelProvider().get(BundlesManagerViewModel::class.java)
        return super.onCreateView(inflater, container).apply {
            findViewById<TextView>(R.id.bundle_name).text = entity.bundleCountryFlag + "   " + entity.name
            findViewById<ImageView>(R.id.close_icon).setOnClickListener { router.popCurrentController() }
            findViewById<Button>(R.id.cancel_bundle).setOnClickListener {
                if (entity.gatWay == googlePayment)
                    // A null product or bundle id is sent as an empty string instead.
                    viewModel.cancelGoogleSubscribeBundle(entity.productId ?: "")
                else
                    viewModel.cancelSubscribeBundle(entity.productId ?: "", entity.id ?: "")
            }
            // Bound to the controller's lifecycle. done is checked before errorMessage, so a
            // finished state closes the screen even if it also carries a message.
            viewModel.myDataHolder.observe(this@CancelSubscription, Observer { dataHolder ->
                findViewById<ProgressBar>(R.id.progressBar).visibility =
                    if (dataHolder.loading) View.VISIBLE else View.GONE
                if (dataHolder.done)
                    router.popCurrentController()
                else if (dataHolder.errorMessage != null)
                    (parentActivity as BlaBlaHome).showError(dataHolder.errorMessage)
            })
        }
    }
}
