package com.mitevan.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.ImageLoader;
import com.mitevan.model.RecentChat;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView;
import com.mitevan.utilities.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * List of recent chats with text search. recentChats holds every chat, and filteredRecentChats is
 * what the list shows.
 */
public class RecentChatAdapter extends BaseAdapter implements Filterable {

	private final Activity context;
	private ArrayList<RecentChat> recentChats = new ArrayList<RecentChat>();
	private ArrayList<RecentChat> filteredRecentChats = new ArrayList<RecentChat>();
	private ItemFilter mFilter = new ItemFilter();
	Drawable placeHolder;

	public static final String MethodTag = "RecentChatAdapter , Method==> ";
	public static final String ExceptionTag = "RecentChatAdapter , Exception==> ";

	public RecentChatAdapter(Activity context) {
		this.context = context;

	}

	public void sort() {
		Collections.sort(recentChats);
		notifyDataSetChanged();
	}

	/**
	 * Both lists are rebuilt as new copies, so any filter result shown earlier is dropped and
	 * every chat is shown again.
	 */
	public void updateRecentChats(ArrayList<RecentChat> recentChats) {
		filteredRecentChats = new ArrayList<RecentChat>();
		this.recentChats = new ArrayList<RecentChat>();
		for (RecentChat recentChat : recentChats) {
			filteredRecentChats.add(recentChat);
			this.recentChats.add(recentChat);
		}
		notifyDataSetChanged();
	}

	/**
	 * These change only recentChats. The visible list does not change until updateRecentChats runs
	 * or the filter runs again.
	 */
	public void add(RecentChat recentChat) {
		recentChats.add(recentChat);
	}

	public void remove(int postion) {
		recentChats.remove(postion);
	}

	public void remove(RecentChat recentChat) {
		recentChats.remove(recentChat);
		notifyDataSetChanged();
	}

	/**
	 * Empty, count and item lookups all use the filtered list, so positions refer to what is
	 * currently shown.
	 */
	@Override
	public boolean isEmpty() {
		return filteredRecentChats.isEmpty();
	}

	@Override
	public int getCount() {
		return filteredRecentChats.size();
	}

	@Override
	public RecentChat getItem(int position) {
		return filteredRecentChats.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		public TextView contactName;
		public TextView groupMemberName;
		public RoundedImageView contactImage;
		public TextView msg;
		public TextView unReadMsgNumber;
		public TextView date;
		public ImageView directIndicatorImage;
		public ImageView muteIcon;
		public ImageView preventNotificationIcon;
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent) {

		ViewHolder holder = null;
		View rowView = view;
		try {
			// reuse views
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.recent_chat_item_include,
						parent, false);
				// configure view holder
				holder = new ViewHolder();
				holder.contactName = (TextView) rowView
						.findViewById(R.id.contact_name);

				holder.groupMemberName = (TextView) rowView
						.findViewById(R.id.groupMemberName);

				holder.msg = (TextView) rowView.findViewById(R.id.contactMsg);

				holder.unReadMsgNumber = (TextView) rowView
						.findViewById(R.id.unReadMsgNumber);

				holder.date = (TextView) rowView.findViewById(R.id.msgDate);

				holder.contactImage = (RoundedImageView) rowView
						.findViewById(R.id.contact_picture);

				holder.directIndicatorImage = (ImageView) rowView
						.findViewById(R.id.direction);
				
				holder.muteIcon = (ImageView) rowView
						.findViewById(R.id.mute);
				
				holder.preventNotificationIcon = (ImageView) rowView
						.findViewById(R.id.preventNotification);

				rowView.setTag(holder);
			}

			// fill data
			holder = (ViewHolder) rowView.getTag();
			RecentChat recentChat = getItem(position);

			// participant type 3 is a broadcast list
			if (recentChat.participant.participantType == 3) {
				placeHolder = context.getResources().getDrawable(R.drawable.broadcast_recent_icon);
			}else {
				placeHolder = ImageLoader.textDrawable(recentChat.participant.name, recentChat.participant.jid, AndroidUtilities.dp(45), AndroidUtilities.dp(45), true, false, false);
			}

			try {

				if (recentChat.participant != null && recentChat.participant.file!=null && recentChat.participant.file.secondLocalLocation != null) {
					ImageLoader.loadImage(recentChat.participant.file.secondLocalLocation,
							 recentChat.participant.file,
							holder.contactImage, placeHolder, true, 0, context);

				} else {
					holder.contactImage.setImageDrawable(placeHolder);
				}

				// A return value of 0 means no direction icon. The view is then hidden and its
				// width set to 0 so the text moves into its space.
				if (ContactsController.getInstance().getMessageDirectIndicatorImage(recentChat.messageType, recentChat.delivery) != 0) {
					holder.directIndicatorImage.setImageResource(ContactsController.getInstance().getMessageDirectIndicatorImage(recentChat.messageType, recentChat.delivery));
				} else {
					// A recycled row whose icon was hidden stays hidden, because nothing here
					// makes it visible again.
					holder.directIndicatorImage.setVisibility(View.INVISIBLE);
					holder.directIndicatorImage.getLayoutParams().width = 0;
				}

			} catch (Exception e) {

			}
			// The row shows emojiName only when name is set. Otherwise it shows the jid with a
			// plus sign in front.
			if (recentChat.name != null) {
				holder.contactName.setText(recentChat.emojiName);

			} else {
				holder.contactName.setText("+" + recentChat.jid);
			}
			
			// The no-notification icon takes priority over the mute icon, so at most one of them
			// is shown.
			if (recentChat.preventNotification == 1) {
				holder.muteIcon.setVisibility(View.GONE);
				holder.preventNotificationIcon.setVisibility(View.VISIBLE);
			} else {
				holder.preventNotificationIcon.setVisibility(View.GONE);
				if (recentChat.muteNotification == 1) {
					holder.muteIcon.setVisibility(View.VISIBLE);
				} else {
					holder.muteIcon.setVisibility(View.GONE);
				}
			}

			if (recentChat.contactChatStatus == RecentChat.typing) {
				holder.msg.setText(R.string.typing);
				holder.msg.setTypeface(Typeface.DEFAULT_BOLD);
			}

			else {
				// participant type 1 is a single chat
				if (recentChat.participantType == 1) {
					holder.groupMemberName.setVisibility(View.GONE);
					holder.msg.setText(recentChat.messageBody);
					holder.msg.setTypeface(Typeface.DEFAULT);
					holder.msg.setSingleLine(false);
					holder.msg.setMaxLines(2);
				}

				else {
					holder.groupMemberName.setVisibility(View.VISIBLE);
					holder.msg.setSingleLine(true);
					holder.groupMemberName.setText(recentChat.memberName + " :");
					holder.msg.setText(recentChat.messageBody);
					holder.msg.setTypeface(Typeface.DEFAULT);
				}

			}

			if (recentChat.unreadCount != 0) {
				holder.unReadMsgNumber
						.setText(String.valueOf(recentChat.unreadCount));
				// The badge is made square by setting its height to its current width. The width
				// is 0 until the badge has been laid out.
				int width = holder.unReadMsgNumber.getWidth();
				holder.unReadMsgNumber.setHeight(width);
				holder.unReadMsgNumber.setVisibility(View.VISIBLE);
			} else {
				holder.unReadMsgNumber.setVisibility(View.GONE);
			}

			Date dateTemp = recentChat.date;
			String compareWithCurrentDate = Utils
					.compareWithCurrentDate(dateTemp);
			// "Today" shows the time only. Any other non-empty result shows "yesterday", and an
			// empty result shows the full date.
			if (compareWithCurrentDate
					.trim()
					.equals(BlaBlaApplication.getInstance()
							.getApplicationContext().getString(R.string.today)))
				holder.date.setText(BlaBlaService.formatterTime
						.format(dateTemp.getTime()));
			else if (compareWithCurrentDate != "")
				holder.date.setText(context.getString(R.string.yesterday));
			else
				holder.date.setText(BlaBlaService.formatterDate.format(dateTemp
						.getTime()));

		} catch (Exception e) {
			Log.exception(e);
		}

		return rowView;
	}

	public Filter getFilter() {
		return mFilter;
	}

	private class ItemFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = new FilterResults();

			// Filtering reads recentChats directly on the filter's worker thread.
			final ArrayList<RecentChat> list = recentChats;

			int count = list.size();
			final ArrayList<RecentChat> nlist = new ArrayList<RecentChat>(
					count);

			// With no constraint, the full list itself is published rather than a copy, so the
			// visible list and recentChats become the same object.
			if (constraint == null || constraint.length() == 0) {
				results.count = list.size();
				results.values = list;
			} else {
				String filterString = constraint.toString().toLowerCase();
				for (int i = 0; i < count; i++) {
					// The search matches name, jid and message body together, joined by spaces and
					// lowercased. For example "ali" matches the name "Alice". A null in any of
					// these three fields throws.
					String modifiablePart = ((list.get(i).name.toLowerCase()
							+ " " + list.get(i).jid.toLowerCase() + " " + list
							.get(i).messageBody.toString().toLowerCase()));
					if (modifiablePart.contains(filterString)) {
						nlist.add(list.get(i));
					}
				}
				results.values = nlist;
				results.count = nlist.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
									  FilterResults results) {
			filteredRecentChats = (ArrayList<RecentChat>) results.values;
			notifyDataSetChanged();
		}
	}
}
