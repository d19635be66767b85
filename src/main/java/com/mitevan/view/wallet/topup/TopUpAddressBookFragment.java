/*
 * Shows contacts to pick for a top-up, with the logged-in user's own number in the header and a
 * search bar that filters the list. onCreate creates a Handler, and onCreateView wires the views
 * and attaches an adapter that starts empty. initContacts then loads cached address-book contacts
 * plus subscribed contacts on a background thread. The sorted result is posted back through the
 * handler, where it replaces the list and toggles between the list and an empty view. A confirmed
 * tap on a row clears the search, hides the keyboard and goes back.
 */
package com.mitevan.view.wallet.topup;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitevan.R;
import com.mitevan.controller.AddressBookController;
import com.mitevan.controller.ContactsController;
import com.mitevan.data.room.model.AddressBookContact;
import com.mitevan.data.room.model.Contact;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.view.common.base.BaseController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public class TopUpAddressBookFragment extends BaseController implements RecyclerView.OnItemTouchListener,
                View.OnClickListener, TextWatcher {

	private GestureDetectorCompat gestureDetector;
	private EditText search;
	private RelativeLayout searchLayout;
	private ScrollView emptyView;
	private RecyclerView list;

	/**
	 * Holds the full unfiltered list. initContacts replaces it wholesale, and afterTextChanged
	 * always filters from it.
	 */
	private ArrayList<AddressBookContact> contacts = new ArrayList<>();

	private TopUpAddressBookAdapter adapter;
	/**
	 * A no-argument Handler binds to the Looper of the thread running onCreate, so onCreate must
	 * run before initContacts posts to it.
	 */
	private Handler handler;

    public TopUpAddressBookFragment(Bundle args) {
        super(args);
    }

	public static TopUpAddressBookFragment newInstance(String tag) {
        Bundle args = new Bundle();
        // Stored in the args Bundle passed on to BaseController.
        args.putString("tag", tag);
        TopUpAddressBookFragment fragment = new TopUpAddressBookFragment(args);
        return fragment;
    }

    @Override
    public void onCreate() {
        super.onCreate();
		handler = new Handler();
    }

	@Override
	protected int getLayout() {
		return R.layout.topup_lists;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View view =  super.onCreateView(inflater, container);
		init(view);
		initializeProductList(view);
		initContacts();
		return view;
	}

	private void init(View view) {

		(view.findViewById(R.id.goBack)).setOnClickListener(this);
		(view.findViewById(R.id.searchEnter)).setOnClickListener(this);
		(view.findViewById(R.id.searchExit)).setOnClickListener(this);

		emptyView = view.findViewById(R.id.friendsEmptyView);

		final TextView receiverNumber = view.findViewById(R.id.receiverNumber);
		// Removes every "sf" from the logged-in account's number and prefixes "+"; for example,
		// "sf4912" is shown as "+4912".
		receiverNumber.setText("+" + UserProfile.loggedInAccount.userNumber.replace("sf", ""));

		final TextView title = view.findViewById(R.id.title);
		title.setText(getString(R.string.choose_contact));

		searchLayout = view.findViewById(R.id.searchBar);
		search = view.findViewById(R.id.searchText);
		search.addTextChangedListener(this);
	}

	private void initializeProductList(View view) {

		this.list = view.findViewById(R.id.list);
		list.setHasFixedSize(true);

		// use a linear layout manager
		final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		list.setLayoutManager(mLayoutManager);
		list.setItemAnimator(new DefaultItemAnimator());
		list.addOnItemTouchListener(this);

		gestureDetector = new GestureDetectorCompat(getActivity(), new RecyclerViewDemoOnGestureListener());
		adapter = new TopUpAddressBookAdapter();
		list.setAdapter(adapter);
		// The adapter shows an empty copy until initContacts delivers the loaded list.
		adapter.setData(contacts);
	}

	private void initContacts() {

		// Loading runs off the calling thread; only the code posted through the handler touches
		// views.
		new Thread(() -> {

			final ArrayList<Contact> subscribedContacts = ContactsController.getInstance().getSubscribedContacts();
			// transform AddressBookContact map to list
			final ArrayList<AddressBookContact> loaded = new ArrayList<>(AddressBookController.cachedAddressBookContacts.values());

			// fill with subscribed contacts
			for (int i = 0, length = subscribedContacts.size(); i < length; i++) {
				// Each subscribed contact becomes an AddressBookContact built from an empty
				// string, its jid with every "+" removed, its name, true and its deleted flag.
				loaded.add(new AddressBookContact("", subscribedContacts.get(i).jid.replace("+", ""),
			 			subscribedContacts.get(i).getName(), true, subscribedContacts.get(i).deleted));
			}

			// sort
			Collections.sort(loaded, (m1, m2) ->
					m1.contactName.compareToIgnoreCase(m2.contactName));

			handler.post(() -> {

				// Replacing the field on the handler's thread lets later searches filter the
				// loaded list.
				contacts = loaded;
				adapter.setData(contacts);
				// With zero contacts the empty view is shown and the list is hidden.
				if (contacts.size() > 0) {
					emptyView.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.VISIBLE);
					list.setVisibility(View.GONE);
				}
			});

		}).start();
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
		// Every touch reaches the detector, which reports confirmed single taps to
		// RecyclerViewDemoOnGestureListener.
		gestureDetector.onTouchEvent(motionEvent);
		// Returning false leaves scrolling to the RecyclerView.
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Filters the full list by lowercase name, the number, or the number in Arabic-Indic
		// digits, then animates the adapter to the result.
		final ArrayList<AddressBookContact> filteredModelList = adapter.filter(contacts, s.toString());
		adapter.animateTo(filteredModelList);
		list.scrollToPosition(0);
	}

	//C L I C K E V E N T  H A N D L E R S
	//*************************************************************************************************************************
	private class RecyclerViewDemoOnGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			View child = list.findChildViewUnder(e.getX(), e.getY());
			if (child == null) {
				return super.onSingleTapConfirmed(e);
			}
			// Passes the tapped row and its adapter position.
			listItemOnClick(child, list.getChildAdapterPosition(child));
			return super.onSingleTapConfirmed(e);
		}
	}

	private void listItemOnClick(View view, int position) {

		// Clearing the text fires afterTextChanged with an empty query, which restores the full
		// list.
		search.setText("");
		search.setEnabled(false);
		searchLayout.setVisibility(View.INVISIBLE);
		// requireNonNull throws if the fragment is detached.
		InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		onBackPressed();
	}
	//*************************************************************************************************************************

	@Override
	public void onClick(View view) {

		// imm stays null while detached, so the keyboard calls are skipped but the visibility
		// changes still run.
		InputMethodManager imm = null;
		if (getActivity() != null) {
			imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		}

		switch (view.getId()) {
			case R.id.goBack:
				onBackPressed();
				break;
			case R.id.searchEnter:
				searchLayout.setVisibility(View.VISIBLE);
				search.setEnabled(true);
				search.requestFocus();
				if (imm != null) {
					// A flag of 1 is InputMethodManager.SHOW_IMPLICIT.
					imm.showSoftInput(search, 1);
				}
				break;
			case R.id.searchExit:
				searchLayout.setVisibility(View.INVISIBLE);
				search.setText("");
				search.setEnabled(false);
				if (imm != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				break;
		}
	}
}
