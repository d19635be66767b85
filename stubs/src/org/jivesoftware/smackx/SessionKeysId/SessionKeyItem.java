/*
 * Stand-in for SessionKeyItem of the forked Smack that the app was built with (the fork isn't served;
 * upstream Smack has no such class): one session key of a session-key answer, with its generated id
 * and the kind of chat it belongs to.
 */
package org.jivesoftware.smackx.SessionKeysId;

public class SessionKeyItem {
    public String generatedId;
    public String sessionKey;
    public String type;
}
