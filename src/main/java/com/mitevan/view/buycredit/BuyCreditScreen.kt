/*
 * Shows a two-page pager with bundles on page 0 and pay-as-you-go on page 1, under a toolbar
 * holding the credit balance, a menu button and a search icon. onCreateView passes the
 * dynamic-link arguments to GetBundlesViewModel, then clears them, builds the pager and tabs, and
 * registers for balance updates, which onDestroy removes. The tab listener keeps
 * selectedTabPosition current, and onAttach and the search icon read it to pick what to show or
 * open. Searching on page 1 opens a countries screen, and the chosen country goes into the
 * pay-as-you-go view model and appears in a search bar that can reopen or clear it.
 */
package com.mitevan.view.buycredit

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.mitevan.R
import com.mitevan.utilities.AndroidUtilities
import com.mitevan.utilities.NotificationCenter
import com.mitevan.view.BlaBlaHome
import com.mitevan.view.buycredit.bundles.buybundlesscreen.RemoteBundlesListScreen
import com.mitevan.view.buycredit.payasyougo.countriesrates.CountriesRatesScreen
import com.mitevan.view.buycredit.payasyougo.screens.PayAsYouGoScreen
import com.mitevan.view.buycredit.payasyougo.viewmodels.PayAsYouGoViewModel
import com.mitevan.view.common.base.AnimationType
import com.mitevan.view.common.base.BaseController
import com.mitevan.view.common.inflate
import com.mitevan.view.homescreen.DynamicLinkScreen
import com.mitevan.view.homescreen.HomeScreen
import com.bluelinelabs.conductor.Controller
import com.google.android.material.tabs.TabLayout

// Views of the buy credit layout
private val View.pager: ViewPager get() = findViewById(R.id.pager)
private val View.tabs: TabLayout get() = findViewById(R.id.tabs)
/**
 * Nullable, so initView sets the title through a safe call and skips it when the layout has no
 * such view.
 */
private val View.toolbar_title: TextView? get() = findViewById(R.id.toolbar_title)
private val View.toolbar_credit: TextView get() = findViewById(R.id.toolbar_credit)
private val View.open_menu: ImageView get() = findViewById(R.id.open_menu)
private val View.searchIcon: ImageView get() = findViewById(R.id.searchIcon)

class BuyCreditScreen(entity: Bundle? = null) : BaseController(entity), NotificationCenter.NotificationCenterDelegate {

    // Set in openCountriesScreen from the controller at the root of page 1; the country callback
    // and the search bar's exit handler both read it.
    lateinit var payAsYouGoViewModel: PayAsYouGoViewModel

    override val layout = R.layout.buy_credit_screen
    private lateinit var screensAdapter: BuyCreditPagerAdapter
    // 0 means the bundles tab and 1 means pay-as-you-go; onTabSelected and the dynamic-link branch
    // in onAttach write it.
    var selectedTabPosition = 0

    // onAttach compares this with DynamicLinkScreen.PAY_AS_YOU_GO.ordinal to jump to page 1.
    var dynamicLinkScreenOrdinal = 0

    var viewModel: GetBundlesViewModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        // Read before args.clear() below; a missing key gives an empty ISO.
        dynamicLinkCountryIso = args.getString("countryIso") ?: ""
        // RETAIN_DETACH keeps the view across detach, so the pager, tabs and listeners set up here
        // survive re-attachment.
        retainViewMode = Controller.RetainViewMode.RETAIN_DETACH
        val view = super.onCreateView(inflater, container)
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.balanceUpdated)
        viewModel = viewModelProvider().get(GetBundlesViewModel::class.java)
        viewModel?.setDynamicLinkCountryIso(dynamicLinkCountryIso)
        viewModel?.setOpenBundlesByDynamicLink(args.getBoolean("openbundles", false))
        screensAdapter = BuyCreditPagerAdapter(this)
        view.pager.adapter = screensAdapter
        view.tabs.setupWithViewPager(view.pager)
        // Must run after setupWithViewPager, which creates the tabs that get custom views here.
        initializeViewPager(view)
        // Clearing makes the dynamic-link values apply once; a later onCreateView reads an empty
        // ISO and openbundles false.
        args.clear()
        initView(view)
        return view
    }

    private var dynamicLinkCountryIso = ""
    // Handed to CountriesRatesScreen each time the countries screen opens.
    var selectedProduct = 1

    private fun initView(v:View) {

        if (parentController != null) {
            val homeScreenController = parentController as HomeScreen
            v.toolbar_title?.text = homeScreenController.creditTabTitle
        }
        v.open_menu.setOnClickListener {
            // Resolves the home screen from the activity, not from parentController, and does
            // nothing if selectedFragment is null.
            val homeScreenController = (parentActivity as BlaBlaHome).selectedFragment as HomeScreen?
            homeScreenController?.openDrawer()
        }
        initSearchView(v)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Captured before the dynamic-link branch. If that branch sets the tab from 0 to 1 on this
        // attach, the tab select and balance refresh below wait until the next attach.
        val showPayasyougo = selectedTabPosition == 1

        if (dynamicLinkScreenOrdinal == DynamicLinkScreen.PAY_AS_YOU_GO.ordinal) {
            view.pager.setCurrentItem(1)
            selectedTabPosition = 1
        }
        setBalance(view)
        if (showPayasyougo) {
            view.tabs.selectTab(view.tabs.getTabAt(1))
            viewModel?.getAccountInfoAndBalance()
        }
    }

    private fun setBalance(v: View) {
        // Also called from didReceivedNotification, so a balance update rewrites this text.
        v.toolbar_credit.visibility = VISIBLE
        v.toolbar_credit.text =
            getString(R.string.credit_title, AndroidUtilities.getFormattedBalance())
    }

    // Colours the tab selected at setup and clears the drawables on tabs 0 and 2; getTabAt returns
    // null for a missing tab, and the safe calls then skip it.
    private fun initializeViewPager(v: View) {
        setViewPagerPages(v)
        initializeTabLayout(v)
        (v.tabs?.getTabAt(v.tabs.selectedTabPosition)
            ?.customView?.findViewById(R.id.tabItemView) as TextView?)?.setTextColor(Color.parseColor("#E91E63"))
        (v.tabs?.getTabAt(v.tabs.selectedTabPosition)
            ?.customView?.findViewById(R.id.tabItemView) as TextView?)?.setCompoundDrawablesRelativeWithIntrinsicBounds(
            0,
            0,
            0,
            0
        )
        (v.tabs?.getTabAt(0)
            ?.customView?.findViewById(R.id.tabItemView) as TextView?)?.setCompoundDrawablesRelativeWithIntrinsicBounds(
            0,
            0,
            0,
            0
        )
        (v.tabs?.getTabAt(2)
            ?.customView?.findViewById(R.id.tabItemView) as TextView?)?.setCompoundDrawablesRelativeWithIntrinsicBounds(
            0,
            0,
            0,
            0
        )
    }

    private fun initializeTabLayout(v: View) {
        // Only tabs 0 and 1 get a custom view, so tabItemView lookups on any other tab yield null.
        v.tabs?.getTabAt(0)?.customView = inflateTab(v, R.string.bundles)
        v.tabs?.getTabAt(1)?.customView = inflateTab(v, R.string.pay_as_you_go)
    }

    private fun inflateTab(v: View, title: Int): TextView {
        val view = v.tabs.inflate(
            R.layout.home_tab_item_layout
        ) as TextView
        view.text = v.context.getString(title)
        return view
    }

    private fun setViewPagerPages(v: View) {
        // Swiping the pager moves the tab indicator, and tapping a tab moves the pager in
        // onTabSelected, so the two stay in step.
        v.pager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(v.tabs))
        v.tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                (tab?.customView?.findViewById(R.id.tabItemView) as TextView?)?.setTextColor(
                    Color.parseColor(
                        "#CC838383"
                    )
                )
            }

            // Both selection paths pass through here, which is what keeps selectedTabPosition in
            // step with the visible page.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    v.pager.setCurrentItem(it.position)
                    selectedTabPosition = it.position
                    (tab.customView?.findViewById(R.id.tabItemView) as TextView?)?.setTextColor(
                        Color.parseColor(
                            "#E91E63"
                        )
                    )
                    (tab.customView?.findViewById(R.id.tabItemView) as TextView?)?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        0,
                        0,
                        0
                    )
                }

            }
        })
    }

    private fun initSearchView(v: View) {
        v.searchIcon.visibility = VISIBLE
        v.searchIcon.setOnClickListener {
            // On bundles, opens a fresh bundles list in search mode. Otherwise it opens the
            // countries list from the pay-as-you-go page.
            if (selectedTabPosition == 0) {
                val remoteBundlesListScreen = RemoteBundlesListScreen()
                remoteBundlesListScreen.openSearch = true
                (parentActivity as BlaBlaHome).startScreen(remoteBundlesListScreen, AnimationType.Vertical)
            } else {
                openCountriesScreen(v)
            }
        }
    }

    private fun openCountriesScreen(v: View) {
        // Takes the first controller on page 1's router backstack as a PayAsYouGoScreen; a null
        // countriesList becomes an empty list below.
        val countriesList = (screensAdapter.getRouter(1)?.backstack?.get(0)?.controller() as PayAsYouGoScreen).countriesList
        payAsYouGoViewModel = (screensAdapter.getRouter(1)?.backstack?.get(0)?.controller() as PayAsYouGoScreen).viewModel
        val remoteBundlesListScreen = CountriesRatesScreen()
        remoteBundlesListScreen.setCountriesList(countriesList ?: listOf())
        remoteBundlesListScreen.openSearch = true
        remoteBundlesListScreen.selectedProduct = selectedProduct
        // Choosing a country updates the view model first, then shows its name in this screen's
        // search bar.
        remoteBundlesListScreen.setOnCountryClicked { country ->
            payAsYouGoViewModel.setSelectedCountry(country)
            openSearch(v, country.countryName())
        }
        (parentActivity as BlaBlaHome).startScreen(remoteBundlesListScreen, AnimationType.Vertical)
    }

     // The field is clickable but not focusable, so a tap reopens the countries screen instead of
     // starting text entry.
     fun openSearch(view: View?, countryName: String) {
        view?.findViewById<RelativeLayout>(R.id.search_layout)?.visibility = VISIBLE
        view?.findViewById<EditText>(R.id.search)?.setText(countryName)
        view?.findViewById<EditText>(R.id.search)?.isFocusable = false
        view?.findViewById<EditText>(R.id.search)?.isClickable = true
        view?.findViewById<EditText>(R.id.search)?.setOnClickListener {
            openCountriesScreen(view)
        }
        // Exit hides the bar, empties the text and clears the selected country in the view model.
        view?.findViewById<ImageView>(R.id.exit_img)?.setOnClickListener {
            view.findViewById<RelativeLayout>(R.id.search_layout)?.visibility = INVISIBLE
            view.findViewById<EditText>(R.id.search)?.setText("")
            payAsYouGoViewModel.setSelectedCountry(null)
        }
        // Puts the cursor after the country name, for example at 6 for "Brazil".
        view?.findViewById<EditText>(R.id.search)?.setSelection(countryName.length)
        AndroidUtilities.hideKeyboard(activity)
    }

    override fun didReceivedNotification(id:Int, vararg args:Any) {
        if (id == NotificationCenter.balanceUpdated) {
            // A notification can arrive while no view exists, so the balance is redrawn only when
            // one does.
            view?.let { setBalance(it) }
        }
    }

    override fun onDestroy() {
        // Removes the observer added in onCreateView before the controller is torn down.
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.balanceUpdated)
        super.onDestroy()
    }
}
