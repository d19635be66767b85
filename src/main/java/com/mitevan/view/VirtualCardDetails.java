/*
 * newInstance keeps the card path in the arguments; onCreateView has FilesController parse that
 * file and writes its name and phone numbers into the layout.
 */
package com.mitevan.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mitevan.R;
import com.mitevan.controller.FilesController;

import a_vcard.android.syncml.pim.vcard.ContactStruct;

/**
 * A contact card received in a chat: the name and phone numbers of the vCard file at the given
 * path.
 */
public class VirtualCardDetails extends BaseFragment {

    public static VirtualCardDetails newInstance(String path) {
        VirtualCardDetails fragment = new VirtualCardDetails();
        Bundle arguments = new Bundle();
        arguments.putString("path", path);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.virtual_card_details, container, false);
        // Only newInstance sets the arguments, so the screen must be made there.
        ContactStruct card = FilesController.getInstance().getContactStructFromPath(getArguments().getString("path"));
        // A card that fails to parse leaves the inflated fields as they are.
        if (card != null) {
            StringBuilder numbers = new StringBuilder();
            if (card.phoneList != null) {
                for (ContactStruct.PhoneData phone : card.phoneList) {
                    // Each number ends with a newline and trim drops the last one, so 123 and 456
                    // show on two lines; a null phone list gives empty text.
                    numbers.append(phone.data).append('\n');
                }
            }
            ((TextView) view.findViewById(R.id.card_name)).setText(card.name);
            ((TextView) view.findViewById(R.id.card_numbers)).setText(numbers.toString().trim());
        }
        return view;
    }
}
