/*
 * Stand-in for LoginDataEvent of the forked Smack that the app was built with (the fork isn't served;
 * upstream Smack has no such class): what the server hands over at login, the privacy settings and
 * their version, the groups the user is in (with their members) and their version, and the messages
 * that arrived while the user was offline.
 */
package org.jivesoftware.smackx.LoginData;

import org.jivesoftware.smackx.groupchatting.XmppGroup;
import org.jivesoftware.smackx.groupchatting.XmppGroupMember;

import java.util.ArrayList;

public class LoginDataEvent {

    public PrivacySettings privacySettings = new PrivacySettings();
    public String privacyVersion;
    public ArrayList<JoinedGroup> joinedGroups = new ArrayList<>();
    public String groupVersion;
    public ArrayList<OfflineMessageItem> offlineMessages = new ArrayList<>();

    /** Each value is the ordinal of a privacy flag, as a string; blocked users are jids. */
    public static class PrivacySettings {
        public String receivedCalls;
        public String receivedMessages;
        public String showInfo;
        public String showLastSeen;
        public String seenEnabled;
        public ArrayList<String> exceptionUsers = new ArrayList<>();
        public ArrayList<String> blockedUsers = new ArrayList<>();
    }

    public static class JoinedGroup {
        public XmppGroup group = new XmppGroup();
        public ArrayList<XmppGroupMember> members = new ArrayList<>();
    }
}
