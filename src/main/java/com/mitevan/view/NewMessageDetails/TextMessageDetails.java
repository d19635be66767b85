/*
 * Shows a text message's body in the shared details sheet, wires a copy link to the base click
 * handler, and colors the body by message type.
 */
package com.mitevan.view.NewMessageDetails;

import android.app.Dialog;
import androidx.core.content.ContextCompat;
import android.widget.TextView;

import com.mitevan.R;

public class TextMessageDetails extends MessageDetailsBaseClass {

    TextView copy;
    TextView single_message;

    @Override
    public void setupDialog(Dialog dialog, int style) {
        //setView
        super.setupDialog(dialog, style);
        inflateView(R.layout.single_message_details_text, dialog);
        copy = (TextView) contentView.findViewById(R.id.copy);
        copy.setOnClickListener(this);

        single_message = (TextView) contentView.findViewById(R.id.message);
        single_message.setText(message.body);

        // Type 2 gets the pink background and white text. Other types end with the literal color
        // from the second call, which replaces the resource color set just before it.
        if (message.type == 2) {
            single_message.setBackgroundResource(R.color.message_details_background_pink);
            single_message.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            single_message.setTextColor(getResources().getColor(R.color.incoming_status_text));
            single_message.setTextColor(0x80000000);
        }
    }
}
