/*
 * Shows a contact-card message. It builds the base sheet, wires the add-contact link to the base
 * handler, which prefills the card's number into a new contact, and shows the card's name. Colors
 * and the card icon are chosen by message type.
 */
package com.mitevan.view.NewMessageDetails;

import android.app.Dialog;
import androidx.core.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.R;

public class VcardMessageDetails extends MessageDetailsBaseClass {

    TextView background;
    TextView addcontact;
    TextView vcard;
    TextView card;
    ImageView cardIcon;

    @Override
    public void setupDialog(Dialog dialog, int style) {
        //setView
        super.setupDialog(dialog, style);
        inflateView(R.layout.message_details_vcard, dialog);
        addcontact = (TextView) contentView.findViewById(R.id.addcontact);
        addcontact.setOnClickListener(this);

        vcard = (TextView) contentView.findViewById(R.id.contact_name);
        card = (TextView) contentView.findViewById(R.id.card);
        cardIcon = (ImageView) contentView.findViewById(R.id.card_icon);
        // Reads vcardFile without a null check, so a message shown here must carry one.
        vcard.setText(message.vcardFile.contactName);

        background = (TextView) contentView.findViewById(R.id.background);
        // Type 2 gives the background view a pink background, light text and the outgoing card
        // icon. Other types set only the background view's text color, plus literal colors and the
        // plain card icon.
        if (message.type == 2) {
            background.setBackgroundResource(R.color.message_details_background_pink);
            vcard.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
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
