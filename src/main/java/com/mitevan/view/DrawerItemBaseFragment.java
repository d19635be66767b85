/*
 * Ties the emoji-listener registration to the resumed state: onResume adds the screen to the
 * service's listeners and onPause removes it, while onAttach captures the drawer host.
 */
package com.mitevan.view;

import android.content.Context;

import com.mitevan.controller.EmojiListener;

/**
 * Base of the screens that the drawer of the chat generation's home shows in place of each other
 * (the recent chats). Besides the host that pushes screens, it keeps the activity that owns the
 * drawer, set when the fragment is attached; while shown, the screen is told when the emoji and
 * stickers have loaded, so that its rows can draw them.
 */
public class DrawerItemBaseFragment extends BaseFragment implements EmojiListener {

    public HostActivityInterface drawerActivityInterface;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that is not a HostActivityInterface leaves the field null, so subclasses must
        // not assume it is set.
        if (context instanceof HostActivityInterface) {
            drawerActivityInterface = (HostActivityInterface) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BlaBlaService.addEmojiListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BlaBlaService.removeEmojiListener(this);
    }

    /**
     * Empty so that subclasses override only the loaded callbacks they redraw for.
     */
    @Override
    public void onEmojiLoaded() {
    }

    @Override
    public void onStickerLoaded() {
    }
}
