/*
 * Adapter that fills the in-call member grid, one cell per member with picture, name, number and a
 * status icon. setData swaps in a copy of the list and redraws. Each cell's layout size is chosen
 * when it is first inflated: large at 85dp with fewer than 7 members, medium at 60dp below 13,
 * small at 45dp otherwise. Names come from local contacts when the number is known, otherwise the
 * number with a "+" prefix is shown.
 */
package com.mitevan.view.ConferenceCalls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.appcompat.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.ImageLoader;
import com.mitevan.data.room.model.Contact;
import com.mitevan.model.RoomMember;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView;

import java.util.ArrayList;

public class ConferenceCallMembersAdapter extends BaseAdapter {
    ArrayList<RoomMember> members = new ArrayList<>();
    Context context;

    public ConferenceCallMembersAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the given list into a new one, so later edits to the caller's list show only after
     * another setData call.
     */
    public void setData(ArrayList<RoomMember> members) {
        this.members = new ArrayList<>();
        this.members.addAll(members);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public RoomMember getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder viewHolder = new ViewHolder();
            // The size is judged from the whole list at inflation time, e.g. 10 members give the
            // medium layout and a 60dp placeholder; a recycled view keeps the layout it was first
            // inflated with.
            if (members.size() < 7) {
                view = inflater.inflate(R.layout.conference_incall_member_grid_item_large, parent, false);
                viewHolder.height = 85;
                viewHolder.width = 85;
            } else if (members.size() < 13) {
                view = inflater.inflate(R.layout.conference_incall_member_grid_item_medium, parent, false);
                viewHolder.height = 60;
                viewHolder.width = 60;
            } else {
                view = inflater.inflate(R.layout.conference_incall_member_grid_item_small, parent, false);
                viewHolder.height = 45;
                viewHolder.width = 45;
            }

            viewHolder.memberImage = (RoundedImageView) view.findViewById(R.id.memberImage);
            viewHolder.contactName = (TextView) view.findViewById(R.id.contactName);
            viewHolder.contactNumber = (TextView) view.findViewById(R.id.contactNumber);
            viewHolder.contactStatus = (AppCompatImageView) view.findViewById(R.id.contactStatus);
            view.setTag(viewHolder);
        }

        // Relies on every recycled view having been inflated here with a ViewHolder in its tag.
        ViewHolder holder = (ViewHolder) view.getTag();
        RoomMember member = getItem(position);
        Contact contact = ContactsController.getInstance().getContactFromLocalArray(member.memberJid);
        if (contact != null) {
            // The stored height and width are in dp and are converted to pixels for the
            // placeholder.
            Drawable placeHolderImage = ImageLoader.textDrawable(contact.getName(), contact.jid, AndroidUtilities.dp(holder.height), AndroidUtilities.dp(holder.width), true, false, false);
            if(contact.file!=null && contact.file.secondLocalLocation !=null) {
                ImageLoader.loadImage(contact.file.secondLocalLocation, contact.file, holder.memberImage, placeHolderImage, true, 0,context);

            } else {
                holder.memberImage.setImageDrawable(placeHolderImage);
            }
            // When the contact's name is just its number (the name with "+" removed equals the
            // jid), the number is shown once as the name and the number line is left empty.
            if (contact.jid.equals(contact.getName().replace("+",""))) {
                holder.contactName.setText("+" + member.memberJid);
                holder.contactNumber.setText("");
            } else {
                holder.contactName.setText(contact.getName());
                holder.contactNumber.setText("+" + contact.jid);
            }
        } else {
            Drawable placeHolderImage = ImageLoader.textDrawable(member.memberJid, member.memberJid, AndroidUtilities.dp(holder.height), AndroidUtilities.dp(holder.width), true, false, false);
            holder.memberImage.setImageDrawable(placeHolderImage);
            holder.contactName.setText("+" + member.memberJid);
            holder.contactNumber.setText("");
        }
        // The icon is made visible on every bind; IN_CALL, MUTED, RINGING and BUSY get their own
        // icons and any other status shows the offline icon.
        holder.contactStatus.setVisibility(View.VISIBLE);
        if (member.status == RoomMember.RoomMemberStatus.IN_CALL) {
            holder.contactStatus.setImageResource(R.drawable.active_icon);
        } else if (member.status == RoomMember.RoomMemberStatus.MUTED) {
            holder.contactStatus.setImageResource(R.drawable.conference_muted_status_icon);
        } else if (member.status == RoomMember.RoomMemberStatus.RINGING) {
            holder.contactStatus.setImageResource(R.drawable.conference_ringing_status_icon);
        } else if (member.status == RoomMember.RoomMemberStatus.BUSY) {
            holder.contactStatus.setImageResource(R.drawable.busy_icon);
        } else {
            holder.contactStatus.setImageResource(R.drawable.offline_icon);
        }

        return view;

    }

    /**
     * Cached child views plus the dp placeholder size of the layout that was inflated, kept as
     * each view's tag.
     */
    static class ViewHolder {
        public TextView contactName;
        public TextView contactNumber;
        public RoundedImageView memberImage;
        public AppCompatImageView contactStatus;
        public int height;
        public int width;
    }
}
