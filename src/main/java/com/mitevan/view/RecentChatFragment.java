/*
 * Shows the user's recent conversations from the host activity's shared allRecentChats list, with
 * a search filter, per-row actions and a bottom sheet that holds a contacts fragment. onCreate
 * builds the background executor, the main-thread handler and the adapter. onViewCreated then
 * wires the toolbar, the sheet and the floating add button, calls initializeRecyclerView and
 * finally setAdapter, which reads the host list. Row taps come back through listItemOnClick and
 * onLongClick and go to the delete, leave, mute, call or open-chat paths. Chat-state updates and
 * missed-call notifications are posted to the handler, so they change the UI on the main thread.
 */
package com.mitevan.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.ChatController.ChatController;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.UserController;
import com.mitevan.controller.WebRTCPackage.LooperExecutor;
import com.mitevan.model.BroadCast;
import com.mitevan.model.Contact;
import com.mitevan.model.DataBaseCreator;
import com.mitevan.model.Group;
import com.mitevan.model.RecentChat;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.AnimatedFileDrawable;
import com.mitevan.utilities.ConnectionDetector;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.view.Contacts.NewContactsFragment;
import com.mitevan.view.common.base.AnimationType;
import com.mitevan.view.recentcalls.RecentCallsScreen;

import java.util.ArrayList;
import java.util.Date;

import org.jivesoftware.smackx.chatstates.ChatState;

/**
 * Implements the click, text, row-action, touch and notification interfaces itself, so this one
 * fragment is the listener registered on the toolbar views, the search field, the list and the
 * notification center.
 */
public class RecentChatFragment extends DrawerItemBaseFragment
		implements View.OnClickListener,
		TextWatcher,
		RecyclerViewActions,
		View.OnTouchListener,
		NotificationCenter.NotificationCenterDelegate
{
	public static String TAG_TEXT = "RecentChatFragment";
	RecyclerView recyclerView;
	RecentChatRecyclerAdapter adapter;
	Menu menu;
	View view;
	Button startNow;
	public FloatingActionButton add;
	public BottomSheetBehavior bottomSheetBehavior;
	FrameLayout contactsFrame;
	View emptyView;
	NewContactsFragment contactsFragment;
	ImageView exit_img;
	EditText search;
	ImageView open_menu;
	RelativeLayout search_layout;
	ImageView toolbarIcon;
	TextView newEvents;
	LinearLayout toolbarTitle;
	public boolean setAdapter = false;
	/**
	 * Filled in onViewCreated with the add button's on-screen x and y.
	 */
	int[] addBtnLocation;
	TextView toolbarMiddleTitle;
	ConnectionStatusView connectionStatusView;
	LinearLayoutManager mLayoutManager;
	/**
	 * Static, so the value is shared by every instance. -1 means no row is recorded; setAdapter
	 * stores the first fully visible row here and scrolls back to it after new data is set.
	 */
	public static int savedPosition = -1;
	/**
	 * Written to and read from the saved-state Bundle together with savedPosition.
	 */
	public static int savedListTop;
	AppCompatImageView searchIcon;
	/**
	 * True while the contacts sheet is collapsed; it makes the expanded branch of the sheet
	 * callback run once per opening rather than on every repeated EXPANDED event.
	 */
	public boolean buttunSheetCollapsed = true;
	public static RecentChatFragment newInstance()
	{
		return new RecentChatFragment();
	}
	int isprivateSingleAndGroup = -1;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// Registered here and removed in onDestroyView, so the subscription lasts exactly as long
		// as the view.
		NotificationCenter.getInstance().addObserver(this, NotificationCenter.didCallMissed);
		view = inflater.inflate(R.layout.recent_chat_fragment, null, false);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.normal("Logger", "onCreate start =>  " + new Date().toString());
		super.onCreate(savedInstanceState);
		// Started here and stopped in onDestroy; listItemOnClick uses it to clear unread counters
		// off the main thread.
		executor = new LooperExecutor();
		executor.requestStart();
		// onCreate runs on the main thread, so this Handler posts to the main looper;
		// handleChatState, didReceivedNotification and the sheet callback depend on that.
		handler = new Handler();
		// Built before the view exists so that initializeRecyclerView can attach it; the fragment
		// passes itself, as it implements RecyclerViewActions.
		adapter = new RecentChatRecyclerAdapter(this);
		Log.normal("Logger", "onCreate end =>  " + new Date().toString());
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		Log.normal("Logger", "onViewCreated start =>  " + new Date().toString());
		((BlaBlaHome) hostActivityInterface).updateUnSeenCalls();
		contactsFrame = (FrameLayout) view.findViewById(R.id.contactsBottomSheet);
		// View.setElevation exists only from API 21, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			final View toolBarView = view.findViewById(R.id.tool_bar);
			toolBarView.setElevation(AndroidUtilities.dp(5));
		}
		// Peek height 0 makes the collapsed sheet fully hidden; it is opened only by setting
		// STATE_EXPANDED from startNow, add or onResume.
		bottomSheetBehavior = BottomSheetBehavior.from(contactsFrame);
		bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
		bottomSheetBehavior.setPeekHeight(0);
		bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
		{
			@Override
			public void onStateChanged(@NonNull View bottomSheet, int newState)
			{
				// Example: a tap on add expands the sheet while the flag is true; the flag drops
				// to false, the button slides 100dp down over 300ms, the contacts list is filled,
				// and the button becomes GONE at 330ms, just after the slide ends.
				if (newState == BottomSheetBehavior.STATE_EXPANDED && buttunSheetCollapsed)
				{
					buttunSheetCollapsed = false;
					add.animate().setDuration(300).translationY(AndroidUtilities.dp(100)).setInterpolator(new AccelerateDecelerateInterpolator()).start();
					// contactsFragment is always created by the click handlers or onResume before
					// they expand the sheet.
					contactsFragment.setAdapter();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							add.setVisibility(View.GONE);
						}
					}, 330);
				}
				else if(newState == BottomSheetBehavior.STATE_COLLAPSED)
				{
					// On collapse the button comes back only when the host has chats, which
					// matches setAdapter hiding it for an empty list.
					buttunSheetCollapsed = true;
					if(!((BlaBlaHome) hostActivityInterface).allRecentChats.isEmpty()) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								add.setVisibility(View.VISIBLE);
							}
						});
						add.animate().translationY(0).setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).start();
					}
				}
			}

			@Override
			public void onSlide(@NonNull View bottomSheet, float slideOffset)
			{

			}
		});
		searchIcon = (AppCompatImageView) view.findViewById(R.id.searchIcon);
		searchIcon.setVisibility(View.VISIBLE);
		searchIcon.setOnClickListener(this);
		open_menu = (ImageView) view.findViewById(R.id.open_menu);
		exit_img = (ImageView) view.findViewById(R.id.exit_img);
		search = (EditText) view.findViewById(R.id.search);
		// Cleared before the text listener is attached at 200, so this reset does not start a
		// filter pass.
		search.setText("");
		search_layout = (RelativeLayout) view.findViewById(R.id.search_layout);
		search_layout.setVisibility(View.GONE);
		toolbarIcon = (ImageView) view.findViewById(R.id.toolbar_Icon);
		newEvents = (TextView) view.findViewById(R.id.newEvents);
		toolbarTitle = (LinearLayout) view.findViewById(R.id.toolbar_title);
		toolbarMiddleTitle = (TextView) view.findViewById(R.id.toolbar_middle_title);
		// The toolbar shows the calls icon; a tap on the title opens RecentCallsScreen in onClick.
		toolbarIcon.setImageResource(R.drawable.call_log_icon);
		toolbarMiddleTitle.setText(R.string.chats);
		// Example: 3 unseen calls make the badge visible with the text "3"; 0 hides it and clears
		// its text.
		if (((BlaBlaHome)hostActivityInterface).unSeenCalls > 0)
		{
			newEvents.setVisibility(View.VISIBLE);
			newEvents.setText(String.valueOf(((BlaBlaHome)hostActivityInterface).unSeenCalls));
		}
		else
		{
			newEvents.setVisibility(View.GONE);
			newEvents.setText("");
		}
		emptyView = view.findViewById(R.id.chatsEmptyView);
		toolbarTitle.setOnClickListener(this);
		open_menu.setOnClickListener(this);
		exit_img.setOnClickListener(this);
		search.addTextChangedListener(this);
		startNow = (Button) view.findViewById(R.id.startNow);
		// Creates the contacts fragment into the sheet container on the first tap only; later taps
		// reuse it, then expand the sheet.
		startNow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (contactsFragment == null)
				{
					contactsFragment = NewContactsFragment.newInstance();
					getChildFragmentManager().beginTransaction().replace(R.id.contactsBottomSheet, contactsFragment).commit();
				}
				bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

			}
		});
		add = (FloatingActionButton) view.findViewById(R.id.add);
		addBtnLocation = new int[2];
		add.getLocationOnScreen(addBtnLocation);
		// Same lazy creation and expansion as startNow, so either button opens the same sheet.
		add.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (contactsFragment == null)
				{
					contactsFragment = NewContactsFragment.newInstance();
					getChildFragmentManager().beginTransaction().replace(R.id.contactsBottomSheet, contactsFragment).commit();
				}
				bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

			}
		});
		// The host's connection bar is hidden only when CONNECTION_STATUS equals 3 and shown for
		// any other value.
		if (UserController.CONNECTION_STATUS == 3) {
			((BlaBlaHome) hostActivityInterface).connectionStatus.setVisibility(View.GONE);
		}
		else{
			((BlaBlaHome) hostActivityInterface).connectionStatus.setVisibility(View.VISIBLE);
		}
		// Restores the static scroll fields written by onSaveInstanceState; getInt gives 0 for a
		// missing key.
		if (savedInstanceState != null)
		{
			savedListTop = savedInstanceState.getInt("savedListTop");
			savedPosition = savedInstanceState.getInt("savedPosition");
		}
		// Must run before setAdapter, which uses recyclerView and mLayoutManager.
		initializeRecyclerView(view);
		// The layout must give add a ScrollAwareFABBehavior and the host activity must implement
		// its ScrollInterface; otherwise these casts throw.
		CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) add.getLayoutParams();
		ScrollAwareFABBehavior behavior = (ScrollAwareFABBehavior) layoutParams.getBehavior();
		behavior.setScrollInterface((ScrollAwareFABBehavior.ScrollInterface) getActivity());
		setAdapter();
		Log.normal("Logger", "onViewCreated end =>  " + new Date().toString());
	}

	public void initializeRecyclerView(View view)
	{
		recyclerView = (RecyclerView) view.findViewById(R.id.chatsList);
		// Tells RecyclerView that changes to its items do not change its own size.
		recyclerView.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(adapter);
		// onTouch always returns false, so the list still scrolls normally.
		recyclerView.setOnTouchListener(this);
	}

	/**
	 * Number of characters replaced by the last edit; it lets afterTextChanged react when the
	 * field is cleared.
	 */
	int textCountBeforeChange = 0;
	static boolean isGroip;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		// count is how many old characters are about to be replaced.
		textCountBeforeChange = count;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{

	}

	@Override
	public void afterTextChanged(Editable s)
	{
		ArrayList<RecentChat> allRecentChats = ((BlaBlaHome) hostActivityInterface).allRecentChats;
		// Example: typing "a" into an empty field gives s="a" and filters by "a"; deleting that
		// one character gives s="" but count 1, so the filter runs with ""; setting "" on an
		// already empty field runs nothing. The query is lowercased first.
		if ((!s.toString().isEmpty() || textCountBeforeChange > 0) && allRecentChats !=null && !allRecentChats.isEmpty())
			adapter.filter(allRecentChats, s.toString().toLowerCase());
	}

	/**
	 * Callers may be on any thread; the update is posted so that rows change on the main thread.
	 */
	public void handleChatState(final String from, final ChatState chatState)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
                try
                {
                    // Updates only the first row whose jid equals from; composing maps to typing,
                    // recording to recordingVoiceMsg, and any other state to normal.
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        if (from.equals(adapter.getItem(i).jid)) {

                            if (chatState.equals(ChatState.composing))
                                adapter.getItem(i).contactChatStatus = RecentChat.typing;
                            else if (chatState.equals(ChatState.recording))
                                adapter.getItem(i).contactChatStatus = RecentChat.recordingVoiceMsg;
                            else
                                adapter.getItem(i).contactChatStatus = RecentChat.normal;

                            break;
                        }
                    }
                    // Runs even when no row matched; any exception, such as from a null sender, is
                    // logged.
                    adapter.notifyDataSetChanged();
                }
                catch (Exception e)
                {
                    Log.exception(e);
                }
			}
		});
	}


	// Handle item actions (delete, mute, call) or go to the chat
	@Override
	public void listItemOnClick(View v, int position,boolean isPending)
	{
		// The clicked view's id picks the action; any view other than the delete, mute and call
		// areas opens the chat.
		try {
            final RecentChat chat = adapter.getItem(position);
            if (v.getId() == R.id.delete_layout)
            {
                // Type 1 goes to deleteContact and type 3 to deleteBroadCast. For type 2, a row
                // already marked isOut is deleted, otherwise the group is left; leaveGroup(jid,
                // position) sets isOut, so a later delete tap deletes that group.
                if (chat.participantType == 1)
                    deleteContact(position);
                else if (chat.participantType == 2)
                {
                    if (chat.isOut)
                        deleteGroup(position);
                    else
                        leaveGroup(position);
                }
                else if (chat.participantType == 3)
                    deleteBroadCast(position);
            } else if (v.getId() == R.id.mute_layout)
            {
                // Type 2 toggles the group; any other type, 3 included, toggles the contact.
                if (chat.participantType == 2)
                    muteGroup(position);
                else
                    muteContact(position);

            } else if (v.getId() == R.id.call_layout)
                    callContact(position);
                else {
                // The unread counter is cleared on the executor thread, so the database work stays
                // off the main thread.
                if (chat.unreadCount > 0)
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            ChatController.getInstance().removeUnreadCounter(chat.jid);
                        }
                    });

                if (BlaBlaHome.extraMessage == null && (BlaBlaHome.extraImage == null || BlaBlaHome.extraImage.size() <= 0)
                        && (BlaBlaHome.extraVideo == null || BlaBlaHome.extraVideo.size() <= 0) && (BlaBlaHome.extraContact == null || BlaBlaHome.extraContact.size() <= 0)) {
                    // Opens ChatFragment for this row's jid and participant type.
                    hostActivityInterface.addFragment(ChatFragment.newInstance(chat.jid, chat.participantType), true, false);
                }
                else {//for handle shared items
                    hostActivityInterface.addFragment(ChatFragment.newInstance(chat.jid, chat.participantType), true, false);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure is logged and the tap has no further effect.
            Log.exception(e);
        }

	}

	/**
	 * Asks first; on "yes" it removes the conversation, messages, recent-chat row, broadcast
	 * record, launcher shortcut, both controller maps and the host list entry.
	 */
	public void deleteBroadCast(final int position)
	{
		final RecentChat chat = adapter.getItem(position);
		AlertPositiveNegativeDialog.Builder builder = new AlertPositiveNegativeDialog.Builder();
		builder.context(getActivity());
		builder.positive(getActivity().getString(R.string.dialog_yes));
		builder.negative(getActivity().getString(R.string.dialog_no));
		builder.titleText(getActivity().getString(R.string.delete_broadcast));
		builder.messageText(getActivity().getString(R.string.delete_broadcast_confirmation));
		builder.positiveListener(new AlertPositiveNegativeDialog.PositiveListener()
		{
			@Override
			public void onPositiveButtonClicked()
			{
				DataBaseCreator.getInstance().deleteConversation(chat.jid);
				if (chat.participantType == 3)
				{
					ChatController.getInstance().deleteMessages(chat.jid, null, 0);
					chat.delete();
					BroadCast.delete(chat.jid);
					deleteShortcut(chat.name);
					ContactsController.getInstance().broadCasts.remove(chat.jid);
					ContactsController.getInstance().broadcastsMembers.remove(chat.jid);
					((BlaBlaHome) hostActivityInterface).allRecentChats.remove(chat);
					setAdapter();
				}
			}
		});
		builder.alertType(0);
		AlertPositiveNegativeDialog warning = builder.build();
		warning.show();
	}

	/**
	 * The jid serves both as the dialog's phone number and as its fragment tag; a null or empty
	 * jid shows an alert on the UI thread.
	 */
	public void callContact(int position)
	{
		final RecentChat chat = adapter.getItem(position);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if (chat.jid != null && !chat.jid.isEmpty())
				{
					CallBottomSheetDialog dialog = new CallBottomSheetDialog();
					dialog.phoneNumber = chat.jid;
					dialog.show(getFragmentManager(), chat.jid);
				}
				else
				{
					AnimatedFileDrawable.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							new AlertOkDialog.Builder().context(getActivity()).messageText(getString(R.string.no_selected_contacts)).alertType(1).build().show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Same confirmation flow as deleteBroadCast, limited to type 1 rows; on "yes", messages and
	 * the row are deleted and the host list is refreshed.
	 */
	public void deleteContact(int position)
	{
		final RecentChat chat = adapter.getItem(position);
		AlertPositiveNegativeDialog.Builder builder = new AlertPositiveNegativeDialog.Builder();
		builder.context(getActivity());
		builder.positive(getActivity().getString(R.string.dialog_yes));
		builder.negative(getActivity().getString(R.string.dialog_no));
		builder.titleText(getActivity().getString(R.string.delete_convesation));
		builder.messageText(getActivity().getString(R.string.confirm_delete_converstion));
		builder.positiveListener(new AlertPositiveNegativeDialog.PositiveListener()
		{
			@Override
			public void onPositiveButtonClicked()
			{
				DataBaseCreator.getInstance().deleteConversation(chat.jid);
				if (chat.participantType == 1)
				{
					ChatController.getInstance().deleteMessages(chat.jid, null, 0);
					chat.delete();
					((BlaBlaHome) hostActivityInterface).allRecentChats.remove(chat);
					setAdapter();
				}
			}
		});
		builder.alertType(0);
		AlertPositiveNegativeDialog warning = builder.build();
		warning.show();
		// These two lines run as soon as the dialog is shown, whatever the user then picks.
		chat.update();
		adapter.notifyItemChanged(position);
	}

	/**
	 * On confirm it asks ChatController to delete the group and drops the launcher shortcut; the
	 * row itself is not removed from the host list or adapter here.
	 */
	public void deleteGroup(final int position)
	{
		final RecentChat chat = adapter.getItem(position);
		AlertPositiveNegativeDialog.Builder mbuilder = new AlertPositiveNegativeDialog.Builder();
		mbuilder.context(getActivity());
		mbuilder.positive(getString(R.string.delete));
		mbuilder.negative(getString(R.string.cancel));
		mbuilder.titleText(getString(R.string.delete_group_dialog));
		mbuilder.messageText(getString(R.string.delete_group_confirmation));
		mbuilder.alertType(0);
		mbuilder.positiveListener(new AlertPositiveNegativeDialog.PositiveListener()
		{
			@Override
			public void onPositiveButtonClicked()
			{
				ChatController.getInstance().deleteGroup(chat.jid);
				deleteShortcut(chat.name);
			}
		});
		AlertPositiveNegativeDialog deleteDialog = mbuilder.build();
		deleteDialog.show();
		chat.update();
		adapter.notifyItemChanged(position);
	}

	/**
	 * Confirmation only; the actual leave happens in leaveGroup(jid, position).
	 */
	public void leaveGroup(final int position)
	{
		final RecentChat chat = adapter.getItem(position);
		AlertPositiveNegativeDialog.Builder mbuilder = new AlertPositiveNegativeDialog.Builder();
		mbuilder.context(getActivity());
		mbuilder.positive(getString(R.string.leave));
		mbuilder.negative(getString(R.string.cancel));
		mbuilder.titleText(getString(R.string.leave_group));
		mbuilder.messageText(getString(R.string.leave_group_confirmation));
		mbuilder.alertType(0);
		mbuilder.positiveListener(new AlertPositiveNegativeDialog.PositiveListener()
		{
			@Override
			public void onPositiveButtonClicked()
			{
				leaveGroup(chat.jid, position);
			}
		});
		AlertPositiveNegativeDialog leaveDialog = mbuilder.build();
		leaveDialog.show();
	}

	/**
	 * With a network, the row is marked isOut and redrawn before the leave request is sent;
	 * offline, only an alert is shown and nothing changes.
	 */
	public void leaveGroup(String jid, int position)
	{
		if(ConnectionDetector.checkNetworkAvailability()){
			adapter.getItem(position).isOut = true;
			adapter.notifyItemChanged(position);
			ChatController.getInstance().leaveGroup(jid);
		}
		else
			new AlertOkDialog.Builder().context(getActivity()).positiveListener(null).titleText(getString(R.string.no_internet_connection)).alertType(4).build().show();
	}

	/**
	 * Flips the mute flag: 0 becomes 1, and any other value, 1 included, becomes 0. It is copied
	 * onto the row and both records are saved; if the contact is not in the local array, the row
	 * is still saved and redrawn.
	 */
	public void muteContact(int position)
	{
		RecentChat chat = adapter.getItem(position);
		com.mitevan.data.room.model.Contact contact = ContactsController.getInstance().getContactFromLocalArray(chat.jid);
		if(contact != null)
		{
			if (contact.muteNotification == 0)
				contact.muteNotification = 1;

			else
				contact.muteNotification = 0;

			chat.muteNotification = contact.muteNotification;
			contact.update();
		}
		chat.update();
		adapter.notifyItemChanged(position);
	}

	/**
	 * Same flip as muteContact, applied to the group record and copied onto the row.
	 */
	public void muteGroup(int position)
	{
		RecentChat chat = adapter.getItem(position);
		Group group = ContactsController.getInstance().getGroup(chat.jid);

		if (group.muteNotification == 0)
			group.muteNotification = 1;

		else
			group.muteNotification = 0;

		chat.muteNotification = group.muteNotification;
		group.update();
		chat.update();
		adapter.notifyItemChanged(position);
	}


	/**
	 * Type 1 rows open the contact details sheet; every other type opens the group details sheet.
	 * Each sheet gets the position, the looked-up record and the row. Returning true consumes the
	 * long press.
	 */
	@Override
	public boolean onLongClick(View view, int position)

	{
		isGroip = true;
		boolean addOption = false;

		RecentChat recentchat = adapter.getItem(position);

		if (recentchat.participantType == 1)
		{
			com.mitevan.data.room.model.Contact contact = ContactsController.getInstance().getContactFromLocalArray(recentchat.jid);
			ContactsDetailsBottomsheet contactsDetailsBottomsheet = new ContactsDetailsBottomsheet();
			contactsDetailsBottomsheet.position = position;
			contactsDetailsBottomsheet.clickedContact = contact;
			contactsDetailsBottomsheet.chat = adapter.getItem(position);
			contactsDetailsBottomsheet.show(getChildFragmentManager(), null);

		}
		else
		{
			Group group = ContactsController.getInstance().getGroup(recentchat.jid);
			GroupDetailsBottomsheet groupsDetailsBottomsheet = new GroupDetailsBottomsheet();
			groupsDetailsBottomsheet.position = position;
			groupsDetailsBottomsheet.clickedGroup = group;
			groupsDetailsBottomsheet.chat = adapter.getItem(position);
			groupsDetailsBottomsheet.show(getChildFragmentManager(), null);
		}

		if(addOption)
		{
			if (  isprivateSingleAndGroup == 0)
			{
				if (isGroip) {
					CharSequence itemsMenuChat[] = new CharSequence[]{getString(R.string.delete_all_conversations), getString(R.string.delete_and_exit_group)};
				}
				else
				{
					CharSequence itemsMenuChat[] = new CharSequence[]{getString(R.string.delete_convesation), getString(R.string.delete_all_conversations)};
				}

			}
			else
			{
				if (isGroip)
				{
					CharSequence itemsMenuChat[] = new CharSequence[]{getString(R.string.delete_all_conversations), getString(R.string.delete_and_exit_group)};
				}
				else
				{
					CharSequence itemsMenuChat[] = new CharSequence[]{getString(R.string.delete_convesation), getString(R.string.delete_all_conversations), getString(R.string.delete_and_exit_group)};
				}
			}
		}

		return true;
	}



	/**
	 * Holds the raw Y of the first touch event of the current gesture.
	 */
	float xold = 0;
	boolean isFirstTouch = false;
	boolean currentInTop = false;

	@Override
	public boolean onTouch(View v, MotionEvent m)
	{
		// Raw Y, in screen coordinates, so it is unaffected by list scrolling.
		float x = m.getRawY();
		{
			// On the first event of a gesture it records the start Y and whether row 0 is the
			// first visible row.
			if (!isFirstTouch)
			{
				if (mLayoutManager.findFirstVisibleItemPosition() == 0)
					currentInTop = true;
				else
					currentInTop = false;
				isFirstTouch = true;
				xold = x;
			}
		}
		if (x - xold > 250 && currentInTop) {
		}
		// ACTION_UP clears the state so that the next gesture records again.
		if (m.getAction() == MotionEvent.ACTION_UP)
		{
			xold = 0;
			currentInTop = false;
			isFirstTouch = false;
		}
		return false;
	}

	@Override
	public String getTagText()
	{
		return "RecentChatFragment";
	}

	@Override
	public void onEmojiLoaded()
	{
		// Redraws every row so text can be drawn again once emoji have loaded.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v)
	{
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId())
		{
			case R.id.toolbar_title:
			{
				((BlaBlaHome)hostActivityInterface).startScreen(new RecentCallsScreen(), AnimationType.Horizontal);
				break;
			}
			case R.id.open_menu:
				try
				{
					// The drawer opens from the left edge, or from the right when
					// AndroidUtilities.isArabic() is true.
					if(!AndroidUtilities.isArabic())
						((BlaBlaHome) drawerActivityInterface).drawer.openDrawer(Gravity.LEFT);
					else
						((BlaBlaHome) drawerActivityInterface).drawer.openDrawer(Gravity.RIGHT);
				} catch (Exception e)
				{
					Log.exception(e);
				}
				break;

			case R.id.exit_img:
				search_layout.setVisibility(View.INVISIBLE);
				// Clearing a non-empty field makes beforeTextChanged see count > 0, so
				// afterTextChanged refilters with "".
				search.setText("");
				search.setEnabled(false);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				break;

			case R.id.searchIcon:
				search_layout.setVisibility(View.VISIBLE);
				search.setEnabled(true);
				search.requestFocus();
				// SHOW_IMPLICIT asks for the keyboard without forcing it.
				imm.showSoftInput(search, InputMethodManager.SHOW_IMPLICIT);
				break;

			default:
				break;
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Paired with the addObserver call in onCreateView.
		NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didCallMissed);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stops the executor started in onCreate; the null check covers a fragment whose onCreate
		// never set it.
		if(executor != null)
			executor.requestStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Stores the static scroll fields so onViewCreated can read them back.
		outState.putInt("savedPosition", savedPosition);
		outState.putInt("savedListTop", savedListTop);
		super.onSaveInstanceState(outState);
	}

	public Handler handler;
	LooperExecutor executor;
	@Override
	public void onResume()
	{
		super.onResume();
		// Duration 0 puts the button back in place at once, in case the sheet animation left it
		// slid down.
		add.animate().translationY(0).setDuration(0).setInterpolator(new AccelerateDecelerateInterpolator()).start();
		// The host's isOpenContacts flag asks for the contacts sheet on resume; it is reset to
		// false so this happens only once, and the button is moved off-screen instantly.
		if(((BlaBlaHome)getActivity()).isOpenContacts)
		{
			if (contactsFragment == null)
			{
				contactsFragment = NewContactsFragment.newInstance();
				getChildFragmentManager().beginTransaction().replace(R.id.contactsBottomSheet, contactsFragment).commit();
			}
			bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
			add.animate().setDuration(0).translationY(AndroidUtilities.dp(100)).setInterpolator(new AccelerateDecelerateInterpolator()).start();
			((BlaBlaHome)getActivity()).isOpenContacts = false;
		}
		else {
			// Otherwise every resume starts with the sheet closed.
			bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
		}
		// Resets the search bar; clearing non-empty text refilters through afterTextChanged.
		search_layout.setVisibility(View.INVISIBLE);
		search.setText("");
		search.setEnabled(false);
		// After 3 seconds the host's unseen-call count drops to 0; the badge view is not changed
		// here.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				((BlaBlaHome) hostActivityInterface).unSeenCalls = 0;
			}
		}, 3000);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public boolean onBackPressed()
	{
		// An open sheet is closed and the press consumed; false lets the host handle back.
		if(bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
			bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
			return true;
		}
		return false;
	}

	@Override
	public void didReceivedNotification(final int id, Object... args) {
		// Posted to the main thread; only didCallMissed is handled, by recounting unseen calls on
		// the host.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (id == NotificationCenter.didCallMissed) {
					((BlaBlaHome) hostActivityInterface).updateUnSeenCalls();
				}
			}
		});
	}


	/**
	 * Re-renders from the host list while keeping the scroll position. Example: if row 4 is the
	 * first fully visible row, savedPosition becomes 4 and the list scrolls back to row 4 after
	 * setData; when no row is fully visible the layout manager gives -1 and no scroll happens. An
	 * empty list shows the empty view and hides the list and button; a null list takes the second
	 * branch.
	 */
	public void setAdapter() {
		try
		{
			ArrayList<RecentChat> allRecentChats = ((BlaBlaHome) hostActivityInterface).allRecentChats;
			savedPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
			if (allRecentChats != null && allRecentChats.isEmpty()) {
				recyclerView.setVisibility(View.GONE);
				add.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			} else {
				recyclerView.setVisibility(View.VISIBLE);
				add.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				adapter.setData(allRecentChats);
				if (savedPosition >= 0)
					mLayoutManager.scrollToPosition(savedPosition);
			}
		}catch (Exception e)
		{
			// Failures, for example before the views exist, are logged and ignored.
			Log.exception(e);
		}
	}

    TextView connectionStatus;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ConnectionStatusView, or this cast throws; its view is kept in
        // connectionStatus.
        connectionStatusView = (ConnectionStatusView) context;
        connectionStatus = connectionStatusView.getView();
    }

    /**
     * Broadcasts the launcher's uninstall-shortcut action for a shortcut with this name that
     * launches BlaBlaHome with ACTION_MAIN; only launchers that handle that action respond.
     */
    private void deleteShortcut(String name)
    {
		Intent shortcutIntent = new Intent(getContext(),
				BlaBlaHome.class);

		shortcutIntent.setAction(Intent.ACTION_MAIN);
		Intent addIntent = new Intent();
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
				shortcutIntent);
		// shortcut name
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		addIntent
				.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
		getContext().sendBroadcast(addIntent);
	}
	/**
	 * Removes the row with this jid or broadcast id; removeItem returns a name that is used to
	 * delete the matching shortcut when it is non-empty. When no rows remain, the empty view
	 * replaces the list and the button.
	 */
	public void updateDeletedGroupAndBroadcast(String jidOrBid) {
		String shortCutName = "";
		if(adapter != null)
			shortCutName = adapter.removeItem(jidOrBid);
		if(adapter != null && adapter.getItemCount() == 0){
			recyclerView.setVisibility(View.GONE);
			add.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
		if(!shortCutName.isEmpty()){
			deleteShortcut(shortCutName);
		}

    }
}
