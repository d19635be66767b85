/*
 * Keeps a list of observer objects for each integer event id and hands posted events to them on
 * the main thread. addObserver and removeObserver change the shared map under that map's own lock.
 * postNotificationName runs deliver at once or through a Handler on the main looper, and deliver
 * copies the id's list under the lock and calls each delegate outside it. The one instance from
 * getInstance is shared, so every registered object sees every post for its ids.
 */
package com.mitevan.utilities;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * App-wide event bus. Observers register for an event id and get every notification posted with
 * that id, always on the main thread.
 */
public class NotificationCenter {

    /**
     * Event ids. The map is keyed only by this number, so a new event needs a value none of these
     * uses; two names with one value would reach each other's observers.
     */
    public static final int addressBookSyncFinished = 1;
    public static final int balanceUpdated = 2;
    public static final int checkedLoginMethod = 3;
    public static final int didBlocked = 4;
    public static final int didCallEnded = 5;
    public static final int didCallMissed = 6;
    public static final int didCallOptionAction = 7;
    public static final int didCheckedForRSAKeys = 8;
    public static final int didCheckedForRSAKeysFirstLogin = 9;
    public static final int didDownloadAnnouncement = 10;
    public static final int didDownloadContactPhoto = 11;
    public static final int didDownloadGroupPhoto = 12;
    public static final int didDownloadUserPhoto = 13;
    public static final int didFailedMiniCall = 14;
    public static final int didGeneratedQRforAsymmetricKeys = 15;
    public static final int didGroupInfoChanged = 16;
    public static final int didHaveContactPublicKey = 17;
    public static final int didMakeTopUp = 18;
    public static final int didMakeTransfer = 19;
    public static final int didNetworkConnected = 20;
    public static final int didNetworkDisConnected = 21;
    public static final int didPushAnnouncement = 22;
    public static final int didReceiveAuthenticationSubscription = 23;
    public static final int didReceiveDecryptedMessages = 24;
    public static final int didReceiveDownloadComplete = 25;
    public static final int didReceiveSubscription = 26;
    public static final int didReceivedAccountInfo = 27;
    public static final int didReceivedActiveConferenceEvent = 28;
    public static final int didReceivedBusyConferenceEvent = 29;
    public static final int didReceivedCancelUpload = 30;
    public static final int didReceivedConferenceAnswerEvent = 31;
    public static final int didReceivedConferenceEndCallEvent = 32;
    public static final int didReceivedConferenceEndEvent = 33;
    public static final int didReceivedConferenceInvitedContactsEvent = 34;
    public static final int didReceivedConferenceKickedEvent = 35;
    public static final int didReceivedConferenceMutedEvent = 36;
    public static final int didReceivedConferenceNoAnswerEvent = 37;
    public static final int didReceivedConferenceNotAvailableEvent = 38;
    public static final int didReceivedConferenceRejectedEvent = 39;
    public static final int didReceivedConferenceRingingEvent = 40;
    public static final int didReceivedCountries = 41;
    public static final int didReceivedIncomingConferenceEvent = 42;
    public static final int didReceivedInitiatedConferenceEvent = 43;
    public static final int didReceivedLastSeenEvent = 44;
    public static final int didReceivedMessageDetails = 45;
    public static final int didReceivedOperators = 46;
    public static final int didReceivedProducts = 47;
    public static final int didReceivedProgress = 48;
    public static final int didReceivedUploadComplete = 49;
    public static final int didUnBlocked = 50;
    public static final int didUpdatedAccountInfo = 51;
    public static final int didUploadUserPhoto = 52;
    public static final int finishedUpdateExceptionList = 53;
    public static final int gotAccountBundles = 54;
    public static final int loginVerified = 55;
    public static final int onCallAnswered = 56;
    public static final int onCallBusy = 57;
    public static final int onCallEnded = 58;
    public static final int onCallRinging = 59;
    public static final int onCallStarted = 60;
    public static final int onDurationUpdate = 61;
    public static final int onLocationLoaded = 62;
    public static final int onPresenceChanged = 63;
    public static final int onReceiveCallQuality = 64;
    public static final int onReceiveHold = 65;
    public static final int registered = 66;
    public static final int verifyGoogleLogin = 67;

    /**
     * Receives the notifications an observer registered for. args are the values given to
     * postNotificationName, in order.
     */
    public interface NotificationCenterDelegate {
        /**
         * Runs on the main thread. args is the very array given to the post, so its count and
         * types are only what the posting code put in.
         */
        void didReceivedNotification(int id, Object... args);
    }

    /**
     * Event id to its observers, in registration order. Guarded by synchronising on itself, since
     * posts and registrations may come from any thread. The lists hold strong references, so an
     * observer stays reachable until it is removed.
     */
    private final HashMap<Integer, ArrayList<Object>> observers = new HashMap<>();
    /**
     * Bound to the main looper, so whatever it is given to run runs on the main thread, whichever
     * thread posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static NotificationCenter getInstance() {
        return Loader.INSTANCE;
    }

    // The holder class is initialised by the JVM on first access, which is thread-safe.
    private static class Loader {
        static final NotificationCenter INSTANCE = new NotificationCenter();
    }

    private NotificationCenter() {
    }

    /**
     * Registers the observer for the id; registering the same observer twice has no effect. Only
     * observers that implement NotificationCenterDelegate are called; others are kept but never
     * notified.
     */
    public void addObserver(Object observer, int id) {
        if (observer == null) {
            return;
        }
        synchronized (observers) {
            // Lists are made on demand and removed again when emptied, so a key exists only while
            // it has observers.
            ArrayList<Object> list = observers.get(id);
            if (list == null) {
                list = new ArrayList<>();
                observers.put(id, list);
            }
            // contains compares with equals, so two observers that are equal count as one.
            if (!list.contains(observer)) {
                list.add(observer);
            }
        }
    }

    /**
     * Removing an observer that was never added, or from an id with no list, does nothing. Only
     * the given id is affected, so an observer registered for several ids must be removed from
     * each.
     */
    public void removeObserver(Object observer, int id) {
        synchronized (observers) {
            ArrayList<Object> list = observers.get(id);
            if (list != null) {
                list.remove(observer);
                if (list.isEmpty()) {
                    // Dropping the empty list lets deliver return at once for ids nobody listens
                    // to.
                    observers.remove(id);
                }
            }
        }
    }

    /**
     * Delivers the notification to the id's observers: at once when called on the main thread,
     * otherwise posted to it. Observers are those registered at delivery time; one that is
     * removed while others are being notified still gets this notification.
     */
    public void postNotificationName(final int id, final Object... args) {
        // On the main thread the observers run before this call returns; from another thread the
        // call returns at once and they run later, in the order posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(id, args);
        } else {
            // args is captured, not copied, so changes the poster makes to that array afterwards
            // are seen by the observers.
            mainHandler.post(() -> deliver(id, args));
        }
    }

    private void deliver(int id, Object... args) {
        List<Object> snapshot;
        synchronized (observers) {
            ArrayList<Object> list = observers.get(id);
            if (list == null) {
                return;
            }
            // The copy lets observers add or remove registrations while being called without
            // breaking the loop; an observer added now waits for the next post.
            snapshot = new ArrayList<>(list);
        }
        // Observers run outside the lock, so a slow one does not hold up threads that register or
        // remove observers meanwhile.
        for (Object observer : snapshot) {
            // Objects that are not delegates are skipped here, which is why addObserver can accept
            // any Object.
            if (observer instanceof NotificationCenterDelegate) {
                ((NotificationCenterDelegate) observer).didReceivedNotification(id, args);
            }
        }
    }
}
