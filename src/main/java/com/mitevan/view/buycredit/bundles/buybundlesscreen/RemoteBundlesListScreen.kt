/*
 * Shows bundles to buy, grouped by country: a vertical list of country rows, each holding a
 * horizontal list of bundle cards. onCreateView registers for balance notifications, gets the view
 * model, observes its data and state LiveData, builds the views, then asks for a refresh 450 ms
 * later. setData stores the full grouped list and the offer's remaining seconds, starts a
 * per-second countdown, fills the list when there are bundles and no active bundles, and may open
 * the search bar, prefilled from a dynamic-link country. Typing in search filters each country's
 * bundles against that stored list, and tapping buy maps the price to a product tier before
 * opening BundlePaymentScreen. onDestroy cancels the timer and removes the notification observer.
 */
package com.mitevan.view.buycredit.bundles.buybundlesscreen

import java.util.Locale
import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mitevan.R
import com.mitevan.data.room.model.UserProfile
import com.mitevan.utilities.AndroidUtilities
import com.mitevan.utilities.CountryCode
import com.mitevan.utilities.NotificationCenter
import com.mitevan.view.BlaBlaApplication
import com.mitevan.view.BlaBlaHome
import com.mitevan.view.buycredit.GetBundlesViewModel
import com.mitevan.view.buycredit.bundles.BundlePaymentScreen
import com.mitevan.view.buycredit.bundles.BundlesItemViewEntity
import com.mitevan.view.buycredit.bundles.HorizontalBundlesItemViewEntity
import com.mitevan.view.common.adapter.MasterAdapter
import com.mitevan.view.common.adapter.RecyclerExtensions.setUp
import com.mitevan.view.common.base.AnimationType
import com.mitevan.view.common.base.BaseController
import com.bluelinelabs.conductor.Controller

import java.util.concurrent.TimeUnit

class RemoteBundlesListScreen : BaseController(), NotificationCenter.NotificationCenterDelegate {
    /**
     * Set in onCreateView before observe, initView and the search listeners, all of which read it.
     */
    internal lateinit var viewModel: RemotelyBundlesListViewModel
    /**
     * Read only by setData: when true, every data emission with bundles and no active bundles
     * opens the search bar, because nothing here resets it.
     */
    var openSearch: Boolean = false
    private val layoutId: Int = R.layout.bundles_list_screen
    private var currency: String? = null
    /**
     * Holds the running countdown so it can be cancelled when a new one replaces it and in
     * onDestroy.
     */
    private var myTimer: CountDownTimer? = null
    /**
     * Seconds left on the offer, as a string from the latest data holder; a non-empty value above
     * zero starts the countdown and selects the cancel_anytime text on each card.
     */
    private var remainingSec: String? = null

    /**
     * Adapter for the outer list of country rows; setData and search both replace its items.
     */
    private var bundlesAdapter: MasterAdapter<in HorizontalBundlesItemViewEntity>? = null
    /**
     * Reassigned on every outer row bind, so it only refers to the nested adapter of the most
     * recently bound row.
     */
    private var childBundlesAdapter: MasterAdapter<in BundlesItemViewEntity>? = null
    lateinit var imm: InputMethodManager
    /**
     * Full, unfiltered list from the last setData. Search always filters this copy, so clearing
     * the query can restore every row; isInitialized checks guard use before the first data
     * arrives.
     */
    private lateinit var bundlesArrayList: List<HorizontalBundlesItemViewEntity>
    /**
     * Set by the buy click from the chosen price and passed to BundlePaymentScreen.
     */
    private var hideInAppPurchase = false

    private fun initView(view: View) {
        view.findViewById<TextView>(R.id.toolbar_title).text =
            view.context.getString(R.string.buy_new_bundle_button)
        view.findViewById<ImageView>(R.id.open_menu).setImageDrawable(
            ContextCompat.getDrawable(
                view.context,
                R.drawable.close_icon
            )
        )
        view.findViewById<ImageView>(R.id.open_menu).setOnClickListener {
            Log.d("bundle", " ==buy bundle closed==")
            this.onBackPressed()
        }
        view.findViewById<TextView>(R.id.toolbar_credit).visibility = View.GONE
        // Stays hidden until setData receives bundles and an empty active bundles list.
        view.findViewById<RecyclerView>(R.id.bundlesList).visibility = View.GONE
        // Conductor keeps this view while the controller is detached rather than dropping and
        // recreating it.
        retainViewMode = Controller.RetainViewMode.RETAIN_DETACH
        initSearchView(view)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = super.onCreateView(inflater, container)
        // Paired with the removeObserver call in onDestroy.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.balanceUpdated)
        viewModel = viewModelProvider().get(RemotelyBundlesListViewModel::class.java)
        // Read once, then prefixed to every price shown on the cards.
        currency = UserProfile.loggedInAccount?.currencySign
        observe(view)
        initView(view)
        initBundlesRecyclerView(view)
        // The refresh result reaches the screen only through the LiveData observers registered in
        // observe.
        Handler().postDelayed({
            viewModel.refreshBundles()
        }, 450)
        return view
    }

    /**
     * Data holders go to setData and state holders go to updateStateHolder, both with this
     * controller as the lifecycle owner.
     */
    fun observe(view: View) {
        viewModel.dataHolderLiveDate.observe(this, Observer { stateHolder ->
            setData(view, stateHolder)
        })
        viewModel.getStateHolder().observe(this, Observer { stateHolder ->
            updateStateHolder(view, stateHolder)
        })

    }

    /**
     * The error message, when the state holder carries one, is shown whatever the loading state.
     */
    private fun updateStateHolder(view: View, stateHolder: RemotelyBundlesListViewModel.StateHolder?) {
        // A null state holder leaves the progress bar as it is.
        if (stateHolder != null && !stateHolder.loading) {
            view.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        } else if (stateHolder != null && stateHolder.loading) {
            view.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        }
        if (stateHolder?.errorMessage != null) {

            (parentActivity as BlaBlaHome).showError(stateHolder.errorMessage!!)
        }
    }

    override val layout: Int get() {
        return this.layoutId
    }


    private fun initBundlesRecyclerView(view: View) {
        val countriesListView = view.findViewById<RecyclerView>(R.id.bundlesList)
        // Kept in a field so setData and the search filter can replace the rows later.
        bundlesAdapter = initBundlesRecyclerView(countriesListView)
    }

    private fun setSearchData(user: List<HorizontalBundlesItemViewEntity>) {
        bundlesAdapter?.update(user)
    }

    /**
     * Outer list: starts empty and binds each row with the row view as receiver, so findViewById
     * looks inside that row. The second lambda is empty.
     */
    private fun initBundlesRecyclerView(countriesListView: RecyclerView) = countriesListView.setUp(
        mutableListOf(),
        { item ->

            val item_ = item as HorizontalBundlesItemViewEntity
            findViewById<TextView>(R.id.country_name).text = item_.countryName
            val recyclerView = findViewById<RecyclerView>(R.id.rv_child)

            // Each bind builds a fresh nested adapter for this row and fills it with the country's
            // bundles.
            childBundlesAdapter = initChildBundlesRecyclerView(recyclerView)
            childBundlesAdapter?.update(item_.bundlesList)
            // Each bind gives the nested list its own new recycled view pool, so its cards are not
            // shared with other rows.
            recyclerView.setRecycledViewPool(RecyclerView.RecycledViewPool())

        }

        , {

        })


    /**
     * Nested horizontal list; each card is bound by setBundlesData with the card view passed as
     * `this`.
     */
    private fun initChildBundlesRecyclerView(countriesListView: RecyclerView) = countriesListView.setUp(
        mutableListOf(),
        { item ->
            setBundlesData(this, item as BundlesItemViewEntity)
        }, {

        },
        LinearLayoutManager(countriesListView.context, LinearLayoutManager.HORIZONTAL, false)
    )

    private fun setBundlesData(view: View, item: BundlesItemViewEntity) {

        // With a discount, the full price appears struck beside the separator and the discounted
        // price is shown per month. For example currency "$", price "9.99" and discount "4.99"
        // give old_price "$9.99" and a value of "$4.99/" followed by the month string.
        if (item.discountPrice != null) {
            view.findViewById<TextView>(R.id.old_price).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.separator).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.old_price).text = currency + item.price
            view.findViewById<TextView>(R.id.bundle_value).text =
                currency + item.discountPrice + '/' + activity?.getString(R.string.month)
        } else {
            view.findViewById<TextView>(R.id.old_price).visibility = View.GONE
            view.findViewById<TextView>(R.id.separator).visibility = View.GONE
            view.findViewById<TextView>(R.id.bundle_value).text =
                currency + item.price + '/' + activity?.getString(R.string.month)


        }
        if (item.tag == null || item.tag!!.isBlank()) {
            // INVISIBLE rather than GONE keeps the tag's space in the card layout.
            view.findViewById<TextView>(R.id.tag_value).visibility = View.INVISIBLE
        } else {
            view.findViewById<TextView>(R.id.tag_value).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tag_value).text = item.tag
        }
        // Reads remainingSec when the card is bound; setData sets it before updating the adapter,
        // so newly bound cards see the current value.
        if (remainingSec != null && remainingSec != "" && remainingSec!!.toInt() > 0) {
            view.findViewById<TextView>(R.id.cancel_any_time).text =
                activity?.getString(R.string.cancel_anytime)
        } else {
            view.findViewById<TextView>(R.id.cancel_any_time).text =
                activity?.getString(R.string.cancel_anytime_text)
        }
        // Unlimited bundles get fixed name and description strings instead of their own name and
        // rate.
        if (item?.itemType == BundlesItemViewEntity.BundleListItemType.UNLIMITED_BUNDLES_ITEM) {
            val value = SpannableString(activity?.getString(R.string.learn_more))
            value.setSpan(UnderlineSpan(), 0, value.length, 0)
            view.findViewById<TextView>(R.id.bundle_rate_desc).text =
                activity?.getString(R.string.call_all_countries)
            view.findViewById<TextView>(R.id.bundle_name).text =
                activity?.getString(R.string.unlimited_bundles)


        } else {
            // The flag and name are joined by three spaces; the rate line is the rates label, the
            // rate, the account's currencyMin and the minute unit.
            view.findViewById<TextView>(R.id.bundle_name).text =
                item.countryRates?.countryFlag() + "   " + item.name

            view.findViewById<TextView>(R.id.bundle_rate_desc).text =
                activity?.getString(R.string.rates) + " " + item.ratePerMinute + UserProfile.loggedInAccount.currencyMin + " / " + activity?.getString(
                    R.string.minute_unit
                )

        }


        view.findViewById<Button>(R.id.buy_button).setOnClickListener {
            // A "4.99" price is always charged as is, ignoring any discount; otherwise the
            // discount wins when present. For example price "9.99" with discount "4.99" gives
            // "4.99", which maps to product 5 below.
            val final_price = if (item.price == "4.99") {
                item.price
            } else {
                item.discountPrice ?: item.price
            }

            // Known price tiers map to an in-app product; any other price hides in-app purchase
            var selectedProduct: Int = 0
            // With no price, in-app purchase is hidden and the product stays 0.
            if (null == final_price)
                hideInAppPurchase = true
            else
                when (final_price) {
                    "4.99" -> {
                        selectedProduct = 5
                        hideInAppPurchase = false
                    }

                    "9.99" -> {
                        selectedProduct = 10
                        hideInAppPurchase = false
                    }

                    "19.99" -> {
                        selectedProduct = 20
                        hideInAppPurchase = false
                    }
                    else -> {
                        hideInAppPurchase = true
                    }
                }
            // Receives 0 when no tier matched, together with the bundle's id.
            BlaBlaHome.setSelectedProduct(selectedProduct, item.id)

            // The selection is stored and logged before the payment screen is built; the payment
            // callback logs the same event again, with true and the chosen method.
            viewModel.setSelectedBundle(item)
            viewModel.logBundleSelectedEvent("Bundles")
            val screen = BundlePaymentScreen.newInstance(item, hideInAppPurchase)
            screen.setOnPaymentClicked { paymentMethod ->
                viewModel.logBundleSelectedEvent(
                    "Bundles", true, paymentMethod
                )
            }
            this.startScreen(screen, AnimationType.Vertical)


        }

    }

    private fun initSearchView(view: View) {
        // The manager is kept in imm so openSearch and the exit button can show and hide the
        // keyboard.
        imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        view.findViewById<ImageView>(R.id.searchIcon).visibility = View.VISIBLE
        view.findViewById<ImageView>(R.id.searchIcon).setOnClickListener {
            openSearch(view)
        }
        view.findViewById<ImageView>(R.id.exit_img).setOnClickListener {
            view.findViewById<RelativeLayout>(R.id.search_layout).visibility = View.INVISIBLE
            // Clearing the text triggers onTextChanged with an empty query, and filterByQuery then
            // returns every bundle, so the full list is restored.
            view.findViewById<EditText>(R.id.search).setText("")
            view.findViewById<EditText>(R.id.search).isEnabled = false
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
        view.findViewById<EditText>(R.id.search)
                .addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                                   after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int,
                                               count: Int) {
                        // Before the first data arrives, typing changes nothing in the list.
                        if (this@RemoteBundlesListScreen::bundlesArrayList.isInitialized) {
                            val filtered = mutableListOf<HorizontalBundlesItemViewEntity>()
                            for (item in bundlesArrayList) {
                                // Only matching bundles are kept in each country, and countries
                                // left with none are dropped. For example "9.99" keeps a country
                                // row holding only its 9.99 bundles.
                                var bundleList = filterByQuery(item.bundlesList, s.toString()).toMutableList()
                                if (bundleList.isNotEmpty())
                                    filtered.add(HorizontalBundlesItemViewEntity(item.countryName, bundleList))

                            }
                            // Only the displayed rows change; bundlesArrayList stays unfiltered.
                            setSearchData(filtered)
                        }


                    }

                    override fun afterTextChanged(s: Editable?) {
                    }
                })
    }

    private fun openSearch(view: View) {
        val layout = view.findViewById<RelativeLayout>(R.id.search_layout)
        layout.visibility = View.VISIBLE
        view.findViewById<EditText>(R.id.search).isEnabled = true
        view.findViewById<EditText>(R.id.search).requestFocus()
        imm.showSoftInput(view.findViewById<EditText>(R.id.search), InputMethodManager.SHOW_IMPLICIT)
        // The prefill only happens once a dynamic-link country is pending and data has loaded;
        // otherwise the bar opens empty.
        if (viewModel.dynamicLinkCountryIso.isNotEmpty() &&
                this::bundlesArrayList.isInitialized) {
            var query: String
            // The code treats -1 as "no name known for this ISO" and uses the raw ISO code as the
            // query. Otherwise the returned string resource is read from English resources.
            if (CountryCode.getInstance().getCountryNameByISO(viewModel.dynamicLinkCountryIso) == -1)
                query = viewModel.dynamicLinkCountryIso
            else {
                val englishResources = AndroidUtilities.getEnglishResources(
                        BlaBlaApplication.getInstance() as Context)
                query = englishResources.getString(CountryCode.getInstance().getCountryNameByISO(viewModel.dynamicLinkCountryIso))
            }
            val filtered = mutableListOf<HorizontalBundlesItemViewEntity>()

            // bundlesArrayList is set here, as the condition above checks. Until data has loaded,
            // the prefill waits for setData to call this method again.
            for (item in bundlesArrayList) {
                // Same per-country filtering as onTextChanged, run directly so the list is
                // filtered before the text is set.
                var bundleList =query.let { filterByQuery(item.bundlesList, it) }.toMutableList()
                if (bundleList.isNotEmpty())
                    filtered.add(HorizontalBundlesItemViewEntity(item.countryName, bundleList))

            }
            setSearchData(filtered)
            // Setting the text also fires onTextChanged, which filters again with the same query;
            // the selection then places the cursor at the end.
            view.findViewById<EditText>(R.id.search).setText(query)
            view.findViewById<EditText>(R.id.search).setSelection(query.length)
            // The keyboard shown a few lines above is hidden again for the prefilled search, and
            // the view model is then asked to reset the dynamic-link parameter.
            AndroidUtilities.hideKeyboard(this.activity)
            viewModel.resetDynamicLinkParam()
        }

    }

    /**
     * An empty query returns the input list unchanged. Otherwise the query is lowercased with the
     * default locale once per item and tested against each bundle.
     */
    private fun filterByQuery(bundlesList: List<BundlesItemViewEntity>, query: String): List<BundlesItemViewEntity> {
        var filteredList = bundlesList
        if (query.isNotEmpty()) {
            filteredList = bundlesList.filter {
                matchesQuery(it, query.lowercase(Locale.getDefault()))
            }
        }
        return filteredList
    }

    private fun matchesQuery(item: BundlesItemViewEntity, query: String): Boolean {
        // A bundle with no name never matches, even when its country or price would.
        if (item.name == null) {
            return false
        }

        // Escaping makes characters such as '.' match literally, so "9.99" does not match "9199".
        // The caller has already lowercased the query.
        val queryRegex = Regex(Regex.escape(query))
        if ((item.countryRates?.countryName()?.lowercase(Locale.getDefault())?.contains(queryRegex) == true)) {
            return true
        }
        if (item.name != null && item.name?.lowercase(Locale.getDefault())?.contains(queryRegex) == true) {
            return true
        }
        // The price is compared without lowercasing, which is enough for digits and dots.
        return item.price != null && item.price?.contains(queryRegex) == true
    }


    private fun setData(view: View, result: GetBundlesViewModel.DataHolder) {
        // Stored before anything else so the search filter works on the latest full list.
        this.bundlesArrayList = result.bundlesList
        remainingSec = result.remainingSec
        if (remainingSec != null && remainingSec != "" && remainingSec!!.toInt() > 0) {
            updateTimeCounter(view)
            var offerLayout = view.findViewById<View>(R.id.offers)
            offerLayout.visibility = View.VISIBLE

            // Splits the seconds into days, hours, minutes and seconds. For example 93784 gives 1
            // day, 2 hours, 3 minutes and 4 seconds, shown at once while the timer takes over
            // updates.
            var diffSec = remainingSec!!.toLong()
            var elapsedDays = TimeUnit.SECONDS.toDays(diffSec)
            var elapsedHours = TimeUnit.SECONDS.toHours(diffSec) - TimeUnit.DAYS.toHours(elapsedDays)
            var elapsedMinutes = TimeUnit.SECONDS.toMinutes(diffSec) - TimeUnit.DAYS.toMinutes(elapsedDays) - TimeUnit.HOURS.toMinutes(elapsedHours)

            var elapsedSec =
                TimeUnit.SECONDS.toSeconds(diffSec) - TimeUnit.DAYS.toSeconds(elapsedDays) - TimeUnit.HOURS.toSeconds(elapsedHours) - TimeUnit.MINUTES.toSeconds(elapsedMinutes)

            view.findViewById<TextView>(R.id.remaining_hours).text = elapsedHours.toString()
            view.findViewById<TextView>(R.id.remaining_min).text = elapsedMinutes.toString()
            view.findViewById<TextView>(R.id.remaining_sec).text = elapsedSec.toString()
            view.findViewById<TextView>(R.id.remaining_days).text = elapsedDays.toString()
        }
        // This branch only shows the list; it never hides it again when a later emission has
        // active bundles.
        if (result.bundlesList.isNotEmpty() && result.activeBundlesList.isEmpty()) {
            view.findViewById<RecyclerView>(R.id.bundlesList).visibility = View.VISIBLE
            bundlesAdapter?.update(result.bundlesList)
         // A pending dynamic-link country or the openSearch flag opens the search bar once the
         // rows are in place.
         if (viewModel.dynamicLinkCountryIso.isNotEmpty() ||
                 openSearch) {
             openSearch(view)
         }
        }


    }

    private fun updateTimeCounter(view: View) {
        if (remainingSec != null && remainingSec != "" && remainingSec!!.toInt() > 0) {
            // Converts to milliseconds; "90" becomes 90000 ms, ticking once per 1000 ms.
            val diff = remainingSec?.toLong()?.times(1000)

            // Counts down from remainingSec converted to milliseconds, ticking every second. A new
            // timer is created on each data emission and the previous one in myTimer is
            // cancelled first.
            myTimer?.cancel()
            myTimer = object : CountDownTimer(diff!!, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Integer division drops the part of a second, so 89950 ms shows as 89
                    // seconds.
                    val value = millisUntilFinished / 1000

                    val elapsedDays = TimeUnit.SECONDS.toDays(value);
                    val elapsedHours = TimeUnit.SECONDS.toHours(value) - TimeUnit.DAYS.toHours(elapsedDays);
                    val elapsedMinutes = TimeUnit.SECONDS.toMinutes(value) - TimeUnit.DAYS.toMinutes(elapsedDays) - TimeUnit.HOURS.toMinutes(elapsedHours);
                    val elapsedSec = TimeUnit.SECONDS.toSeconds(value) - TimeUnit.DAYS.toSeconds(elapsedDays) - TimeUnit.HOURS.toSeconds(elapsedHours) - TimeUnit.MINUTES.toSeconds(elapsedMinutes);

                    view.findViewById<TextView>(R.id.remaining_hours).text = elapsedHours.toString()
                    view.findViewById<TextView>(R.id.remaining_min).text = elapsedMinutes.toString()
                    view.findViewById<TextView>(R.id.remaining_sec).text = elapsedSec.toString()
                    view.findViewById<TextView>(R.id.remaining_days).text = elapsedDays.toString()


                }

                // Nothing happens on finish, so the fields keep the values from the last tick.
                override fun onFinish() {

                }
            }.start()
        }

    }

    override fun didReceivedNotification(id: Int, vararg args: Any?) {
        if (id == NotificationCenter.balanceUpdated) {
            // Writes the first notification argument to toolbar_credit, which initView hid, so the
            // text changes while it stays hidden.
            view?.findViewById<TextView>(R.id.toolbar_credit)?.text = args[0].toString()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so it no longer writes into this view, then drops the reference.
        myTimer?.cancel()
        myTimer = null
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.balanceUpdated)
    }
}
