/*
 * Keeps an in-memory map from jid to LockedThread for the logged-in account. getAllLockedThreads
 * loads the stored rows into it, insert and delete change the stored row and the map together, and
 * getLockedThread reads only the map, so it finds nothing until one of those has run.
 */
package com.mitevan.view.fingerprint;

import com.mitevan.data.room.model.LockedThread;
import com.mitevan.data.room.model.UserProfile;

import java.util.HashMap;
import java.util.List;

public class LockerController {

    /**
     * Static and shared by every caller, with one entry per jid.
     */
    private static final HashMap<String, LockedThread> lockedThreads = new HashMap<>();

    static public void getAllLockedThreads() {
        List<LockedThread> lockedThreadList = LockedThread.getAllLockedThreads(UserProfile.loggedInAccount.id);
        for (LockedThread lockedThread : lockedThreadList) {
            // Existing entries are not cleared first, and a row whose jid is already present
            // replaces that entry.
            lockedThreads.put(lockedThread.jid, lockedThread);
        }
    }

    public static void insert(String jid, String fakeName) {
        LockedThread lockedThread = new LockedThread();
        lockedThread.jid = jid;
        lockedThread.fakeName = fakeName;
        lockedThread.userId = UserProfile.loggedInAccount.id;
        lockedThread.insert();
        lockedThreads.put(lockedThread.jid, lockedThread);
    }

    public static void delete(String jid) {
        LockedThread lockedThread = getLockedThread(jid);
        if (lockedThread != null) {
            lockedThread.delete();
            lockedThreads.remove(jid);
        }
    }

    public static LockedThread getLockedThread(String jid) {
        return lockedThreads.get(jid);
    }
}
