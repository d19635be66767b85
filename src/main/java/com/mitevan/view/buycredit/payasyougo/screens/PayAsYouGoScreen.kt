/*
 * Shows four pay-as-you-go credit tiers and a list of country call rates, and opens a payment
 * screen for the chosen tier. The current tier is kept in selectedPrice as an index from 1 to 4.
 * That index drives the highlighted circle, the product code sent to BlaBlaHome, the parent
 * BuyCreditScreen's selection and the minutes estimate on each country row. Rates arrive through
 * the view model's live data. setData caches the latest DataHolder so that changing tier can
 * rebind the rows. The recycler must be set up before observing, or early data would find no
 * adapter.
 */
package com.mitevan.view.buycredit.payasyougo.screens

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.mitevan.R
import com.mitevan.data.room.model.UserProfile
import com.mitevan.utilities.centsToDollars
import com.mitevan.view.BlaBlaHome
import com.mitevan.view.buycredit.BuyCreditScreen
import com.mitevan.view.buycredit.payasyougo.countriesrates.CountryRatesViewEntity
import com.mitevan.view.buycredit.payasyougo.viewmodels.PayAsYouGoViewModel
import com.mitevan.view.common.adapter.AbstractItemViewEntity
import com.mitevan.view.common.adapter.MasterAdapter
import com.mitevan.view.common.adapter.RecyclerExtensions
import com.mitevan.view.common.base.AnimationType
import com.mitevan.view.common.base.BaseController
import com.bluelinelabs.conductor.Controller
import android.widget.Button
import android.widget.ProgressBar

// The views of pay_as_you_go_screen, looked up by id (the kotlinx synthetics this file was written for)
private val View.progressBar get() = findViewById<ProgressBar>(R.id.progressBar)
private val View.buy_button get() = findViewById<Button>(R.id.buy_button)
private val View.firstPrice get() = findViewById<TextView>(R.id.firstPrice)
private val View.secondPrice get() = findViewById<TextView>(R.id.secondPrice)
private val View.thirdPrice get() = findViewById<TextView>(R.id.thirdPrice)
private val View.fourthPrice get() = findViewById<TextView>(R.id.fourthPrice)
private val View.countriesRecyclerView get() = findViewById<RecyclerView>(R.id.countriesRecyclerView)

class PayAsYouGoScreen : BaseController() {
    override val layout = R.layout.pay_as_you_go_screen

    lateinit var viewModel: PayAsYouGoViewModel
    // Tier index (FIRST..FOURTH), not an amount; 0 means no tier yet, which lets the first
    // select(FIRST) in initView pass its change check.
    private var selectedPrice: Int = 0
    var countriesList: List<CountryRatesViewEntity>? = null
    // Stays null until initRecyclerView, so each use is null-safe.
    private var adapter : MasterAdapter<in CountryRatesViewEntity>? = null
    // Last data received, replayed by select so the minutes estimates follow the new tier.
    private var countryDataHolder : PayAsYouGoViewModel.DataHolder? = null


    companion object {
        /**
         * Tier ids stored in selectedPrice and compared in onPriceSelected and
         * getRateWithMinutesText.
         */
        private const val FIRST = 1
        private const val SECOND = 2
        private const val THIRD = 3
        private const val FOURTH = 4

        /**
         * Product values for BlaBlaHome.setSelectedProduct; they equal the whole-dollar numerators
         * used in the minutes estimate.
         */
        private const val FIRST_PRODUCT = 5
        private const val SECOND_PRODUCT = 10
        private const val THIRD_PRODUCT = 20
        private const val FOURTH_PRODUCT = 30
    }

    override fun onCreate() {
        super.onCreate()
        viewModel = viewModelProvider().get(PayAsYouGoViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = super.onCreateView(inflater, container)
        view.initView()
        view.initRecyclerView()
        // Conductor keeps this view while the controller is detached instead of rebuilding it.
        retainViewMode = Controller.RetainViewMode.RETAIN_DETACH
        viewModel.getRates()
        view.observe()
        return view
    }

    // Both observers use the controller as lifecycle owner, so updates stop when it is destroyed.
    fun View.observe() {
        viewModel.getLiveData().observe(this@PayAsYouGoScreen, Observer {
            setData(it)
        })
        viewModel.getStateHolder().observe(this@PayAsYouGoScreen, Observer {
            updateStateHolder(it)
        })
    }

    // The loading flag only toggles the progress bar.
    private fun View.updateStateHolder(stateHolder: PayAsYouGoViewModel.StateHolder?) {
        when {
            stateHolder != null && !stateHolder.loading -> {
                progressBar.visibility = View.GONE
            }
            stateHolder != null && stateHolder.loading -> {
                progressBar.visibility = View.VISIBLE
            }
            else ->                 stateHolder?.errorMessage?.let {
                (parentActivity as BlaBlaHome).showError(it)
            }
        }
    }

    private fun View.initView() {
        // With a currency sign such as "$", labels read "$4.99"; without an account or sign, they
        // show bare amounts.
        if (UserProfile.loggedInAccount != null && UserProfile.loggedInAccount.currencySign != null){
            firstPrice.text = UserProfile.loggedInAccount.currencySign + "4.99"
            secondPrice.text = UserProfile.loggedInAccount.currencySign + "9.99"
            thirdPrice.text = UserProfile.loggedInAccount.currencySign + "19.99"
            fourthPrice.text = UserProfile.loggedInAccount.currencySign + "29.99"
        }else{
            firstPrice.text = "4.99"
            secondPrice.text = "9.99"
            thirdPrice.text = "19.99"
            fourthPrice.text = "29.99"
        }
        // Hands the tier index, not a price, to the view model and to the payment screen.
        buy_button.setOnClickListener {
            viewModel.setSelectedPrice(selectedPrice)
            viewModel.logBundleSelectedPayAsYouGoEvent("PayAsYouGo")
            val paymentScreen =
                PayAsYouGoPaymentScreen.newInstance(selectedPrice)
            // On payment, the screen logs the event with the callback's value and saves the
            // balance from before the purchase.
            paymentScreen.setOnPaymentClicked {
                viewModel.logBundleSelectedPayAsYouGoEvent("PayAsYouGo", true, it)
                viewModel.setUserPreviousBalance(UserProfile.loggedInAccount.balance)
            }
            startScreen(paymentScreen, AnimationType.Vertical)
        }
        // Default selection at creation; countryDataHolder is still null here, so select does no
        // rebind yet.
        BlaBlaHome.setSelectedProduct(FIRST_PRODUCT, "")
        select(FIRST)
        firstPrice.setOnClickListener {
            BlaBlaHome.setSelectedProduct(FIRST_PRODUCT, "")
            select(FIRST)
        }

        secondPrice.setOnClickListener {
            BlaBlaHome.setSelectedProduct(SECOND_PRODUCT, "")
            select(SECOND)
        }
        thirdPrice.setOnClickListener {
            BlaBlaHome.setSelectedProduct(THIRD_PRODUCT, "")
            select(THIRD)
        }
        fourthPrice.setOnClickListener {
            BlaBlaHome.setSelectedProduct(FOURTH_PRODUCT, "")
            select(FOURTH)
        }
    }

    // Repeated taps on the same tier do nothing. Otherwise it records the tier, pushes it to the
    // parent, re-highlights the circles and rebinds cached rates. It assumes the parent controller
    // is a BuyCreditScreen.
    private fun View.select(price: Int) {
        if (selectedPrice != price){
            selectedPrice = price
            (parentController as BuyCreditScreen).selectedProduct = selectedPrice
            onPriceSelected(selectedPrice)
            countryDataHolder?.let {
                setData(it)
            }
        }
    }

    // With a selected country, the list shrinks to that single row and the parent's search opens
    // on its name. Otherwise, the country keys are cached and up to five address-book rates are
    // shown; take(5) accepts shorter lists.
    private fun setData(dataHolder: PayAsYouGoViewModel.DataHolder) {
        countryDataHolder = dataHolder
        if (dataHolder.selectedCountry != null){
            dataHolder.selectedCountry?.let {
                adapter?.update(listOf(it))
                adapter?.notifyDataSetChanged()
                (parentController as BuyCreditScreen).payAsYouGoViewModel = viewModel
                (parentController as BuyCreditScreen).openSearch((parentController as BuyCreditScreen).view,it.countryName())
            }
        }else{
            // Keys of the rates map become the country list kept for other callers.
            countriesList = dataHolder.allCountriesRates.keys.toList()
            adapter?.update(dataHolder.addressBookRates.take(5))
            adapter?.notifyDataSetChanged()
        }
    }

    // Clears every circle first, so exactly one tier stays highlighted for values 1 to 4.
    private fun View.onPriceSelected(price: Int) {
        unSelectPrices()
        when (price) {
            FIRST -> {
                firstPrice.setSelectedView()
            }
            SECOND -> {
                secondPrice.setSelectedView()
            }
            THIRD ->{
                thirdPrice.setSelectedView()
            }
            FOURTH -> {
                fourthPrice.setSelectedView()
            }
        }
    }

    private fun View.unSelectPrices(){
        firstPrice.setUnselectedView()
        secondPrice.setUnselectedView()
        thirdPrice.setUnselectedView()
        fourthPrice.setUnselectedView()
    }

    // Filled circle with white text marks the active tier; setUnselectedView restores the gray
    // outline.
    private fun TextView.setSelectedView() {
        background = ContextCompat.getDrawable(context, R.drawable.circle_unread_msgs)
        setTextColor(ContextCompat.getColor(context, R.color.white))
    }

    private fun TextView.setUnselectedView() {
        background = ContextCompat.getDrawable(context, R.drawable.empty_gray_circle)
        setTextColor(ContextCompat.getColor(context, R.color.gray_text_color))
    }

    private fun View.initRecyclerView(){
        adapter = countriesRecyclerView.initRecyclerView()
    }

    // Starts with an empty list. The binder casts each item to CountryRatesViewEntity, so only
    // that type may be added.
    private fun RecyclerView.initRecyclerView(): MasterAdapter<AbstractItemViewEntity> {
        return with(RecyclerExtensions) {
            setUp(ArrayList<AbstractItemViewEntity>(), { entity ->
                setCountryData(entity as CountryRatesViewEntity)
            }, {})
        }
    }

    private fun View.setCountryData(entity: CountryRatesViewEntity) {
        // Binds one row; called by the adapter for each visible entity.
        findViewById<TextView>(R.id.country_name).text = entity.countryNameWithFlag()
        findViewById<TextView>(R.id.rate_desc).text = entity.getRateWithMinutesText()
        // Removes ".0", so a rate of "5.0" shows as "5", followed by the account's per-minute
        // currency text.
        findViewById<TextView>(R.id.call_rate).text = "${getString(R.string.rate)} ${entity.rate?.replace(".0","")}${UserProfile.loggedInAccount.currencyMin}"
    }

    // Minutes are estimated as the tier's whole-dollar amount divided by the rate converted
    // through centsToDollars. For example, if the conversion yields 0.10, the SECOND tier gives 10
    // / 0.10 = 100 minutes next to the "9.99" label.
    private fun CountryRatesViewEntity.getRateWithMinutesText() : String{
        when {
            rate != null -> {
                var textToShow = ""
                var amountInDollars: Float? = null
                when (selectedPrice) {
                    FIRST -> {
                        textToShow = "${UserProfile.loggedInAccount.currencySign}4.99"
                        amountInDollars = 5 / rate?.centsToDollars()?.toFloat()!!
                    }
                    SECOND -> {
                        textToShow = "${UserProfile.loggedInAccount.currencySign}9.99"
                        amountInDollars = 10 / rate?.centsToDollars()?.toFloat()!!
                    }
                    THIRD -> {
                        textToShow = "${UserProfile.loggedInAccount.currencySign}19.99"
                        amountInDollars = 20 / rate?.centsToDollars()?.toFloat()!!
                    }
                    FOURTH -> {
                        textToShow = "${UserProfile.loggedInAccount.currencySign}29.99"
                        amountInDollars = 30 / rate?.centsToDollars()?.toFloat()!!
                    }
                }
                // toInt truncates, so 99.8 minutes shows as 99.
                return "$textToShow ~  ${amountInDollars?.toInt()} ${getString(R.string.minute_unit)}"
            }
            else -> return String().plus(rate).replace(".0","").plus("  ~  ${getString(R.string.minute_unit)}")
        }
    }

}
