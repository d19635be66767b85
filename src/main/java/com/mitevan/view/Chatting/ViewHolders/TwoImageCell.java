/*
 * Binds a chat row that shows two grouped images from one message, side by side, each taking half
 * of the shared media bubble width. setMessage binds the base message, then loads entry 0 and
 * entry 1 of message.groupedImages into the two views, falling back to a placeholder. Clicks reach
 * the CellActionListener first. If it does not consume them, the base handler runs, and a tapped
 * image opens through ChatFragment once its status is 1 and its local path is non-empty.
 */
package com.mitevan.view.Chatting.ViewHolders;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.ImageLoader;
import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView;
import com.mitevan.view.BlaBlaHome;
import com.mitevan.view.CellActionListener;
import com.mitevan.view.ChatFragment;
import com.mitevan.view.Chatting.ChatRecyclerAdapter;

import java.util.ArrayList;

public class TwoImageCell extends ChatViewHolder {
    public RoundedImageView first_image;
    public RoundedImageView second_image;
    public TextView mediaData;
    /**
     * Saved resource ids that onClick compares against v.getId(). first_image comes from
     * R.id.data_bubble and second_image from R.id.bubble.
     */
    public int first_image_id;
    public int second_image_id;
    Drawable placeHolderBitmap;
    CellActionListener recyclerViewActions;

    public TwoImageCell(View itemView, ViewHolderDirection viewHolderDirection, ViewHolderContent viewHolderContent, CellActionListener chatFragment) {
        super(itemView, viewHolderDirection, viewHolderContent, chatFragment);
        this.recyclerViewActions = chatFragment;
        first_image = (RoundedImageView) itemView.findViewById(R.id.data_bubble);
        second_image = (RoundedImageView) itemView.findViewById(R.id.bubble);
        mediaData = (TextView) itemView.findViewById(R.id.media_data);
        first_image_id = R.id.data_bubble;
        second_image_id = R.id.bubble;

        // The holder handles click, long-click and touch on both images, so the inherited listener
        // methods receive these events.
        first_image.setOnClickListener(this);
        second_image.setOnClickListener(this);

        first_image.setOnLongClickListener(this);
        second_image.setOnLongClickListener(this);

        first_image.setOnTouchListener(this);
        second_image.setOnTouchListener(this);

        first_image.setOnClickListener(this);
        second_image.setOnClickListener(this);

        // Both images get the full bubble height and half the width minus 2dp. With a 400 px
        // bubble and 2dp equal to 4 px, each is 196 px wide, leaving a gap between them.
        AndroidUtilities.changeViewWidth(first_image, (int) (ChatRecyclerAdapter.mediaBubbleWidth / 2) - AndroidUtilities.dp(2));
        AndroidUtilities.changeViewWidth(second_image, (int) (ChatRecyclerAdapter.mediaBubbleWidth / 2) - AndroidUtilities.dp(2));
        AndroidUtilities.changeViewHeight(first_image, (int) ChatRecyclerAdapter.mediaBubbleHeight);
        AndroidUtilities.changeViewHeight(second_image, (int) ChatRecyclerAdapter.mediaBubbleHeight);

        // The media action button is hidden, and the status bubble spans the full bubble width
        // across both images.
        mediaAction.setVisibility(View.INVISIBLE);
        AndroidUtilities.changeViewWidth(mediaStatusBubble, (int) ChatRecyclerAdapter.mediaBubbleWidth);

        placeHolderBitmap = BlaBlaHome.getImageManager().getDrawable(R.drawable.image_place_holder);
    }

    /**
     * Outgoing and single incoming view types get their own layouts. Every other view type uses
     * the incoming group layout.
     */
    public static View inflateView(ViewGroup parent, int viewType) {
        View v;
        if (viewType == ChatRecyclerAdapter.TWO_IMAGE_OUTGOING)
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.two_image_outgoing_chat, parent, false);
        else if (viewType == ChatRecyclerAdapter.TWO_IMAGE_INCOMING_SINGLE)
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.two_image_incoming_chat_single, parent, false);
        else
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.two_image_incoming_chat_group, parent, false);
        return v;
    }

    @Override
    public void setMessage(XmppMessage message) {
        super.setMessage(message);
        modifyMediaStatus();
        setCornerRadius();
        // Requires at least two grouped entries. A list with fewer throws
        // IndexOutOfBoundsException at get(1).
        final ArrayList<XmppMessage> groupedMessages = message.groupedImages;

        // The image loads from sdCardDirectory plus firstLocalLocation only when both local
        // locations are set. The explicit placeholder otherwise keeps a recycled holder from
        // showing a stale image.
        if (groupedMessages.get(0).mediaContent.firstLocalLocation != null &&
                groupedMessages.get(0).mediaContent.secondLocalLocation != null)
            ImageLoader.loadImage(FilesController.sdCardDirectory + groupedMessages.get(0).mediaContent.firstLocalLocation, groupedMessages.get(0).mediaContent, first_image, placeHolderBitmap, false, 0, context);
        else
            first_image.setImageDrawable(placeHolderBitmap);
        if (groupedMessages.get(1).mediaContent.firstLocalLocation != null &&
                groupedMessages.get(1).mediaContent.secondLocalLocation != null)
            ImageLoader.loadImage(FilesController.sdCardDirectory + groupedMessages.get(1).mediaContent.firstLocalLocation, groupedMessages.get(1).mediaContent, second_image, placeHolderBitmap, false, 0, context);
        else
            second_image.setImageDrawable(placeHolderBitmap);
        // The fixed two-images caption is always shown once the images are bound.
        mediaData.setText(R.string.two_images);
        mediaData.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // A true result from the listener means the click was handled there, so the code below is
        // skipped.
        boolean action = false;
        if (recyclerViewActions != null)
            action = recyclerViewActions.listItemOnClick(v, getLayoutPosition());
        if (action)
            return;
        super.onClick(v);
        ChatFragment fragment = (ChatFragment) recyclerViewActions;
        // The tapped view is identified by id, and only an entry with status 1 and a non-empty
        // firstLocalLocation opens.
        if (v.getId() == first_image_id) {
            if ((xmppMessage.groupedImages.get(0).mediaContent.status == 1
                    && !xmppMessage.groupedImages.get(0).mediaContent.firstLocalLocation.equals(""))) {
                fragment.stopMediaPlayer();
                fragment.viewPhotoPermission(xmppMessage.groupedImages.get(0));
            }
        } else if (v.getId() == second_image_id)
            if ((xmppMessage.groupedImages.get(1).mediaContent.status == 1
                    && !xmppMessage.groupedImages.get(1).mediaContent.firstLocalLocation.equals(""))) {
                // Playback is stopped before the photo view is requested.
                fragment.stopMediaPlayer();
                fragment.viewPhotoPermission(xmppMessage.groupedImages.get(1));
            }
    }
}
