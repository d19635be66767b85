/*
 * Shows a single image message and drives its upload or download from the bubble's action button.
 * setMessage calls modifyMediaStatus and then a series of setters for corner radius, action
 * button, size label, main image and blurred backdrop. Each setter reads inherited status flags
 * such as pending, progress and thumbDownloaded. The main image comes through the adapter's Glide
 * instance, either as the full file or as a small blurred thumbnail. Tapping the image opens it
 * full screen once mediaContent.status is 1. Tapping the action button starts, cancels or asks to
 * cancel a transfer, depending on status.
 */
package com.mitevan.view.Chatting.ViewHolders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieDrawable;
import com.mitevan.R;
import com.mitevan.controller.FilesController;
import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.ConnectionDetector;
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView;
import com.mitevan.view.AlertOkDialog;
import com.mitevan.view.AlertPositiveNegativeDialog;
import com.mitevan.view.BlaBlaHome;
import com.mitevan.view.CellActionListener;
import com.mitevan.view.ChatFragment;
import com.mitevan.view.Chatting.ChatRecyclerAdapter;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Holder For OneImage Cell
 */
public class OneImageCell extends ChatViewHolder {

    public TextView mediaData;
    public TextView loadingText;
    public TextView captionText;
    public ImageView star;
    public ImageView emotion;
    /**
     * Cast to ChatFragment in the constructor, setMainImage and onClick to reach the adapter, the
     * media player and the transfer calls.
     */
    CellActionListener recyclerViewActions;
    /**
     * Fetched once per holder and reused on every bind that has no thumbnail to show.
     */
    Drawable placeHolderBitmap;
    Context context;
    /**
     * Each holder owns its own LottieDrawable, so one cell's loading animation runs independently
     * of the others.
     */
    LottieDrawable lottieDrawable = new LottieDrawable();


    public static View inflateView(ViewGroup parent, int viewType) {
        // Any view type other than ONE_IMAGE_OUTGOING or ONE_IMAGE_INCOMING_SINGLE gets the group
        // layout.
        if (viewType == ChatRecyclerAdapter.ONE_IMAGE_OUTGOING)
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.one_image_outgoing_chat, parent, false);
        else if(viewType == ChatRecyclerAdapter.ONE_IMAGE_INCOMING_SINGLE)
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.one_image_incoming_chat_single, parent, false);
        else
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.one_image_incoming_chat_group, parent, false);
    }

    /*
     * calling the holder and initializing local variables
     * */

    public OneImageCell(View v, ViewHolderDirection direction, ViewHolderContent content, CellActionListener recyclerViewActions) {
        super(v, direction, content,recyclerViewActions);
        context = v.getContext();
        this.recyclerViewActions = recyclerViewActions;
        // image and blurBackground are inherited fields assigned here. mediaAction and
        // mediaStatusBubble are used below without assignment, so ChatViewHolder has to set them
        // already.
        image = (RoundedImageView) v.findViewById(R.id.data_bubble);
        mediaData = (TextView) v.findViewById(R.id.media_data);
        blurBackground = (RoundedImageView) v.findViewById(R.id.blur_background);
        loadingText = (TextView) v.findViewById(R.id.loading_image);
        mediaAction.setOnClickListener(this);
        mediaAction.setOnLongClickListener(this);
        image.setOnClickListener(this);
        // Clicks on the row root also reach onClick. There, only the data_bubble and media_action
        // ids lead to an action once the listener declines.
        v.setOnClickListener(this);
        v.setOnLongClickListener(this);
        placeHolderBitmap = BlaBlaHome.getImageManager().getDrawable(R.drawable.image_place_holder);
        AndroidUtilities.changeViewWidth(image, (int) ChatRecyclerAdapter.mediaBubbleWidth);
        AndroidUtilities.changeViewHeight(image, (int) ChatRecyclerAdapter.mediaBubbleHeight);
        AndroidUtilities.changeViewWidth(blurBackground, (int) ChatRecyclerAdapter.mediaBubbleWidth);
        AndroidUtilities.changeViewHeight(blurBackground, (int) ChatRecyclerAdapter.mediaBubbleHeight);
        // The adapter's shared padding is truncated to whole pixels and applied equally on all
        // four sides.
        int padding = (int) ChatRecyclerAdapter.mediaActionPadding;
        mediaAction.setPadding(padding, padding, padding, padding);
        // Only the width of mediaStatusBubble is set, matching the image width; its height comes
        // from the layout.
        AndroidUtilities.changeViewWidth(mediaStatusBubble, (int) ChatRecyclerAdapter.mediaBubbleWidth);

        // The loading animation is parsed once per holder here, so setMediaActionButtonImage only
        // has to attach and play it.
        AndroidUtilities.loadLottieAnimationIntoDrawable(((ChatFragment) recyclerViewActions).getContext(), "animations/loading_file.json", lottieDrawable);
    }

    /*
     * Called in onBindViewHolder after linking the holder with the data
     * */
    @Override
    public void setMessage(XmppMessage xmppMessage) {

        super.setMessage(xmppMessage);
        // modifyMediaStatus runs before the setters below, and those setters base their choices on
        // the inherited status flags.
        modifyMediaStatus();

        setCornerRadius(image, blurBackground);
        setMediaActionButtonImage();
        setImageSize();
        setMainImage();
        setBlurBackground();

    }

    public void setBlurBackground() {
        // The loading text is hidden by default and shown only for a pending or failed message
        // that has no thumbnail yet.
        loadingText.setVisibility(View.INVISIBLE);
        if (pending || failed) {
            if (!thumbDownloaded) {
                // Without a thumbnail there is nothing to blur, so the plain placeholder is shown
                // and the backdrop is hidden.
                image.setImageDrawable(placeHolderBitmap);
                blurBackground.setVisibility(View.GONE);
                loadingText.setVisibility(View.VISIBLE);
            } else {
                blurBackground.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.INVISIBLE);
            }
        } else if (progress) {
            // While progress is set, the blurred backdrop is shown. If none of the flags match,
            // the backdrop keeps the visibility it already had.
            blurBackground.setVisibility(View.VISIBLE);
        } else if (success) {
            blurBackground.setVisibility(View.GONE);

        }
    }

    /**
     * Nothing is loaded when neither largeDownloaded nor thumbDownloaded is set; in that case the
     * image keeps whatever was last put into it.
     */
    public void setMainImage() {
        // The full file takes priority over the thumbnail. It is read from sdCardDirectory plus
        // firstLocalLocation and center-cropped to a square of the bubble width. Otherwise the
        // thumbnail at absolutePath plus secondLocalLocation is decoded at 100x100 and blurred
        // with radius 3. DiskCacheStrategy.RESULT caches that transformed result, so later binds
        // reuse the blurred bitmap.
        if (largeDownloaded) {

            ((ChatFragment)recyclerViewActions).mAdapter.glide
                    .load(FilesController.sdCardDirectory + xmppMessage.mediaContent.firstLocalLocation)
                    .override((int)ChatRecyclerAdapter.mediaBubbleWidth,(int)ChatRecyclerAdapter.mediaBubbleWidth)
                    .centerCrop()
                    .crossFade()
                    .into(image);

        } else if (thumbDownloaded) {
            ((ChatFragment)recyclerViewActions).mAdapter.glide
                    .load(FilesController.absolutePath + xmppMessage.mediaContent.secondLocalLocation)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .override(100, 100)
                    .centerCrop()
                    .dontAnimate()
                    .bitmapTransform(new BlurTransformation(context, 3))
                    .into(image);
        }

    }

    public void setImageSize() {

        // The size label appears only while pending or in progress. fileSize is a decimal string
        // parsed with Long.parseLong; for example, "2048" becomes 2048 before
        // AndroidUtilities.formatFileSize turns it into text after the image_size label. A null
        // size hides the label.
        if (pending || progress) {
            if (xmppMessage.mediaContent.fileSize != null) {
                mediaData.setText(context.getString(R.string.image_size) + " " + AndroidUtilities.formatFileSize(Long.parseLong(xmppMessage.mediaContent.fileSize)));
                mediaData.setVisibility(View.VISIBLE);
            } else
                mediaData.setVisibility(View.GONE);
        } else {
            mediaData.setVisibility(View.GONE);
        }
    }

    public void setMediaActionButtonImage() {
        if (pending || failed) {
            // When pending or failed, the action button is hidden until a thumbnail exists.
            if (thumbDownloaded) {
                mediaAction.setVisibility(View.VISIBLE);
                // fileDirectionUpload selects the upload icon; otherwise the download icon is
                // shown.
                if (fileDirectionUpload) {
                    mediaAction.setImageResource(R.drawable.upload_iconn);
                } else {
                    mediaAction.setImageResource(R.drawable.download_button);
                }
            } else {
                mediaAction.setVisibility(View.GONE);
            }
        } else {
            if (progress) {
                mediaAction.setVisibility(View.VISIBLE);
                mediaAction.setImageResource(R.drawable.download_button);
                // The static download icon is replaced at once by the Lottie drawable, which
                // becomes the visible image.
                mediaAction.setImageDrawable(lottieDrawable);
                // playAnimation is called only when the drawable is idle, so rebinding a row
                // mid-transfer does not restart the animation.
                if(!lottieDrawable.isAnimating())
                {
                    lottieDrawable.playAnimation();
                }
            } else {
                mediaAction.setVisibility(View.GONE);
            }
        }
    }



    /*
     * Called when the user click on the item or on the mini button in the item
     * */


    @Override
    public void onClick(View v) {
        // This onClick does not call super.onClick. The listener gets the first chance and
        // consumes the tap by returning true.
        if (recyclerViewActions == null || !recyclerViewActions.listItemOnClick(v, getLayoutPosition())) {

            ChatFragment fragment = (ChatFragment) recyclerViewActions;
            if (v.getId() == R.id.data_bubble) {                              //show the full image
                // The full image opens only when status is 1 and firstLocalLocation is non-empty.
                // In any other state, a tap on the bubble does nothing.
                if (xmppMessage.mediaContent.status == 1 && xmppMessage.mediaContent.firstLocalLocation != null && !xmppMessage.mediaContent.firstLocalLocation.equals("")) {

                    fragment.stopMediaPlayer();
                    // Playback is stopped before the message is handed to viewPhotoPermission.
                    fragment.viewPhotoPermission(xmppMessage);

                }
            } else if (v.getId() == R.id.media_action) {
                // Status 0 or 6 lets the button start a transfer, and fileDirectionUpload chooses
                // between upload and download.
                if (xmppMessage.mediaContent.status == 0 || xmppMessage.mediaContent.status == 6) {
                    if (ConnectionDetector.checkNetworkAvailability()) { //internet available
                        if (fileDirectionUpload) {

                            // The status changes and the row is rebound before the transfer
                            // starts. A second tap therefore reaches the cancel branches (3 for
                            // upload, 2 for download) instead of starting the transfer again.
                            xmppMessage.mediaContent.status = 3;
                            fragment.mAdapter.notifyItemChanged(getLayoutPosition());
                            fragment.startUpload(xmppMessage);                       //start upload the file
                        } else {

                            xmppMessage.mediaContent.status = 2;

                            fragment.mAdapter.notifyItemChanged(getLayoutPosition());
                            fragment.startDownload(xmppMessage);                     //start download the file

                        }
                    } else {
                        // Without a network connection, the status is left unchanged and an OK
                        // dialog shows the no_internet_connection text.
                        new AlertOkDialog.Builder()
                                .context(context)
                                .messageText(context.getString(R.string.no_internet_connection))
                                .alertType(4)
                                .build()
                                .show();

                    }
                } else if (xmppMessage.mediaContent.status == 2) {
                    // Status 2, which is set when a download starts, cancels the download at once
                    // without asking for confirmation.
                    fragment.cancelDownload(xmppMessage, getLayoutPosition());
                } else if (xmppMessage.mediaContent.status == 3 || xmppMessage.mediaContent.status == 4) {

                    //cancel uploading warning

                    final XmppMessage dialogMessage = xmppMessage;
                    // The message and position are captured now, so the dialog acts on the row
                    // that was tapped even if this holder is rebound while the dialog is open.
                    final int dialogPosition = getLayoutPosition();
                    AlertPositiveNegativeDialog.Builder builder = new AlertPositiveNegativeDialog.Builder();

                    builder.context(context);
                    builder.titleText(context.getString(R.string.confirmation));
                    builder.positiveListener(new AlertPositiveNegativeDialog.PositiveListener() {
                        @Override
                        public void onPositiveButtonClicked() {

                            // The status is checked again when Yes is pressed. If it has become 1
                            // while the dialog was open, nothing is cancelled and the
                            // upload_success text is shown instead.
                            if (dialogMessage.mediaContent.status != 1)
                            {
                                fragment.cancelUpload(dialogMessage, dialogPosition);
                            }
                            else
                            {
                                new AlertOkDialog.Builder()
                                        .context(context)
                                        .messageText(context.getString(R.string.upload_success))
                                        .alertType(3)
                                        .build()
                                        .show();
                            }
                        }
                    });
                    builder.messageText(context.getString(R.string.cancel_uploading));
                    builder.alertType(0);
                    builder.positive(context.getString(R.string.dialog_yes));
                    builder.negative(context.getString(R.string.dialog_no));
                    AlertPositiveNegativeDialog warning = builder.build();
                    warning.show();


                }
            }
        }
    }
}
