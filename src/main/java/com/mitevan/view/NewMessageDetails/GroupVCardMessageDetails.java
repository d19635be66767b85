/*
 * Variant of the group message details sheet for shared contact cards. It inflates its own layout
 * through the base class, shows the card's contact name and wires an Add contact button that the
 * base onClick handles.
 */
package com.mitevan.view.NewMessageDetails;

import android.app.Dialog;
import androidx.core.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.R;

public class GroupVCardMessageDetails extends GroupMessageDetailsBaseClass {

	TextView background,vcard,card,addcontact;
	ImageView cardIcon;
	@Override
	public void setupDialog(Dialog dialog, int style) {
		super.setupDialog(dialog, style);
		inflateView(R.layout.group_virtual_card_message_details, dialog);
		addcontact = (TextView)contentView.findViewById(R.id.addcontact);
		addcontact.setOnClickListener(this);
		vcard = (TextView)contentView.findViewById(R.id.contact_name);
		card = (TextView)contentView.findViewById(R.id.card);
		cardIcon = (ImageView)contentView.findViewById(R.id.card_icon);
		vcard.setText(message.vcardFile.contactName);
		background = (TextView)contentView.findViewById(R.id.background);
		// Type 2 draws white text on the pink background, with 0xa3ffffff (white at partial alpha)
		// for the card label; other types use half-transparent black text.
		if(message.type == 2){
			background.setBackgroundResource(R.color.message_details_background_pink);
			vcard.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
			card.setTextColor(0xa3ffffff);
			cardIcon.setImageResource(R.drawable.virtual_card_outgoing);
		} else {
			background.setTextColor(getResources().getColor(R.color.incoming_status_text));
			vcard.setTextColor(0x80000000);
			card.setTextColor(0x80000000);
			cardIcon.setImageResource(R.drawable.virtual_card);
		}
	}
}
