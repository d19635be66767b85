/*
 * Flat storage shape for GSMVoiceMessage, holding the same persisted fields with id, date and
 * status declared directly instead of inherited.
 */
package com.mitevan.data.room.model;

import java.util.Date;

public class GSMVoiceMessageEntity {

    public int id;
    public String serverID;
    public int userProfileID;
    public String participantNumber;
    public Date scheduledTime;
    public String fileURL;
    public String localLocation;
    public String duration;
    public String remoteID;
    public Date deliveryTime;
    public String cost;
    public Date date;
    public int status;

}
