package com.mitevan.view;

import android.graphics.Bitmap;

import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.CachingComponents.ImageCache;

/**
 * The chat screen. The chat core reads whether it is open and on whose chat: a message for the
 * open chat is stored as read and raises no notification.
 */
public class ChatFragment {

    public static boolean isChatScreenRunning = false;
    /** The jid of the chat that is open. */
    public static String participantNumber;
    /** The message whose details are shown, with its picture. */
    public static XmppMessage myMessage;
    public static Bitmap messageDetails;
    public static ImageCache stickersImageCache;
    /** The text size of the message bubbles, in sp. */
    public static int fontSize = 16;
    public static boolean oneMessageAtLeastSelected;
    /** The message being forwarded. */
    public static XmppMessage tempMessage;
}
