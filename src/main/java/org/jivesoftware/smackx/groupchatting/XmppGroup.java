/*
 * Plain holder of a group's jid, subject, version, images, session key id, status and creation
 * time, all strings defaulting to null.
 */
package org.jivesoftware.smackx.groupchatting;

public class XmppGroup {
    public String jid;
    public String subject;
    public String groupVersion;
    public String isEncrypted;
    public String highResolutionImage;
    public String lowResolutionImage;
    public String sessionKeyId;
    public String status;
    public String creationTime;
}
