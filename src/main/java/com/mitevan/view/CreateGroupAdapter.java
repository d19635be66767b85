/*
 * Member-list adapter of the group creation screen, built from the screen's activity with no
 * screen handed to the base.
 */
package com.mitevan.view;

import com.mitevan.view.BroadCast.BroadCastAdapter;

/** The members of the group being created; the screen takes the taps on its lists itself. */
public class CreateGroupAdapter extends BroadCastAdapter {

    public CreateGroupAdapter(NewCreateGroup screen) {
        super(screen.getActivity(), null);
    }
}
