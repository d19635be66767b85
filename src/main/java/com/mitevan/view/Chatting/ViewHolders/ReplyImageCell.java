/*
 * Holds the views of one chat row for an incoming reply that carries an image. The static inflater
 * builds the row, and the constructor caches each child view in a public field so the adapter and
 * ChatViewHolder can fill them on bind.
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

public class ReplyImageCell extends ChatViewHolder {

    public ImageView star;
    public ImageView emotion;
    public RoundedImageView image,sender_image;
    public TextView name,image_caption,sender_name,message,date,reply,reply_hight;


    /**
     * Always inflates the incoming reply-image layout, whatever the message direction;
     * attachToRoot is false because RecyclerView attaches rows itself.
     */
    public static View inflateView(ViewGroup viewGroup) {
        return LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.reply_image_incoming_chat, viewGroup, false);
    }


    /**
     * Direction, content kind and listener go to ChatViewHolder unchanged. The lookups below run
     * once per holder rather than on each bind, and findViewById returns null for an id the layout
     * lacks, which would leave that field null.
     */
    public ReplyImageCell(View itemView, ViewHolderDirection direction,ViewHolderContent content, CellActionListener viewActions) {
        super(itemView, direction,content, viewActions);

        star=(ImageView)itemView.findViewById(R.id.star);
        emotion=(ImageView)itemView.findViewById(R.id.emotion);


        image=(RoundedImageView)itemView.findViewById(R.id.image);
        sender_image=(RoundedImageView)itemView.findViewById(R.id.sender_image);

        name=(TextView)itemView.findViewById(R.id.name);
        reply=(TextView)itemView.findViewById(R.id.reply);
        reply_hight=(TextView)itemView.findViewById(R.id.reply_hight);
        image_caption=(TextView)itemView.findViewById(R.id.image_caption);
        sender_name=(TextView)itemView.findViewById(R.id.sender_name);
        message=(TextView)itemView.findViewById(R.id.message);
        date=(TextView)itemView.findViewById(R.id.date);

    }

    @Override
    public void setMessage(XmppMessage message) {

    }



}
