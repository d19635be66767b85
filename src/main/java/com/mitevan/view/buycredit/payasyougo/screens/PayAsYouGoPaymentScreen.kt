/*
 * Runs the pay-as-you-go checkout screen: it shows the price of the chosen credit bundle, checks
 * an optional promo code and starts payment by card, in-app purchase or a browser-based gateway.
 * The bundle index arrives in the arguments; onCreateView gets the view model, subscribes to its
 * two LiveData streams and wires the click and text listeners. A promo code is checked through the
 * view model, and the result comes back through the state stream to rewrite the shown price and
 * the shared discountPrice and referralCode fields. Card payment goes view model first, then
 * CardPaymentActivity, then back through onActivityResult to the view model with the transaction
 * reference.
 */
package com.mitevan.view.buycredit.payasyougo.screens

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.mitevan.R
import com.mitevan.data.room.model.UserProfile
import com.mitevan.utilities.DeviceIdGenerator
import com.mitevan.utilities.Log
import com.mitevan.utilities.ServerConfig
import com.mitevan.view.AlertOkDialog
import com.mitevan.view.BlaBlaHome
import com.mitevan.view.ChromeManager
import com.mitevan.view.buycredit.payasyougo.viewmodels.PayAsYouGoPaymentViewModel
import com.mitevan.view.buycredit.renvedex.entities.RenveDexConfigurations
import com.mitevan.view.buycredit.renvedex.screens.CardPaymentActivity
import com.mitevan.view.common.base.BaseController
import java.util.Locale

class PayAsYouGoPaymentScreen(args: Bundle?) : BaseController(args) {

    var viewModel: PayAsYouGoPaymentViewModel? = null
    /**
     * Host callback, a no-op until setOnPaymentClicked replaces it; each payment click passes it a
     * fixed label such as "CashU" or "Card".
     */
    private var onPaymentSelected: (String) -> Unit = {}
    private var handler: Handler? = null
    /**
     * Bundle index from the arguments; Bundle.getInt returns 0 when the key is missing, which
     * getSelectedPrice maps to 29.99.
     */
    private var price: Int? = null

    /**
     * Undiscounted bundle price, set once in setUp; card payment and the result handler always
     * send this value, even when a promo applies.
     */
    private var paymentValue: Double = 0.0
    /**
     * Two-decimal discounted price text; blank means no promo is applied, and getPrice then falls
     * back to paymentValue.
     */
    private var discountPrice: String = ""
    /**
     * Promo code accepted by the last successful check; emptied on a rejected code and added to
     * the gateway link and card extras.
     */
    private var referralCode: String = ""
    private var currency: String? = null
    /**
     * Debounce timer for the promo code field, created in initTimer and restarted by the text
     * watcher.
     */
    var timer: CountDownTimer? = null

    companion object {
        /**
         * Request code for CardPaymentActivity; onActivityResult ignores results carrying any
         * other code.
         */
        const val cardPaymentResponseCode = 7451
        /**
         * Gateway selectors for openChromeTap; each maps to the gateway name put in the link
         * query.
         */
        private const val CASHU = 0
        private const val CREDIT_CARD = 2
        private const val ONE_CARD = 1
        /**
         * Stores the bundle index under "price"; for example newInstance(2) makes getSelectedPrice
         * return 9.99.
         */
        fun newInstance(selectedPrice: Int): PayAsYouGoPaymentScreen {
            val args = Bundle()
            args.putInt("price", selectedPrice)
            return PayAsYouGoPaymentScreen(args)
        }
    }

    fun observe(view: View) {
        // Both observers use this controller as lifecycle owner; the view is captured so state
        // updates can reach the widgets.
        viewModel?.stateHolder?.observe(this, { stateHolder: PayAsYouGoPaymentViewModel.StateHolder? -> updateStateHolder(view, stateHolder) })
        viewModel?.paymentDataHolder?.observe(this, { paymentDataHolder -> updateDataHolder(paymentDataHolder) })
    }

    override val layout: Int get() {
        return R.layout.pay_as_you_go_payment_screen
    }

    /**
     * Non-loading states re-enable the payment cards, including the card that a card click
     * disabled; loading states only show the spinner, since the disabling is done by the click
     * handlers and the timer. A null state changes nothing.
     */
    private fun updateStateHolder(view: View, stateHolder: PayAsYouGoPaymentViewModel.StateHolder?) {
        // The error message is checked independently of the loading branches, so it is shown
        // whenever a state carries one.
        if (stateHolder != null && !stateHolder.loading) {
            view.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            enableAllButtons(view, true)
        } else if (stateHolder != null && stateHolder.loading) {
            view.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        }
        // The parent activity must be a BlaBlaHome, otherwise this cast throws.
        if (stateHolder?.errorMessage != null) {
            (parentActivity as BlaBlaHome).showError(stateHolder.errorMessage)
        }
        // A rejected code with no message and a null state both leave the promo UI as it is.
        if (stateHolder?.isPromoCodeValid == true) {
            showPromoCodeData(view, stateHolder)
        } else if (stateHolder?.isPromoCodeValid == false && stateHolder.message != null) {
            showPromoCodeError(view, stateHolder.message)
        }

    }

    fun enableAllButtons(view: View, enable: Boolean) {
        view.findViewById<CardView>(R.id.visa).isEnabled = enable
        view.findViewById<CardView>(R.id.cash_u).isEnabled = enable
        view.findViewById<CardView>(R.id.one_card).isEnabled = enable
    }

    private fun showPromoCodeData(view: View, stateHolder: PayAsYouGoPaymentViewModel.StateHolder?) {
        enableAllButtons(view, true)

        // If the view model gives no discounted price, setBundlePrice does nothing and
        // discountPrice keeps its earlier value.
        val newPrice = stateHolder?.priceAfterPromoCode?.toDouble()
        setBundlePrice(view, newPrice)
        view.findViewById<ImageView>(R.id.acceptedIcon).visibility = View.VISIBLE
        // The code is read from the field when the result arrives, not when the check started.
        referralCode = view.findViewById<EditText>(R.id.promo_code).text.toString()
        view.findViewById<ProgressBar>(R.id.promo_code_progress_bar).visibility = View.GONE
        view.findViewById<TextView>(R.id.error_message).visibility = View.INVISIBLE
        view.findViewById<EditText>(R.id.promo_code).setTextColor(ContextCompat.getColor(view.context, R.color.hint_color))
        view.findViewById<ImageView>(R.id.promoCodeIcon).setImageResource(R.drawable.promo_code_icon)
        view.findViewById<ConstraintLayout>(R.id.promo_code_layout).setBackgroundResource(R.drawable.empty_rectangle)
    }

    private fun showPromoCodeError(view: View, message: String?) {
        // Clearing discountPrice below makes getPrice charge the full price again.
        viewModel?.resetPromoCode()
        enableAllButtons(view, true)
        view.findViewById<ImageView>(R.id.acceptedIcon).visibility = View.INVISIBLE
        referralCode = ""
        discountPrice = ""
        view.findViewById<ProgressBar>(R.id.promo_code_progress_bar).visibility = View.GONE
        view.findViewById<ImageView>(R.id.promoCodeIcon).setImageResource(R.drawable.promo_code_red)
        view.findViewById<EditText>(R.id.promo_code).setTextColor(ContextCompat.getColor(view.context, R.color.input_error_color))
        view.findViewById<TextView>(R.id.error_message).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.error_message).text = message

        // Puts the cursor after the last character so the user can correct the rejected code.
        view.findViewById<EditText>(R.id.promo_code).setSelection(view.findViewById<EditText>(R.id.promo_code).text.length)
        view.findViewById<ConstraintLayout>(R.id.promo_code_layout).setBackgroundResource(R.drawable.empty_rectangle_red)

    }

    private fun setBundlePrice(view: View, bundlePrice: Double?) {
        if (bundlePrice != null) {
            discountPrice = String.format(Locale.US, "%.2f", bundlePrice)
            val displayPrice = currency + discountPrice
            view.findViewById<TextView>(R.id.credit_card_price_value).text = displayPrice
            view.findViewById<TextView>(R.id.one_card_price_value).text = displayPrice
            view.findViewById<TextView>(R.id.cash_u_price_value).text = displayPrice
        }
    }


    /**
     * Flags are checked in a fixed order and only the first true one acts; openTrustPayment with
     * null configurations does nothing and still hides the later branches.
     */
    private fun updateDataHolder(paymentDataHolder: PayAsYouGoPaymentViewModel.PaymentDataHolder?) {
        if (paymentDataHolder != null && paymentDataHolder.openTrustPayment)
            paymentDataHolder.renveDexConfigurations?.let { openTrustPayment(it) }
        else if (paymentDataHolder != null && paymentDataHolder.transActionDone)
            AlertOkDialog.Builder()
                .context(activity)
                .positiveListener { }
                .messageText(getString(R.string.transaction_pending_hint))
                .alertType(2)
                .build()
                .show()
        else if (paymentDataHolder != null && paymentDataHolder.openJudoPay)
            openJudo()
        else if (paymentDataHolder?.message != null) {
            (parentActivity as BlaBlaHome).showError(paymentDataHolder.message)
        }
    }


    private fun openTrustPayment(renveDexConfigurations: RenveDexConfigurations) {
        val launchIntent = Intent(parentActivity, CardPaymentActivity::class.java)
        val extras = Bundle()
        extras.putSerializable("renveDexConfigurations", renveDexConfigurations)
        // The amount goes in whole cents as text, using the discount when one is applied.
        extras.putString("amount", getPrice())
        extras.putString("referralCode", referralCode)
        extras.putString("paymentFor", "payAsYouGo")
        launchIntent.putExtras(extras)
        startActivityForResult(launchIntent, cardPaymentResponseCode)
    }

    // Amount in cents, using the promo code price when one was applied
    private fun getPrice(): String {
        // Example: "7.49" gives "749". Rounding, not truncation, keeps a product such as 9.99 *
        // 100, which may not be exactly 999 in floating point, at 999.
        return  if (discountPrice.isNotBlank()) {
            Math.round(discountPrice.toDouble() * 100).toString()
        } else {
            Math.round(paymentValue * 100).toString()
        }
    }

    fun setOnPaymentClicked(paymentClicked: (String) -> Unit) {
        onPaymentSelected = paymentClicked
    }

    /**
     * viewModel must exist before observe, and price must be read before setUp, which prices the
     * labels from it. The timer is made last; until then a text change finds timer null and does
     * not start it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = super.onCreateView(inflater, container)
        viewModel = viewModelProvider().get(PayAsYouGoPaymentViewModel::class.java)
        observe(view)
        price = args.getInt("price")

        setUp(view)
        handler = Handler(Looper.getMainLooper())
        currency = UserProfile.loggedInAccount?.currencySign
        initTimer(view)
        return view
    }

    // Delays the promo code check until typing has paused
    private fun initTimer(view: View) {
        // Waits 2000 ms; ticks every 100 ms do nothing. Each call to start moves the finish time
        // to 2 s after that call, so the check runs only once typing pauses.
        timer = object : CountDownTimer(2000, 100) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                // The field is read again at finish; if it is blank by then, no check runs.
                if (view.findViewById<EditText>(R.id.promo_code).text.toString().isNotBlank()) {
                    // Payment cards stay disabled until the view model posts a non-loading state;
                    // the check is priced with the undiscounted bundle price.
                    enableAllButtons(view, false)
                    view.findViewById<ProgressBar>(R.id.promo_code_progress_bar).visibility = View.VISIBLE
                    view.findViewById<ImageView>(R.id.acceptedIcon).visibility = View.GONE
                    viewModel?.checkReferralCode(view.findViewById<EditText>(R.id.promo_code).text.toString(), getSelectedPrice())
                }
            }
        }

    }

    private fun setUp(view: View) {
        paymentValue = getSelectedPrice()
        // Example: index 1 with currency "$" gives "$4.99"; a missing account gives "4.99".
        val priceString = (UserProfile.loggedInAccount?.currencySign ?: "") + paymentValue
        val inAppPrice = (UserProfile.loggedInAccount?.currencySign ?: "") + getSelectedPrice()

        view.findViewById<TextView>(R.id.credit_card_price_value).text = priceString
        view.findViewById<TextView>(R.id.one_card_price_value).text = priceString
        view.findViewById<TextView>(R.id.credit_value).text = priceString
        view.findViewById<TextView>(R.id.cash_u_price_value).text = priceString
        view.findViewById<TextView>(R.id.in_app_purchase_price_value).text = inAppPrice

        view.findViewById<CardView>(R.id.cash_u).setOnClickListener {
            // The card is disabled only while the link is opened and is re-enabled right after
            // this returns.
            view.findViewById<CardView>(R.id.cash_u).isEnabled = false
            onPaymentSelected("CashU")
            openChromeTap(CASHU)
            view.findViewById<CardView>(R.id.cash_u).isEnabled = true
        }
        view.findViewById<CardView>(R.id.in_app_purchase).setOnClickListener {
            view.findViewById<CardView>(R.id.in_app_purchase).isEnabled = false
            onPaymentSelected("Inapp")
            onInAppPurchaseSelected()
            view.findViewById<CardView>(R.id.in_app_purchase).isEnabled = true
        }

        view.findViewById<CardView>(R.id.one_card).setOnClickListener {
            view.findViewById<CardView>(R.id.one_card).isEnabled = false
            onPaymentSelected("OneCard")
            openChromeTap(ONE_CARD)
            view.findViewById<CardView>(R.id.one_card).isEnabled = true
        }

        view.findViewById<CardView>(R.id.visa).setOnClickListener {
            view.findViewById<CardView>(R.id.visa).isEnabled = false
            onPaymentSelected("Card")
            // The card stays disabled here; updateStateHolder re-enables it when the view model
            // posts a non-loading state.
            viewModel?.canMakePayment(paymentValue.toString())
        }
        view.findViewById<ImageView>(R.id.back).setOnClickListener { this.onBackPressed() }

        // Shows the promo field once; nothing here hides it again.
        view.findViewById<TextView>(R.id.show_promo_code).setOnClickListener {

            view.findViewById<ConstraintLayout>(R.id.promo_code_layout).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.show_promo_code).visibility = View.GONE
        }

        // Toggles the extra methods; the arrow turns to 270° when they are open and back to 90°
        // when they are closed.
        view.findViewById<ConstraintLayout>(R.id.show_more).setOnClickListener {
            if (view.findViewById<ConstraintLayout>(R.id.more_layout).visibility == View.VISIBLE) {
                view.findViewById<ConstraintLayout>(R.id.more_layout).visibility = View.GONE
                view.findViewById<ImageView>(R.id.bottom_arrow).rotation = 90f
                view.findViewById<TextView>(R.id.showMoreText).text = getString(R.string.more_payment_methods)
            } else {
                view.findViewById<ConstraintLayout>(R.id.more_layout).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.bottom_arrow).rotation = 270f
                view.findViewById<TextView>(R.id.showMoreText).text = getString(R.string.less_payment_methods)
            }
        }

        initPromoCodeListener(view)

    }

    private fun onInAppPurchaseSelected() {
        (activity as BlaBlaHome).onPurchaseItemSelected()
    }

    /**
     * Example for CASHU at 9.99:
     * "paymentGateway=CashU&mobileNumber=…&paymentValue=9.99&deviceId=…", plus "&promoCode=…" when
     * a code was accepted. The full price goes in the link and the promo code separately. Without
     * a logged-in account nothing opens.
     */
    private fun openChromeTap(paymentType: Int) {
        var query = "paymentGateway="
        when (paymentType) {
            CASHU -> query += "CashU"
            ONE_CARD -> query += "OneCard"
            CREDIT_CARD -> query += "CreditCard"
        }

        UserProfile.loggedInAccount?.let { account ->
            val mobileNumber = account.userNumber.substring(2)
            query += "&mobileNumber=$mobileNumber"
            query += "&paymentValue=${getSelectedPrice()}"
            query += "&deviceId=${DeviceIdGenerator.getDeviceId()}"
            if (referralCode.isNotBlank())
                query += "&promoCode=$referralCode"
            activity?.let { ChromeManager.openLink(it, ServerConfig.API_SERVER + "webservices/processPayment?" + query) }
        }
    }


    /**
     * Maps the argument index to a fixed price; 1, 2 and 3 are the smaller bundles, and any other
     * value, 0 included, gives 29.99.
     */
    fun getSelectedPrice(): Double {
        return when (price) {
            1 -> 4.99
            2 -> 9.99
            3 -> 19.99
            else -> 29.99
        }
    }

    private fun openJudo() {
    }

    /**
     * Called when the field falls below four characters; it restores the neutral look and tells
     * the view model to drop its promo state.
     */
    private fun resetPromoCode(view: View) {
        enableAllButtons(view, true)
        view.findViewById<EditText>(R.id.promo_code).setTextColor(ContextCompat.getColor(view.context, R.color.hint_color))
        view.findViewById<ProgressBar>(R.id.promo_code_progress_bar).visibility = View.GONE
        view.findViewById<ImageView>(R.id.promoCodeIcon).setImageResource(R.drawable.promo_code_icon)
        view.findViewById<TextView>(R.id.error_message).visibility = View.INVISIBLE
        view.findViewById<ConstraintLayout>(R.id.promo_code_layout).setBackgroundResource(R.drawable.empty_rectangle)
        viewModel?.resetPromoCode()
    }

    private fun initPromoCodeListener(view: View) {
        view.findViewById<EditText>(R.id.promo_code).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                // Runs after each edit: four or more characters start the debounce, and fewer,
                // including an empty field, reset the promo UI.
                override fun afterTextChanged(s: Editable?) {
                    s?.let {
                        if (s.length >= 4) {
                            timer?.start()
                        } else
                            resetPromoCode(view)
                    }
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

            })
    }

    /**
     * The reference is handled whatever the result code is, as long as it is present; any
     * exception in this path is logged and not rethrown.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == cardPaymentResponseCode) {
                val result = data?.getStringExtra("transactionReference")
                result?.let {
                    // Confirms the card payment with the reference and the undiscounted price
                    // text, for example "9.99".
                    viewModel?.trustPaymentPayment(it, paymentValue.toString())
                }
            }
        } catch (e: Exception) {
            Log.exception(e)
        }
    }

}
