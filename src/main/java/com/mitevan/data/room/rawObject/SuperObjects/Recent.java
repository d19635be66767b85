/*
 * Serializable, diff-identifiable record of a recent item with a date, a status and an id;
 * equality compares id, status and the date's millisecond value.
 */
package com.mitevan.data.room.rawObject.SuperObjects;

import com.brirevio.rxdiffutil.Identifiable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Recent implements Serializable, Identifiable {
    public Date date;
    public int status;
    public int id;
    public ArrayList<Recent> groupedRecent = new ArrayList<>();

    @Override
    public Object getId() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Recent)) {
            return false;
        }
        Recent recent = (Recent) obj;
        // Dates match when both are null or both have the same getTime(); one null and one set
        // gives false.
        boolean compareDate = ((recent.date != null && date != null) && recent.date.getTime() == date.getTime()) || (recent.date == null && date == null);
        return (recent.id == id) &&
                compareDate &&
                recent.status == status;
    }
}
