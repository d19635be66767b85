/*
 * Shows a voice message's details. After the base sheet is built, it labels the entry, shows the
 * duration when known, and colors the text and microphone icon by message type. The transcribe
 * link goes to the base click handler, which has no case for its id, so tapping it only closes the
 * sheet.
 */
package com.mitevan.view.NewMessageDetails;

import android.app.Dialog;
import androidx.core.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.utilities.SeekBarController;

public class VoiceMessageDetails extends MessageDetailsBaseClass  {

    TextView transcribe;
    TextView text;
    TextView duration;
    TextView background;
    ImageView micIcon;

    @Override
    public void setupDialog(Dialog dialog, int style) {
        //setView
        super.setupDialog(dialog, style);
        inflateView(R.layout.message_details_voice, dialog);
        transcribe = (TextView) contentView.findViewById(R.id.transcribe);
        transcribe.setOnClickListener(this);

        duration = (TextView) contentView.findViewById(R.id.duration);

        text = (TextView) contentView.findViewById(R.id.voice_message);
        // Needs chatFragment to be set, since the label string comes from it.
        text.setText(chatFragment.getString(R.string.voice_message));

        // The duration is shown only when there is media, a first local path and a non-empty
        // duration. It is parsed as a float, so "4500" passes 4500.0 to the timer helper and the
        // result gets a "- " prefix; non-numeric text throws NumberFormatException.
        if (message.mediaContent != null && message.mediaContent.firstLocalLocation != null && message.mediaContent.duration != null && !message.mediaContent.duration.equals(""))
            duration.setText("- " + (SeekBarController.milliSecondsToTimer(Float.parseFloat(message.mediaContent.duration))));

        background = (TextView) contentView.findViewById(R.id.background);
        micIcon = (ImageView) contentView.findViewById(R.id.mic_icon);
        // Type 2 uses the pink background, white text and the white recorder icon. Other types use
        // literal text colors and the pink recorder icon.
        if (message.type == 2) {
            background.setBackgroundResource(R.color.message_details_background_pink);
            text.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            duration.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            micIcon.setImageResource(R.drawable.recorder_white);
        } else {
            background.setTextColor(getResources().getColor(R.color.incoming_status_text));
            text.setTextColor(0x80000000);
            duration.setTextColor(0x80000000);
            micIcon.setImageResource(R.drawable.recorder_pink);
        }
    }
}
