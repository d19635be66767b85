/*
 * Backs the recent-chats list: holds an ordered list of RecentChat rows and binds each one into a
 * swipeable row with avatar, name, last message, delivery indicator, unread badge, date and swipe
 * actions (call, mute, delete or leave). Callers either replace the whole list with setData or
 * call filter/animateTo, which diffs the current list against a new one by removals, then
 * additions, then moves, so RecyclerView can animate each change. Clicks and long clicks from the
 * view holder go to the RecyclerViewActions owner, which binding also casts to BaseFragment, so it
 * must be one. Swipe open state is kept both in the swipe manager and in each RecentChat's opened
 * flag, which the holder's listener writes and binding reads back.
 */
package com.mitevan.view;

import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.ImageLoader;
import com.mitevan.model.RecentChat;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView;
import com.mitevan.utilities.Utils;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;
import com.daimajia.swipe.interfaces.SwipeAdapterInterface;
import com.daimajia.swipe.interfaces.SwipeItemMangerInterface;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecentChatRecyclerAdapter extends
		RecyclerSwipeAdapter<RecyclerView.ViewHolder> implements
		SwipeItemMangerInterface, SwipeAdapterInterface {

	static int swipedPosition = 0;
	/**
	 * Shared by every bind: each call overwrites it for types 1, 2 and 3, while any other
	 * participantType keeps the drawable from the previous bind.
	 */
	Drawable placeHolder;
	/**
	 * The adapter's own list; setData copies the entries, so later changes to the caller's list do
	 * not reach the adapter until it is passed in again.
	 */
	private List<RecentChat> items = new ArrayList<>();

	/**
	 * Receives row clicks and long clicks; binding also casts it to BaseFragment for strings,
	 * drawables and image loading.
	 */
	RecyclerViewActions fragment;
	/**
	 * Tracks which rows are swiped open; every SwipeItemMangerInterface method below delegates to
	 * it.
	 */
	protected SwipeItemRecyclerMangerImpl mItemManger = new SwipeItemRecyclerMangerImpl(
			this);

	public RecentChatRecyclerAdapter(RecyclerViewActions fragment) {
		this.fragment = fragment;
	}

	/**
	 * Full replacement without per-item animation; use animateTo when changes should animate.
	 */
	public void setData(List<RecentChat> recentChats) {
		items.clear();
		for (RecentChat recentChat : recentChats) {
			items.add(recentChat);
		}
		notifyDataSetChanged();
	}

	/**
	 * Position must lie in 0..size, as List.add requires; the notify call must use the same index
	 * so RecyclerView's view of the list matches items.
	 */
	public void addItem(RecentChat newModelData, int position) {

		items.add(position, newModelData);
		notifyItemInserted(position);
	}

	/**
	 * Remove-then-insert means toPosition is an index in the list after removal, e.g. moving index
	 * 0 to 2 in [A,B,C] gives [B,C,A].
	 */
	public void moveItem(int fromPosition, int toPosition) {
		final RecentChat recentChat = items.remove(fromPosition);

		items.add(toPosition, recentChat);
		notifyItemMoved(fromPosition, toPosition);
	}

	public void removeItem(int position) {
		items.remove(position);
		notifyItemRemoved(position);
	}

	/**
	 * Support deleting of item by JID
	 */
	public String removeItem(String jid) {
		// Stays empty when no row has this JID, so callers get "" rather than null for a miss.
		String name = "";
		for (int i = 0; i < items.size(); i++) {
			// Stops at the first match, so only one row per JID is removed; a row whose jid is
			// null would throw here.
			if (items.get(i).jid.equals(jid)) {
				name = items.get(i).name;
				items.remove(i);
				notifyItemRemoved(i);
				break;
			}
		}

		return name;
	}

	/**
	 * Order matters: removals first leave only kept items, additions then insert new ones at their
	 * target index, and moves finally reorder what remains to match models.
	 */
	public void animateTo(final List<RecentChat> models) {
		applyAndAnimateRemovals(models);
		applyAndAnimateAdditions(models);
		applyAndAnimateMovedStrings(models);
	}

	private void applyAndAnimateRemovals(final List<RecentChat> newModels) {
		// Walks backwards so removing index i does not shift the indices still to be visited.
		for (int i = items.size() - 1; i >= 0; i--) {
			final RecentChat model = items.get(i);
			// contains relies on RecentChat.equals, so a row counts as kept when an equal object
			// is in the new list.
			if (!newModels.contains(model)) {
				removeItem(i);
			}
		}
	}

	private void applyAndAnimateAdditions(final List<RecentChat> recentChats) {
		final int count = recentChats.size();
		for (int i = 0; i < count; i++) {
			final RecentChat model = recentChats.get(i);

			// Inserts at the item's index in the new list; e.g. current [A,C] with new [A,B,C]
			// inserts B at 1, giving [A,B,C].
			if (!items.contains(model)) {
				addItem(model, i);

			}
		}
	}

	public void filter(final ArrayList<RecentChat> allRecentChat,
			final String query) {

		// An empty query matches every row, so filtering with "" restores the full allRecentChat
		// list.
		final String s = query.toLowerCase();
		final List<RecentChat> filteredModelList = new ArrayList<>();

		for (RecentChat item : allRecentChat) {

			// Matches case-insensitively against name, jid and message text joined by spaces, so a
			// query can also hit across the boundary between two fields; a null messageBody throws
			// here.
			if ((item.name + " " + item.jid + " " + item.messageBody.toString())
					.toLowerCase().contains(s))
				filteredModelList.add(item);
		}
		animateTo(filteredModelList);
	}

	private void applyAndAnimateMovedStrings(
			final List<RecentChat> newModels) {
		// Each model found at a different index is moved to its index in the new list, walking
		// from the last target index down to 0.
		for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
			final RecentChat model = newModels.get(toPosition);
			final int fromPosition = items.indexOf(model);
			if (fromPosition >= 0 && fromPosition != toPosition) {
				moveItem(fromPosition, toPosition);
			}
		}
	}

	private boolean isPositionHeader(int position) {
		return position == 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
			int i) {
		// Every row uses the same layout regardless of viewType.
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.recent_chat_item, viewGroup, false);
		// The holder keeps the adapter so its listeners can reach the fragment, the swipe manager
		// and the item list.
		return new RecentChatViewHolder(v, RecentChatRecyclerAdapter.this);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewholder,
								 int position) {
	final RecentChatViewHolder holder = (RecentChatViewHolder) viewholder;

		try {
			RecentChat recentChat = getItem(position);
			// participantType: 1 = single chat, 2 = group, 3 = broadcast
			if (recentChat.participantType == 2) {
				// Group rows get a narrower message preview (150dp against 200dp) to leave room
				// for the sender name and dash shown before it.
				holder.msg.setMaxWidth(AndroidUtilities.dp(150));
				recentChat.participant.participantType = 2;
				placeHolder =   ImageLoader.textDrawable(
						recentChat.participant.name, recentChat.participant.jid,
						AndroidUtilities.dp(41), AndroidUtilities.dp(41), true, false, false);
			} else if (recentChat.participantType == 1) {
				holder.msg.setMaxWidth(AndroidUtilities.dp(200));
				recentChat.participant.participantType = 1;
				placeHolder =   ImageLoader.textDrawable(
						recentChat.participant.name, recentChat.participant.jid,
						AndroidUtilities.dp(41), AndroidUtilities.dp(41), true, false, false);
			} else if (recentChat.participantType == 3) {
				holder.msg.setMaxWidth(AndroidUtilities.dp(200));
				recentChat.participant.participantType = 3;
				placeHolder =  ((BaseFragment)(fragment)).getResources().getDrawable(R.drawable.broadcast_logo);
			}

			//Loading Image
			try {
				// Loads the stored picture only when a non-empty local path exists; otherwise the
				// placeholder chosen above is shown directly.
				if (recentChat.participant != null &&  recentChat.participant.file != null && recentChat.participant.file.secondLocalLocation != null && !recentChat.participant.file.secondLocalLocation.equals("")) {
					ImageLoader.loadImage(recentChat.participant.file.secondLocalLocation, recentChat.participant.file, holder.contactImage, placeHolder,
							true, 0, (BaseFragment)(fragment));
				} else {
					holder.contactImage.setImageDrawable(placeHolder);
				}


				// An indicator resource of 0 means none, so the icon is removed from layout; event
				// rows never show it either.
				if (ContactsController.getInstance()
						.getMessageDirectIndicatorImage(
								recentChat.messageType, recentChat.delivery) != 0
								&& !recentChat.isEvent) {
					holder.directIndicatorImage
							.setImageResource(ContactsController.getInstance()
									.getMessageDirectIndicatorImage(
											recentChat.messageType,
											recentChat.delivery));

					// In groups a delivery value of 1 keeps the icon's space but hides it, so the
					// preview text does not shift.
					if (recentChat.delivery == 1
							&& recentChat.participant != null
							&& recentChat.participant.participantType == 2)
						holder.directIndicatorImage.setVisibility(View.INVISIBLE);
					else
						holder.directIndicatorImage.setVisibility(View.VISIBLE);
				} else {
					holder.directIndicatorImage.setVisibility(View.GONE);
				}


				// Announcement rows get no swipe actions at all; the else branch hides call, mute
				// and delete.
				if(!recentChat.participant.isAnnouncmwnt)
				{
					if (recentChat.muteNotification == 1) {
						holder.muteSingle.setText(((BaseFragment)(fragment)).getString(R.string.un_mute));
						holder.muteIcontSwipe.setImageResource(R.drawable.incoming_unmute);
					} else {
						holder.muteIcontSwipe.setImageResource(R.drawable.incoming_mute);
						holder.muteSingle.setText(((BaseFragment)(fragment)).getString(R.string.mute));
					}

					if (recentChat.participantType == 1) {
						holder.call_layout.setVisibility(View.VISIBLE);
						holder.mute_layout.setVisibility(View.VISIBLE);
						holder.delete_layout.setVisibility(View.VISIBLE);
						holder.deletText.setText(((BaseFragment)(fragment)).getString(R.string.chat_delet));
						holder.deleteIcon.setImageResource(R.drawable.incoming_delete);

					} else if (recentChat.participantType == 2) {
						holder.call_layout.setVisibility(View.GONE);
						// In a group the isOut flag switches the action between delete with mute
						// hidden, and leave with mute shown.
						if (recentChat.isOut) {
							holder.deletText.setText(((BaseFragment)(fragment)).getString(R.string.chat_delet));
							holder.deleteIcon.setImageResource(R.drawable.incoming_delete);
							holder.mute_layout.setVisibility(View.GONE);
						} else {
							holder.deletText.setText(((BaseFragment)(fragment)).getString(R.string.leave));
							holder.deleteIcon.setImageResource(R.drawable.incoming_leave);
							holder.mute_layout.setVisibility(View.VISIBLE);
						}
					} else if (recentChat.participantType == 3) {
						holder.call_layout.setVisibility(View.GONE);
						holder.mute_layout.setVisibility(View.GONE);
						holder.delete_layout.setVisibility(View.VISIBLE);
						holder.deletText.setText(((BaseFragment)(fragment)).getString(R.string.chat_delet));
						holder.deleteIcon.setImageResource(R.drawable.incoming_delete);

					}

					// Restores a row the user had swiped open before it was recycled, without
					// animation; opened is written by the holder's onOpen and onClose.
					if (holder.swipe_inchat.getOpenStatus() != SwipeLayout.Status.Open
							&& recentChat.opened) {
						holder.swipe_inchat.open(false);
					}
				}
				else
				{
					holder.call_layout.setVisibility(View.GONE);
					holder.mute_layout.setVisibility(View.GONE);
					holder.delete_layout.setVisibility(View.GONE);
				}



			} catch (Exception e) {
				Log.exception(e);
			}

			// When a name exists the emoji-rendered version is shown; otherwise the JID is shown
			// with a leading plus sign.
			if (recentChat.name != null) {
				holder.contactName.setText(recentChat.emojiName);
			} else {
				holder.contactName.setText("+" + recentChat.jid);
			}


			// The prevent-notification icon takes priority: when it shows, the mute icon is hidden
			// even if muteNotification is 1.
			if (recentChat.preventNotification == 1) {
				holder.muteIcon.setVisibility(View.GONE);
				holder.preventNotificationIcon.setVisibility(View.VISIBLE);
			} else {
				holder.preventNotificationIcon.setVisibility(View.GONE);
				if (recentChat.muteNotification == 1)
					holder.muteIcon.setVisibility(View.VISIBLE);
				else
					holder.muteIcon.setVisibility(View.GONE);
			}

			// Live typing or voice-recording status replaces the last message preview and hides
			// the sender prefix.
			if (recentChat.contactChatStatus == RecentChat.typing) {
				holder.msg.setText(R.string.typing);
				holder.groupMemberName.setVisibility(View.GONE);
				holder.dash.setVisibility(View.GONE);
			} else if (recentChat.contactChatStatus == RecentChat.recordingVoiceMsg) {
				holder.msg.setText(R.string.recording_message);
				holder.groupMemberName.setVisibility(View.GONE);
				holder.dash.setVisibility(View.GONE);
			} else {

				// Only group rows (neither single nor broadcast) show the last sender's name
				// before the message.
				if (recentChat.participantType != 1 &&  recentChat.participantType != 3) {

					String name = recentChat.memberName;
					holder.groupMemberName.setVisibility(View.VISIBLE);
					holder.dash.setVisibility(View.VISIBLE);
					// Names longer than 12 characters after trimming are cut to their first 9
					// characters plus an ellipsis, e.g. "abcdefghijklm" becomes "abcdefghi…"; the
					// untrimmed length is then at least 13, so the substring is in range.
					if (recentChat != null && recentChat.memberName != null && recentChat.memberName.trim().length() > 12) {
						name = name.substring(0, 9);
						name += "\u2026";
					}
					holder.groupMemberName.setText(name);
					holder.msg.setText(recentChat.messageBody);

				} else {

					holder.groupMemberName.setVisibility(View.GONE);
					holder.dash.setVisibility(View.GONE);
					holder.msg.setText(recentChat.messageBody);
				}

			}

			//Unread messages badge
			if (recentChat.unreadCount != 0) {

				holder.unReadMsgNumber.setText(String.valueOf(recentChat.unreadCount));
				holder.unReadMsgNumber.setVisibility(View.VISIBLE);

			} else {
				holder.unReadMsgNumber.setVisibility(View.GONE);
			}

			Date chatDate = recentChat.date;
			// The result picks the format: the localized "today" string shows a time, any other
			// non-empty result shows the "yesterday" label, and an empty result shows the full
			// date.
			String result = Utils.compareWithCurrentDate(chatDate);
			if (result.trim().equals(BlaBlaApplication.getInstance()
					.getApplicationContext().getString(R.string.today))) {
				holder.date.setText(BlaBlaService.formatterTime.format(chatDate
						.getTime()));
			}

			else if (result != "") {
				holder.date.setText(((BaseFragment)(fragment)).getString(R.string.yesterday));
			}

			else
				holder.date.setText(BlaBlaService.formatterDate
						.format(chatDate.getTime()));

			// Lets the swipe manager tie this row's SwipeLayout to its position; it is skipped
			// when an exception occurs earlier in binding.
			mItemManger.bindView(viewholder.itemView, position);
		} catch (Exception e) {
			Log.exception(e);
		}

	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public RecentChat getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getSwipeLayoutResourceId(int i) {

		// Tells the swipe manager which child view in each row is the SwipeLayout.
		return R.id.swipe_inchat;
	}

	
	/**
	 * Finds the row's views once and routes its clicks, long clicks and swipe open/close events
	 * back to the adapter and its fragment.
	 */
	public static final class RecentChatViewHolder extends RecyclerView.ViewHolder
			implements View.OnClickListener, View.OnLongClickListener, SwipeLayout.SwipeListener {

		public TextView contactName, groupMemberName, dash,msg, unReadMsgNumber, 
		muteSingle, deletText;
		
		public RoundedImageView contactImage;
		
		public TextView date;
		public ImageView directIndicatorImage, muteIcon,muteIcontSwipe, deleteIcon, preventNotificationIcon;
		
		public LinearLayout delete_layout, mute_layout,call_layout;
		public RelativeLayout content_layout;
		RecentChatRecyclerAdapter recentChatRecyclerAdapter;
		public RelativeLayout single_options_layout;
		public SwipeLayout swipe_inchat;

		public RecentChatViewHolder(View rowView, RecentChatRecyclerAdapter recentChatRecyclerAdapter) {
			super(rowView);
			this.recentChatRecyclerAdapter = recentChatRecyclerAdapter;
			contactName = (TextView) rowView.findViewById(R.id.contact_name);
			groupMemberName = (TextView) rowView.findViewById(R.id.groupMemberName);
			dash = (TextView) rowView.findViewById(R.id.dash);
			msg = (TextView) rowView.findViewById(R.id.contactMsg);
			unReadMsgNumber = (TextView) rowView.findViewById(R.id.unReadMsgNumber);
			muteSingle = (TextView) rowView.findViewById(R.id.mute_single);
			deletText = (TextView) rowView.findViewById(R.id.delete_hint);
			
			swipe_inchat = (SwipeLayout) rowView.findViewById(R.id.swipe_inchat);
			
			// Registering here makes onOpen and onClose keep each model's opened flag in step with
			// the row.
			swipe_inchat.addSwipeListener(this);
			
			
			delete_layout = (LinearLayout) rowView
					.findViewById(R.id.delete_layout);

			mute_layout = (LinearLayout) rowView
					.findViewById(R.id.mute_layout);

			call_layout = (LinearLayout) rowView
					.findViewById(R.id.call_layout);

			content_layout = (RelativeLayout) rowView
					.findViewById(R.id.content_layout);

			single_options_layout = (RelativeLayout) rowView
					.findViewById(R.id.single_options_layout);

			
			// All three swipe actions and the row body share this holder's onClick; the fragment
			// tells them apart by the view passed in.
			delete_layout.setOnClickListener(this);
			mute_layout.setOnClickListener(this);
			call_layout.setOnClickListener(this);
			content_layout.setOnClickListener(this);
			content_layout.setOnLongClickListener(this);

			date = (TextView) rowView.findViewById(R.id.msgDate);
			contactImage = (RoundedImageView) rowView.findViewById(R.id.contact_picture);
			directIndicatorImage = (ImageView) rowView.findViewById(R.id.direction);
			muteIcon = (ImageView) rowView.findViewById(R.id.mute);
			muteIcontSwipe = (ImageView) rowView.findViewById(R.id.mute_icont);
			deleteIcon = (ImageView) rowView.findViewById(R.id.delete_icon);
			preventNotificationIcon = (ImageView) rowView.findViewById(R.id.preventNotification);
		}

		@Override
		public void onClick(View v) {
			// Closes every swiped row before acting, so no action panel stays open after a tap.
			recentChatRecyclerAdapter.mItemManger.closeAllItems();
			recentChatRecyclerAdapter.fragment.listItemOnClick(v, getLayoutPosition(), false );
		}

		@Override
		public boolean onLongClick(View v) {
			// The fragment's true consumes the long press, so no click (opening the chat) follows.
			return recentChatRecyclerAdapter.fragment.onLongClick(v, getLayoutPosition());
		}

		@Override
		public void onStartOpen(SwipeLayout layout) {

		}

		@Override
		public void onOpen(SwipeLayout layout) {

			// Stores the state on the model rather than the holder, because the holder is recycled
			// for other rows while the model stays with its chat.
			recentChatRecyclerAdapter.getItem(getLayoutPosition()).opened = true;
		}

		@Override
		public void onStartClose(SwipeLayout layout) {

		}

		@Override
		public void onClose(SwipeLayout layout) {
			
			recentChatRecyclerAdapter.getItem(getLayoutPosition()).opened = false;

		}

		@Override
		public void onUpdate(SwipeLayout layout, int leftOffset,
				int topOffset) {

		}

		@Override
		public void onHandRelease(SwipeLayout layout, float xvel,
				float yvel) {

		}
	}

	@Override
	public long getItemId(int position) {
		// The ID is the current index, so it follows the position rather than a particular chat
		// when rows move.
		return position;
	}

	@Override
	public void openItem(int position) {
		mItemManger.openItem(position);

	}

	@Override
	public void closeItem(int position) {
		mItemManger.closeItem(position);

	}

	@Override
	public void closeAllExcept(SwipeLayout layout) {
		mItemManger.closeAllExcept(layout);

	}

	@Override
	public List<Integer> getOpenItems() {
		return mItemManger.getOpenItems();
	}

	@Override
	public List<SwipeLayout> getOpenLayouts() {
		return mItemManger.getOpenLayouts();

	}

	@Override
	public void removeShownLayouts(SwipeLayout layout) {

		mItemManger.removeShownLayouts(layout);
	}

	@Override
	public boolean isOpen(int position) {

		return mItemManger.isOpen(position);
	}

}
