/*
 * Holds the views of one chat row for an incoming reply carrying a video. A static inflater builds
 * the row, and the constructor caches a preview image, an overlay icon, a caption and sender and
 * text views in public fields, passing direction, content kind and listener to ChatViewHolder.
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

public class ReplyVideoCell extends ChatViewHolder {

    public ImageView star;
    public ImageView emotion;
    public RoundedImageView video_image,sender_image;
    /**
     * Plain ImageView, unlike the rounded preview in video_image.
     */
    public ImageView video_icon;
    public TextView name,video_caption,sender_name,message,date,reply,reply_hight;


    /**
     * Always the incoming reply-video layout, left unattached for RecyclerView to place.
     */
    public static View inflateView(ViewGroup viewGroup) {
        return LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.reply_video_incoming_chat, viewGroup, false);
    }


    public ReplyVideoCell(View itemView, ViewHolderDirection direction,ViewHolderContent content, CellActionListener viewActions) {
        super(itemView, direction,content, viewActions);
        // Looked up before the other views; the order of these lookups does not matter because
        // each reads a separate id from the same itemView.
        video_icon=(ImageView)itemView.findViewById(R.id.video_icon);

        star=(ImageView)itemView.findViewById(R.id.star);
        emotion=(ImageView)itemView.findViewById(R.id.emotion);


        video_image=(RoundedImageView)itemView.findViewById(R.id.video_image);
        sender_image=(RoundedImageView)itemView.findViewById(R.id.sender_image);

        name=(TextView)itemView.findViewById(R.id.name);
        reply=(TextView)itemView.findViewById(R.id.reply);
        reply_hight=(TextView)itemView.findViewById(R.id.reply_hight);
        video_caption=(TextView)itemView.findViewById(R.id.video_caption);
        sender_name=(TextView)itemView.findViewById(R.id.sender_name);
        message=(TextView)itemView.findViewById(R.id.message);
        date=(TextView)itemView.findViewById(R.id.date);

    }

    @Override
    public void setMessage(XmppMessage message) {

    }



}
