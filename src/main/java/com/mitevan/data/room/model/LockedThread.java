/*
 * Per-user record pairing a jid with a fakeName, saved and removed by passing itself to
 * LockedThreadDAO and listed per userId.
 */
package com.mitevan.data.room.model;

import com.mitevan.data.room.AppDatabase;

import java.util.ArrayList;

public class LockedThread {
    public int id;
    public String jid = "";
    public String fakeName;
    public int userId = 0;

    /**
     * Returns the generated row id without storing it in id.
     */
    public long insert() {
        return AppDatabase.getInstance().LockedThreadDAO().insert(this);
    }

    public void delete() {
        AppDatabase.getInstance().LockedThreadDAO().delete(this);
    }

    public static ArrayList<LockedThread> getAllLockedThreads(int userId) {
        return new ArrayList<>(AppDatabase.getInstance().LockedThreadDAO().getAllLockedThreads(userId));
    }

}
