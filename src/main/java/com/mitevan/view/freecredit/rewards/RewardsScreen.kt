/*
 * Shows the user's referral rewards as a list, along with a count and an empty-state message when
 * there are none. On view creation the screen sets up the toolbar and the recycler adapter, then
 * fetches RewardsViewModel and observes its state and data live data. State updates toggle the
 * progress bar and pass error messages to the host activity. Data updates either fill the adapter
 * or switch to the empty view. Views are looked up by id from the inflated root on every update
 * rather than being cached.
 */
package com.mitevan.view.freecredit.rewards

import android.text.Html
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

class RewardsScreen : BaseController() {

  var viewModel: RewardsViewModel? = null

  /**
   * Declared contravariant so that the adapter built for AbstractItemViewEntity can be stored
   * here; it stays null until initView sets it.
   */
  private var rewardsAdapter : MasterAdapter<in RewardViewEntity>? = null

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
    val view = super.onCreateView(inflater, container)
    // initView runs before observing so the adapter exists when the first data arrives; otherwise
    // the null-safe update call would skip those rows.
    initView(view)
    viewModel = viewModelProvider()[RewardsViewModel::class.java]
    observe(view)
    return view
  }

  private fun observe(view: View) {
    viewModel?.getStateHolder()?.observe(this, Observer {
      updateStateHolder(view , it)
    })
    viewModel?.dataHolder?.observe(this, Observer {
      updateDataHolder(view , it)
    })
  }

  private fun initView(view: View) {

    view.findViewById<TextView>(R.id.toolbar_title).text = view.context.getString(R.string.your_rewards)
    view.findViewById<TextView>(R.id.toolbar_credit).visibility = View.GONE

    val recycler  = view.findViewById<RecyclerView>(R.id.referral_recycler_view)
    rewardsAdapter = initBundlesRecyclerView(recycler)

    view.findViewById<ImageView>(R.id.open_menu).setImageDrawable(ContextCompat.getDrawable(view.context,R.drawable.back_button))
    view.findViewById<ImageView>(R.id.open_menu).setOnClickListener {
      onBackPressed()
    }

  }

  /**
   * A null state holder matches neither branch, so the progress bar and error display stay as they
   * are.
   */
  private fun updateStateHolder(view: View , stateHolder: RewardsViewModel.StateHolder?){
    when {
      // The error message is checked separately from the loading flag, so it is shown whatever
      // the loading state is.
      stateHolder?.loading == false -> view.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
      stateHolder?.loading == true -> view.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
    }
    when {
      stateHolder?.errorMessage != null -> (parentActivity as BlaBlaHome).showError(stateHolder.errorMessage)
    }
  }

  private fun updateDataHolder(view: View, data: RewardsViewModel.DataHolder){
    // A null or empty list shows the empty view without clearing the adapter, so any earlier rows
    // stay in it but are hidden.
    if (data.referralsList !=null && data.referralsList.isNotEmpty()) {
      rewardsAdapter?.update(data.referralsList)
      showEmptyView(view,false)
    }else{
      showEmptyView(view,true)
    }
    // Shows the number of referrals; for example, three entries give "3".
    view.findViewById<TextView>(R.id.credit_reward).text = data.referralsList.size.toString()
  }

  private fun initBundlesRecyclerView(recycler: RecyclerView): MasterAdapter<AbstractItemViewEntity> {

    return with(RecyclerExtensions) {
      recycler.setUp(
          ArrayList<AbstractItemViewEntity>(),
          { entity ->
            val item = entity as RewardViewEntity
            // Every "sf" substring is removed from the referee before it is displayed.
            findViewById<TextView>(R.id.friend_name).text = (item.referee?.replace("sf", ""))
            findViewById<TextView>(R.id.reward_date).text = item.rewardDate
            findViewById<TextView>(R.id.value).text = item.rewardValue
          },
          {
          })
    }

  }

  private fun showEmptyView(view: View, show: Boolean) {
    if (show) {
      view.findViewById<TextView>(R.id.empty_reward_text).text = Html.fromHtml(view.context.getString(R.string.you_don_t_have_rewards_yet))
      view.findViewById<ImageView>(R.id.empty_reward_image).visibility = View.VISIBLE
      view.findViewById<TextView>(R.id.empty_reward_text).visibility = View.VISIBLE
      view.findViewById<RecyclerView>(R.id.referral_recycler_view).visibility = View.GONE
    } else {
      view.findViewById<RecyclerView>(R.id.referral_recycler_view).visibility = View.VISIBLE
      view.findViewById<ImageView>(R.id.empty_reward_image).visibility = View.GONE
      view.findViewById<TextView>(R.id.empty_reward_text).visibility = View.GONE
    }
  }

  override val layout: Int get() {
    return R.layout.rewards_screen
  }
}
