/*
 * Stand-in for ReceiveFileMessageEvent of the forked Smack that the app was built with (the fork
 * isn't served; upstream Smack has no such class): the file fields of a received file message, as
 * the app's archive reader fills them in. All values are kept as the strings that arrived.
 */
package org.jivesoftware.smackx.FilesModule;

public class ReceiveFileMessageEvent {

    public String fileId;
    public String fileType;
    public String fileSize;
    public String fileFormat;
    public String firstLocation;
    public String secondLocation;
    public String caption;
    public String name;
    public String duration;
}
