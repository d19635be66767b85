/*
 * Converts broadcasts between BroadCastEntity rows and BroadCast objects and wraps the
 * BroadCastDAO calls. The lookups pass UserProfile.loggedInAccount.id, so a logged-in account must
 * be set before they run. Update and delete work from the broadcast's own data instead. Each
 * converter copies the same six fields: jid, userProfileId, name, InChatBackground, creationTime
 * and messageKey.
 */
package com.mitevan.data.room.model;

import com.mitevan.data.room.AppDatabase;
import com.mitevan.data.room.rawObject.SuperObjects.Participant;
import com.mitevan.utilities.ObjectComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class BroadCast extends Participant implements Serializable{

    public Date creationTime;
    public int userProfileId;


    /**
     * Two broadcasts are equal when their creationTime values match through ObjectComparator; jid,
     * name and the other fields are not compared.
     */
    public boolean equals(Object object) {
        return (object instanceof BroadCast && ObjectComparator.compare(((BroadCast) object).creationTime, this.creationTime));
    }

    /**
     * Private, so only code in this class can create instances; the converters build them from
     * entities.
     */
    private BroadCast() {

    }


    public int update() {
        // Returns the DAO's int result unchanged.
        return AppDatabase.getInstance().BroadCastDAO().update(toBroadCastEntity(this));
    }


    public static BroadCast getBroadCastById(String jid) {
        // Yields null when the DAO returns no entity, because toBroadCast maps null to null.
        return toBroadCast(AppDatabase.getInstance().BroadCastDAO().getBroadCastById(jid, UserProfile.loggedInAccount.id));
    }


    public static ArrayList<BroadCast> getAllBroadCasts() {

        return toBroadCastArray(new ArrayList<>(AppDatabase.getInstance().BroadCastDAO().getAllBroadCasts(UserProfile.loggedInAccount.id)));

    }


    public static void delete(String jid) {
        // Only the jid is passed here, not the account id that the lookups use.
        AppDatabase.getInstance().BroadCastDAO().delete(jid);
    }


    private static BroadCastEntity toBroadCastEntity(BroadCast broadCast) {
        if (broadCast != null) {
            BroadCastEntity tempBroadCastEntity = new BroadCastEntity();
            tempBroadCastEntity.jid = broadCast.jid;
            tempBroadCastEntity.userProfileId = broadCast.userProfileId;
            tempBroadCastEntity.name = broadCast.name;
            tempBroadCastEntity.InChatBackground = broadCast.InChatBackground;
            tempBroadCastEntity.creationTime = broadCast.creationTime;
            tempBroadCastEntity.messageKey = broadCast.messageKey;
            return tempBroadCastEntity;
        }

        return null;
    }

    private static BroadCast toBroadCast(BroadCastEntity broadCastEntity) {
        if (broadCastEntity != null) {
            BroadCast tempBrdoadCast = new BroadCast();
            tempBrdoadCast.jid = broadCastEntity.jid;
            tempBrdoadCast.userProfileId = broadCastEntity.userProfileId;
            tempBrdoadCast.name = broadCastEntity.name;
            tempBrdoadCast.InChatBackground = broadCastEntity.InChatBackground;
            tempBrdoadCast.creationTime = broadCastEntity.creationTime;
            tempBrdoadCast.messageKey = broadCastEntity.messageKey;
            return tempBrdoadCast;
        }

        return null;
    }

    /**
     * Null entries are skipped, so the result can be shorter than the input; an empty input gives
     * an empty list.
     */
    private static ArrayList<BroadCast> toBroadCastArray(ArrayList<BroadCastEntity> broadCastEntities) {
        ArrayList<BroadCast> tempBroadCasts = new ArrayList<>();
        for (int counter = 0; counter < broadCastEntities.size(); counter++) {
            if (broadCastEntities.get(counter) != null) {
                BroadCast tempBroadCast = new BroadCast();
                tempBroadCast.jid = broadCastEntities.get(counter).jid;
                tempBroadCast.userProfileId = broadCastEntities.get(counter).userProfileId;
                tempBroadCast.name = broadCastEntities.get(counter).name;
                tempBroadCast.InChatBackground = broadCastEntities.get(counter).InChatBackground;
                tempBroadCast.creationTime = broadCastEntities.get(counter).creationTime;
                tempBroadCast.messageKey = broadCastEntities.get(counter).messageKey;
                tempBroadCasts.add(tempBroadCast);
            }
        }

        return tempBroadCasts;
    }
}
