/*
 * Backs a RecyclerView that mixes call and voice-message rows (RECENT_ITEM) with date header rows
 * (DATE_ITEM), choosing the view type from the runtime class of each Recent. setData replaces the
 * list. onCreateViewHolder inflates one of two layouts, and onBindViewHolder fills a row,
 * collapsed or expanded according to the static RecentCallsScreen.expandedPosition together with
 * the item's own expanded flag. The nested holder reacts to taps: a row tap flips that flag,
 * records the position and rebinds everything, while the action buttons copy the number, open a
 * call sheet or push fragments onto the BlaBlaHome activity. Names and pictures come first from
 * the logged-in profile, then the local contacts array, then the cached address book.
 */
package com.mitevan.view.RecentCalls;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevan.R;
import com.mitevan.controller.AddressBookController;
import com.mitevan.controller.CheckPermissions;
import com.mitevan.controller.Conference.ConferenceController;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.ImageLoader;
import com.mitevan.model.AddressBookContact;
import com.mitevan.model.Call;
import com.mitevan.model.Contact;
import com.mitevan.model.GSMVoiceMessage;
import com.mitevan.model.Recent;
import com.mitevan.model.UserProfile;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView;
import com.mitevan.view.AlertOkDialog;
import com.mitevan.view.BlaBlaHome;
import com.mitevan.view.BlaBlaService;
import com.mitevan.view.CallBottomSheetDialog;
import com.mitevan.view.ConferenceCalls.ConferenceCallDetailsScreen;
import com.mitevan.view.ContactDetailsFragment;
import com.mitevan.view.MinicallsFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RecentCallsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type for Call and GSMVoiceMessage entries; getItemViewType treats every other Recent as
     * DATE_ITEM.
     */
    public static final int RECENT_ITEM = 1;
    public static final int DATE_ITEM = 2;

    /**
     * Used for toasts, image loading and building each holder's CallDetailsAdapter, so it must be
     * set before any holder is created.
     */
    Context context;
    /**
     * Supplies the activity, strings and resources, and receives long-click callbacks from the
     * holders.
     */
    RecentCallsScreen fragment;

    /**
     * The adapter's own list: setData copies elements into it, so adding to or removing from the
     * caller's list does not change the row count, though the Recent objects (and their expanded
     * flags) are shared.
     */
    ArrayList<Recent> calls = new ArrayList<>();

    public RecentCallsAdapter(RecentCallsScreen fragment, Context context) {
        this.context = context;
        this.fragment = fragment;
    }

    /**
     * Clears and refills the list element by element; an empty input leaves the adapter with no
     * rows.
     */
    public void setData(ArrayList<Recent> items) {
        calls.clear();

        for (Recent item : items) {
            calls.add(item);
        }
        // A full refresh is used because both the number of rows and their view types may change.
        notifyDataSetChanged();
    }

    /**
     * One holder class serves both view types; only the views for its own type are looked up, so a
     * date holder leaves the row widgets null and a row holder leaves date null.
     */
    public static class CallsViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {

        /**
         * Gives the click handlers access to the adapter's items, context and fragment.
         */
        RecentCallsAdapter recentCallRecyclerAdapter;

        // ViewHolder for call item
        RoundedImageView contactPicture;
        TextView contactName,time, date;
        AppCompatImageView missedCalls, receivedCalls, dialedCalls, callAction, conferenceCalls, miniCallsStatus;

        ListView callDetails;
        CallDetailsAdapter adapter;
        RelativeLayout viewDetails, copyNumber, makeCall, viewProfile, sendMiniCall;
        TextView detailsTitle;

        View main;

        /**
         * Listeners are registered only for RECENT_ITEM, so date headers never reach onClick or
         * onLongClick; each registered view reports back to this holder, which dispatches by view
         * id.
         */
        public CallsViewHolder(View mainView, int viewType, RecentCallsAdapter recentCallRecyclerAdapter) {
            super(mainView);

            if (viewType == RECENT_ITEM) {

                mainView.setOnClickListener(this);
                mainView.setOnLongClickListener(this);

                // get() is called at once, so the field holds the adapter itself.
                this.recentCallRecyclerAdapter = new WeakReference<>(recentCallRecyclerAdapter).get();

                contactPicture = (RoundedImageView) mainView.findViewById(R.id.contactPicture);
                contactName = (TextView) mainView.findViewById(R.id.contactName);

                missedCalls = (AppCompatImageView) mainView.findViewById(R.id.missedCalls);
                receivedCalls = (AppCompatImageView) mainView.findViewById(R.id.receivedCalls);
                dialedCalls = (AppCompatImageView) mainView.findViewById(R.id.dialedCalls);
                conferenceCalls = (AppCompatImageView) mainView.findViewById(R.id.conferenceCalls);
                miniCallsStatus = (AppCompatImageView) mainView.findViewById(R.id.miniCallsStatus);

                time = (TextView) mainView.findViewById(R.id.time);

                callAction = (AppCompatImageView) mainView.findViewById(R.id.callAction);
                callAction.setOnClickListener(this);

                // A nested ListView shows the entry plus its grouped entries when the row is
                // expanded; it is made non-focusable and non-clickable so it does not take focus
                // or consume taps.
                callDetails  = (ListView) mainView.findViewById(R.id.callDetails);
                // Reads the context field of the adapter passed in, so that adapter must already
                // have its context set.
                adapter = new CallDetailsAdapter(recentCallRecyclerAdapter.context);
                callDetails.setAdapter(adapter);
                callDetails.setFocusable(false);
                callDetails.setClickable(false);

                viewDetails = (RelativeLayout) mainView.findViewById(R.id.viewDetails);
                viewDetails.setOnClickListener(this);

                detailsTitle = (TextView) mainView.findViewById(R.id.detailsTitle);

                copyNumber = (RelativeLayout) mainView.findViewById(R.id.copyNumber);
                copyNumber.setOnClickListener(this);

                sendMiniCall = (RelativeLayout) mainView.findViewById(R.id.sendMiniCall);
                sendMiniCall.setOnClickListener(this);

                makeCall = (RelativeLayout) mainView.findViewById(R.id.makeCall);
                makeCall.setOnClickListener(this);

                viewProfile = (RelativeLayout) mainView.findViewById(R.id.viewProfile);
                viewProfile.setOnClickListener(this);

            } else if (viewType == DATE_ITEM) {
                date = (TextView) mainView.findViewById(R.id.date);
            }
        }

        /**
         * Returning false leaves the long press unconsumed, so on release the row's ordinary click
         * handler can also run.
         */
        @Override
        public boolean onLongClick(View v) {
            // The fragment gets the pressed view and the row's current layout position.
            recentCallRecyclerAdapter.fragment.onLongClick(v, getLayoutPosition());
            return false;
        }

        @Override
        public void onClick(final View view) {

            // Uses the layout position at tap time, so the item matches what is currently drawn.
            final Recent recent = recentCallRecyclerAdapter.getItem(getLayoutPosition());

            // Stays empty for any Recent that is neither a Call nor a GSMVoiceMessage.
            String contactNumber = "";

            if (recent instanceof Call)
                contactNumber = ((Call) recent).contact;
            else if (recent instanceof GSMVoiceMessage)
                contactNumber = ((GSMVoiceMessage) recent).participantNumber;

            // Dispatches by the id of the tapped view; a tap on the row root reaches the
            // R.id.mainView case only when the inflated item layout gives its root that id.
            switch (view.getId()){
                case R.id.copyNumber:

                    // The clipboard service comes from the fragment's activity, so this needs the
                    // fragment to be attached.
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) recentCallRecyclerAdapter.fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

                    // The clip holds the bare stored number under the label "Mobile Number"; no
                    // "+" is added here, unlike the number shown in the expanded row.
                    android.content.ClipData clip = android.content.ClipData.newPlainText("Mobile Number", contactNumber);
                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(recentCallRecyclerAdapter.context, recentCallRecyclerAdapter.context.getString(R.string.copied_to_clipboard), Toast.LENGTH_LONG).show();
                    break;

                // For calls of callType 2 this restarts the conference, for other calls it opens a
                // call sheet, and for voice messages it opens MinicallsFragment with id -1 for
                // this number.
                case R.id.callAction:

                    if (recent instanceof Call){

                        // callType 2 is a conference call
                        if( ((Call)recent).callType == 2){
                            // With no stored members nothing happens, which matches the inactive
                            // action icon chosen in onBindViewHolder; the fragment dialog appears
                            // only when restart returns true.
                            if (ConferenceController.getInstance().getConferenceMembers(((Call) recent).callId).size() >= 1){
                                if(ConferenceController.getInstance().restart(((Call) recent).callId, recentCallRecyclerAdapter.fragment.getActivity()))
                                    recentCallRecyclerAdapter.fragment.showDialog();
                            }
                        }else{
                            // The number check and the sheet run on a new thread; only the alert
                            // branch is posted back with runOnUiThread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Read again from the Call inside the thread, shadowing the
                                    // outer contactNumber.
                                    String contactNumber = ((Call) recent).contact;

                                    // A null or empty number skips the sheet and shows the
                                    // no_selected_contacts alert instead.
                                    if ((contactNumber != null) && !contactNumber.isEmpty() ) {
                                        CallBottomSheetDialog callBottomSheetDialog = new CallBottomSheetDialog();
                                        callBottomSheetDialog.phoneNumber = contactNumber;
                                        callBottomSheetDialog.show(recentCallRecyclerAdapter.fragment.getActivity().getSupportFragmentManager() , contactNumber);
                                    } else {
                                        recentCallRecyclerAdapter.fragment.getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                new AlertOkDialog.Builder()
                                                        .context(recentCallRecyclerAdapter.fragment.getActivity().getApplicationContext())
                                                        .messageText(recentCallRecyclerAdapter.fragment.getResources().getString(R.string.no_selected_contacts))
                                                        .alertType(1)
                                                        .build()
                                                        .show();
                                            }
                                        });
                                    }
                                }
                            }).start();

                        }

                    }else if (recent instanceof GSMVoiceMessage){

                        ((BlaBlaHome)recentCallRecyclerAdapter.fragment.getActivity()).addFragment(MinicallsFragment.newInstance(-1, contactNumber), true, false);

                    }

                    break;

                case R.id.mainView:
                    // Tapping a row flips its expanded flag and makes it the single expanded
                    // position. Example: row 3 is open and row 5 is tapped, so expandedPosition
                    // becomes 5; on rebind row 3 no longer matches, is collapsed and has its flag
                    // reset. Tapping row 5 again sets its flag false and collapses it.
                    boolean expanded = recent.expanded;

                    recent.expanded = !expanded;
                    // expandedPosition is static, so it is shared by every RecentCallsScreen and
                    // adapter instance.
                    RecentCallsScreen.expandedPosition = getLayoutPosition();

                    // Rebinds every row so the previously expanded one is collapsed as well.
                    recentCallRecyclerAdapter.notifyDataSetChanged();
                    break;

                // Unlike callAction, this path also accepts voice-message entries, re-reading the
                // number inside the thread for either type.
                case R.id.makeCall:

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String contactNumber = "";

                            if (recent instanceof Call)
                                contactNumber = ((Call) recent).contact;
                            else if (recent instanceof GSMVoiceMessage)
                                contactNumber = ((GSMVoiceMessage) recent).participantNumber;

                            if ((contactNumber != null) && !contactNumber.isEmpty()) {
                                CallBottomSheetDialog callBottomSheetDialog = new CallBottomSheetDialog();
                                callBottomSheetDialog.phoneNumber = contactNumber;
                                callBottomSheetDialog.show(recentCallRecyclerAdapter.fragment.getActivity().getSupportFragmentManager(), contactNumber);
                            } else {
                                recentCallRecyclerAdapter.fragment.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new AlertOkDialog.Builder()
                                                .context(recentCallRecyclerAdapter.fragment.getActivity().getApplicationContext())
                                                .messageText(recentCallRecyclerAdapter.fragment.getResources().getString(R.string.no_selected_contacts))
                                                .alertType(1)
                                                .build()
                                                .show();
                                    }
                                });
                            }
                        }
                    }).start();

                    break;

                // Opens a new voice message to this number; id -1 is passed rather than an
                // existing message id.
                case R.id.sendMiniCall:
                    ((BlaBlaHome)recentCallRecyclerAdapter.fragment.getActivity()).addFragment(MinicallsFragment.newInstance(-1, contactNumber), true, false);

                    break;

                // Conference calls open their details screen by callId; for other calls nothing
                // happens here, as binding hides this button for them; voice messages open
                // MinicallsFragment with the message's own id.
                case R.id.viewDetails:
                    if (recent instanceof Call){

                        if( ((Call)recent).callType == 2){
                            ((BlaBlaHome)recentCallRecyclerAdapter.fragment.getActivity()).addFragment(ConferenceCallDetailsScreen.newInstance(((Call) recent).callId), true, false);
                        }

                    }else if (recent instanceof GSMVoiceMessage){

                        ((BlaBlaHome)recentCallRecyclerAdapter.fragment.getActivity()).addFragment(MinicallsFragment.newInstance(recent.id, contactNumber), true, false);

                    }
                    break;

                // Opens the contact details for the stored number with an empty second argument.
                case R.id.viewProfile:
                    ((BlaBlaHome)recentCallRecyclerAdapter.fragment.getActivity()).addFragment(ContactDetailsFragment.newInstance(contactNumber, ""), true, false);
                    break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only returns RECENT_ITEM or DATE_ITEM, so one branch always inflates a
        // view; inflation uses the parent for layout params without attaching.
        View v = null;

        switch (viewType){
            case RECENT_ITEM:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_calls_call_item, parent, false);
                break;

            case DATE_ITEM:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_calls_date_item, parent, false);
                break;
        }

        // Every holder is a CallsViewHolder, which is what the cast in onBindViewHolder relies on.
        return new CallsViewHolder(v, viewType, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Any exception while binding is logged and the row keeps whatever a recycled holder last
        // showed.
        try {

            Recent recent = getItem(position);

            int currentType = getItemViewType(position);

            // Holders only come from onCreateViewHolder, which only creates CallsViewHolder, so
            // the cast holds.
            CallsViewHolder viewHolder = (CallsViewHolder) holder;

            if (currentType == RECENT_ITEM) {

                String time = "";
                // Filled only for voice messages and passed to the details adapter; for calls it
                // stays empty.
                String status = "";

                String contactNumber = "";

                // All status icons are hidden first because holders are recycled; each branch
                // below turns on only the ones it needs.
                viewHolder.missedCalls.setVisibility(View.GONE);
                viewHolder.receivedCalls.setVisibility(View.GONE);
                viewHolder.dialedCalls.setVisibility(View.GONE);
                viewHolder.conferenceCalls.setVisibility(View.GONE);
                viewHolder.miniCallsStatus.setVisibility(View.GONE);

                if (recent instanceof Call) {
                    Call call = (Call) recent;

                    contactNumber = call.contact;

                    // Formats the entry's date with the shared formatter from BlaBlaService.
                    time = BlaBlaService.formatterTime.format(call.date);

                    ArrayList<Recent> groupedCall = recent.groupedRecent;

                    // The details list is the entry followed by its grouped entries. Example: two
                    // grouped calls give three details, and the time reads "[3] 10:15", or "10:15
                    // [3]" when AndroidUtilities.isArabic() is true.
                    ArrayList<Recent> callDetails = new ArrayList<>();

                    callDetails.add(recent);

                    for (int i = 0; i < groupedCall.size(); i++)
                        callDetails.add(groupedCall.get(i));

                    if (recent.groupedRecent.size() > 0){
                        if (!AndroidUtilities.isArabic())
                            viewHolder.time.setText("[" + callDetails.size() + "] " + time);
                        else
                            viewHolder.time.setText(time + " [" + callDetails.size() + "]");
                    }else
                        viewHolder.time.setText(time);

                    // True unless this is the expanded position with its flag set; resetting the
                    // flag here clears a stale expansion left on a row that is no longer the
                    // expanded position.
                    if ((position != RecentCallsScreen.expandedPosition) || ((position == RecentCallsScreen.expandedPosition) && !recent.expanded)){

                        viewHolder.callDetails.setVisibility(View.GONE);
                        viewHolder.viewDetails.setVisibility(View.GONE);
                        viewHolder.copyNumber.setVisibility(View.GONE);
                        viewHolder.makeCall.setVisibility(View.GONE);
                        viewHolder.viewProfile.setVisibility(View.GONE);
                        viewHolder.sendMiniCall.setVisibility(View.GONE);

                        recent.expanded = false;

                        // Call type: 2 received, 1 dialed, 3 and others missed
                        if (recent.groupedRecent.size() > 0){

                            // Each grouped entry turns on the icon for its own type, so a group
                            // mixing received and missed calls shows both icons; every grouped
                            // entry is cast to Call.
                            for (int i=0; i<callDetails.size(); i++){
                                if (((Call) callDetails.get(i)).type == 2)
                                    viewHolder.receivedCalls.setVisibility(View.VISIBLE);
                                else if (((Call) callDetails.get(i)).type == 1)
                                    viewHolder.dialedCalls.setVisibility(View.VISIBLE);
                                else if (((Call) callDetails.get(i)).type == 3)
                                    viewHolder.missedCalls.setVisibility(View.VISIBLE);
                                else
                                    viewHolder.missedCalls.setVisibility(View.VISIBLE);
                            }

                        }else{

                            if (call.type == 2)
                                viewHolder.receivedCalls.setVisibility(View.VISIBLE);
                            else if (call.type == 1)
                                viewHolder.dialedCalls.setVisibility(View.VISIBLE);
                            else if (call.type == 3)
                                viewHolder.missedCalls.setVisibility(View.VISIBLE);
                            else
                                viewHolder.missedCalls.setVisibility(View.VISIBLE);

                        }
                    }

                    // The ListView height is set explicitly at 69dp per entry, e.g. three entries
                    // give dp(207), so all details show without their own scrolling.
                    if ((position == RecentCallsScreen.expandedPosition) && recent.expanded){

                        viewHolder.adapter.setData(callDetails, status);
                        viewHolder.callDetails.getLayoutParams().height = callDetails.size() * AndroidUtilities.dp(69);

                        if (call.callType == 2){
                            // For callType 2, the contact actions appear only when the entry is
                            // not of type 1 and its contact differs from the user's number with
                            // "sf" removed; otherwise only the details list and view-details
                            // button are shown.
                            if ((call.type != 1) && !call.contact.equals(UserProfile.loggedInAccount.userNumber.replace("sf", ""))){
                                viewHolder.callDetails.setVisibility(View.VISIBLE);
                                viewHolder.viewDetails.setVisibility(View.VISIBLE);
                                viewHolder.detailsTitle.setText(fragment.getString(R.string.view_details));
                                viewHolder.copyNumber.setVisibility(View.VISIBLE);
                                viewHolder.makeCall.setVisibility(View.VISIBLE);
                                viewHolder.viewProfile.setVisibility(View.VISIBLE);
                                viewHolder.sendMiniCall.setVisibility(View.VISIBLE);

                            }else{
                                viewHolder.callDetails.setVisibility(View.VISIBLE);
                                viewHolder.viewDetails.setVisibility(View.VISIBLE);
                                viewHolder.detailsTitle.setText(fragment.getString(R.string.view_details));
                                viewHolder.copyNumber.setVisibility(View.GONE);
                                viewHolder.makeCall.setVisibility(View.GONE);
                                viewHolder.viewProfile.setVisibility(View.GONE);
                                viewHolder.sendMiniCall.setVisibility(View.GONE);

                            }
                        }else{
                            // For other calls, view details and make call stay hidden; calling is
                            // done through callAction.
                            viewHolder.callDetails.setVisibility(View.VISIBLE);
                            viewHolder.viewDetails.setVisibility(View.GONE);
                            viewHolder.copyNumber.setVisibility(View.VISIBLE);
                            viewHolder.makeCall.setVisibility(View.GONE);
                            viewHolder.viewProfile.setVisibility(View.VISIBLE);
                            viewHolder.sendMiniCall.setVisibility(View.VISIBLE);

                        }

                        // While expanded, the time line is replaced with the number prefixed by
                        // "+".
                        viewHolder.time.setText("+" + contactNumber);

                    }

                    // The conference badge appears only for callType 2, and the action icon turns
                    // inactive when no conference members are stored, matching the guard in
                    // onClick.
                    if (call.callType == 2){
                        viewHolder.conferenceCalls.setVisibility(View.VISIBLE);

                        if (ConferenceController.getInstance().getConferenceMembers(((Call) recent).callId).size() < 1)
                            viewHolder.callAction.setImageResource(R.drawable.inactive_calls_conference_action);
                        else
                            viewHolder.callAction.setImageResource(R.drawable.calls_conference_action);
                    }else{
                        viewHolder.conferenceCalls.setVisibility(View.GONE);
                        // Other calls get the plain call icon, which also overrides a conference
                        // or voice-message icon left on a recycled holder.
                        viewHolder.callAction.setImageResource(R.drawable.call_action_icon);
                    }


                }else if (recent instanceof GSMVoiceMessage){
                    GSMVoiceMessage gsmVoiceMessage = (GSMVoiceMessage) recent;

                    contactNumber = gsmVoiceMessage.participantNumber;

                    time = BlaBlaService.formatterTime.format(gsmVoiceMessage.date);

                    viewHolder.miniCallsStatus.setVisibility(View.VISIBLE);

                    // Status codes map to text and icon: 3 sent, 5 delivered, 7 saved with the
                    // succeed icon; 0, 1, 2 and 6 pending, and every other value failed, with the
                    // failed icon.
                    if (gsmVoiceMessage.status == 3) {
                        viewHolder.miniCallsStatus.setImageResource(R.drawable.minicall_succeed_icon);
                        status = fragment.getString(R.string.sent);
                    } else if (gsmVoiceMessage.status == 5) {
                        viewHolder.miniCallsStatus.setImageResource(R.drawable.minicall_succeed_icon);
                        status = fragment.getString(R.string.delivered);
                    }
                    else if (gsmVoiceMessage.status == 7) {
                        viewHolder.miniCallsStatus.setImageResource(R.drawable.minicall_succeed_icon);
                        status = fragment.getString(R.string.saved);
                    }
                    else if ((gsmVoiceMessage.status == 0) || (gsmVoiceMessage.status == 6) || (gsmVoiceMessage.status == 2) || (gsmVoiceMessage.status == 1) ) {
                        viewHolder.miniCallsStatus.setImageResource(R.drawable.minicall_failed_icon);
                        status = fragment.getString(R.string.pending);
                    }
                    else {
                        viewHolder.miniCallsStatus.setImageResource(R.drawable.minicall_failed_icon);
                        status = fragment.getString(R.string.failed);
                    }

                    viewHolder.time.setText(time);

                    // Same collapse rule as for calls; the status icon is shown again, having been
                    // hidden by a previous expanded bind.
                    if ((position != RecentCallsScreen.expandedPosition) || ((position == RecentCallsScreen.expandedPosition) && !recent.expanded)){
                        viewHolder.callDetails.setVisibility(View.GONE);
                        viewHolder.viewDetails.setVisibility(View.GONE);
                        viewHolder.copyNumber.setVisibility(View.GONE);
                        viewHolder.makeCall.setVisibility(View.GONE);
                        viewHolder.viewProfile.setVisibility(View.GONE);
                        viewHolder.sendMiniCall.setVisibility(View.GONE);
                        viewHolder.miniCallsStatus.setVisibility(View.VISIBLE);
                        viewHolder.time.setText(time);

                        recent.expanded = false;
                    }

                    // A voice message expands into a single detail row of dp(69) with its status
                    // text; send-voice-message and the status icon are hidden.
                    if ((position == RecentCallsScreen.expandedPosition) && recent.expanded){

                        ArrayList<Recent> minicall = new ArrayList<Recent>();
                        minicall.add(recent);

                        viewHolder.callDetails.getLayoutParams().height = AndroidUtilities.dp(69);

                        viewHolder.adapter.setData(minicall, status);

                        viewHolder.callDetails.setVisibility(View.VISIBLE);
                        viewHolder.viewDetails.setVisibility(View.VISIBLE);
                        viewHolder.detailsTitle.setText(fragment.getString(R.string.view_minicall_details));
                        viewHolder.copyNumber.setVisibility(View.VISIBLE);
                        viewHolder.makeCall.setVisibility(View.VISIBLE);
                        viewHolder.viewProfile.setVisibility(View.VISIBLE);
                        viewHolder.sendMiniCall.setVisibility(View.GONE);
                        viewHolder.miniCallsStatus.setVisibility(View.GONE);

                        viewHolder.time.setText("+" + contactNumber);

                    }

                    // Voice-message rows always use the voice-message action icon, so callAction
                    // opens MinicallsFragment for them.
                    viewHolder.callAction.setImageResource(R.drawable.minicall_action_icon);

                }

                // Both lookups use the number as stored, without a "+" prefix.
                Contact contact = ContactsController.getInstance().getContactFromLocalArray(contactNumber);

                AddressBookContact addressBookContact = AddressBookController.cachedAddressBookContacts.get(contactNumber);

                // The row is the user's own when the number equals userNumber with its first two
                // characters dropped; the profile name and picture are then used.
                if (contactNumber.equals(UserProfile.loggedInAccount.userNumber.substring(2))){

                    viewHolder.contactName.setText(UserProfile.loggedInAccount.userName);

                    // A 38dp text drawable built from the name and number, used as the placeholder
                    // for the loaded image or on its own when no local file exists.
                    Drawable drawable = ImageLoader.textDrawable(UserProfile.loggedInAccount.userName,UserProfile.loggedInAccount.userNumber.substring(2), AndroidUtilities.dp(38), AndroidUtilities.dp(38), true, false, true);

                    if (UserProfile.loggedInAccount.file != null && UserProfile.loggedInAccount.file.secondLocalLocation != null) {
                        ImageLoader.loadImage(UserProfile.loggedInAccount.file.secondLocalLocation, UserProfile.loggedInAccount.file, viewHolder.contactPicture, drawable, true, 0, context);
                    } else
                        viewHolder.contactPicture.setImageDrawable(drawable);

                    // Clears the add-contact listener a recycled holder may carry from an
                    // unknown-number row.
                    viewHolder.contactPicture.setOnClickListener(null);
                }else{

                    // Only contacts of type 1 or 2 are shown from the local array; other types, or
                    // no match, fall through to the address book.
                    if ((contact != null) && ((contact.type == 2) || (contact.type == 1))) {

                        viewHolder.contactName.setText(contact.getName());

                        Drawable drawable = ImageLoader.textDrawable(contact.name,contact.jid, AndroidUtilities.dp(38), AndroidUtilities.dp(38), true, false, true);

                        if (contact.file != null && contact.file.secondLocalLocation != null) {
                            ImageLoader.loadImage(contact.file.secondLocalLocation, contact.file, viewHolder.contactPicture, drawable, true, 0, context);
                        } else
                            viewHolder.contactPicture.setImageDrawable(drawable);

                        viewHolder.contactPicture.setOnClickListener(null);

                    }else{

                        // Address-book matches get a text drawable but no photo and no tap action.
                        if (addressBookContact != null){

                            viewHolder.contactName.setText(addressBookContact.contactName);

                            Drawable drawable = ImageLoader.textDrawable(addressBookContact.contactName,addressBookContact.phoneNumber, AndroidUtilities.dp(38), AndroidUtilities.dp(38), true, false, true);

                            viewHolder.contactPicture.setImageDrawable(drawable);

                            viewHolder.contactPicture.setOnClickListener(null);
                        }else{
                            // For a number found nowhere, the name comes from getContactName and
                            // the picture becomes an add icon that opens the system insert-contact
                            // screen.
                            viewHolder.contactName.setText(ContactsController.getInstance().getContactName(contactNumber));
                            viewHolder.contactPicture.setImageResource(R.drawable.calls_log_add);

                            // A final copy is needed for use inside the anonymous listener.
                            final String contactNumberFinal = contactNumber;

                            viewHolder.contactPicture.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The insert intent is sent only when checkMyPermission
                                    // returns true for request 8.
                                    if(CheckPermissions.checkMyPermission(fragment.getActivity(), viewHolder.contactPicture, 8)){

                                        Intent contactIntent = new Intent(Intent.ACTION_INSERT);
                                        contactIntent.setType("vnd.android.cursor.dir/contact");
                                        // The number is prefixed with "+" in the "phone" extra.
                                        contactIntent.putExtra("phone", "+" + contactNumberFinal);
                                        int PICK_CONTACT = 1000;
                                        // The result comes back to the fragment's onActivityResult
                                        // with request code 1000.
                                        fragment.startActivityForResult(contactIntent, PICK_CONTACT);

                                    }

                                }
                            });

                        }
                    }

                }

            }else if (currentType == DATE_ITEM)
                viewHolder.date.setText(recent.Date);
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    @Override
    public int getItemCount() {
        // Counts header rows and entry rows alike.
        return calls.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type depends only on the item's class, e.g. a Call or GSMVoiceMessage gives
        // RECENT_ITEM and any other Recent gives DATE_ITEM, whose Date string is shown.
        Recent recent = getItem(position);

        if ((recent instanceof Call) || (recent instanceof GSMVoiceMessage))
            return RECENT_ITEM;

        return DATE_ITEM;
    }

    /**
     * No bounds check is done, so a position outside the list throws IndexOutOfBoundsException
     * from ArrayList.get.
     */
    public Recent getItem(int position){
        Recent recent = calls.get(position);

        return recent;
    }
}
