/*
 * Builds Google Pay API JSON requests from builder settings and runs the two calls a checkout
 * needs: a readiness check that tells the caller whether to show the Google Pay button, and a
 * payment request whose result comes back through the host activity's onActivityResult. The
 * Builder creates the PaymentsClient for the chosen environment and holds defaults, which the
 * manager copies into JSON fragments once at construction. Both request paths write into the same
 * baseRequest object in place, so each call changes that shared object. After requestPayment, the
 * activity result must be passed to onActivityResult, which matches the request code and returns
 * payment JSON or an error message.
 */
package com.renvedex.mobile.core.googlepay

import android.app.Activity
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.renvedex.mobile.core.utils.log
import java.math.BigDecimal
import java.math.RoundingMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TPGooglePayManager(builder: Builder) {

    companion object {
        /**
         * Used as the activity request code whenever the builder's requestCode was never set.
         */
        const val REQUEST_CODE = 8686
        /**
         * Divisor that turns an amount in cents into currency units in centsToString.
         */
        val CENTS = BigDecimal(100)
    }

    class Builder(
        val activity: Activity,
        environment: Int,
        countryCode: String,
        currencyCode: String,
        gatewayMerchantId: String,
    ) {
        /**
         * The client is created as soon as the Builder is constructed, using the environment
         * integer passed in, so the environment cannot be changed later through a setter.
         */
        internal val paymentsClient: PaymentsClient =
            Wallet.getPaymentsClient(
                activity,
                Wallet.WalletOptions.Builder().setEnvironment(environment).build(),
            )
        internal var countryCode = countryCode
        internal var currencyCode = currencyCode
        internal var gatewayMerchantId = gatewayMerchantId
        /**
         * Sent as the "gateway" tokenization parameter unless setGateway replaces it.
         */
        internal var gateway: String = "renvedex"
        internal var merchantName: String? = null
        internal var requestCode: Int? = null

        internal var apiVersion: Int = 2
        internal var apiVersionMinor: Int = 0

        internal var allowedCardAuthMethods: List<String> = listOf("PAN_ONLY", "CRYPTOGRAM_3DS")
        internal var allowedCardNetworks: List<String> =
            listOf("AMEX", "DISCOVER", "JCB", "MASTERCARD", "VISA")

        internal var billingAddressRequired: Boolean = false
        internal var format: String = "FULL"
        internal var billingPhoneNumberRequired: Boolean = false

        internal var shippingAddressRequired: Boolean = false
        internal var allowedCountryCodes: List<String> = emptyList()
        internal var shippingPhoneNumberRequired: Boolean = false

        fun setApiVersion(apiVersion: Int) = apply { this.apiVersion = apiVersion }
        fun setApiVersionMinor(apiVersionMinor: Int) = apply { this.apiVersionMinor = apiVersionMinor }
        fun setAllowedCardAuthMethods(allowedCardAuthMethods: List<String>) = apply { this.allowedCardAuthMethods = allowedCardAuthMethods }
        fun setAllowedCardNetworks(supportedNetworks: List<String>) = apply { this.allowedCardNetworks = supportedNetworks }
        fun setGateway(gateway: String) = apply { this.gateway = gateway }
        /**
         * format and the phone flag reach the JSON only through billingAddressParameters, which is
         * added to the card method even when billingAddressRequired is false.
         */
        fun setBillingAddressRequired(billingAddressRequired: Boolean, format: String, phoneNumberRequired: Boolean = false) =
            apply {
                this.billingAddressRequired = billingAddressRequired
                this.format = format
                this.billingPhoneNumberRequired = phoneNumberRequired
            }
        /**
         * If this is never called, allowedCountryCodes stays empty and is sent as an empty JSON
         * array.
         */
        fun setShippingAddressRequired(shippingAddressRequired: Boolean, allowedCountryCodes: List<String>, phoneNumberRequired: Boolean = false) =
            apply {
                this.shippingAddressRequired = shippingAddressRequired
                this.allowedCountryCodes = allowedCountryCodes
                this.shippingPhoneNumberRequired = phoneNumberRequired
            }
        fun setRequestCode(requestCode: Int) = apply { this.requestCode = requestCode }
        fun setMerchantName(merchantName: String) = apply { this.merchantName = merchantName }

        fun build(): TPGooglePayManager = TPGooglePayManager(this)
    }

    /**
     * Not copied per request: isReadyToPayRequest and getPaymentDataRequest both call apply on
     * this object and return it, so keys from an earlier call remain on it.
     */
    val baseRequest = JSONObject()
        .apply {
            put("apiVersion", builder.apiVersion)
            put("apiVersionMinor", builder.apiVersionMinor)
        }

    val allowedCardAuthMethods = JSONArray(builder.allowedCardAuthMethods)
    val allowedCardNetworks = JSONArray(builder.allowedCardNetworks)

    val billingAddressRequired = builder.billingAddressRequired
    val billingAddressParameters = JSONObject()
        .apply {
            put("format", builder.format)
            put("phoneNumberRequired", builder.billingPhoneNumberRequired)
        }

    val shippingAddressRequired = builder.shippingAddressRequired
    val shippingAddressParameters = JSONObject()
        .apply {
            put("phoneNumberRequired", builder.shippingPhoneNumberRequired)
            put("allowedCountryCodes", JSONArray(builder.allowedCountryCodes))
        }

    private val paymentsClient = builder.paymentsClient
    val countryCode = builder.countryCode
    val currencyCode = builder.currencyCode
    val gatewayMerchantId = builder.gatewayMerchantId
    val gateway = builder.gateway

    /**
     * A null builder value falls back to REQUEST_CODE (8686); onActivityResult compares against
     * this resolved value.
     */
    val requestCode = builder.requestCode ?: REQUEST_CODE

    val activity = builder.activity

    val merchantInfo = JSONObject()
        .apply {
            // A null or empty name leaves merchantInfo as an empty object, which
            // getPaymentDataRequest still sends.
            if (builder.merchantName.isNullOrEmpty().not()) {
                put("merchantName", builder.merchantName)
            }
        }

    /**
     * Tells Google Pay to tokenize the card for the configured gateway under gatewayMerchantId.
     */
    private fun gatewayTokenizationSpecification(): JSONObject {
        return JSONObject()
            .apply {
                put("type", "PAYMENT_GATEWAY")
                put(
                    "parameters",
                    JSONObject(
                        mapOf(
                            "gateway" to gateway,
                            "gatewayMerchantId" to gatewayMerchantId,
                        ),
                    ),
                )
            }
    }

    private fun baseCardPaymentMethod() = JSONObject()
        .apply {
            val parameters = JSONObject()
                .apply {
                    put("allowedAuthMethods", allowedCardAuthMethods)
                    put("allowedCardNetworks", allowedCardNetworks)
                    put("billingAddressRequired", billingAddressRequired)
                    put("billingAddressParameters", billingAddressParameters)
                }

            put("type", "CARD")
            put("parameters", parameters)
        }

    /**
     * The tokenization specification is added only for the payment request; the readiness check
     * uses the base card method without it.
     */
    private fun cardPaymentMethod() = baseCardPaymentMethod().apply {
        put("tokenizationSpecification", gatewayTokenizationSpecification())
    }

    /**
     * Any JSONException while building the request yields null, which possiblyShowGooglePayButton
     * treats as "cannot show".
     */
    private fun isReadyToPayRequest() = try {
        baseRequest
            .apply {
                put("allowedPaymentMethods", JSONArray().put(baseCardPaymentMethod()))
            }
    } catch (e: JSONException) {
        null
    }

    interface ShowGooglePayButtonCallback {
        fun canShowButton(result: Boolean)
    }

    fun possiblyShowGooglePayButton(
        callback: ShowGooglePayButtonCallback?,
    ) {
        // A failed JSON build reports false at once, without calling the payments client.
        val isReadyToPayJson = isReadyToPayRequest() ?: run {
            callback?.canShowButton(false)
            return
        }
        val request = IsReadyToPayRequest.fromJson(isReadyToPayJson.toString())

        val task = paymentsClient.isReadyToPay(request)
        // The callback runs asynchronously when the task completes, not before this method
        // returns.
        task.addOnCompleteListener { completedTask ->
            try {
                // getResult rethrows a failure as ApiException, which is reported as false; a null
                // result skips the callback entirely.
                completedTask.getResult(ApiException::class.java)
                    ?.let {
                        callback?.canShowButton(it)
                    }
            } catch (e: ApiException) {
                callback?.canShowButton(false)
            }
        }
    }

    /**
     * Transaction info part of the payment data request.
     */
    private fun getTransactionInfo(price: String) = JSONObject()
        .apply {
            put("totalPrice", price)
            // "FINAL" marks totalPrice as the exact amount to charge.
            put("totalPriceStatus", "FINAL")
            put("countryCode", countryCode)
            put("currencyCode", currencyCode)
        }

    /**
     * PaymentDataRequest.
     */
    private fun getPaymentDataRequest(price: Long) = try {
        baseRequest
            .apply {
                put("allowedPaymentMethods", JSONArray().put(cardPaymentMethod()))
                // Example: 1999 cents becomes "19.99"; 500 cents divides exactly to 5 and is
                // padded to "5.00" by setScale(2).
                put("transactionInfo", getTransactionInfo(centsToString(price)))
                put("merchantInfo", merchantInfo)

                // Shipping settings go at the top level of the request, not inside the card
                // method.
                put("shippingAddressParameters", shippingAddressParameters)
                put("shippingAddressRequired", shippingAddressRequired)
            }
    } catch (e: JSONException) {
        null
    }

    /**
     * Returns nothing; the payment outcome arrives later through the activity result and
     * onActivityResult.
     */
    fun requestPayment(priceCents: Long) {
        val dataRequest = getPaymentDataRequest(priceCents)
        if (dataRequest == null) {
            log("RequestPayment", "Can't fetch payment data request")
            return
        }
        val request = PaymentDataRequest.fromJson(dataRequest.toString())

        // Since loadPaymentData may show the UI asking the user to select a payment method, we use
        // AutoResolveHelper to wait for the user interacting with it. Once completed,
        // onActivityResult will be called with the result.
        val task = paymentsClient.loadPaymentData(request)
        // The result is delivered to the activity's onActivityResult under requestCode, which must
        // be passed on to this manager's onActivityResult.
        AutoResolveHelper.resolveTask(task, activity, requestCode)
    }

    /**
     * Returns the payment data JSON on success, the status message on RESULT_ERROR, and null for
     * any other request code, for any other result code such as a cancel, or when the intent
     * carries no payment data.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): String? {
        if (requestCode == this.requestCode) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // With RESULT_OK but a null intent or no PaymentData in it, control falls
                    // through to return null.
                    data?.let { intent ->
                        PaymentData.getFromIntent(intent)?.let {
                            return handlePaymentSuccess(it)
                        }
                    }
                }

                // A null status from the intent also falls through to return null.
                AutoResolveHelper.RESULT_ERROR -> {
                    AutoResolveHelper.getStatusFromIntent(data)?.let {
                        return it.statusMessage
                    }
                }
            }
        }
        return null
    }

    /**
     * Returns the payment data as JSON.
     */
    private fun handlePaymentSuccess(paymentData: PaymentData): String? = paymentData.toJson()

    /**
     * Converting cents to a string format accepted by [TransactionInfo].
     */
    private fun centsToString(cents: Long) = BigDecimal(cents)
        .divide(CENTS)
        .setScale(2, RoundingMode.HALF_EVEN)
        .toString()
}
