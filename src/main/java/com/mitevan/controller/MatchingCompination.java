/*
 * Narrows the contact list to those matching keypad letter combinations, off the UI thread. Each
 * call to getFilteredContacts starts a FilterContactsThread. Under lock, that thread stops and
 * joins the previous worker, then starts a new FilterRunnable. The runnable calls getFinalResult,
 * sorts the matches by name and posts them to the NewDialerFragment on the UI thread. The shared
 * stopMatching flag is checked inside the matching loops, so a newer search cancels an older one.
 */
package com.mitevan.controller;

import androidx.fragment.app.Fragment;

import com.mitevan.model.Contact;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.Log;
import com.mitevan.view.NewDialer.NewDialerFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MatchingCompination {

	List<List<String>> lastSearchList;
	ArrayList<String> lastSearchResults;
	/**
	 * Makes worker restarts happen one at a time, so two searches can't both replace thread at
	 * once.
	 */
	Object lock = new Object();
	Thread thread;
	/**
	 * Cancellation flag: matching loops return null when it is set, and results are only posted
	 * while it is clear.
	 */
	boolean stopMatching;
	Fragment keypadFragment;

	public MatchingCompination(Fragment keypadFragment)
	{
		this.keypadFragment=keypadFragment;
		
	}
	
	public void getFilteredContacts(List<List<String>> list,String numberPattern)
	{
		new FilterContactsThread(list,numberPattern).start();
	}
	
	/**
	 * Works only when there are more than two letter groups. Each round keeps only patterns that
	 * matched some contact and passes their contacts on as the next filter, so the map only
	 * shrinks. The loop stops early once no contact matches.
	 */
	public ArrayList<Contact> getFinalResult(List<List<String>> list,String numberPattern) {

		ResultClass resultClass=new ResultClass();
		int size=list.size();
		if(size>2)
		{
			for (int i = 0; i < size; i++) {
				if(stopMatching)
					return null;
				
				if (i == 0) {
					// The first round joins groups 0 and 1 with no prior filter and skips i ahead;
					// later rounds extend the surviving patterns with group i.
					resultClass = getTwoLists(list.get(i), list.get(i + 1),resultClass.filteredContacts);
					i++;
				} else {
					resultClass = getTwoLists(resultClass.patterns, list.get(i),resultClass.filteredContacts);
				}
				if(stopMatching)
					return null;
				
				if(resultClass.filteredContacts.size()==0)
					break;
			}
		}
		if(stopMatching)
			return null;
		return ContactsController.getInstance().getContactsFromLocalArrayWithNumber(resultClass.filteredContacts, numberPattern);
		
	}

	/**
	 * Tries every first+second pair against allFilteredContacts. For example,
	 * ["a","b","c"]×["d","e","f"] tests "ad" through "cf". Only the pairs that return contacts are
	 * kept, and their contacts are merged into one map where equal keys collapse.
	 */
	public ResultClass getTwoLists(List<String> first,
			List<String> second,HashMap<String, Contact> allFilteredContacts) {
		
		ResultClass resultClass=new ResultClass();
		resultClass.filteredContacts=new HashMap<String, Contact>();
		
		resultClass.patterns = new ArrayList<String>();
		for (String characterFirsttList : first)
			for (String characterSecondtList : second) {
				if(stopMatching)
					return null;
				HashMap<String, Contact> result=ContactsController.getInstance().filterContactsWithPattern((characterFirsttList + characterSecondtList),allFilteredContacts);
				if(result.size()!=0)
				{
					resultClass.patterns.add((characterFirsttList + characterSecondtList));
					resultClass.filteredContacts.putAll(result);	
				}
				
			}
		
		return resultClass;
	}
	
	
	public class FilterContactsThread extends Thread
	{
		List<List<String>> list;
		String numberPattern;
		public FilterContactsThread(List<List<String>> list,String numberPattern)
		{
			this.list=list;
			this.numberPattern=numberPattern;
		}
		
		
		@Override
		public void run() {
		
			try
			{
				// The previous worker is joined before stopMatching is cleared, so it can never
				// see the flag reset and post stale results.
				synchronized (lock)
				{
					if(thread!=null)
					{
						stopMatching=true;
						thread.join();
					}
					stopMatching=false;
					thread=new Thread(new FilterRunnable(list,numberPattern));
					thread.start();
				}
			}
			catch (Exception e)
		{
			Log.exception(e);
		}
		}
		
		
	}
	
	public class FilterRunnable implements Runnable
	{
		List<List<String>> list;
		String numberPattern;
		FilterRunnable(List<List<String>> list,String numberPattern)
		{
			this.list=list;
			this.numberPattern=numberPattern;
		}
		
		@Override
		public void run() {
			final ArrayList<Contact> displayContacts = getFinalResult(list, numberPattern);
			if(displayContacts!=null)
			{
			// Sorts names ascending; contacts with a null name go after named ones, and two null
			// names compare equal.
			Collections.sort(displayContacts, new Comparator<Contact>() {
				@Override
				public int compare(Contact lhs, Contact rhs) {
					if(lhs.name == null && rhs.name == null) 
					    return 0;
					if(rhs.name == null) 
					    return -1;
					if(lhs.name == null) 
					    return 1;
					  return lhs.name.compareTo(rhs.name);
					
					
				}
			});
			}
			// A newer search may have set the flag while this one was sorting; in that case
			// nothing is shown.
			if(!stopMatching)
			{
				AndroidUtilities.runOnUIThread(new Runnable() {

					@Override
					public void run() {
						// Results are delivered only when the fragment is a NewDialerFragment.
						if(keypadFragment instanceof NewDialerFragment)
					      ((NewDialerFragment) keypadFragment).showFilteredContacts(displayContacts);
					}
				});
			}
				
			} 
		
	}

	public static class ResultClass {
		ArrayList<String> patterns;
		HashMap<String,Contact> filteredContacts;
	}
}
