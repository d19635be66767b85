/*
 * Searches contacts for keypad input in the background. The input arrives as one list of
 * alternative strings per position. Adjacent lists are joined pairwise into longer patterns, and
 * only patterns that still match some contact are kept. The surviving contacts are looked up by
 * number, sorted by name and handed to the dialer screen on the UI thread. A new search stops the
 * running one through the shared stopMatching flag and waits for it under the lock before
 * starting.
 */
package com.mitevan.controller;

import androidx.fragment.app.Fragment;

import com.mitevan.data.room.model.Contact;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.Log;
import com.mitevan.view.KeypadFragment;
import com.mitevan.view.NewDialer.NewDialerFragment;
import com.mitevan.view.common.base.BaseController;
import com.mitevan.view.dialerscreen.DialerFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MatchingCombination
{
	private final Object lock = new Object();
	private boolean stopMatching;
	private Thread thread;
	/**
	 * Held as Object so that either constructor fits. Results go only to DialerFragment,
	 * NewDialerFragment or KeypadFragment instances; other types get no callback.
	 */
	private final Object keypadFragment;

	public MatchingCombination(BaseController keypadFragment)
	{
		this.keypadFragment = keypadFragment;
	}

	public MatchingCombination(Fragment keypadFragment)
	{
		this.keypadFragment = keypadFragment;
	}


	public void getFilteredContacts(List<List<String>> list, String number)
	{

		new FilterContactsThread(list,number).start();
	}

	private ArrayList<Contact> getFinalResult(List<List<String>> contactList, String number)
	{

		ResultClass triedMatch = new ResultClass();

		// Two or fewer lists skip the combining, so the lookup below receives the fresh result's
		// null map.
		int size = contactList.size();
		if(size > 2)
		{
			for(int i = 0; i < size; i++)
			{
				if(stopMatching)
					return null;
				if(i == 0)
				{
					// the first step combines the first two lists at once
					if(null != triedMatch) {
						triedMatch = getTwoLists(contactList.get(i),
                                contactList.get(i + 1),
                                triedMatch.filteredContacts);
					}
					// Lists 0 and 1 are used together and the next pass starts at 2, so four lists
					// give the steps (0,1), then patterns with 2, then patterns with 3. The first
					// pairing receives the fresh result's null map.
					i += 1;
				}
				else
				{
					if(null != triedMatch) {
						triedMatch = getTwoLists(triedMatch.patterns, contactList.get(i), triedMatch.filteredContacts);
					}
				}
				if(stopMatching)
					return null;
				// Stops early once no contact matches, since later lists could only narrow the set
				// further.
				if(triedMatch != null && triedMatch.filteredContacts.size() == 0)
				{
					break;
				}

			}
		}

		if(stopMatching)
			return null;

		if(triedMatch != null) {
			ArrayList<Contact> filteredContacts = ContactsController.getInstance().getContactsFromLocalArrayWithNumber(triedMatch.filteredContacts,number);
			return filteredContacts;
		} else {
			return null;
		}
	}

	/**
	 * Tries every pair, so 3 by 4 strings means 12 filter calls. Matching contacts are merged by
	 * key, so a contact matched by several patterns appears once.
	 */
	private ResultClass getTwoLists(List<String> INPUT_ARRAY1, List<String> INPUT_ARRAY2, HashMap<String, Contact> filteredContactHashMap)
	{
		ResultClass triedMatch = new ResultClass();
		triedMatch.filteredContacts = new HashMap<>();
		triedMatch.patterns = new ArrayList<>();

		for(String elem1 : INPUT_ARRAY1)
		{
			for(String elem2 : INPUT_ARRAY2)
			{
				if(stopMatching)
					return null;
				HashMap<String, Contact> filteredContacts = ContactsController.getInstance().filterContactsWithPattern(elem1+elem2,filteredContactHashMap);
				if(filteredContacts.size() != 0)
				{
					triedMatch.patterns.add(elem1+elem2);
					triedMatch.filteredContacts.putAll(filteredContacts);
				}
			}
		}
		return triedMatch;
	}

	public class FilterRunnable implements Runnable {
		final List<List<String>> list;
		final String number;
		FilterRunnable(List<List<String>> list, String number)
		{
			this.list = list;
			this.number = number;
		}
		@Override
		public void run()
		{
			// Contacts with null names sort last; a null result is posted as it is.
			final ArrayList<Contact> list = getFinalResult(this.list,number);
			if(list != null)
			{
				Collections.sort(list, (lhs, rhs) -> {
					if (lhs.name == null && rhs.name == null) {
						return 0;
					} else if (rhs.name == null) {
						return -1;
					} else if (lhs.name == null) {
						return 1;
					} else {
						return lhs.name.compareTo(rhs.name);
					}
				});
			}
			// Checked after sorting so that a superseded search never posts its results.
			if(stopMatching)
				return;
			AndroidUtilities.runOnUIThread(() -> {
				if (keypadFragment instanceof DialerFragment) {
					((DialerFragment) keypadFragment).showFilteredContacts(list);
				} else if (keypadFragment instanceof NewDialerFragment) {
					((NewDialerFragment) keypadFragment).showFilteredContacts(list);
				} else if (keypadFragment instanceof KeypadFragment) {
					((KeypadFragment) keypadFragment).showFilteredContacts(list);
				}
			});
		}
	}

	public class FilterContactsThread extends Thread
	{
		final List<List<String>> list;
		final String number;

		FilterContactsThread(List<List<String>> list, String number)
		{
			this.list = list;
			this.number = number;
		}
		public void run()
		{
			try
			{
				// Each request runs on its own short-lived thread, and the lock makes the requests
				// take turns.
				synchronized (lock)
				{
					// stop the running matching before starting a new one
					if(thread != null)
					{
						stopMatching = true;
						// join returns at once if the previous thread has already finished, since
						// thread keeps a reference to the last one started.
						thread.join();
					}
					stopMatching = false;
					thread = new Thread(new FilterRunnable(list, number));
					thread.start();
				}
			}
			catch(Exception e)
			{
				Log.exception(e);
			}
		}
	}

	/**
	 * patterns holds the joined strings that matched; filteredContacts holds their contacts by
	 * key.
	 */
	public static class ResultClass
	{
		HashMap<String, Contact> filteredContacts;
		ArrayList<String> patterns;
	}
}
