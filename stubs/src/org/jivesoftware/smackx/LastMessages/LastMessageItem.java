/*
 * Stand-in for the items of LastMessagesEvent of the forked Smack that the app was built with (the
 * fork isn't served): one chat's last message; eventType is the kind of message and fileType that of
 * a file, as in the archive.
 */
package org.jivesoftware.smackx.LastMessages;

public class LastMessageItem {
    public String jid;
    public String messageID;
    public String senderJid;
    public String timestamp;
    public String body;
    public String eventType;
    public String fileType;
    public String messageStatus;
    public String sign;
    public String sessionKey;
}
