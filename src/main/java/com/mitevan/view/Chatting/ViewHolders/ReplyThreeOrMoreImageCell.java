/*
 * Holds the views of one chat row for an incoming reply carrying several images. A static inflater
 * builds the row, and the constructor caches three image slots, a count label, sender and text
 * views in public fields, while direction, content kind and listener pass to ChatViewHolder.
 */
package com.mitevan.view.Chatting.ViewHolders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView;
import com.mitevan.view.CellActionListener;

public class ReplyThreeOrMoreImageCell extends ChatViewHolder {

    public ImageView star;
    public ImageView emotion;
    /**
     * There are exactly three image slots, however many images the message holds; images_number is
     * the separate label beside them.
     */
    public RoundedImageView first_image,second_image,third_image,sender_image;
    public TextView name,images_number,sender_name,message,date,reply,reply_hight;


    /**
     * Inflates the incoming three-or-more-image reply layout without attaching it, leaving that to
     * RecyclerView.
     */
    public static View inflateView(ViewGroup viewGroup) {
        return LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.reply_three_or_more_image_incoming_chat, viewGroup, false);
    }


    public ReplyThreeOrMoreImageCell(View itemView, ViewHolderDirection direction,ViewHolderContent content, CellActionListener viewActions) {
        super(itemView, direction,content, viewActions);

        star=(ImageView)itemView.findViewById(R.id.star);
        emotion=(ImageView)itemView.findViewById(R.id.emotion);


        // Each slot is cast to RoundedImageView, so the layout must declare all three ids with
        // that type.
        first_image=(RoundedImageView)itemView.findViewById(R.id.first_image);
        second_image=(RoundedImageView)itemView.findViewById(R.id.second_image);
        third_image=(RoundedImageView)itemView.findViewById(R.id.third_image);
        sender_image=(RoundedImageView)itemView.findViewById(R.id.sender_image);

        name=(TextView)itemView.findViewById(R.id.name);
        reply=(TextView)itemView.findViewById(R.id.reply);
        reply_hight=(TextView)itemView.findViewById(R.id.reply_hight);
        images_number=(TextView)itemView.findViewById(R.id.images_number);
        sender_name=(TextView)itemView.findViewById(R.id.sender_name);
        message=(TextView)itemView.findViewById(R.id.message);
        date=(TextView)itemView.findViewById(R.id.date);

    }

    @Override
    public void setMessage(XmppMessage message) {

    }



}
