/*
 * BaseAdapter filling a grid of conference members. The cell size is chosen from the member count
 * when a cell is inflated. Each member is shown with a contact's name and avatar, or as "+jid"
 * with a text placeholder. A status icon appears only when the adapter was built as active.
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

public class ConferenceCallDetailsMembersAdapter extends BaseAdapter {

    ArrayList<RoomMember> members = new ArrayList<>();
    Context context;
    /**
     * Fixed at construction. When false, the status icon is hidden for every cell.
     */
    boolean active;

    public ConferenceCallDetailsMembersAdapter(Context context, boolean active) {
        this.context = context;
        this.active = active;
    }

    public void setData(ArrayList<RoomMember> items) {
        // Items are copied into a new list, so the caller's list and this one are separate
        // objects.
        members = new ArrayList<>();
        members.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public RoomMember getItem(int i) {
        return members.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;

        if (rowView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder viewHolder = new ViewHolder();

            // Tiers by member count: 1 to 6 gives large 90dp cells, 7 to 12 gives medium 65dp, and
            // 13 or more gives small 45dp. The tier is chosen only when a new cell is inflated; a
            // recycled cell keeps the tier it was created with.
            if (members.size() > 0 && members.size() < 7) {
                rowView = inflater.inflate(R.layout.conference_member_grid_item_large, parent, false);
                viewHolder.h = 90;
                viewHolder.w = 90;
            } else if (members.size() < 13) {
                rowView = inflater.inflate(R.layout.conference_member_grid_item_medium, parent, false);
                viewHolder.h = 65;
                viewHolder.w = 65;
            } else {
                rowView = inflater.inflate(R.layout.conference_member_grid_item_small, parent, false);
                viewHolder.h = 45;
                viewHolder.w = 45;
            }
            viewHolder.memberImage = (RoundedImageView) rowView.findViewById(R.id.memberImage);
            viewHolder.contactName = (TextView) rowView.findViewById(R.id.contactName);
            viewHolder.contactStatus = (AppCompatImageView) rowView.findViewById(R.id.contactStatus);
            // The holder is kept as the view's tag, so recycled cells skip the findViewById
            // lookups.
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();

        RoomMember member = getItem(position);

        Contact contact = ContactsController.getInstance().getContactFromLocalArray(member.memberJid);

        if (contact != null) {
            holder.contactName.setText(contact.getName());
            // The placeholder uses the holder's tier size in dp, converted to pixels, so it
            // matches the cell's image size.
            Drawable placeHolderImage = ImageLoader.textDrawable(contact.getName(), contact.jid, AndroidUtilities.dp(holder.h), AndroidUtilities.dp(holder.w), true, false, false);
            if (contact.file != null && contact.file.secondLocalLocation != null) {
                ImageLoader.loadImage(contact.file.secondLocalLocation, contact.file, holder.memberImage, placeHolderImage, true, 0, context);
            } else
                holder.memberImage.setImageDrawable(placeHolderImage);

        } else {
            Drawable placeHolderImage = ImageLoader.textDrawable(member.memberJid, member.memberJid, AndroidUtilities.dp(holder.h), AndroidUtilities.dp(holder.w), true, false, false);
            holder.memberImage.setImageDrawable(placeHolderImage);
            holder.contactName.setText("+"+member.memberJid);
        }

        if(active){
            holder.contactStatus.setVisibility(View.VISIBLE);
            // IN_CALL, MUTED, RINGING and BUSY each get their own icon; any other status falls to
            // the offline icon.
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
        }
        else{
            // INVISIBLE rather than GONE keeps the icon's space, so cell layout does not shift.
            holder.contactStatus.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }

    static class ViewHolder {
        public RoundedImageView memberImage;
        public TextView contactName;
        public AppCompatImageView contactStatus;

        /**
         * Image size in dp for this cell's tier, set at inflation.
         */
        public int h;
        public int w;
    }
}
