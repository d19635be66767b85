/*
 * Shows a searchable, fast-scrolling list of countries with their call rate and an estimated
 * number of minutes for the chosen top-up amount. The list comes either from setCountriesList,
 * called before the view is built, or from CountriesRatesViewModel's LiveData when no list was
 * supplied. Whichever list arrives is kept in countriesList, and the search box always filters
 * from it. Tapping a row passes the entity to the registered callback and then goes back.
 * openSearch and selectedProduct must be set before the view is created or its rows are bound.
 */
package com.mitevan.view.buycredit.payasyougo.countriesrates

import java.util.Locale
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.mitevan.R
import com.mitevan.data.room.model.UserProfile
import com.mitevan.utilities.centsToDollars
import com.mitevan.view.BlaBlaHome
import com.mitevan.view.common.adapter.AbstractItemViewEntity
import com.mitevan.view.common.adapter.MasterAdapter
import com.mitevan.view.common.adapter.RecyclerExtensions
import com.mitevan.view.common.base.BaseController
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView

class CountriesRatesScreen : BaseController() {

    override val layout: Int
        get() = R.layout.countries_rates_screen

    private lateinit var viewModel: CountriesRatesViewModel
    private lateinit var imm: InputMethodManager

    /**
     * Null until initRecyclerView runs, so setData before then does nothing.
     */
    private var adapter: MasterAdapter<in CountryRatesViewEntity>? = null
    /**
     * Read only inside initView, so setting it after onCreateView has no effect.
     */
    var openSearch: Boolean = false
    /**
     * Full unfiltered list; each search filters from this, not from the previous result.
     */
    private var countriesList = listOf<CountryRatesViewEntity>()
    private var onCountryItemClicked: (CountryRatesViewEntity) -> Unit = {}

    fun setCountriesList(countriesList: List<CountryRatesViewEntity>) {
        // Only this path sorts by name; the list from the view model is used in its given order.
        this.countriesList = countriesList.sortedBy { it.countryName() }
    }

    fun setOnCountryClicked(onItemClicked: (CountryRatesViewEntity) -> Unit) {
        this.onCountryItemClicked = onItemClicked
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = super.onCreateView(inflater, container)
        initView(view)
        initRecyclerView(view)

        // A supplied non-empty list skips the view model, which is then never created or observed.
        if (countriesList.isNotEmpty()) {
            setData(countriesList)
        } else {
            observeViewModel(view)
        }

        return view
    }

    private fun observeViewModel(view: View) {
        viewModel = viewModelProvider().get(CountriesRatesViewModel::class.java)

        // Stores the rate map's keys as well as showing them, so later searches filter the data
        // that arrived.
        viewModel.dataHolder.observe(this) { dataHolder ->
            setData(dataHolder.allCountriesRates.keys.toList())
            countriesList = dataHolder.allCountriesRates.keys.toList()
        }

        viewModel.stateHolder.observe(this) { stateHolder ->
            updateStateHolder(view, stateHolder)
        }
    }

    private fun updateStateHolder(
        view: View,
        stateHolder: CountriesRatesViewModel.StateHolder?
    ) {
        // A non-null state only toggles the progress bar from its loading flag.
        if (stateHolder != null && !stateHolder.loading) {
            view.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        } else if (stateHolder != null && stateHolder.loading) {
            view.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        } else {
            if (stateHolder?.errorMessage != null)
                (parentActivity as BlaBlaHome).showError(stateHolder.errorMessage)
        }
    }

    private fun initView(view: View) {
        //toolbar
        view.findViewById<TextView>(R.id.toolbar_title).text =
            view.context.getString(R.string.countries_rates)
        // The menu icon is reused as a close button that navigates back.
        view.findViewById<ImageView>(R.id.open_menu)
            .setImageDrawable(
                ContextCompat.getDrawable(
                    view.context,
                    R.drawable.close_icon
                )
            )
        view.findViewById<ImageView>(R.id.open_menu).setOnClickListener { onBackPressed() }
        view.findViewById<TextView>(R.id.toolbar_credit).visibility = View.GONE
        initSearchView(view)
        // Must come after initSearchView, because onSearchIconClicked uses imm, which is assigned
        // there.
        if (openSearch)
            onSearchIconClicked(view)
    }

    private fun setData(countriesRates: List<CountryRatesViewEntity>) {
        adapter?.update(countriesRates)
    }

    private fun initRecyclerView(root: View) {
        val recyclerView: FastScrollRecyclerView = root.findViewById(R.id.countriesRecyclerView)
        adapter = initRecyclerView(recyclerView)
    }

    /**
     * Starts empty; rows are filled through setCountryData, and setData replaces the items later.
     */
    private fun initRecyclerView(recyclerView: RecyclerView): MasterAdapter<AbstractItemViewEntity> {
        val items = ArrayList<AbstractItemViewEntity>()

        return RecyclerExtensions.setUp(recyclerView, items,
            { entity ->
                setCountryData(
                    this,
                    entity as CountryRatesViewEntity
                )
            },
            {  //OnItemClick
                // The callback runs before navigating back, so the caller gets the selection while
                // this screen is still active.
                onCountryItemClicked.invoke(it as CountryRatesViewEntity)
                onBackPressed()
            })
    }

    private fun setCountryData(view: View, countryRatesViewEntity: CountryRatesViewEntity) {
        view.findViewById<TextView>(R.id.country_name)
            .text = countryRatesViewEntity.countryNameWithFlag()
        view.findViewById<TextView>(R.id.rate_desc)
            .text = getRateWithMinutesText(countryRatesViewEntity)
    }

    /**
     * Estimates minutes by dividing the product's dollar amount by the rate converted with
     * centsToDollars. For example, if that conversion gives 0.05 and selectedProduct is 2, the
     * result is 10 / 0.05 = 200, and toInt truncates any fraction.
     */
    private fun getRateWithMinutesText(countryRatesViewEntity: CountryRatesViewEntity): String {

        val fiveUsd = 5
        val tenUsd = 10
        val twentyUsd = 20
        val thirtyUsd = 30

        val rateAsDollars = countryRatesViewEntity.rate

        if (rateAsDollars != null) {
            val minutes: Float? = when (selectedProduct) {
                1 -> fiveUsd / rateAsDollars.centsToDollars().toFloat()
                2 -> tenUsd / rateAsDollars.centsToDollars().toFloat()
                3 -> twentyUsd / rateAsDollars.centsToDollars().toFloat()
                4 -> thirtyUsd / rateAsDollars.centsToDollars().toFloat()
                else -> null
            }

            // Removes ".0" from the rate string, so "5.0" shows as "5", followed by the account's
            // per-minute currency text.
            return "${rateAsDollars.replace(".0", "")}${UserProfile.loggedInAccount.currencyMin} ~ " +
                    " ${minutes?.toInt()} ${getString(R.string.minute_unit)}"
        }

        // Reached only when the rate is null, and the text then has no minute count.
        return "${rateAsDollars.toString()
            .replace(".0", "")} ${UserProfile.loggedInAccount.currencyMin}  ~  ${getString(R.string.minute_unit)}"
    }

    /**
     * Values 1 to 4 choose 5, 10, 20 or 30 dollars. It is read when rows bind, so set it before
     * data is shown.
     */
    var selectedProduct: Int = 1

    private fun initSearchView(view: View) {
        // The cast throws if activity is null, so this needs an attached activity.
        imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        view.findViewById<ImageView>(R.id.searchIcon).visibility = View.VISIBLE
        view.findViewById<ImageView>(R.id.searchIcon)
            .setOnClickListener { onSearchIconClicked(view) }
        view.findViewById<ImageView>(R.id.exit_img)
            .setOnClickListener {
                view.findViewById<RelativeLayout>(R.id.search_layout).visibility = View.INVISIBLE
                // Clearing the text fires onTextChanged with an empty query, which restores the
                // full list.
                view.findViewById<EditText>(R.id.search).setText("")
                view.findViewById<EditText>(R.id.search).isEnabled = false
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }

        view.findViewById<EditText>(R.id.search)
            .addTextChangedListener(object : TextWatcher {

                override fun afterTextChanged(s: Editable?) {}

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(newText: CharSequence?, start: Int, before: Int, count: Int) {
                    // Runs on every keystroke; a null newText becomes the string "null" through
                    // toString.
                    val list = filterByQuery(countriesList, newText.toString()).toMutableList()
                    setData(list)
                }
            })
    }

    private fun onSearchIconClicked(view: View) {
        view.findViewById<RelativeLayout>(R.id.search_layout).visibility = View.VISIBLE
        view.findViewById<EditText>(R.id.search).isEnabled = true
        view.findViewById<EditText>(R.id.search)
            .requestFocus()
        // SHOW_IMPLICIT asks for the keyboard without forcing it open.
        imm.showSoftInput(view.findViewById<EditText>(R.id.search), InputMethodManager.SHOW_IMPLICIT)
    }

    private fun filterByQuery(
        list: List<CountryRatesViewEntity>,
        query: String
    ): List<CountryRatesViewEntity> {
        // An empty query returns the list unchanged. Otherwise the match is a case-insensitive
        // substring test, so "ger" matches "Germany" and "Algeria".
        return if (query.isNotEmpty()) {
            // lowercase(Locale.getDefault()) follows the device's default locale on both sides, so
            // matching stays consistent with itself.
            val baseString: String = query.lowercase(Locale.getDefault())
            list.filter {
                it.countryName().lowercase(Locale.getDefault()).contains(baseString)
            }
        } else {
            list
        }
    }
}
