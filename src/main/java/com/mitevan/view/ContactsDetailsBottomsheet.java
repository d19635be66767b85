/*
 * Shows a bottom sheet with a name and detail line taken from the clicked contact, or from the
 * recent chat when no contact is set. The values shown are kept in fields and saved to the
 * instance state. After the fragment is recreated, when the public fields the caller filled are
 * empty again, the text comes back from that saved state.
 */
package com.mitevan.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mitevan.R;
import com.mitevan.data.room.model.Contact;
import com.mitevan.model.RecentChat;

/**
 * The sheet that a long press on a one-to-one chat of the recent chats opens: the contact's name
 * and number, or the chat's where the contact is not in the address book.
 */
public class ContactsDetailsBottomsheet extends BottomSheetDialogFragment {

    /**
     * The caller fills these before showing the sheet; they are not saved, so they are null after
     * recreation.
     */
    public int position;
    public Contact clickedContact;
    public RecentChat chat;

    private CharSequence shownName;
    private CharSequence shownDetails;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_details_bottomsheet, container, false);
        // Saved text is used only when both sources are null, which is the case after recreation.
        if (clickedContact == null && chat == null && savedInstanceState != null) {
            shownName = savedInstanceState.getCharSequence("name");
            shownDetails = savedInstanceState.getCharSequence("details");
        } else {
            // A contact takes precedence over the chat for both lines, and the detail line shows
            // the JID.
            shownName = clickedContact != null ? clickedContact.getName() : chat.name;
            shownDetails = clickedContact != null ? clickedContact.jid : chat.jid;
        }
        ((TextView) view.findViewById(R.id.name)).setText(shownName);
        ((TextView) view.findViewById(R.id.details)).setText(shownDetails);
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These saved keys are what onCreateView reads back when the fields are null.
        outState.putCharSequence("name", shownName);
        outState.putCharSequence("details", shownDetails);
    }
}
