/*
 * A contact picker. onCreate copies the subscribed contacts whose selected flag is false into
 * unSelectedContacts, and the adapter shows that list. Taps flip the selected flag on each Contact
 * in place and keep selectedNumber and the sliding action bar in step. The action button then acts
 * according to type: start a conference, add members to the current call, start a conference from
 * a single call, open BroadCastNameDialog, or add privacy exceptions. Replies come through
 * NotificationCenter observers, which are added in onCreateView and removed in onDestroyView.
 * onBackPressed clears every subscribed contact's flag, because BroadCastNameDialog and the next
 * onCreate read those same flags.
 */
package com.mitevan.view.BroadCast;

import android.app.ProgressDialog;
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
import com.mitevan.controller.CallController;
import com.mitevan.controller.Conference.ConferenceController;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.PrivacyController;
import com.mitevan.data.room.model.Contact;
import com.mitevan.model.RoomMember;
import com.mitevan.model.UserProfile;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.ConnectionDetector;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.view.AlertOkDialog;
import com.mitevan.view.BaseFragment;
import com.mitevan.view.ConferenceCalls.ConferenceCallScreen;
import com.mitevan.view.RecyclerViewActions;

import java.util.ArrayList;

public class BroadCastFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate, TextWatcher
        , RecyclerViewActions, RecyclerView.OnItemTouchListener, View.OnClickListener, PopupMenu.OnMenuItemClickListener, AlertOkDialog.PositiveListener {
    /**
     * action is the bottom bar with the count and action label. It is hidden (GONE) while
     * selectedNumber is 0 and slides in once something is selected. searchBar holds the search
     * field.
     */
    RelativeLayout action,searchBar;
    /**
     * Holds the contacts that were not selected when the fragment was created. It is both the
     * adapter's data and the full source for search filtering, and selection flags are set
     * directly on its items.
     */
    ArrayList<Contact> unSelectedContacts = new ArrayList<Contact>();
    GestureDetectorCompat gestureDetector;
    public BroadCastAdapter adapter;
    ProgressDialog dialog;
    TextView number, title;
    /**
     * selectedNumber is the count of selected items, kept by listItemOnClick and the
     * select/unselect-all menu. type holds one of the constants below, read from the arguments.
     */
    int selectedNumber = 0, type;
    /**
     * Values passed to newInstance. They choose the action label in init and the branch run by the
     * action button in onClick.
     */
    public static final int CONFERENCE_TYPE = 0, BROADCAST_TYPE = 1, CONFERENCE_TYPE_ADD_MEMBERS = 2, CALL_CONFERENCE_TYPE_ADD_MEMBERS = 3, EXCEPTIONLIST_TYPE = 5;
    RecyclerView list;
    /**
     * Created in onCreate on the main thread. Notification callbacks and delayed hides are posted
     * through it so that view work runs there.
     */
    Handler handler;
    TextView actionTitle;
    AppCompatImageView actionIcon,back,moreMenuIcon,searchIcon,searchExit;
    EditText search;
    LinearLayoutManager layoutManager;
    public static final String tag = "BroadCastFragment";

    /**
     * Stores type in the arguments bundle so that it survives recreation. onCreate reads it back,
     * so instances should come from here.
     */
    public static BroadCastFragment newInstance(int type) {
        BroadCastFragment broadCastFragment = new BroadCastFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        broadCastFragment.setArguments(bundle);
        return broadCastFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        type = getArguments().getInt("type");
        // Contacts whose selected flag is already true are left out of the list. onBackPressed
        // clears the flags so that a later opening starts with all contacts.
        ArrayList<Contact> blablaContacts = ContactsController.getInstance().getSubscribedContacts();
        unSelectedContacts = new ArrayList<>();
        for (int i = 0; i < blablaContacts.size(); i++) {
            if (!blablaContacts.get(i).selected)
                unSelectedContacts.add(blablaContacts.get(i));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each addObserver here has a matching removeObserver in onDestroyView, so notifications
        // stop once the view is gone.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.finishedUpdateExceptionList);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didReceivedInitiatedConferenceEvent);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didReceivedConferenceEndCallEvent);
        return inflater.inflate(R.layout.select_contacts_fragment, null, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.finishedUpdateExceptionList);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didReceivedInitiatedConferenceEvent);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didReceivedConferenceEndCallEvent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        init(view);
        initializeContactsList(view);
    }

    public void init(View view) {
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
        // BROADCAST_TYPE and CONFERENCE_TYPE_ADD_MEMBERS share the add_members label.
        // CALL_CONFERENCE_TYPE_ADD_MEMBERS shows start_conference, like CONFERENCE_TYPE.
        if (type == CONFERENCE_TYPE || type == CALL_CONFERENCE_TYPE_ADD_MEMBERS)
            actionTitle.setText(getString(R.string.start_conference));
        else if (type == CONFERENCE_TYPE_ADD_MEMBERS)
            actionTitle.setText(getString(R.string.add_members));
        else if (type == BROADCAST_TYPE)
            actionTitle.setText(getString(R.string.add_members));
        else if (type == EXCEPTIONLIST_TYPE)
            actionTitle.setText(getString(R.string.exclude_members));
        number = (TextView) view.findViewById(R.id.number);
        // The int is turned into text by concatenation, because setText(int) would treat it as a
        // resource id.
        number.setText(selectedNumber + "");

        // A zero-length animation moves the bar 48dp down at once, to its hidden resting place.
        // Later show animations slide it back to translationY 0 from there.
        action.animate().setDuration(0)
                .translationY(AndroidUtilities.dp(48F))
                .setInterpolator(new AccelerateDecelerateInterpolator()).start();
        action.setVisibility(View.GONE);
    }

    public void initializeContactsList(View view) {
        list = (RecyclerView) view.findViewById(R.id.list);
        list.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(layoutManager);
        list.setItemAnimator(new DefaultItemAnimator());
        adapter = new BroadCastAdapter(getActivity(), this);
        list.setAdapter(adapter);
        // The adapter receives unSelectedContacts itself, so flags set through adapter.getItem are
        // seen when onClick scans this list.
        adapter.setData(unSelectedContacts);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The filter always runs on the full unSelectedContacts, not on the rows shown now, so
        // deleting characters brings earlier matches back. Scrolling to 0 keeps the top matches
        // visible.
        final ArrayList<Contact> filteredlList = adapter.filter(unSelectedContacts, editable.toString());
        adapter.animateTo(filteredlList);
        list.scrollToPosition(0);
    }

    @Override
    public void onClick(View view) {
        InputMethodManager keypad = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.moreMenuIcon:
                onCreateOptionsMenu();
                break;
            case R.id.searchIcon:
                searchBar.setVisibility(View.VISIBLE);
                search.setEnabled(true);
                search.requestFocus();
                keypad.showSoftInput(search, InputMethodManager.SHOW_IMPLICIT);
                break;
            case R.id.searchExit:
                // setText("") fires afterTextChanged, which refilters with an empty query before
                // the field is disabled and the keyboard is hidden.
                searchBar.setVisibility(View.INVISIBLE);
                search.setText("");
                search.setEnabled(false);
                keypad.hideSoftInputFromWindow(view.getWindowToken(), 0);
                break;
            case R.id.action:
                // Every type except BROADCAST_TYPE needs a network connection. With none, a type-4
                // alert is shown and nothing else happens.
                if (type != BROADCAST_TYPE && !ConnectionDetector.checkNetworkAvailability()) {
                    new AlertOkDialog.Builder()
                            .context(getActivity())
                            .positiveListener(this)
                            .titleText(getString(R.string.no_internet_connection))
                            .alertType(4)
                            .build()
                            .show();
                } else {
                    if (type == CONFERENCE_TYPE) {

                        // Members are gathered by scanning the flags, not taken from
                        // selectedNumber, so hidden rows that were selected before a search are
                        // included.
                        ArrayList<Contact> conferenceMembers = new ArrayList<>();
                        for (int i = 0; i < unSelectedContacts.size(); i++) {
                            if (unSelectedContacts.get(i).selected)
                                conferenceMembers.add(unSelectedContacts.get(i));
                        }
                        // Exactly one member is refused. The break leaves the switch, so no
                        // conference is started. Zero cannot normally get here, because the action
                        // bar is GONE when the count is 0.
                        if (conferenceMembers.size() == 1) {
                            new AlertOkDialog.Builder()
                                    .context(getActivity())
                                    .positiveListener(this)
                                    .titleText(getString(R.string.can_not_be_one_contact))
                                    .alertType(1)
                                    .build()
                                    .show();
                            break;
                        }
                        // The progress dialog opens only when initiateConference returns true.
                        // didReceivedNotification closes it when the initiated-conference event
                        // arrives.
                        if (ConferenceController.getInstance().initiateConference(conferenceMembers, getActivity()))
                            dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_please_wait), true, false);
                    } else if (type == CONFERENCE_TYPE_ADD_MEMBERS) {
                        ArrayList<Contact> conferenceMembers = new ArrayList<>();
                        for (int i = 0; i < unSelectedContacts.size(); i++) {
                            if (unSelectedContacts.get(i).selected)
                                conferenceMembers.add(unSelectedContacts.get(i));
                        }
                        // This needs CallController's currentCall to be set, because its callId is
                        // read here. The fragment leaves 100 ms later.
                        ConferenceController.getInstance().addUsersToConference(CallController.getInstance().currentCall.callId, conferenceMembers, getActivity());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onBackPressed();
                            }
                        }, 100);
                    } else if (type == CALL_CONFERENCE_TYPE_ADD_MEMBERS) {
                        ArrayList<Contact> conferenceMembers = new ArrayList<>();
                        for (int i = 0; i < unSelectedContacts.size(); i++) {
                            if (unSelectedContacts.get(i).selected)
                                conferenceMembers.add(unSelectedContacts.get(i));
                        }
                        // The fragment leaves at once. The later initiated-conference notification
                        // is ignored for this type, so the call screen is not opened a second
                        // time.
                        ConferenceController.getInstance().initiateConferenceFromSingleCall(conferenceMembers, getActivity());
                        onBackPressed();
                    } else if (type == BROADCAST_TYPE) {
                        // This branch checks selectedNumber rather than rescanning the list. Only
                        // a count of exactly one is refused.
                        if (selectedNumber == 1) {
                            new AlertOkDialog.Builder()
                                    .context(getActivity())
                                    .positiveListener(this)
                                    .titleText(getString(R.string.can_not_be_one_contact))
                                    .alertType(1)
                                    .build()
                                    .show();
                        } else {
                            // The dialog keeps this fragment so that it can pop it after creating
                            // the broadcast. It reads the selection from ContactsController's
                            // subscribed contacts, not from this fragment.
                            BroadCastNameDialog dialog = new BroadCastNameDialog();
                            dialog.fragment = this;
                            dialog.show(getActivity().getSupportFragmentManager(), "BroadCastFragment");
                        }
                    } else if (type == EXCEPTIONLIST_TYPE) {
                        ArrayList<Contact> selectedContacts = new ArrayList<Contact>();
                        for (int i = 0; i < unSelectedContacts.size(); i++) {
                            if (unSelectedContacts.get(i).selected)
                                selectedContacts.add(unSelectedContacts.get(i));
                        }
                        // Excluding nobody is refused with an alert. Otherwise the progress dialog
                        // stays open until finishedUpdateExceptionList arrives and onBackPressed
                        // runs.
                        if (selectedContacts.size() == 0) {
                            new AlertOkDialog.Builder()
                                    .context(getActivity())
                                    .positiveListener(this)
                                    .titleText(getString(R.string.select_at_least_one_contact))
                                    .alertType(1)
                                    .build()
                                    .show();
                            break;
                        } else {
                            PrivacyController.getInstance().addSeenPrivacyExceptions(selectedContacts);
                            dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_please_wait), true, false);
                        }
                    }
                }
                break;
        }
    }

    public void onCreateOptionsMenu() {
        PopupMenu popup = new PopupMenu(getContext(), moreMenuIcon);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.select_deselect_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.selectAll:
                // Every contact in unSelectedContacts is marked, including rows hidden by an
                // active search. The count becomes the full list size.
                for (int i = 0; i < unSelectedContacts.size(); i++) {
                    if (unSelectedContacts.get(i).selected == false)
                        unSelectedContacts.get(i).selected = true;
                }
                adapter.setData(unSelectedContacts);
                adapter.notifyDataSetChanged();
                selectedNumber = unSelectedContacts.size();
                // If the list is empty the count is 0, so a no_Contacts alert is shown instead of
                // the bar.
                if (selectedNumber > 0) {
                    action.setVisibility(View.VISIBLE);
                    action.animate()
                            .translationY(0)
                            .setDuration(300)
                            .setInterpolator(new AccelerateDecelerateInterpolator()).start();
                    number.setText(selectedNumber + "");
                } else {
                    new AlertOkDialog.Builder()
                            .context(getActivity())
                            .positiveListener(this)
                            .titleText(getString(R.string.no_Contacts))
                            .alertType(1)
                            .build()
                            .show();
                }
                return true;
            case R.id.unSelectAll:
                for (int i = 0; i < unSelectedContacts.size(); i++) {
                    if (unSelectedContacts.get(i).selected)
                        unSelectedContacts.get(i).selected = false;
                }
                adapter.setData(unSelectedContacts);
                adapter.notifyDataSetChanged();
                selectedNumber = 0;
                // The bar slides down over 300 ms. Setting it to GONE is delayed 303 ms so that
                // the slide finishes first.
                action.animate()
                        .setDuration(300)
                        .translationY(AndroidUtilities.dp(48F))
                        .setInterpolator(new AccelerateDecelerateInterpolator()).start();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        action.setVisibility(View.GONE);
                    }
                }, 300 + 3);
                number.setText(selectedNumber + "");
                return true;
            default:
                return false;
        }

    }

    @Override
    public void listItemOnClick(View v, int position, boolean isPending) {
        // position indexes the adapter's current, possibly filtered, rows, so getItem gives the
        // tapped contact. Example: going from 0 to 1 sets firstSelection and slides the bar in.
        // Going from 1 to 0 slides it out. Going from 2 to 1 by deselecting leaves the bar alone,
        // because firstSelection is false.
        Contact selectedContact = adapter.getItem(position);
        boolean firstSelection = false;
        if (selectedNumber == 0)
            firstSelection = true;
        if (selectedContact.selected) {
            selectedContact.selected = false;
            selectedNumber--;
        } else {
            selectedContact.selected = true;
            selectedNumber++;
        }
        if (selectedNumber == 0) {
            action.animate()
                    .setDuration(300)
                    .translationY(AndroidUtilities.dp(48F))
                    .setInterpolator(new AccelerateDecelerateInterpolator()).start();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    action.setVisibility(View.GONE);
                }
            }, 300 + 3);
        } else if (selectedNumber == 1 && firstSelection) {
            action.setVisibility(View.VISIBLE);
            action.animate()
                    .translationY(0)
                    .setDuration(300)
                    .setInterpolator(new AccelerateDecelerateInterpolator()).start();
        }
        number.setText(selectedNumber + "");
        // Only the tapped row is rebound, to show its new selected state.
        adapter.notifyItemChanged(position);
    }

    @Override
    public boolean onLongClick(View view, int i) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }

    /**
     * Turns a confirmed single tap into a row click. It finds the child view under the touch point
     * and its adapter position, and skips NO_POSITION, which RecyclerView returns for a view with
     * no adapter position.
     */
    private class RecyclerViewDemoOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            View view = list.findChildViewUnder(e.getX(), e.getY());
            if (view != null) {
                int position = list.getChildAdapterPosition(view);
                if (position != RecyclerView.NO_POSITION)
                    listItemOnClick(view, position, false);
                return super.onSingleTapConfirmed(e);
            } else
                return super.onSingleTapConfirmed(e);
        }
    }


    @Override
    public String getTagText() {
        return tag;
    }

    public void onEmojiLoaded() {

    }

    @Override
    public boolean onBackPressed() {
        // Clears flags on all subscribed contacts, not only on this list, so that no selection
        // carries over to the next picker or dialog. Then it pops this fragment.
        ArrayList<Contact> blablaContacts = ContactsController.getInstance().getSubscribedContacts();

        for (int i = 0; i < blablaContacts.size(); i++) {
           if (blablaContacts.get(i).selected)
                blablaContacts.get(i).selected = false;
        }
        hostActivityInterface.popBackStack(false);
        return true;
    }

    @Override
    public void didReceivedNotification(final int id, final Object... args) {
        // The work is posted through the main-thread handler because it touches dialogs and
        // fragments. Any open progress dialog is closed first, whichever event arrived.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                if (id == NotificationCenter.finishedUpdateExceptionList) {
                    onBackPressed();
                } else if (id == NotificationCenter.didReceivedInitiatedConferenceEvent) {
                    // For CALL_CONFERENCE_TYPE_ADD_MEMBERS the fragment already left in onClick,
                    // so it neither opens the call screen nor pops again.
                    if(type != CALL_CONFERENCE_TYPE_ADD_MEMBERS) {
                        hostActivityInterface.addFragment(ConferenceCallScreen.newInstance(), true, true);
                        onBackPressed();
                    }
                }
                else if (id == NotificationCenter.didReceivedConferenceEndCallEvent) {
                    // args[0] must be a RoomMember. The fragment leaves only when the ended
                    // member's jid equals the logged-in userNumber with every "sf" removed.
                    RoomMember member = (RoomMember) args[0];
                    if(member.memberJid.equals(UserProfile.loggedInAccount.userNumber.replace("sf",""))){
                        onBackPressed();
                    }
                }
            }
        });

    }

    @Override
    public void onPositiveButtonClicked() {

    }
}
