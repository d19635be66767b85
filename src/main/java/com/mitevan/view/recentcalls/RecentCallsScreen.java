/*
 * Shows a list of recent calls and voice messages, with a bottom-sheet keypad, a floating dial
 * button, toolbar shortcuts and a banner counting active conferences. setAdapter reloads the list
 * by starting a background thread that reads the recent entries and the active conference count.
 * That thread then posts to the main-thread handler, which updates the banner and the empty view,
 * puts a "today" header in front, hands the data to the adapter and restores the scroll position.
 * Reloads happen on resume, on conference notifications and after deletions. Voice message
 * callbacks change matching rows in place. The bottom sheet's state and the host activity's
 * keyPadOpened flag decide which fragment the host treats as selected and whether the dial button
 * shows.
 */
package com.mitevan.view.RecentCalls;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.core.view.GestureDetectorCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.CallController;
import com.mitevan.controller.GSMVoiceMessageController;
import com.mitevan.controller.GSMVoiceMessageListener;
import com.mitevan.controller.NotificationHandler;
import com.mitevan.controller.RecentController;
import com.mitevan.controller.UserController;
import com.mitevan.model.Call;
import com.mitevan.model.GSMVoiceMessage;
import com.mitevan.model.Recent;
import com.mitevan.model.UserProfile;
import com.mitevan.model.WebservicesModel.FileResponse;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.view.BlaBlaHome;
import com.mitevan.view.BundlesFragmnet;
import com.mitevan.view.ConferenceCalls.ActiveConferenceCallsScreen;
import com.mitevan.view.DrawerItemBaseFragment;
import com.mitevan.view.MinicallsFragment;
import com.mitevan.view.NewDialer.NewDialerFragment;
import com.mitevan.view.RecentChatFragment;
import com.mitevan.view.ScrollAwareFABBehavior;

import java.util.ArrayList;

/**
 * Registers itself in three ways: as the voice message file listener between onResume and onPause,
 * as a conference notification observer, and as an item touch listener on the list so it can
 * detect taps and long presses.
 */
public class RecentCallsScreen extends DrawerItemBaseFragment implements GSMVoiceMessageListener, View.OnClickListener, RecyclerView.OnItemTouchListener, NotificationCenter.NotificationCenterDelegate {
    /**
     * Returned by getTagText, so the host can identify this screen.
     */
    public static final String tag = "RecentCallsScreen";
    public FloatingActionButton dial;
    /**
     * Static, so every instance shares it; it starts at -1 and is not changed anywhere in this
     * class.
     */
    public static int expandedPosition = -1;

    RecyclerView recentList;
    LinearLayoutManager mLayoutManager;
    RecentCallsAdapter adapter;
    /**
     * Replaced as a whole by AdapterThread on each reload; the main-thread step may insert a
     * header at index 0, and the delete dialogs remove entries from it.
     */
    ArrayList<Recent> recents;
    /**
     * Filled once in init with the dial button's on-screen x and y.
     */
    int[] addBtnLocation;
    ImageView open_menu;
    GestureDetectorCompat gestureDetector;
    RelativeLayout emptyView;
    LinearLayout miniCall, call_bundles;
    RelativeLayout activeConferencesView;
    /**
     * Written by AdapterThread off the main thread, then read in the runnable it posts to the
     * handler.
     */
    int activeConferences = 0;
    TextView activeConferencesNumber;
    /**
     * Created in init, so it is bound to the main thread's looper and every post runs there.
     */
    Handler handler;
    AppCompatImageView searchIcon;
    ImageView toolbarIcon;
    TextView toolbarMiddleTitle;
    LinearLayout toolbarTitle;
    public TextView newEvents;
    FrameLayout keyPad;
    public BottomSheetBehavior bottomSheetBehavior;
    /**
     * Created in onCreate and placed into the bottom-sheet container by initBottomSheet.
     */
    public NewDialerFragment keyPadFragment;

    boolean firstTimeTutorials, firstTimeCallTutorials;
    /**
     * Holds the root view passed to init.
     */
    View listCallsTutorialsView;

    /**
     * Creates the fragment without an arguments bundle.
     */
    public static RecentCallsScreen newInstance() {
        RecentCallsScreen recentCallsScreen = new RecentCallsScreen();
        return recentCallsScreen;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the view exists so that initBottomSheet, which runs from onViewCreated,
        // has a fragment to place in the sheet.
        keyPadFragment = NewDialerFragment.newInstance(true, "");
        hostActivityInterface.setSelectedFragment(this);
        // The conference-end observer is added here and removed in onDestroy, so it stays active
        // while the fragment is stopped. The active-conference observer is only active between
        // onStart and onStop.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didReceivedConferenceEndCallEvent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Removed again in onStop.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didReceivedActiveConferenceEvent);
    }

    @Override
    public void onStop() {
        super.onStop();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didReceivedActiveConferenceEvent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the keypad state kept on the host activity. When the keypad is open, the dial
        // button slides down 100dp over 300 ms, the sheet expands and the keypad becomes the
        // selected fragment. Otherwise the sheet collapses and this screen is selected.
        if (((BlaBlaHome) getActivity()).keyPadOpened == true) {
            dial.animate().setDuration(300).translationY(AndroidUtilities.dp(100)).setInterpolator(new AccelerateDecelerateInterpolator()).start();
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            hostActivityInterface.setSelectedFragment(keyPadFragment);
        } else {
            // A zero duration snaps the button back to its resting place without a visible
            // animation.
            dial.animate().translationY(0).setDuration(0).setInterpolator(new AccelerateDecelerateInterpolator()).start();
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            hostActivityInterface.setSelectedFragment(this);
        }
        // The listener added here is removed in onPause, so voice message callbacks only reach the
        // visible screen.
        GSMVoiceMessageController.getInstance().addFileListener(this);
        // Reloads the list on every resume, which also refreshes the conference banner.
        setAdapter();
        ((BlaBlaHome) hostActivityInterface).unSeenCalls = 0;
        Call.makeCallsSeen();
        NotificationHandler.removeNotifyAcitveConferences();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent and not attached; the fragment manager adds the returned
        // view.
        return inflater.inflate(R.layout.recent_calls_screen, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // init needs the inflated view; the handler, adapter and bottom sheet it creates must
        // exist before onResume calls setAdapter.
        init(view);
    }

    public void init(View view) {
        // The search icon is hidden but still gets this listener; onClick has no case for its id,
        // so a click on it falls to the default branch and does nothing.
        searchIcon = (AppCompatImageView) view.findViewById(R.id.searchIcon);
        searchIcon.setVisibility(View.INVISIBLE);
        searchIcon.setOnClickListener(this);

        toolbarIcon = (ImageView) view.findViewById(R.id.toolbar_Icon);
        newEvents = (TextView) view.findViewById(R.id.newEvents);
        toolbarTitle = (LinearLayout) view.findViewById(R.id.toolbar_title);
        toolbarMiddleTitle = (TextView) view.findViewById(R.id.toolbar_middle_title);
        handler = new Handler();

        toolbarIcon.setImageResource(R.drawable.chats_icon);
        toolbarMiddleTitle.setText(R.string.calls);

        // Shows the host's unread-message count as a badge. When the count is zero or less, the
        // badge is hidden and its text cleared.
        if (((BlaBlaHome) hostActivityInterface).unReadMessages > 0) {
            newEvents.setVisibility(View.VISIBLE);
            newEvents.setText(String.valueOf(((BlaBlaHome) hostActivityInterface).unReadMessages));
        } else {
            newEvents.setVisibility(View.GONE);
            newEvents.setText("");
        }

        toolbarTitle.setOnClickListener(this);
        open_menu = (ImageView) view.findViewById(R.id.open_menu);
        open_menu.setOnClickListener(this);

        miniCall = (LinearLayout) view.findViewById(R.id.miniCall);
        miniCall.setOnClickListener(this);
        call_bundles = (LinearLayout) view.findViewById(R.id.call_bundles);
        call_bundles.setOnClickListener(this);

        activeConferencesView = (RelativeLayout) view.findViewById(R.id.activeConferences);
        activeConferencesView.setOnClickListener(this);

        activeConferencesNumber = (TextView) view.findViewById(R.id.number);

        // The adapter is created before the list is set up; setAdapter returns early while it is
        // still null.
        adapter = new RecentCallsAdapter(this, getActivity());
        emptyView = (RelativeLayout) view.findViewById(R.id.contactsEmptyView);

        dial = (FloatingActionButton) view.findViewById(R.id.dial);

        addBtnLocation = new int[2];
        dial.getLocationOnScreen(addBtnLocation);
        dial.setOnClickListener(this);

        // Attaches the keypad fragment and sets up the sheet before the list, so
        // bottomSheetBehavior exists by the time onResume uses it.
        initBottomSheet(view);

        recentList = (RecyclerView) view.findViewById(R.id.recentList);
        recentList.setAdapter(adapter);
        // Tells RecyclerView that item changes do not resize the list itself, so it can skip some
        // layout passes.
        recentList.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recentList.setLayoutManager(mLayoutManager);
        recentList.setItemAnimator(new DefaultItemAnimator());
        // Each touch on the list is passed through onInterceptTouchEvent to the gesture detector
        // created next.
        recentList.addOnItemTouchListener(this);
        gestureDetector = new GestureDetectorCompat(getActivity(), new RecyclerViewDemoOnGestureListener());
        // Banner rule: hidden when CONNECTION_STATUS equals 3; otherwise shown only if an account
        // is logged in and its country code differs from "971", else hidden. viewListener applies
        // the same rule when the connection is lost.
        if (UserController.CONNECTION_STATUS == 3) {
            ((BlaBlaHome) hostActivityInterface).connectionStatus.setVisibility(View.GONE);
        } else if (UserProfile.loggedInAccount != null && !UserProfile.loggedInAccount.countryCode.equals("971")) {
            ((BlaBlaHome) hostActivityInterface).connectionStatus.setVisibility(View.VISIBLE);
        } else {
            ((BlaBlaHome) hostActivityInterface).connectionStatus.setVisibility(View.GONE);
        }

        // Expects the dial button's CoordinatorLayout behavior to be a ScrollAwareFABBehavior and
        // the activity to implement its ScrollInterface; either cast throws ClassCastException if
        // the layout or the host differs.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) dial.getLayoutParams();
        ScrollAwareFABBehavior behavior = (ScrollAwareFABBehavior) layoutParams.getBehavior();
        behavior.setScrollInterface((ScrollAwareFABBehavior.ScrollInterface) getActivity());

        listCallsTutorialsView = view;
    }

    public void initBottomSheet(View view) {
        keyPad = (FrameLayout) view.findViewById(R.id.keyPadBottomSheet);
        // Puts the keypad fragment into the sheet container with the child fragment manager, so it
        // belongs to this fragment.
        getChildFragmentManager().beginTransaction().replace(R.id.keyPadBottomSheet, keyPadFragment).commit();

        keyPad.setClickable(true);
        bottomSheetBehavior = BottomSheetBehavior.from(keyPad);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // With a peek height of zero, the collapsed sheet is hidden completely and only the
        // expanded state shows the keypad.
        bottomSheetBehavior.setPeekHeight(0);

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Expanded: the keypad becomes the selected fragment and the dial button slides
                // down 100dp over 300 ms.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    hostActivityInterface.setSelectedFragment(keyPadFragment);
                    if (dial != null) {
                        dial.animate().setDuration(300).translationY(AndroidUtilities.dp(100)).setInterpolator(new AccelerateDecelerateInterpolator()).start();
                        // The 330 ms delay is longer than the 300 ms slide, so the button is set
                        // to GONE only after it has moved out of view.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dial.setVisibility(View.GONE);
                            }
                        }, 330);
                    }
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    // Collapsed: this screen becomes selected again, the dial button is made
                    // visible on the next handler turn and slides back up, the host flag is
                    // cleared, and the keypad's back() is called.
                    hostActivityInterface.setSelectedFragment(RecentCallsScreen.this);
                    if (dial != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dial.setVisibility(View.VISIBLE);
                            }
                        });
                        dial.animate().translationY(0).setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).start();
                    }
                    ((BlaBlaHome) getActivity()).keyPadOpened = false;
                    keyPadFragment.back();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared here; the sheet callback checks dial for null before animating it.
        dial = null;
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didReceivedConferenceEndCallEvent);
    }

    @Override
    public void onPause() {
        super.onPause();
        GSMVoiceMessageController.getInstance().removeFileListener(this);
    }

    @Override
    public String getTagText() {
        return tag;
    }

    @Override
    public void onEmojiLoaded() {

    }

    /**
     * Returns true only when the sheet was expanded, after collapsing it and clearing the host's
     * keypad flag. In every other case it returns false, so the host handles back itself.
     */
    @Override
    public boolean onBackPressed() {
        boolean isHandled = false;
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            ((BlaBlaHome) getActivity()).keyPadOpened = false;
            keyPadFragment.back();
            isHandled = true;
        }
        return isHandled;
    }

    @Override
    public void onReceiveGSMVoiceMessageUploadResponse(FileResponse fileResponse, final int voiceMessageID) {

    }

    /**
     * Walks the adapter from its last row to its first and stops at the first voice message whose
     * id matches. It copies the new status into that row and posts a full refresh to the main
     * thread. Any exception is logged and not rethrown.
     */
    @Override
    public void onReceiveGSMVoiceMessageResponse(GSMVoiceMessage gsmVoiceMessage) {
        try {
            Log.d("devuser", "///////////////////////////////////////////////");
            Log.d("devuser", "onReceiveGSMVoiceMessageResponse");
            // Nothing to update before the list or adapter exists or while the adapter is empty.
            if (recentList == null || adapter == null || adapter.getItemCount() == 0)
                return;
            for (int i = adapter.getItemCount() - 1; i >= 0; i--) {
                if (adapter.getItem(i) instanceof GSMVoiceMessage) {
                    if (gsmVoiceMessage.id == adapter.getItem(i).id) {
                        ((GSMVoiceMessage) adapter.getItem(i)).status = gsmVoiceMessage.status;
                        // Posted to the main-thread handler, because adapter notifications change
                        // views.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                        break;
                    }
                }
            }
        } catch (Exception exc) {
            com.mitevan.utilities.Log.exception(exc);
        }
    }

    @Override
    public void onUploadProgressUpdatedMiniCall(final int progress, final int voiceMessageID) {
        try {
            Log.d("devuser", "onUploadProgressUpdatedMiniCall");
            if (recentList == null || adapter == null || adapter.getItemCount() == 0)
                return;
            for (int i = adapter.getItemCount() - 1; i >= 0; i--) {
                if (adapter.getItem(i) instanceof GSMVoiceMessage) {
                    if (voiceMessageID == adapter.getItem(i).id) {
                        Log.d("devuser", "progress is==> " + progress);
                        ((GSMVoiceMessage) adapter.getItem(i)).progress = progress;
                        ((GSMVoiceMessage) adapter.getItem(i)).status = 6;
                        // A final copy of the loop index, so the posted runnable sees the position
                        // that matched.
                        final int position = i;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemChanged(position);
                            }
                        });
                        break;
                    }
                }
            }
        } catch (Exception exc) {
            com.mitevan.utilities.Log.exception(exc);
        }

    }

    /**
     * Dispatches on the clicked view's id; ids without a case, including the search icon, do
     * nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The toolbar title switches the host to the recent chats screen.
            case R.id.toolbar_title:
                ((BlaBlaHome) hostActivityInterface).showDrawerItemFragment(RecentChatFragment.newInstance(), false, true);
                break;
            case R.id.open_menu:
                try {
                    // Opens the drawer from the left, or from the right when AndroidUtilities
                    // reports Arabic. Any failure is logged and not rethrown.
                    if (!AndroidUtilities.isArabic()) {
                        ((BlaBlaHome) drawerActivityInterface).drawer.openDrawer(Gravity.LEFT);
                    } else
                        ((BlaBlaHome) drawerActivityInterface).drawer.openDrawer(Gravity.RIGHT);
                } catch (Exception exc) {
                    com.mitevan.utilities.Log.exception(exc);
                }
                break;
            case R.id.call_bundles:
                hostActivityInterface.addFragment(BundlesFragmnet.newInstance(), true, false);
                break;
            case R.id.miniCall:
                hostActivityInterface.addFragment(MinicallsFragment.newInstance(-1, ""), true, false);
                break;
            // Sets the host flag before expanding; the sheet's expanded callback then hides the
            // dial button and selects the keypad.
            case R.id.dial:
                ((BlaBlaHome) getActivity()).keyPadOpened = true;
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
            case R.id.activeConferences:
                hostActivityInterface.addFragment(ActiveConferenceCallsScreen.newInstance(), true, false);
                break;
            default:
                break;
        }
    }

    /**
     * Feeds every intercepted event to the gesture detector but returns false, so the list still
     * scrolls and its rows still get their touches.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        this.gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * Stores the progress dialog on the host activity so it can be dismissed from there. The
     * dialog is indeterminate and cannot be cancelled by the user.
     */
    public void showDialog() {
        ((BlaBlaHome) getActivity()).dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_please_wait), true, false);
    }

    /**
     * Callbacks are posted to the main-thread handler. Only the active-conference and
     * conference-end ids trigger a reload.
     */
    @Override
    public void didReceivedNotification(final int id, Object... args) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (id == NotificationCenter.didReceivedActiveConferenceEvent || id == NotificationCenter.didReceivedConferenceEndCallEvent) {
                    setAdapter();
                }
            }
        });
    }

    /**
     * Empty body, so a confirmed single tap on a row has no effect beyond the gesture detector.
     */
    public void callItemClicked(View view, int position) {
    }

    /**
     * Acts only on Call or GSMVoiceMessage rows; the date header rows added by AdapterThread are
     * plain Recent objects and get no dialog. It offers deleting one record or all records, each
     * behind a yes/no confirmation.
     */
    public void onLongClick(View v, final int position) {
        if (adapter.getItem(position) instanceof Call || adapter.getItem(position) instanceof GSMVoiceMessage) {
            final CharSequence[] items;
            final Recent selected = adapter.getItem(position);
            items = new CharSequence[]{getString(R.string.delete_this_record), getString(R.string.delete_all_records)};
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {

                    // The choice is found by comparing the picked label with the string resource,
                    // not by index.
                    if (items[item].equals(getString(R.string.delete_this_record))) {
                        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                        alertDialog.setTitle(getActivity().getString(R.string.delete_record));
                        alertDialog.setMessage(getActivity().getString(R.string.delete_record_confirmation));
                        alertDialog.setPositiveButton(getActivity().getString(R.string.dialog_yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Uses the entry captured at long-press time, so a reload
                                        // in between does not change which record is deleted.
                                        Recent recent = selected;
                                        // A grouped call entry deletes every call in its group,
                                        // removing each from recents, and then deletes the entry's
                                        // own id. Example: an entry with two grouped calls issues
                                        // three deletes.
                                        if (recent instanceof Call) {
                                            if (recent.groupedRecent.size() > 0) {
                                                for (int i = 0; i < recent.groupedRecent.size(); i++) {
                                                    Call call = new Call();
                                                    call.id = recent.groupedRecent.get(i).id;
                                                    call.delete();
                                                    recents.remove(recent.groupedRecent.get(i));
                                                }
                                                Call call = new Call();
                                                call.id = recent.id;
                                                call.delete();
                                            } else {
                                                Call call = new Call();
                                                call.id = recent.id;
                                                call.delete();
                                            }
                                        } else if (recent instanceof GSMVoiceMessage) {
                                            // Deletes through a fresh object that carries only the
                                            // id, as the call branch does.
                                            GSMVoiceMessage gsmVoiceMessage = new GSMVoiceMessage();
                                            gsmVoiceMessage.id = recent.id;
                                            gsmVoiceMessage.delete();
                                        }
                                        // After removing the entry locally, setAdapter reloads the
                                        // list from storage on a background thread. The notify
                                        // that follows redraws the adapter's current data before
                                        // that reload finishes.
                                        recents.remove(recent);
                                        setAdapter();
                                        adapter.notifyDataSetChanged();
                                    }
                                });

                        alertDialog.setNegativeButton(getString(R.string.dialog_no),
                                null);
                        alertDialog.create().show();
                    } else if (items[item].equals(getString(R.string.delete_all_records))) {
                        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                        alertDialog.setTitle(R.string.delete_record);
                        alertDialog.setMessage(getString(R.string.delete_all_records_confirmation));
                        alertDialog.setPositiveButton(getString(R.string.dialog_yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deletes all stored calls and all voice messages, then
                                        // clears the local list before reloading.
                                        Call call = new Call();
                                        call.deleteAll();
                                        GSMVoiceMessage gsmVoiceMessage = new GSMVoiceMessage();
                                        gsmVoiceMessage.deleteAll();
                                        recents.clear();
                                        setAdapter();
                                        adapter.notifyDataSetChanged();
                                    }
                                });

                        alertDialog.setNegativeButton(getString(R.string.dialog_no),
                                null);
                        alertDialog.create().show();
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Connected hides the banner. When disconnected, the banner shows only if an account is logged
     * in and its country code is not "971". Any exception is logged and not rethrown.
     */
    public void viewListener(boolean isConnected) {
        try {
            if (isConnected) {
                ((BlaBlaHome) hostActivityInterface).connectionStatus.setVisibility(View.GONE);
            } else {
                if (UserProfile.loggedInAccount != null && !UserProfile.loggedInAccount.countryCode.equals("971"))
                    ((BlaBlaHome) hostActivityInterface).connectionStatus.setVisibility(View.VISIBLE);
                else
                    ((BlaBlaHome) hostActivityInterface).connectionStatus.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            com.mitevan.utilities.Log.exception(ex);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Looks up the row under a confirmed single tap and passes it, with its adapter position, to
     * callItemClicked. In both branches it returns whatever the base listener returns.
     */
    private class RecyclerViewDemoOnGestureListener extends GestureDetector
            .SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {
            boolean returnValue = false;
            View view = recentList.findChildViewUnder(e.getX(), e.getY());
            if (view == null) {
                returnValue = super.onSingleTapConfirmed(e);
            } else {
                callItemClicked(view, recentList.getChildAdapterPosition(view));
                returnValue = super.onSingleTapConfirmed(e);
            }
            return returnValue;
        }
    }

    /**
     * Returns early when the adapter is not created yet or the fragment is detached, because the
     * reload needs both.
     */
    public void setAdapter() {
        if (adapter == null || getActivity() == null) return;
        new AdapterThread(this).start();
    }

    /**
     * Static nested class that keeps an explicit reference to the fragment, used for the load and
     * for the posted UI update.
     */
    private static class AdapterThread extends Thread {
        private RecentCallsScreen recentCallsListFragment;

        public AdapterThread(RecentCallsScreen callsFragment) {
            this.recentCallsListFragment = callsFragment;
        }

        @Override
        public void run() {
            try {
                // If loading fails, the exception is logged and recents and activeConferences keep
                // their previous values.
                recentCallsListFragment.recents = RecentController.getInstance().getAllRecent();
                recentCallsListFragment.activeConferences = Call.getActiveConferences().size();
            } catch (Exception exc) {
                com.mitevan.utilities.Log.exception(exc);
            }
            // All view changes are posted to the fragment's main-thread handler.
            recentCallsListFragment.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Skips the UI update once the fragment is detached or its activity is
                    // finishing.
                    if (recentCallsListFragment.getActivity() != null && !recentCallsListFragment.getActivity().isFinishing()) {
                        if (recentCallsListFragment.activeConferences > 0) {
                            // Hides the banner while the current call has callType 2 and a
                            // non-empty callId, even if conferences are active. Otherwise it shows
                            // the count, so 2 active conferences and no such call show "2".
                            if (CallController.getInstance().currentCall != null && CallController.getInstance().currentCall.callType == 2 &&
                                    CallController.getInstance().currentCall.callId != null && !CallController.getInstance().currentCall.callId.isEmpty()) {
                                recentCallsListFragment.activeConferencesView.setVisibility(View.GONE);
                                recentCallsListFragment.activeConferencesNumber.setText("");
                            } else {
                                recentCallsListFragment.activeConferencesView.setVisibility(View.VISIBLE);
                                recentCallsListFragment.activeConferencesNumber.setText("" + recentCallsListFragment.activeConferences);
                            }
                        } else {
                            recentCallsListFragment.activeConferencesView.setVisibility(View.GONE);
                            recentCallsListFragment.activeConferencesNumber.setText("");
                        }

                        // Read before the data is swapped and restored after setData, so a reload
                        // keeps the first fully visible row in place.
                        int savedPosition = recentCallsListFragment.mLayoutManager.findFirstCompletelyVisibleItemPosition();
                        if (recentCallsListFragment.recents.isEmpty()) {
                            recentCallsListFragment.recentList.setVisibility(View.GONE);
                            recentCallsListFragment.emptyView.setVisibility(View.VISIBLE);
                        } else {
                            recentCallsListFragment.recentList.setVisibility(View.VISIBLE);
                            recentCallsListFragment.emptyView.setVisibility(View.GONE);
                            // put a "today" header in front when the list starts directly with an entry
                            if (recentCallsListFragment.recents.get(0) instanceof com.mitevan.model.Call || recentCallsListFragment.recents.get(0) instanceof GSMVoiceMessage) {
                                // The header is a bare Recent with only Date set, so onLongClick's
                                // type check skips it.
                                Recent date = new Recent();
                                date.Date = recentCallsListFragment.getActivity().getString(R.string.today);
                                recentCallsListFragment.recents.add(0, date);

                            }
                        }

                        recentCallsListFragment.adapter.setData(recentCallsListFragment.recents);
                        recentCallsListFragment.mLayoutManager.scrollToPosition(savedPosition);
                    }
                }
            });
        }
    }

}
