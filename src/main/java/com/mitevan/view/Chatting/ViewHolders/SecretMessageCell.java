/*
 * Holds the views of one chat row for a secret message in a group chat. The static inflater builds
 * the row and the constructor caches its text, icon and sender views in public fields, handing
 * direction, content kind and listener to ChatViewHolder.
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

public class SecretMessageCell extends ChatViewHolder {
    public TextView secret_msg;
    public TextView secret_msg_body;

    public TextView name;
    public TextView date;
    public RoundedImageView sender_image;
    public ImageView star;
    public ImageView secret_icon;
    public ImageView emotion;


    /**
     * Takes no view type and always inflates the group incoming secret-message layout.
     */
    public static View inflateView(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.secret_msg_incoming_chat_group, viewGroup, false);
        return view;
    }


    public SecretMessageCell(View itemView, ViewHolderDirection direction,ViewHolderContent content, CellActionListener viewActions) {
        super(itemView, direction,content, viewActions);

        // Field names and ids differ: secret_msg reads R.id.last_bubble and secret_msg_body reads
        // R.id.bubble, so a layout change must keep these two ids.
        secret_msg=(TextView)itemView.findViewById(R.id.last_bubble);
        secret_msg_body=(TextView)itemView.findViewById(R.id.bubble);
        date=(TextView)itemView.findViewById(R.id.date);
        name=(TextView)itemView.findViewById(R.id.name);

        star=(ImageView)itemView.findViewById(R.id.star);
        secret_icon=(ImageView)itemView.findViewById(R.id.secret_icon);

        emotion=(ImageView)itemView.findViewById(R.id.emotion);

        sender_image=(RoundedImageView)itemView.findViewById(R.id.sender_image);

    }

    @Override
    public void setMessage(XmppMessage message) {

    }



}
