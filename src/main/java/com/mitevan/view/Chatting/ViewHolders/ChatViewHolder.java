/*
 * Base view holder for every chat row. The constructor looks up only the child views that the
 * row's direction and content kind have, so the others stay null. setMessage must run before
 * modifyMediaStatus or setCornerRadius, because for media rows it turns the file's status into
 * flags that those methods read. The status bubble's height is kept on the MediaFile, not the
 * holder, so a rebound holder resumes at the right height. The bubble goes 0 to 59dp while in
 * progress, 59 to 39dp on the result, and back to 0 two seconds later. Taps on the sender's
 * picture or name open contact details.
 */
package com.mitevan.view.Chatting.ViewHolders;

import android.content.Context;
import android.graphics.PorterDuff;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.FilesController;
import com.mitevan.model.MediaFile;
import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView;
import com.mitevan.view.CellActionListener;
import com.mitevan.view.ChatFragment;
import com.mitevan.view.ContactDetailsFragment;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

public abstract class ChatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnTouchListener,View.OnLongClickListener {

   /**
    * Message last bound through setMessage; the animation callbacks compare its media id to tell
    * whether this holder still shows the file they were started for.
    */
   public XmppMessage xmppMessage;

    public TextView date;
    public ImageView deliveryStatus;
    public RoundedImageView senderImage;
    public RoundedImageView image;
    public TextView name;
    public ViewHolderDirection viewHolderDirection;
    public ViewHolderContent viewHolderContent;
    Context context;
    CellActionListener recyclerViewActions;
    public TextView mediaStatusBubble;
    public TextView statusText;
    public TextView progressText;
    public ImageView statusIcon;
    ChatFragment chatFragment;
    public ImageView mediaAction;
    public RoundedImageView blurBackground;
    /**
     * Derived in setMessage for MEDIA rows only; in other rows they stay false. At most one of
     * pending, progress, success and failed is true.
     */
    boolean incoming, thumbDownloaded, largeDownloaded, pending, progress, success, failed, fileDirectionUpload;
    private MediaFile mediaFile;

    public ChatViewHolder(View itemView, ViewHolderDirection viewHolderDirection, ViewHolderContent viewHolderContent, CellActionListener recyclerViewActions) {
        super(itemView);

        this.viewHolderDirection = viewHolderDirection;
        this.viewHolderContent = viewHolderContent;
        this.recyclerViewActions = recyclerViewActions;
        // The listener must be a ChatFragment, or this cast throws; the context comes from that
        // fragment.
        this.chatFragment = (ChatFragment) recyclerViewActions;
        this.context = chatFragment.getContext();

        // Any view not looked up here stays null, so code using it must only run for the matching
        // direction and content kind.
        if (viewHolderContent != ViewHolderContent.SECTION)
            date = (TextView) itemView.findViewById(R.id.date);

        if ((viewHolderDirection == ViewHolderDirection.OUTGOING) && (viewHolderContent != ViewHolderContent.SECTION && viewHolderContent != ViewHolderContent.EVENT))
            deliveryStatus = (ImageView) itemView.findViewById(R.id.message_type_outgoing);

        if (viewHolderDirection == ViewHolderDirection.INCOMING_SINGLE || viewHolderDirection == ViewHolderDirection.INCOMING_GROUP)
            senderImage = (RoundedImageView) itemView.findViewById(R.id.sender_image);

        if (viewHolderDirection == ViewHolderDirection.INCOMING_GROUP)
            name = (TextView) itemView.findViewById(R.id.name);

        if (viewHolderContent == ViewHolderContent.MEDIA) {
            mediaStatusBubble = (TextView) itemView.findViewById(R.id.last_bubble);
            statusText = (TextView) itemView.findViewById(R.id.status_text);
            progressText = (TextView) itemView.findViewById(R.id.downloading_speed);
            statusIcon = (ImageView) itemView.findViewById(R.id.status_icon);
            mediaAction = (ImageView) itemView.findViewById(R.id.media_action);
        }

        // Only these two views get this holder as click listener here; onClick checks the view id
        // so it ignores any other view.
        if (senderImage != null)
            senderImage.setOnClickListener(this);
        if (name != null)
            name.setOnClickListener(this);
    }


    public void setMessage(XmppMessage xmppMessage) {
        this.xmppMessage = xmppMessage;

        if (viewHolderContent == ViewHolderContent.MEDIA) {
            incoming = xmppMessage.type == 1;
            // A location counts as downloaded only when it is non-null and non-empty.
            thumbDownloaded = xmppMessage.mediaContent.secondLocalLocation != null && !xmppMessage.mediaContent.secondLocalLocation.equals("");
            largeDownloaded = xmppMessage.mediaContent.firstLocalLocation != null && !xmppMessage.mediaContent.firstLocalLocation.equals("");
            mediaFile = xmppMessage.mediaContent;
            // Status 0 sets pending, statuses 2 to 5 set progress, 1 sets success and 6 sets
            // failed. Any other status leaves all four false, and modifyMediaStatus then changes
            // nothing.
            pending = mediaFile.status == 0;
            progress = mediaFile.status == 4
                    || mediaFile.status == 3
                    || mediaFile.status == 2
                    || mediaFile.status == 5;
            success = mediaFile.status == 1;
            failed = mediaFile.status == 6;
            fileDirectionUpload = mediaFile.direction == 1;
        }
    }

    /**
     * Sizes the status bubble and chooses which status views show, from the flags and the stored
     * mediaStatusHeight. Animated steps save the target height before sliding, so a rebind during
     * the 400ms animation already sees the new height.
     */
    public void modifyMediaStatus() {

        if (pending) {
            Log.normal("MediaAnim", "file status is pending, mediaStatusHeight==> " + mediaFile.mediaStatusHeight + "  message => " + xmppMessage.mediaContent.id);
            // A pending file never shows a bubble, so it is collapsed and its contents hidden
            // without animation.
            AndroidUtilities.changeViewHeight(mediaStatusBubble, 0);
            showViews(false, false, false, false);
        } else if (progress) {
            Log.normal("MediaAnim", "file status is progress, mediaStatusHeight==> " + mediaFile.mediaStatusHeight + "  message => " + xmppMessage.mediaContent.id);
            // Height 0 means the bubble has not been opened for this file yet: record 59dp and
            // slide it open. Otherwise the row is being rebound mid-transfer, so it snaps to 59dp
            // at once.
            if (mediaFile.mediaStatusHeight == 0) {
                mediaFile.mediaStatusHeight = AndroidUtilities.dp(59);
                slideMediaStatusBubble(0, AndroidUtilities.dp(59), xmppMessage.mediaContent.id);
            } else {
                AndroidUtilities.changeViewHeight(mediaStatusBubble, AndroidUtilities.dp(59));
                showViews(true, true, true, false);
            }
            // Text, icon, colours and the byte counts are refreshed on every call, so repeated
            // calls during a transfer update the progress figures.
            statusText.setText(setStatusText());
            statusIcon.setImageResource(setStatusIcon());
            statusText.setTextColor(ContextCompat.getColor(context, setStatusTextColor()));
            // MULTIPLY tints the bubble's background drawable with the status colour rather than
            // replacing it.
            mediaStatusBubble.getBackground().setColorFilter(ContextCompat.getColor(context, setBubbleColor()), PorterDuff.Mode.MULTIPLY);
            progressText.setText(setProgressText());
        } else if (success || failed) {
            Log.normal("MediaAnim", "file status is success, mediaStatusHeight==> " + mediaFile.mediaStatusHeight + "  message => " + xmppMessage.mediaContent.id);
            // A stored height of 0 here means the result bubble has already been shown and closed,
            // or was never opened, so the bubble stays hidden.
            if (mediaFile.mediaStatusHeight != 0) {
                statusText.setText(setStatusText());
                statusIcon.setImageResource(setStatusIcon());
                statusText.setTextColor(ContextCompat.getColor(context, setStatusTextColor()));
                mediaStatusBubble.getBackground().setColorFilter(ContextCompat.getColor(context, setBubbleColor()), PorterDuff.Mode.MULTIPLY);
                // Example: a transfer ends while the bubble is at 59dp; the height is stored as
                // 39dp and the bubble slides down. A rebind while the height is 39dp just snaps to
                // it and shows icon and text.
                if (mediaFile.mediaStatusHeight == AndroidUtilities.dp(59)) {
                    mediaFile.mediaStatusHeight = AndroidUtilities.dp(39);
                    slideMediaStatusBubble(AndroidUtilities.dp(59), AndroidUtilities.dp(39), xmppMessage.mediaContent.id);
                } else if (mediaFile.mediaStatusHeight == AndroidUtilities.dp(39)) {
                    AndroidUtilities.changeViewHeight(mediaStatusBubble, mediaFile.mediaStatusHeight);
                    showViews(true, true, false, false);
                }
            } else {
                AndroidUtilities.changeViewHeight(mediaStatusBubble, 0);
                showViews(false, false, false, false);
            }
        }
    }

    private String setStatusText() {
        // Statuses 3 and 4 give the "uploading" texts. Status 2 gives the "downloading" texts.
        // Status 5 gives either, by the file direction.
        // Other statuses give the success or failed texts. A content type other than 17, 6, 7 or 5
        // gives an empty string.
        return (mediaFile.status != 3 && mediaFile.status != 4 && !(mediaFile.status == 5 && fileDirectionUpload)) ?
                (mediaFile.status == 2 || mediaFile.status == 5) ?
                        (xmppMessage.contentType == 17) ? context.getString(R.string.downloading_voice_note) :
                                (xmppMessage.contentType == 6) ? context.getString(R.string.downloading_image) :
                                        (xmppMessage.contentType == 7) ? context.getString(R.string.downloading_video) :
                                                (xmppMessage.contentType == 5) ? context.getString(R.string.downloading_file) : "" :
                        (mediaFile.status == 1) ?
                                (mediaFile.direction == 1) ? context.getString(R.string.upload_success) :
                                        context.getString(R.string.downloaded_successfully) :
                                fileDirectionUpload ? context.getString(R.string.upload_failed) : context.getString(R.string.download_failed) :
                (xmppMessage.contentType == 17) ? context.getString(R.string.uploading_voice_note) :
                        (xmppMessage.contentType == 6) ? context.getString(R.string.uploading_image) :
                                (xmppMessage.contentType == 7) ? context.getString(R.string.uploading_video) :
                                        (xmppMessage.contentType == 5) ? context.getString(R.string.uploading_file) : "";
    }

    /**
     * While pending or in progress, uploads get the upload icon and downloads a download icon
     * chosen by direction; after that, success or failure decides.
     */
    private int setStatusIcon() {
        return (pending || progress) ? (fileDirectionUpload ? R.drawable.upload_icon : incoming ? R.drawable.download_icon_p : R.drawable.download_icon) : success ? R.drawable.success : R.drawable.failed;
    }

    private int setStatusTextColor() {
        // Only an incoming message that is still in progress gets the incoming text colour; every
        // other case uses the outgoing colour.
        return (progress && incoming) ? R.color.incoming_status_text : R.color.outgoing_status_text;
    }

    private int setBubbleColor() {
        return (progress || pending) ? incoming ? R.color.bubble_incoming : R.color.bubble_outgoing : success ? R.color.bubble_success : R.color.bubble_failed;
    }

    /**
     * Reads the shared static progress table by media id. A missing entry gives an empty string,
     * for example before the first progress report.
     */
    private String setProgressText() {
        FilesController.ProgressStruct progressStruct = FilesController.progressFilesValues.get(xmppMessage.mediaContent.id);
        if (progressStruct == null)
            return "";
        // Example result: the uploaded label, the formatted bytes sent so far, " | ", then the
        // formatted total size.
        return (fileDirectionUpload) ? (context.getString(R.string.uploaded_string) + " " + AndroidUtilities.formatFileSize(progressStruct.bytesSendOrReceived) + " | " + AndroidUtilities.formatFileSize(progressStruct.fileSize)) :
                (context.getString(R.string.downloaded_string) + " " + AndroidUtilities.formatFileSize(progressStruct.bytesSendOrReceived) + " | " + AndroidUtilities.formatFileSize(progressStruct.fileSize));
    }

    /**
     * While a transfer is in progress or the bubble is open, the last two radii are both 4dp.
     * Otherwise only one of them is 4dp, which one depending on the message direction.
     */
    public void setCornerRadius(RoundedImageView... roundedImageViews) {
        for (int i = 0; i < roundedImageViews.length; i++) {
            if (progress || mediaFile.mediaStatusHeight != 0)
                roundedImageViews[i].setCornerRadius(AndroidUtilities.dp(14), AndroidUtilities.dp(14), AndroidUtilities.dp(4), AndroidUtilities.dp(4));
            else {
                if (incoming)
                    roundedImageViews[i].setCornerRadius(AndroidUtilities.dp(14), AndroidUtilities.dp(14),
                            AndroidUtilities.dp(14), AndroidUtilities.dp(4));
                else
                    roundedImageViews[i].setCornerRadius(AndroidUtilities.dp(14), AndroidUtilities.dp(14),
                            AndroidUtilities.dp(4), AndroidUtilities.dp(14));
            }
        }
    }

    /**
     * GONE rather than INVISIBLE, so hidden status views take no space in the bubble.
     */
    private void showViews(boolean icon, boolean text, boolean progress, boolean anim) {
        statusIcon.setVisibility(icon ? View.VISIBLE : View.GONE);
        statusText.setVisibility(text ? View.VISIBLE : View.GONE);
        progressText.setVisibility(progress ? View.VISIBLE : View.GONE);
    }

    /**
     * Animates the bubble height from start to end over 400ms and returns the animator it has
     * started. fileId is captured so the callbacks can tell whether the holder has been recycled
     * for another message.
     */
    private ValueAnimator slideMediaStatusBubble(int start, final int end, final int fileId) {
        ValueAnimator slideAnimator = ValueAnimator.ofInt(start, end);
        slideAnimator.setDuration(400);
        slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame sets the bubble's height directly, so the row grows or shrinks with
                // the animation.
                int animatedValue = (int) animation.getAnimatedValue();
                AndroidUtilities.changeViewHeight(mediaStatusBubble, animatedValue);
            }
        });
        final int finalStart = start;
        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Views are hidden as soon as a bubble starts to shrink: from 59dp the byte counts
                // go, and from 39dp everything goes. An opening bubble (start 0) shows its views
                // only at the end.
                if (fileId == xmppMessage.mediaContent.id && finalStart != 0) {
                    if (finalStart == AndroidUtilities.dp(59))
                        showViews(true, true, false, true);
                    else if (finalStart == AndroidUtilities.dp(39))
                        showViews(false, false, false, true);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (fileId == xmppMessage.mediaContent.id) {
                    // The height is set to the exact end value, so the last frame's rounding
                    // cannot leave the bubble a pixel off.
                    AndroidUtilities.changeViewHeight(mediaStatusBubble, end);
                    Log.normal("MediaAnim", "animated from =>  " + finalStart + " =>  " + end + " for this message==> " + fileId + "  currentMessage=> " + xmppMessage.mediaContent.id);
                    if (end == AndroidUtilities.dp(39)) {
                        // keep the result bubble visible for a moment, then collapse it
                        chatFragment.adapterHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (recyclerViewActions != null && ((ChatFragment) recyclerViewActions).mAdapter != null) {
                                    // The adapter item is found by media id because by now this
                                    // holder may show another message. Its height is reset to 0 so
                                    // later binds keep the bubble closed.
                                    XmppMessage searchedXMPPMessage = ((ChatFragment) recyclerViewActions).mAdapter.getItemWithMediaContent(fileId);
                                    if (searchedXMPPMessage != null)
                                        searchedXMPPMessage.mediaContent.mediaStatusHeight = 0;
                                    // The closing slide runs only if this holder still shows the
                                    // same file; otherwise it would animate an unrelated row.
                                    if (fileId == xmppMessage.mediaContent.id) {
                                        slideMediaStatusBubble(AndroidUtilities.dp(39), 0, fileId);
                                        Log.normal("MediaAnim", "timer finished, start closing for this message==>   " + fileId + "  currentMessage=> " + xmppMessage.mediaContent.id);
                                    }
                                }
                            }
                        }, 2000);
                    }
                    // After opening from 0 the bubble is full height, so the icon, text and byte
                    // counts are shown.
                    if (finalStart == 0)
                        showViews(true, true, true, false);
                    else if (finalStart == AndroidUtilities.dp(59)) {
                    } else if (finalStart == AndroidUtilities.dp(39)) {
                        // After closing from 39dp the bubble is gone, so image and video cells get
                        // their corners back. The stored height is 0 by then, so a finished file
                        // gets the direction-dependent radii.
                        if (ChatViewHolder.this instanceof OneImageCell || ChatViewHolder.this instanceof VideoCell) {
                            setCornerRadius(image, blurBackground);
                        }
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        slideAnimator.start();

        return slideAnimator;
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored when the participant's isAnnouncmwnt flag is set.
        if ((view.getId() == R.id.name || view.getId() == R.id.sender_image) && !chatFragment.participant.isAnnouncmwnt) {
            // While any message is selected, a tap toggles this row's selection instead of opening
            // details.
            if (ChatFragment.oneMessageAtLeastSelected)
                chatFragment.onItemCheckedStateChanged(getLayoutPosition(), !xmppMessage.isSelected);
            else {
                chatFragment.stopMediaPlayer();
                String groupJid = null;
                // A group id is passed only when isGroup is 2. The contact shown is the message's
                // sender when participantType is 2, otherwise the chat's participant number.
                if (xmppMessage.isGroup == 2)
                    groupJid = ChatFragment.participantNumber;
                chatFragment.hostActivityInterface.addFragment(ContactDetailsFragment.newInstance(
                        chatFragment.participant.participantType == 2 ? xmppMessage.senderJid
                                : ChatFragment.participantNumber, groupJid), true, false);
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Touch and long click go to the shared listener with this row's current layout position;
        // its return value decides whether the event is consumed.
        return recyclerViewActions.onTouch(view, getLayoutPosition());
    }

    @Override
    public boolean onLongClick(View view) {
        return recyclerViewActions.onLongClick(view, getLayoutPosition());
    }

    /**
     * Selects which direction-specific views the constructor looks up: the delivery status view
     * for OUTGOING, the sender picture for both incoming kinds, and the name for INCOMING_GROUP
     * only.
     */
    public enum ViewHolderDirection {
        OUTGOING,
        INCOMING_SINGLE,
        INCOMING_GROUP,
        NO_DIRECTION
    }

    /**
     * MEDIA adds the status bubble views and enables the media flags; SECTION rows get no date
     * view, and SECTION and EVENT rows get no delivery status.
     */
    public enum ViewHolderContent {
        TEXT,
        MEDIA,
        OTHER,
        EVENT,
        SECTION
    }
}
