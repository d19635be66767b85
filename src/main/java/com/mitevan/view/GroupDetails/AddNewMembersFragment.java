/*
 * Lets the user pick contacts to add to an existing group or broadcast list identified by a jid.
 * onCreate takes the subscribed contacts from ContactsController and keeps those not already
 * flagged selected as the list source. Taps toggle each Contact's shared selected flag and a
 * counter that slides an action bar in and out. The action bar turns the flagged contacts into
 * GroupMember or BroadCastMember records and hands them to ChatController. onBackPressed then
 * clears every flag, writes the contacts back into the controller's map by jid and pops the
 * fragment, and search re-filters the same source list on every text change.
 */
package com.mitevan.view.GroupDetails;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.ChatController.ChatController;
import com.mitevan.controller.ContactsController;
import com.mitevan.model.BroadCastMember;
import com.mitevan.data.room.model.Contact;
import com.mitevan.model.GroupMember;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.ConnectionDetector;
import com.mitevan.view.AlertOkDialog;
import com.mitevan.view.BaseFragment;
import com.mitevan.view.RecyclerViewActions;

import java.util.ArrayList;

public class AddNewMembersFragment extends BaseFragment implements RecyclerViewActions, TextWatcher, RecyclerView.OnItemTouchListener, View.OnClickListener, PopupMenu.OnMenuItemClickListener, AlertOkDialog.PositiveListener{

    /**
     * Returned by getTagText.
     */
    public static final String tag = AddNewMembersFragment.class.getSimpleName();
    EditText search;
    AppCompatImageView searchIcon, searchExit, moreMenuIcon, back, actionIcon;
    TextView title;
    RelativeLayout action, searchBar;
    RecyclerView list;
    TextView number, actionTitle;
    AddNewMembersAdapter adapter;
    GestureDetectorCompat gestureDetector;
    Handler handler;
    /**
     * Full subscribed-contact list; unSelectedContacts holds the same Contact objects, so a
     * selected flag set through either list is seen through both.
     */
    ArrayList<Contact> blablaContacts;
    /**
     * Contacts not flagged selected when the fragment was created; it is the adapter's source, the
     * base for every search and the list the action bar reads flags from.
     */
    ArrayList<Contact> unSelectedContacts = new ArrayList<>();
    boolean isbroadcast;

    /**
     * Number of contacts currently flagged selected; reaching 0 hides the action bar.
     */
    int selectedNumber = 0;
    LinearLayoutManager layoutManager;
    /**
     * Jid read from the arguments and passed to ChatController when members are confirmed.
     */
    String groupJid = "";


    /**
     * Turns a confirmed single tap into a row click by finding the child view under the touch
     * point and mapping it to its adapter position.
     */
    private class RecyclerViewDemoOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            View view = list.findChildViewUnder(e.getX(), e.getY());

            if(view == null) {
                return super.onSingleTapConfirmed(e);
            }
            int position = list.getChildAdapterPosition(view);
            // NO_POSITION means the view has no adapter position, so no click is dispatched for
            // it.
            if (position != RecyclerView.NO_POSITION)
                listItemOnClick(view, position, false);
            return super.onSingleTapConfirmed(e);
        }
    }

    /**
     * The keys stored here must match the ones onCreate reads back.
     */
    public static AddNewMembersFragment newInstance(String groupJid, boolean isBroadcast) {
        AddNewMembersFragment addNewMembersFragment = new AddNewMembersFragment();
        Bundle bundle = new Bundle();
        bundle.putString("groupJid", groupJid);
        bundle.putBoolean("isBroadcast", isBroadcast);
        addNewMembersFragment.setArguments(bundle);
        return addNewMembersFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupJid = getArguments().getString("groupJid");
        isbroadcast = getArguments().getBoolean("isBroadcast",false);

        handler = new Handler();

        // Only contacts whose selected flag is off are offered: of 10 subscribed contacts with 3
        // flagged, 7 are listed.
        blablaContacts = ContactsController.getInstance().getSubscribedContacts();
        unSelectedContacts = new ArrayList<>();
        for(int i=0;i< blablaContacts.size();i++){
            if(!blablaContacts.get(i).selected){
                unSelectedContacts.add(blablaContacts.get(i));
            }
        }

        }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the views are wired up in onViewCreated.
        View view = inflater.inflate(R.layout.select_contacts_fragment, null, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        init(view);
        initializeContactsList(view);
    }


    @Override
    public String getTagText() {
        return tag;
    }

    @Override
    public boolean onBackPressed() {

        // Clears the flag on every subscribed contact and stores each changed one back in
        // ContactsController's map under its jid, so selections made here do not outlive the
        // screen; this also runs after a successful invite.
        for(int i = 0; i< blablaContacts.size();i++){
            if(blablaContacts.get(i).selected){
               blablaContacts.get(i).selected = false;
                ContactsController.getInstance().blablaContacts.put(blablaContacts.get(i).jid, blablaContacts.get(i));
         }
        }
        hostActivityInterface.popBackStack(false);
        // Returning true reports the back press as handled here.
        return true;
    }

    /**
     * Binds the toolbar, search and action-bar views and registers this fragment as their click
     * and text listener.
     */
    public void init(View view){

        back = (AppCompatImageView) view.findViewById(R.id.back);
        back.setOnClickListener(this);

        moreMenuIcon = (AppCompatImageView) view.findViewById(R.id.moreMenuIcon);
        moreMenuIcon.setOnClickListener(this);

        searchIcon = (AppCompatImageView) view.findViewById(R.id.searchIcon);
        searchIcon.setOnClickListener(this);

        searchExit = (AppCompatImageView) view.findViewById(R.id.searchExit);
        searchExit.setOnClickListener(this);

        title = (TextView) view.findViewById(R.id.title);
        title.setText(getString(R.string.choose_contact));

        searchBar = (RelativeLayout) view.findViewById(R.id.searchBar);

        search = (EditText) view.findViewById(R.id.search);
        search.addTextChangedListener(this);

        action = (RelativeLayout) view.findViewById(R.id.action);
        action.setOnClickListener(this);

        actionIcon = (AppCompatImageView) view.findViewById(R.id.actionIcon);
        actionTitle = (TextView) view.findViewById(R.id.actionTitle);
        actionTitle.setText(getString(R.string.add_members));
        number = (TextView) view.findViewById(R.id.number);
        number.setText(selectedNumber + "");

        //animate the select Button down
        action.animate()
                .setDuration(0)
                .translationY(AndroidUtilities.dp(48))
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
        // The bar starts hidden and already 48dp down, so the first selection slides it up from
        // below.
        action.setVisibility(View.GONE);
    }

    public void initializeContactsList(View view){

        list = (RecyclerView) view.findViewById(R.id.list);
        list.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(layoutManager);
        list.setItemAnimator(new DefaultItemAnimator());
        adapter = new AddNewMembersAdapter(getActivity(), this);
        list.setAdapter(adapter);
        // The adapter holds this list, and listItemOnClick reads rows back through
        // adapter.getItem, so positions refer to whatever filtered list is shown.
        adapter.setData(unSelectedContacts);
    }

    public void onEmojiLoaded() {}

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

    @Override
    public void afterTextChanged(Editable editable) {
        // Filters from the full unSelectedContacts each time, not from the previous result, so
        // deleting characters widens the list again; scrolling to 0 keeps the top match in view.
        final ArrayList<Contact> filteredlList = adapter.filter(unSelectedContacts, editable.toString());
        adapter.animateTo(filteredlList);
        list.scrollToPosition(0);
    }

    @Override
    public void listItemOnClick(View v, int position, boolean isPending) {
        // The position refers to the adapter's current, possibly filtered, list.
        Contact selectedContact = adapter.getItem(position);
        boolean firstSelection = false;

        // firstSelection marks a change away from zero selected, the only case in which the bar
        // slides in: with 0 selected a tap gives 1 and animates, while deselecting one of 2 also
        // gives 1 but replays nothing.
        if(selectedNumber == 0){
            firstSelection = true;
        }

        if(selectedContact.selected){
            selectedContact.selected = false;
            selectedNumber--;
        }
        else{
            selectedContact.selected = true;
            selectedNumber++;
        }

        // Dropping to zero slides the bar 48dp down over 300 ms; the GONE change is posted 303 ms
        // later so it lands just after the animation ends instead of cutting it off.
        if(selectedNumber == 0){
            //animate the select Button down
            action.animate()
                    .setDuration(300)
                    .translationY(AndroidUtilities.dp(48))
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .start();

            //setting visibility to gone after animation is over
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    action.setVisibility(View.GONE);
                }
            }, 303);
        }
        else{
            if(selectedNumber == 1 && firstSelection){
                action.setVisibility(View.VISIBLE);
                action.animate()
                        .translationY(0)
                        .setDuration(300)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .start();
            }
        }
        number.setText(selectedNumber + "");
        // Only the toggled row is rebound to show its new state.
        adapter.notifyItemChanged(position);
    }

    @Override
    public boolean onLongClick(View view, int position) {
        // Long presses are not consumed.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false leaves the touch to the RecyclerView's normal handling while the gesture
        // detector only observes it.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public void onClick(View view) {
        // Fetched on every click, though only the search cases use it.
        InputMethodManager keypad = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        ArrayList<GroupMember> selectedContacts;
        ArrayList<BroadCastMember>selectedBroadcastMembers ;
        switch (view.getId()){
            case R.id.moreMenuIcon:
                onCreateOptionsMenu();
                break;

            case R.id.back:
                onBackPressed();
                break;

            case R.id.action:
                //adding contacts to a groupChat
                selectedContacts = new ArrayList<>();
                selectedBroadcastMembers = new ArrayList<>();
                // Reads flags from the full unSelectedContacts rather than the filtered view, so
                // contacts selected before a search narrowed the list are still included.
                for(int i=0;i<unSelectedContacts.size();i++){
                    if(unSelectedContacts.get(i).selected) {
                        if(isbroadcast){
                            // Broadcast members carry only the contact's jid, name and file
                            // converted from the Room model.
                            BroadCastMember broadMember = new BroadCastMember();
                            broadMember.memberId = unSelectedContacts.get(i).jid;
                            broadMember.memberName = unSelectedContacts.get(i).name;
                            broadMember.file = com.mitevan.model.File.fromRoom(unSelectedContacts.get(i).file);
                            selectedBroadcastMembers.add(broadMember);

                        }
                        else {
                            // Every added group member gets IsInvited false and role 1, along with
                            // the contact's jid, name, converted file and public key.
                            GroupMember member = new GroupMember();
                            member.IsInvited = false;
                            member.memberId = unSelectedContacts.get(i).jid;
                            member.memberName = unSelectedContacts.get(i).name;
                            member.role = 1;
                            member.file = com.mitevan.model.File.fromRoom(unSelectedContacts.get(i).file);
                            member.publicKey = unSelectedContacts.get(i).publicKey;
                            selectedContacts.add(member);

                        }
                    }
                }

                // The network check applies only to groups and runs before the empty check, so an
                // offline group add with nothing selected shows the no-connection alert.
                if(!isbroadcast)
                if(!ConnectionDetector.checkNetworkAvailability()){
                    AlertOkDialog.Builder builder = new AlertOkDialog.Builder();
                    builder.context(getActivity())
                            .positiveListener(this)
                            .titleText(getString(R.string.no_internet_connection))
                            .alertType(4)
                            .build()
                            .show();
                    // Returning here keeps all selections so the user can retry once online.
                    return;
                }

                // Only one of the two lists is filled in each mode, so both are empty exactly when
                // nothing is selected.
                if(selectedContacts.isEmpty() && selectedBroadcastMembers.isEmpty()){
                    AlertOkDialog.Builder builder = new AlertOkDialog.Builder();
                    builder.context(getActivity())
                            .positiveListener(this)
                            .titleText(getString(R.string.info_missing))
                            .messageText(getString(R.string.select_at_least_one_contact))
                            .alertType(1)
                            .build().show();
                }
                else{
                    if(isbroadcast)
                        ChatController.getInstance().inviteContactsToBroadcast(groupJid, selectedBroadcastMembers);
                    else
                    ChatController.getInstance().inviteContacts(groupJid, selectedContacts);
                    // Clears the selection flags and leaves the screen once the invite has been
                    // handed to ChatController.
                    onBackPressed();
                }

                break;

            case R.id.searchIcon:
                // Opening search shows and enables the field, focuses it and requests the soft
                // keyboard for it.
                searchBar.setVisibility(View.VISIBLE);
                search.setEnabled(true);
                search.requestFocus();
                keypad.showSoftInput(search, InputMethodManager.SHOW_IMPLICIT);
                break;

            case R.id.searchExit:
                // INVISIBLE keeps the bar's space in the layout; clearing the text fires
                // afterTextChanged, which re-filters with an empty query.
                searchBar.setVisibility(View.INVISIBLE);
                search.setText("");
                search.setEnabled(false);
                // The clicked exit icon's window token is used, since it shares the window with
                // the search field.
                keypad.hideSoftInputFromWindow(view.getWindowToken(), 0);
                break;
        }
    }

    /**
     * The popup is anchored to the more-menu icon and its items are handled by onMenuItemClick.
     */
    public void onCreateOptionsMenu() {
        PopupMenu popup = new PopupMenu(getContext(), moreMenuIcon);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.select_deselect_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()){
            case R.id.selectAll:
                // Select all flags every contact in the source list, including ones a search is
                // hiding, so with 12 contacts the counter shows 12.
                for(int i=0;i<unSelectedContacts.size();i++) {
                    if(!unSelectedContacts.get(i).selected){
                        unSelectedContacts.get(i).selected = true;

                    }
                }
                // Resets the adapter to the full source list and redraws every row, even while
                // search text is present.
                adapter.setData(unSelectedContacts);
                adapter.notifyDataSetChanged();
                selectedNumber = unSelectedContacts.size();
                // Shown without checking the previous count; if the bar is already up, it just
                // animates to 0 again.
                action.setVisibility(View.VISIBLE);
                action.animate()
                        .translationY(0)
                        .setDuration(300)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .start();
                number.setText(selectedNumber + "");
                return true;

            case R.id.unSelectAll:
                for(int i=0;i<unSelectedContacts.size();i++) {
                    if(unSelectedContacts.get(i).selected){
                        unSelectedContacts.get(i).selected = false;

                    }
                }
                adapter.setData(unSelectedContacts);
                adapter.notifyDataSetChanged();
                // The count resets to 0 and the bar is hidden the same way as after the last
                // single deselection.
                selectedNumber = 0;

                //animate the select Button down
                action.animate()
                        .setDuration(300)
                        .translationY(AndroidUtilities.dp(48))
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .start();

                //setting visibility to gone after animation is over
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        action.setVisibility(View.GONE);
                    }
                }, 303);
                number.setText(selectedNumber + "");
                return true;
        }
        // Menu ids other than the two above are reported as not handled.
        return false;
    }

    @Override
    public void onPositiveButtonClicked() {

    }
}
