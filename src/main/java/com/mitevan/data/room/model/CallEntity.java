/*
 * Stored form of a call record. Call's converters copy every field here both ways, and date holds
 * either the call date or the connected time.
 */
package com.mitevan.data.room.model;

import java.util.Date;

public class CallEntity{
        public int id;

        public String callId;
        public String groupConferenceJid;
        public String conferenceToken;

        public int callType;

        public long duration;

        public int direction;
        public int userProfileId;

        public int seen;
        public String contact;
        public int isBlablaCall;
        public Date date;
        public int status;
        public String cost;

    }
