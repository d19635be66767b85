/*
 * A plain holder of four public string fields with no behaviour; instances are filled one field at
 * a time.
 */
package org.jivesoftware.smackx.ConferencePackets;

/**
 * One member of a conference call, as listed by an item element; each field is the item's
 * attribute of the same name, null when the attribute is absent.
 */
public class RoomMember {

    public String jid;
    public String name;
    public String status;
    public String type;
}
