/*
 * Shows a user's calling bundles: the active bundles with their usage, or else the bundles on
 * offer, grouped by country, with a countdown for a timed offer. onCreateView gets a
 * BundlesViewModel, works out the currency sign, subscribes to its data and state LiveData, and
 * sets up two RecyclerViews. Each data update decides which list is shown and restarts the
 * countdown timer, which onDestroyView cancels. The fields remainingSec, currency and
 * hideInAppPurchase are shared between setData and the row-binding code, so rows bound after an
 * update read the latest countdown and currency. Tapping Buy records the selected product on
 * BlaBlaHome and the view model, then opens BundlePaymentScreen.
 */
package com.mitevan.view.buycredit.bundles

import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mitevan.R
import com.mitevan.controller.UserController
import com.mitevan.data.room.model.UserProfile
import com.mitevan.view.BlaBlaHome
import com.mitevan.view.buycredit.GetBundlesViewModel
import com.mitevan.view.buycredit.bundles.buybundlesscreen.RemoteBundlesListScreen
import com.mitevan.view.common.adapter.AbstractItemViewEntity
import com.mitevan.view.common.adapter.MasterAdapter
import com.mitevan.view.common.adapter.RecyclerExtensions
import com.mitevan.view.common.base.AnimationType
import com.mitevan.view.common.base.BaseController
import java.io.Serializable
import java.util.Locale
import java.util.concurrent.TimeUnit

class ActiveBundlesScreen : BaseController() {
    protected override val layout: Int = R.layout.bundles_screen
    /**
     * Created in onCreateView; it stays null until then, so the safe calls elsewhere skip work if
     * they run earlier.
     */
    internal var viewModel: BundlesViewModel? = null
    /**
     * Adapter for the per-country rows; each row holds its own horizontal child list.
     */
    private var bundlesAdapter: MasterAdapter<in HorizontalBundlesItemViewEntity>? = null
    /**
     * Overwritten each time a country row is bound, so it holds the adapter of the most recently
     * bound row only.
     */
    private var childBundlesAdapter: MasterAdapter<in BundlesItemViewEntity>? = null
    private var activeBundlesAdapter: MasterAdapter<in BundlesViewModel.ActiveBundlesViewEntity>? = null

    private var activeBundles: List<BundlesViewModel.ActiveBundlesViewEntity>? = null
    val googlePayment = "GooglePlayInAppPurchase"
    private var hideInAppPurchase = false
   /**
    * Offer countdown in whole seconds as a string, copied from each DataHolder; null or blank
    * means there is no countdown.
    */
   private var remainingSec:String?=null
   /**
    * Prefixed directly to prices, for example a sign followed by 9.99 gives the sign then "9.99".
    */
   private var currency:String?=null
    private var  myTimer: CountDownTimer? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val layoutView = super.onCreateView(inflater, container)
        viewModel = viewModelProvider().get(BundlesViewModel::class.java)
        // Read before the view binds any rows, so setBundlesData can use it; checkCurrencyValue
        // fills it in if it is null here.
        currency=UserProfile.loggedInAccount?.currencySign
        // The calls after this need the view model from the line above, and the adapters are
        // created after the observers are registered.
        layoutView.checkCurrencyValue()
        layoutView.observe()
        layoutView.initBundlesRecyclerView()
        return layoutView
    }
    private fun View.checkCurrencyValue(){
        if(currency == null){
            UserController.getInstance().getCurrencySign()
            currency=try {
                // The sign is read again after the controller call; if it is still null, or
                // reading it throws, the R.string.gbp text is used instead.
                UserProfile.loggedInAccount.currencySign ?: context.getString(R.string.gbp)
            }catch (e:Exception){
                context.getString(R.string.gbp)
            }

        }
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Runs on every attach; when the view model reports a buy-bundle dynamic link, it opens
        // the remote bundle list instead of reloading, so no refresh happens on that attach.
        if (viewModel?.dynamicLinkOpenBuyBundle() == true) {
            val remoteBundlesListScreen = RemoteBundlesListScreen()
            (parentActivity as BlaBlaHome).startScreen(
                remoteBundlesListScreen,
                AnimationType.Vertical
            )
        } else {
            viewModel?.refreshBundles()
        }
    }

    fun View.observe() {
        // Both observers use this controller as the lifecycle owner, so updates arrive only while
        // it is active and setData runs for each new DataHolder.
        viewModel?.dataHolderLiveDate?.observe(this@ActiveBundlesScreen, Observer{dataHolder -> setData(dataHolder)})
        viewModel?.stateHolder?.observe(this@ActiveBundlesScreen, Observer{stateHolder -> updateStateHolder(stateHolder)})
    }

    private fun View.updateStateHolder(stateHolder: BundlesViewModel.StateHolder?) {
        // A null state holder counts as loading, so the progress bar is shown. Because the first
        // two branches cover every case, an error is shown in the first branch.
        if (!(stateHolder?.loading ?: true)) {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            stateHolder?.errorMessage?.let { (parentActivity as BlaBlaHome).showError(it) }
        }
        else if (stateHolder?.loading==true){
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        }  else if (stateHolder?.errorMessage != null) {
            (parentActivity as BlaBlaHome).showError(stateHolder.errorMessage)
        }
    }

    private fun View.initBundlesRecyclerView() {
        // Only these two lists are set up here; each country row creates its child lists when it
        // is bound.
        bundlesAdapter = findViewById<RecyclerView>(R.id.bundlesList).initBundlesRecyclerView()
        activeBundlesAdapter = findViewById<RecyclerView>(R.id.activeBundlesList).initActiveRecyclerView()
    }

    /**
     * Active bundles take precedence: when there are any, only they are shown, with the buy button
     * and no offers banner. The offer list appears only when there are none. When both lists are
     * empty, the visibility of the lists stays as it was.
     */
    private fun View.setData(dataHolder: GetBundlesViewModel.DataHolder) {
        remainingSec=dataHolder.remainingSec
        if (remainingSec!=null && remainingSec!="" && remainingSec?.toInt()!!>0) {
            findViewById<View>(R.id.offers).visibility = View.VISIBLE
            // Splits the seconds into days, hours, minutes and seconds. For example, 93784 gives 1
            // day, 26−24 = 2 hours, 1563−1440−120 = 3 minutes and 93784−86400−7200−180 = 4
            // seconds.
            val days: Long = TimeUnit.SECONDS.toDays(remainingSec!!.toLong())
            val hours: Long = TimeUnit.SECONDS.toHours(remainingSec!!.toLong()) - TimeUnit.DAYS.toHours(days)
            val minute: Long = TimeUnit.SECONDS.toMinutes(remainingSec!!.toLong()) - TimeUnit.DAYS.toMinutes(days) - TimeUnit.HOURS.toMinutes(hours)
            val second: Long = TimeUnit.SECONDS.toSeconds(remainingSec!!.toLong()) - TimeUnit.DAYS.toSeconds(days) - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(minute)
            findViewById<TextView>(R.id.remaining_hours).text = "$hours".toString()
            findViewById<TextView>(R.id.remaining_min).text = "$minute".toString()
            findViewById<TextView>(R.id.remaining_sec).text = "$second".toString()
            findViewById<TextView>(R.id.remaining_days).text = "$days".toString()
            // Each call with a positive countdown starts a new timer and overwrites myTimer.
            // updateTimeCounter cancels the previous one first.
            updateTimeCounter()
        }
        if(dataHolder.activeBundlesList.isNotEmpty()){
            activeBundles=dataHolder.activeBundlesList
            findViewById<RecyclerView>(R.id.bundlesList).visibility=View.GONE
            // Hides the offers banner even if the countdown above has just shown it.
            findViewById<View>(R.id.offers).visibility=View.GONE
            findViewById<RecyclerView>(R.id.activeBundlesList).visibility=View.VISIBLE
            findViewById<ConstraintLayout>(R.id.buy_bundles_button).visibility=View.VISIBLE
            // The listener is set again on every update; each new one replaces the last.
            findViewById<ConstraintLayout>(R.id.buy_bundles_button).setOnClickListener {
                startScreen(RemoteBundlesListScreen(),AnimationType.Vertical )
            }
            activeBundlesAdapter?.update(dataHolder.activeBundlesList)
        }else if (dataHolder.bundlesList.isNotEmpty() && dataHolder.activeBundlesList.isEmpty()){
            remainingSec=dataHolder.remainingSec
            findViewById<RecyclerView>(R.id.bundlesList).visibility=View.VISIBLE
            findViewById<RecyclerView>(R.id.activeBundlesList).visibility=View.GONE
            findViewById<ConstraintLayout>(R.id.buy_bundles_button).visibility=View.GONE
            bundlesAdapter?.update(dataHolder.bundlesList)
        }
    }

    override fun onDestroyView(view: View) {
        // Cancelled here so the timer stops writing to this view's text fields once the view is
        // destroyed.
        myTimer?.cancel()
        super.onDestroyView(view)
    }

    private fun View.updateTimeCounter(){
        // Always cancels first, so even a zero or missing countdown stops a timer that is already
        // running.
        myTimer?.cancel()
        if (remainingSec!=null && remainingSec!="" && remainingSec?.toInt()!!>0) {
            val remainingMs=remainingSec!!.toLong()*1000
            // Ticks once a second from the full remaining time.
            myTimer=object : CountDownTimer(remainingMs, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Integer division rounds down, so 5999 ms shows as 5 seconds. The split into
                    // fields works the same way as in setData.
                    val sec=millisUntilFinished/1000
                    val days: Long = TimeUnit.SECONDS.toDays(sec)
                    val hours: Long = TimeUnit.SECONDS.toHours(sec) - TimeUnit.DAYS.toHours(days)
                    val minute: Long = TimeUnit.SECONDS.toMinutes(sec) - TimeUnit.DAYS.toMinutes(days) - TimeUnit.HOURS.toMinutes(hours)
                    val second: Long = TimeUnit.SECONDS.toSeconds(sec) - TimeUnit.DAYS.toSeconds(days) - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(minute)
                    findViewById<TextView>(R.id.remaining_hours).text = "$hours".toString()
                    findViewById<TextView>(R.id.remaining_min).text = "$minute".toString()
                    findViewById<TextView>(R.id.remaining_sec).text = "$second".toString()
                    findViewById<TextView>(R.id.remaining_days).text = "$days".toString()
                }

              // Nothing is done at the end, so the fields keep the last value shown by onTick.
              override fun onFinish() {

                }
            }.start()
        }
    }

    private fun RecyclerView.initBundlesRecyclerView(): MasterAdapter<AbstractItemViewEntity>{
       return RecyclerExtensions.setUp(this,
                ArrayList(), { viewEntity ->
               val bundlesItemViewEntity = viewEntity as HorizontalBundlesItemViewEntity
               findViewById<TextView>(R.id.country_name).text=bundlesItemViewEntity.countryName
               val childRecyclerView = findViewById<RecyclerView>(R.id.rv_child)
               // Each bind creates a fresh adapter for this row's child list, fills it with the
               // row's own bundles, and gives the list its own RecycledViewPool.
               childBundlesAdapter=childRecyclerView.initChildBundlesRecyclerView()
               childBundlesAdapter?.update(bundlesItemViewEntity.bundlesList)
               childRecyclerView.setRecycledViewPool(RecyclerView.RecycledViewPool())
            }
        ,{

                 })
    }

    private fun RecyclerView.initChildBundlesRecyclerView(): MasterAdapter<AbstractItemViewEntity>{
        return RecyclerExtensions.setUp(this,
                ArrayList(), { viewEntity ->
            val bundlesItemViewEntity = viewEntity as BundlesItemViewEntity
                setBundlesData(bundlesItemViewEntity)

        },{

        },LinearLayoutManager(context,RecyclerView.HORIZONTAL,false))
    }


    private fun RecyclerView.initActiveRecyclerView(): MasterAdapter<AbstractItemViewEntity>{
        return RecyclerExtensions.setUp(this,
                ArrayList(), { viewEntity ->
            val activeBundlesViewEntity = viewEntity as BundlesViewModel.ActiveBundlesViewEntity
            setActiveBundlesData(activeBundlesViewEntity)

        },{

        })
    }


    private fun View.setActiveBundlesData(entity:BundlesViewModel.ActiveBundlesViewEntity){

       // getShowManage supplies the visibility value for the Manage button directly.
       findViewById<Button>(R.id.manage).visibility=entity.getShowManage()
        // A calls value of −1 selects the unlimited layout. That layout shows no minute counts and
        // a full progress bar.
        val unlimited = entity.calls != null && entity.calls.toInt() == -1

       if(!unlimited) {

           findViewById<TextView>(R.id.bundle_name).text = entity.bundleCountryFlag + "   " + entity.name
           findViewById<TextView>(R.id.bundle_value)?.text = "${entity.calls} ${activity?.getString(R.string.minutes).toString().lowercase(Locale.getDefault())}"
           findViewById<TextView>(R.id.bundle_remaining_percentage)?.setText(
                   activity?.getString(R.string.mins_left, entity.remainingCalls.toString())
           )
           findViewById<TextView>(R.id.days_left).text = activity?.getString(R.string.days_to_renew, entity.daysRemaining.toString(), entity.name)
           // Without a percentage, the bar shows 0.
           findViewById<ProgressBar>(R.id.bundle_progress)?.progress = entity.percentageCalls?.toInt() ?: 0
       }else{
           findViewById<TextView>(R.id.bundle_name).text = entity.bundleCountryFlag + "   " + entity.name
           findViewById<TextView>(R.id.bundle_value)?.text = ""
           findViewById<TextView>(R.id.bundle_remaining_percentage)?.setText(activity?.getString(R.string.unlimited_bundle)?.uppercase(Locale.getDefault()))
           findViewById<TextView>(R.id.days_left).text = activity?.getString(R.string.days_to_renew, entity.daysRemaining.toString(), entity.name)
           findViewById<ProgressBar>(R.id.bundle_progress)?.progress = 100
       }

        findViewById<Button>(R.id.manage).setOnClickListener{
            val bundle = Bundle()
            // The cast needs the entity to implement Serializable, so that ManageYourBundle can
            // read it from the "entity" key of the Bundle.
            bundle.putSerializable("entity", entity as Serializable)
            startScreen(ManageYourBundle(bundle),AnimationType.Vertical )
        }

    }

   private fun View.setBundlesData(entity:BundlesItemViewEntity){
       // This is the bundle's id. It is passed to setSelectedProduct, and it is separate from the
       // price-based productId chosen in the click handler.
       val product_id = entity.id
       // A blank tag is INVISIBLE rather than GONE, so the card keeps the tag's space whether or
       // not a tag is shown.
       if(entity.tag == null || entity.tag?.isBlank()== true) {
               findViewById<TextView>(R.id.tag_value).visibility = View.INVISIBLE
           }else{
               findViewById<TextView>(R.id.tag_value).visibility = View.VISIBLE
               findViewById<TextView>(R.id.tag_value).text=entity.tag
           }

           // With a discount, the full price is shown as the old price and the monthly figure uses
           // the discount price.
           if(entity.discountPrice != null){

               findViewById<TextView>(R.id.old_price).visibility = View.VISIBLE
               findViewById<TextView>(R.id.separator).visibility = View.VISIBLE
               findViewById<TextView>(R.id.old_price).text=currency+entity.price

               findViewById<TextView>(R.id.bundle_value)?.text = currency+entity.discountPrice+ "/" + activity?.getString(R.string.month)
           }else{
               findViewById<TextView>(R.id.old_price).visibility = View.GONE
               findViewById<TextView>(R.id.separator).visibility = View.GONE
               findViewById<TextView>(R.id.bundle_value)?.text = currency+entity.price+ "/" + activity?.getString(R.string.month)
           }
       // The cancel text depends on the countdown stored by the latest setData call, so cards
       // bound while an offer runs show R.string.cancel_anytime.
       var sec = if (remainingSec.isNullOrEmpty()) 0 else remainingSec!!.toInt()
       if(remainingSec!=null && remainingSec!="" && sec>0){
           findViewById<TextView>(R.id.cancel_any_time)?.text=activity?.getString(R.string.cancel_anytime)
       }else{
           findViewById<TextView>(R.id.cancel_any_time)?.text=activity?.getString(R.string.cancel_anytime_text)
       }

       // Unlimited items replace the flag, name and rate with fixed strings; other items build the
       // rate line from ratePerMinute and the account's currencyMin.
       if(entity.itemType == BundlesItemViewEntity.BundleListItemType.UNLIMITED_BUNDLES_ITEM){
           val content = SpannableString( activity?.getString(R.string.learn_more))
           content.setSpan(UnderlineSpan(), 0, content.length, 0)
           findViewById<TextView>(R.id.bundle_rate_desc)?.text = activity?.getString(R.string.call_all_countries)
           findViewById<TextView>(R.id.bundle_name)?.text = activity?.getString(R.string.unlimited_bundles)
       }else{
           findViewById<TextView>(R.id.bundle_name)?.text = entity.countryRates?.countryFlag() + "   " + entity.name
           findViewById<TextView>(R.id.bundle_rate_desc)?.text= activity?.getString(R.string.rates)+" "+entity.ratePerMinute+UserProfile.loggedInAccount.currencyMin + " / "+ activity?.getString(R.string.minute_unit)
       }

       findViewById<Button>(R.id.buy_button).setOnClickListener {
           var productId:String?=null
           // A price of exactly "4.99" is used even if there is a discount; otherwise the discount
           // price wins when present. For example, price 9.99 with discount 4.99 gives "4.99".
           productId = if(entity.price=="4.99"){
               entity.price
           }else{
               entity.discountPrice ?: entity.price
           }
           var cent:Int=0
           // Maps the chosen price to a cent value of 5, 10 or 20 with in-app purchase allowed.
           // Any other price keeps cent at 0 and sets hideInAppPurchase, which BundlePaymentScreen
           // receives below.
           when(productId){
               "4.99"->{
                   cent=5
                   hideInAppPurchase=false
               }
               "9.99"->{
                   cent=10
                   hideInAppPurchase=false
               }
               "19.99"->{
                   cent=20
                   hideInAppPurchase=false
               }
               else->{
                   hideInAppPurchase=true
               }
           }
           BlaBlaHome.setSelectedProduct(cent,product_id)
           viewModel?.setSelectedBundle(entity)
           // Logged once when Buy is tapped, and again with the payment method if one is chosen on
           // the payment screen.
           viewModel?.logBundleSelectedEvent("Bundles")
           val screen = BundlePaymentScreen.newInstance(entity, hideInAppPurchase)
           screen.setOnPaymentClicked { paymentMethod ->
               viewModel?.logBundleSelectedEvent("Bundles", true, paymentMethod)
           }
           startScreen(screen, AnimationType.Vertical)
       }


    }
}
