/*
 * Binds grouped-image messages holding five or more images by reusing the four-image layouts and
 * binding. The parent class fills the bubble, and this class then replaces the media label with a
 * count of every image in the message.
 */
package com.mitevan.view.Chatting.ViewHolders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitevan.R;
import com.mitevan.model.XmppMessage;
import com.mitevan.view.CellActionListener;
import com.mitevan.view.Chatting.ChatRecyclerAdapter;

/**
 * Chat cell of five or more grouped images: the first four in the four-image bubble, labelled with
 * how many the message holds.
 */
public class FiveOrMoreImageCell extends FourImageCell {

    public static View inflateView(ViewGroup parent, int viewType) {
        // There is no layout of its own; the three view types map onto the matching four-image
        // layouts.
        int layout = viewType == ChatRecyclerAdapter.FIVE_OR_MORE_IMAGE_OUTGOING ? R.layout.four_image_outgoing_chat
                : viewType == ChatRecyclerAdapter.FIVE_OR_MORE_IMAGE_INCOMING_SINGLE ? R.layout.four_image_incoming_chat_single
                : R.layout.four_image_incoming_chat_group;
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    public FiveOrMoreImageCell(View view, ViewHolderDirection direction, ViewHolderContent content, CellActionListener recyclerViewActions) {
        super(view, direction, content, recyclerViewActions);
    }

    @Override
    public void setMessage(XmppMessage message) {
        super.setMessage(message);
        // Runs after the parent's binding, so the count overwrites whatever the parent put in
        // mediaData.
        mediaData.setText(context.getString(R.string.images_count, message.groupedImages.size()));
    }
}
