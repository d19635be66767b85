/*
 * Shows the user's subscribed contacts in a searchable list so one can be picked during a top-up.
 * onCreate loads the contacts from ContactsController and reads the "tag" argument. onCreateView
 * then wires the header buttons and search field in init and builds the list in
 * initializeProductList, which needs the contacts already loaded. Each edit of the search text
 * runs afterTextChanged, which filters the full contact list through the adapter and animates the
 * list to the result. A confirmed single tap on a row is picked up by a gesture detector fed from
 * the item touch listener; it clears and hides the search bar, hides the keyboard and leaves
 * through onBackPressed.
 */
package com.mitevan.view.wallet.topup;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitevan.R;
import com.mitevan.controller.ContactsController;
import com.mitevan.data.room.model.Contact;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.view.common.base.BaseController;

import java.util.ArrayList;

public class TopUpContactsFragment extends BaseController implements RecyclerView.OnItemTouchListener,
        View.OnClickListener, TextWatcher {

    /**
     * Full contact list as loaded in onCreate; each search filters from this list, not from what
     * the adapter currently shows.
     */
    private ArrayList<Contact> blablaContacts = new ArrayList<>();
    private TopUpContactsAdapter adapter;
    private String fragmentTag;
    private EditText search;
    private RelativeLayout searchLayout;
    private RecyclerView list;
    private GestureDetectorCompat gestureDetector;
    private ScrollView emptyView;


    public TopUpContactsFragment(Bundle args) {
        super(args);
    }

    /**
     * Packs the tag into the argument bundle under "tag", the key onCreate reads back into
     * fragmentTag.
     */
    public static TopUpContactsFragment newInstance(String tag) {
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        return new TopUpContactsFragment(bundle);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        blablaContacts = ContactsController.getInstance().getSubscribedContacts();
        fragmentTag = getArgs().getString("tag");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = super.onCreateView(inflater, container);
        init(view);
        initializeProductList(view);
        return view;
    }

    private void init(View view) {
        ((ImageView) view.findViewById(R.id.back)).setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.rowFavSearch)).setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.searchExit)).setOnClickListener(this);
        emptyView =  view.findViewById(R.id.friendsEmptyView);
        ((TextView) view.findViewById(R.id.userNumber)).setText("+" + UserProfile.loggedInAccount.userNumber.replace("sf", ""));
        ((TextView) view.findViewById(R.id.title)).setText(getString(R.string.choose_contact));
        searchLayout = view.findViewById(R.id.searchBar);
        search = view.findViewById(R.id.search);
        search.addTextChangedListener(this);
    }

    private void initializeProductList(final View view) {
        list = view.findViewById(R.id.list);
        list.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(linearLayoutManager);
        list.setItemAnimator(new DefaultItemAnimator());

        list.addOnItemTouchListener(this);
        // The detector turns the raw touches passed in through onInterceptTouchEvent into taps,
        // and RecyclerViewDemoOnGestureListener maps a confirmed tap to a row.
        gestureDetector = new GestureDetectorCompat(getActivity(), new RecyclerViewDemoOnGestureListener());

        adapter = new TopUpContactsAdapter();
        list.setAdapter(adapter);
        adapter.setData(blablaContacts);

        // This choice between the empty view and the list is made once, from the unfiltered
        // contacts; search filtering later does not revisit it.
        if(blablaContacts.size() > 0){
            emptyView.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.topup_lists;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Every touch is fed to the detector, but returning false means the listener never takes
        // the gesture, so the RecyclerView still scrolls normally.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The whole current text is the query and the source is always the full list; scrolling to
        // position 0 keeps the first match in view after the list changes.
        final ArrayList<Contact> filteredModelList = adapter.filter(blablaContacts, s.toString());
        adapter.animateTo(filteredModelList);
        list.scrollToPosition(0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Ends the pick by clearing and disabling the search field and hiding its bar and the keyboard
     * before going back, so neither is left open behind the previous screen.
     */
    private void listItemOnClick(View view, int childAdapterPosition) {
        search.setText("");
        search.setEnabled(false);
        searchLayout.setVisibility(View.INVISIBLE);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Fetched once before the switch because two branches need it; getSystemService may return
        // null, hence the checks below.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            // The field is enabled only while its bar is visible, so focus and the implicit
            // keyboard request happen after enabling it.
            case R.id.rowFavSearch:
                searchLayout.setVisibility(View.VISIBLE);
                search.setEnabled(true);
                search.requestFocus();
                if (imm != null)
                    imm.showSoftInput(search, InputMethodManager.SHOW_IMPLICIT);
                break;
            case R.id.searchExit:
                searchLayout.setVisibility(View.INVISIBLE);
                // Setting empty text also fires afterTextChanged with an empty query before the
                // field is disabled.
                search.setText("");
                search.setEnabled(false);
                if (imm != null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
        }

    }
    private class RecyclerViewDemoOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // findChildViewUnder returns null when the tap lands outside every row, and such taps
            // select nothing.
            View view = list.findChildViewUnder(e.getX(), e.getY());
            if (view == null)
                return super.onSingleTapConfirmed(e);
            listItemOnClick(view, list.getChildAdapterPosition(view));
            return super.onSingleTapConfirmed(e);
        }
    }

}
