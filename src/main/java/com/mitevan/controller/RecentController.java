/*
 * Builds the lists for a recents screen from stored calls, transactions and voice messages, and
 * maps small integer tags to icon bitmaps. getAllRecent gathers calls and folds adjacent calls to
 * the same contact into the first one's groupedRecent. It then appends voice messages without
 * grouping, sorts newest first and passes the result to computDate, which adds day-header entries.
 * The single instance is created lazily from the application context. selectedRecent is a static
 * slot that this class never reads.
 */
package com.mitevan.controller;

import android.content.Context;
import android.graphics.Bitmap;

import com.mitevan.R;
import com.mitevan.model.Call;
import com.mitevan.model.GSMVoiceMessage;
import com.mitevan.model.Recent;
import com.mitevan.model.Transactions;
import com.mitevan.utilities.Utils;
import com.mitevan.view.BlaBlaApplication;
import com.mitevan.view.BlaBlaHome;
import com.mitevan.view.BlaBlaService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class RecentController {
	private static RecentController recentController;

	Context context;

	public static final String ExceptionTag = "RecentController , Exception==> ";
	public static final String MethodTag = "RecentController , Method==> ";
	public static Recent selectedRecent = null;

	public static synchronized RecentController getInstance() {
		if (recentController == null)
			recentController = new RecentController(
					BlaBlaApplication.blablaApplication
							.getApplicationContext());

		return recentController;
	}

	private RecentController(Context context) {
		this.context = context;
	}

	/**
	 * Collapses each run of adjacent matching records into the run's first record by appending the
	 * followers to its groupedRecent. Only neighbours in input order are compared, so calls A, A,
	 * B, A give three entries, and the first holds one follower. Calls match on equal contact when
	 * neither has callType 2, transactions on equal beneficiary, and voice messages on equal
	 * participantNumber. Empty input returns an empty list.
	 */
	private ArrayList<Recent> groupRecentRecords(ArrayList<Recent> recents) {
		ArrayList<Recent> groupedRecents = new ArrayList<Recent>();
		if (recents.size() > 0)
			groupedRecents.add(recents.get(0));
		for (int i = 1; i < recents.size(); i++) {
			if (groupedRecents.get(groupedRecents.size() - 1) instanceof Call
					&& recents.get(i) instanceof Call
					&& ((Call) groupedRecents.get(groupedRecents.size() - 1)).contact
							.equals(((Call) recents.get(i)).contact)
					&& ((Call) groupedRecents.get(groupedRecents.size() - 1)).callType != 2
					&& ((Call) recents.get(i)).callType != 2)
				groupedRecents.get(groupedRecents.size() - 1).groupedRecent
						.add(recents.get(i));
			else if (groupedRecents.get(groupedRecents.size() - 1) instanceof Transactions
					&& recents.get(i) instanceof Transactions
					&& ((Transactions) groupedRecents
							.get(groupedRecents.size() - 1)).beneficiary
							.equals(((Transactions) recents.get(i)).beneficiary))
				groupedRecents.get(groupedRecents.size() - 1).groupedRecent
						.add(recents.get(i));
			else if (groupedRecents.get(groupedRecents.size() - 1) instanceof GSMVoiceMessage
					&& recents.get(i) instanceof GSMVoiceMessage
					&& ((GSMVoiceMessage) groupedRecents
							.get(groupedRecents.size() - 1)).participantNumber
							.equals(((GSMVoiceMessage) recents.get(i)).participantNumber))
				groupedRecents.get(groupedRecents.size() - 1).groupedRecent
						.add(recents.get(i));
			else
				groupedRecents.add(recents.get(i));

		}
		return groupedRecents;
	}

	public ArrayList<Recent> getAllRecent() {
		ArrayList<Call> calls = Call.getAllCalls();
		ArrayList<Recent> recents = new ArrayList<Recent>();
		for (int i = 0; i < calls.size(); i++)
			recents.add(calls.get(i));

		// Grouping runs before voice messages are added, so voice messages are never folded
		// together on this path.
		ArrayList<Recent> newRecents = groupRecentRecords(recents);

		ArrayList<GSMVoiceMessage> gsmVoiceMessages = GSMVoiceMessage
				.getAllGSMVoiceMessages();

		for (int i = 0; i < gsmVoiceMessages.size(); i++)
			newRecents.add(gsmVoiceMessages.get(i));

		// Sorts descending by date; a pair where either date is null compares as equal.
		Collections.sort(newRecents, new Comparator<Recent>() {

			@Override
			public int compare(Recent lhs, Recent rhs) {
				if (lhs.date != null && rhs.date != null)
					return rhs.date.compareTo(lhs.date);
				else
					return 0;
			}
		});

		return computDate(newRecents);

	}

	// Inserts a date header entry before each group of records from a different day
	public ArrayList<Recent> computDate(ArrayList<Recent> recents) {

		// Inserting a header at i moves the record to i+1, so the next pass pairs the header with
		// that record. That pair is skipped because the header's Date is set, which relies on
		// ordinary records having an empty Date. For example r0, r1 from different days become r0,
		// H, r1, and the next real comparison is r1 with r2.
		for (int i = 0; i < recents.size(); i++) {
			if (i == 0) {
				// The first record gets a header only when its day, month or year differs from
				// now, so a list starting with today's records has no leading header. The
				// deprecated Date getters read local-time fields.
				if (new Date().getDate() != recents.get(i).date.getDate()
						|| new Date().getMonth() != recents.get(i).date
								.getMonth() || new Date().getYear() != recents
						.get(i).date.getYear()) {

					Recent date = new Recent();

					// The header text is the label from Utils.compareWithCurrentDate when it is
					// non-empty, and otherwise the date formatted by BlaBlaService.formatterDate;
					// the first assignment is always overwritten.
					date.Date = Utils.compareWithCurrentDate(recents.get(i).date);

					if (!Utils.compareWithCurrentDate(recents.get(i).date)
							.equals("")) {
						date.Date = Utils
								.compareWithCurrentDate(recents.get(i).date);
					} else {
						date.Date = BlaBlaService.formatterDate.format(recents.get(i).date);
					}

					recents.add(i, date);
				}

			} else {
				if (recents.get(i).Date.isEmpty()
						&& recents.get(i - 1).Date.isEmpty()) {

					if (recents.get(i - 1).date.getDate() != recents.get(i).date
							.getDate()
							|| recents.get(i - 1).date.getMonth() != recents
									.get(i).date.getMonth()
							|| recents.get(i - 1).date.getYear() != recents
									.get(i).date.getYear()) {

						Recent date = new Recent();

						// Same label choice as for the first record.
						date.Date = Utils
								.compareWithCurrentDate(recents.get(i).date);

						if (!Utils.compareWithCurrentDate(recents.get(i).date)
								.equals("")) {
							date.Date = Utils
									.compareWithCurrentDate(recents.get(i).date);
						} else {
							date.Date = BlaBlaService.formatterDate.format(recents.get(i).date);
						}

						recents.add(i, date);
					}
				}
			}
		}

		return recents;
	}

	/**
	 * Voice messages only, ungrouped, unsorted and in the order the model returns them.
	 */
	public ArrayList<Recent> getRecentGSMVoiceMessages() {
		ArrayList<GSMVoiceMessage> gsmVoiceMessages = GSMVoiceMessage.getAllGSMVoiceMessages();
		ArrayList<Recent> recents = new ArrayList<Recent>();
		for (int i = 0; i < gsmVoiceMessages.size(); i++)
			recents.add(gsmVoiceMessages.get(i));
		return recents;
	}

	/**
	 * Calls only, grouped but neither sorted nor given date headers.
	 */
	public ArrayList<Recent> getRecentCalls() {
		ArrayList<Call> calls = Call.getAllCalls();
		ArrayList<Recent> recents = new ArrayList<Recent>();
		for (int i = 0; i < calls.size(); i++)
			recents.add(calls.get(i));
		return groupRecentRecords(recents);
	}

	/**
	 * The only path here that groups transactions, since getAllRecent leaves transactions out.
	 */
	public ArrayList<Recent> getRecentTransaction() {
		ArrayList<Transactions> transactions = Transactions
				.getAllTransactions();
		ArrayList<Recent> recents = new ArrayList<Recent>();
		for (int i = 0; i < transactions.size(); i++)
			recents.add(transactions.get(i));
		return groupRecentRecords(recents);

	}

	/**
	 * Any tag outside 1 to 8 returns null; bitmaps come from BlaBlaHome's image manager.
	 */
	public Bitmap getTypeIcon(int tag) {
		Bitmap bitmap = null;
		switch (tag) {
		case 1:
			bitmap = BlaBlaHome.getImageManager().getBitmap(
					R.drawable.sym_call_outgoing);
			break;
		case 2:
			bitmap = BlaBlaHome.getImageManager().getBitmap(
					R.drawable.sym_call_incoming);
			break;
		case 3:
			bitmap = BlaBlaHome.getImageManager().getBitmap(
					R.drawable.stat_notify_missed_call);
			break;
		case 4:
			bitmap = BlaBlaHome.getImageManager().getBitmap(
					R.drawable.topup_service);
			break;
		case 5:
			bitmap = BlaBlaHome.getImageManager().getBitmap(
					R.drawable.balance_transfer);
			break;
		case 6:
			bitmap = BlaBlaHome.getImageManager().getBitmap(R.drawable.voucher);
			break;
		case 7:
			bitmap = BlaBlaHome.getImageManager().getBitmap(
					R.drawable.buy_credit_log);
			break;
		case 8:
			bitmap = BlaBlaHome.getImageManager().getBitmap(R.drawable.canceled);
			break;

		default:
			break;
		}

		return bitmap;

	}

}
