/*
 * Applies the logged-in account's privacy settings and block list by sending each change to the
 * server through XmppManager. Only when that call returns true is the change copied into
 * UserProfile.loggedInAccount, the Contact records and ContactsController's blablaContacts map.
 * Change requests are handed to the LooperExecutor started in the constructor instead of running
 * on the caller's thread. At login, updatePrivacyVersion copies the server's settings into the
 * profile and rebuilds the per-contact seen exceptions. As a BlockPrivacyListener it also rewrites
 * contacts when block or unblock events arrive. A contact counts as a seen exception when its
 * seenEnabled ordinal differs from the account's default.
 */
package com.mitevan.controller;

import android.content.Context;

import com.mitevan.controller.WebRTCPackage.BlockPrivacyListener;
import com.mitevan.controller.WebRTCPackage.LooperExecutor;
import com.mitevan.data.room.model.Contact;
import com.mitevan.model.Contact.SeenEnabled;
import com.mitevan.model.UserProfile;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.utilities.Utils;
import com.mitevan.view.BlaBlaApplication;

import java.util.ArrayList;

import org.jivesoftware.smackx.BlockPackets.UnBlockEvent;
import org.jivesoftware.smackx.LoginData.LoginDataEvent;

public class PrivacyController implements BlockPrivacyListener {

    /**
     * Lazy-holder singleton: Loader is initialized by the JVM on the first getInstance call, and
     * class initialization runs once, so concurrent first callers get the same instance.
     */
    public static PrivacyController getInstance() {
        return Loader.INSTANCE;
    }

    private static class Loader {
        /**
         * Built with the BlaBlaApplication instance as its Context.
         */
        static PrivacyController INSTANCE = new PrivacyController(BlaBlaApplication.getInstance());
    }

    Context context;

    LooperExecutor executor;

    private PrivacyController(Context context) {
        this.context = context;
        // The executor is started here, before any public method can queue work on it.
        executor = new LooperExecutor();
        executor.requestStart();
    }

    /**
     * Sends the flag's ordinal, so the server value is the enum position, and updatePrivacyVersion
     * decodes it back the same way; reordering PrivacyFlags changes both. The profile field is set
     * and saved only if the server call returns true; on false nothing local changes and nothing
     * is posted.
     */
    public void changeCallPrivacy(final UserProfile.PrivacyFlags privacyFlag) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                if (XmppManager.getInstance().changeCallPrivacy(privacyFlag.ordinal())) {
                    UserProfile.loggedInAccount.callPrivacy = privacyFlag;
                    UserProfile.loggedInAccount.updateUserProfile();
                }
            }
        });

    }

    /**
     * Same flow as changeCallPrivacy, for textPrivacy.
     */
    public void changeChatPrivacy(final UserProfile.PrivacyFlags privacyFlag) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                if (XmppManager.getInstance().changeChatPrivacy(privacyFlag.ordinal())) {
                    UserProfile.loggedInAccount.textPrivacy = privacyFlag;
                    UserProfile.loggedInAccount.updateUserProfile();
                }
            }
        });
    }

    /**
     * Same flow as changeCallPrivacy, for infoPrivacy.
     */
    public void changeInfoPrivacy(final UserProfile.PrivacyFlags privacyFlag) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                if (XmppManager.getInstance().changeInfoPrivacy(privacyFlag.ordinal())) {
                    UserProfile.loggedInAccount.infoPrivacy = privacyFlag;
                    UserProfile.loggedInAccount.updateUserProfile();
                }
            }
        });

    }

    /**
     * Same flow as changeCallPrivacy, for lastSeenPrivacy.
     */
    public void changeLastSeenPrivacy(final UserProfile.PrivacyFlags privacyFlag) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                if (XmppManager.getInstance().changeLastSeenPrivacy(privacyFlag.ordinal())) {
                    UserProfile.loggedInAccount.lastSeenPrivacy = privacyFlag;
                    UserProfile.loggedInAccount.updateUserProfile();
                }
            }
        });

    }

    // change default value of seen_enabled in priacy acount
    public void changeSeenPrivacy(final SeenEnabled seenEnabled) {
        // On success the class-wide Contact default and the profile are updated, then
        // resetExceptionList sets every cached contact to the new value, so all local exceptions
        // are dropped; that reset is in memory only, because resetExceptionList does not call
        // update().
        executor.execute(new Runnable() {

            @Override
            public void run() {
                if (XmppManager.getInstance().changeSeenPrivacy(seenEnabled.ordinal())) {
                    com.mitevan.model.Contact.setDefaultSeenEnabled(seenEnabled.ordinal());
                    UserProfile.loggedInAccount.seenEnabled = seenEnabled;
                    UserProfile.loggedInAccount.updateUserProfile();
                    resetExceptionList(seenEnabled);
                }
            }
        });
    }

    /**
     * Toggles one contact. If the option equals the account default, the contact is no longer an
     * exception and is removed; otherwise it is added. Example: default SEEN_ENABLE, option
     * SEEN_DISABLE gives an add, and updateExceptionList then stores SEEN_DISABLE on the contact.
     * The default is read on the caller's thread, before any queued changeSeenPrivacy has run.
     */
    public void applyActionAddOrRemoveException(Contact contact,SeenEnabled option){
        if(UserProfile.loggedInAccount.seenEnabled==option){
            removeSeenPrivacyExceptions(contact);
        }else{
           ArrayList<Contact> exception = new ArrayList<Contact>();
           exception.add(contact);
            addSeenPrivacyExceptions(exception);
        }
    }

    // add list of users to be exception of seen_enabled value
    public void addSeenPrivacyExceptions(final ArrayList<Contact> exceptionUsers) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                ArrayList<String> exceptionNumbers = new ArrayList<String>();
                for (int i = 0; i < exceptionUsers.size(); i++) {
                    // Every "sf" is stripped before one is prefixed, so a jid of "123" or "sf123"
                    // both become "sf123".
                    exceptionNumbers.add("sf" + exceptionUsers.get(i).jid.replace("sf", ""));
                }
                if (XmppManager.getInstance().addSeenPrivacyException(exceptionNumbers)) {
                    // Listed contacts are flipped to the opposite of the current default, saved
                    // and re-cached.
                    updateExceptionList(UserProfile.loggedInAccount.seenEnabled, exceptionUsers);
                }
                // Posted whether or not the server accepted the change, so listeners should reload
                // the list and not assume success.
                NotificationCenter.getInstance().postNotificationName(
                        NotificationCenter.finishedUpdateExceptionList);
            }
        });

    }

    // remove a user from exception list
    public void removeSeenPrivacyExceptions(final Contact exceptionUser) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                if (XmppManager.getInstance().removeSeenPrivacyException(
                        "sf" + exceptionUser.jid)) {
                    // Puts the contact back on the account default, then saves and re-caches it.
                    exceptionUser.seenEnabled = UserProfile.loggedInAccount.seenEnabled.ordinal();
                    exceptionUser.update();
                    ContactsController.getInstance().blablaContacts.put(exceptionUser.jid, exceptionUser);
                }
                // Posted on both success and failure, as in addSeenPrivacyExceptions.
                NotificationCenter.getInstance().postNotificationName(
                        NotificationCenter.finishedUpdateExceptionList);
            }
        });

    }

    public void block(final Contact contact) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                // On success, cached and passed contacts are marked blocked, and the name falls
                // back to the number.
                if (XmppManager.getInstance().block("sf" + contact.jid.replace("sf", ""))) {
                    // The cached lookup uses the jid without "sf" and may return a different
                    // object from the one passed in, so both are marked blocked.
                    Contact cached = ContactsController.getInstance().getContactFromLocalArray(contact.jid.replace("sf", ""));
                    if (cached != null) {
                        cached.isBlocked = Contact.BLOCK_STATUS.BLOCKED;
                    }
                    contact.isBlocked = Contact.BLOCK_STATUS.BLOCKED;
                    contact.name = "+" + contact.jid;
                    contact.statusMessage = "";
                    if (contact.file != null) {
                        FilesController.getInstance().deleteFile(contact.file);
                        contact.file.id = 0;
                    }
                    contact.update();
                    contact.file = null;
                    // Only contacts flagged isBlablaContact are put back into blablaContacts.
                    if (contact.isBlablaContact){
                        ContactsController.getInstance().blablaContacts.put(contact.jid,contact);
                    }
                    // didBlocked carries the contact and is posted only after a successful server
                    // call.
                    NotificationCenter.getInstance().postNotificationName(
                            NotificationCenter.didBlocked, contact);
                }

            }

        });

    }

    public void unblock(final Contact contact) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                if (XmppManager.getInstance().unblock("sf" + contact.jid.replace("sf", ""))) {
                    // Only the block status changes here; the name, status message and picture
                    // reset by block are not restored, and onReceiveUnBlockEvent rebuilds them
                    // from roster data.
                    contact.isBlocked = Contact.BLOCK_STATUS.UNBLOCKED;
                    if (contact.isBlablaContact){
                        ContactsController.getInstance().blablaContacts.put(contact.jid,contact);
                    }
                    contact.update();
                    NotificationCenter.getInstance().postNotificationName(
                            NotificationCenter.didUnBlocked, contact);
                }

            }

        });
    }

    /**
     * Runs on the caller's thread, not the executor. Each setting string is an ordinal index into
     * its enum and is applied only when non-null and non-empty. Example: receivedCalls "1" gives
     * PrivacyFlags.values()[1]. A non-numeric string throws NumberFormatException, and an
     * out-of-range number throws ArrayIndexOutOfBoundsException. privacySettings and
     * exceptionUsers are read without null checks, so both must be present.
     */
    public void updatePrivacyVersion(LoginDataEvent loginDataEvent) {

        if (loginDataEvent.privacyVersion != null
                && !(loginDataEvent.privacyVersion.isEmpty())) {
            UserProfile.loggedInAccount.privacyVersion = Long
                    .parseLong(loginDataEvent.privacyVersion);
        }

        if (loginDataEvent.privacySettings.receivedCalls != null
                && !loginDataEvent.privacySettings.receivedCalls.isEmpty()) {
            UserProfile.loggedInAccount.callPrivacy = UserProfile.PrivacyFlags.values()[Integer
                    .parseInt(loginDataEvent.privacySettings.receivedCalls)];
        }
        if (loginDataEvent.privacySettings.receivedMessages != null
                && !loginDataEvent.privacySettings.receivedMessages.isEmpty()) {
            UserProfile.loggedInAccount.textPrivacy = UserProfile.PrivacyFlags.values()[Integer
                    .parseInt(loginDataEvent.privacySettings.receivedMessages)];
        }

        if (loginDataEvent.privacySettings.showInfo != null
                && !loginDataEvent.privacySettings.showInfo.isEmpty()) {
            UserProfile.loggedInAccount.infoPrivacy = UserProfile.PrivacyFlags.values()[Integer
                    .parseInt(loginDataEvent.privacySettings.showInfo)];
        }

        if (loginDataEvent.privacySettings.showLastSeen != null
                && !loginDataEvent.privacySettings.showLastSeen.isEmpty()) {
            UserProfile.loggedInAccount.lastSeenPrivacy = UserProfile.PrivacyFlags.values()[Integer
                    .parseInt(loginDataEvent.privacySettings.showLastSeen)];
        }
        if (loginDataEvent.privacySettings.seenEnabled != null &&
                !loginDataEvent.privacySettings.seenEnabled.isEmpty()) {
            UserProfile.loggedInAccount.seenEnabled = SeenEnabled.values()[Integer.parseInt
                    (loginDataEvent.privacySettings.seenEnabled)];
        }
        // The profile is saved once, after all fields are applied.
        UserProfile.loggedInAccount.updateUserProfile();
        ContactsController.getInstance().updateBlockedUser(loginDataEvent);
        ArrayList<Contact> exceptionContacts = new ArrayList<>();
        // Server exception jids are resolved against the local contacts; an unknown jid adds null,
        // which updateExceptionList skips.
        for (int i = 0; i < loginDataEvent.privacySettings.exceptionUsers.size(); i++) {
            exceptionContacts.add(ContactsController.getInstance().getContactFromLocalArray
                    ((loginDataEvent.privacySettings.exceptionUsers.get(i))));


        }
        // Exceptions are rebuilt only when seenEnabled is supplied. The order matters: set the
        // class default, reset every cached contact to it, then flip the listed ones. Resetting
        // last would wipe the exceptions just applied.
        if (loginDataEvent.privacySettings.seenEnabled!=null && !loginDataEvent.privacySettings
                .seenEnabled.isEmpty()){

            com.mitevan.model.Contact.setDefaultSeenEnabled(Integer
            .parseInt(loginDataEvent.privacySettings.seenEnabled));
            resetExceptionList(SeenEnabled.values()[Integer.parseInt(loginDataEvent
                    .privacySettings.seenEnabled)]);
            updateExceptionList(SeenEnabled.values()[Integer.parseInt(loginDataEvent
                    .privacySettings.seenEnabled)], exceptionContacts);
        }
    }

    // logic case that if the default change from enable to disable all
    // exceptions will be enable and vise versa
    public void updateExceptionList(SeenEnabled seenEnabled, ArrayList<Contact> exceptionList) {
        // Each contact gets the opposite of the given default: SEEN_ENABLE stores SEEN_DISABLE,
        // and any other value stores SEEN_ENABLE. Unlike resetExceptionList, each change is saved
        // with update().
        for (Contact exceptionContact : exceptionList) {
            if (exceptionContact != null) {
                if (seenEnabled == SeenEnabled.SEEN_ENABLE) {
                    exceptionContact.seenEnabled = SeenEnabled.SEEN_DISABLE.ordinal();
                } else {
                    exceptionContact.seenEnabled = SeenEnabled.SEEN_ENABLE.ordinal();
                }
                exceptionContact.update();
                ContactsController.getInstance().blablaContacts.put(exceptionContact.jid,exceptionContact);
            }
        }
    }

    public void resetExceptionList(SeenEnabled seenEnabled) {
        // Sets every cached contact to the default in memory only; the records in storage keep
        // their old value until updated elsewhere.
        for (Contact exceptionContact : ContactsController.getInstance().blablaContacts.values()) {
            exceptionContact.seenEnabled = seenEnabled.ordinal();
            ContactsController.getInstance().blablaContacts.put(exceptionContact.jid,exceptionContact);
        }
    }
    // get all users in exception list
      public ArrayList<Contact> getExceptionList() {
          // Works on a copy of the cached contacts. A contact is returned when its seenEnabled
          // ordinal differs from the account default; for example, with default SEEN_ENABLE, a
          // contact holding SEEN_DISABLE's ordinal is returned.
          ArrayList<Contact> exceptions = new ArrayList<>(ContactsController.getInstance().blablaContacts.values());
          ArrayList<Contact> exceptionContacts = new ArrayList<>();

          for (int i=0;i<exceptions.size();i++){
              if (exceptions.get(i).seenEnabled != UserProfile.loggedInAccount.seenEnabled.ordinal()){
                  exceptionContacts.add(exceptions.get(i));
              }
          }

          return exceptionContacts;
    }

    @Override
    public void onReceiveBlockEvent(String blockerNumber) {
        // blockerNumber is used both as the lookup key and as the new jid. A known contact loses
        // its name, status, last seen time and picture; the picture file is deleted before the
        // reference is cleared.
        Contact contact = ContactsController.getInstance().getContactFromLocalArray(blockerNumber);
        if (contact != null) {
            contact.name = "+" + blockerNumber;
            contact.jid = blockerNumber;
            contact.statusMessage = "Let's BlaBla";
            contact.lastSeen = 0;
            if (contact.isBlablaContact){
                ContactsController.getInstance().blablaContacts.put(contact.jid,contact);

            }
            if (contact.file != null) {
                FilesController.getInstance().deleteFile(contact.file);
                contact.file.id = 0;
            }
            contact.file = null;
            contact.update();

        } else {
            // An unknown blocker becomes a new type-4 contact, always cached and inserted, with no
            // isBlablaContact check.
            contact = new Contact();
            contact.name = "+" + blockerNumber;
            contact.jid = blockerNumber;
            contact.type = 4;
            contact.statusMessage = "Let's BlaBla";
            contact.lastSeen = 0;
            ContactsController.getInstance().blablaContacts.put(contact.jid,contact);
            contact.insert();
        }
        // didBlocked is posted in both branches.
        NotificationCenter.getInstance().postNotificationName(
                NotificationCenter.didBlocked, contact);

    }

    @Override
    public void onReceiveUnBlockEvent(UnBlockEvent.RosterItem roster) {

        // Restores a contact from the roster item: type comes from getSubscription, status falls
        // back to the default text when personalMessage is null, and lastSeen is the parsed date's
        // epoch milliseconds.
        Contact contact = ContactsController.getInstance().getContactFromLocalArray(roster.jid);
        if (contact != null) {
            contact.name = roster.name;
            contact.jid = roster.jid;
            contact.type = getSubscription(roster.subscription);
            if (roster.personalMessage != null){
                contact.statusMessage = roster.personalMessage;
            }else {
                contact.statusMessage = "Let's BlaBla";

            }
            contact.lastSeen = Utils.getFormatedDate(roster.lastSeen).getTime();
            // seen_enabled is applied only when present and non-empty; otherwise the contact keeps
            // its current value.
            if (roster.seen_enabled != null && !roster.seen_enabled.isEmpty()){
                contact.seenEnabled = Integer.parseInt(roster.seen_enabled);
            }

            // The contact joins changedImages, and the whole key set is requested, so any jids
            // already pending are fetched again in the same call.
            ContactsController.getInstance().changedImages.put(contact.jid,contact);
            XmppManager.getInstance().getContactsImagesWithJids(ContactsController.getInstance().changedImages.keySet());

            if (contact.isBlablaContact){
                ContactsController.getInstance().blablaContacts.put(contact.jid,contact);

            }
            contact.update();

        } else {
            contact = new Contact();
            contact.name = roster.name;
            contact.jid = roster.jid;
            // Unlike the existing-contact branch, a new contact gets type 4 whatever the roster
            // subscription is.
            contact.type = 4;
            if (roster.personalMessage != null){
                contact.statusMessage = roster.personalMessage;

            }else {
                contact.statusMessage = "Let's BlaBla";

            }
            contact.lastSeen = Utils.getFormatedDate(roster.lastSeen).getTime();
            if (roster.seen_enabled != null && !roster.seen_enabled.isEmpty()){
                contact.seenEnabled = Integer.parseInt(roster.seen_enabled);
            }
            ContactsController.getInstance().changedImages.put(contact.jid,contact);
            XmppManager.getInstance().getContactsImagesWithJids(ContactsController.getInstance().changedImages.keySet());
            ContactsController.getInstance().blablaContacts.put(contact.jid,contact);
            contact.insert();

        }
        NotificationCenter.getInstance().postNotificationName(
                NotificationCenter.didUnBlocked, contact);

    }

    /**
     * Case-insensitive mapping: "both" gives 2, "from" gives 3, "to" gives 1, and anything else
     * gives 4. A null subscription throws NullPointerException.
     */
    public int getSubscription(String subscription) {
        if (subscription.equalsIgnoreCase("both")) {
            return 2;
        } else if (subscription.equalsIgnoreCase("from")) {
            return 3;
        } else if (subscription.equalsIgnoreCase("to")) {
            return 1;
        } else {
            return 4;
        }

    }

}
