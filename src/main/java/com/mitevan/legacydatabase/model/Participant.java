/*
 * Holds the contact fields shared with Contact; notification flags use -1 for unset, and file may
 * stay null.
 */
package com.mitevan.legacydatabase.model;

import java.io.Serializable;

public class Participant implements Serializable {

    public int preventNotification=-1;
    public int muteNotification=-1;
    public int muteInternalNotification=-1;
    public String InChatBackground;
    public String jid;
    public String name;
    public File file;
    public String messageKey;
}
