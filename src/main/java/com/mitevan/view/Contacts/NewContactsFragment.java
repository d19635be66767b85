/*
 * Shows the signed-in user's subscribed contacts as a searchable list inside a parent
 * RecentChatFragment's bottom sheet. It also offers shortcuts to group chat, broadcast and invite
 * sharing. Loading runs off the main thread: setAdapter starts an AdapterThread that fetches and
 * sorts contacts into allContacts, then posts one shared SetAdapterRunnable to the handler. That
 * runnable swaps the empty view, hands the list to the adapter, re-applies the search text and
 * restores the scroll position. The fragment registers with ContactsController in onViewCreated
 * and unregisters in onDestroy, so controller callbacks reload the list or patch single rows only
 * while the view exists. Tapping a row opens a chat, and a long press offers deletion or the
 * contact's profile.
 */
package com.mitevan.view.Contacts;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import androidx.annotation.Nullable;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.AddressBookController;
import com.mitevan.controller.CheckPermissions;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.ContactsViewListener;
import com.mitevan.model.AddressBookContact;
import com.mitevan.model.Contact;
import com.mitevan.model.DataBaseCreator;
import com.mitevan.model.UserProfile;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.EmojiComponents.Emoji;
import com.mitevan.view.BlaBlaHome;
import com.mitevan.view.BroadCast.BroadCastFragment;
import com.mitevan.view.ChatFragment;
import com.mitevan.view.ContactDetailsFragment;
import com.mitevan.view.NewChatDetailsFragment;
import com.mitevan.view.NewCreateGroup;
import com.mitevan.view.RecentChatFragment;
import com.mitevan.view.RecyclerViewActions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NewContactsFragment extends Fragment implements RecyclerViewActions, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher, ContactsViewListener, AbsListView.OnScrollListener, View.OnFocusChangeListener {

    /**
     * Log prefixes for this class; the shown code logs through com.mitevan.utilities.Log instead.
     */
    public static final String ExceptionTag = "NewContactsFragment , Exception==> ";
    public static final String MethodTag = "NewContactsFragment , Method==> ";

    RecyclerView contactsRecyclerView;
    /**
     * Created on the main thread in onViewCreated before anything can post to it. Background
     * threads post UI work through it, so setAdapter must not run before this is set.
     */
    public Handler handler;
    /**
     * Cleared to null in onDestroy, which is why callbacks check it and why setAdapter does
     * nothing afterwards.
     */
    public AddNewChatAdapter mAdapter;
    /**
     * Full sorted contact list, written by AdapterThread on a background thread and read on the
     * main thread. filterNow always filters this list, not the adapter's current rows, so a
     * narrower search never loses contacts.
     */
    ArrayList<Contact> allContacts;

    LinearLayoutManager mLayoutManager;

    /**
     * Static, so every instance shares these values. SetAdapterRunnable overwrites them before
     * each data swap, and the instance state bundle saves and restores them. A value of -1 means
     * no position is known.
     */
    public static int savedPosition = -1;
    public static int savedListTop = -1;

    /**
     * Only removed from the handler and cleared in onDestroy in the shown code.
     */
    NotifyDataSetChanged notifyDataSetChanged;
    /**
     * Created once and reused by every AdapterThread, so the single removeCallbacks call in
     * onDestroy cancels any pending refresh.
     */
    SetAdapterRunnable setAdapterRunnable;

    RelativeLayout header, inviteFriendsLayout;
    TextView toolbar_middle_title;
    ImageView exit_img, searchIcon, back;
    RelativeLayout search_layout;
    EditText search;

    // search related.
    String mCurFilter;

    TextView createGroupChat, shoutMessage;
    Button inviteFriendsButton;
    ScrollView emptyView;


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Reloads the whole list through a background thread whenever the controller reports changed
     * contacts.
     */
    @Override
    public void onContactsUpdate() {

        setAdapter();
    }

    /**
     * Patches one row in place instead of reloading everything. It scans the adapter rows for the
     * first jid match and stops there. Status text, its emoji-rendered form at 20dp and presence
     * are copied only when the new status message is non-null. lastSeen is copied in every match.
     */
    @Override
    public void onPresenceChanged(final Contact mContact) {


        try {

            if (mAdapter != null) {

                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    if (mContact.jid.equals(mAdapter.contacts.get(i).jid)) {
                        if (mContact.statusMessage != null) {
                            mAdapter.contacts.get(i).emojiStatusMessage = Emoji.replaceEmoji(mContact.statusMessage, null, AndroidUtilities.dp(20));
                            mAdapter.contacts.get(i).statusMessage = mContact.statusMessage;
                            mAdapter.contacts.get(i).presence = mContact.presence;
                        }

                        mAdapter.contacts.get(i).lastSeen = mContact.lastSeen;
                        break;
                    }
                }
                // The refresh is posted even when no row matched, and runs on the handler's
                // main-thread looper.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // mAdapter is checked again because onDestroy may have nulled it
                            // between the post and the run.
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }

                        } catch (Exception exc) {

                        }
                    }
                });


            }
        } catch (Exception exc) {
            com.mitevan.utilities.Log.exception(exc);
        }
    }


    /**
     * Tapping the info view opens a details bottom sheet for that row's jid. Any other tap first
     * clears an existing selection and stops there. Only a tap made with nothing selected opens
     * the chat.
     */
    @Override
    public void listItemOnClick(View v, int position, boolean singleClick) {


        if (v.getId() == R.id.info) {
            Contact contacts = mAdapter.contacts.get(position);
            BottomSheetDialogFragment bottomSheetDialogFragment = NewChatDetailsFragment.newInstance(contacts.jid);
            bottomSheetDialogFragment.show(getActivity().getSupportFragmentManager(),
                    bottomSheetDialogFragment.getTag());
        } else {

            if (mAdapter.selectedItem != -1) {
                mAdapter.selectedItem = -1;
                mAdapter.notifyDataSetChanged();
            } else {

                openChat(position);
            }
        }

    }

    /**
     * Shows an options dialog with two items, delete and view profile, and returns false. The row
     * is looked up by the captured position only when an item is chosen.
     */
    @Override
    public boolean onLongClick(View v, int position) {

        AlertDialog.Builder deletecontact = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        deletecontact.setTitle(getString(R.string.options));
        final int pos = position;
        final CharSequence[] items = {getString(R.string.delete_from_contacts), getString(R.string.view_profile)};
        deletecontact.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onClick(DialogInterface dialog, final int which) {
                final boolean inAddressBook;
                final Contact contactToDelete = mAdapter.contacts.get(pos);
                if (items[which].equals(getString(R.string.delete_from_contacts))) {

                    boolean inaddressb = false;
                    try {
                        // Address-book membership comes from the controller's cached map keyed by
                        // jid. It decides both the confirmation wording and whether the
                        // address-book entry is removed after the server delete.
                        final com.mitevan.data.room.model.AddressBookContact addressBookContact = AddressBookController.cachedAddressBookContacts.get(contactToDelete.jid);
                        if (addressBookContact != null) {
                            inaddressb = true;
                        }

                        inAddressBook = inaddressb;

                        AlertDialog.Builder deleteCobtact = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                        String message = "";

                        // When the check fails, READ_CONTACTS is requested with code 9 and no
                        // confirmation appears, so the user has to long-press again after
                        // granting.
                        if (!CheckPermissions.checkMyPermission(null, null, 9)) {
                            requestPermissions(
                                    new String[]{Manifest.permission.READ_CONTACTS},
                                    9);
                        } else {
                            if (!inaddressb)
                                message = String.format(getString(R.string.delete_contact_addressbook_confirmation), contactToDelete.name);
                            else
                                message = String.format(getString(R.string.delete_addressbook_confirmation), contactToDelete.name);

                            // The OK label sits on the negative button and performs the delete.
                            // The Cancel label sits on the positive button and does nothing.
                            deleteCobtact.setTitle(getString(R.string.confirmation)).setMessage(message).setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The row leaves the adapter at once. The controller delete
                                    // then runs on its own thread, because this handler runs on
                                    // the UI thread.
                                    mAdapter.remove(contactToDelete);
                                    mAdapter.notifyDataSetChanged();
                                    Thread deleteTh = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            boolean deleted = ContactsController.getInstance().DeleteContact(contactToDelete.jid);
                                            if (deleted) {
                                                // The address-book removal and the reload are
                                                // switched back to the UI thread. Both happen only
                                                // when the server delete returned true and the
                                                // contact was in the cached address book.
                                                AndroidUtilities.runOnUIThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (inAddressBook) {
                                                            ContactsController.getInstance().DeleteContactFromBlaBlaAddressBook(contactToDelete.jid, getActivity());
                                                            setAdapter();
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });
                                    deleteTh.start();


                                }
                            }).setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            deleteCobtact.show();
                        }

                    } catch (Exception exc) {
                        com.mitevan.utilities.Log.exception(exc);
                    }
                } else if (items[which].equals(getString(R.string.view_profile))) {
                    ((RecentChatFragment) getParentFragment()).hostActivityInterface.addFragment(ContactDetailsFragment.newInstance(contactToDelete.jid, null), true, false);

                }
            }
        });
        deletecontact.show();
        return false;
    }

    /**
     * Plain factory that takes no arguments.
     */
    public static NewContactsFragment newInstance() {

        return new NewContactsFragment();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's own root layout_ attributes are not resolved
        // against the container here.
        View view = inflater.inflate(R.layout.new_contact_fragment, null, false);
        return view;
    }


    /**
     * Order matters here. The handler and the recycler's adapter must exist before setAdapter,
     * which returns early while mAdapter is null. Registering as a listener first means controller
     * updates can start a reload as soon as the view is ready. Any exception is logged and leaves
     * the rest of the setup undone.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        try {

            handler = new Handler();
            ContactsController.getInstance().addContactsViewListener(this);
            initializeRecyclerView(view);
            createGroupChat = (TextView) view.findViewById(R.id.createGroupChat);
            createGroupChat.setOnClickListener(this);
            createGroupChat.setClickable(true);

            inviteFriendsLayout = (RelativeLayout) view.findViewById(R.id.inviteFriendsLayout);
            inviteFriendsLayout.setOnClickListener(this);

            shoutMessage = (TextView) view.findViewById(R.id.shoutMessage);
            shoutMessage.setClickable(true);
            shoutMessage.setOnClickListener(this);
            exit_img = (ImageView) view.findViewById(R.id.exit_img);
            exit_img.setOnClickListener(this);
            searchIcon = (ImageView) view.findViewById(R.id.searchIcon);
            searchIcon.setOnClickListener(this);
            back = (ImageView) view.findViewById(R.id.back);
            back.setOnClickListener(this);
            search = (EditText) view.findViewById(R.id.search);
            search.addTextChangedListener(this);
            search.setOnFocusChangeListener(this);
            // Clearing the text fires afterTextChanged. filterNow then does nothing because
            // allContacts is still null at this point.
            search.setText("");

            TextView promoCode = (TextView) view.findViewById(R.id.promoCode);
            // Falls back to the last logged-in account from the database when the static account
            // is unset. The label strips "sf" and adds a plus sign, so a number "sf12345" shows as
            // "+12345".
            if (UserProfile.loggedInAccount == null) {
                UserProfile.loggedInAccount = DataBaseCreator.getInstance().getLastLoginAccount();
            }
            promoCode.setText("+" + UserProfile.loggedInAccount.userNumber.replace("sf", ""));

            toolbar_middle_title = (TextView) view.findViewById(R.id.toolbar_middle_title);

            search_layout = (RelativeLayout) view.findViewById(R.id.search_layout);
            search_layout.setVisibility(View.GONE);
            header = (RelativeLayout) view.findViewById(R.id.header);

            emptyView = (ScrollView) view.findViewById(R.id.contactsEmptyView);

            inviteFriendsButton = (Button) view.findViewById(R.id.inviteFriendsButton);
            inviteFriendsButton.setOnClickListener(this);

            // Restores the shared scroll values. The next SetAdapterRunnable overwrites them with
            // the live position before swapping data.
            if (savedInstanceState != null) {
                savedListTop = savedInstanceState.getInt("savedListTop");
                savedPosition = savedInstanceState.getInt("savedPosition");

            }

            setAdapter();

            // A readContact value of 2 starts an address-book sync with the arguments false and
            // true.
            if (UserProfile.loggedInAccount.readContact == 2) {
                AddressBookController.getInstance().syncAddressBook(false, true);
            }
        } catch (Exception exc) {
            com.mitevan.utilities.Log.exception(exc);
        }

    }

    /**
     * Writes the shared static scroll values, not values taken from this instance's list.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putInt("savedPosition", savedPosition);
        outState.putInt("savedListTop", savedListTop);

        super.onSaveInstanceState(outState);
    }

    /**
     * Each resume leaves search mode: the header shows, the text is cleared, and the field is
     * disabled until the search icon is tapped. The invite row shows only while the empty view is
     * not visible.
     */
    @Override
    public void onResume() {
        super.onResume();

        search_layout.setVisibility(View.INVISIBLE);
        header.setVisibility(View.VISIBLE);
        inviteFriendsLayout.setVisibility(emptyView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        search.setText("");
        search.setEnabled(false);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Pending runnables are removed before the fields are nulled, so a queued refresh cannot run
     * against a torn-down fragment. Unregistering stops onContactsUpdate and onPresenceChanged
     * from reaching this instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (handler != null) {
                handler.removeCallbacks(setAdapterRunnable);
                handler.removeCallbacks(notifyDataSetChanged);
            }
            ContactsController.getInstance().removeContactViewListener(this);
            mAdapter = null;
            setAdapterRunnable = null;
            notifyDataSetChanged = null;

        } catch (Exception exc) {
            com.mitevan.utilities.Log.exception(exc);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The list uses a fixed-size vertical linear layout with default item animations. The adapter
     * is created empty with this fragment passed in, and is filled later by SetAdapterRunnable.
     */
    public void initializeRecyclerView(View view) {

        contactsRecyclerView = (RecyclerView) view.findViewById(R.id.contactsList);
        contactsRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        contactsRecyclerView.setLayoutManager(mLayoutManager);
        contactsRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mAdapter = new AddNewChatAdapter(this);
        contactsRecyclerView.setAdapter(mAdapter);
    }


    /**
     * Does nothing before the view is built, after onDestroy, or when this fragment has no parent.
     * Each call starts a new thread, so overlapping calls each replace allContacts in turn.
     */
    public void setAdapter() {
        if (mAdapter != null && getParentFragment() != null) {
            Log.d("tracer","setAdapter");
            new AdapterThread(this).start();
        }
    }

    /**
     * Background loader holding a strong reference to the fragment for the length of the load.
     */
    private static class AdapterThread extends Thread {

        private NewContactsFragment contactsListFragment;

        public AdapterThread(NewContactsFragment contactsListFragment) {
            this.contactsListFragment = contactsListFragment;
        }

        @Override
        public void run() {

            try {
                // Contacts come from the controller's subscribed list run through
                // Contact.getContactsWithFiles. If that or the sort throws, nothing is posted and
                // the list keeps its previous rows.
                contactsListFragment.allContacts = Contact.getContactsWithFiles(ContactsController.getInstance().getSubscribedContacts());
                Collections.sort(contactsListFragment.allContacts, new Comparator<Contact>() {
                    @Override
                    public int compare(Contact lhs, Contact rhs) {
                        // Case-insensitive name order, so "bob" sorts before "Carol" even though
                        // 'C' comes before 'b' in a case-sensitive comparison.
                        return lhs.getName().compareToIgnoreCase(rhs.getName());
                    }
                });
            } catch (Exception exc) {
                com.mitevan.utilities.Log.exception(exc);
                return;
            }

            // Created lazily on first load and then reused by every later AdapterThread.
            if (contactsListFragment.setAdapterRunnable == null) {
                contactsListFragment.setAdapterRunnable = new SetAdapterRunnable(contactsListFragment);
            }
            contactsListFragment.handler.post(contactsListFragment.setAdapterRunnable);
        }
    }

    /**
     * Runs on the main thread and holds the fragment only weakly, so a queued post does not keep
     * the fragment alive.
     */
    private static class SetAdapterRunnable implements Runnable {

        WeakReference<NewContactsFragment> contactsListFragment;

        public SetAdapterRunnable(NewContactsFragment contactsListFragment) {
            this.contactsListFragment = new WeakReference<NewContactsFragment>(contactsListFragment);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void run() {

            try {
                // With no contacts, the empty view shows and the invite row hides. Otherwise the
                // list shows, the empty view hides, and the invite row follows the header.
                if (contactsListFragment.get().allContacts.isEmpty()) {
                    contactsListFragment.get().emptyView.setVisibility(View.VISIBLE);
                    contactsListFragment.get().inviteFriendsLayout.setVisibility(View.GONE);
                } else {
                    contactsListFragment.get().contactsRecyclerView.setVisibility(View.VISIBLE);
                    contactsListFragment.get().emptyView.setVisibility(View.GONE);
                    contactsListFragment.get().inviteFriendsLayout.setVisibility(contactsListFragment.get().header.getVisibility());
                }

                // The position is captured before setData replaces the rows, so the list can
                // return to the same index afterwards. It is -1 when no item is completely
                // visible, and then no scroll happens. The top offset is recorded but only the
                // position is used below.
                savedPosition = contactsListFragment.get().mLayoutManager.findFirstCompletelyVisibleItemPosition();
                View firstVisibleView = contactsListFragment.get().contactsRecyclerView.getChildAt(0);
                savedListTop = firstVisibleView == null ? 0 : firstVisibleView.getTop();
                // Only after this point does the adapter hold the new full list. The search below
                // then narrows it again if needed.
                contactsListFragment.get().mAdapter.setData(contactsListFragment.get().allContacts);
                // Re-applies the current search text so an active filter survives a reload, and
                // moves the cursor to the end. filterNow still only filters while the parent sheet
                // is expanded.
                if (contactsListFragment.get().search.getText() != null || !contactsListFragment.get().search.getText().toString().isEmpty()) {
                    contactsListFragment.get().search.setSelection(contactsListFragment.get().search.getText().length());
                    contactsListFragment.get().filterNow(contactsListFragment.get().search.getText().toString());
                }

                // scrollToPosition brings the saved index into view but does not restore the saved
                // pixel offset.
                if (savedPosition >= 0)
                    contactsListFragment.get().mLayoutManager.scrollToPosition(savedPosition);
            } catch (Exception exc) {
                com.mitevan.utilities.Log.exception(exc);
            }
        }
    }

    /**
     * Same options and delete flow as onLongClick, reached from AdapterView long presses instead
     * of RecyclerView ones.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {

        AlertDialog.Builder deletecontact = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        deletecontact.setTitle(getString(R.string.options));
        final int position = pos;
        final CharSequence[] items = {getString(R.string.delete_from_contacts), getString(R.string.view_profile)};
        deletecontact.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onClick(DialogInterface dialog, final int which) {
                final boolean inAddressBook;
                // The row is read when an option is picked, using the position captured at the
                // long press.
                final Contact contactToDelete = mAdapter.contacts.get(position);
                if (items[which].equals(getString(R.string.delete_from_contacts))) {

                    boolean inaddressb = false;
                    try {
                        final com.mitevan.data.room.model.AddressBookContact addressBookContact = AddressBookController.cachedAddressBookContacts.get(contactToDelete.jid);
                        if (addressBookContact != null) {
                            inaddressb = true;
                        }

                        inAddressBook = inaddressb;

                        AlertDialog.Builder deleteCobtact = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);

                        // A failed check requests READ_CONTACTS with code 9 and shows no
                        // confirmation, just as in onLongClick.
                        if (!CheckPermissions.checkMyPermission(null, null, 9)) {
                            requestPermissions(
                                    new String[]{Manifest.permission.READ_CONTACTS},
                                    9);
                        } else {
                            String message = "";
                            if (!inaddressb)
                                message = String.format(getString(R.string.delete_contact_addressbook_confirmation), contactToDelete.name);
                            else
                                message = String.format(getString(R.string.delete_addressbook_confirmation), contactToDelete.name);

                            deleteCobtact.setTitle(getString(R.string.confirmation)).setMessage(message).setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removes the row right away and runs the controller delete on
                                    // a worker thread. The address-book cleanup and reload happen
                                    // only after a successful delete of an address-book contact.
                                    mAdapter.remove(contactToDelete);
                                    mAdapter.notifyDataSetChanged();
                                    Thread deleteTh = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            boolean deleted = ContactsController.getInstance().DeleteContact(contactToDelete.jid);
                                            if (deleted) {
                                                AndroidUtilities.runOnUIThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (inAddressBook) {
                                                            ContactsController.getInstance().DeleteContactFromBlaBlaAddressBook(contactToDelete.jid, getActivity());
                                                            setAdapter();
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });
                                    deleteTh.start();


                                }
                            }).setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            deleteCobtact.show();
                        }

                    } catch (Exception exc) {
                        com.mitevan.utilities.Log.exception(exc);
                    }
                } else if (items[which].equals(getString(R.string.view_profile))) {
                    ((RecentChatFragment) getParentFragment()).hostActivityInterface.addFragment(ContactDetailsFragment.newInstance(contactToDelete.jid, null), true, false);

                }
            }
        });
        deletecontact.show();
        return false;
    }

    /**
     * Clears an active selection if there is one. Otherwise the tap opens a chat for that
     * position.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (mAdapter.selectedItem != -1) {
            mAdapter.selectedItem = -1;
            mAdapter.notifyDataSetChanged();
        } else {

            openChat(position);
        }

    }

    /**
     * Dispatches on the clicked view's id. The navigation branches first clear any row selection,
     * so the highlight does not persist when the user returns. The parent fragment is cast to
     * RecentChatFragment in those branches.
     */
    @Override
    public void onClick(View v) {

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        switch (v.getId()) {
            case R.id.back:

                // Exceptions while clearing the selection are ignored so that the sheet still
                // collapses.
                try {
                    if (mAdapter.selectedItem != -1) {
                        mAdapter.selectedItem = -1;
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception exc) {

                }

                ((RecentChatFragment) getParentFragment()).bottomSheetBehavior.setState((BottomSheetBehavior.STATE_COLLAPSED));
                break;

            case R.id.createGroupChat:
                if (mAdapter.selectedItem != -1) {
                    mAdapter.selectedItem = -1;
                    mAdapter.notifyDataSetChanged();
                }
                ((RecentChatFragment) getParentFragment()).hostActivityInterface.addFragment(NewCreateGroup.newInstance(), true, false);
                break;

            // Leaves search mode. Clearing the text fires afterTextChanged, which re-filters with
            // an empty string, and the keyboard is hidden using the clicked view's window token.
            case R.id.exit_img:
                search_layout.setVisibility(View.INVISIBLE);
                header.setVisibility(View.VISIBLE);
                inviteFriendsLayout.setVisibility(View.VISIBLE);
                search.setText("");
                search.setEnabled(false);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;

            // Enters search mode: the header and invite row hide, and the field is enabled and
            // focused. Only then is the keyboard requested, since SHOW_IMPLICIT targets the
            // focused field.
            case R.id.searchIcon:
                search_layout.setVisibility(View.VISIBLE);
                inviteFriendsLayout.setVisibility(View.GONE);
                header.setVisibility(View.GONE);
                search.setEnabled(true);
                search.requestFocus();
                imm.showSoftInput(search, InputMethodManager.SHOW_IMPLICIT);

                break;

            case R.id.inviteFriendsLayout:
            case R.id.inviteFriendsButton:
                inviteFriends();
                break;
            // Opens the broadcast screen, passing 1 to BroadCastFragment.newInstance.
            case R.id.shoutMessage:
                if (mAdapter.selectedItem != -1) {
                    mAdapter.selectedItem = -1;
                    mAdapter.notifyDataSetChanged();
                }
                ((RecentChatFragment) getParentFragment()).hostActivityInterface.addFragment(BroadCastFragment.newInstance(1), true, false);

                break;
        }

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Re-filters on every edit, including the programmatic clears in onViewCreated, onResume and
     * the exit button.
     */
    @Override
    public void afterTextChanged(Editable s) {
        filterNow(s.toString());

    }

    /**
     * Filters only when contacts are loaded and non-empty and the parent bottom sheet is fully
     * expanded; otherwise the call does nothing. A null argument falls back to the search field's
     * text. The adapter animates to the filtered rows, and the list jumps to the top so the first
     * match is visible.
     */
    public void filterNow(String text) {
        if (allContacts != null && !allContacts.isEmpty() && getParentFragment() != null && (((RecentChatFragment) getParentFragment()).bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)) {
            final ArrayList<Contact> filteredlList;
            if (text == null)
                filteredlList = mAdapter.filter(allContacts, search.getText().toString());
            else
                filteredlList = mAdapter.filter(allContacts, text);
            mAdapter.animateTo(filteredlList);
            contactsRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * When BlaBlaHome holds a pending shared message, image list or video list, the chat opens as
     * a ChatFragment inside the host so that content can be sent. Otherwise BlaBlaHome is started
     * with the participant jid, chat type 1 and sendMessage set to true.
     */
    public void openChat(int position) {
        try {

            Contact contact = mAdapter.contacts.get(position);
            Intent chatFragemnt = new Intent(getActivity(), BlaBlaHome.class);
            chatFragemnt.putExtra("sendMessage", true);
            chatFragemnt.putExtra("participant", contact.jid);
            chatFragemnt.putExtra("chatType", 1);

            if (BlaBlaHome.extraMessage != null || (BlaBlaHome.extraImage != null && BlaBlaHome.extraImage.size() > 0) || (BlaBlaHome.extraVideo != null && BlaBlaHome.extraVideo.size() > 0)) {

                // The first check gets the activity and list view and may prompt the user. The
                // second check, with nulls, only reads the current state. If permission 6 is not
                // yet granted, nothing opens on this tap.
                CheckPermissions.checkMyPermission(getActivity(), contactsRecyclerView, 6);

                if (CheckPermissions.checkMyPermission(null, null, 6)) {
                    ((RecentChatFragment) getParentFragment()).hostActivityInterface.addFragment(ChatFragment.newInstance(contact.jid, 1), true, false);
                }
            } else {
                startActivity(chatFragemnt);
            }

        } catch (Exception exc) {
            com.mitevan.utilities.Log.exception(exc);
        }
    }


    /**
     * Logs each RecyclerView scroll-state change; onScrolled only calls the superclass.
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            Log.e("ListView", "onScrollStateChanged");
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

        }
    };

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }


    /**
     * Builds one text/plain share intent per app that can receive one, skipping any package whose
     * lower-cased name contains "blabla". The referral text takes the account number minus its
     * first two characters, so "xy12345" becomes "12345". A number shorter than two characters
     * makes substring throw, and that exception is not caught here.
     */
    public void inviteFriends() {
        //invite friends
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        List<ResolveInfo> resInfos = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
        for (ResolveInfo resInfo : resInfos) {
            String packageName = resInfo.activityInfo.packageName;
            if (!packageName.toLowerCase().contains("blabla")) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.referals_share, UserProfile.loggedInAccount.userNumber.substring(2)));
                intent.setPackage(packageName);
                targetedShareIntents.add(intent);
            }
        }
        // The first target becomes the chooser's main intent and the rest are added as initial
        // intents. With no target left the plain share intent is offered.
        if (targetedShareIntents.isEmpty())
            targetedShareIntents.add(shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.referals_share, UserProfile.loggedInAccount.userNumber.substring(2))));
        // The chooser's title is the literal "Share Via" rather than a string resource.
        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share Via");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
        getActivity().startActivity(chooserIntent);

    }

    /**
     * Main-thread runnable that refreshes the adapter through a weak reference. run dereferences
     * get() without a null check, so it expects the fragment and its adapter to still exist when
     * it runs.
     */
    public static class NotifyDataSetChanged implements Runnable {

        WeakReference<NewContactsFragment> contactsListFragment;

        public NotifyDataSetChanged(NewContactsFragment contactsListFragment) {
            this.contactsListFragment = new WeakReference<NewContactsFragment>(contactsListFragment);
        }

        @Override
        public void run() {
            contactsListFragment.get().mAdapter.notifyDataSetChanged();
        }
    }


}
