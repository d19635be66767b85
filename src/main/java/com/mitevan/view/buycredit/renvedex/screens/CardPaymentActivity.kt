/*
 * Runs a card payment through the RenveDex drop-in view and hands the outcome back to the calling
 * screen as an activity result. Each time the screen starts it checks location permission, and
 * once that is settled completeTransaction does the setup exactly once: it attaches the listeners,
 * creates the PaymentTransactionManager and asks the view model for a JWT built from the chosen
 * payload. Valid card fields and web activity results go to the view model, and the pay button
 * starts a deposit with the manager. When the view model stops loading, the activity finishes and
 * returns the error message and transaction reference.
 */
package com.mitevan.view.buycredit.renvedex.screens

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProvider
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.mitevan.R
import com.mitevan.view.buycredit.renvedex.entities.PayLoad
import com.mitevan.view.buycredit.renvedex.entities.PaymentPayload
import com.mitevan.view.buycredit.renvedex.entities.SubscriptionPayload
import com.mitevan.view.buycredit.renvedex.entities.RenveDexConfigurations
import com.mitevan.view.buycredit.renvedex.viewmodel.RenveDexDataHolder
import com.mitevan.view.buycredit.renvedex.viewmodel.RenveDexViewModel
import com.renvedex.mobile.core.models.api.response.RequestType
import com.renvedex.mobile.core.services.api.RenveDexGatewayType
import com.renvedex.mobile.core.services.transaction.PaymentTransactionManager
import com.renvedex.mobile.core.ui.WebActivityResult
import com.renvedex.mobile.ui.dropin.DropInPaymentView
import com.renvedex.mobile.ui.model.PaymentInputType

class CardPaymentActivity : AppCompatActivity(), DropInPaymentView.DropInPaymentViewListener {

    /**
     * Created lazily through ViewModelProvider, so it outlives configuration changes and is built
     * only on first use.
     */
    private val renveDexViewModel: RenveDexViewModel by lazy { ViewModelProvider(this).get(RenveDexViewModel::class.java) }
    /**
     * Stays null until completeTransaction runs. Once it is set, completeTransaction skips its
     * setup on later onStart calls.
     */
    private var paymentTransactionManager : PaymentTransactionManager? = null

    companion object{
        /**
         * Request code that onRequestPermissionsResult matches to recognise the reply to the
         * location request.
         */
        const val PERMISSIONS_REQUEST_LOCATION: Int = 141
        /**
         * Compared with the TYPE_OF_PAYMENT extra. Only BUNDLE picks the subscription payload;
         * PAYG, any other value or no extra gives the one-off payment payload.
         */
        const val BUNDLE = "bundle"
        const val PAYG = "payAsYouGo"
        const val TYPE_OF_PAYMENT = "paymentFor"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_payment)
        setStatusBarColor()
    }

    /**
     * The check runs on every start, so coming back from the settings screen checks again.
     */
    override fun onStart() {
        super.onStart()
        checkForLocationPermission()
    }

    /**
     * Any state that is not loading counts as final. The activity finishes with result code 7451
     * and extras "message" and "transactionReference", and either of these may be null.
     */
    private fun updateUi(renveDexDataHolder: RenveDexDataHolder) {
        if (renveDexDataHolder.isLoading)
            findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE
        else {
            findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
            val intent = Intent()
            val bundle = Bundle()
            bundle.putString("message",renveDexDataHolder.errorMessage)
            bundle.putString("transactionReference",renveDexDataHolder.transactionReference)
            intent.putExtras(bundle)
            setResult(7451, intent)
            finish()
        }
    }

    private fun setStatusBarColor() {
        val window: Window = this.window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = true
        window.statusBarColor = Color.WHITE
    }

    /**
     * Sends each validated card field to the view model, which collects them for the deposit.
     */
    override fun onInputValid(paymentInputType: PaymentInputType, input: String) {
        renveDexViewModel.updateData(paymentInputType, input)
    }

    /**
     * Does nothing until completeTransaction has created the manager, so taps made before the
     * permission step finishes are ignored.
     */
    override fun onPayButtonClicked() {
        paymentTransactionManager?.let {
            renveDexViewModel.deposit(it)
        }
    }

    /**
     * Wraps every activity result, extras included, as a WebActivityResult and passes it to the
     * view model so its paused payment flow can go on.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        renveDexViewModel.onActivityClosed(WebActivityResult(requestCode, resultCode, data?.extras))
    }

    /**
     * Returns the same result code 7451, but the only extra is hasCanceled set to true, so the
     * caller can tell a cancel from a finished attempt by the keys present.
     */
    override fun onBackPressed() {
        val intent = Intent()
        val bundle = Bundle()
        bundle.putBoolean("hasCanceled",true)
        intent.putExtras(bundle)
        setResult(7451,intent)
        finish()
    }

    /**
     * Both payloads get the same fields from the configuration and the view model. A missing
     * amount or referralCode extra becomes an empty string. The subscription payload adds
     * Subscription to the ThreeDQuery and Auth request types.
     */
    private fun getPayLoad(configurations: RenveDexConfigurations): PayLoad {
        return if (intent.getStringExtra(TYPE_OF_PAYMENT) == BUNDLE) {
            SubscriptionPayload(
                sitereference = configurations.siteReference,
                baseamount = intent.getStringExtra("amount") ?: "",
                requesttypedescriptions = listOf(
                    RequestType.ThreeDQuery, RequestType.Auth, RequestType.Subscription)
                    .map { it.serializedName },
                termurl = configurations.termUrl,
                orderreference = configurations.orderReference,
                customfield1 = renveDexViewModel.deviceId,
                customfield2 = renveDexViewModel.deviceType,
                customfield3 = renveDexViewModel.currentVersion,
                customfield4 = intent.getStringExtra("referralCode")?: "",
            )
        } else {
            PaymentPayload(
                sitereference = configurations.siteReference,
                baseamount = intent.getStringExtra("amount") ?: "",
                requesttypedescriptions = listOf(
                    RequestType.ThreeDQuery, RequestType.Auth)
                    .map { it.serializedName },
                termurl = configurations.termUrl,
                orderreference = configurations.orderReference,
                customfield1 = renveDexViewModel.deviceId,
                customfield2 = renveDexViewModel.deviceType,
                customfield3 = renveDexViewModel.currentVersion,
                customfield4 = intent.getStringExtra("referralCode")?: "",
            )
        }
    }

    /**
     * If permission is granted, setup goes ahead with location consent; if not, permission is
     * requested first.
     */
    private fun checkForLocationPermission() {
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) !=  PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission()
        } else {
            completeTransaction(true)
        }
    }

    private fun requestLocationPermission() {
        ActivityCompat.requestPermissions(this,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            PERMISSIONS_REQUEST_LOCATION
        )
    }

    /**
     * Shown after a denial. Cancel goes ahead without location consent. Open settings leaves the
     * screen idle, and the next onStart checks permission again.
     */
    private fun openAlertDialog() {
        AlertDialog.Builder(this, R.style.ThemeOverlay_AppCompat_Dialog)
            .setTitle(R.string.location_alert_title)
            .setMessage(R.string.location_alert_message)
            .setPositiveButton(R.string.open_settings) { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.setData(Uri.parse("package:" + "com.mitevan"));
                startActivity(intent)
            }
            .setNegativeButton(android.R.string.cancel) { _, _ ->
                completeTransaction(false)
            }
            .create()
            .show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array, which Android sends when the request is interrupted, matches no
        // branch and does nothing.
        when (requestCode) {
            PERMISSIONS_REQUEST_LOCATION -> {
                if (grantResults.isNotEmpty()) {
                    // Only the first entry is read, because exactly one permission was requested.
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        openAlertDialog()
                    } else {
                        completeTransaction(true)
                    }
                    return
                }
            }
        }
    }

    /**
     * The flag is passed to the manager as consent to share location data.
     */
    private fun completeTransaction(isLocationDataConsentGiven: Boolean) {
        if (paymentTransactionManager != null) return
        // The cast throws if the "renveDexConfigurations" extra is missing or has another type.
        val configurations =
            intent.getSerializableExtra("renveDexConfigurations") as RenveDexConfigurations
        findViewById<DropInPaymentView>(R.id.dropInPaymentView).setDropInPaymentViewListener(this)
        // The observers are tied to this activity's lifecycle and are registered only once, thanks
        // to the guard above.
        renveDexViewModel.renveDexLiveData.observe(this){renveDexDataHolder ->
            updateUi(renveDexDataHolder)
        }
        // The view model asks for an activity through a continuation. Resuming it with this
        // activity lets the suspended code go on; null emissions are ignored.
        renveDexViewModel.activityRequest.observe(this){ cont->
             cont?.resumeWith(kotlin.Result.success(this))
        }
        // The gateway is fixed to EU. The live flag is the inverse of isSandBoxed, so the default
        // false means live mode.
        paymentTransactionManager = PaymentTransactionManager(applicationContext,
            RenveDexGatewayType.EU,
            !configurations.isSandBoxed,
            configurations.merchantUsername,
            null,
            null,
            isLocationDataConsentGiven)
        // Called last, so the observers and the manager already exist when the JWT result arrives
        // in the LiveData.
        renveDexViewModel.generateJwt(getPayLoad(configurations),
            configurations.merchantUsername, configurations.accessKey)
    }

}
