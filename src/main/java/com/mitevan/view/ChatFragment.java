package com.mitevan.view;

import android.os.Bundle;

import com.mitevan.model.GroupMember;

import java.util.ArrayList;

/**
 * The chat screen. The chat core reads whether it is open and on whose chat: a message for the
 * open chat is stored as read and raises no notification.
 */
public class ChatFragment extends BaseFragment {

    public static boolean isChatScreenRunning = false;
    /** The jid of the chat that is open. */
    public static String participantNumber;
    /** The members of the open group chat, as its details screens list them. */
    public static ArrayList<GroupMember> tempGroupMemberList = new ArrayList<>();

    /** The chat with a jid: type 1 a one-to-one chat, 2 a group, 3 a broadcast list. */
    public static ChatFragment newInstance(String jid, int type) {
        ChatFragment fragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putString("jid", jid);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }
}
