/*
 * Drives the recent calls screen: it loads the call history and active bundles through
 * RecentCallsViewModel, shows them in two RecyclerViews, and offers search, a dial shortcut and a
 * toolbar balance. Each attach asks the view model to load with an empty query, rebuilds toolbar,
 * search and list wiring on the retained view, and then observes the view model's data and state
 * LiveData. Incoming data toggles between the list and an empty-state hint, and the loading state
 * drives the progress bar. Balance notifications are observed from onCreate to onDestroy. Network
 * notifications are observed from onAttach to onDetach and update a connection status label.
 */
package com.mitevan.view.recentcalls

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mitevan.R
import com.mitevan.controller.ImageLoader
import com.mitevan.controller.NotificationHandler
import com.mitevan.controller.UserController
import com.mitevan.data.room.model.Call
import com.mitevan.utilities.AndroidUtilities
import com.mitevan.utilities.NotificationCenter
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView
import com.mitevan.utilities.formats.DateTimeFormatter
import com.mitevan.view.BlaBlaHome
import com.mitevan.view.CallBottomSheetDialog
import com.mitevan.view.MiniCallsFragment
import com.mitevan.view.buycredit.BuyCreditScreen
import com.mitevan.view.common.adapter.MasterAdapter
import com.mitevan.view.common.adapter.RecyclerExtensions.setUp
import com.mitevan.view.common.base.AnimationType
import com.mitevan.view.common.base.BaseController
import com.mitevan.view.dialerscreen.DialerFragment
import com.mitevan.view.homescreen.HomeScreen
import com.mitevan.view.recentcalls.RecentCallsViewModel.DataHolder
import com.mitevan.view.recentcalls.RecentCallsViewModel.StateHolder
import com.mitevan.view.recentcalls.calldetails.CallDetailsScreen
import com.bluelinelabs.conductor.Controller

// Views of the recent calls layout
private val View.make_acall: Button get() = findViewById(R.id.make_acall)
private val View.character: ImageView get() = findViewById(R.id.character)
private val View.hint: TextView get() = findViewById(R.id.hint)
private val View.recentList: RecyclerView get() = findViewById(R.id.recentList)
private val View.activeBundleRecyclerView: RecyclerView get() = findViewById(R.id.activeBundleRecyclerView)
/**
 * Nullable because the layout may not contain this view; setBalance checks it before writing.
 */
private val View.toolbar_credit: TextView? get() = findViewById(R.id.toolbar_credit)
private val View.toolbar_title: TextView get() = findViewById(R.id.toolbar_title)
private val View.open_menu: ImageView get() = findViewById(R.id.open_menu)
private val View.searchIcon: ImageView get() = findViewById(R.id.searchIcon)
private val View.search_layout: View get() = findViewById(R.id.search_layout)
private val View.search: EditText get() = findViewById(R.id.search)
private val View.exit_img: ImageView get() = findViewById(R.id.exit_img)
private val View.progressBar: ProgressBar get() = findViewById(R.id.progressBar)
private val View.connectionStatus: TextView get() = findViewById(R.id.connectionStatus)

class RecentCallsScreen : BaseController(), NotificationCenter.NotificationCenterDelegate {
    // Stays null until initView runs; the row binders use safe calls, so a row bound before then
    // keeps its old date or time text.
    private var dateTimeFormatter: DateTimeFormatter? = null

    // All three cases act only while a view exists, because each one writes into the current root
    // view.
    override fun didReceivedNotification(id: Int, vararg args: Any?) {
        if (id == com.mitevan.utilities.NotificationCenter.didNetworkConnected || id == com.mitevan.utilities.NotificationCenter.didNetworkDisConnected) {
            view?.let {
                checkConnectivity(it)
            }
        } else if (id == NotificationCenter.balanceUpdated) {
            view?.let {
                setBalance(it)
            }
        }
    }

    // The balance observer is registered once per controller lifetime and removed in onDestroy.
    // The view model is obtained here rather than on attach, so it lasts across attaches.
    override fun onCreate() {
        super.onCreate()

        NotificationCenter.getInstance().addObserver(this, NotificationCenter.balanceUpdated)
        recentViewModel = viewModelProvider().get(RecentCallsViewModel::class.java)

    }

    override fun onAttach(view: View) {
        super.onAttach(view).also {
            // Requests the full, unfiltered list. Results reach the UI only through the LiveData
            // observers that observeViewModel registers right after.
            recentViewModel?.loadRecent("")
            initView(view)
            observeViewModel(view)
            (this.parentActivity as BlaBlaHome).unSeenCalls = 0
            // mark calls as seen off the main thread
            Thread {
                // A new plain thread is started on every attach, and nothing waits for it to
                // finish.
                Call.makeCallsSeen()
            }.start()
            NotificationHandler.removeNotifyActiveConferences()

            // Added on every attach and removed in onDetach, so each attach has exactly one
            // matching registration.
            NotificationCenter.getInstance()
                .addObserver(this, NotificationCenter.didNetworkDisConnected)
            NotificationCenter.getInstance()
                .addObserver(this, NotificationCenter.didNetworkConnected)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return super.onCreateView(inflater, container).also {
            // RETAIN_DETACH keeps the same view across detach and attach. That is why initView and
            // observeViewModel run again on an existing view and must replace, rather than stack,
            // their listeners and observers.
            retainViewMode = Controller.RetainViewMode.RETAIN_DETACH
        }
    }


    override val layout: Int = R.layout.recent_calls_screen
    // Null until onCreate assigns it; every use goes through a safe call.
    var recentViewModel: RecentCallsViewModel? = null
    private var adapter: MasterAdapter<RecentCallViewEntity>? = null
    private var activeBundlesAdapter: MasterAdapter<ActiveBundlesViewEntity>? = null
    // Kept so that a repeated initSearchView call can remove the previous watcher before adding a
    // new one.
    private var searchWatcher: TextWatcher? = null

    private fun initView(root: View) {
        // Created before initRecyclerView so the row binders can format dates and times.
        dateTimeFormatter = DateTimeFormatter(root.context)
        setBalance(root)
        initToolBar(root)
        initRecyclerView(root)
        root.make_acall.setOnClickListener {
            startScreen(
                DialerFragment.newInstance(true, ""),
                AnimationType.Vertical
            )
        }
        // Hidden until the first DataHolder arrives; setData then chooses between the list and the
        // empty state.
        root.character.visibility = View.GONE
        root.hint.visibility = View.GONE

    }

    private fun initRecyclerView(root: View) {
        // Each row is bound by its item type. A DATE row sets only its date text; every other type
        // gets a name, time, action button, logo, avatar and status icon.
        adapter = root.recentList.setUp(
            list = arrayListOf(),
            setUpView = { entity: RecentCallViewEntity ->
                if (entity.itemType == RecentCallViewEntity.ItemType.DATE) {
                    entity.callTime?.let { this.findViewById<TextView>(R.id.date).text = dateTimeFormatter?.formatHumanDate(it) }
                } else {
                    this.findViewById<TextView>(R.id.contact_name).text = entity.recentCallTitle ?: ""

                    entity.callTime?.let {
                        val timeFormatted: String? =
                            dateTimeFormatter?.formatHumanTime(it)
                        this.findViewById<TextView>(R.id.time).text = timeFormatted
                    }
                    // On a MINI_CALL row the action icon opens MiniCallsFragment with -1 and the
                    // number stripped of every "+", so "+123" becomes "123". Other rows open the
                    // call bottom sheet with the same stripped number, or an empty string when
                    // there is none.
                    if (entity.itemType == RecentCallViewEntity.ItemType.MINI_CALL) {
                        this.findViewById<AppCompatImageView>(R.id.callAction).setImageDrawable(
                            ContextCompat.getDrawable(
                                this.context,
                                R.drawable.minicall_action_icon
                            )
                        )
                        this.findViewById<AppCompatImageView>(R.id.callAction).setOnClickListener {
                            startScreen(
                                MiniCallsFragment.newInstance(
                                    -1,
                                    entity.contactNumber?.replace("+", "")
                                ),
                                AnimationType.Vertical
                            )
                        }
                    } else {
                        this.findViewById<AppCompatImageView>(R.id.callAction).setOnClickListener {
                            openCallBottomSheet(
                                entity.contactNumber?.replace("+", "") ?: ""
                            )
                        }
                    }
                    // Visibility is set in both branches because recycled rows would otherwise
                    // keep the previous row's logo state.
                    if (entity.isBlaBlaUser) {
                        this.findViewById<ImageView>(R.id.app_logo).visibility = View.VISIBLE
                    } else {
                        this.findViewById<ImageView>(R.id.app_logo).visibility = View.GONE
                    }
                    // The avatar is reset to visible and the status image hidden on every bind, so
                    // recycled rows start from the same state.
                    this.findViewById<RoundedImageView>(R.id.contact_picture).scaleType =
                        ImageView.ScaleType.CENTER_CROP
                    this.findViewById<RoundedImageView>(R.id.contact_picture).visibility =
                        View.VISIBLE
                    this.findViewById<ImageView>(R.id.status_image).visibility = View.GONE
                    val sampleImages = ContextCompat.getDrawable(
                        this.context, R.drawable.avatar
                    )
                    // The image is loaded only when a second local location exists. Otherwise the
                    // default avatar is shown.
                    if (entity.contactImageFile?.secondLocalLocation != null) {
                        ImageLoader.loadImage(
                            entity.contactImageFile?.secondLocalLocation,
                            entity.contactImageFile, this.findViewById<RoundedImageView>(R.id.contact_picture), sampleImages, true, 0,
                            this.context
                        )
                    } else {
                        this.findViewById<RoundedImageView>(R.id.contact_picture).setImageDrawable(sampleImages)
                    }

                    this.findViewById<AppCompatImageView>(R.id.call_status_icon).setImageDrawable(
                        ContextCompat.getDrawable(
                            this.context, entity.callStatusDrawable ?: 0
                        )
                    )
                }
            },
            onItemClicked = {
                val bundle = Bundle()
                if (it.itemType != RecentCallViewEntity.ItemType.DATE) {
                    // The entity is passed under the "callEntity" key, so RecentCallViewEntity
                    // must be Serializable.
                    bundle.putSerializable("callEntity", it)
                    val callDetailsScreen = CallDetailsScreen(bundle)
                    callDetailsScreen.setOnDeleteHistoryClicked {
                        // After a delete the list is reloaded with an empty query, whatever text
                        // the search field currently holds.
                        recentViewModel?.deleteRecord(it)
                        recentViewModel?.loadRecent("")
                    }
                    startScreen(callDetailsScreen, AnimationType.Vertical)
                }

            })

        // Horizontal list of active bundles. Title entries skip binding, and a click on any row
        // switches the home screen's bottom navigation to BuyCreditScreen, which needs
        // parentController to be a HomeScreen.
        activeBundlesAdapter = root.activeBundleRecyclerView.setUp(
            list = arrayListOf(),
            setUpView = { entity: ActiveBundlesViewEntity ->
                if (!entity.isTitle) {
                    // Shows the minutes followed by the localized unit, for example "30 mins" when
                    // bundleMins is 30.
                    this.findViewById<TextView>(R.id.bundle_name).text =
                        "${entity.bundleMins} ${getString(R.string.mins)}"
                    this.findViewById<TextView>(R.id.flag_icon).text = entity.bundleCountryFlag
                }

            },
            onItemClicked = {
                (parentController as HomeScreen).setSelectedBottomNavigationScreen(BuyCreditScreen())
            },
            linearLayoutManager = LinearLayoutManager(root.context, LinearLayoutManager.HORIZONTAL, false)
        )
    }

    private fun setBalance(root: View) {
        if (root.toolbar_credit != null){
            root.toolbar_credit?.visibility = View.VISIBLE
            // Uses the formatted balance from AndroidUtilities at the time of the call; later
            // changes arrive through the balanceUpdated notification.
            root.toolbar_credit?.text = getString(R.string.credit_title, AndroidUtilities.getFormattedBalance())

        }
    }

    private fun initToolBar(root: View) {
        root.toolbar_title.setText(R.string.recent)
        // Opens the drawer only when the activity's selected fragment is a HomeScreen; the safe
        // cast yields null and skips the call otherwise.
        root.open_menu.setOnClickListener {
            ((this.parentActivity as BlaBlaHome)?.selectedFragment as HomeScreen?)?.openDrawer()
        }
        initSearchView(root)
    }


    private fun initSearchView(root: View) {
        // With no activity, the method returns before any search wiring, so the search icon stays
        // in its layout default state.
        if (activity == null) return
        // Fetched once, then captured by both click listeners below.
        val imm =
            activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        root.searchIcon.visibility = View.VISIBLE
        root.searchIcon.setOnClickListener {
            root.search_layout.visibility = View.VISIBLE
            root.search.isEnabled = true
            root.search.requestFocus()
            imm.showSoftInput(root.search, InputMethodManager.SHOW_IMPLICIT)
        }

        root.exit_img.setOnClickListener {
            // INVISIBLE keeps the layout's space. Clearing the text triggers afterTextChanged, so
            // the list reloads with an empty query before the field is disabled.
            root.search_layout.visibility = View.INVISIBLE
            root.search.setText("")
            root.search.isEnabled = false
            imm.hideSoftInputFromWindow(this.view?.windowToken, 0)
        }

        // Removes the watcher from an earlier attach so that one edit does not start several
        // loads.
        searchWatcher?.let { root.search.removeTextChangedListener(it) }
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // Every edit reloads with the whole current text, one load per keystroke.
                recentViewModel?.loadRecent(s.toString())
            }

        }
        searchWatcher = watcher
        root.search.addTextChangedListener(watcher)
    }

    private fun observeViewModel(root: View) {
        // Observers registered on an earlier attach are removed first, so each emission reaches
        // only the observers that capture the current root.
        recentViewModel?.liveDataHolder?.removeObservers(this)
        recentViewModel?.stateHolder?.removeObservers(this)
        recentViewModel?.liveDataHolder?.observe(this,
            Observer<DataHolder> {
                setData(root, it)
            })

        recentViewModel?.stateHolder?.observe(this,
            Observer<StateHolder> {
                updateUiState(root, it)
            })
    }

    private fun setData(root: View, dataHolder: DataHolder) {
        // When there are no bundles the list is hidden and its adapter is not updated, so it keeps
        // its previous items until the next non-empty result.
        if (dataHolder.activeBundles.isNotEmpty()) {
            root.activeBundleRecyclerView.visibility = View.VISIBLE
            activeBundlesAdapter?.update(dataHolder.activeBundles)
        } else {
            root.activeBundleRecyclerView.visibility = View.GONE
        }

        // An empty result shows the hint, character and make-a-call button. It does not update the
        // adapter, so the hidden list keeps its previous items.
        if (dataHolder.recentCalls.isEmpty()) {
            root.recentList.visibility = View.GONE
            root.hint.visibility = View.VISIBLE
            root.character.visibility = View.VISIBLE
            root.make_acall.visibility = View.VISIBLE
        } else {
            root.recentList.visibility = View.VISIBLE
            root.make_acall.visibility = View.GONE
            root.hint.visibility = View.GONE
            root.character.visibility = View.GONE
            adapter?.update(dataHolder.recentCalls)
        }
    }

    private fun openCallBottomSheet(mobileNumber: String) {
        val callBottomSheetDialog =
            CallBottomSheetDialog()
        callBottomSheetDialog.phoneNumber = mobileNumber
        if (activity != null)
            // The number is passed as both the dialog's phoneNumber and its fragment tag.
            callBottomSheetDialog.show(parentActivity!!.supportFragmentManager, mobileNumber)

    }

    private fun updateUiState(root: View, stateHolder: StateHolder) {
        // loading is nullable, and null is treated the same as false, which hides the progress
        // bar.
        if (stateHolder.loading == true) {
            root.progressBar.visibility = View.VISIBLE
        } else {
            root.progressBar.visibility = View.GONE
        }
    }

    private fun checkConnectivity(root: View) {
        // Only status values 0, 1 and 3 set text and color; any other value leaves the previous
        // text and color in place, but the label is still made visible.
        if (UserController.CONNECTION_STATUS == 0) {
            root.connectionStatus.setTextColor(Color.parseColor("#FF3B30"))
            root.connectionStatus.text = getString(R.string.no_internet_status)
        }
        if (UserController.CONNECTION_STATUS == 1) {
            root.connectionStatus.setTextColor(Color.parseColor("#A5A5A5"))
            root.connectionStatus.text = getString(R.string.connecting)
        }
        root.connectionStatus.visibility = View.VISIBLE
        if (UserController.CONNECTION_STATUS == 3) {
            root.connectionStatus.setTextColor(Color.parseColor("#6DD400"))
            root.connectionStatus.text = getString(R.string.connected)
            // Only status 3 hides the label again, after 2000 ms, through the view's handler. A
            // later status change does not cancel this pending hide.
            root.handler.postDelayed({
                root.connectionStatus.visibility = View.GONE
            }, 2000)
        }
    }

    // Network observers are removed here to balance the pair added in onAttach, while the balance
    // observer stays until onDestroy.
    override fun onDetach(view: View) {
        super.onDetach(view)
        NotificationCenter.getInstance()
            .removeObserver(this, NotificationCenter.didNetworkDisConnected)
        NotificationCenter.getInstance()
            .removeObserver(this, NotificationCenter.didNetworkConnected)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in onCreate, so balance updates arrive while the view is
        // detached but the view?.let checks in didReceivedNotification skip them then.
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.balanceUpdated)
    }
}
