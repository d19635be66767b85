/*
 * Storage form of a broadcast; BroadCast copies these fields in and out.
 */
package com.mitevan.data.room.model;

import java.util.Date;

public class BroadCastEntity {
    public String jid = "";
    public int userProfileId;
    public String name;
    public String InChatBackground;
    public Date creationTime;
    public String messageKey;

}
