package com.mitevan.view;

import com.mitevan.model.Participant;

import java.util.HashMap;

/**
 * The forward screen. The chats and contacts picked to forward to are kept by jid; the chat core
 * clears them once the forwarded messages are sent.
 */
public class ForwardFragment {

    public static final HashMap<String, Participant> selectedParticipants = new HashMap<>();
}
