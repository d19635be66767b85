/*
 * Row adapter of the new group's member picker; it passes its context and picker screen straight
 * to the shared base adapter.
 */
package com.mitevan.view.CreateGroups;

import android.content.Context;

import com.mitevan.view.BroadCast.BroadCastAdapter;

/** The rows of the new group's member picker. */
public class AddNewGroupMemberAdapter extends BroadCastAdapter {

    public AddNewGroupMemberAdapter(Context context, AddNewGroupmemberFragment screen) {
        super(context, screen);
    }
}
