/*
 * Hosts two picker fragments, one for the recent chats and one for the contacts, that fill the
 * shared static map. The send button reads the chat screen's held message and hands it, with the
 * picked participants, to ChatController, choosing the call by content type, and then closes the
 * screen.
 */
package com.mitevan.view;

import android.os.Bundle;

import com.mitevan.R;
import com.mitevan.controller.ChatController.ChatController;
import com.mitevan.model.Participant;
import com.mitevan.model.XmppMessage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The forward screen: the recent chats and the contacts, but the chat forwarded from
 * (currentThread), to pick whom the chat screen's message (ChatFragment.tempMessage) goes to. The
 * picks are kept by jid; the chat core clears them once the forwarded messages are sent.
 */
public class ForwardFragment extends BlaBlaActivity {

    public static final HashMap<String, Participant> selectedParticipants = new HashMap<>();
    /** The jid of the chat that the message is forwarded from. */
    public static String currentThread;

    @Override
    public int getLayoutRes() {
        return R.layout.forward_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared on every creation, so picks from an earlier forward never carry into this one.
        selectedParticipants.clear();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.forward_recents, new SelectRecentsForward.SelectRecentsFragment())
                .replace(R.id.forward_contacts, new SelectContactsForward.SelectContactsFragment())
                .commit();
        findViewById(R.id.send).setOnClickListener(v -> forward());
    }

    private void forward() {
        XmppMessage message = ChatFragment.tempMessage;
        // With no held message or no pick, the tap does nothing and the screen stays open.
        if (message == null || selectedParticipants.isEmpty()) {
            return;
        }
        ArrayList<Participant> participants = new ArrayList<>(selectedParticipants.values());
        // contentType 1 forwards only the body, and 23 forwards the body through the sticker call;
        // every other type passes the whole message to the file call.
        if (message.contentType == 1) {
            ChatController.getInstance().forwardMessageToParticipants(message.body, participants, true);
        } else if (message.contentType == 23) {
            ChatController.getInstance().forwardStickerMessageToParticipants(message.body, participants, true);
        } else {
            ChatController.getInstance().forwardFileToParticipants(participants, message, true);
        }
        finish();
    }
}
