/*
 * Holds the views of one chat row for an incoming reply that shares a location. A static inflater
 * builds the row, and the constructor caches its child views in public fields for later binding,
 * passing direction, content kind and listener to ChatViewHolder.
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

public class ReplyLocationCell extends ChatViewHolder {

    public ImageView star;
    public ImageView emotion;
    public RoundedImageView location,sender_image;
    public TextView name,location_caption,sender_name,message,date,reply,reply_hight;


    /**
     * Uses only the incoming reply-location layout; false for attachToRoot lets RecyclerView
     * attach the row later.
     */
    public static View inflateView(ViewGroup viewGroup) {
        return LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.reply_location_incoming_chat, viewGroup, false);
    }


    public ReplyLocationCell(View itemView, ViewHolderDirection direction,ViewHolderContent content, CellActionListener viewActions) {
        super(itemView, direction,content, viewActions);

        star=(ImageView)itemView.findViewById(R.id.star);
        emotion=(ImageView)itemView.findViewById(R.id.emotion);


        // The location field is a RoundedImageView, so the layout must declare R.id.location with
        // that type or this cast throws ClassCastException.
        location=(RoundedImageView)itemView.findViewById(R.id.location);
        sender_image=(RoundedImageView)itemView.findViewById(R.id.sender_image);

        name=(TextView)itemView.findViewById(R.id.name);
        reply=(TextView)itemView.findViewById(R.id.reply);
        reply_hight=(TextView)itemView.findViewById(R.id.reply_hight);
        location_caption=(TextView)itemView.findViewById(R.id.location_caption);
        sender_name=(TextView)itemView.findViewById(R.id.sender_name);
        message=(TextView)itemView.findViewById(R.id.message);
        date=(TextView)itemView.findViewById(R.id.date);

    }

    @Override
    public void setMessage(XmppMessage message) {

    }



}
