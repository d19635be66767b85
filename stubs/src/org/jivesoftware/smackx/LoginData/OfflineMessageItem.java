/*
 * Stand-in for OfflineMessageItem of the forked Smack that the app was built with (the fork isn't
 * served; upstream Smack has no such class): a message that arrived while the user was offline. It
 * has the fields and the message and file views of an archived message, so it is one.
 */
package org.jivesoftware.smackx.LoginData;

import org.jivesoftware.smackx.archive.ArchiveEvent;

public class OfflineMessageItem extends ArchiveEvent {
}
