/*
 * Holds the views of an incoming reply-to-audio bubble without binding any data to them.
 * inflateView always uses the incoming layout, and the constructor looks up each child by id.
 * setMessage is overridden with an empty body that does not call super.setMessage, so binding
 * leaves every one of these views as inflated.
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

/**
 * Holder For ReplyAudio Cell
 */
public class ReplyAudioCell extends ChatViewHolder {


    public ImageView star;
    public ImageView emotion;
    public RoundedImageView sender_image;
    public RoundedImageView waves;
    /**
     * date and name redeclare the inherited fields that MessageCell reads, so inside this class
     * these fields hide the inherited ones, while ChatViewHolder's own code keeps using its own
     * references.
     */
    public TextView date;
    public TextView name;
    public TextView reply;
    public TextView reply_hight;
    public TextView voice_message;
    public TextView sender_name;
    public TextView message;

    public static View inflateView(ViewGroup parent) {
        // Takes no view type, so every caller gets the incoming layout.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.reply_audio_incoming_chat, parent, false);
    }

    /*
     * calling the holder and initializing local variables
     * */
    public ReplyAudioCell(View v, ViewHolderDirection direction, ViewHolderContent content, CellActionListener recyclerViewActions) {
        // The listener is passed to the super constructor and is not stored in this class.
        super(v, direction, content, recyclerViewActions);

        star = (ImageView) v.findViewById(R.id.star);
        emotion = (ImageView) v.findViewById(R.id.emotion);
        sender_image = (RoundedImageView) v.findViewById(R.id.sender_image);
        waves = (RoundedImageView) v.findViewById(R.id.waves);
        date = (TextView) v.findViewById(R.id.date);
        name = (TextView) v.findViewById(R.id.name);
        reply = (TextView) v.findViewById(R.id.reply);
        reply_hight = (TextView) v.findViewById(R.id.reply_hight);
        voice_message = (TextView) v.findViewById(R.id.voice_message);
        sender_name = (TextView) v.findViewById(R.id.sender_name);
        message = (TextView) v.findViewById(R.id.message);
    }

    /*
     * Called in onBindViewHolder after linking the holder with the data
     * */
    @Override
    public void setMessage(XmppMessage xmppMessage) {

    }


}
