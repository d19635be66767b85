/*
 * Variant of the group message details sheet for text messages, showing the body and a Copy button
 * that the base onClick copies to the clipboard.
 */
package com.mitevan.view.NewMessageDetails;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.mitevan.R;

public class GroupedTextMessageDetails extends GroupMessageDetailsBaseClass{
	TextView copy,single_message;
	@Override
	public void setupDialog(Dialog dialog, int style) {
		super.setupDialog(dialog, style);
		inflateView(R.layout.group_message_details_text, dialog);
		((View) contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.cardview_shadow_end_color));
		copy = (TextView)contentView.findViewById(R.id.copy);
		copy.setOnClickListener(this);
		single_message = (TextView)contentView.findViewById(R.id.message);
		single_message.setText(message.body);
		// Type 1 gets the plain details background and incoming text color; other types keep the
		// default text color on the pink background.
		if(message.type == 1){
			single_message.setTextColor(getResources().getColor(R.color.incoming_status_text));
			single_message.setBackgroundResource(R.color.message_details_background);
		}else {
			single_message.setBackgroundResource(R.color.message_details_background_pink);
		}
		
	}
}
