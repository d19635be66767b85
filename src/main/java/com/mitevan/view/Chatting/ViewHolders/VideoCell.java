/*
 * Binds a chat row for a video message and drives its transfer controls. setMessage lets the base
 * holder bind the message, then updates status, corners, the action button, the size caption, the
 * thumbnail and the blur background, in that order. The helpers read inherited flags
 * (thumbDownloaded, pending, progress, failed, fileDirectionUpload) after modifyMediaStatus has
 * run. onClick opens a local video in an external player when its status is 1. Taps on the media
 * action button start an upload or download, cancel a download, or confirm cancelling an upload,
 * depending on the numeric media status.
 */
package com.mitevan.view.Chatting.ViewHolders;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import androidx.core.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieDrawable;
import com.mitevan.R;
import com.mitevan.controller.ImageLoader;
import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.ConnectionDetector;
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView;
import com.mitevan.view.AlertOkDialog;
import com.mitevan.view.AlertPositiveNegativeDialog;
import com.mitevan.view.BlaBlaApplication;
import com.mitevan.view.BlaBlaHome;
import com.mitevan.view.CellActionListener;
import com.mitevan.view.ChatFragment;
import com.mitevan.view.Chatting.ChatRecyclerAdapter;

import java.io.File;

public class VideoCell extends ChatViewHolder {
    public TextView loadingVideo;
    public TextView mediaData;
    public TextView captionText;
    /**
     * Each holder owns its own animation drawable, loaded once in the constructor and shown on the
     * action button while a transfer is in progress.
     */
    LottieDrawable lottieDrawable = new LottieDrawable();
    Drawable placeHolderBitmap;
    public ImageView emotion;
    CellActionListener recyclerViewActions;
    public ImageView star;

    public VideoCell(View itemView, ViewHolderDirection viewHolderDirection, ViewHolderContent viewHolderContent, CellActionListener chatFragment) {
        super(itemView, viewHolderDirection, viewHolderContent, chatFragment);
        this.recyclerViewActions = chatFragment;
        // image and blurBackground are inherited fields, assigned here so that setCornerRadius and
        // the helpers below can use them.
        image = (RoundedImageView) itemView.findViewById(R.id.data_bubble);
        mediaData = (TextView) itemView.findViewById(R.id.media_data);
        blurBackground = (RoundedImageView) itemView.findViewById(R.id.blur_background);
        mediaAction.setOnClickListener(this);
        loadingVideo = (TextView) itemView.findViewById(R.id.loading_video);

        // Taps on the thumbnail, the whole row and the action button all reach onClick, which
        // tells them apart by view id.
        image.setOnClickListener(this);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);

        placeHolderBitmap = BlaBlaHome.getImageManager().getDrawable(R.drawable.video_place_holder);

        // Thumbnail and blur layer share the adapter's bubble size, so the blur sits exactly
        // behind the image.
        AndroidUtilities.changeViewWidth(image, (int) ChatRecyclerAdapter.mediaBubbleWidth);
        AndroidUtilities.changeViewHeight(image, (int) ChatRecyclerAdapter.mediaBubbleHeight);
        AndroidUtilities.changeViewWidth(blurBackground, (int) ChatRecyclerAdapter.mediaBubbleWidth);
        AndroidUtilities.changeViewHeight(blurBackground, (int) ChatRecyclerAdapter.mediaBubbleHeight);
        // Uniform padding from the adapter shrinks the icon inside the action button.
        int padding = (int) ChatRecyclerAdapter.mediaActionPadding;
        mediaAction.setPadding(padding, padding, padding, padding);
        AndroidUtilities.changeViewWidth(mediaStatusBubble, (int) ChatRecyclerAdapter.mediaBubbleWidth);
        mediaAction.setVisibility(View.INVISIBLE);
        mediaAction.setOnLongClickListener(this);
        image.setOnLongClickListener(this);

        // Loads the loading animation from the app assets into lottieDrawable. The cast requires
        // the listener to be a ChatFragment.
        AndroidUtilities.loadLottieAnimationIntoDrawable(((ChatFragment) chatFragment).getContext(), "animations/loading_file.json", lottieDrawable);
    }

    /**
     * VIDEO_OUTGOING and VIDEO_INCOMING_SINGLE get their own layouts. Any other view type gets the
     * incoming group layout.
     */
    public static View inflateView(ViewGroup parent, int viewType) {
        View v;
        if (viewType == ChatRecyclerAdapter.VIDEO_OUTGOING)
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_outgoing_chat, parent, false);
        else if (viewType == ChatRecyclerAdapter.VIDEO_INCOMING_SINGLE)
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_incoming_chat_single, parent, false);
        else
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_incoming_chat_group, parent, false);
        return v;
    }

    @Override
    public void setMessage(XmppMessage message) {
        // modifyMediaStatus runs before the helpers that read the status flags, and setThumbImage
        // runs before setBlurBackground.
        super.setMessage(message);
        modifyMediaStatus();
        setCornerRadius(image, blurBackground);
        setMediaActionButtonImage();
        setVideoSize();
        setThumbImage();
        setBlurBackground();
    }

    /**
     * Without a downloaded thumbnail, the placeholder and the loading text are shown and the blur
     * layer is removed from the layout. Once the thumbnail exists, the blur layer shows and the
     * loading text is hidden.
     */
    public void setBlurBackground() {
        loadingVideo.setVisibility(View.INVISIBLE);
        if (!thumbDownloaded) {
            image.setImageDrawable(placeHolderBitmap);
            blurBackground.setVisibility(View.GONE);
            loadingVideo.setVisibility(View.VISIBLE);
        } else {
            blurBackground.setVisibility(View.VISIBLE);
            loadingVideo.setVisibility(View.INVISIBLE);
        }
    }

    public void setThumbImage() {
        // The thumbnail is read from secondLocalLocation as given, without the sdCardDirectory
        // prefix used by the image cells. Nothing is loaded until thumbDownloaded is true.
        if (thumbDownloaded) {
            ImageLoader.loadImage(xmppMessage.mediaContent.secondLocalLocation, xmppMessage.mediaContent, image, placeHolderBitmap, true, 3, context);
        }
    }


    public void setVideoSize() {
        // The size caption appears only while a transfer is pending or in progress. fileSize must
        // hold a decimal number, and the text "null" counts as missing. For "1048576", the label
        // is followed by a space and formatFileSize(1048576).
        if (pending || progress) {
            if (xmppMessage.mediaContent.fileSize != null && !xmppMessage.mediaContent.fileSize.isEmpty() && !xmppMessage.mediaContent.fileSize.equals("null")) {
                mediaData.setText(context.getString(R.string.video_size) + " " + AndroidUtilities.formatFileSize(Long.parseLong(xmppMessage.mediaContent.fileSize)));
                mediaData.setVisibility(View.VISIBLE);
            } else {
                mediaData.setVisibility(View.GONE);
            }
        } else {
            mediaData.setVisibility(View.GONE);
        }
    }

    public void setMediaActionButtonImage() {
        // A pending or failed video shows an upload or download icon according to
        // fileDirectionUpload. With no thumbnail yet, the button is removed instead.
        if (pending || failed) {
            if (thumbDownloaded) {
                mediaAction.setVisibility(View.VISIBLE);
                if (fileDirectionUpload)
                    mediaAction.setImageResource(R.drawable.upload_iconn);
                else
                    mediaAction.setImageResource(R.drawable.download_button);
            } else
                mediaAction.setVisibility(View.GONE);
        } else if (progress) {
            mediaAction.setVisibility(View.VISIBLE);
            mediaAction.setImageResource(R.drawable.download_button);
            mediaAction.setImageDrawable(lottieDrawable);
            // The animation is started only when it is not already running, so rebinding the same
            // holder does not restart it.
            if (!lottieDrawable.isAnimating()
            ) {
                lottieDrawable.playAnimation();
            }
        } else {
            // Any state that is not pending, failed or in progress shows the play icon.
            mediaAction.setVisibility(View.VISIBLE);
            mediaAction.setImageResource(R.drawable.play_button);
        }
    }

    @Override
    public void onClick(View v) {
        // The listener decides first. When it returns true, the click is consumed and none of the
        // playback or transfer handling runs.
        boolean action = false;
        ChatFragment fragment = (ChatFragment) recyclerViewActions;
        if (recyclerViewActions != null)
            action = recyclerViewActions.listItemOnClick(v, getLayoutPosition());
        if (action)
            return;
        // Playback needs a tap on the thumbnail or the action button, status 1, and a non-null,
        // non-empty firstLocalLocation.
        if ((v.getId() == R.id.data_bubble || v.getId() == R.id.media_action) &&
                xmppMessage.mediaContent.status == 1
                && xmppMessage.mediaContent.firstLocalLocation != null
                && !xmppMessage.mediaContent.firstLocalLocation.equals("")) {
            fragment.stopMediaPlayer();
            Intent mediaIntent = new Intent();
            mediaIntent.setAction(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= 24) {
                Uri videoURI = FileProvider.getUriForFile(fragment.getActivity(),
                        BlaBlaApplication.getInstance().getPackageName() + ".provider",
                        new File(xmppMessage.mediaContent.firstLocalLocation));
                mediaIntent.setDataAndType(videoURI, "video/*");
                mediaIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                mediaIntent.setDataAndType(Uri.parse(
                        "file://" + xmppMessage.mediaContent.firstLocalLocation), "video/*");
            }
            fragment.startActivity(mediaIntent);
        }
        // The transfer controls respond only to the action button. Status 1 matches none of the
        // branches below, so a finished video is only played by the block above.
        if (v.getId() == R.id.media_action) {
            if (xmppMessage.mediaContent.status == 0 || xmppMessage.mediaContent.status == 6) {
                if (ConnectionDetector.checkNetworkAvailability()) {
                    if (fileDirectionUpload) {
                        // The status is changed and the row redrawn before the transfer starts, so
                        // the cell switches to its in-progress look immediately. Upload sets
                        // status 3 and download sets status 2.
                        xmppMessage.mediaContent.status = 3;
                        fragment.mAdapter.notifyItemChanged(getLayoutPosition());
                        fragment.startUpload(xmppMessage);
                    } else {
                        xmppMessage.mediaContent.status = 2;
                        fragment.mAdapter.notifyItemChanged(getLayoutPosition());
                        fragment.startDownload(xmppMessage);
                    }
                } else
                    new AlertOkDialog.Builder()
                            .context(context)
                            .messageText(context.getString(R.string.no_internet_connection))
                            .alertType(4).build().show();
            } else if (xmppMessage.mediaContent.status == 2) {
                // Status 2 cancels the running download for this row.
                fragment.cancelDownload(xmppMessage, getLayoutPosition());
            } else if (xmppMessage.mediaContent.status == 3 || xmppMessage.mediaContent.status == 4) {
                // The message and position are captured in final locals because the holder may be
                // rebound to another row while the dialog is open.
                final XmppMessage dialogMessage = xmppMessage;
                final int dialogPosition = getLayoutPosition();
                AlertPositiveNegativeDialog.Builder builder = new AlertPositiveNegativeDialog.Builder();
                builder.context(context);
                builder.titleText(context.getString(R.string.confirmation));
                builder.positiveListener(new AlertPositiveNegativeDialog.PositiveListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        // The status is checked again when Yes is pressed. If the upload reached
                        // status 1 meanwhile, a success notice is shown instead of cancelling.
                        if (dialogMessage.mediaContent.status != 1)
                            fragment.cancelUpload(dialogMessage, dialogPosition);
                        else {
                            new AlertOkDialog.Builder()
                                    .context(context)
                                    .messageText(context.getString(R.string.upload_success))
                                    .alertType(3).build().show();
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
