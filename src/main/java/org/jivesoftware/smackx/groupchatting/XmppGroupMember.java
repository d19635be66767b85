/*
 * Plain holder of a group member's details; publicKey and sessionKey default to empty strings and
 * the other fields to null.
 */
package org.jivesoftware.smackx.groupchatting;

public class XmppGroupMember {
    public String jid;
    public String name;
    public String imageURL;
    public String imageId;
    public String joinTime;
    public String role;
    public String publicKey="";
    public String sessionKey="";
    public String seen_event;
}
