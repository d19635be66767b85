/*
 * Shows a list of announcements in a RecyclerView, either full screen or inside the host
 * activity's bottom sheet. Once the views are bound, setAdapter chooses the source. With a network
 * connection it runs the remote loader after the storage permissions pass through
 * AnnouncementsFragmentPermissionsDispatcher. With no connection, or when those permissions are
 * denied, it runs the local loader instead. Both loaders sort by numeric id, fill the adapter and
 * report the first id as seen, and download notifications later add single items on the handler's
 * thread.
 */
package com.mitevan.view.Announcements;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.AnnouncementController;
import com.mitevan.controller.WebserviceController;
import com.mitevan.model.Announcement;
import com.mitevan.model.WebservicesModel.WebservicesResponse;
import com.mitevan.utilities.CachingComponents.AsyncTask;
import com.mitevan.utilities.ConnectionDetector;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.view.BaseFragment;
import com.mitevan.view.BlaBlaHome;
import com.mitevan.view.RecyclerViewActions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * Lets the permissions library pair the annotated methods below with
 * AnnouncementsFragmentPermissionsDispatcher, which does the check and routes the result back to
 * this fragment.
 */
@RuntimePermissions
public class AnnouncementsFragment extends BaseFragment implements RecyclerViewActions,
		View.OnClickListener, NotificationCenter.NotificationCenterDelegate {

	public static int savedListTop = -1;
	public static int savedPosition = -1;

	/**
	 * Created on the thread that runs the lifecycle callbacks, so anything posted to it runs
	 * there; notification and network results use it to get back onto that thread.
	 */
	public Handler handler;
	RecyclerView announcementsRecyclerView;
	ImageView back;

	String mCurFilter;
	public ProgressBar progressBar;

	TextView toolbar_middle_title;
	public AnnouncementsAdapter mAdapter;
	LinearLayoutManager mLayoutManager;
	SwipeRefreshLayout swipeRefreshLayout;
	ImageView emptyIcon;
	TextView noAnnouncementTxt;


	/**
	 * The bottom-sheet flag travels in the arguments bundle, which onCreate reads back, so the
	 * fragment must be built here or getArguments() in onCreate has nothing to read.
	 */
	public static AnnouncementsFragment newInstance(boolean isBottomsheet) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isBottomSheet", isBottomsheet);
		AnnouncementsFragment announcementsFragment = new AnnouncementsFragment();
		announcementsFragment.setArguments(bundle);
		return announcementsFragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isBottomSheet = getArguments().getBoolean("isBottomSheet");
		handler = new Handler();
		// Paired with removeObserver in onDestroy, so the observer spans the whole fragment
		// lifetime rather than only its view's.
		NotificationCenter.getInstance().addObserver(this, NotificationCenter.didDownloadAnnouncement);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
		// Inflated without a parent, so no layout params from the container are applied; the
		// returned view is attached by the fragment system.
		View announcementsFragment = inflater.inflate(R.layout.announcements, null, false);
		return announcementsFragment;
	}

	@Override
	public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {

		// Any failure while binding views or starting the load is only logged, which can leave the
		// screen partly set up.
		try {
			handler = new Handler();
			initializeRecyclerView(view);
			back = (ImageView) view.findViewById(R.id.back);

			noAnnouncementTxt = (TextView) view.findViewById(R.id.no_announcement_txt);


			progressBar = (ProgressBar) view.findViewById(R.id.progress);
			emptyIcon = (ImageView) view.findViewById(R.id.emptyIcon);
			// The empty-state views start hidden and the spinner visible until one of the loaders
			// finishes.
			showEmptyView(false);


			back.setOnClickListener(this);
			progressBar.setVisibility(View.VISIBLE);

			toolbar_middle_title = (TextView) view.findViewById(R.id.toolbar_middle_title);

			// Must run after the views are bound, because the loaders' onPostExecute uses
			// progressBar, mAdapter and the empty-state views.
			setAdapter();
		} catch (Exception e) {
			Log.exception(e);
		}
	}

	public void showEmptyView(boolean show) {
		if (show) {
			emptyIcon.setVisibility(View.VISIBLE);
			noAnnouncementTxt.setVisibility(View.VISIBLE);
		} else {
			emptyIcon.setVisibility(View.GONE);
			noAnnouncementTxt.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didDownloadAnnouncement);
	}


	@Override
	public String getTagText() {
		return null;
	}

	@Override
	public void onEmojiLoaded() {

	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
			case R.id.back:
				onBackPressed();
				break;
		}
	}

	@Override
	public void listItemOnClick(final View view, final int position, final boolean isLong) {

	}

	@Override
	public boolean onLongClick(final View view, final int position) {
		return false;
	}

	@Override
	public boolean onBackPressed() {
		// Inside a bottom sheet, back collapses the host's sheet and clears its selected fragment
		// instead of popping the back stack; both branches return true.
		if (isBottomSheet) {
			((BlaBlaHome) hostActivityInterface).bottomSheetBehavior.setState(
					BottomSheetBehavior.STATE_COLLAPSED);
			((BlaBlaHome) hostActivityInterface).selectedBottomsheetFragment = null;
		} else {
			hostActivityInterface.popBackStack(false);
		}
		return true;
	}

	public void initializeRecyclerView(View view) {
		announcementsRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerAnnouncements);
		announcementsRecyclerView.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(getActivity());
		announcementsRecyclerView.setLayoutManager(mLayoutManager);
		announcementsRecyclerView.setItemAnimator(new DefaultItemAnimator());

		// The adapter starts empty and is filled later by setData or addWithSort.
		mAdapter = new AnnouncementsAdapter(this);
		announcementsRecyclerView.setAdapter(mAdapter);
	}

	public void setAdapter() {
		// Online it loads remotely behind the storage permission check; offline it reads the local
		// store at once.
		if (ConnectionDetector.checkNetworkAvailability()) {
			AnnouncementsFragmentPermissionsDispatcher.loadAnnouncementsWithCheck(AnnouncementsFragment.this);
		} else {

			new getLocalAnnouncementData().execute();

		}
	}

	@NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
	public void loadAnnouncements() {
		new getRemoteAnnouncementData().execute();
	}

	@OnPermissionDenied({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
	public void onStoragePermissionDenied() {
		new getLocalAnnouncementData().execute();
	}


	/**
	 * Reads stored announcements and sorts them off the main thread, then applies the result in
	 * onPostExecute.
	 */
	public class getLocalAnnouncementData extends AsyncTask<Void, Void, ArrayList<Announcement>> {
		@Override
		protected ArrayList<Announcement> doInBackground(final Void... params) {
			ArrayList<Announcement> announcementsResult = AnnouncementController.getLocalAnnouncements();
			// Sorts descending by numeric id: ids "3", "10", "7" become 10, 7, 3, whereas a
			// descending string sort would give "7", "3", "10". Every id must parse as an int.
			Collections.sort(announcementsResult, new Comparator<Announcement>() {
				@Override
				public int compare(final Announcement o1, final Announcement o2) {
					int a = Integer.parseInt(o1.announcementId);
					int b = Integer.parseInt(o2.announcementId);
					if (a < b) {
						return 1;
					} else if (a > b) {
						return -1;
					} else {
						return 0;
					}
				}
			});
			return announcementsResult;
		}

		@Override
		protected void onPostExecute(final ArrayList<Announcement> announcements) {
			// After the sort the first item has the highest id, and that id is the one reported as
			// seen.
			if (announcements.size() > 0) {
				progressBar.setVisibility(View.GONE);
				showEmptyView(false);
				mAdapter.setData(announcements);
				setSeenAnnouncemment(Integer.parseInt(announcements.get(0).announcementId));
			} else {
				progressBar.setVisibility(View.GONE);
				showEmptyView(true);
			}
		}
	}

	/**
	 * Same flow as the local loader but reads from the server, and it hides the spinner before
	 * choosing between the list and the empty view.
	 */
	public class getRemoteAnnouncementData extends AsyncTask<Void, Void, ArrayList<Announcement>> {
		@Override
		protected ArrayList<Announcement> doInBackground(final Void... params) {
			ArrayList<Announcement> announcementsResult = AnnouncementController.getRemoteAnnouncements();
			Collections.sort(announcementsResult, new Comparator<Announcement>() {
				@Override
				public int compare(final Announcement o1, final Announcement o2) {
					int a = Integer.parseInt(o1.announcementId);
					int b = Integer.parseInt(o2.announcementId);
					if (a < b) {
						return 1;
					} else if (a > b) {
						return -1;
					} else {
						return 0;
					}
				}
			});
			return announcementsResult;
		}

		@Override
		protected void onPostExecute(final ArrayList<Announcement> announcements) {

			progressBar.setVisibility(View.GONE);
			if (announcements.size() > 0) {
				showEmptyView(false);
				mAdapter.setData(announcements);
				setSeenAnnouncemment(Integer.parseInt(announcements.get(0).announcementId));
			} else
				showEmptyView(true);
		}
	}


	@Override
	public void didReceivedNotification(final int id, final Object... args) {
		// Posting to the handler makes the adapter and view changes run on the handler's thread,
		// not on the notifier's.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (id == NotificationCenter.didDownloadAnnouncement) {
					Announcement announcement = (Announcement) args[0];
					mAdapter.addWithSort(announcement);
					showEmptyView(false);
					// Reports whatever sits at index 0 after the insert, in line with the loaders,
					// which report their first item.
					setSeenAnnouncemment(Integer.parseInt(mAdapter.announcements.get(0).announcementId));
				}
			}
		});
	}

	/**
	 * Runs the request on its own thread so the network call stays off the handler's thread. Only
	 * a response whose id is "0" marks announcements seen and clears the host's unread flag.
	 */
	public void setSeenAnnouncemment(final int announcementId) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				WebservicesResponse webResponse = WebserviceController.getInstance().seenAnnouncemment(String.valueOf(announcementId));
				if (webResponse != null && webResponse.id != null) {
					if (webResponse.id.equals(0 + "")) {
						Announcement.updateSeen();
						handler.post(new Runnable() {
							@Override
							public void run() {
								// The activity may be gone or finishing by the time the request
								// returns, so the navigation update is skipped then.
								if (getActivity() != null && !getActivity().isFinishing()) {
									((BlaBlaHome) getActivity()).showUnreadAnnouncement = false;
									((BlaBlaHome) getActivity()).navigationAdapter.notifyDataSetChanged();
								}
							}
						});
					}
				}
			}
		});
		thread.start();
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
		// Hands the result to the dispatcher, which calls either loadAnnouncements or
		// onStoragePermissionDenied.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		AnnouncementsFragmentPermissionsDispatcher.onRequestPermissionsResult(AnnouncementsFragment.this, requestCode, grantResults);
	}
}
