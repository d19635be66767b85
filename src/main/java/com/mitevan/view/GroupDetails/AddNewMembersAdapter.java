/*
 * Row adapter of the add-members picker; it passes its context and picker screen straight to the
 * shared base adapter.
 */
package com.mitevan.view.GroupDetails;

import android.content.Context;

import com.mitevan.view.BroadCast.BroadCastAdapter;

/** The rows of the picker of members to add to a group or broadcast list. */
public class AddNewMembersAdapter extends BroadCastAdapter {

    public AddNewMembersAdapter(Context context, AddNewMembersFragment screen) {
        super(context, screen);
    }
}
