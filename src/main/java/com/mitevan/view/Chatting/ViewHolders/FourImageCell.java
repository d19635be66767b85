/*
 * Draws a chat row that shows four grouped images in one bubble. inflateView picks the outgoing,
 * incoming-single or incoming-group layout from the view type. The constructor binds four
 * RoundedImageViews and sends their click, long-click and touch events to this holder. It also
 * sizes the views from the adapter's shared media bubble dimensions. setMessage loads entries 0 to
 * 3 of the message's groupedImages into the four slots, so that list must hold at least four
 * messages. onClick asks the listener first and otherwise opens the tapped image through the
 * ChatFragment.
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

public class FourImageCell extends ChatViewHolder{

    public RoundedImageView first_image,second_image,third_image,fourth_image ;
    public TextView mediaData ;

    public int first_image_id,second_image_id,third_image_id,fourth_image_id;
    /**
     * Placeholder shown in any slot whose image has no local file yet, and passed to ImageLoader
     * while a load is pending.
     */
    Drawable placeHolderBitmap;

    public static View inflateView(ViewGroup parent, int viewType) {

        // Any view type other than the two checked here falls through to the incoming group
        // layout.
        if (viewType == ChatRecyclerAdapter.FOUR_IMAGE_OUTGOING)
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.four_image_outgoing_chat, parent, false);

        else if(viewType == ChatRecyclerAdapter.FOUR_IMAGE_INCOMING_SINGLE)
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.four_image_incoming_chat_single, parent, false);
        else
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.four_image_incoming_chat_group, parent, false);

    }
    public FourImageCell(View view, ViewHolderDirection direction , ViewHolderContent content, CellActionListener recyclerViewActions) {
        super(view, direction,content,recyclerViewActions);
        this.recyclerViewActions = recyclerViewActions;
        first_image = (RoundedImageView) view.findViewById(R.id.first_image);
        second_image = (RoundedImageView) view.findViewById(R.id.second_image);
        third_image = (RoundedImageView) view.findViewById(R.id.bubble);
        // The third and fourth slots are found under the bubble and data_bubble ids, and the
        // matching ids saved below must agree with these lookups for onClick to route taps.
        fourth_image = (RoundedImageView) view.findViewById(R.id.data_bubble);

        mediaData = (TextView) view.findViewById(R.id.media_data);

        first_image_id = R.id.first_image;
        second_image_id = R.id.second_image;
        third_image_id = R.id.bubble;
        fourth_image_id = R.id.data_bubble;

        first_image.setOnClickListener(this);
        second_image.setOnClickListener(this);
        third_image.setOnClickListener(this);
        fourth_image.setOnClickListener(this);

        placeHolderBitmap = BlaBlaHome.getImageManager().getDrawable(R.drawable.image_place_holder);
        first_image.setOnLongClickListener(this);
        second_image.setOnLongClickListener(this);
        third_image.setOnLongClickListener(this);
        fourth_image.setOnLongClickListener(this);

        first_image.setOnTouchListener(this);
        second_image.setOnTouchListener(this);
        third_image.setOnTouchListener(this);
        fourth_image.setOnTouchListener(this);


        // Width is half the media bubble minus a 2dp gap, and the first slot loses another 8dp.
        // For example, with mediaBubbleWidth 400 and a density where dp(2)=4 and dp(8)=16, the
        // first slot gets 200-4-16=180 and the others 196.
        AndroidUtilities.changeViewWidth(first_image, ((int) (ChatRecyclerAdapter.mediaBubbleWidth / 2.0f)) - AndroidUtilities.dp(2.0f) - AndroidUtilities.dp(8.0f));
        AndroidUtilities.changeViewWidth(second_image, ((int) (ChatRecyclerAdapter.mediaBubbleWidth / 2.0f)) - AndroidUtilities.dp(2.0f));
        AndroidUtilities.changeViewWidth(third_image, ((int) (ChatRecyclerAdapter.mediaBubbleWidth / 2.0f)) - AndroidUtilities.dp(2.0f));
        AndroidUtilities.changeViewWidth(fourth_image, ((int) (ChatRecyclerAdapter.mediaBubbleWidth / 2.0f)) - AndroidUtilities.dp(2.0f));

        AndroidUtilities.changeViewHeight(first_image, (int) ChatRecyclerAdapter.mediaBubbleHeight);
        // The cast binds before the division, so a height of 301.5 becomes 301/2=150, minus dp(2).
        // Slots two and three get this half height, while slots one and four take the full bubble
        // height.
        AndroidUtilities.changeViewHeight(second_image, (int) ChatRecyclerAdapter.mediaBubbleHeight / 2 - AndroidUtilities.dp(2.0f));
        AndroidUtilities.changeViewHeight(third_image, (int) ChatRecyclerAdapter.mediaBubbleHeight / 2 - AndroidUtilities.dp(2.0f));
        AndroidUtilities.changeViewHeight(fourth_image, (int) ChatRecyclerAdapter.mediaBubbleHeight);

        // The shared media action control is hidden for this cell type.
        mediaAction.setVisibility(View.INVISIBLE);

        AndroidUtilities.changeViewWidth(mediaStatusBubble, (int) ChatRecyclerAdapter.mediaBubbleWidth);
        placeHolderBitmap = BlaBlaHome.getImageManager().getDrawable(R.drawable.image_place_holder);
    }

    @Override
    public void setMessage(XmppMessage message) {
        // The base binding runs first, before the status and corner updates and before any image
        // loads.
        super.setMessage(message);
        modifyMediaStatus();
        setCornerRadius();
        ArrayList<XmppMessage> filesList = message.groupedImages;

        // A slot loads only when both local locations are set. It reads the file at
        // sdCardDirectory plus firstLocalLocation and otherwise shows the placeholder.
        if(filesList.get(0).mediaContent.firstLocalLocation != null && filesList.get(0).mediaContent.secondLocalLocation != null)
            ImageLoader.loadImage(FilesController.sdCardDirectory + filesList.get(0).mediaContent.firstLocalLocation, filesList.get(0).mediaContent, first_image, placeHolderBitmap, false,0,context);
        else
            first_image.setImageDrawable(placeHolderBitmap);
        if(filesList.get(1).mediaContent.firstLocalLocation != null && filesList.get(1).mediaContent.secondLocalLocation != null)
            ImageLoader.loadImage(FilesController.sdCardDirectory + filesList.get(1).mediaContent.firstLocalLocation, filesList.get(1).mediaContent, second_image, placeHolderBitmap, false,0,context);
        else
            second_image.setImageDrawable(placeHolderBitmap);
        if(filesList.get(2).mediaContent.firstLocalLocation != null && filesList.get(2).mediaContent.secondLocalLocation != null)
            ImageLoader.loadImage(FilesController.sdCardDirectory + filesList.get(2).mediaContent.firstLocalLocation, filesList.get(2).mediaContent, third_image, placeHolderBitmap, false,0,context);
        else
            third_image.setImageDrawable(placeHolderBitmap);
        // The fourth slot loads from firstLocalLocation with the sdCardDirectory prefix, like
        // slots one to three.
        if(filesList.get(3).mediaContent.firstLocalLocation != null && filesList.get(3).mediaContent.secondLocalLocation != null)
            ImageLoader.loadImage(FilesController.sdCardDirectory + filesList.get(3).mediaContent.firstLocalLocation, filesList.get(3).mediaContent, fourth_image, placeHolderBitmap, false,0,context);
        else
            fourth_image.setImageDrawable(placeHolderBitmap);
        // Fixed label for the four-image group, always made visible.
        mediaData.setText(R.string.four_images );
        mediaData.setVisibility(View.VISIBLE);
    }
    /**
     * Kept so onClick can offer each tap to the listener and then cast it to ChatFragment.
     */
    CellActionListener recyclerViewActions ;


    @Override
    public void onClick(View v) {
        // The listener gets first refusal: if listItemOnClick returns true, the tap is consumed
        // and nothing below runs.
        if (recyclerViewActions == null || !recyclerViewActions.listItemOnClick(v, getLayoutPosition())) {
            super.onClick(v);
            // This cast requires the listener to be a ChatFragment.
            ChatFragment chatFragment = (ChatFragment) recyclerViewActions;
            if (v.getId() == first_image_id) {
                // The photo opens only when that image's status is 1 and its firstLocalLocation is
                // non-empty. Playing media is stopped before the viewer is requested.
                if(xmppMessage.groupedImages.get(0).mediaContent.status == 1 && !xmppMessage.groupedImages.get(0).mediaContent.firstLocalLocation.equals("")){
                    chatFragment.stopMediaPlayer();
                    chatFragment.viewPhotoPermission(xmppMessage.groupedImages.get(0));
                }
            } else if (v.getId() == second_image_id) {
                if(xmppMessage.groupedImages.get(1).mediaContent.status == 1 && !xmppMessage.groupedImages.get(1).mediaContent.firstLocalLocation.equals("")){
                    chatFragment.stopMediaPlayer();
                    chatFragment.viewPhotoPermission(xmppMessage.groupedImages.get(1));
                }
            } else if (v.getId() == third_image_id) {
                if(xmppMessage.groupedImages.get(2).mediaContent.status == 1 && !xmppMessage.groupedImages.get(2).mediaContent.firstLocalLocation.equals("")) {
                    chatFragment.stopMediaPlayer();
                    chatFragment.viewPhotoPermission(xmppMessage.groupedImages.get(2));
                }
            } else if (v.getId() == third_image_id || v.getId() == fourth_image_id) {
                if(xmppMessage.groupedImages.get(3).mediaContent.status == 1 && !xmppMessage.groupedImages.get(3).mediaContent.firstLocalLocation.equals("")){
                    chatFragment.stopMediaPlayer();
                    chatFragment.viewPhotoPermission(xmppMessage.groupedImages.get(3));
                }
            }
        }
    }
}
