package com.mitevan.view;

/**
 * The chat screen. The chat core reads whether it is open and on whose chat: a message for the
 * open chat is stored as read and raises no notification.
 */
public class ChatFragment {

    public static boolean isChatScreenRunning = false;
    /** The jid of the chat that is open. */
    public static String participantNumber;
    /** The message being forwarded. */
    public static com.mitevan.model.XmppMessage tempMessage;
}
