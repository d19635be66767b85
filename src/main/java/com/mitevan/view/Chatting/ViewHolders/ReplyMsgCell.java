/*
 * Holds the views of one chat row for an incoming reply whose content is text. The static inflater
 * builds the row and the constructor caches its children in public fields, handing direction,
 * content kind and listener to ChatViewHolder.
 */
package com.mitevan.view.Chatting.ViewHolders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView;
import com.mitevan.view.CellActionListener;

public class ReplyMsgCell extends ChatViewHolder {

    /**
     * Container of the quoted part of the reply; it is kept as a RelativeLayout, so the layout's
     * reply_layout must be one.
     */
    public RelativeLayout reply_layout;
    public ImageView star;
    public ImageView emotion;
    public RoundedImageView sender_image;
    /**
     * Unlike the media reply cells, the quoted text sits in reply_message and there is no separate
     * reply field.
     */
    public TextView name,reply_hight,reply_message,message,date,sender_name;


    /**
     * Always the incoming reply-text layout, not attached to the parent here.
     */
    public static View inflateView(ViewGroup viewGroup) {
        return LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.reply_msg_incoming_chat, viewGroup, false);
    }


    public ReplyMsgCell(View itemView, ViewHolderDirection direction,ViewHolderContent content, CellActionListener viewActions) {
        super(itemView, direction,content, viewActions);

        reply_layout=(RelativeLayout)itemView.findViewById(R.id.reply_layout);

        star=(ImageView)itemView.findViewById(R.id.star);
        emotion=(ImageView)itemView.findViewById(R.id.emotion);


        name=(TextView)itemView.findViewById(R.id.name);
        reply_hight=(TextView)itemView.findViewById(R.id.reply_hight);
        reply_message=(TextView)itemView.findViewById(R.id.reply_message);
        sender_name=(TextView)itemView.findViewById(R.id.sender_name);
        message=(TextView)itemView.findViewById(R.id.message);
        date=(TextView)itemView.findViewById(R.id.date);

        // The sender picture is the only RoundedImageView in this cell.
        sender_image=(RoundedImageView)itemView.findViewById(R.id.sender_image);

    }

    @Override
    public void setMessage(XmppMessage message) {

    }



}
