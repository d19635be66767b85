/*
 * Shows a bottom-sheet panel of details for one group-chat message. It covers the sender, the send
 * date and time, and two toggleable lists of members the message was delivered to and seen by,
 * plus action buttons that hand work to the owning ChatFragment. Callers must set the message,
 * group id, position and fragment through the setters before the dialog is built, because
 * subclasses call inflateView from setupDialog and it reads them at once. inflateView starts a
 * timer that asks ChatController for the message details, and replies arrive through
 * NotificationCenter at didReceivedNotification, which filters the contacts and fills both
 * adapters on the UI thread. The observer and the timer are both released in onDestroy.
 */
package com.mitevan.view.NewMessageDetails;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevan.R;
import com.mitevan.controller.ChatController.ChatController;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.ImageLoader;
import com.mitevan.model.GroupMember;
import com.mitevan.model.UserProfile;
import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView;
import com.mitevan.utilities.Utils;
import com.mitevan.view.BlaBlaHome;
import com.mitevan.view.BlaBlaService;
import com.mitevan.view.ChatFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smackx.messageDetails.ReceiverContact;

public class GroupMessageDetailsBaseClass extends BottomSheetDialogFragment implements View.OnClickListener,
		NotificationCenter.NotificationCenterDelegate{
	TextView delete,forward,cancel,select;
	Drawable placeHolderImage;
    public ChatFragment chatFragment;
	public XmppMessage message;
	public int realPosition;
	RoundedImageView senderImage;
	TextView senderName,separator,deliveredCounter,seenCounter,sentDate,sentTime,time;
	FrameLayout seenFrame,deliveredFrame;
	ImageView seenIcon , deliveredIcon;
	RecyclerView seenList , deliveredList;
	NestedScrollView seenScroll,deliveredScroll;
	DeliveredContactsAdapter seenAdapter,deliveredAdapter;
	LinearLayoutManager seenLayoutManager , deliveredLayoutManager;
	Handler mHandler;
	View contentView;
	String groupJid;
	/**
	 * Which list is open: -1 for none, or seenType (0) or deliveredType (1); onClick compares
	 * against it so tapping the open frame again closes it.
	 */
	int listViewType=-1;
	int seenType = 0 ,deliveredType=1;
	/**
	 * Set by the seen and delivered frame clicks so the end of onClick keeps the sheet open for
	 * that one click, then reset to false.
	 */
	boolean messageInfoDetails=false;
	/**
	 * Shared 12-hour formatter for the sent time, e.g. 14:05 shows as "2:05 PM".
	 */
	public static SimpleDateFormat formatterTime = new SimpleDateFormat("h:mm a");
	/**
	 * Created with the fragment and cancelled in onDestroy; a cancelled Timer cannot be scheduled
	 * again, so inflateView is expected to run once per instance.
	 */
	Timer timer = new Timer();
	/**
	 * Set when Select is tapped so that collapsing the sheet keeps
	 * ChatFragment.allSelectedMessages instead of clearing it.
	 */
	boolean selectButtonIsClicked;
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy so detail replies stop reaching this fragment
		// once it is gone.
		NotificationCenter.getInstance().addObserver(this, NotificationCenter.didReceivedMessageDetails);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didReceivedMessageDetails);
		// Stops the polling task; without this it keeps calling ChatController after the sheet is
		// closed.
		timer.cancel();
	}
	public void setXmpp(XmppMessage message) {
		this.message = message;
	}
	public void setGroupJid(String groupJid){
		this.groupJid = groupJid;
	}
	public void setPosition(int realPosition){
		this.realPosition = realPosition;
	}
	public void setFragment(ChatFragment chatFragment) {
		this.chatFragment = chatFragment;
	}
	/**
	 * The given layout must contain every id looked up here, and message must already be set
	 * because its date is formatted straight away.
	 */
	public void inflateView(int layout,Dialog dialog) {
		contentView = View.inflate(getContext(), layout, null);
		// Created during dialog setup on the UI thread, so the work posted from
		// didReceivedNotification runs there.
		mHandler = new Handler();
		dialog.setContentView(contentView);
		senderName = (TextView)contentView.findViewById(R.id.sender_name);
		senderImage = (RoundedImageView)contentView.findViewById(R.id.sender_image);
		separator = (TextView)contentView.findViewById(R.id.separator_vertical);
		time = (TextView)contentView.findViewById(R.id.time);
		time.setText(BlaBlaService.formatterTime.format(message.date));
		forward = (TextView)contentView.findViewById(R.id.forward);
		forward.setOnClickListener(this);
		forward.setText(getString(R.string.forward));
		delete = (TextView)contentView.findViewById(R.id.delete);
		delete.setOnClickListener(this);
		select = (TextView)contentView.findViewById(R.id.select);
		select.setOnClickListener(this);
		cancel = (TextView)contentView.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		// The parent exists only after setContentView has placed contentView in the bottom-sheet
		// container, whose CoordinatorLayout params carry the behavior.
		CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
		CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
		// When the container uses BottomSheetBehavior, it gets the dismiss callback and a 520dp
		// peek height.
		if (behavior != null && behavior instanceof BottomSheetBehavior) {
			((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
			((BottomSheetBehavior) behavior).setPeekHeight(AndroidUtilities.dp(520));
		}
		// Poll the delivery and seen details of the message every 5 seconds
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				 // Runs on the Timer's own background thread, first with delay 0 and then at a
				 // fixed rate.
				 ChatController.getInstance().getMessageDetails(message.xmppId);
			}
		}, 0L, 5000L);
		// The seen list must be set up before the delivered one, since
		// initializeDeliveredRecyclerView also touches seenList.
		initializeSeenRecyclerView(contentView);
		initializeDeliveredRecyclerView(contentView);
		sentDate = (TextView)contentView.findViewById(R.id.sent_date);
		sentTime = (TextView)contentView.findViewById(R.id.sent_time);
		deliveredCounter = (TextView)contentView.findViewById(R.id.delivered_counter);
		seenCounter = (TextView)contentView.findViewById(R.id.seen_counter);
		seenFrame = (FrameLayout)contentView.findViewById(R.id.seen_frameLayout);
		seenFrame.setOnClickListener(this);
		deliveredFrame = (FrameLayout)contentView.findViewById(R.id.delivered_frameLayout);
		deliveredFrame.setOnClickListener(this);
		deliveredIcon = (ImageView)contentView.findViewById(R.id.delivered_icon);
		seenIcon = (ImageView)contentView.findViewById(R.id.seen_icon);
		// Both lists start hidden; only the frame clicks in onClick reveal one at a time.
		deliveredList.setVisibility(View.GONE);
		seenList.setVisibility(View.GONE);
		// Uses the helper's relative label when it returns non-empty text, otherwise the full date
		// format.
		String stringDate = Utils.compareWithCurrentDate(message.date);
		if(!stringDate.equals("")){
			sentDate.setText(stringDate);
		}else {
			sentDate.setText(BlaBlaService.formatterDate.format(message.date));
		}
		sentTime.setText(formatterTime.format(message.date));
		// Type 1 messages get a sender row with name and avatar; other types hide the row and its
		// separator.
		if (message.type == 1) {
			placeHolderImage = BlaBlaHome.getImageManager().getDrawable(R.drawable.picture_unknown);
			// Builds a 55dp text avatar from the sender's trimmed member name in this group and
			// trimmed jid; it is shown when the member or its file is missing.
			placeHolderImage = ImageLoader.textDrawable(ContactsController.getInstance().
									getMemberName(message.senderJid,groupJid).trim(), message.senderJid.trim(), AndroidUtilities.dp(55), AndroidUtilities.dp(55), true, false, false);
			senderName.setVisibility(View.VISIBLE);
			senderImage.setVisibility(View.VISIBLE);
			separator.setVisibility(View.VISIBLE);
			senderName.setText(message.senderName);
			GroupMember member = ContactsController.getInstance().getMember(groupJid,message.senderJid);
			if(member!=null && member.file != null) {
				ImageLoader.loadImage(member.file.secondLocalLocation, member.file, senderImage, placeHolderImage, true, 0,getContext());
			}else {
				senderImage.setImageDrawable(placeHolderImage);
			}
		} else {
			senderName.setVisibility(View.GONE);
			senderImage.setVisibility(View.GONE);
			separator.setVisibility(View.GONE);
		}
	}
	@Override
	public void didReceivedNotification(int id, final Object... args) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(id == NotificationCenter.didReceivedMessageDetails && (Boolean)args[0]){
					ArrayList<ReceiverContact> messageDetails = (ArrayList<ReceiverContact>) args[1];
					ArrayList<ReceiverContact> seenBy = (ArrayList<ReceiverContact>) args[2];
					for(int i =0;i<messageDetails.size();i++){
						ReceiverContact contact = messageDetails.get(i);
						// Removes the logged-in user, matched on userNumber without its first two
						// characters, and the message sender from the delivered list.
						if(contact.jID.equals(UserProfile.loggedInAccount.userNumber.substring(2)) || contact.jID.equals(message.senderJid)){
							messageDetails.remove(messageDetails.get(i));
							// Steps back after a removal so the element shifted into slot i is
							// checked too, e.g. in [A, me, B] removing me at i=1 makes i=0, and
							// the next pass reaches B at i=1.
							i--;
						}
					}
					// The adapter only receives non-empty lists; the counter below is set either
					// way.
					if(messageDetails.size() >0){
						deliveredAdapter.setData(messageDetails);
					}
					for(int i =0;i<seenBy.size();i++){
						ReceiverContact contact = seenBy.get(i);
						// Only the logged-in user is removed from the seen list; the sender stays
						// if present.
						if(contact.jID.equals(UserProfile.loggedInAccount.userNumber.substring(2))){
							seenBy.remove(seenBy.get(i));
							i--;
						}
					}
					if(seenBy.size()>0) {
						seenAdapter.setData(seenBy);
					}
					deliveredCounter.setText(String.valueOf(messageDetails.size()));
					seenCounter.setText(String.valueOf(seenBy.size()));
				}
			}
		});
	}
	/**
	 * Uses a vertical layout and a DeliveredContactsAdapter built with false; the scroll container
	 * starts invisible until the delivered frame is tapped.
	 */
	public void initializeDeliveredRecyclerView(View view) {
		deliveredList = (RecyclerView) view.findViewById(R.id.delivered_list);
		deliveredScroll = (NestedScrollView)view.findViewById(R.id.delivered_scroll);
		deliveredScroll.setVisibility(View.INVISIBLE);
		deliveredList.setHasFixedSize(true);
		seenList.setNestedScrollingEnabled(true);
		deliveredLayoutManager = new LinearLayoutManager(getActivity());
		deliveredList.setLayoutManager(deliveredLayoutManager);
		deliveredList.setItemAnimator(new DefaultItemAnimator());
		deliveredAdapter = new DeliveredContactsAdapter(groupJid,this,false);
		deliveredList.setAdapter(deliveredAdapter);
	}
	/**
	 * Same setup as the delivered list, but the adapter is built with true.
	 */
	public void initializeSeenRecyclerView(View view) {
		seenList = (RecyclerView) view.findViewById(R.id.seen_list);
		seenScroll = (NestedScrollView)view.findViewById(R.id.seen_scroll);
		seenScroll.setVisibility(View.INVISIBLE);
		seenList.setHasFixedSize(true);
		seenList.setNestedScrollingEnabled(true);
		seenLayoutManager = new LinearLayoutManager(getActivity());
		seenList.setLayoutManager(seenLayoutManager);
		seenList.setItemAnimator(new DefaultItemAnimator());
		seenAdapter = new DeliveredContactsAdapter(groupJid,this,true);
		seenList.setAdapter(seenAdapter);
	}

	/**
	 * Hiding or collapsing the sheet dismisses the dialog.
	 */
	private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

		@Override
		public void onStateChanged(@NonNull View bottomSheet, int newState) {
			if (newState == BottomSheetBehavior.STATE_HIDDEN) {
				dismiss();
			}
			else if (newState == BottomSheetBehavior.STATE_COLLAPSED){
				dismiss();
				// A collapse clears the shared selection unless Select was tapped, so a selection
				// started from this sheet survives the dismiss.
				if(!selectButtonIsClicked){
					ChatFragment.allSelectedMessages = new ArrayList<>();
				}
				
			}
		}

		@Override
		public void onSlide(@NonNull View bottomSheet, float slideOffset) {
		}
	};
	
	/**
	 * Left empty so the default content setup is skipped; each subclass calls super and then
	 * inflateView with its own layout.
	 */
	@Override
	public void setupDialog(Dialog dialog, int style) {

	}

	/**
	 * After the switch every click dismisses the sheet, unknown ids included, except the seen and
	 * delivered toggles.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.forward:
			
				// Stored on ChatFragment before the menu call so the forward flow can read it.
				ChatFragment.tempMessage = message;
				chatFragment.onMenuShoutMessageClicked(message);
				break;
			case R.id.copy:
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
				clipboard.setText(message.body);
				Toast toast = Toast.makeText(getContext(), "Message copied to clipboard", Toast.LENGTH_SHORT);
				// Places the toast near the top, 180 px down.
				toast.setGravity(Gravity.TOP, 0, 180);
				toast.show();
				break;
			case R.id.save:
				chatFragment.saveFile(message);
				break;
			case R.id.delete:
				// realPosition is the message's row in the chat list, used by delete and select.
				chatFragment.onMenuDeleteMessageClicked(message,realPosition);
				break;
			case R.id.select:
				selectButtonIsClicked = true;
				chatFragment.selectMessage(realPosition);
				break;
			case R.id.cancel:
				dismiss();
				break;
			case R.id.seen_frameLayout:
				messageInfoDetails=true;
				// Tapping the open seen list closes it and resets both icons; otherwise it hides
				// the delivered list, shows the seen one and marks seen as selected.
				if(listViewType==seenType){
					seenScroll.setVisibility(View.INVISIBLE);
					seenList.setVisibility(View.GONE);
					seenIcon.setImageResource(R.drawable.unselected_seen);
					deliveredIcon.setImageResource(R.drawable.unselected_delivered);
					listViewType =-1;
				}else {
					deliveredList.setVisibility(View.GONE);
					deliveredScroll.setVisibility(View.INVISIBLE);
					seenScroll.setVisibility(View.VISIBLE);
					seenList.setVisibility(View.VISIBLE);
					seenIcon.setImageResource(R.drawable.selected_seen);
					deliveredIcon.setImageResource(R.drawable.unselected_delivered);
					listViewType = seenType;
				}
				break;
			case R.id.delivered_frameLayout:
				messageInfoDetails=true;
				// Mirror of the seen toggle for the delivered list.
				if(listViewType==deliveredType){
					deliveredScroll.setVisibility(View.INVISIBLE);
					deliveredList.setVisibility(View.GONE);
					seenIcon.setImageResource(R.drawable.unselected_seen);
					deliveredIcon.setImageResource(R.drawable.unselected_delivered);
					listViewType =-1;
				}else {
					seenScroll.setVisibility(View.INVISIBLE);
					seenList.setVisibility(View.GONE);
					deliveredScroll.setVisibility(View.VISIBLE);
					deliveredList.setVisibility(View.VISIBLE);
					deliveredIcon.setImageResource(R.drawable.selected_delivered);
					seenIcon.setImageResource(R.drawable.unselected_seen);
					listViewType = deliveredType;
				}
				break;
			case R.id.route:
				// firstLocalLocation holds "latitude,longitude" and is split at the first comma,
				// e.g. "30.1,31.2" gives "30.1" and "31.2".
				if(message != null && message.mediaContent != null && message.mediaContent.firstLocalLocation != null){
					String latitude = message.mediaContent.firstLocalLocation.substring(0, message.mediaContent.firstLocalLocation.indexOf(","));
					String longitude = message.mediaContent.firstLocalLocation.substring(message.mediaContent.firstLocalLocation.indexOf(",") + 1, message.mediaContent.firstLocalLocation.length());
					String label = chatFragment.participant.name;
					String uriBegin;
					Intent intent;
					// Tries the Google Maps app by explicit class first; if starting it throws,
					// such as when the app is not installed, the web maps URL goes to whatever app
					// handles it.
					try {
						uriBegin = "http://maps.google.com/maps?q=" + latitude + "," + longitude + "(" + label + ")&z=15";
						intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uriBegin));
						intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
						chatFragment.getActivity().startActivity(intent);
					} catch (Exception e) {
						uriBegin = "https://www.google.com.eg/maps/place/" + latitude + "+" + longitude + "/@"+latitude+","+longitude+",15z";
						intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uriBegin));
						chatFragment.getActivity().startActivity(intent);
					}
				}
				break;
			case R.id.addcontact:
				Intent contactIntent = new Intent(ContactsContract.Intents.Insert.ACTION);

				contactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
				// Prefills the new contact's phone number from the vCard; the result returns to
				// the activity with request code 1000.
				contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, message.vcardFile.contactNumber);
				int PICK_CONTACT = 1000;
				getActivity().startActivityForResult(contactIntent, PICK_CONTACT);
				break;
		}
		// Consumes the flag set by the toggles so that only those clicks keep the sheet open.
		if(!messageInfoDetails) {
			dismiss();
		}else {
			messageInfoDetails = false;
		}
	}
}
