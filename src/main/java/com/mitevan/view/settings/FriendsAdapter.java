/*
 * RecyclerView adapter for the friends list, mixing Contact rows, pending AddressBookContact rows
 * and title rows. Each row's view type comes from the runtime class of its item, and that type
 * picks both the layout and which views the holder binds. setData replaces the whole list and
 * redraws every row.
 */
package com.mitevan.view.settings;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.mitevan.R;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.ImageLoader;
import com.mitevan.data.room.model.AddressBookContact;
import com.mitevan.data.room.model.Contact;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView;
import com.mitevan.view.BlaBlaApplication;

import java.util.ArrayList;
import java.util.List;

public class FriendsAdapter extends RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and passed on to the holder.
     */
    private static final int FRIEND_ITEM = 0;

    private static final int TITLE_ITEM = 1;

    private static final int PENDING_FRIEND_ITEM = 2;

    /**
     * Backing list; setData replaces its contents and redraws.
     */
    final ArrayList<Object> items = new ArrayList<>();

    public void setData(List<Object> newItems) {

        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();

    }

    @Override
    public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type picks one of three layouts, and the holder then looks up only the views
        // that layout contains.
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(viewType == FRIEND_ITEM ?
                                R.layout.swipable_friend_item : viewType == TITLE_ITEM ?
                                R.layout.pending_title_item : viewType == PENDING_FRIEND_ITEM ?
                                R.layout.swipable_pending_friend_item : 0,
                        parent, false), viewType, this);
    }

    @Override
    public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {

        ViewHolder viewHolder = (ViewHolder) holder;
        int viewType = getItemViewType(position);
        Object item = items.get(position);

        // Title rows show a fixed layout, so nothing is bound for them.
        if (viewType == TITLE_ITEM)
            return;

        if (viewType == FRIEND_ITEM) {

            final Contact friend = (Contact) item;
            // Letter drawable built from the name, or from the jid without '+' when the name is
            // empty, and keyed on the jid. It is shown as is when there is no stored picture, and
            // otherwise passed to the loader.
            Drawable prevKey = ImageLoader.textDrawable((friend.name != null && !friend.name.isEmpty()) ? friend.name : friend.jid.replace("+", ""), friend.jid.replace("+", ""), AndroidUtilities.dp(41), AndroidUtilities.dp(41), true, false, false);

            if (friend.file != null && friend.file.secondLocalLocation != null)
                ImageLoader.loadImage(FilesController.sdCardDirectory + friend.file.secondLocalLocation, friend.file, viewHolder.pic, prevKey, false, 0, BlaBlaApplication.getInstance().getApplicationContext());
            else
                viewHolder.pic.setImageDrawable(prevKey);
            // The name is shown only when it differs from the jid, both compared without '+'.
            // Otherwise "+" plus the jid is shown, e.g. jid "4912345" shows "+4912345".
            if (friend.name != null && !friend.name.isEmpty() && !friend.jid.replace("+", "").equals(friend.getName().replace("+", ""))) {

                viewHolder.name.setText(friend.name);

            } else
                viewHolder.name.setText("+".concat(friend.jid));
            viewHolder.number.setVisibility(View.VISIBLE);
            // The second line holds the status message, with a default text when it is null or
            // empty.
            viewHolder.number.setText((friend.statusMessage != null && !friend.statusMessage.isEmpty()) ? friend.statusMessage : "Let's BlaBla");

        } else if (viewType == PENDING_FRIEND_ITEM) {

            AddressBookContact pendingFriend = (AddressBookContact) item;
            Drawable prevKey = ImageLoader.textDrawable(((pendingFriend.contactName != null && !pendingFriend.contactName.isEmpty()) ? pendingFriend.contactName : pendingFriend.phoneNumber.replace("+", "")), pendingFriend.phoneNumber.replace("+", ""), AndroidUtilities.dp(41), AndroidUtilities.dp(41), true, false, false);
            viewHolder.pic.setImageDrawable(prevKey);
            // A distinct contact name shows over "+number". Otherwise the number becomes the title
            // and the second line is hidden. Visibility is set in both branches because holders
            // are recycled between rows.
            if (pendingFriend.contactName != null && !pendingFriend.contactName.isEmpty() && !pendingFriend.contactName.equals(pendingFriend.phoneNumber.replace("+", ""))) {

                viewHolder.name.setText(pendingFriend.contactName);
                viewHolder.number.setText("+".concat(pendingFriend.phoneNumber));
                viewHolder.number.setVisibility(View.VISIBLE);

            } else {

                viewHolder.name.setText("+".concat(pendingFriend.phoneNumber));
                viewHolder.number.setText("");
                viewHolder.number.setVisibility(View.GONE);

            }

        }

    }

    @Override
    public int getItemViewType(int position) {

        Object item = getItem(position);

        // Any item that is neither a Contact nor an AddressBookContact is drawn as a title row.
        if (item instanceof Contact)
            return FRIEND_ITEM;
        else if (item instanceof AddressBookContact)
            return PENDING_FRIEND_ITEM;
        else
            return TITLE_ITEM;

    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {

        final FriendsAdapter adapter;

        RoundedImageView pic;
        RelativeLayout friendItem;
        androidx.cardview.widget.CardView invite;
        TextView name;
        TextView number;

        TextView title;

        /**
         * Set by the click listeners: 3 on a friend row tap, 0 on an invite tap.
         */
        int action;

        /**
         * Only the views of the inflated layout are looked up, so fields for other row types stay
         * null and binding must match the row type.
         */
        ViewHolder(View itemView, int viewType, FriendsAdapter adapter) {

            super(itemView);

            this.adapter = adapter;

            if (viewType == FRIEND_ITEM) {

                friendItem = itemView.findViewById(R.id.friend_item);
                pic = itemView.findViewById(R.id.pic);
                name = itemView.findViewById(R.id.name);
                number = itemView.findViewById(R.id.number);

                friendItem.setOnClickListener(v -> action = 3);

            } else if (viewType == PENDING_FRIEND_ITEM) {

                pic = itemView.findViewById(R.id.pic);
                name = itemView.findViewById(R.id.name);
                number = itemView.findViewById(R.id.number);
                invite = itemView.findViewById(R.id.invite);
                invite.setOnClickListener(v -> action = 0);

            } else if (viewType == TITLE_ITEM)
                title = itemView.findViewById(R.id.title);

        }

    }

}
