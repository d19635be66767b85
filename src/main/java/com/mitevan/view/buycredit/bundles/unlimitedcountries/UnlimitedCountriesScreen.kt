/*
 * Shows a full-screen list of countries that have unlimited bundles, fed by
 * UnlimitedCountriesViewModel. onCreateView gets the view model, sets up the toolbar, subscribes
 * to its data and state, then builds the recycler adapter. New data is pushed into that adapter,
 * and state changes drive the progress bar or an error message on the home activity. Every row tap
 * goes to one callback that the host sets with setOnCountryClicked.
 */
package com.mitevan.view.buycredit.bundles.unlimitedcountries

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.mitevan.R
import com.mitevan.view.BlaBlaHome
import com.mitevan.view.common.adapter.AbstractItemViewEntity
import com.mitevan.view.common.adapter.MasterAdapter
import com.mitevan.view.common.adapter.RecyclerExtensions
import com.mitevan.view.common.base.BaseController
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView

class UnlimitedCountriesScreen : BaseController() {

    /**
     * Declared with in-variance so the MasterAdapter<AbstractItemViewEntity> returned by
     * initRecyclerView can be stored here; it stays null until that call, and setData does nothing
     * while it is null.
     */
    private var adapter: MasterAdapter<in UnlimitedCountriesViewModel.UnlimitedCountryViewEntity>? = null

    private lateinit var viewModel: UnlimitedCountriesViewModel

    override val layout: Int get() {
        return R.layout.countries_rates_screen
    }

    private var onCountryItemClicked: () -> Unit = {

    }

    /**
     * The click lambda in initRecyclerView reads this property on every tap, so a callback set
     * after the view is created still takes effect; until one is set, taps do nothing.
     */
    fun setOnCountryClicked(onItemClicked: () -> Unit) {
        this.onCountryItemClicked = onItemClicked
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = super.onCreateView(inflater, container)
        viewModel = viewModelProvider().get(UnlimitedCountriesViewModel::class.java)
        initView(view)
        observe(view)
        initRecyclerView(view)
        return view
    }

    fun observe(view: View) {
        viewModel.dataHolder.observe(this, Observer { setData(it) })
        viewModel.stateHolder.observe(this, Observer { updateStateHolder(view, it) })
    }

    /**
     * The first matching branch wins, so a state with loading false and an error message only
     * hides the bar; the error branch runs only when loading is null and errorMessage is present,
     * and it casts parentActivity to BlaBlaHome.
     */
    private fun updateStateHolder(view: View, stateHolder: UnlimitedCountriesViewModel.StateHolder?) {
        if (stateHolder?.loading == false) {
            view.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        } else if (stateHolder?.loading == true) {
            view.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        } else if (stateHolder?.errorMessage != null) {
            (parentActivity as BlaBlaHome).showError(stateHolder.errorMessage)
        }
    }

    private fun initView(view: View) {
        view.findViewById<TextView>(R.id.toolbar_title).text = view.context.getString(R.string.countries)
        // The menu icon is reused as a close button that goes back.
        view.findViewById<ImageView>(R.id.open_menu).setImageDrawable(ContextCompat.getDrawable(view.context, R.drawable.close_icon))
        view.findViewById<ImageView>(R.id.open_menu).setOnClickListener {
            onBackPressed()
        }
        view.findViewById<TextView>(R.id.toolbar_credit).visibility = View.GONE
    }

    private fun setData(dataHolder: UnlimitedCountriesViewModel.DataHolder) {
        adapter?.update(dataHolder.countriesList)
    }

    private fun initRecyclerView(view: View) {
        adapter = initRecyclerView(view.findViewById<FastScrollRecyclerView>(R.id.countriesRecyclerView))
    }

    private fun initRecyclerView(recyclerView: RecyclerView): MasterAdapter<AbstractItemViewEntity> {
        return with(RecyclerExtensions) {
            // Binds each row through setCountryData and sends every tap to onCountryItemClicked
            // without saying which row was tapped.
            recyclerView.setUp(
                ArrayList(),
                    { entity -> setCountryData(this, entity as UnlimitedCountriesViewModel.UnlimitedCountryViewEntity) },
                    { onCountryItemClicked() }
            )
        }
    }

    private fun setCountryData(view: View, countryRatesViewEntity: UnlimitedCountriesViewModel.UnlimitedCountryViewEntity) {
        view.findViewById<TextView>(R.id.country_name).text = countryRatesViewEntity.countryNameWithFlag()
        // These rows show no rate, so the rate description view in the row layout is hidden.
        view.findViewById<TextView>(R.id.rate_desc).visibility = View.GONE
    }
}
