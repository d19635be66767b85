/*
 * Binds a voice-note message to a chat row and drives its playback and transfer actions.
 * setMessage fills the waveform, duration and bubble background, and sets the action button icon
 * from the base holder's pending, progress and failed flags and then from mediaContent.playStatus.
 * A tap on the action button is routed by mediaContent.status: 1 with a local file toggles
 * playback, 0 or 6 starts an upload or download, 3 asks to cancel an upload, and 2 cancels a
 * download. Playback uses the ChatFragment's single mediaPlayer, and
 * chatFragment.currentPlayingPosition holds the playing adapter position, or -1 when none is
 * playing. A PlayAudio runnable posted on chatFragment.adapterHandler refreshes the remaining time
 * and waveform every 100 ms until playback ends.
 */
package com.mitevan.view.Chatting.ViewHolders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieDrawable;
import com.mitevan.R;
import com.mitevan.model.MediaFile;
import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.SeekBarController;
import com.mitevan.view.AlertOkDialog;
import com.mitevan.view.AlertPositiveNegativeDialog;
import com.mitevan.view.CellActionListener;
import com.mitevan.view.ChatFragment;
import com.mitevan.view.Chatting.ChatRecyclerAdapter;
import com.mitevan.view.Chatting.SeekBarWaveform;

import java.io.IOException;

/**
 * View holder for a voice-note bubble. Play state lives in the message's mediaContent.playStatus
 * (MediaFile.played or MediaFile.stoped), and the shared player and the currently playing row
 * are owned by the ChatFragment.
 */
public class AudioCell extends ChatViewHolder {
    public TextView bubble;
    ChatFragment chatFragment;
    public TextView voice_duration;
    public Context context;
    public SeekBarWaveform audio_waves;
    /**
     * Animation shown on the action button while a transfer is in progress for type 1 messages;
     * outgoingLottieDrawable is used for every other type.
     */
    LottieDrawable incomingLottieDrawable;
    LottieDrawable outgoingLottieDrawable;
    CellActionListener recyclerViewActions;
    /**
     * Rebuilt on every click in onClick, before the click is routed, and posted by play() to drive
     * the progress updates.
     */
    public PlayAudio playAudio;

    public AudioCell(View itemView, ViewHolderDirection viewHolderDirection, ViewHolderContent viewHolderContent, CellActionListener recyclerViewActions) {
        super(itemView, viewHolderDirection, viewHolderContent, recyclerViewActions);
        incomingLottieDrawable = new LottieDrawable();
        outgoingLottieDrawable = new LottieDrawable();
        // The listener is cast to ChatFragment, so any listener that is not a ChatFragment throws
        // ClassCastException here.
        chatFragment = ((ChatFragment) recyclerViewActions);
        this.recyclerViewActions = recyclerViewActions;

        context = itemView.getContext();
        audio_waves = (SeekBarWaveform) itemView.findViewById(R.id.audio_waves);
        voice_duration = (TextView) itemView.findViewById(R.id.voice_duration);
        bubble = (TextView) itemView.findViewById(R.id.audio);

        // Clicks on the action button and clicks, touches and long clicks on the bubble are all
        // handled by this holder.
        mediaAction.setOnClickListener(AudioCell.this);
        bubble.setOnClickListener(AudioCell.this);
        bubble.setOnTouchListener(AudioCell.this);
        bubble.setOnLongClickListener(AudioCell.this);
        AndroidUtilities.loadLottieAnimationIntoDrawable(((ChatFragment) recyclerViewActions).getContext(), "animations/received_note.json", incomingLottieDrawable);
        AndroidUtilities.loadLottieAnimationIntoDrawable(((ChatFragment) recyclerViewActions).getContext(), "animations/sent_note.json", outgoingLottieDrawable);
    }

    /**
     * Any view type other than AUDIO_OUTGOING or AUDIO_INCOMING_SINGLE gets the group incoming
     * layout.
     */
    public static View inflateView(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == ChatRecyclerAdapter.AUDIO_OUTGOING) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_outgoing_chat, parent, false);
        } else if (viewType == ChatRecyclerAdapter.AUDIO_INCOMING_SINGLE) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_incoming_chat_single, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_incoming_chat_group, parent, false);
        }

        return itemView;
    }

    @Override
    public void setMessage(XmppMessage message) {
        super.setMessage(message);
        // setMediaActionButtonImage reads xmppMessage and the pending, progress and failed fields,
        // so it runs after super.setMessage and modifyMediaStatus.
        modifyMediaStatus();
        setMediaActionButtonImage();
        audio_waves.setWaveform(message.mediaContent.waveBytes);
        // Only a downloaded, stopped note is reset to its full length and zero progress, so a
        // playing row keeps the values PlayAudio last wrote. The duration string is in
        // milliseconds; "65000" is parsed to 65000f before formatting, and null, empty or the
        // literal "null" leave the text unchanged.
        if (message.mediaContent != null && message.mediaContent.firstLocalLocation != null && message.mediaContent.playStatus == MediaFile.stoped) {
            if (message.mediaContent.duration != null && !message.mediaContent.duration.equals("") && !message.mediaContent.duration.equals("null"))
                voice_duration.setText(SeekBarController.milliSecondsToTimer(Float.parseFloat(message.mediaContent.duration)));
            audio_waves.setProgress(0f);
        }

        // For status 1 or 6, type 1 gets the incoming background and type 2 the outgoing one; any
        // other status or type keeps the layout's background.
        if (message.mediaContent.status == 1 || message.mediaContent.status == 6) {
            if (message.type == 1) {
                bubble.setBackgroundResource(R.drawable.new_chat_incoming_background_comp);
            } else if (message.type == 2) {
                bubble.setBackgroundResource(R.drawable.new_chat_outgoing_background_comp);
            }
        }
    }

    /**
     * The checks run in a fixed order of precedence: pending, then progress, then failed, then
     * playStatus.
     */
    public void setMediaActionButtonImage() {
        if (pending) {
            if (xmppMessage.type == 1) {
                mediaAction.setImageResource(R.drawable.download_voice_p);
            } else
                mediaAction.setImageResource(R.drawable.download_voice);

        } else if (progress) {
            if (xmppMessage.type == 1) {
                mediaAction.setImageResource(R.drawable.recevied_play);
                // The resource set just above is replaced at once by the Lottie drawable. The
                // animation is started only when it is not already running, so rebinding the row
                // does not restart it.
                mediaAction.setImageDrawable(incomingLottieDrawable);
                if (!incomingLottieDrawable.isAnimating())
                    incomingLottieDrawable.playAnimation();
            } else {
                mediaAction.setImageResource(R.drawable.recevied_play);
                mediaAction.setImageDrawable(outgoingLottieDrawable);
                if (!outgoingLottieDrawable.isAnimating())
                    outgoingLottieDrawable.playAnimation();
            }
        } else if (failed) {
            // With these nested checks, type 1 always shows download_voice_p and every other type
            // shows upload_voice.
            if (xmppMessage.type == 1) {
                if (xmppMessage.type == 1) {
                    mediaAction.setImageResource(R.drawable.download_voice_p);
                } else {
                    mediaAction.setImageResource(R.drawable.download_voice);
                }
            } else if (xmppMessage.type == 1) {
                mediaAction.setImageResource(R.drawable.upload_voice_p);
            } else {
                mediaAction.setImageResource(R.drawable.upload_voice);
            }
        } else if (xmppMessage.mediaContent.playStatus == MediaFile.played) {
            if (xmppMessage.type == 1) {
                mediaAction.setImageResource(R.drawable.recevied_stop);
            } else
                mediaAction.setImageResource(R.drawable.sent_stop);
        } else {
            if (xmppMessage.type == 1) {
                mediaAction.setImageResource(R.drawable.recevied_play);
            } else {
                mediaAction.setImageResource(R.drawable.sent_play);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The listener gets the click first; when it returns true the holder does nothing more.
        playAudio = new PlayAudio(chatFragment, xmppMessage, this);
        if (recyclerViewActions == null || !recyclerViewActions.listItemOnClick(v, getLayoutPosition())) {
            super.onClick(v);
            // Only the action button drives playback and transfers; a bubble click reaches only
            // the listener and super.onClick.
            if (v.getId() == R.id.media_action) {
                if (xmppMessage.mediaContent.status == 1 && xmppMessage.mediaContent.firstLocalLocation != null) {
                    if (chatFragment.mediaPlayer.isPlaying()) {
                        // Another row is playing: that row's message is marked stopped and its
                        // position notified so it rebinds with a play icon, and then this row
                        // starts.
                        if (chatFragment.currentPlayingPosition != -1 && chatFragment.currentPlayingPosition != getLayoutPosition()) {
                            XmppMessage message = chatFragment.mAdapter.getItem(chatFragment.currentPlayingPosition);
                            message.mediaContent.playStatus = MediaFile.stoped;
                            chatFragment.mAdapter.notifyItemChanged(chatFragment.currentPlayingPosition);
                            if (xmppMessage.mediaContent.duration != null && !xmppMessage.mediaContent.duration.equals("null") && !xmppMessage.mediaContent.duration.isEmpty())
                                voice_duration.setText(SeekBarController.milliSecondsToTimer(Float.parseFloat(xmppMessage.mediaContent.duration)));

                            audio_waves.setProgress(0f);
                            if (xmppMessage.type == 1) {
                                mediaAction.setImageResource(R.drawable.recevied_stop);
                            } else if (xmppMessage.type == 2) {
                                mediaAction.setImageResource(R.drawable.sent_stop);
                            }
                            chatFragment.adapterHandler.removeCallbacks(playAudio);
                            // Set before play(), because play() posts the updater only when
                            // currentPlayingPosition equals this row's position.
                            chatFragment.currentPlayingPosition = getLayoutPosition();
                            // stop followed by reset returns the MediaPlayer to its idle state,
                            // which setDataSource requires.
                            chatFragment.mediaPlayer.stop();
                            chatFragment.mediaPlayer.reset();
                            play(chatFragment, xmppMessage);
                        } else {
                            // This same row was playing, so the tap stops it and restores its full
                            // duration and play icon.
                            xmppMessage.mediaContent.playStatus = MediaFile.stoped;
                            if (xmppMessage.mediaContent.duration != null && !xmppMessage.mediaContent.duration.equals("null") && !xmppMessage.mediaContent.duration.isEmpty())
                                voice_duration.setText(SeekBarController.milliSecondsToTimer(Float.parseFloat(xmppMessage.mediaContent.duration)));
                            audio_waves.setProgress(0f);
                            if (xmppMessage.type == 1) {
                                mediaAction.setImageResource(R.drawable.recevied_play);
                            } else if (xmppMessage.type == 2) {
                                mediaAction.setImageResource(R.drawable.sent_play);
                            }
                            chatFragment.adapterHandler.removeCallbacks(playAudio);
                            // -1 marks that no row is playing; PlayAudio.run checks for it.
                            chatFragment.currentPlayingPosition = -1;
                            chatFragment.mediaPlayer.stop();
                            chatFragment.mediaPlayer.reset();
                        }
                    } else {
                        // The player is idle, so this row starts directly.
                        if (xmppMessage.type == 1) {
                            mediaAction.setImageResource(R.drawable.recevied_stop);
                        } else if (xmppMessage.type == 2) {
                            mediaAction.setImageResource(R.drawable.sent_stop);
                        }
                        chatFragment.adapterHandler.removeCallbacks(playAudio);
                        chatFragment.currentPlayingPosition = getLayoutPosition();
                        chatFragment.mediaPlayer.stop();
                        chatFragment.mediaPlayer.reset();
                        play(chatFragment, xmppMessage);
                    }
                } else if (xmppMessage.mediaContent.status == 0 || xmppMessage.mediaContent.status == 6) {
                    if (fileDirectionUpload) {
                        // Status becomes 2 and the row is notified before the transfer starts, so
                        // it rebinds in its in-progress state. A later tap while status is 2 goes
                        // to cancelDownload.
                        xmppMessage.mediaContent.status = 2;
                        ((ChatFragment) recyclerViewActions).mAdapter.notifyItemChanged(getLayoutPosition());
                        chatFragment.startUpload(xmppMessage);
                    } else {
                        xmppMessage.mediaContent.status = 2;
                        ((ChatFragment) recyclerViewActions).mAdapter.notifyItemChanged(getLayoutPosition());
                        chatFragment.startDownload(xmppMessage);
                    }
                } else if (xmppMessage.mediaContent.status == 3) {
                    // Copied at tap time, so the dialog acts on this message and position even if
                    // the holder is rebound before the user answers.
                    final XmppMessage dialogMessage = xmppMessage;
                    final int dialogPosition = getLayoutPosition();
                    AlertPositiveNegativeDialog warning;
                    AlertPositiveNegativeDialog.Builder builder = new AlertPositiveNegativeDialog.Builder();
                    builder.context(context);
                    builder.titleText(context.getString(R.string.confirmation));
                    builder.positiveListener(new AlertPositiveNegativeDialog.PositiveListener() {
                        @Override
                        public void onPositiveButtonClicked() {
                            // The status is checked again on Yes: if the upload finished while the
                            // dialog was open, a success notice is shown instead of cancelling.
                            if (dialogMessage.mediaContent.status != 1) {
                                chatFragment.cancelUpload(dialogMessage, dialogPosition);
                            } else
                                new AlertOkDialog.Builder().context(context).messageText(context.getString(R.string.upload_success)).alertType(3).build().show();
                        }
                    });
                    builder.messageText(context.getString(R.string.cancel_uploading));
                    builder.alertType(0);
                    builder.positive(context.getString(R.string.dialog_yes));
                    builder.negative(context.getString(R.string.dialog_no));
                    warning = builder.build();
                    warning.show();
                } else if (xmppMessage.mediaContent.status == 2) {
                    // A download in progress is cancelled at once, with no confirmation.
                    chatFragment.cancelDownload(xmppMessage, getLayoutPosition());
                }
            }
        }
    }

    /**
     * Prepares synchronously from the local file and starts playback; only then is playStatus set
     * to played. On IOException the error is logged, playStatus stays unchanged and
     * currentPlayingPosition keeps the value the caller set.
     */
    private void play(ChatFragment chatFragment, XmppMessage xmppMessage) {
        try {
            chatFragment.mediaPlayer.setDataSource(xmppMessage.mediaContent.firstLocalLocation);
            chatFragment.mediaPlayer.prepare();
            chatFragment.mediaPlayer.start();
            xmppMessage.mediaContent.playStatus = MediaFile.played;
            // The updater is posted only while this holder still shows the playing row.
            if (chatFragment.currentPlayingPosition == getLayoutPosition()) {
                if (xmppMessage.mediaContent.duration != null && !xmppMessage.mediaContent.duration.isEmpty() && !xmppMessage.mediaContent.duration.equals("null"))
                    voice_duration.setText(SeekBarController.milliSecondsToTimer(Float.parseFloat(xmppMessage.mediaContent.duration)));
                audio_waves.setProgress(0f);
                chatFragment.adapterHandler.post(playAudio);
            }
        } catch (IOException e) {
            Log.exception(e);
        }
    }

    /**
     * Static nested runnable, so it reaches the fragment, message and cell only through these
     * explicit references.
     */
    private static class PlayAudio implements Runnable {
        private ChatFragment chatFragment;
        private XmppMessage xmppMessage;
        private AudioCell audioCell;

        PlayAudio(ChatFragment chatFragment, XmppMessage xmppMessage, AudioCell audioCell) {
            this.chatFragment = chatFragment;
            this.xmppMessage = xmppMessage;
            this.audioCell = audioCell;
        }

        @Override
        public void run() {
            try {
                if (chatFragment != null && chatFragment.mediaPlayer != null) {
                    // The player position in milliseconds is stored both as a formatted time and
                    // as the int progress value.
                    long currentDurationLong = chatFragment.mediaPlayer.getCurrentPosition();
                    xmppMessage.mediaContent.currentDuration = SeekBarController.milliSecondsToTimer(currentDurationLong);
                    xmppMessage.mediaContent.seekBarProgress = (int) currentDurationLong;
                    float progress = xmppMessage.mediaContent.seekBarProgress;
                    // A null or "null" duration throws here; the catch below logs it, and because
                    // nothing reposts, the update loop ends.
                    float duration = Float.parseFloat(xmppMessage.mediaContent.duration);
                    if (chatFragment.currentPlayingPosition != -1) {
                        // Playback is finished when the position reaches the duration, or when the
                        // player stopped early. For example, with a duration of 5000, a position
                        // of 5000 ends it, while 3200 on a playing player falls through to show
                        // 1800 remaining.
                        if (progress >= duration || (!chatFragment.mediaPlayer.isPlaying() && progress < duration)) {
                            chatFragment.mediaPlayer.stop();
                            chatFragment.mediaPlayer.reset();
                            if (chatFragment.currentPlayingPosition != -1) {
                                XmppMessage message = chatFragment.mAdapter.getItem(chatFragment.currentPlayingPosition);
                                message.mediaContent.playStatus = MediaFile.stoped;
                                chatFragment.mAdapter.notifyItemChanged(chatFragment.currentPlayingPosition);
                            }
                            // Resets the cell to the full duration, zero progress and the play
                            // icon.
                            audioCell.voice_duration.setText(SeekBarController.milliSecondsToTimer(duration));
                            audioCell.audio_waves.setProgress(0f);
                            if (xmppMessage.type == 1) {
                                audioCell.mediaAction.setImageResource(R.drawable.recevied_play);
                            } else if (xmppMessage.type == 2) {
                                audioCell.mediaAction.setImageResource(R.drawable.sent_play);
                            }
                            // Drops any pending repost of this runnable.
                            chatFragment.adapterHandler.removeCallbacks(this);
                            chatFragment.currentPlayingPosition = -1;
                        } else if (xmppMessage.mediaContent.playStatus == MediaFile.played && chatFragment.currentPlayingPosition == audioCell.getLayoutPosition()) {
                            // show the remaining time
                            audioCell.voice_duration.setText(SeekBarController.milliSecondsToTimer(duration - progress));
                            // The progress fraction is position over duration, for example 3200 /
                            // 5000 = 0.64.
                            audioCell.audio_waves.setProgress(progress / duration);
                            chatFragment.adapterHandler.postDelayed(this, 100);
                        }
                    }
                }
            } catch (Exception e) {
                Log.exception(e);
            }
        }
    }
}
