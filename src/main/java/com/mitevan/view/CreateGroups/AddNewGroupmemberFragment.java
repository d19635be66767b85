/*
 * Lets the user pick subscribed contacts to add to a group, with search, select-all and
 * unselect-all, and hands the result back through the static checkedItems list. Whatever
 * checkedItems holds when onCreate runs becomes the starting selection. It is copied into
 * OriginalSelectedContacts, turned into selected flags on the listed contacts, and then cleared.
 * The action button refills it with the flagged contacts, while back refills it with the
 * originals. selectedNumber tracks the flag count and drives the label and the sliding action bar.
 */
package com.mitevan.view.CreateGroups;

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
import com.mitevan.controller.ContactsController;
import com.mitevan.data.room.model.Contact;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.view.AlertOkDialog;
import com.mitevan.view.BaseFragment;
import com.mitevan.view.RecyclerViewActions;

import java.util.ArrayList;

public class AddNewGroupmemberFragment extends BaseFragment implements TextWatcher,
        RecyclerViewActions,
        View.OnClickListener,
        PopupMenu.OnMenuItemClickListener,
        AlertOkDialog.PositiveListener {

    public static final String tag = "AddNewMembersFragment";

    /**
     * Shared by all instances and used as both input and output. Its contents only carry meaning
     * just before onCreate and just after this fragment pops.
     */
    public static ArrayList<Contact> checkedItems = new ArrayList<>();
    /**
     * Full list that is shown and filtered. The selected flag on each element is the working
     * selection.
     */
    ArrayList<Contact> blablaContacts = new ArrayList<>();
    /**
     * Selection as it was on entry, put back into checkedItems when the user leaves with back.
     */
    ArrayList<Contact> OriginalSelectedContacts = new ArrayList<>();

    AddNewGroupMemberAdapter adapter;

    LinearLayoutManager layoutManager;
    RecyclerView list;

    AppCompatImageView back;
    AppCompatImageView moreMenuIcon;
    AppCompatImageView searchIcon;
    AppCompatImageView searchExit;

    RelativeLayout searchBar;
    RelativeLayout action;
    TextView title;
    GestureDetectorCompat gestureDetector;
    EditText search;

    AppCompatImageView actionIcon;
    TextView actionTitle;
    TextView number;

    /**
     * Count of selected contacts, starting at the number of incoming checked items. It decides
     * whether the action bar is shown and what its label reads.
     */
    int selectedNumber = 0;

    ArrayList<Contact> blablaContactsToDraw;

    String groupJid = "";

    Handler handler;

    public static AddNewGroupmemberFragment newInstance() {
        AddNewGroupmemberFragment addNewMembersFragment = new AddNewGroupmemberFragment();

        return addNewMembersFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();


        // checkedItems was cleared at the end of the earlier onCreate, so the saved JIDs are
        // turned back into contacts.
        if (savedInstanceState != null) {
            checkedItems.clear();
            addByJid(checkedItems, savedInstanceState.getStringArrayList("checkedJids"));
        }

        selectedNumber += checkedItems.size();
        blablaContacts = new ArrayList<>();

        blablaContactsToDraw = ContactsController.getInstance().getSubscribedContacts();

        // This copy must happen before checkedItems is cleared at the end of this method.
        for (int i = 0; i < checkedItems.size(); i++) {
            OriginalSelectedContacts.add(checkedItems.get(i));
        }
        // On restore, checkedItems holds the saved working selection rather than the entry
        // selection, so the originals come from their own saved key.
        if (savedInstanceState != null) {
            OriginalSelectedContacts.clear();
            addByJid(OriginalSelectedContacts, savedInstanceState.getStringArrayList("originalJids"));
        }

        // Each contact's flag is reset, then set if its jid matches a checked contact. For
        // example, checked jids {a, c} over contacts a, b, c give flags true, false, true. The
        // flags are written onto the objects the controller returned.
        for (int j = 0; j < blablaContactsToDraw.size(); j++) {
            blablaContactsToDraw.get(j).selected = false;
            for (int i = 0; i < checkedItems.size(); i++) {
                if(checkedItems.get(i).jid.equals(blablaContactsToDraw.get(j).jid)) {
                    blablaContactsToDraw.get(j).selected = true;
                }
            }
            blablaContacts.add(blablaContactsToDraw.get(j));
        }

        // Cleared so the shared list holds no stale input until one of the exit paths refills it.
        checkedItems.clear();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the flagged contacts' JIDs are saved. On restore, addByJid maps them back to
        // current subscribed contacts, so any contact no longer subscribed is dropped.
        ArrayList<Contact> selected = new ArrayList<>();
        for (int i = 0; i < blablaContacts.size(); i++) {
            if (blablaContacts.get(i).selected) {
                selected.add(blablaContacts.get(i));
            }
        }
        outState.putStringArrayList("checkedJids", jidsOf(selected));
        outState.putStringArrayList("originalJids", jidsOf(OriginalSelectedContacts));
    }

    private static ArrayList<String> jidsOf(ArrayList<Contact> contacts) {
        ArrayList<String> jids = new ArrayList<>();
        for (int i = 0; i < contacts.size(); i++) {
            jids.add(contacts.get(i).jid);
        }
        return jids;
    }

    /**
     * Adds, in subscribed-list order, each subscribed contact whose jid is in jids. A null list
     * adds nothing, and a contact is added once no matter how often its jid repeats.
     */
    private static void addByJid(ArrayList<Contact> target, ArrayList<String> jids) {
        if (jids == null) {
            return;
        }
        ArrayList<Contact> contacts = ContactsController.getInstance().getSubscribedContacts();
        for (int i = 0; i < contacts.size(); i++) {
            if (jids.contains(contacts.get(i).jid)) {
                target.add(contacts.get(i));
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_contacts_fragment, null, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // init hides the action bar first. It is slid back in only when the entry selection is
        // non-empty, so these calls must stay in this order.
        init(view);
        initializeContactsList(view);

        if (selectedNumber > 0) {
            action.setVisibility(View.VISIBLE);
            action.animate().translationY(0).setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        }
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
        actionTitle.setText(getString(R.string.add_members));
        number = (TextView) view.findViewById(R.id.number);
        number.setText("" + selectedNumber);

        // A zero-duration move 48dp down parks the bar off its place, so the later 300ms
        // animations to 0 slide it up from below.
        action.animate().setDuration(0).translationY(AndroidUtilities.dp(48)).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        action.setVisibility(View.GONE);
    }

    public void initializeContactsList(View view) {
        list = (RecyclerView) view.findViewById(R.id.list);
        list.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(layoutManager);
        list.setItemAnimator(new DefaultItemAnimator());
        adapter = new AddNewGroupMemberAdapter(getActivity(), this);
        list.setAdapter(adapter);
        adapter.setData(blablaContacts);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Always filters the full blablaContacts rather than what is on screen. Scrolling to 0
        // keeps the first match in view after rows change.
        final ArrayList<Contact> filteredlList = adapter.filter(blablaContacts, editable.toString());
        adapter.animateTo(filteredlList);
        list.scrollToPosition(0);
    }

    @Override
    public void onClick(View view) {
        InputMethodManager keypad = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        switch (view.getId()) {
            case R.id.action:
                // Rebuilt from the flags rather than from selectedNumber, so the result is exactly
                // the flagged contacts, in list order.
                checkedItems.clear();
                for (int i = 0; i < blablaContacts.size(); i++) {
                    if (blablaContacts.get(i).selected) {
                        checkedItems.add(blablaContacts.get(i));
                    }
                }

                hostActivityInterface.popBackStack(false);
                break;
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
                keypad.showSoftInput(search, 1);
                break;
            case R.id.searchExit:
                // Clearing the text fires afterTextChanged with an empty query before the field is
                // disabled.
                searchBar.setVisibility(View.INVISIBLE);
                search.setText("");
                search.setEnabled(false);
                keypad.hideSoftInputFromWindow(view.getWindowToken(), 0);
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
    public boolean onMenuItemClick(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.selectAll:
                for (int i = 0; i < blablaContacts.size(); i++) {
                    blablaContacts.get(i).selected = true;
                }

                // The full list is handed back and every row is redrawn, so visible rows show the
                // new flags.
                adapter.setData(blablaContacts);
                adapter.notifyDataSetChanged();

                // Counts every contact, including ones a search is hiding, because the flags are
                // set on the full list.
                selectedNumber = blablaContacts.size();
                action.setVisibility(View.VISIBLE);
                action.animate().translationY(0).setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).start();
                number.setText("" + selectedNumber);

                result = true;
                break;
            case R.id.unSelectAll:
                for (int i = 0; i < blablaContacts.size(); i++) {
                    blablaContacts.get(i).selected = false;
                }

                adapter.setData(blablaContacts);
                adapter.notifyDataSetChanged();

                selectedNumber = 0;

                action.animate().setDuration(300).translationY(AndroidUtilities.dp(48)).setInterpolator(new AccelerateDecelerateInterpolator()).start();

                // Hides the bar 303ms later, just after the 300ms slide ends, so it becomes GONE
                // only once it is off screen.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        action.setVisibility(View.GONE);
                    }
                }, 303);

                number.setText("" + selectedNumber);
                result = true;
                break;
        }

        return result;
    }

    @Override
    public void listItemOnClick(View v, int position, boolean isPending) {
        // position refers to the adapter's rows, so the contact is fetched through the adapter
        // rather than indexed into blablaContacts.
        Contact selectedContact = adapter.getItem(position);

        // Captured before toggling because the bar slides in only on a change from 0 to 1. For
        // example, going from 0 to 1 shows it, but going from 2 to 1 leaves it as it is.
        boolean firstSelection = false;

        if (selectedNumber == 0) {
            firstSelection = true;
        }

        if (selectedContact.selected) {
            selectedContact.selected = false;
            selectedNumber--;
        } else {
            selectedContact.selected = true;
            selectedNumber++;
        }

        // Reaching 0 slides the bar out and hides it after the animation, the same way
        // unselect-all does.
        if (selectedNumber == 0) {
            action.animate().setDuration(300).translationY(AndroidUtilities.dp(48)).setInterpolator(new AccelerateDecelerateInterpolator()).start();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    action.setVisibility(View.GONE);
                }
            }, 303);
        } else if (selectedNumber == 1 && firstSelection) {
            action.setVisibility(View.VISIBLE);
            action.animate().translationY(0).setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        }

        number.setText("" + selectedNumber);
        // Only the tapped row is redrawn to show its new flag.
        adapter.notifyItemChanged(position);
    }

    @Override
    public boolean onLongClick(View view, int position) {
        return false;
    }

    /**
     * Maps a confirmed single tap to the row under it and treats it as a row click.
     */
    private class RecyclerViewDemoOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            View view = list.findChildViewUnder(e.getX(), e.getY());
            if (view == null) {
                return super.onSingleTapConfirmed(e);
            }

            // For a view being removed this can be NO_POSITION (-1); such a tap is ignored.
            int position = list.getChildAdapterPosition(view);

            if (position != RecyclerView.NO_POSITION)
                listItemOnClick(view, position, false);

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

        // Puts back the entry selection, so the caller sees no change. Returning true marks the
        // back press as handled.
        checkedItems.clear();
        for (int i = 0; i < OriginalSelectedContacts.size(); i++) {
            checkedItems.add(OriginalSelectedContacts.get(i));
        }

        hostActivityInterface.popBackStack(false);

        return true;
    }

    @Override
    public void onPositiveButtonClicked() {
    }
}
