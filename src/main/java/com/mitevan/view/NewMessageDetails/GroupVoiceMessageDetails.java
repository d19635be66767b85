/*
 * Variant of the group message details sheet for voice messages, showing a voice label, a duration
 * and a mic icon. Its transcribe button goes to the base onClick, which has no case for it and so
 * just dismisses the sheet.
 */
package com.mitevan.view.NewMessageDetails;

import android.app.Dialog;
import androidx.core.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.utilities.SeekBarController;

public class GroupVoiceMessageDetails extends GroupMessageDetailsBaseClass{

	TextView transcribe,text,duration,background;
	ImageView micIcon ;
	@Override
	public void setupDialog(Dialog dialog, int style) {
		super.setupDialog(dialog, style);
		inflateView(R.layout.group_voice_message_details, dialog);
		transcribe = (TextView)contentView.findViewById(R.id.transcribe);
		transcribe.setOnClickListener(this);
		duration = (TextView)contentView.findViewById(R.id.duration);
		text = (TextView)contentView.findViewById(R.id.voice_message);
		text.setText(chatFragment.getString(R.string.voice_message));
		// The duration shows only when the media has a local file and a non-empty duration, which
		// is parsed as a float, passed to milliSecondsToTimer and prefixed with "- ".
		if (message.mediaContent != null &&  message.mediaContent.firstLocalLocation != null && message.mediaContent.duration != null && !message.mediaContent.duration.equals("")) {
			duration.setText("- " + SeekBarController.milliSecondsToTimer(Float.parseFloat(message.mediaContent.duration)));
		}
		background = (TextView)contentView.findViewById(R.id.background);
		micIcon = (ImageView)contentView.findViewById(R.id.mic_icon);
		// Type 2 draws white text and a white mic on the pink background; other types use
		// half-transparent black text and the pink mic.
		if(message.type == 2){
			background.setBackgroundResource(R.color.message_details_background_pink);
			text.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
			duration.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
			micIcon.setImageResource(R.drawable.recorder_white);
		} else {
			background.setTextColor(getResources().getColor(R.color.incoming_status_text));
			text.setTextColor(0x80000000);
			duration.setTextColor(0x80000000);
			micIcon.setImageResource(R.drawable.recorder_pink);
		}
	}
}
