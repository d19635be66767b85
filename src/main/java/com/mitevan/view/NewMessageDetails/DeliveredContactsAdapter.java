/*
 * Lists the receivers of a group message with their delivery times, and also their seen times when
 * built with isSeen true. That flag picks the row layout, decides which views the holder looks up,
 * and controls whether bind fills the seen fields. Names and pictures come from ContactsController
 * for groupJid, with a text avatar when the member has no file. Displayed times are clamped so
 * that none shows earlier than the message's own date in ChatFragment.myMessage.
 */
package com.mitevan.view.NewMessageDetails;

import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.ImageLoader;
import com.mitevan.model.GroupMember;
import com.mitevan.model.UserProfile;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView;
import com.mitevan.utilities.Utils;
import com.mitevan.view.BlaBlaHome;
import com.mitevan.view.BlaBlaService;
import com.mitevan.view.ChatFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.jivesoftware.smackx.messageDetails.ReceiverContact;

public class DeliveredContactsAdapter extends RecyclerView.Adapter<DeliveredContactsAdapter.CustomViewHolder> {

    ArrayList<ReceiverContact> deliveredTo = new ArrayList<>();
    GroupMessageDetailsBaseClass messageDetails;
    /**
     * Static and shared by every instance; it formats 12-hour times with an AM/PM marker, such as
     * "3:05 PM".
     */
    public static SimpleDateFormat formatterTime = new SimpleDateFormat("h:mm a");
    boolean isSeen;
    String groupJid;

    Drawable placeHolderImage;

    public DeliveredContactsAdapter(String groupJid, GroupMessageDetailsBaseClass messageDetails , boolean isSeen) {
        this.messageDetails = messageDetails;
        this.isSeen = isSeen;
        this.groupJid = groupJid;
    }

    public void setData(ArrayList<ReceiverContact> items) {
        deliveredTo.clear();
        // items must not be null. Its elements are copied into the adapter's own list.
        for (ReceiverContact item : items) {
            deliveredTo.add(item);
        }
        notifyDataSetChanged();
    }

    public ReceiverContact getItem(int position) {
        return deliveredTo.get(position);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = null;
        // isSeen is fixed at construction, so every row in one adapter uses the same layout.
        if(isSeen)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_details_list_seen_item_view, null);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_details_list_delivered_item_view, null);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {
        ReceiverContact contact = getItem(position);
        if(contact != null){

            customViewHolder.name.setText(contact.jID);
            placeHolderImage = BlaBlaHome.getImageManager().getDrawable(R.drawable.picture_unknown);
            // A 55dp text avatar built from the member's name in this group and the jid; it is
            // also the fallback while loading the photo.
            placeHolderImage = ImageLoader.textDrawable(ContactsController.getInstance().getMemberName(contact.jID , groupJid).trim(), contact.jID.trim(), AndroidUtilities.dp(55) , AndroidUtilities.dp(55), true, false, false);

            // The row matching the logged-in account, compared against userNumber without its
            // first two characters, gets only the raw jid text set above, with no picture or
            // times.
            if(!contact.jID.equals(UserProfile.loggedInAccount.userNumber.substring(2))){
                customViewHolder.name.setText(ContactsController.getInstance().getMemberName(contact.jID , groupJid));
                GroupMember groupMember = ContactsController.getInstance().getMember(groupJid, contact.jID);
                // A photo is loaded only when the member exists and has a file; otherwise the text
                // avatar is shown.
                if(groupMember!=null && groupMember.file!=null)
                    ImageLoader.loadImage(groupMember.file.secondLocalLocation, groupMember.file , customViewHolder.senderImage, placeHolderImage, true, 0, messageDetails);
                 else
                    customViewHolder.senderImage.setImageDrawable(placeHolderImage);

                customViewHolder.deliveredDate.setText(BlaBlaService.formatterDate.format(Utils.getFormatedDate(contact.deliveryTime)));
                // If delivery appears earlier than the message date, the message's time is shown
                // instead. For example, delivered 10:01 and sent 10:03 shows 10:03. The date line
                // above still uses the delivery date.
                if (ChatFragment.myMessage.date != null && Utils.getFormatedDate(contact.deliveryTime).getTime() < ChatFragment.myMessage.date.getTime())
                    customViewHolder.deliveredTime.setText(formatterTime.format(ChatFragment.myMessage.date));
                else
                    customViewHolder.deliveredTime.setText(formatterTime.format(Utils.getFormatedDate(contact.deliveryTime)));

                if(isSeen){
                    // The seen date and time follow the same rule as delivery, clamped to the
                    // message date.
                    customViewHolder.seenDate.setText(BlaBlaService.formatterDate.format(Utils.getFormatedDate(contact.seenTime)));
                    if (ChatFragment.myMessage.date != null && Utils.getFormatedDate(contact.seenTime).getTime() < ChatFragment.myMessage.date.getTime())
                        customViewHolder.seenTime.setText(formatterTime.format(ChatFragment.myMessage.date));
                    else
                        customViewHolder.seenTime.setText(formatterTime.format(Utils.getFormatedDate(contact.seenTime)));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // deliveredTo is assigned once at declaration and never replaced, so in practice this is
        // the list size.
        return (null != deliveredTo ? deliveredTo.size() : 0);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView senderImage;
        TextView name, deliveredDate, seenDate, deliveredTime, seenTime;
        ImageView seenIcon, deliveredIcon;

        public CustomViewHolder(View view) {
            super(view);

            senderImage = (RoundedImageView) view.findViewById(R.id.sender_image);
            name = (TextView) view.findViewById(R.id.name);
            deliveredDate = (TextView) view.findViewById(R.id.delivered_date);
            deliveredTime = (TextView) view.findViewById(R.id.delivered_time);

            // The seen views exist only in the seen layout. They stay null otherwise, which is
            // safe because bind reads them only when isSeen is true.
            if (isSeen) {
                seenDate = (TextView) view.findViewById(R.id.seen_date);
                seenTime = (TextView) view.findViewById(R.id.seen_time);
                seenIcon = (ImageView) view.findViewById(R.id.seen_icon);
                deliveredIcon = (ImageView) view.findViewById(R.id.delivered_icon);
            }
        }
    }

}
