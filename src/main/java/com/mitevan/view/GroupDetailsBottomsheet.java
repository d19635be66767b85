/*
 * Fills the sheet from the group or the recent chat that the caller sets before showing it, with
 * the group taking precedence. It saves the shown name and jid, so a sheet recreated without those
 * fields can show the same entry. The member count is the size of ContactsController's member list
 * for that jid.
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
import com.mitevan.controller.ContactsController;
import com.mitevan.model.Group;
import com.mitevan.model.RecentChat;

/**
 * The sheet that a long press on a group or broadcast of the recent chats opens: its name and how
 * many members it has.
 */
public class GroupDetailsBottomsheet extends BottomSheetDialogFragment {

    public int position;
    public Group clickedGroup;
    public RecentChat chat;

    private String shownName;
    private String shownJid;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_details_bottomsheet, container, false);
        // Only a recreated sheet, with both fields unset, reads the saved pair; on a first show,
        // one of clickedGroup or chat must be set.
        if (clickedGroup == null && chat == null && savedInstanceState != null) {
            shownName = savedInstanceState.getString("name");
            shownJid = savedInstanceState.getString("jid");
        } else {
            // When both fields are set, the group's name and jid are used.
            shownName = clickedGroup != null ? clickedGroup.name : chat.name;
            shownJid = clickedGroup != null ? clickedGroup.jid : chat.jid;
        }
        ((TextView) view.findViewById(R.id.name)).setText(shownName);
        ((TextView) view.findViewById(R.id.details)).setText(getString(R.string.group_members_count,
                ContactsController.getInstance().getGroupMembers(shownJid).size()));
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreateView.
        outState.putString("name", shownName);
        outState.putString("jid", shownJid);
    }
}
