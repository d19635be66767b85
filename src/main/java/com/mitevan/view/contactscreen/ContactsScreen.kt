/*
 * Shows the contact list as a Conductor controller in one of two modes: a contacts tab, where rows
 * open the dialer or a call sheet, or a selection mode, where a tapped contact goes to a callback
 * and the screen closes. onCreate registers for balance notifications and gets ContactsViewModel.
 * onAttach then wires the LiveData observers, the toolbar, the search box and two RecyclerViews,
 * and requests the unfiltered list. Each search edit goes back through getContactList, and the
 * results arrive through dataHolder in setData, which fills the adapters or shows an empty-state
 * layout. onDestroy removes the notification observer.
 */
package com.mitevan.view.contactscreen

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mitevan.R
import com.mitevan.controller.ImageLoader
import com.mitevan.utilities.AndroidUtilities
import com.mitevan.utilities.NotificationCenter
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView
import com.mitevan.view.BlaBlaHome
import com.mitevan.view.CallBottomSheetDialog
import com.mitevan.view.buycredit.BuyCreditScreen
import com.mitevan.view.common.adapter.AbstractItemViewEntity
import com.mitevan.view.common.adapter.MasterAdapter
import com.mitevan.view.common.adapter.RecyclerExtensions.setUp
import com.mitevan.view.common.base.AnimationType
import com.mitevan.view.common.base.BaseController
import com.mitevan.view.contactscreen.ContactsViewModel.ContactItemViewEntity
import com.mitevan.view.contactscreen.ContactsViewModel.ContactListDataHolder
import com.mitevan.view.contactscreen.ContactsViewModel.StateHolder
import com.mitevan.view.dialerscreen.DialerFragment
import com.mitevan.view.homescreen.HomeScreen
import com.mitevan.view.recentcalls.ActiveBundlesViewEntity
import com.bluelinelabs.conductor.Controller
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView

class ContactsScreen : BaseController(), NotificationCenter.NotificationCenterDelegate {
    override val layout: Int get() = R.layout.contacts_screen
    /**
     * Created in initRecyclerView during attach; until then it is null and the safe-call update in
     * setData does nothing.
     */
    private var adapter: MasterAdapter<in ContactItemViewEntity>? = null
    private var activeBundlesAdapter: MasterAdapter<in ActiveBundlesViewEntity>? = null
    private lateinit var contactsViewModel: ContactsViewModel
    /**
     * Set from outside through isSelectContact. It is read only by initToolBar and row binding, so
     * it must be set before the view attaches to affect the toolbar.
     */
    private var isSelectContact = false
    /**
     * When non-null, row taps run this callback and close the screen, and the dialer is not
     * opened.
     */
    private var onContactSelected: ((ContactItemViewEntity) -> Unit)? = null
    /**
     * Passed unchanged to the view model with every query; nothing in this class changes it from
     * 0.
     */
    private var contactType = 0

    override fun onCreate() {
        super.onCreate()
        // Paired with removeObserver in onDestroy; between the two calls, didReceivedNotification
        // refreshes the toolbar balance.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.balanceUpdated)
        contactsViewModel = viewModelProvider().get(ContactsViewModel::class.java)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Runs on every attach; the lambdas capture this attach's view, so updates write into the
        // current hierarchy.
        observe(view)
        setBalance(view)
        initToolBar(view)
        // Besides building the adapters, this starts the first contact query.
        initRecyclerView(view)
    }

    private fun observe(view: View) {
        contactsViewModel.dataHolder.observe(this, { setData(view, it) })
        contactsViewModel.stateHolder.observe(this, { updateStateHolder(view, it) })
    }

    private fun updateStateHolder(view: View, stateHolder: StateHolder?) {
        // Not loading hides the spinner and shows any error through the host activity; loading
        // shows the spinner. A null holder matches neither branch and its errorMessage is null, so
        // nothing changes.
        if (stateHolder != null && !stateHolder.loading) {
            view.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            // Requires the host activity to be BlaBlaHome; any other type throws
            // ClassCastException here.
            stateHolder.errorMessage?.let { (parentActivity as BlaBlaHome).showError(it) }
        } else if (stateHolder != null && stateHolder.loading)
            view.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        else if (stateHolder?.errorMessage != null) {
            (parentActivity as BlaBlaHome).showError(stateHolder.errorMessage)
        }
    }

    private fun initRecyclerView(view: View) {
        // A null query becomes "" in getContactList, which requests the full list.
        getContactList(null)
        adapter = initRecyclerView(view.findViewById<FastScrollRecyclerView>(R.id.contacts_list) as RecyclerView)
        // Horizontal strip of active bundles. Its click handler ignores the entity and always
        // switches the home bottom navigation to BuyCreditScreen.
        activeBundlesAdapter = view.findViewById<RecyclerView>(R.id.activeBundleRecyclerView).setUp(
            ArrayList<ActiveBundlesViewEntity>(),
            { entity ->
                val setUpView = this
                // Title entries keep the layout's default texts; only bundle rows get text, e.g.
                // bundleMins 30 shows "30 " followed by the mins string.
                if (!entity.isTitle) {
                    setUpView.findViewById<TextView>(R.id.bundle_name).text =
                        "${entity.bundleMins} ${getString(R.string.mins)}"
                    setUpView.findViewById<TextView>(R.id.flag_icon).text =
                        entity.bundleCountryFlag
                }
            },
            { entity ->
                val parent = parentController as HomeScreen
                parent.setSelectedBottomNavigationScreen(BuyCreditScreen())
            }, linearLayoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
        )
    }

    private fun setData(view: View, dataHolder: ContactListDataHolder) {
        // A null list touches neither the adapter nor the empty view. An empty list shows the
        // empty-state layout but leaves the adapter's earlier rows in place.
        dataHolder.contactList?.apply {
            if (isNotEmpty())
                adapter?.update(this)
            else
                initEmptyView(dataHolder)
        }

        // With no bundles the strip is hidden, so it takes no space above the list.
        if (dataHolder.activeBundles.isNotEmpty()) {
            view.findViewById<RecyclerView>(R.id.activeBundleRecyclerView).visibility = View.VISIBLE
            activeBundlesAdapter?.update(dataHolder.activeBundles)
        } else {
            view.findViewById<RecyclerView>(R.id.activeBundleRecyclerView).visibility = View.GONE
        }
    }

    private fun initEmptyView(dataHolder: ContactListDataHolder) {
        // Uses the controller's current view rather than a parameter; if there is no view, every
        // lookup below is a null-safe no-op.
        val layout = view?.findViewById<RelativeLayout>(R.id.emptyViewLayout)
        layout?.visibility = View.VISIBLE
        dataHolder.promoCode?.let {
            view?.findViewById<TextView>(R.id.promoCode)?.text = it
        }
        view?.findViewById<CardView>(R.id.inviteFriendsButton)?.setOnClickListener {
            sharePromoCode()
        }
        view?.findViewById<CardView>(R.id.addFriend)?.setOnClickListener {
            onAddContactClicked()
        }
    }

    private fun getContactList(query: String?) {
        contactsViewModel.getContactList(query ?: "", contactType)
    }

    private fun initToolBar(view: View) {
        // Selection mode swaps the menu icon for a close icon that goes back, and hides the credit
        // label.
        if (isSelectContact) {
            view.findViewById<ImageView>(R.id.open_menu).apply {
                setImageDrawable(ContextCompat.getDrawable(view.context, R.drawable.close_icon))
                setOnClickListener { onBackPressed() }
            }
            view.findViewById<TextView>(R.id.toolbar_title).text =
                getString(R.string.choose_contact)
            // setBalance made this label visible just before in onAttach; initToolBar runs
            // afterwards, so hiding it here takes effect.
            view.findViewById<TextView>(R.id.toolbar_credit).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.toolbar_title).text =
                getString(R.string.contacts)
            view.findViewById<ImageView>(R.id.open_menu).setOnClickListener {
                ((parentActivity as BlaBlaHome).selectedFragment as HomeScreen?)?.run {
                    openDrawer()
                }
            }
        }
        initSearchView(view)
    }

    private fun initSearchView(view: View) {
        // The cast is non-null, so a null activity makes this throw instead of skipping the search
        // setup.
        val manager: InputMethodManager =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        view.findViewById<ImageView>(R.id.searchIcon).let {
            it.visibility = View.VISIBLE
            it.setOnClickListener {
                view.findViewById<RelativeLayout>(R.id.search_layout).visibility = View.VISIBLE
                view.findViewById<EditText>(R.id.search).isEnabled = true
                view.findViewById<EditText>(R.id.search).requestFocus()
                // The flag value 1 is InputMethodManager.SHOW_IMPLICIT.
                manager.showSoftInput(view.findViewById<EditText>(R.id.search), 1);
            }
        }
        view.findViewById<ImageView>(R.id.exit_img).setOnClickListener {
            view.findViewById<RelativeLayout>(R.id.search_layout).visibility =
                View.INVISIBLE
            view.findViewById<EditText>(R.id.search).let {
                // Clearing the text fires onTextChanged with "", which reloads the full list
                // before the field is disabled.
                it.setText("")
                it.isEnabled = false
            }
            manager.hideSoftInputFromWindow(view.windowToken, 0)
        }
        view.findViewById<EditText>(R.id.search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {


            }

            // A query is sent on every change, e.g. typing "ann" sends "a", then "an", then "ann".
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                getContactList(s.toString())
            }
        })
    }

    /**
     * Binds every row type through setContactInfo. Only CONTACT_ITEM rows also get a photo, the
     * app badge and click handling.
     */
    private fun initRecyclerView(recyclerView: RecyclerView): MasterAdapter<AbstractItemViewEntity> {
        return recyclerView.setUp(
            list = arrayListOf(),
            setUpView = { item ->
                val setUpView = this
                item as ContactItemViewEntity
                setUpView.setContactInfo(item)
                if (item.itemType == ContactItemViewEntity.ContactListItemType.CONTACT_ITEM) {
                    setUpView.setContactPhoto(item)
                    // Both branches set visibility, so a recycled row never keeps the badge of a
                    // previous contact.
                    if (item.isBlaBlaUser) {
                        setUpView.findViewById<ImageView>(R.id.app_logo).visibility =
                            View.VISIBLE
                    } else {
                        setUpView.findViewById<ImageView>(R.id.app_logo).visibility = View.GONE
                    }
                    if (isSelectContact) {
                        setUpView.findViewById<AppCompatImageView>(R.id.callAction).visibility =
                            View.GONE
                    }
                    // Removes every "+", e.g. "+4412345" becomes "4412345"; a null number stays
                    // null and becomes "" for the call sheet.
                    val phoneNumber = item.phoneNumber?.replace("+", "")
                    if (onContactSelected != null) {
                        // In selection mode the whole row takes this listener: the callback runs,
                        // then the screen closes.
                        setUpView.setOnClickListener {
                            if ((item as ContactItemViewEntity).itemType == ContactItemViewEntity.ContactListItemType.CONTACT_ITEM) {
                                onContactSelected?.invoke(item)
                            }
                            onBackPressed()
                        }
                    } else {
                        setUpView.findViewById<RoundedImageView>(R.id.contactPicture)
                            .setOnClickListener {
                            }
                        val callAction = setUpView.findViewById<AppCompatImageView>(R.id.callAction)
                        // The call icon opens the call bottom sheet for the row's number.
                        callAction.setOnClickListener {
                            openCallBottomSheet(phoneNumber ?: "")
                        }
                    }
                }
            },
            onItemClicked = { item ->
                item as ContactItemViewEntity
                onContactSelected?.let {
                } ?: run {
                    // Reached only when onContactSelected is null. Otherwise the empty let block
                    // returns Unit, which is non-null, so the elvis never runs this block. The
                    // dialer opens with the number stripped of "+".
                    val screen =
                        DialerFragment.newInstance(true, item.phoneNumber?.replace("+", ""))
                    startScreen(screen, AnimationType.Vertical)
                }
            }
        )
    }

    /**
     * Returns this so the call can chain after newInstance. Passing null puts row taps back into
     * dialer/call mode.
     */
    fun setOnContactSelected(onNegationContactItemSelected: ((ContactItemViewEntity) -> Unit)?): ContactsScreen {
        onContactSelected = onNegationContactItemSelected
        return this
    }

    /**
     * The flag only affects toolbar setup and later row binding, so it must be called before the
     * screen attaches.
     */
    fun isSelectContact(hasCloseIcon: Boolean) {
        isSelectContact = hasCloseIcon
    }

    private fun View.setContactInfo(item: ContactItemViewEntity) {
        // TITLE rows reuse contactName as the section letter. ADD_CONTACT rows only get a click
        // handler; every other type is treated as a contact.
        when (item.itemType) {
            ContactItemViewEntity.ContactListItemType.TITLE -> {
                findViewById<TextView>(R.id.contact_char).text = item.contactName
            }
            ContactItemViewEntity.ContactListItemType.ADD_CONTACT -> {
                findViewById<LinearLayout>(R.id.add_contact_layout).setOnClickListener {
                    onAddContactClicked()
                }
            }
            else -> {
                // A named contact shows its name and number on separate lines. A null or blank
                // name puts the number alone in contact_l_mobile_number. Every field is written in
                // both cases, so recycled rows keep no stale text.
                if (!item.contactName.isNullOrBlank()) {
                    findViewById<TextView>(R.id.contact_l_mobile_number).text = ""
                    findViewById<TextView>(R.id.contact_mobile_number).text = item.phoneNumber
                    findViewById<TextView>(R.id.contact_name).text = item.contactName
                } else {
                    findViewById<TextView>(R.id.contact_l_mobile_number).text = item.phoneNumber
                    findViewById<TextView>(R.id.contact_mobile_number).text = ""
                    findViewById<TextView>(R.id.contact_name).text = ""
                }
            }
        }

    }

    private fun onAddContactClicked() {
        // ACTION_INSERT with Contacts.CONTENT_TYPE asks the system to open its new-contact editor.
        val intent = Intent(Intent.ACTION_INSERT)
        intent.type = ContactsContract.Contacts.CONTENT_TYPE
        // Pre-fills the new contact with the phone of contact. The result returns under
        // request code 1000.
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, contact.phone)
        startActivityForResult(intent, 1000)
    }

    /**
     * Extension on a row view; called only for CONTACT_ITEM rows from the adapter binding.
     */
    fun View.setContactPhoto(entity: ContactItemViewEntity) {
        val placeHolder = ContextCompat.getDrawable(context, R.drawable.avatar)
        entity.imageFile?.let {
            // Without a second local location, or with no imageFile at all, the avatar placeholder
            // is set explicitly. Without this, a recycled row's image view would keep the previous
            // contact's picture.
            if (it.secondLocalLocation != null) {
                ImageLoader.loadImage(
                    it.secondLocalLocation,
                    it,
                    findViewById<RoundedImageView>(R.id.contactPicture),
                    placeHolder,
                    true,
                    0,
                    context
                )
            } else {
                findViewById<RoundedImageView>(R.id.contactPicture)
                    .setImageDrawable(placeHolder)
            }

        } ?: run {
            findViewById<RoundedImageView>(R.id.contactPicture)
                .setImageDrawable(placeHolder)
        }
    }

    /**
     * Called on attach and on each balance notification; it always makes the credit label visible
     * again.
     */
    private fun setBalance(view: View) {
        view.findViewById<TextView>(R.id.toolbar_credit).apply {
            this.visibility = View.VISIBLE
            AndroidUtilities.getFormattedBalance().let {
                // Fills the credit_title format string with the balance text from
                // AndroidUtilities.
                this.text = getString(R.string.credit_title, it)
            }
        }
    }

    private fun sharePromoCode() {
        // Without an activity there is no package manager or host to start the chooser, so nothing
        // happens.
        if (activity != null) {
            val shareIntents: MutableList<Intent> = ArrayList()
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            val resInfoList = activity!!.packageManager.queryIntentActivities(shareIntent, 0)
            // One share intent per text-sharing app, leaving out this app itself
            for (resInfo in resInfoList) {
                val packageName = resInfo.activityInfo.packageName
                if (!packageName.lowercase().contains(
                        "blabla"
                    )
                ) {
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "text/plain"
                    // The text comes from the promo code TextView, which initEmptyView fills when
                    // the view model supplies a code. If the view is gone, share is null and the
                    // intent carries null text.
                    val promoCode = view?.findViewById<TextView>(R.id.promoCode)?.text
                    val share = promoCode?.let { getString(R.string.referals_share, it) }
                    intent.putExtra(Intent.EXTRA_TEXT, share)
                    intent.setPackage(packageName)
                    shareIntents.add(intent)
                }
            }
            // The first collected intent becomes the chooser's main target and the rest are added
            // as extra initial intents. If no text-sharing app remained after filtering, the plain
            // share intent is offered.
            if (shareIntents.isEmpty())
                shareIntents.add(shareIntent.putExtra(Intent.EXTRA_TEXT, view?.findViewById<TextView>(R.id.promoCode)?.text?.let { getString(R.string.referals_share, it) }))
            val chooserIntent =
                Intent.createChooser(shareIntents.removeAt(0), "Share Via")
            chooserIntent.putExtra(
                Intent.EXTRA_INITIAL_INTENTS,
                shareIntents.toTypedArray<Parcelable>()
            )
            activity!!.startActivity(chooserIntent)
        }
    }

    private fun openCallBottomSheet(mobileNumber: String) {
        val bottomSheetDialog = CallBottomSheetDialog()
        bottomSheetDialog.phoneNumber = mobileNumber
        // The dialog is shown only while attached to an activity; the number itself serves as the
        // fragment tag.
        if (activity != null)
            bottomSheetDialog.show((parentActivity)!!.supportFragmentManager, mobileNumber)
    }

    override fun didReceivedNotification(id: Int, vararg args: Any?) {
        // Other notification ids are ignored. The balance refreshes only while a view exists.
        if (id == NotificationCenter.balanceUpdated)
            view?.let { setBalance(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removal matches the registration in onCreate, so a destroyed controller receives no
        // further balance updates.
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.balanceUpdated)
    }

    companion object {
        fun newInstance(): ContactsScreen {
            return ContactsScreen().apply {
                // RETAIN_DETACH makes Conductor keep the view across detach, so a reattach reuses
                // the same hierarchy and onAttach binds it again.
                retainViewMode = Controller.RetainViewMode.RETAIN_DETACH
            }
        }
    }
}
