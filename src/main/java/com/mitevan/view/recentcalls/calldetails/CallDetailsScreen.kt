/*
 * Shows the details of one recent-call entry and its call history, read from the screen's
 * arguments bundle. onAttach reads the serialized RecentCallViewEntity under CALL_ENTITY, then
 * initView wires the action buttons, fills in the name and number, chooses photo or placeholder,
 * and fills the history list. initView registers for contact-photo download notifications and
 * onDetach removes that registration; a matching notification reloads the picture on the main
 * looper. The overflow menu offers add-to-contacts, invite and delete-history, and deletion is
 * handed to the callback set through setOnDeleteHistoryClicked.
 */
package com.mitevan.view.recentcalls.calldetails

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.provider.ContactsContract
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.mitevan.R
import com.mitevan.controller.ContactsController
import com.mitevan.controller.FilesController
import com.mitevan.controller.ImageLoader
import com.mitevan.data.room.model.Contact
import com.mitevan.data.room.model.UserProfile
import com.mitevan.utilities.NotificationCenter
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView
import com.mitevan.utilities.formats.DateTimeFormatter
import com.mitevan.view.CallBottomSheetDialog
import com.mitevan.view.MiniCallsFragment
import com.mitevan.view.common.adapter.MasterAdapter
import com.mitevan.view.common.adapter.RecyclerExtensions.setUp
import com.mitevan.view.common.base.AnimationType
import com.mitevan.view.common.base.BaseController
import com.mitevan.view.recentcalls.RecentCallViewEntity
import com.mitevan.view.sendcredit.SendCreditScreen

/**
 * Screen controller that also acts as a NotificationCenter delegate, so it must stay registered
 * only while attached.
 */
class CallDetailsScreen(bundle: Bundle) : BaseController(bundle),
    NotificationCenter.NotificationCenterDelegate {


    /**
     * Created in initView on the main looper; didReceivedNotification posts through it, so it is
     * only usable after the first attach.
     */
    private lateinit var callDetailsHandler: Handler
    private var dateTimeFormatter: DateTimeFormatter? = null
    /**
     * Assigned in onAttach before initView runs; every method below that reads it depends on the
     * screen having been attached first.
     */
    private lateinit var callViewEntity: RecentCallViewEntity
    private var adapter: MasterAdapter<RecentCallViewEntity>? = null


    /**
     * Defaults to a no-op, so confirming deletion without a registered callback only closes the
     * screen.
     */
    private var onDeleteHistoryClicked: (RecentCallViewEntity) -> Unit = {}

    /**
     * Only didDownloadContactPhoto is handled, and the work is posted to the main looper because
     * the view is touched. args[0] must be a Contact; the picture is reloaded only when its jid
     * equals the contact stored by checkStoragePermission.
     */
    override fun didReceivedNotification(id: Int, vararg args: Any?) {
        when (id) {
            NotificationCenter.didDownloadContactPhoto -> {
                callDetailsHandler.post(
                    Runnable {
                        val contact: Contact = args[0] as Contact
                        if (contact.jid == this@CallDetailsScreen.contact.jid) {
                            view?.checkStoragePermission()
                        }
                    }
                )
            }
        }


    }

    /**
     * Replaces any earlier callback; it is invoked only from the positive button of the delete
     * dialog.
     */
    fun setOnDeleteHistoryClicked(onItemClicked: (RecentCallViewEntity) -> Unit) {
        onDeleteHistoryClicked = onItemClicked
    }

    override val layout: Int get() {
        return R.layout.call_details_screen
    }

    private fun initView(rootView: View) {
        NotificationCenter.getInstance().addObserver(
            this,
            NotificationCenter.didDownloadContactPhoto
        )
        callDetailsHandler = Handler(Looper.getMainLooper())
        dateTimeFormatter = DateTimeFormatter(rootView.context)
        rootView.findViewById<TextView>(R.id.callIcon).setOnClickListener {
            // Plus signs are stripped before dialing, so "+15551234" becomes "15551234", and a
            // null number becomes an empty string.
            openCallBottomSheet(callViewEntity.contactNumber?.replace("+", "") ?: "")
        }


        rootView.findViewById<TextView>(R.id.miniCallIcon).setOnClickListener {
            // Passes -1 and the number with its plus sign kept, unlike the call button.
            val view = MiniCallsFragment.newInstance(-1, callViewEntity.contactNumber)
            startScreen(
                view, AnimationType.Vertical

            )
        }
        rootView.findViewById<TextView>(R.id.sendCreditIcon).setOnClickListener {
            val view =
                SendCreditScreen.newInstance(callViewEntity.contactNumber)
            startScreen(
                view, AnimationType.Vertical

            )
        }

        rootView.findViewById<ImageView>(R.id.menuIcon).setOnClickListener {
            // The menu icon itself is the popup's anchor.
            showPopupMenu(rootView.findViewById(R.id.menuIcon))
        }
        rootView.findViewById<TextView>(R.id.blabla_contact_name).setText(callViewEntity.contactName)
        rootView.findViewById<TextView>(R.id.blabla_contact_number).setText(callViewEntity.contactNumber)
        // The name is shown with the number only when it is non-empty and differs from it: name
        // "Alex" with number "+123" shows both. When name equals number, the number row is hidden
        // so the value appears once. Other cases leave the layout's visibility unchanged.
        if ((callViewEntity.contactName != null && callViewEntity.contactName!!.isNotEmpty()) && callViewEntity.contactName != callViewEntity.contactNumber) {
            rootView.findViewById<TextView>(R.id.blabla_contact_name).visibility =
                View.VISIBLE
            rootView.findViewById<TextView>(R.id.blabla_contact_number).visibility =
                View.VISIBLE
        } else if (callViewEntity.contactName == callViewEntity.contactNumber) {
            rootView.findViewById<TextView>(R.id.blabla_contact_number).visibility =
                View.GONE
        }


        rootView.findViewById<AppCompatImageView>(R.id.back).setOnClickListener {
            onBackPressed()
        }
        // The picture is set up before the history list is filled.
        setContactImage(rootView)
        initRecyclerView(rootView)



    }

    private fun setContactImage(rootView: View) {
        // With no image file the placeholder is shown. Otherwise the real picture is shown, and
        // the name, number, back and menu icons turn white so they stay readable over the photo
        // before the image is loaded.
        if (callViewEntity?.contactImageFile == null) {
            rootView.findViewById<ImageView>(R.id.contactPlaceHolder).visibility =
                View.VISIBLE
            rootView.findViewById<ImageView>(R.id.contactPicture).visibility =
                View.GONE


        } else {

            if (callViewEntity?.contactImageFile != null) {
                rootView.findViewById<ImageView>(R.id.contactPicture).visibility =
                    View.VISIBLE
                rootView.findViewById<ImageView>(R.id.contactPlaceHolder).visibility =
                    View.GONE
                rootView.findViewById<TextView>(R.id.blabla_contact_number).setTextColor(
                    Color.parseColor("#FFFFFF")
                )
                rootView.findViewById<TextView>(R.id.blabla_contact_name).setTextColor(
                    Color.parseColor("#FFFFFF")
                )
                rootView.findViewById<AppCompatImageView>(R.id.back).setColorFilter(
                    Color.argb(255, 255, 255, 255)
                )
                rootView.findViewById<ImageView>(R.id.menuIcon).setColorFilter(
                    Color.argb(
                        255,
                        255,
                        255,
                        255
                    )
                )
                rootView.findViewById<ImageView>(R.id.contactPicture)
                    .setVisibility(View.VISIBLE)
                // Despite its name, this extension loads the contact picture into contactPicture.
                rootView.checkStoragePermission()
            }

        }

    }

    /**
     * setUp receives an empty starting list, a binder whose receiver is the row's view, and the
     * click handler, and returns the adapter; the entity's historyList is pushed in afterwards
     * with update.
     */
    private fun initRecyclerView(rootView: View) {
        adapter = rootView.findViewById<RecyclerView>(R.id.callHistoryList).setUp(
            mutableListOf(),
            { call ->
                val view = this
                // The shared row layout is repurposed: the action button, status icon and avatar
                // are hidden, and status_image shows the call's direction drawable instead.
                view.findViewById<AppCompatImageView>(R.id.callAction).visibility = View.GONE
                view.findViewById<AppCompatImageView>(R.id.call_status_icon).visibility =
                    View.GONE
                view.findViewById<RoundedImageView>(R.id.contact_picture).visibility = View.GONE
                view.findViewById<ImageView>(R.id.status_image).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.status_image).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                view.findViewById<ImageView>(R.id.status_image)
                    .setImageDrawable(
                        ContextCompat.getDrawable(
                            view.context,
                            call.callStatusDrawable ?: 0
                        )
                    )
                // The contact_name field of the row holds the formatted call time, and the time
                // field holds status plus duration.
                if (call.callTime != null)
                    view.findViewById<TextView>(R.id.contact_name)
                        .setText(
                            this@CallDetailsScreen.dateTimeFormatter?.formatHumanDateTime(
                                call.callTime!!
                            )
                        )
                // Mini-call rows show only the title; other rows show the status prefix followed
                // by the duration, for example the incoming label, ", " and then the duration.
                if (getCallStatus(
                        call
                    ) == view.context?.getString(R.string.mini_call_title)
                )
                    view.findViewById<TextView>(R.id.time)
                        .setText(getCallStatus(call))
                else
                    view.findViewById<TextView>(R.id.time)
                        .setText(
                            "${getCallStatus(call)}${(call.duration)}"
                        )

            },
            ::onItemClicked
        )
        adapter?.update(callViewEntity.historyList)
    }

    private fun onItemClicked(call: RecentCallViewEntity) {

    }


    /**
     * Maps the row's drawable to a label. Incoming, outgoing and cancelled labels end in ", " so
     * the duration can follow. An unknown drawable gives "", leaving the duration alone.
     */
    private fun getCallStatus(call: RecentCallViewEntity): String =
        when (call.callStatusDrawable) {
            R.drawable.minicall_action_icon -> context?.getString(R.string.mini_call_title) ?: "  "

            R.drawable.incomming_icon ->
                "${context?.getString(R.string.incoming)}, "

            R.drawable.outgoing_icon ->
                "${context?.getString(R.string.outgoing)}, "

            R.drawable.cancelled_icon ->
                "${context?.getString(R.string.cancelled)}, "


            else ->
                ""
        }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // The cast throws if the bundle has no RecentCallViewEntity under CALL_ENTITY; it must
        // come before initView, which reads the entity.
        callViewEntity =
            args.getSerializable(
                CALL_ENTITY
            ) as RecentCallViewEntity
        initView(view)
    }

    private fun showPopupMenu(view: View) {
        val menu = PopupMenu(view.context, view)
        menu.menuInflater.inflate(R.menu.call_details_menu, menu.menu)
        // Invite is made visible only when the entity's user flag is false. Add-to-contact is made
        // visible only when that flag is true and the number is not in the address book.
        if (!callViewEntity!!.isBlaBlaUser) {
            menu.menu.findItem(R.id.invite).setVisible(true)

        }
        if (callViewEntity!!.isBlaBlaUser) if (!callViewEntity!!.isAddressBook) menu.menu.findItem(
            R.id.addToContact
        ).setVisible(true)
        menu.setOnMenuItemClickListener { item -> // Handle item clicks here.
            when (item.itemId) {
                R.id.addToContact -> {
                    onAddContactClicked(callViewEntity!!.contactNumber ?: "")
                }
                R.id.invite -> {
                    inviteFriends(callViewEntity!!.contactNumber)
                }
                R.id.delete_calls -> {
                    // delete call from history
                 deleteAllDialog()
                }
            }
            // Returning true marks every menu click as handled.
            true
        }
        menu.show()
    }
    /**
     * Opens the system contact editor with the phone field prefilled, using request code 1000.
     */
    private fun onAddContactClicked(contactNumber: String?) {
        val intent = Intent(Intent.ACTION_INSERT)
        intent.type = ContactsContract.Contacts.CONTENT_TYPE
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, contactNumber)
        startActivityForResult(intent, 1000)
    }
    /**
     * Nothing is shown without an attached activity. "Yes" passes this screen's entity to the
     * delete callback and then closes the screen; "No" only dismisses the dialog.
     */
    private fun deleteAllDialog() {
        if (activity != null) {
            val builder: AlertDialog.Builder = AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
            builder.setTitle(R.string.delete_record)
            builder.setMessage(getString(R.string.delete_all_records_confirmation))
            builder.setPositiveButton(
                getString(R.string.dialog_yes),
                DialogInterface.OnClickListener { dialog, which ->
                   onDeleteHistoryClicked.invoke(callViewEntity)
                    onBackPressed()

                })
            builder.setNegativeButton(getString(R.string.dialog_no), null)
            builder.create().show()
        }

    }

    /**
     * Has two paths. A null or blank number builds one text/plain share intent per app that can
     * handle ACTION_SEND, each carrying the referral text, and offers them in a chooser. Any other
     * number opens an SMS composer addressed to it with a preset body.
     */
    private fun inviteFriends(number: String?) {
        if(number.isNullOrBlank()) {
            var share_intents = ArrayList<Intent>()
            val share_intent = Intent()
            share_intent.action = Intent.ACTION_SEND
            share_intent.type = "text/plain"

            // Returns before querying the package manager when no activity is attached.
            if(activity==null)return
            val res_info = activity!!.packageManager.queryIntentActivities(share_intent, 0)
            val iterator = res_info.iterator()
            var resolveInfo: ResolveInfo
            var packageName: String
            while (iterator.hasNext()) {
                resolveInfo = iterator.next()
                packageName = resolveInfo.activityInfo.packageName
                // Package names are lowercased so the filter string matches whatever the case;
                // matching apps are left out of the chooser.
                if (!(packageName.lowercase()).contains("blabla")) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND
                    intent.type = "text/plain"
                    intent.putExtra(Intent.EXTRA_PHONE_NUMBER, number)
                    if (UserProfile.loggedInAccount != null) intent.putExtra(
                        Intent.EXTRA_TEXT,
                        activity!!.getString(
                            R.string.referals_share,
                            UserProfile.loggedInAccount.userNumber.substring(
                                2
                            )
                        )
                    )
                    intent.setPackage(packageName)
                    share_intents.add(intent)
                }
            }
            // The first collected intent becomes the chooser's main target, and the rest are
            // passed as initial intents. If filtering left the list empty, the plain share intent
            // is offered.
            if (share_intents.isEmpty())
                share_intents.add(share_intent.putExtra(Intent.EXTRA_TEXT, UserProfile.loggedInAccount?.let { activity!!.getString(R.string.referals_share, it.userNumber.substring(2)) }))
            val chooserIntent = Intent.createChooser(
                share_intents.removeAt(0),
                "Share Via"
            )
            chooserIntent.putExtra(
                Intent.EXTRA_INITIAL_INTENTS,
                share_intents.toTypedArray<Parcelable>()
            )
            activity!!.startActivity(chooserIntent)

        }
        else {
            // The sms: URI addresses the message to the number, and the "sms_body" extra prefills
            // the text.
            val smsIntent = Intent(Intent.ACTION_VIEW, Uri.parse("sms:$number"))
            smsIntent.putExtra(
                "sms_body",
                "Try BlaBla Connect and get connected to your friends."
            )
            startActivity(smsIntent)

        }

    }
    /**
     * Builds a fallback drawable from the second local location under
     * FilesController.absolutePath. If the first local location is set, it loads from
     * sdCardDirectory plus that path. Otherwise it looks the contact up by number without the plus
     * and stores it in contact, which the notification handler compares by jid. If that contact
     * has a file with a remote location, it also starts a download and loads the second location.
     */
    fun View.checkStoragePermission() {
        val d = Drawable.createFromPath(FilesController.absolutePath + callViewEntity?.contactImageFile?.secondLocalLocation)
        // A null and an empty first location are both treated as missing.
        if (callViewEntity?.contactImageFile?.firstLocalLocation != null && callViewEntity?.contactImageFile?.firstLocalLocation != "") {
            ImageLoader.loadImage(
                FilesController.sdCardDirectory + callViewEntity?.contactImageFile?.firstLocalLocation,
                callViewEntity?.contactImageFile,
                findViewById(R.id.contactPicture), d, false, 0,applicationContext
            )
        } else {

            var data =
                ContactsController.getInstance()
                    .getContactFromLocalArray(callViewEntity?.contactNumber?.replace("+", ""))
            contact = data
            if (contact.file != null) {
                if (contact.file.remoteLocation != null) {
                    // When this download completes, the didDownloadContactPhoto notification runs
                    // this method again for the matching jid.
                    ContactsController.getInstance().downloadContactImage(contact, false)
                    ImageLoader.loadImage(
                        callViewEntity?.contactImageFile?.secondLocalLocation,
                        callViewEntity?.contactImageFile,
                        findViewById(R.id.contactPicture), d, true, 0,applicationContext
                    )
                }
            }

        }
    }
    /**
     * The sheet is shown only with an attached activity, on the parent activity's fragment
     * manager, tagged with the number.
     */
    private fun openCallBottomSheet(mobileNumber: String) {
        val callDetails = CallBottomSheetDialog()
        callDetails.phoneNumber = mobileNumber
        if (activity != null) callDetails.show(
            parentActivity!!.supportFragmentManager,
            mobileNumber
        )
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        // Each attach registers the observer again in initView, so removing it here stops a
        // detached screen from receiving posts.
        NotificationCenter.getInstance().removeObserver(
            this,
            NotificationCenter.didDownloadContactPhoto
        )


    }

    companion object {
        /**
         * Bundle key onAttach reads; callers must store a Serializable RecentCallViewEntity under
         * it.
         */
        const val CALL_ENTITY = "callEntity"
    }
}
