/*
 * Binds a chat row that shows three grouped images from one message, sizing three rounded image
 * views to fit the shared media bubble dimensions from ChatRecyclerAdapter. setMessage first lets
 * the base holder bind the message. It then fills each view from the matching entry of
 * message.groupedImages, showing a placeholder until both local locations of that entry are set.
 * Clicks go first to the CellActionListener. If the listener does not consume a click, the base
 * handler runs, and a tap on an image opens that image through ChatFragment when its media status
 * is 1 and it has a local path.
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

public class ThreeImageCell extends ChatViewHolder {
    public RoundedImageView first_image;
    public RoundedImageView second_image;
    public RoundedImageView third_image;
    public TextView mediaData;
    /**
     * Resource ids kept so onClick can tell which view was tapped by comparing v.getId().
     * first_image is found by R.id.data_bubble, second_image by R.id.first_image and third_image
     * by R.id.bubble, matching the lookups above.
     */
    public int first_image_id;
    public int second_image_id;
    public int third_image_id;
    /**
     * Fetched once per holder and reused both as the loader's placeholder and as the picture shown
     * when an entry has no local files yet.
     */
    Drawable placeHolderBitmap;
    CellActionListener recyclerViewActions;

    public ThreeImageCell(View itemView, ViewHolderDirection viewHolderDirection, ViewHolderContent viewHolderContent, CellActionListener chatFragment) {
        super(itemView, viewHolderDirection, viewHolderContent, chatFragment);
        this.recyclerViewActions = chatFragment;
        first_image = (RoundedImageView) itemView.findViewById(R.id.data_bubble);
        second_image = (RoundedImageView) itemView.findViewById(R.id.first_image);
        third_image = (RoundedImageView) itemView.findViewById(R.id.bubble);
        mediaData = (TextView) itemView.findViewById(R.id.media_data);
        first_image_id = R.id.data_bubble;
        second_image_id = R.id.first_image;
        third_image_id = R.id.bubble;

        // The holder itself is the click, long-click and touch listener for every image, so the
        // inherited listener methods receive these events.
        first_image.setOnClickListener(this);
        second_image.setOnClickListener(this);
        third_image.setOnClickListener(this);

        first_image.setOnLongClickListener(this);
        second_image.setOnLongClickListener(this);
        third_image.setOnLongClickListener(this);

        first_image.setOnTouchListener(this);
        second_image.setOnTouchListener(this);
        third_image.setOnTouchListener(this);

        first_image.setOnClickListener(this);
        second_image.setOnClickListener(this);
        third_image.setOnClickListener(this);

        // Each image is half the bubble width minus 2dp, which leaves a gap between the two
        // columns. For a 400 px bubble where 2dp is 4 px, each view is 200 - 4 = 196 px wide.
        AndroidUtilities.changeViewWidth(first_image, (int) (ChatRecyclerAdapter.mediaBubbleWidth / 2) - AndroidUtilities.dp(2));
        AndroidUtilities.changeViewWidth(second_image, (int) (ChatRecyclerAdapter.mediaBubbleWidth / 2) - AndroidUtilities.dp(2));
        AndroidUtilities.changeViewWidth(third_image, (int) (ChatRecyclerAdapter.mediaBubbleWidth / 2) - AndroidUtilities.dp(2));
        // The first image spans the full bubble height, while the second and third each take half
        // of it minus 2dp. The two smaller views therefore fit together within the first one's
        // height, with a small gap between them.
        AndroidUtilities.changeViewHeight(first_image, (int) ChatRecyclerAdapter.mediaBubbleHeight);
        AndroidUtilities.changeViewHeight(second_image, (int) (ChatRecyclerAdapter.mediaBubbleHeight / 2) - AndroidUtilities.dp(2));
        AndroidUtilities.changeViewHeight(third_image, (int) (ChatRecyclerAdapter.mediaBubbleHeight / 2) - AndroidUtilities.dp(2));

        // The shared media action button is hidden for this cell, and the status bubble is widened
        // to the full bubble width so it spans both columns.
        mediaAction.setVisibility(View.INVISIBLE);
        AndroidUtilities.changeViewWidth(mediaStatusBubble, (int) ChatRecyclerAdapter.mediaBubbleWidth);

        placeHolderBitmap = BlaBlaHome.getImageManager().getDrawable(R.drawable.image_place_holder);
    }

    /**
     * Picks the layout from the adapter view type. THREE_IMAGE_OUTGOING and
     * THREE_IMAGE_INCOMING_SINGLE each have their own layout, and any other value falls through to
     * the incoming group layout.
     */
    public static View inflateView(ViewGroup parent, int viewType) {
        View v;
        if (viewType == ChatRecyclerAdapter.THREE_IMAGE_OUTGOING)
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.three_image_outgoing_chat, parent, false);
        else if (viewType == ChatRecyclerAdapter.THREE_IMAGE_INCOMING_SINGLE)
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.three_image_incoming_chat_single, parent, false);
        else
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.three_image_incoming_chat_group, parent, false);
        return v;
    }

    @Override
    public void setMessage(XmppMessage message) {
        super.setMessage(message);
        // Media status and corner radii are applied after the base binding, so they work from the
        // message that was just stored.
        modifyMediaStatus();
        setCornerRadius();
        // Needs at least three grouped entries, with indexes 0, 1 and 2 feeding the first, second
        // and third view. A shorter list throws IndexOutOfBoundsException.
        final ArrayList<XmppMessage> groupedMessages = message.groupedImages;

        // The file is loaded from sdCardDirectory plus firstLocalLocation only when both local
        // locations are non-null. Otherwise the placeholder is set explicitly, so a recycled
        // holder does not keep showing the previous message's image.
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
        if (groupedMessages.get(2).mediaContent.firstLocalLocation != null &&
                groupedMessages.get(2).mediaContent.secondLocalLocation != null)
            ImageLoader.loadImage(FilesController.sdCardDirectory + groupedMessages.get(2).mediaContent.firstLocalLocation, groupedMessages.get(2).mediaContent, third_image, placeHolderBitmap, false, 0, context);
        else
            third_image.setImageDrawable(placeHolderBitmap);

        // The caption is the fixed three-images string, not a count taken from groupedImages.
        mediaData.setText(R.string.three_images);
        mediaData.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The listener sees the click first. When it returns true, neither the base handler nor
        // the photo viewer runs.
        boolean action = false;
        if (recyclerViewActions != null)
            action = recyclerViewActions.listItemOnClick(v, getLayoutPosition());
        if (action)
            return;
        super.onClick(v);
        // The cast requires the listener to be a ChatFragment, because stopMediaPlayer and
        // viewPhotoPermission are called on it.
        ChatFragment fragment = (ChatFragment) recyclerViewActions;
        if (v.getId() == first_image_id) {
            // An image opens only when its status is 1 and its firstLocalLocation is non-empty.
            // Any other status gets just the base handling above.
            if ((xmppMessage.groupedImages.get(0).mediaContent.status == 1
                    && !xmppMessage.groupedImages.get(0).mediaContent.firstLocalLocation.equals(""))) {
                // The media player is stopped before the viewer is requested, so playback does not
                // keep running behind the photo.
                fragment.stopMediaPlayer();
                fragment.viewPhotoPermission(xmppMessage.groupedImages.get(0));
            }
        } else if (v.getId() == second_image_id) {
            if ((xmppMessage.groupedImages.get(1).mediaContent.status == 1
                    && !xmppMessage.groupedImages.get(1).mediaContent.firstLocalLocation.equals(""))) {
                fragment.stopMediaPlayer();
                fragment.viewPhotoPermission(xmppMessage.groupedImages.get(1));
            }
        } else if (v.getId() == third_image_id) {
            if ((xmppMessage.groupedImages.get(2).mediaContent.status == 1
                    && !xmppMessage.groupedImages.get(2).mediaContent.firstLocalLocation.equals(""))) {
                fragment.stopMediaPlayer();
                fragment.viewPhotoPermission(xmppMessage.groupedImages.get(2));
            }
        }
    }
}
