/*
 * Represents a broadcast list as a Participant whose participantType is 3. Its jid holds the
 * broadcast id. Rows live in the "broadcasts" table, which this code reads and writes through the
 * user_id and broadcast_id columns, and are loaded through the Cursor constructor and saved
 * through getContentValues. Instances also travel as Parcelables: writeToParcel and the Parcel
 * constructor must keep the same field order. The static delete also calls BroadCastMember.delete
 * with the same broadcast id.
 */
package com.mitevan.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

public class BroadCast extends Participant implements Parcelable {

    public static final String BROADCAST_TABLE_NAME = "broadcasts";
    static final String FIELD_BROADCAST_ID = "broadcast_id";
    static final String FIELD_CREATION_TIME = "creation_time";
    static final String FIELD_NAME = "name";
    static final String FIELD_USER_ID = "user_id";
    static final String FIELD_INCHAT_BACKGROUND = "inchat_background";
    public static final String FIELD_MESSAGE_KEY = "message_key";
    public ArrayList<BroadCastMember> broadcastMembers;
    public Date creationTime;


    public BroadCast(String broadcastId, String name, Date creationTime ){
        // Every constructor sets 3 so other code can tell a broadcast apart from other participant
        // types.
        participantType = 3;
        this.name = name;
        this.jid = broadcastId;
        this.creationTime = creationTime;
    }

    /**
     * Reads fields in the order writeToParcel writes them: jid, name, a date flag with an optional
     * long, then messageKey. If reading throws, the fields after that point keep their default
     * values.
     */
    protected BroadCast(Parcel in) {
        try {
            participantType = 3;
            this.jid = in.readString();
            this.name = in.readString();
            // A flag of 1 means a millisecond timestamp follows. A flag of 0 means no long was
            // written and creationTime is null.
            this.creationTime = in.readInt() != 0 ? new Date(in.readLong()) : null;
            this.messageKey = in.readString();
        } catch (Exception ex){
        }
    }

    /**
     * No null checks are made, so the cursor must include all five columns. creationTime is always
     * built from the stored long.
     */
    public BroadCast(Cursor cursor){
        participantType = 3;
        jid = cursor.getString(cursor.getColumnIndex(FIELD_BROADCAST_ID));
        creationTime = new Date(cursor.getLong(cursor.getColumnIndex(FIELD_CREATION_TIME)));
        name = cursor.getString(cursor.getColumnIndex(FIELD_NAME));
        InChatBackground = cursor.getString(cursor.getColumnIndex(FIELD_INCHAT_BACKGROUND));
        messageKey = cursor.getString(cursor.getColumnIndex(FIELD_MESSAGE_KEY));

    }

    public ContentValues getContentValues(){
        ContentValues cv = new ContentValues();
        // Always set from the logged-in account, which getBroadCastById and getAllBroadCasts
        // filter on.
        cv.put(FIELD_USER_ID,UserProfile.loggedInAccount.id);
        if (jid != null){
            cv.put(FIELD_BROADCAST_ID, jid);
        }
        if (name != null){
            cv.put(FIELD_NAME, name);
        }
        if (creationTime != null){
            // Stored as milliseconds since the epoch, which the Cursor constructor turns back into
            // a Date.
            cv.put(FIELD_CREATION_TIME, creationTime.getTime());
        }
        if (InChatBackground != null){
            cv.put(FIELD_INCHAT_BACKGROUND, InChatBackground);
        }
        if (messageKey != null){
            cv.put(FIELD_MESSAGE_KEY, messageKey);
        }
        return cv;
    }

    public long insert(){
        return DataBaseCreator.getInstance().insert(BROADCAST_TABLE_NAME, getContentValues());
    }

    public long replace(){
        return DataBaseCreator.getInstance().replace(BROADCAST_TABLE_NAME, getContentValues());
    }

    public boolean update() {
        // Matches on the broadcast id only, with the id quoted by sqlEscapeString.
        return DataBaseCreator.getInstance().update(BROADCAST_TABLE_NAME, FIELD_BROADCAST_ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(jid)), getContentValues());
    }
    public void delete(){
        DataBaseCreator.getInstance().delete(BROADCAST_TABLE_NAME, FIELD_BROADCAST_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(jid)));
    }

    public static BroadCast getBroadCastById(String id){
        // The broadcast id is bound through the ? placeholder, while the account id is
        // concatenated into the text.
        String query = "SELECT * FROM " + BROADCAST_TABLE_NAME + " WHERE " + FIELD_BROADCAST_ID + " = ? and " + FIELD_USER_ID +" = "
                + UserProfile.loggedInAccount.id + ";";
        Cursor cursor = DataBaseCreator.getInstance().db.rawQuery(query, new String[]{String.valueOf(id)});
        try {
            BroadCast broadCast = null;
            // Only the first matching row is used. null is returned when there is none.
            if (cursor.moveToFirst()) {
                broadCast = new BroadCast(cursor);
                broadCast.participantType = 3;
            }
            return broadCast;
        } finally {
            cursor.close();
        }
    }

    public static ArrayList<BroadCast> getAllBroadCasts(){
        String query = "SELECT * FROM " + BROADCAST_TABLE_NAME + " WHERE " + FIELD_USER_ID +" = "
                + UserProfile.loggedInAccount.id + ";";
        Cursor cursor = DataBaseCreator.getInstance().db.rawQuery(query, null);
        try{
            ArrayList<BroadCast> broadCasts = new ArrayList<>();
            if (cursor.moveToFirst()){
                do{
                    BroadCast broadCast = new BroadCast(cursor);
                    broadCasts.add(broadCast);
                } while(cursor.moveToNext());
            }
            return broadCasts;
        } finally {
            cursor.close();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(jid);
        parcel.writeString(name);
        // This flag lets the Parcel constructor know whether a timestamp follows, so a null date
        // survives the round trip.
        parcel.writeInt(creationTime != null ? 1 : 0);
        if (creationTime != null) {
            parcel.writeLong(creationTime.getTime());
        }
        // InChatBackground is not written, so a copy rebuilt from a parcel does not get it from
        // here.
        parcel.writeString(messageKey);

    }

    public static final Parcelable.Creator<BroadCast> CREATOR = new Parcelable.Creator<BroadCast>() {
        @Override
        public BroadCast createFromParcel(Parcel in) {
            return new BroadCast(in);
        }

        @Override
        public BroadCast[] newArray(int size) {
            return new BroadCast[size];
        }
    };
    /**
     * Deletes the broadcast row by id for any account, then passes the same id to
     * BroadCastMember.delete for its members.
     */
    public static void delete(String broadcast_id){
        DataBaseCreator.getInstance().delete(BroadCast.BROADCAST_TABLE_NAME, BroadCast.FIELD_BROADCAST_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(broadcast_id)));
        BroadCastMember.delete(broadcast_id);
    }
}
