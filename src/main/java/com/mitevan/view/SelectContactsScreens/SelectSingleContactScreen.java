/*
 * Shows the subscribed contacts in a searchable list and returns the one the user taps to the
 * dialer. The full list is loaded once in onCreate and is never changed afterwards. Every edit of
 * the search box filters that full list again and animates the adapter to the result. Taps are
 * caught by a GestureDetectorCompat that watches the list's touch stream. A confirmed single tap
 * writes the chosen contact's name and jid into DialerFragment's static fields and pops this
 * screen. A number passed to newInstance opens the screen with the search bar already showing it.
 */
package com.mitevan.view.SelectContactsScreens;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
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
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.ContactsController;
import com.mitevan.data.room.model.Contact;
import com.mitevan.view.BaseFragment;
import com.mitevan.view.dialerscreen.DialerFragment;

import java.util.ArrayList;

/**
 * Fragment that lists subscribed contacts and, on a single tap, hands the chosen contact's name
 * and jid to DialerFragment through its static fields before popping itself off the back stack.
 */
public class SelectSingleContactScreen extends BaseFragment implements RecyclerView.OnItemTouchListener, View.OnClickListener, TextWatcher
{
	public static final String tag = "SelectSingleContactScreen";

	RecyclerView list;
	LinearLayoutManager layoutManager;
	SingleContactsAdapter adapter;
	GestureDetectorCompat gestureDetector;
	/**
	 * Starts empty so the field is never null before onCreate replaces it with the controller's
	 * subscribed contacts.
	 */
	ArrayList<Contact> contacts = new ArrayList<>();
	ImageView back, searchIcon, searchExit;
	RelativeLayout searchLayout;
	EditText search;
	TextView title;

	/**
	 * Holds the "number" argument; null or empty means the search bar starts hidden.
	 */
	String searchText = "";

	public static SelectSingleContactScreen newInstance(String number)
	{
		SelectSingleContactScreen contactsFragment = new SelectSingleContactScreen();
		Bundle bundle = new Bundle();
		bundle.putString("number", number);
		contactsFragment.setArguments(bundle);
		return contactsFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		contacts = ContactsController.getInstance().getSubscribedContacts();
		// newInstance always puts the "number" key, but its value may itself be null, so
		// initializeContactsList checks for null before isEmpty.
		searchText = getArguments().getString("number");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.select_contacts_fragment, null, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		// init must run first because initializeContactsList uses search and searchLayout, which
		// init looks up and wires.
		init(view);
		initializeContactsList(view);
	}

	public void init(View view)
	{
		back = view.findViewById(R.id.back);
		back.setOnClickListener(this);
		searchIcon = view.findViewById(R.id.searchIcon);
		searchIcon.setOnClickListener(this);
		searchExit = view.findViewById(R.id.searchExit);
		searchExit.setOnClickListener(this);
		title = view.findViewById(R.id.title);
		title.setText(getString(R.string.choose_contact));
		searchLayout = view.findViewById(R.id.searchBar);
		search = view.findViewById(R.id.search);
		search.addTextChangedListener(this);
		view.findViewById(R.id.moreMenuIcon).setVisibility(View.INVISIBLE);
	}

	public void initializeContactsList(View view)
	{
		list = view.findViewById(R.id.list);
		list.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(getActivity());
		list.setLayoutManager(layoutManager);
		list.setItemAnimator(new DefaultItemAnimator());
		list.addOnItemTouchListener(this);
		gestureDetector = new GestureDetectorCompat(getActivity(), new RecyclerViewDemoOnGestureListener());
		adapter = new SingleContactsAdapter(getActivity());
		list.setAdapter(adapter);

		// The data goes in before the search text is set below, so the filter that setText
		// triggers works on the loaded contacts.
		adapter.setData(contacts);

		// A number passed in opens the search bar pre-filled with it
		if (searchText != null && !searchText.isEmpty())
		{
			searchLayout.setVisibility(View.VISIBLE);
			search.setEnabled(true);
			// The TextWatcher was added in init, so this setText calls afterTextChanged and the
			// list opens already filtered by the number.
			search.setText(searchText);
		}
		else
		{
			searchLayout.setVisibility(View.INVISIBLE);
			search.setText("");
			search.setEnabled(false);
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Uses the fragment root's window token, so any keyboard on this window is closed when
			// no number was given.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
	{
		// The detector only watches the events; returning false lets the RecyclerView keep
		// scrolling and its children keep getting touches.
		gestureDetector.onTouchEvent(e);
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e)
	{

	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
	{

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{}

	@Override
	public void afterTextChanged(Editable s)
	{
		// Always filters the full contacts list, not the list on screen, so deleting characters
		// widens the results again. For example, "ann" and then "an" both start from every
		// subscribed contact.
		ArrayList<Contact> filteredlList = adapter.filter(contacts, s.toString());
		adapter.animateTo(filteredlList);
		// Puts the first match in view after the list changes.
		list.scrollToPosition(0);
	}

	/**
	 * Uses onSingleTapConfirmed, which waits until the tap cannot become a double tap, so each tap
	 * selects at most one item.
	 */
	private class RecyclerViewDemoOnGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			View view = list.findChildViewUnder(e.getX(), e.getY());
			// A tap on empty space below the last row finds no child, so nothing is chosen.
			if (view == null)
			{
				return super.onSingleTapConfirmed(e);
			}
			int position = list.getChildAdapterPosition(view);
			// A child that is being removed by an animation can report NO_POSITION; such taps are
			// ignored.
			if (position != RecyclerView.NO_POSITION)
			{
				listItemOnClick(view, position);
			}
			return super.onSingleTapConfirmed(e);
		}
	}

	/**
	 * Reads the contact from the adapter's current, possibly filtered, list, so the position
	 * matches the row the user saw.
	 */
	public void listItemOnClick(View v, int position)
	{
		Contact selectedContact = adapter.getItem(position);
		DialerFragment.name = selectedContact.getName();
		DialerFragment.jid = selectedContact.jid;
		// Clearing the text triggers afterTextChanged again with an empty query before the screen
		// is popped.
		search.setText("");
		search.setEnabled(false);
		searchLayout.setVisibility(View.INVISIBLE);
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		// The result stays in DialerFragment's static fields; this screen returns nothing else.
		onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		// Fetched once for the click, because both search cases need it.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId())
		{
			case R.id.searchExit:
				searchLayout.setVisibility(View.INVISIBLE);
				search.setText("");
				search.setEnabled(false);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				break;

			case R.id.searchIcon:
				// The search bar is only made visible and focused; the list itself changes only
				// when the text changes.
				searchLayout.setVisibility(View.VISIBLE);
				search.setEnabled(true);
				search.requestFocus();
				imm.showSoftInput(search, InputMethodManager.SHOW_IMPLICIT);
				break;

			case R.id.back:
				onBackPressed();
				break;
		}
	}

	@Override
	public String getTagText()
	{
		return tag;
	}

	public void onEmojiLoaded()
	{

	}

	@Override
	public boolean onBackPressed()
	{
		hostActivityInterface.popBackStack(false);
		return true;
	}
}
