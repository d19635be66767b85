/*
 * Shows a checkout screen for one calling bundle: its name, minutes, renewal date and prices, an
 * optional promo code field, and several ways to pay. Taps on payment cards call
 * PaymentBundlesViewModel. Its stateHolder LiveData drives the loading and promo-code UI, and its
 * paymentDataHolder LiveData picks the next step: product details, a success dialog, the card
 * payment activity or a browser gateway. The mybundle field is the shared state: the promo
 * handlers rewrite its promoCode and discountPrice, and the payment paths read them. onCreateView
 * must read the arguments and build the promo timer before setUp runs.
 */
package com.mitevan.view.buycredit.bundles

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.browser.customtabs.CustomTabsIntent
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.mitevan.R
import com.mitevan.data.room.model.UserProfile
import com.mitevan.utilities.AndroidUtilities
import com.mitevan.utilities.DeviceIdGenerator
import com.mitevan.utilities.NotificationCenter
import com.mitevan.utilities.ServerConfig
import com.mitevan.view.AlertOkDialog
import com.mitevan.view.BlaBlaHome
import com.mitevan.view.ChromeManager
import com.mitevan.view.buycredit.renvedex.entities.RenveDexConfigurations
import com.mitevan.view.buycredit.renvedex.screens.CardPaymentActivity
import com.mitevan.view.common.base.BaseController
import com.mitevan.view.login.CustomLinkMovementMethod

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class BundlePaymentScreen : BaseController {
    private var handler: Handler? = null
    /**
     * Deserialized from the "bundle" argument in onCreateView. Its promoCode and discountPrice
     * change as promo codes are accepted, rejected or cleared, so later payment calls send
     * whatever was last stored.
     */
    var mybundle: BundlesItemViewEntity? = null
    /**
     * Debounce timer for promo code checks, built by initTimer; it is null until then, so any
     * timer?.start() before initTimer does nothing.
     */
    var timer: CountDownTimer? = null
    /**
     * No-op until setOnPaymentClicked replaces it; each payment card calls it with a method label
     * ("CashU", "blabla_credit", "OneCard", "Card", "Inapp") before starting that flow.
     */
    private var onPaymentSelected: (String) -> Unit = {}
    var viewModel: PaymentBundlesViewModel? = null
    /**
     * Read from the "hideInAppPurchase" argument; when true, setUp hides the in-app purchase card.
     */
    private var hideInAppPurchase = false
    /**
     * Currency sign of the logged-in account, put before or after every price shown on this
     * screen.
     */
    private var currency: String? = null

    constructor(bundle: Bundle) : super(bundle)

    /**
     * Removes the NotificationCenter observer that onCreateView adds, so the two calls stay paired
     * across view recreation.
     */
    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        NotificationCenter.getInstance()
            .removeObserver(this, NotificationCenter.didReceiveAuthenticationSubscription)
    }

    override val layout: Int get() {
        return R.layout.bundles_payments_screen
    }

    /**
     * Ties both view model LiveData streams to this controller; each emission updates the given
     * view.
     */
    fun observe(view: View) {
        viewModel?.stateHolder?.observe(this) { stateHolder ->
            updateStateHolder(view, stateHolder)
        }
        viewModel?.paymentDataHolder?.observe(this) { paymentDataHolder ->
            updateDataHolder(paymentDataHolder)
        }
    }

    /**
     * Only the first matching flag in this else-if chain is acted on, so an emission with both
     * authenticated and openChrome set only requests product details. The casts assume the host
     * activity is BlaBlaHome.
     */
    private fun updateDataHolder(paymentDataHolder: PaymentBundlesViewModel.PaymentDataHolder?) {
        // Authenticated means the in-app purchase started from the in_app_purchase card may go on,
        // so the host activity loads that product's details.
        if (paymentDataHolder != null && paymentDataHolder.authenticated) {
            (activity as BlaBlaHome).getProductDetails(mybundle?.productId)
        } else if (paymentDataHolder != null && paymentDataHolder.buyedByBlablaCreditOrJudo) {
            // alertType 2 is passed as is. Confirming the dialog leaves the screen through
            // onBackPressed.
            AlertOkDialog.Builder()
                .context(activity)
                .positiveListener {
                    onBackPressed()
                }
                .titleText(getString(R.string.transaction_successful))
                .messageText(getString(R.string.transaction_successful_hint))
                .alertType(2)
                .build().show()
        } else if (paymentDataHolder != null && paymentDataHolder.openJudoPay) {
            openJudo()
        } else if (paymentDataHolder != null && paymentDataHolder.openTrustPayment) {
            // The trust payment flow starts only when configurations came with the flag; without
            // them nothing happens.
            paymentDataHolder.renveDexConfigurations?.let {
                openTrustPayment(it)
            }
        } else if (paymentDataHolder != null && paymentDataHolder.openChrome) {
            openChromeTap(CREDIT_CARD)
        } else if (paymentDataHolder != null && paymentDataHolder.message != null) {
            (parentActivity as BlaBlaHome).showError(paymentDataHolder.message)
        }
    }

    /**
     * Applies loading, error and promo code results from the view model. A null stateHolder
     * changes nothing.
     */
    private fun updateStateHolder(
        view: View,
        stateHolder: PaymentBundlesViewModel.StateHolder?
    ) {

        // Once loading ends, the four payment cards are enabled again. This is how cards disabled
        // on tap (visa, blabla_credit, and all four during a promo check) become usable again.
        if (stateHolder != null && !stateHolder.loading) {
            view.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            enableAllButtons(view, true)
        } else if (stateHolder != null && stateHolder.loading) {
            view.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        }
        // The error is shown whatever the loading state is.
        if (stateHolder?.errorMessage != null) {
            (parentActivity as BlaBlaHome).showError(stateHolder.errorMessage)
        }

        // A valid code applies the discount. An invalid code shows an error only when a message
        // came with it. A null validity leaves the promo UI as it is.
        if (stateHolder?.isPromoCodeValid == true) {
            showPromoCodeData(view, stateHolder)
        } else if (stateHolder?.isPromoCodeValid == false && stateHolder.message != null) {
            showPromoCodeError(view, stateHolder.message)
        }
    }

    /**
     * Covers visa, cash_u, blabla_credit and one_card only; the in_app_purchase card is never
     * disabled here.
     */
    internal fun enableAllButtons(view: View, enable: Boolean) {
        view.findViewById<CardView>(R.id.visa).isEnabled = enable
        view.findViewById<CardView>(R.id.cash_u).isEnabled = enable
        view.findViewById<CardView>(R.id.blabla_credit).isEnabled = enable
        view.findViewById<CardView>(R.id.one_card).isEnabled = enable
    }

    fun setOnPaymentClicked(paymentClicked: (paymentMethod: String) -> Unit) {
        onPaymentSelected = paymentClicked
    }

    companion object {
        /**
         * Gateway selectors for openChromeTap; each maps to a paymentGateway query value.
         */
        private const val CASHU = 0
        private const val ONE_CARD = 1
        private const val CREDIT_CARD = 2
        /**
         * Request code for CardPaymentActivity; onActivityResult matches on it.
         */
        const val cardPaymentResponseCode = 7451
        /**
         * The argument keys "bundle" and "hideInAppPurchase" must match the keys read in
         * onCreateView.
         */
        fun newInstance(
            bundleViewEntity: BundlesItemViewEntity,
            hideInAppPurchase: Boolean
        ): BundlePaymentScreen {
            val args = Bundle()
            args.putSerializable("bundle", bundleViewEntity)
            args.putBoolean("hideInAppPurchase", hideInAppPurchase)
            val fragment = BundlePaymentScreen(args)
            return fragment

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = super.onCreateView(inflater, container)
        // The view model is fetched and observed before the bundle is passed to it, so observers
        // are in place before any state that setSelectedBundle may post.
        viewModel = viewModelProvider().get(
            PaymentBundlesViewModel::class.java
        )
        observe(view)
        handler = Handler(Looper.getMainLooper())
        NotificationCenter.getInstance()
            .addObserver(this, NotificationCenter.didReceiveAuthenticationSubscription)
        // Casts without a null check, so the controller must be built through newInstance or with
        // an equivalent "bundle" argument.
        mybundle = args.getSerializable("bundle") as BundlesItemViewEntity
        mybundle?.let { bundle -> viewModel?.setSelectedBundle(bundle) }
        hideInAppPurchase = args.getBoolean("hideInAppPurchase")
        val loggedInAccount = UserProfile.loggedInAccount
        currency = loggedInAccount?.currencySign
        // The timer must exist before setUp, which may start it for a prefilled promo code.
        initTimer(view);
        setUp(view)
        return view
    }

    private fun setUp(view: View) {
        // A bundle that already carries a non-empty promo code and discount price opens with the
        // promo section filled in. Starting the timer checks that code again after two seconds.
        if (mybundle?.promoCode?.let { promo -> promo.length > 0 } == true && mybundle?.discountPrice?.let { discount -> discount.length > 0 } == true) {
            view.findViewById<ConstraintLayout>(R.id.promo_code_layout).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.show_promo_code_title).visibility = View.GONE
            view.findViewById<EditText>(R.id.promo_code).setText(mybundle?.promoCode)
            // Puts the cursor after the prefilled code. The TextWatcher is attached only at the
            // end of setUp, so this prefill does not trigger resetPromoCode or cancel the timer.
            view.findViewById<EditText>(R.id.promo_code).setSelection(mybundle!!.promoCode!!.length)
            timer?.start()
        }

        // The warning text stays visible only when the country ISO code, lowercased, equals "eg".
        if (mybundle?.countryRates?.countryIso?.lowercase() != "eg") {
            view.findViewById<TextView>(R.id.warning).visibility = View.GONE
        }

        view.findViewById<TextView>(R.id.bundle_minutes_validity).text =
            getString(R.string.renewed_on, getValidityDate())

        if (mybundle?.itemType == BundlesItemViewEntity.BundleListItemType.UNLIMITED_BUNDLES_ITEM) {
            view.findViewById<TextView>(R.id.bundle_name).text =
                activity?.getString(R.string.unlimited_bundles)
        } else {
            // The country flag and the bundle name are joined with three spaces; the name is then
            // cut at the first '-'.
            val bundleName = "${mybundle?.countryRates?.countryFlag()}   ${mybundle?.name} "
            // Only the part of the name before the first '-' is shown
            view.findViewById<TextView>(R.id.bundle_name).text =
                bundleName.takeWhile { it != '-' }
        }
        val bundleMinutes = "${mybundle?.callsMinutes} ${activity?.getString(R.string.minutes)}"
        view.findViewById<TextView>(R.id.bundle_minutes).text = bundleMinutes

        val loggedInAccount = UserProfile.loggedInAccount
        var creditString = "0.0"
        // A blank or missing balance leaves "0.0". Otherwise the balance is rounded to at most two
        // decimals, e.g. "12.3456" gives 12.35 and "7" gives 7.0.
        if (loggedInAccount?.balance != null && !loggedInAccount?.balance.isNullOrBlank()) {
            creditString = loggedInAccount.balance?.toDouble()?.toRoundedDouble().toString()
        }
        view.findViewById<TextView>(R.id.blabla_credit_text).text =
            activity?.getString(R.string.blabl_credit, UserProfile.loggedInAccount?.currencySign + creditString)
        // In-app price: a bundle priced exactly "4.99" always shows its full price. Any other
        // bundle shows the discount price when there is one, else the full price.
        mybundle?.let { bundle ->
            val price = when {
                bundle.price == "4.99" -> bundle.price
                else -> bundle.discountPrice ?: bundle.price
            }
            // Arabic layouts put the currency sign after the number, e.g. "5.0" then the sign, and
            // others put it before. The String-to-Double conversion turns "5" into "5.0".
            val finalResult = if (AndroidUtilities.isArabic()) {
                "${price?.toDouble()}${currency}"
            } else {
                "${currency}${price?.toDouble()}"
            }
            view.findViewById<TextView>(R.id.in_app_purchase_price_value).text =
                finalResult
            // Gets the full price so the description can compare it with any discount.
            setBundleDescription(view, bundle.price)
            // The card prices prefer the discount price; with neither price set, setBundlePrice
            // leaves the labels unchanged.
            val bundlePrice = bundle.discountPrice?.toDouble() ?: bundle.price?.toDouble()
            setBundlePrice(view, bundlePrice)
        }

        // The card is disabled only while the browser link is opened and is enabled again right
        // after.
        view.findViewById<CardView>(R.id.cash_u).setOnClickListener {
            view.findViewById<CardView>(R.id.cash_u).isEnabled = false
            openChromeTap(CASHU)
            onPaymentSelected("CashU")
            view.findViewById<CardView>(R.id.cash_u).isEnabled = true
        }

        // The card stays disabled and the spinner shows until a stateHolder update with loading
        // false. Missing id or promo code are sent as empty strings.
        view.findViewById<CardView>(R.id.blabla_credit).setOnClickListener {
            view.findViewById<CardView>(R.id.blabla_credit).isEnabled = false
            view.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            onPaymentSelected("blabla_credit")
            viewModel?.subscriptionByCredit(mybundle?.id ?: "", mybundle?.promoCode ?: "")
        }

        view.findViewById<CardView>(R.id.one_card).setOnClickListener {
            view.findViewById<CardView>(R.id.one_card).isEnabled = false
            openChromeTap(ONE_CARD)
            onPaymentSelected("OneCard")
            view.findViewById<CardView>(R.id.one_card).isEnabled = true
        }

        // The card is enabled again only through updateStateHolder. If the bundle has no id, no
        // request is made and the card stays disabled.
        view.findViewById<CardView>(R.id.visa).setOnClickListener {
            view.findViewById<CardView>(R.id.visa).isEnabled = false
            mybundle?.id?.let { bundleId ->
                onPaymentSelected("Card")
                viewModel?.canMakePayment(bundleId)
            }
        }

        view.findViewById<ImageView>(R.id.back).setOnClickListener {
            onBackPressed()
        }

        // Asks the view model to authenticate the subscription; an authenticated paymentDataHolder
        // then makes the host activity load product details.
        view.findViewById<CardView>(R.id.in_app_purchase).setOnClickListener {
            mybundle?.let { bundle ->
                onPaymentSelected("Inapp")
                viewModel?.authenticateSubscription(bundle.productId, bundle.id)
            }
        }

        if (hideInAppPurchase) {
            view.findViewById<CardView>(R.id.in_app_purchase).visibility = View.GONE
        }

        view.findViewById<TextView>(R.id.show_promo_code_title).setOnClickListener {
            view.findViewById<ConstraintLayout>(R.id.promo_code_layout).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.show_promo_code_title).visibility = View.GONE
        }

        // Toggles the extra payment methods: collapsed turns the arrow to 90 degrees, expanded to
        // 270, and the label text changes to match.
        view.findViewById<ConstraintLayout>(R.id.show_more).setOnClickListener {
            if (view.findViewById<ConstraintLayout>(R.id.more_layout).visibility == View.VISIBLE) {
                view.findViewById<ConstraintLayout>(R.id.more_layout).visibility = View.GONE
                view.findViewById<ImageView>(R.id.bottom_arrow).rotation = 90F
                view.findViewById<TextView>(R.id.showMoreText).text = getString(R.string.more_payment_methods)
            } else {
                view.findViewById<ConstraintLayout>(R.id.more_layout).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.bottom_arrow).rotation = 270F
                view.findViewById<TextView>(R.id.showMoreText).text = getString(R.string.less_payment_methods)
            }
        }

        // Attached last so the prefill above does not reach the watcher.
        initPromoCodeListener(view)
    }

    /**
     * Uses the no-discount text with the full price unless a discount price is strictly below the
     * full price; a missing full price counts as 0.0. For example, discount "3.99" and price
     * "4.99" give the with-discount text, and equal prices keep the plain one. The text is parsed
     * as HTML, and its links open through openLink.
     */
    private fun setBundleDescription(view: View, bundlePrice: String?) {
        var description =
            activity?.getString(R.string.dis_without_discount, currency + bundlePrice)
        mybundle?.let { bundle ->
            val discountPrice = bundle.discountPrice
            if (discountPrice != null && discountPrice.toDouble() < (bundlePrice?.toDouble() ?: 0.0)) {
                description =
                    activity!!.getString(
                        R.string.dis_with_discount,
                        currency + discountPrice,
                        currency + bundlePrice
                    )
            }
        }
        description?.let {
            view.findViewById<TextView>(R.id.bundle_validity)
                .setText(
                    HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY),
                    TextView.BufferType.SPANNABLE
                )
        }
        view.findViewById<TextView>(R.id.bundle_validity).movementMethod =
            CustomLinkMovementMethod { url: String ->
                openLink(url)
            }
    }

    /**
     * Writes the same "<currency><Double>" text to five labels, e.g. 4.0 becomes the sign followed
     * by "4.0". A null price leaves all labels as they are.
     */
    private fun setBundlePrice(view: View, bundlePrice: Double?) {
        bundlePrice?.let {
            val price = "$currency$it"
            view.findViewById<TextView>(R.id.bundle_price).text = price
            view.findViewById<TextView>(R.id.credit_card_price_value).text = price
            view.findViewById<TextView>(R.id.one_card_price_value).text = price
            view.findViewById<TextView>(R.id.cash_u_price_value).text = price
            view.findViewById<TextView>(R.id.blabla_credit_price_value).text = price
        }
    }

    /**
     * Builds the processPayment query for the chosen gateway; an unknown type gives an empty
     * gateway value. Without a logged-in account, no link is opened.
     */
    private fun openChromeTap(paymentType: Int) {
        var link = when (paymentType) {
            CASHU -> "paymentGateway=CashU"
            ONE_CARD -> "paymentGateway=OneCard"
            CREDIT_CARD -> "paymentGateway=CreditCard"
            else -> "paymentGateway="
        }
        val loggedInAccount = UserProfile.loggedInAccount
        loggedInAccount?.apply {
            // Drops the first two characters of userNumber. paymentValue is taken from
            // mybundle.price, not from the discount price.
            link += "&mobileNumber=${loggedInAccount.userNumber.substring(2)}" +
                    "&paymentValue=${mybundle?.price}" +
                    "&callBundleId=${mybundle?.id}" +
                    "&deviceId=${DeviceIdGenerator.getDeviceId()}"

            // The promo code and a second copy of the bundle id are added only when the stored
            // code is non-empty.
            if (mybundle?.promoCode?.let { promo -> promo.length > 0 } == true) {
                link += "&promoCode=${mybundle?.promoCode}&bundleId=${mybundle?.id}"
            }

            activity?.let {
                ChromeManager.openLink(
                    it,
                    "${ServerConfig.API_SERVER}webservices/processPayment?$link"
                )
            }
        }
    }

    private fun Double.toRoundedDouble(): Double {
        return DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH))
            .format(this)
            .toDouble()
    }

    private fun openJudo() {
    }

    /**
     * Passes the gateway configuration, the amount in hundredths of the full price, the stored
     * promo code and the purpose "bundle" to CardPaymentActivity. The result comes back to
     * onActivityResult under cardPaymentResponseCode.
     */
    private fun openTrustPayment(renveDexConfigurations: RenveDexConfigurations) {
        val intent = Intent(parentActivity, CardPaymentActivity::class.java)
        val bundle = Bundle()
        bundle.apply {
            putSerializable("renveDexConfigurations", renveDexConfigurations)
            // Scaling by 100 then rounding removes floating error: "4.99" times 100 is just over
            // 499, which rounds to 499 and is sent as "499".
            putString("amount", (mybundle?.price?.toDouble()?.times(100))?.let { Math.round(it) }.toString())
            putString("referralCode", mybundle?.promoCode)
            putString("paymentFor", "bundle")
        }
        intent.putExtras(bundle)
        startActivityForResult(intent, cardPaymentResponseCode)
    }

    /**
     * Tries a Custom Tab first with a hideable URL bar and the page title shown. If no activity
     * can handle it, it falls back to a plain ACTION_VIEW intent in a new task.
     */
    private fun openLink(url: String) {
        val builder = CustomTabsIntent.Builder()
        builder.enableUrlBarHiding()
        builder.setShowTitle(true)
        val mCustomTabsIntent: CustomTabsIntent = builder.build()
        try {
            mCustomTabsIntent.launchUrl(parentActivity!!, Uri.parse(url))
        } catch (e: ActivityNotFoundException) {
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(i)
        }
    }

    private fun initPromoCodeListener(view: View) {
        view.findViewById<EditText>(R.id.promo_code).addTextChangedListener(object : TextWatcher {
            // Codes of four or more characters restart the two-second countdown. Shorter input,
            // including an empty field, clears the promo state at once.
            override fun afterTextChanged(p0: Editable?) {
                p0?.let {
                    if (it.length >= 4) {
                        timer?.start()
                    } else {
                        resetPromoCode(view)
                    }
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                //Nothing TO Deal with
            }

            // Each keystroke cancels the pending check, so a check only runs after the input has
            // been still for the full countdown.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                timer?.cancel()
            }
        })
    }

    /**
     * Restores the neutral promo styling and clears the stored code and discount both here and in
     * the view model, so later payments go through without a promo code.
     */
    private fun resetPromoCode(view: View) {
        enableAllButtons(view, enable = true)
        view.findViewById<EditText>(R.id.promo_code).setTextColor(
            ContextCompat.getColor(
                view.context,
                R.color.hint_color
            )
        )
        view.findViewById<ProgressBar>(R.id.promo_code_progress_bar).visibility = View.GONE
        view.findViewById<ImageView>(R.id.promoCodeIcon)
            .setImageResource(R.drawable.promo_code_icon)
        view.findViewById<TextView>(R.id.error_message).visibility = View.INVISIBLE
        view.findViewById<ConstraintLayout>(R.id.promo_code_layout).setBackgroundResource(R.drawable.empty_rectangle)
        mybundle?.promoCode = ""
        mybundle?.discountPrice = null
        viewModel?.resetPromoCode()
    }

    /**
     * Undoes a rejected code: clears the stored discount and code, shows the full price again and
     * marks the field red with the message. The cursor is kept at the end so the user can keep
     * typing.
     */
    private fun showPromoCodeError(view: View, message: String?) {
        mybundle?.discountPrice = null
        mybundle?.promoCode = ""
        viewModel?.resetPromoCode()
        setBundlePrice(view, mybundle?.price?.toDouble())
        setBundleDescription(view, mybundle?.price)
        enableAllButtons(view, enable = true)
        view.findViewById<ImageView>(R.id.acceptedIcon).visibility = View.INVISIBLE
        view.findViewById<ProgressBar>(R.id.promo_code_progress_bar).visibility = View.GONE
        view.findViewById<ImageView>(R.id.promoCodeIcon)
            .setImageResource(R.drawable.promo_code_red)
        view.findViewById<EditText>(R.id.promo_code).setTextColor(
            ContextCompat.getColor(
                view.context,
                R.color.input_error_color
            )
        )

        view.findViewById<TextView>(R.id.error_message).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.error_message).text = message
        view.findViewById<EditText>(R.id.promo_code).setSelection(view.findViewById<EditText>(R.id.promo_code).text.length)
        view.findViewById<ConstraintLayout>(R.id.promo_code_layout).setBackgroundResource(R.drawable.empty_rectangle_red)
    }

    /**
     * Applies an accepted code: stores the discounted price from the state, shows it on all price
     * labels, and builds the description from the full price so both amounts can appear. The field
     * text becomes the stored promo code and is passed to the view model.
     */
    private fun showPromoCodeData(
        view: View,
        stateHolder: PaymentBundlesViewModel.StateHolder?
    ) {
        enableAllButtons(view, enable = true)
        mybundle?.discountPrice = stateHolder?.priceAfterPromoCode
        setBundlePrice(view, mybundle?.discountPrice?.toDouble())
        setBundleDescription(view, mybundle?.price)
        view.findViewById<ImageView>(R.id.acceptedIcon).visibility = View.VISIBLE
        mybundle?.promoCode = view.findViewById<EditText>(R.id.promo_code).text.toString()
        view.findViewById<ProgressBar>(R.id.promo_code_progress_bar).visibility = View.GONE
        view.findViewById<TextView>(R.id.error_message).visibility = View.INVISIBLE
        view.findViewById<EditText>(R.id.promo_code).setTextColor(
            ContextCompat.getColor(
                view.context,
                R.color.hint_color
            )
        )
        view.findViewById<ImageView>(R.id.promoCodeIcon)
            .setImageResource(R.drawable.promo_code_icon)
        view.findViewById<ConstraintLayout>(R.id.promo_code_layout)
            .setBackgroundResource(R.drawable.empty_rectangle)


        viewModel?.setPromoCodeData(promoCode = view.findViewById<EditText>(R.id.promo_code).text.toString())
    }

    // Checks the typed promo code once input has paused for two seconds
    private fun initTimer(view: View) {
        // Runs for 2000 ms; the 100 ms ticks do nothing. Only onFinish matters.
        timer = object : CountDownTimer(2000, 100) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                // A blank field is not checked. Otherwise the payment cards are disabled and the
                // spinner shown until the state update with loading false enables them again.
                if (view.findViewById<EditText>(R.id.promo_code).text.toString().isNotBlank()) {
                    enableAllButtons(view, enable = false)
                    view.findViewById<ProgressBar>(R.id.promo_code_progress_bar).visibility =
                        View.VISIBLE
                    view.findViewById<ImageView>(R.id.acceptedIcon).visibility = View.GONE
                    viewModel?.checkPromoCode(
                        promoCode = view.findViewById<EditText>(R.id.promo_code).text.toString(),
                        bundleId = mybundle?.id ?: ""
                    )
                }
            }
        }
    }

    /**
     * Renewal date shown on the screen: today plus 30 days, formatted in English as short month
     * name, day and four-digit year.
     */
    private fun getValidityDate(): String {
        val c = Calendar.getInstance()
        val sdf = SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH)
        c.add(Calendar.DATE, 30)

        val resultdate = c.time

        return sdf.format(resultdate)
    }

    /**
     * For the card payment request code, a pending-transaction dialog is shown whatever resultCode
     * is. The reference is only logged. Any exception here is logged and swallowed, so a failing
     * dialog does not crash the screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == cardPaymentResponseCode) {
                val transactionReference = data?.getStringExtra("transactionReference")
                Log.d(
                    "TrustPayment",
                    "${data?.extras} and TransactionReference: $transactionReference"
                )
                AlertOkDialog.Builder()
                    .context(activity)
                    .positiveListener { }
                    .messageText(getString(R.string.transaction_pending_hint))
                    .alertType(2)
                    .build().show()
            }
        } catch (e: Exception) {
            com.mitevan.utilities.Log.exception(e)
        }
    }
}
