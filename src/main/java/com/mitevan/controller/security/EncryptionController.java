/*
 * Manages the app's end-to-end key handling as one shared instance. It creates, checks, imports
 * and exports the user's RSA key pair, chooses or creates an AES message key for each contact,
 * group or broadcast, and wraps that key with RSA public keys into session keys. Message keys are
 * linked to server-issued generated ids through two in-memory Hashtables backed by SessionKeyIds
 * rows. A row starts as pending and becomes created once onReceiveGeneratedKey or
 * onReceiveSessionKey supplies the missing half. Incoming XMPP key events update the same contact
 * and group objects held in ContactsController and UserProfile.loggedInAccount.
 */
package com.mitevan.controller.security;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;

import com.mitevan.controller.ContactsController;
import com.mitevan.controller.UserController;
import com.mitevan.controller.WebRTCPackage.LooperExecutor;
import com.mitevan.controller.WebserviceController;
import com.mitevan.controller.XmppManager;
import com.mitevan.model.BroadCast;
import com.mitevan.model.Contact;
import com.mitevan.model.Group;
import com.mitevan.model.GroupMember;
import com.mitevan.model.Participant;
import com.mitevan.model.SessionKeyIds;
import com.mitevan.model.UserProfile;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.view.BlaBlaApplication;
import com.mitevan.view.BlaBlaHome;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import org.jivesoftware.smack.packet.id.StanzaIdUtil;
import org.jivesoftware.smackx.SessionKeysId.GetSessionKeyEvent;
import org.jivesoftware.smackx.SessionKeysId.SessionKeyItem;
import org.jivesoftware.smackx.groupchatting.XmppGroupMember;

/**
 * Controller to control all encryption and decryption functions inside application
 * This class follows singleton pattern.
 */

public class EncryptionController  implements EncryptionControllerListener {

    /**
     * Starts the executor at construction so the work that sendPublicKey later hands to it has a
     * running worker thread.
     */
    private EncryptionController(Context context) {
        this.context = context;
        executor = new LooperExecutor();
        executor.requestStart();
    }

    /**
     * The holder class below is initialised by the JVM on first access, and class initialisation
     * runs once, so every caller gets the same instance without explicit locking.
     */
    public static EncryptionController getInstance () {
        return Loader.INSTANCE;
    }

    /**
     * Builds the single instance with the application object as its context. This runs the first
     * time getInstance is called.
     */
    private static class Loader {
        static EncryptionController INSTANCE = new EncryptionController(BlaBlaApplication.getInstance());
    }



    Context context;

    /**
     * A single background worker, so RSA generation and publishing from repeated sendPublicKey
     * calls run one after another, off the caller's thread.
     */
    LooperExecutor executor;

    // no key for asymmetrical and symmetrical keys
    public static final String NO_KEY = "-1";

    // generated id requested from the server
    public static String requestingId = "-1";

    // no group key that is availalble
    public static final String INVALID_GROUP_KEY = "-2";

    // message keys stores in hashmaps for faster access
    public Hashtable<String, Hashtable<String, String>> senderMessageKeyHashmap = new Hashtable<String, Hashtable<String, String>>();
    /**
     * Receiver-side cache mapping a generated id to its plain message key. It is filled by
     * onReceiveGeneratedKey and onReceiveSessionKey and read first by getMessageKeyFromGid. The
     * sender map above has the reverse shape: message key to a table of jid to generated id. Each
     * Hashtable method is synchronized on its own.
     */
    public Hashtable<String, String> receiverMessageKeyHashmap = new Hashtable<String, String>();





    /**
     * Chat type tags. onReceiveSessionKey compares SessionKeyItem.type against them to decide
     * whether a group, contact or broadcast receives the decrypted key.
     */
    public static String singleChat = "single_chat";
    public static String groupChat = "group_chat";
    public static String broadCast = "broadcast_chat";


   /**
    * Forward variants of the chat tags. When onReceiveGeneratedKey sees one of these as iqType, it
    * updates only the database row and leaves both caches untouched.
    */
   public static String forwardSingle = "forward_single_chat";
   public static String forwardGroup = "forward_group_chat";
   public static String forwardBroadCast = "forward_broadcast_chat";


    /**
     * Result carrier for checkParticipantSessionKey and getMessageKeyFromGid. Fields that do not
     * apply stay null; for example, sessionKey is filled only for single contacts, and generatedID
     * only when an assigned id is already known.
     */
    public static class EncryptionContent implements Serializable {
        /**
         * The plain AES key used for encrypting or decrypting content. It is the file key when one
         * was passed in.
         */
        public String messageKey;
        /**
         * Server-issued id standing for the message key. When it is set, the encrypted key fields
         * are left empty.
         */
        public String generatedID ;
        public String jid;
        /**
         * The message key encrypted under the contact's public key, with newlines and spaces
         * removed.
         */
        public String sessionKey;
        /**
         * The message key encrypted under the logged-in user's own public key, with newlines and
         * spaces removed.
         */
        public String myMessionKey;
        public String packetId;
        public String iqType;

       public int encryptionTYpe;
    };


    //generate asymmetric keys and publish the public key
    public void sendPublicKey () {
       // The order matters. The new pair is stored and persisted before the public key is
       // published, and all message keys are reset last. Existing session keys were wrapped for
       // the old public key, and the new private key cannot unwrap them.
       executor.execute(new Runnable()
       {
           @Override
           public void run() {
               // The account number with every "sf" removed is the value passed to
               // generateRSAKeys. The same stripped number is passed to getKey and storeKey
               // elsewhere in this class.
               RSA.Keys rsaKeys = EncryptionManager.getInstance().generateRSAKeys(UserProfile.loggedInAccount.userNumber.replace("sf",""));
               UserProfile.loggedInAccount.publicKey = rsaKeys.publicKey;
               UserProfile.loggedInAccount.privateKey = rsaKeys.privateKey;
               // save to database
               UserProfile.loggedInAccount.updateUserProfile();

               // send public rsa key to the server
               XmppManager.getInstance().sendPublicKey(rsaKeys.publicKey);
               // Marks the RSA key check as satisfied, because a matching pair now exists locally
               // and on the server.
               BlaBlaHome.needToCheckForRSAKeys = false;
               // reset all message keys here
               resetAllContactsAndGroupSessionKey();
           }
       });

    }

    //check user account asymmetric keys for imported keys
    public void checkForAsymmetricKeys (String publicKey, boolean isFirstLogin) {
        // Checks whether the local private key matches the public key held by the server. It stays
        // false only when both keys are present, any local public key matches the server one after
        // whitespace is removed, and a test string survives an encrypt and decrypt round trip. The
        // outcome goes to BlaBlaHome and to one of two notifications, chosen by isFirstLogin.
        boolean needToResetSymmetriKeys = false;

        // The stored private key field is replaced by what getKey returns for it under the
        // stripped account number. The emptiness and NO_KEY tests below run on that returned
        // value.
        UserProfile.loggedInAccount.privateKey = EncryptionManager.getInstance().getKey(UserProfile.loggedInAccount.privateKey, UserProfile.loggedInAccount.userNumber.replace("sf", ""));

        // no private key or public key
        if (UserProfile.loggedInAccount.privateKey == null || UserProfile.loggedInAccount.privateKey.isEmpty() || UserProfile.loggedInAccount.privateKey.equals(NO_KEY)
                || publicKey == null || publicKey.isEmpty() || publicKey.equals(NO_KEY)) {
            needToResetSymmetriKeys = true;
        }

        // local public key exists but differs from the server one
        else if (UserProfile.loggedInAccount.publicKey != null && ! UserProfile.loggedInAccount.publicKey.isEmpty() && ! UserProfile.loggedInAccount.publicKey.equals(NO_KEY)
                && ! publicKey.replace("\n","").replace(" ","").equals(UserProfile.loggedInAccount.publicKey.replace("\n","").replace(" ","")) ) {
            // A local public key that differs from the server's marks the pair as stale. Newlines
            // and spaces are removed first, so "AB\nCD" and "AB CD" both match "ABCD".
            needToResetSymmetriKeys = true;
        }
        // verify that the private key matches the public key
        else {
            // Round-trip test: a fixed string is encrypted with the server public key and
            // decrypted with the local private key. The strings match only when the two keys
            // belong to one pair.
            String stringToTest ="String to Verify";
            String encryptedString = EncryptionManager.getInstance().encryptWithPublicKey(publicKey.replace("\n","").replace(" ", ""), stringToTest);
            String decryptedString = EncryptionManager.getInstance().decryptWithPrivateKey(UserProfile.loggedInAccount.privateKey, encryptedString);

            if (! decryptedString.equals(stringToTest)) {
                needToResetSymmetriKeys = true;
            }
        }

        // The server's public key is stored as it arrived, even when a mismatch was found, so the
        // local copy always follows the server.
        UserProfile.loggedInAccount.publicKey = publicKey;
        UserProfile.loggedInAccount.updateUserProfile();
        // True means the user still has to set up keys, either by generating a new pair or by
        // importing a private key.
        BlaBlaHome.needToCheckForRSAKeys = needToResetSymmetriKeys;
        if (isFirstLogin)
            NotificationCenter.getInstance().postNotificationName(NotificationCenter.didCheckedForRSAKeysFirstLogin, needToResetSymmetriKeys);
        else NotificationCenter.getInstance().postNotificationName(NotificationCenter.didCheckedForRSAKeys, needToResetSymmetriKeys);
    }

    //import asymmetric keys from qr code scanned
    public boolean importAsymmetricKeys (String privateKey) {
        // Accepts the candidate private key only if it decrypts a test string encrypted with the
        // stored public key. On any failure, nothing is changed and false is returned.
        boolean success = false;

        // no public keys
        if (UserProfile.loggedInAccount.publicKey == null || UserProfile.loggedInAccount.publicKey.isEmpty() || UserProfile.loggedInAccount.publicKey.equals(NO_KEY))
        {
            success = false;
        }
        else {
            // encrypt and decrypt test
            String stringToTest ="String to Verify";
            String encryptedString = EncryptionManager.getInstance().encryptWithPublicKey(UserProfile.loggedInAccount.publicKey, stringToTest);
            String decryptedString = EncryptionManager.getInstance().decryptWithPrivateKey(privateKey, encryptedString);

            if (decryptedString.equals(stringToTest)) {
                success = true;
                // Only a verified key reaches the profile and storeKey. storeKey uses the same
                // stripped-number alias that getKey reads in checkForAsymmetricKeys and
                // getMessageKey.
                UserProfile.loggedInAccount.privateKey = privateKey;

                // update encrypted private key here
                UserProfile.loggedInAccount.updateUserProfile();

                EncryptionManager.getInstance().storeKey(privateKey, UserProfile.loggedInAccount.userNumber.replace("sf",""));

                BlaBlaHome.needToCheckForRSAKeys = false;
            }
            else success = false;
        }
        return success;
    }

    // export asymmetric keys to qr code
    public void exportAsymmetricKeys (final String privateKey) {
        // Renders the QR code on a new thread and reports only through
        // didGeneratedQRforAsymmetricKeys. On success it posts true with a QR holder, and on
        // failure it posts false alone.
        new Thread(new Runnable() {

            @Override
            public void run() {
                QR qr = new QR();
                // encodeAsBitmap returns null when encoding fails. That null selects the false
                // notification below.
                qr.image = encodeAsBitmap(privateKey);
                if (qr.image != null)
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.didGeneratedQRforAsymmetricKeys, true, qr);

                else  NotificationCenter.getInstance().postNotificationName(NotificationCenter.didGeneratedQRforAsymmetricKeys, false);

            }
        }).start();
    }

    // reset all contacts and group message keys
    public void resetAllContactsAndGroupSessionKey () {
        // The values are copied into a list because each modified contact is put back into the
        // same map. This avoids changing the map while iterating one of its live views.
        ArrayList<com.mitevan.data.room.model.Contact> contacts = new ArrayList<>(ContactsController.getInstance().blablaContacts.values());
        int i;
        for (i = 0; i < contacts.size(); i++) {
            // NO_KEY on a contact that has a public key makes the next checkParticipantSessionKey
            // call generate a fresh AES key wrapped for the new RSA pair.
            contacts.get(i).messageKey = NO_KEY;

            ContactsController.getInstance().blablaContacts.put(contacts.get(i).jid, contacts.get(i));
        }


         // update in db

        Contact.resetMessageKeys();


        // Only groups that hold a real key are changed. INVALID_GROUP_KEY makes
        // checkParticipantSessionKey generate a new group key, while a group left at NO_KEY stays
        // in its no-processing state.
        ArrayList<Group> groups = new ArrayList<Group>(ContactsController.getInstance().groups.values());
        for (i = 0; i < groups.size(); i++) {
            if (groups.get(i) == null || groups.get(i).messageKey == null || groups.get(i).messageKey.isEmpty() || groups.get(i).messageKey.equals(NO_KEY))
                continue;
            groups.get(i).messageKey = INVALID_GROUP_KEY;
            ContactsController.getInstance().groups.put(groups.get(i).jid, groups.get(i));
            groups.get(i).update();
        }


    }

    /**
     * If the contact is known and has a usable public key, this posts didHaveContactPublicKey as
     * true at once. Otherwise it sends an XMPP request with a fresh stanza id. The reply reaches
     * OnReceiveGetPublicKeyEvent, which stores the key and posts the notification.
     */
    public void getContactPublicKey (final String jid) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                com.mitevan.data.room.model.Contact contact = ContactsController.getInstance().getContactFromLocalArray(jid);

                // check contact has public key or not
                if (contact == null || contact.publicKey == null || contact.publicKey.isEmpty() || contact.publicKey.equals(NO_KEY)) {
                    /** request public key **/

                    final String myPacketId = StanzaIdUtil.newStanzaId();

                    XmppManager.getInstance().getContactPublicKey(jid, myPacketId, new XmppManager.GetPublicKeyCallBack() {

                        @Override
                        public void OnReceiveGetPublicKey( final String from,  final String publicKey,  String packetId) {
                            // Callbacks receive every public-key reply, so the packet id ties the
                            // reply to this request. The callback removes itself after the first
                            // match so it does not fire again.
                            if (myPacketId.equals(packetId)) {
                                XmppManager.getInstance().removeGetPublicKeyCallBack(this);
                                EncryptionController.this.OnReceiveGetPublicKeyEvent(from, publicKey);
                            }
                        }
                    });
                }

                else
                    /** contact already have public key **/
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.didHaveContactPublicKey, true);
            }
        }).start();
    }

    //check and generate keys for session for contact, group and broadcast
    public EncryptionContent checkParticipantSessionKey (Participant participant, String fileMessageKey) {
        // Returns an empty EncryptionContent, with all fields null, when the participant is null,
        // is not a Contact, Group or BroadCast, or has no usable key.
        EncryptionContent participantEncyptionData = new EncryptionContent();
        if (participant instanceof Contact) {
            final Contact contact = (Contact)participant;
            // A non-null fileMessageKey replaces the stored key in every branch. Content is then
            // keyed to that file key instead of the participant's current one.
            String messageKey = ((Contact) participant).messageKey;

            // use the file key when given
            if (fileMessageKey != null)
                messageKey = fileMessageKey;

            // A key that is null, empty, NO_KEY or INVALID_GROUP_KEY counts as missing. A contact
            // with neither a usable public key nor a usable message key falls through to the empty
            // result.
            boolean gotPublicKey = false;
            boolean gotMessageKey = false;
            // check which keys are available
            if (contact.publicKey != null && ! contact.publicKey.isEmpty() && ! contact.publicKey.equals(NO_KEY)) {
                gotPublicKey = true;
            }
            if (messageKey != null && ! messageKey.isEmpty() && ! messageKey.equals(INVALID_GROUP_KEY) && ! messageKey.equals(NO_KEY)) {
                gotMessageKey = true;
            }

            if (gotPublicKey || gotMessageKey) {

                // The contact has a message key but no public key. A public key fetch is started
                // asynchronously, and processing continues with the existing message key.
                if (! gotPublicKey) {
                    // request for public key
                    final String myPacketId = StanzaIdUtil.newStanzaId();
                    XmppManager.getInstance().getContactPublicKey(contact.jid, myPacketId, new XmppManager.GetPublicKeyCallBack() {

                        @Override
                        public void OnReceiveGetPublicKey(final String from, final String publicKey, String packetId) {
                            if (myPacketId.equals(packetId)) {
                                XmppManager.getInstance().removeGetPublicKeyCallBack(this);
                                EncryptionController.this.OnReceiveGetPublicKeyEvent(from, publicKey);
                            }
                        }
                    });
                }


                // existing message key: use its generated id or encrypt it for both sides
                if (gotMessageKey) {

                    // getGeneratedId returns null when no assigned id exists yet, and may insert a
                    // pending row when doing so. A non-null id other than requestingId is returned
                    // to the caller instead of encrypted keys. An id equal to requestingId ("-1")
                    // leaves both generatedID and the encrypted keys null, so only messageKey is
                    // set.
                    String gid = getGeneratedId(messageKey, contact.jid);

                    // generated id known
                    if (gid != null) {
                        // generated id exists
                        if (! gid.equals(requestingId)) {
                            participantEncyptionData.generatedID = gid;
                        }
                    }
                    else  {
                        // encrypt message key with my public key and contact public key
                        String myMessionKey = EncryptionManager.getInstance().encryptMessageKey(UserProfile.loggedInAccount.publicKey,  messageKey);  //encripted session key for me
                        // No generated id yet, so the key is wrapped for both sides. Newlines and
                        // spaces are removed, matching the form used everywhere else in this
                        // class.
                        participantEncyptionData.myMessionKey = myMessionKey.replace("\n","").replace(" ","");

                            participantEncyptionData.jid = contact.jid;

                            String sessionKey = EncryptionManager.getInstance().encryptMessageKey(contact.publicKey, messageKey);    //encripted session key for contact
                            participantEncyptionData.sessionKey = sessionKey.replace("\n","").replace(" ","");

                    }

                    participantEncyptionData.messageKey = messageKey;
                }

                // has public key and no message key so generate new messsage key and encrypt it
                else {

                    // generate symmetric key
                    messageKey = EncryptionManager.getInstance().generateAESKeys();
                    // Newlines and spaces are removed before the key is wrapped, stored and
                    // compared.
                    messageKey = messageKey.replace("\n","").replace(" ","");

                    // encrypt with contact and return encrypted key
                    String encryptedMessageKey = EncryptionManager.getInstance().encryptMessageKey(contact.publicKey,  messageKey);
                    encryptedMessageKey = encryptedMessageKey.replace("\n","").replace(" ","");

                    String encryptedMyMessionKey = EncryptionManager.getInstance().encryptMessageKey(UserProfile.loggedInAccount.publicKey,  messageKey); // encrypt message key with logged in public key and return
                    encryptedMyMessionKey = encryptedMyMessionKey.replace("\n","").replace(" ","");

                    // create a new session key entry in db for temporary request
                    SessionKeyIds sKeyObject = new SessionKeyIds();
                    // The pending row is inserted before returning. A later getGeneratedId for
                    // this key and jid then finds this row and returns null, instead of inserting
                    // a second row. The row stays pending until a generated id arrives.
                    sKeyObject.status = SessionKeyIds.GIdStatusEnum.pending;
                    sKeyObject.messageKey = messageKey;
                    sKeyObject.Jid = contact.jid;
                    sKeyObject.insert(); // insert in db

                    participantEncyptionData.myMessionKey = encryptedMyMessionKey;
                    participantEncyptionData.jid = contact.jid;
                    participantEncyptionData.sessionKey = encryptedMessageKey;

                    // update message key in db for contact
                    contact.messageKey = messageKey;
                    // The key is persisted on the contact, so following calls take the
                    // existing-key branch above.
                    contact.update();


                    participantEncyptionData.messageKey = contact.messageKey ;
                }
            }
            else {
                // no way to get message key exit without proceeding
            }

        }

        // group
        else if (participant instanceof Group) {
            // A group takes one of three paths: NO_KEY returns empty content; a usable key returns
            // its generated id or a self-wrapped key; a null, empty or INVALID_GROUP_KEY value
            // generates a new key. For groups, sessionKey always stays null.
            final Group group = (Group)participant;
            String messageKey = ((Group) participant).messageKey;

            // use the file key when given
            if (fileMessageKey != null)
                messageKey = fileMessageKey;

            // no key signal
            if (messageKey != null && messageKey.equals(NO_KEY)) {
                // return without processing
            }

            // non empty message key and in valid state
            else if (messageKey != null && ! messageKey.isEmpty() && ! messageKey.equals(INVALID_GROUP_KEY)) {

                // try to get generated id
                String gid = getGeneratedId(messageKey, group.jid);

                // generated id known
                if (gid != null) {
                    // generated id exists
                    if (! gid.equals(requestingId)) {
                        participantEncyptionData.generatedID = gid;
                    }
                }
                // no generated id yet and message key valid
                else  {
                    // encrypt message key with my public key
                    String myMessionKey = EncryptionManager.getInstance().encryptMessageKey(UserProfile.loggedInAccount.publicKey,  messageKey);  //encripted session key for me
                    participantEncyptionData.myMessionKey = myMessionKey.replace("\n","").replace(" ","");
                    // no session key
                    participantEncyptionData.jid = group.jid;
                }


                participantEncyptionData.messageKey = messageKey;
            }
            else {
                // generate message key and update status
                messageKey = EncryptionManager.getInstance().generateAESKeys();
                // The new key is saved on the group before the pending row is created, so later
                // calls take the usable-key path.
                group.messageKey = messageKey;
                group.update();

                // create an entry in messagekeys db
                SessionKeyIds temp = new SessionKeyIds();
                temp.status = SessionKeyIds.GIdStatusEnum.pending;
                temp.messageKey = messageKey;
                temp.Jid = group.jid;
                temp.insert();


                // with logged in public key encrypt messagekey
                participantEncyptionData.myMessionKey =  EncryptionManager.getInstance().encryptMessageKey(UserProfile.loggedInAccount.publicKey,  group.messageKey).replace("\n","").replace(" ","");
                participantEncyptionData.jid = group.jid;
                participantEncyptionData.messageKey = group.messageKey;
            }
        }

        // broadcast
        else if (participant instanceof BroadCast) {
            // Broadcasts follow the same three paths as groups: NO_KEY returns empty content, a
            // usable key returns its generated id or a self-wrapped key, and anything else
            // generates a new key.
            final BroadCast broadcast = (BroadCast)participant;
            String messageKey = ((BroadCast) participant).messageKey;

            // use the file key when given
            if (fileMessageKey != null)
                messageKey = fileMessageKey;

            // no key signal
            if (messageKey != null && messageKey.equals(NO_KEY)) {
                // return without processing
            }

            // non empty message key and in valid state
            else if (messageKey != null && ! messageKey.isEmpty() && ! messageKey.equals(INVALID_GROUP_KEY)) {
                String gid = getGeneratedId(messageKey, broadcast.jid);

                // generated id known
                if (gid != null) {
                    // generated id exists
                    if (! gid.equals(requestingId)) {
                        participantEncyptionData.generatedID = gid;
                    }
                }

                // no generated id yet and message key valid
                else  {
                    // encrypt message key with my public key
                    String myMessionKey = EncryptionManager.getInstance().encryptMessageKey(UserProfile.loggedInAccount.publicKey,  messageKey);  //encripted session key for me
                    participantEncyptionData.myMessionKey = myMessionKey.replace("\n","").replace(" ","");;
                    // no session key
                    participantEncyptionData.jid = broadcast.jid;
                }


                participantEncyptionData.messageKey = messageKey;
            }
            else {
                // generate message key and update status
                messageKey = EncryptionManager.getInstance().generateAESKeys();
                // The key is persisted on the broadcast before a pending SessionKeyIds row is
                // inserted for its jid.
                broadcast.messageKey = messageKey;
                broadcast.update();


                // create an entry in messagekeys db
                SessionKeyIds temp = new SessionKeyIds();
                temp.status = SessionKeyIds.GIdStatusEnum.pending;
                temp.messageKey = messageKey;
                temp.Jid = broadcast.jid;
                temp.insert();

                // with logged in public key encrypt messagekey
                participantEncyptionData.myMessionKey =  EncryptionManager.getInstance().encryptMessageKey(UserProfile.loggedInAccount.publicKey,  broadcast.messageKey).replace("\n","").replace(" ","");;
                participantEncyptionData.jid = broadcast.jid;
                participantEncyptionData.messageKey = broadcast.messageKey;
            }
        }


        return participantEncyptionData;
    }


    // check and generate key for session of a particular participant of contact, group or broadcast
    // isGroup: 1 single chat, 2 group, 3 broadcast
    public void checkParticipantSessionKeyAsync (final String participantNumber,final int isGroup, final String fileMessageKey) {
        // isGroup codes: 1 is a contact, 2 a group, 3 a broadcast, and any other value does
        // nothing. The result is discarded, so this call is useful only for its side effects: a
        // generated key, a pending row, or a public key request.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // group chat
                if (isGroup == 2) {
                    EncryptionController.this.checkParticipantSessionKey(ContactsController.getInstance().getGroup(participantNumber), fileMessageKey);
                }

                // single chat
                else if (isGroup == 1)
                    EncryptionController.this.checkParticipantSessionKey(Contact.getContactWithFileByNumber(participantNumber), fileMessageKey);

                else if (isGroup == 3)
                    EncryptionController.this.checkParticipantSessionKey(BroadCast.getBroadCastById(participantNumber), fileMessageKey);

            }
        });
        thread.start();
    }

    /**
     * Resolves the participant with a different lookup for each code. An unknown code, or a lookup
     * that returns null, yields an empty EncryptionContent, because null fails every instanceof
     * test in the overload it calls.
     */
    public EncryptionContent checkParticipantSessionKey (String participantNumber,int isGroup, String fileMessageKey) {

        // group
        if (isGroup == 2)
            return checkParticipantSessionKey(ContactsController.getInstance().getGroup(participantNumber), fileMessageKey);

        // single chat
        else if (isGroup == 1)
            return checkParticipantSessionKey(Contact.getContactWithFileByNumber(participantNumber), fileMessageKey);

        else if (isGroup == 3)
            return checkParticipantSessionKey(BroadCast.getBroadCastById(participantNumber), fileMessageKey);

        return new EncryptionContent();

    }


    /**
     * Unwraps an RSA-encrypted session key with the user's private key. Null, empty, NO_KEY and
     * INVALID_GROUP_KEY inputs come back unchanged; for example, "-2" returns "-2". A null private
     * key also returns the still-encrypted input. onReceiveSessionKey treats a returned
     * "RSA_ERROR" as failure.
     */
    public String getMessageKey (String sessionKeyEncrypted) {
        // invalid session keys just return
        if (sessionKeyEncrypted == null || sessionKeyEncrypted.isEmpty() || sessionKeyEncrypted.equals(NO_KEY) || sessionKeyEncrypted.equals(INVALID_GROUP_KEY)) {

        }

        // session key exists
        else {
            // get my private decrypted key
            UserProfile.loggedInAccount.privateKey = EncryptionManager.getInstance().getKey(UserProfile.loggedInAccount.privateKey,  UserProfile.loggedInAccount.userNumber.replace("sf", ""));
            // The private key is refreshed through getKey and the profile is saved on every call
            // that reaches this branch.
            UserProfile.loggedInAccount.updateUserProfile();


            if (UserProfile.loggedInAccount.privateKey != null) {
                // get message key from session key
                sessionKeyEncrypted = EncryptionManager.getInstance().decryptSessionKey(sessionKeyEncrypted, UserProfile.loggedInAccount.privateKey);
            }
        }
        return sessionKeyEncrypted;
    }

    /**
     * Without a usable key, the input text is returned as it is. NO_KEY therefore marks the text
     * as not encrypted.
     */
    public String decryptMessage (String encryptedMessage, String messageKey) {
        if (messageKey == null || messageKey.isEmpty() || messageKey.equals(NO_KEY))
            return encryptedMessage;
        return EncryptionManager.getInstance().decryptMessage(encryptedMessage, messageKey);
    }

    /**
     * Unlike decryptMessage, this does not check for NO_KEY or an empty key before calling
     * EncryptionManager.
     */
    public String encryptMessage (String message,  String messageKey) {
            return EncryptionManager.getInstance().encryptMessage(message, messageKey);
    }

    /**
     * Builds the XMPP member list for a group. Each member gets the message key wrapped under that
     * member's public key, or "-1" (the NO_KEY value) when the member has no usable key. joinTime
     * is sent as epoch milliseconds in a string, and role as its string form.
     */
    public ArrayList<XmppGroupMember> getMembersWithSessionKeys (ArrayList<GroupMember> membersUnencryptedMessageKeys, String messageKey) {
        ArrayList<XmppGroupMember> groupMembers = new ArrayList<XmppGroupMember>();

        for (int i = 0; i < membersUnencryptedMessageKeys.size(); i++) {
            // encrypt message key to create session key

            String sessionKey = "-1";

            if (membersUnencryptedMessageKeys.get(i).publicKey != null && ! membersUnencryptedMessageKeys.get(i).publicKey.isEmpty() && ! membersUnencryptedMessageKeys.get(i).publicKey.equals(NO_KEY)) {
                sessionKey = EncryptionManager.getInstance().encryptMessageKey(membersUnencryptedMessageKeys.get(i).publicKey.replace("\n","").replace(" ",""), messageKey);
            }

            XmppGroupMember temp = new XmppGroupMember();
            temp.jid =  membersUnencryptedMessageKeys.get(i).memberId;
            if (membersUnencryptedMessageKeys.get(i).publicKey != null)
                temp.publicKey = membersUnencryptedMessageKeys.get(i).publicKey.replace("\n","").replace(" ","");
            temp.name = membersUnencryptedMessageKeys.get(i).memberName;
            if (membersUnencryptedMessageKeys.get(i).joinTime == null)
                membersUnencryptedMessageKeys.get(i).joinTime = new Date();
            temp.joinTime = "" + membersUnencryptedMessageKeys.get(i).joinTime.getTime() ;
            temp.role = ""+ membersUnencryptedMessageKeys.get(i).role;
            if (membersUnencryptedMessageKeys.get(i).file != null)
                temp.imageId = membersUnencryptedMessageKeys.get(i).file.remoteImageId;
            temp.sessionKey = sessionKey.replace("\n","").replace(" ","");
            groupMembers.add(temp);
        }

        return groupMembers;
    }

    public String generateMessageKey () {

        return EncryptionManager.getInstance().generateAESKeys();
    }

    //create session keys
    public String getSessionKey (String messageKey, String realPublicKey) {
        // The argument order is reversed when calling EncryptionManager: the public key comes
        // first, then the message key to wrap.
        return EncryptionManager.getInstance().encryptMessageKey(realPublicKey, messageKey);
    }

    /**
     * Same NO_KEY pass-through as decryptMessage: the SDP text goes out unencrypted when no key is
     * available.
     */
    public String encryptSDP (String sdp,  String messageKey) {
        if (messageKey == null || messageKey.isEmpty() || messageKey.equals(NO_KEY))
            return sdp;
        // encrypt sdp for webrtc bytes here
        return EncryptionManager.getInstance().encryptMessage(sdp, messageKey);
    }

    /**
     * The second argument is a contact jid, not a key. The key comes from
     * checkParticipantSessionKey, which may generate and persist a new key and a pending row. An
     * unknown contact, or a contact with no key, returns the SDP unchanged.
     */
    public String decryptSDP (String sdp,  String contactJid) {
        Contact receiverContact = Contact.getContactWithFileByNumber(contactJid);

        // unknown contact, sdp is returned unchanged
        if (receiverContact == null) {

        }
        else {
            // checking and generating message key here if required
            String messageKey = checkParticipantSessionKey(receiverContact, null).messageKey;
            if (messageKey == null || messageKey.isEmpty() || messageKey.equals(NO_KEY)) {
                return sdp;
            }
            // decrypt with message key
            sdp = EncryptionManager.getInstance().decryptMessage(sdp, messageKey);
        }

        return sdp;

    }

    /**
     * obj must be a GroupMember or a String; any other type fails the String cast. A GroupMember
     * is resolved as a single-chat contact through its memberId. A String is tried first as a
     * contact number, then as a group jid. The method returns null when no usable key is found,
     * and broadcasts are never checked.
     */
    public String keyForFileEncryption (Object obj) {
        // group member
        if (obj instanceof GroupMember) {
            GroupMember group = (GroupMember) obj;
            if (group != null) {
                EncryptionContent encryptionContent = checkParticipantSessionKey(group.memberId, 1, null);
                String key = null;

                if (encryptionContent != null)
                    key = encryptionContent.messageKey;

                if (key != null && !key.isEmpty() && !key.equals(NO_KEY))
                    return key;
            }
        }
            else {

            Contact contact = Contact.getContactWithFileByNumber((String) obj);
            if (contact != null) {

                EncryptionContent encryptionContent = checkParticipantSessionKey(contact, null);
                String key = null;

                if (encryptionContent != null)
                    key = encryptionContent.messageKey;
                if (key != null && !key.isEmpty() && !key.equals(NO_KEY))
                    return key;
            }

                // group chat
                else {
                    Group group = ContactsController.getInstance().getGroup((String) obj);
                    if (group != null) {

                        EncryptionContent encryptionContent = checkParticipantSessionKey(group, null);
                        String key = null;

                        if (encryptionContent != null)
                            key = encryptionContent.messageKey;

                        if (key != null && !key.isEmpty() && !key.equals(NO_KEY))
                            return key;
                    }
            }
        }
        return null;
    }

    /**
     * With no usable key, the original path is returned, so the caller receives the unencrypted
     * file's path.
     */
    public String encryptFile (String filePath, String messageKey) {
        // message key is empty or no key signal
        if (messageKey == null || messageKey.isEmpty() || messageKey.equals(NO_KEY))
            return filePath;
        return EncryptionManager.getInstance().encryptFile(filePath, messageKey);
    }

    /**
     * With no usable key, the input path is returned unchanged and outputFile is ignored.
     */
    public String decryptFile (String inputfile, String outputFile, String messageKey) {
        if (messageKey == null || messageKey.isEmpty() || messageKey.equals(NO_KEY))
            return inputfile;
        return EncryptionManager.getInstance().decryptFile(inputfile, outputFile, messageKey);
    }

    /**
     * Thin pass-throughs to EncryptionManager for hashing, signing and verifying.
     */
    public String hashMessage (String message) {
        return EncryptionManager.getInstance().hashMessage(message);
    }

    public String signHashedMessage (String hashedMessage, String privateKey) {
        return  EncryptionManager.getInstance().signHashedMessage(hashedMessage, privateKey);
    }

    public String verifySignedHashedMessage (String signedMessage, String publicKey) {
        return EncryptionManager.getInstance().verifySignedHashedMessage(signedMessage, publicKey);
    }

    public boolean checkMessage (String originalMessage, String hashedSignedMessage, String publickey) {
        return true;
    }

    /**
     * Lookup order: first the sender cache (message key, then jid), then the SessionKeyIds row for
     * that key and jid. A pending row returns null. A created row fills the cache and returns its
     * id. No row at all inserts a pending one and returns null. Example: the first call for key K
     * and jid A inserts a row and returns null; after onReceiveGeneratedKey records g1, the next
     * call returns g1 from the cache.
     */
    public String getGeneratedId (String messagekey , String jid) {
        // messagekey null just return as no generated id
        String generatedId = null;

        // A null message key returns null without any cache or database access.
        if (messagekey == null);

        // messgekey exists
        else {
            Hashtable<String, String> jidGeneratedId =  senderMessageKeyHashmap.get(messagekey);
            if (jidGeneratedId != null)
                generatedId = jidGeneratedId.get(jid);

            // not in hashmap
            if (generatedId == null) {
                // check in database
                SessionKeyIds sGId = SessionKeyIds.getSessionByMKey(messagekey, jid);

                if (sGId != null) {

                    // still waiting for a generated id
                    if (sGId.status == SessionKeyIds.GIdStatusEnum.pending) {

                    }
                    // update hashmap values and return
                    else {
                        // Any existing inner table is reused, so ids already cached for other jids
                        // under the same message key are kept.
                        if (jidGeneratedId == null)
                            jidGeneratedId = new Hashtable<String, String>();

                        jidGeneratedId.put(jid, sGId.generatedId);
                        senderMessageKeyHashmap.put(messagekey, jidGeneratedId);

                        generatedId = sGId.generatedId;
                    }
                }
                else if (sGId == null) {
                    // create an entry for requesting for generated id
                    SessionKeyIds temp = new SessionKeyIds();
                    temp.status = SessionKeyIds.GIdStatusEnum.pending;
                    temp.messageKey = messagekey;
                    temp.Jid = jid;
                    temp.insert(); // insert in db
                    // return generatedId null here
                }
            }
        }
        return generatedId;
    }

    /**
     * A null generated id, or one equal to NO_KEY after trimming (for example " -1 "), yields
     * messageKey NO_KEY. Otherwise generatedID and jid are always set, and messageKey is either
     * the known key or null while the key is still unknown.
     */
    public EncryptionContent getMessageKeyFromGid (String generatedId, String jid) {

        EncryptionContent encryptionContent = new EncryptionContent();
        if (generatedId == null || generatedId.trim().equals(NO_KEY)) {
            encryptionContent.messageKey = NO_KEY;
        }
        else {
            encryptionContent.generatedID = generatedId;
            encryptionContent.jid = jid;

            // check for message key for it in hashmap
            String mesageKey = receiverMessageKeyHashmap.get(generatedId);

            // no message key exists in hash table
            if (mesageKey == null || mesageKey.equals(NO_KEY) || mesageKey.equals(INVALID_GROUP_KEY)) {
                // get message key from database
                SessionKeyIds sGId = SessionKeyIds.getSessionByGId(generatedId);

                // Only the cache miss path reaches the database. A pending row leaves messageKey
                // null, because the key has been requested but not received.
                if (sGId != null) {
                    if (sGId.status == SessionKeyIds.GIdStatusEnum.pending) {
                        // message key still requested

                    }
                    else {
                        if (sGId.messageKey == null || sGId.messageKey.equals(NO_KEY) || sGId.messageKey.equals(INVALID_GROUP_KEY)) {
                            // A created row whose key is unusable is turned back into pending with
                            // a null key. That makes it look like a key that is still awaited, and
                            // a later onReceiveSessionKey can fill it.
                            sGId.status = SessionKeyIds.GIdStatusEnum.pending;
                            sGId.messageKey = null;
                            sGId.update();
                        }
                        else {
                            // return message key
                            receiverMessageKeyHashmap.put(generatedId, sGId.messageKey);
                            mesageKey = sGId.messageKey;
                        }
                    }
                }

                // no entry in db
                else {
                    // new temp entry in db to avoid requesting before
                    sGId = new SessionKeyIds();
                    // A pending row is inserted for an unseen id, so later calls find it and
                    // return null instead of inserting again.
                    sGId.Jid = jid;
                    sGId.generatedId = generatedId;
                    sGId.status = SessionKeyIds.GIdStatusEnum.pending;
                    sGId.insert();
                }
            }

            encryptionContent.messageKey = mesageKey ;
        }


        return encryptionContent;
    }

    /**
     * Renders the text as a square QR code. The side length is the display width scaled by
     * xdpi/160; for example, width 1080 with xdpi 480 gives 1080 × 3 = 3240 pixels. It returns
     * null when the writer rejects the input.
     */
    Bitmap encodeAsBitmap(String contents) {

        Bitmap bitmap = null;
        BitMatrix result = null;

        try {
            Resources res = BlaBlaApplication.getInstance().getResources();
            DisplayMetrics metrics = res.getDisplayMetrics();
            int resolution = Math.round( AndroidUtilities.displaySize.x * (metrics.xdpi / 160f));

            result = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, resolution, resolution,	null);

            int w = result.getWidth();
            int h = result.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                // Row-major layout: pixel (x, y) is stored at index y*w + x. Set modules get one
                // fixed opaque ARGB colour and unset modules get opaque white.
                int offset = y * w;
                for (int x = 0; x < w; x++) {
                    pixels[offset + x] = result.get(x, y) ? 0xFFE92064 : 0xFFFFFFFF;
                }
            }
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, resolution, 0, 0, w, h);
        }

        catch (IllegalArgumentException iae) {
            // Unsupported format
            iae.printStackTrace();
        }

        catch (WriterException e) {

            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     *  Listener Methods for all the operations.
     */
    @Override
    public void OnReceiveAddPublicKeyEvent( String from, final  String publicKey, final String rosterVersion) {
        // user public key
        if(UserProfile.loggedInAccount.userNumber.replace("sf", "").equals(from.replace("sf", ""))) {
            // The number is compared with "sf" removed on both sides. A new public key for the
            // user's own account triggers the same pair check as at login, reported through the
            // non-first-login notification.
            getInstance().checkForAsymmetricKeys(publicKey, false);
        }
        else {
            // contact of him
            com.mitevan.data.room.model.Contact contact = ContactsController.getInstance().getContactFromLocalArray(from.replace("sf", ""));
            if (contact != null) {
                // The contact's message key is reset, so the next send generates a fresh key
                // wrapped for the new public key. The roster version is updated only when the
                // contact is known locally.
                contact.messageKey = NO_KEY;
                contact.publicKey = publicKey;
                contact.update();
                ContactsController.getInstance().blablaContacts.put(from.replace("sf", ""), contact);
                // update roster version
                UserController.getInstance().updateRosterVersion(rosterVersion, false);
            }
            // update group memebrs of all
            GroupMember.updateGroupMemberPublicKey(from, publicKey);
            // update to invalid state all group session keys
            ArrayList<String> groups = GroupMember.getAllGroups(from);
            // Every group the sender belongs to is marked INVALID_GROUP_KEY, so
            // checkParticipantSessionKey generates a new group key that includes the changed
            // member key.
            for (int i = 0; i < groups.size(); i++) {
                Group group = ContactsController.getInstance().getGroup(groups.get(i));
                if (group == null)
                    continue;
                group.messageKey = INVALID_GROUP_KEY;
                group.update();
            }
        }
    }

    /**
     * Stores a fetched public key on the local contact, then runs checkParticipantSessionKey with
     * code 1. With a public key present, that call either reuses the existing message key or
     * creates and persists a new one. No notification is posted for an unknown contact.
     */
    public void OnReceiveGetPublicKeyEvent (String from, final String publicKey) {
        // update contact publickey
        com.mitevan.data.room.model.Contact contact = ContactsController.getInstance().getContactFromLocalArray(from.replace("sf", ""));
        if (contact != null) {
            contact.publicKey = publicKey;
            contact.update();
            ContactsController.getInstance().blablaContacts.put(from.replace("sf", ""), contact);

            // calculate parameters
            EncryptionController.getInstance().checkParticipantSessionKey(from, 1, null);

            // update observers
            if (publicKey != null && ! publicKey.isEmpty() && ! publicKey.equals(NO_KEY))
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didHaveContactPublicKey, true);
            else NotificationCenter.getInstance().postNotificationName(NotificationCenter.didHaveContactPublicKey, false);
        }
    }

    /**
     * Passes a placeholder contact that carries only the jid to updateContactsGroups, then updates
     * the member's stored public key and the group version.
     */
    @Override
    public void OnReceiveGroupMemberPublicKeyChanged(String groupJid, String from, String publicKey, String groupVersion) {
        // update contact and group publickey
        ArrayList<com.mitevan.data.room.model.Contact> groupmember = new ArrayList<>();
        com.mitevan.data.room.model.Contact mem = new com.mitevan.data.room.model.Contact();
        mem.jid = from;
        groupmember.add(mem);
        ContactsController.getInstance().updateContactsGroups(groupmember);
        GroupMember.updateGroupMemberPublicKey(from, publicKey);
        // update group version
        UserController.getInstance().updateGroupVersion(groupVersion, false);
    }

    @Override
    public void onContactSessionKeyChanged(final String from, final String sessionKey, final String rosterVersion) {
        // Three cases: a known contact receives the unwrapped session key; a known group member is
        // inserted as a new contact; anything else is checked against the web service on a
        // background thread. In every case, the roster version is updated at the end without
        // waiting for that thread.
        final com.mitevan.data.room.model.Contact contact = ContactsController.getInstance().getContactFromLocalArray(from.replace("sf", ""));
        if (contact != null) {
            // getMessageKey returns NO_KEY, INVALID_GROUP_KEY and empty inputs unchanged, so such
            // a value is stored as the contact's key as it arrived.
            contact.messageKey = getMessageKey(sessionKey);
            contact.update();

            ContactsController.getInstance().blablaContacts.put(contact.jid, contact);

            // Without a public key, this side cannot wrap keys for the contact, so one is
            // requested. The reply is handled by OnReceiveGetPublicKeyEvent.
            if (contact.publicKey == null || contact.publicKey.isEmpty() || contact.publicKey.equals(NO_KEY)) {
                final String myPacketId = StanzaIdUtil.newStanzaId();
                XmppManager.getInstance().getContactPublicKey(contact.jid, myPacketId, new XmppManager.GetPublicKeyCallBack() {

                    @Override
                    public void OnReceiveGetPublicKey( final String from,  final String publicKey,  String packetId) {
                        if (myPacketId.equals(packetId)) {
                            XmppManager.getInstance().removeGetPublicKeyCallBack(this);
                            EncryptionController.this.OnReceiveGetPublicKeyEvent(from, publicKey);
                        }
                    }
                });
            }
        } else {
            final GroupMember groupMember = GroupMember.getMemberById(from.replace("sf", ""));
            if (groupMember != null) {
                final com.mitevan.data.room.model.Contact newContact = new com.mitevan.data.room.model.Contact();
                newContact.jid = groupMember.memberId;
                newContact.name = groupMember.memberName;
                newContact.publicKey = groupMember.publicKey;
                // On this path, the new contact is built from the group member's data and starts
                // with NO_KEY. The received session key is not applied here.
                newContact.messageKey = NO_KEY;
                newContact.participantType = 1;
                newContact.type = 4;
                newContact.insert();

                ContactsController.getInstance().blablaContacts.put(newContact.jid, newContact);

                if (groupMember.publicKey == null || groupMember.publicKey.isEmpty() || groupMember.publicKey.equals(NO_KEY)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final String myPacketId = StanzaIdUtil.newStanzaId();
                            XmppManager.getInstance().getContactPublicKey(newContact.jid, myPacketId, new XmppManager.GetPublicKeyCallBack() {

                                @Override
                                public void OnReceiveGetPublicKey(final String from, final String publicKey, String packetId) {
                                    if (myPacketId.equals(packetId)) {
                                        XmppManager.getInstance().removeGetPublicKeyCallBack(this);
                                        EncryptionController.this.OnReceiveGetPublicKeyEvent(from, publicKey);
                                    }
                                }
                            });
                        }
                    }).start();
                }
            } else {
                final com.mitevan.data.room.model.Contact newContact = new com.mitevan.data.room.model.Contact();
                newContact.jid = from.replace("sf", "");
                // The display name is the stripped number with a leading "+".
                newContact.name = "+" + from.replace("sf", "");
                newContact.participantType = 1;

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isExist = false;
                        // The account check is a web service call, which is why it runs on a new
                        // thread. When the account does not exist, nothing is stored.
                        isExist = WebserviceController.getInstance().accountExist(from.replace("sf", ""));
                        if (isExist) {
                            newContact.file = null;
                            newContact.type = 4;
                            // The new contact starts with NO_KEY as its public key, so a public
                            // key is always requested right after the insert.
                            newContact.publicKey = NO_KEY;
                            newContact.messageKey = getMessageKey(sessionKey);
                            newContact.insert();
                            ContactsController.getInstance().blablaContacts.put(newContact.jid, newContact);
                            final String myPacketId = StanzaIdUtil.newStanzaId();
                            XmppManager.getInstance().getContactPublicKey(newContact.jid, myPacketId, new XmppManager.GetPublicKeyCallBack() {

                                @Override
                                public void OnReceiveGetPublicKey(final String from, final String publicKey, String packetId) {
                                    if (myPacketId.equals(packetId)) {
                                        XmppManager.getInstance().removeGetPublicKeyCallBack(this);
                                        EncryptionController.this.OnReceiveGetPublicKeyEvent(from, publicKey);
                                    }
                                }
                            });
                        }
                    }
                }).start();
            }
        }


        // update roster version
        UserController.getInstance().updateRosterVersion(rosterVersion, false);
    }

    @Override
    public void onGroupSessionKeyChanged(String jid, String mKey, String rosterVersion) {
       Group group = ContactsController.getInstance().getGroup(jid);
        if (group != null) {
            // The incoming value is an RSA-wrapped key and is unwrapped before storing. An unknown
            // group is skipped, but the group version is still updated.
            group.messageKey = getMessageKey(mKey);
            group.update();
            ContactsController.getInstance().groups.put(jid, group);
        }

        // update group version
        UserController.getInstance().updateGroupVersion(rosterVersion, false);
    }

    @Override
    public void onReceiveSingleMessageEvent( String from, String message, String signedMesage) {
        com.mitevan.data.room.model.Contact contact = ContactsController.getInstance().getContactFromLocalArray(from);
        if (contact != null) {
            String decMessage = decryptMessage(message, contact.messageKey);
            if (checkMessage(decMessage, message, UserProfile.loggedInAccount.publicKey)) {
            }
        }

    }

    @Override
    public void onReceiveGroupMessageEvent(String message, String signedMesage, String groupJid, String messageKey, String groupVersion) {
        Group group = ContactsController.getInstance().getGroup(groupJid);

        // realy a group exists
        if (group != null) {
            // The group's key is replaced with the one unwrapped from this event before
            // decrypting, because decryptMessage reads group.messageKey.
            group.messageKey = getMessageKey(messageKey);
            group.update();
            ContactsController.getInstance().groups.put(group.jid, group);
            String decMessage = decryptMessage(message, group.messageKey);
            if (checkMessage(decMessage, message, UserProfile.loggedInAccount.publicKey)) {
            }
        }

        // update group version
        UserController.getInstance().updateGroupVersion(groupVersion, false);
    }

    @Override
    public void onReceiveGeneratedKey( String jid,  String generatedId,  int chatType, String iqType, String messageKey) {
        // chatType 2 resolves a group, 1 a contact, and any other value a broadcast. A null
        // participant skips all updates.
        Participant participant = null;

        if (chatType == 2)
            participant = ContactsController.getInstance().getGroup(jid);

        else if (chatType == 1)
            participant = Contact.getContactWithFileByNumber(jid);

        else {
            participant = BroadCast.getBroadCastById(jid);
        }
        if (participant != null) {
            // update hasmaps
            // respect the forward tag
            if (! iqType.equals(forwardGroup) && ! iqType.equals(forwardSingle) && ! iqType.equals(forwardBroadCast)) {
                // update receiver hash map
                receiverMessageKeyHashmap.put(generatedId, participant.messageKey);

                // update sender hash map
                Hashtable<String, String> jidGeneratedIdsHash = senderMessageKeyHashmap.get(participant.messageKey);
                if (jidGeneratedIdsHash == null)
                    jidGeneratedIdsHash = new Hashtable<String, String>();

                jidGeneratedIdsHash.put(participant.jid, generatedId);
                senderMessageKeyHashmap.put(participant.messageKey, jidGeneratedIdsHash);
            }
            // update database
            SessionKeyIds.updateByMessageKey(messageKey, participant.jid, generatedId);

            // delete the unmeaning keys
            SessionKeyIds.deleteUnusedKeys(participant.jid);
        }
    }


    /**
     * Processes a batch of session keys and returns a map from generated id to whether its key
     * could be unwrapped. On success, the key goes into the receiver cache. If a matching row
     * exists, the key is also saved on that row, on the matching participant, and in the sender
     * cache.
     */
    public HashMap<String, Boolean> onReceiveSessionKey(GetSessionKeyEvent sessionKeysObject) {

        HashMap<String, Boolean> results = new HashMap<>();

        ArrayList<SessionKeyItem> sessionsKeys = sessionKeysObject.sessionKeys;

        for (int i = 0; i < sessionsKeys.size(); i++) {
            // get the session key from database
            SessionKeyIds sGId = SessionKeyIds.getSessionByGId(sessionsKeys.get(i).generatedId);

            // Newlines and spaces are removed before unwrapping, matching the form in which keys
            // are produced in this class.
            String messageKey = getMessageKey(sessionsKeys.get(i).sessionKey.replace("\n","").replace(" ",""));

            // A null result or "RSA_ERROR" means the key could not be unwrapped, so the row is
            // deleted and the id is reported as false.
            if (messageKey == null || messageKey.equals("RSA_ERROR")) {
                // session key could not be decrypted, drop the entry
                if (sGId != null)
                    sGId.delete();
                results.put(sessionsKeys.get(i).generatedId, false);
            }

            else {
                if (sGId != null) {
                    sGId.messageKey = messageKey;
                    // The row is marked created here, and the single update call below writes both
                    // this status and the new messageKey.
                    sGId.status = SessionKeyIds.GIdStatusEnum.created;
                }
                results.put(sessionsKeys.get(i).generatedId, true);
                // update message in receiver hash table
                receiverMessageKeyHashmap.put(sessionsKeys.get(i).generatedId, messageKey);

                // update fields
                Log.d("encrpt", "onReceiveSessionKey  message key received");
                Log.d("encrpt", "onReceiveSessionKey  generated id==> " + sessionsKeys.get(i).generatedId);


                if (sGId != null) {

                    boolean canUpdateSenderHashmap = false;
                    sGId.update();
                    // update in message key db as well
                    if (sessionsKeys.get(i).type.equals(groupChat)) {
                        canUpdateSenderHashmap = true;
                        Group group = ContactsController.getInstance().getGroup(sGId.Jid);
                        if (group != null) {
                            Log.d("encrpt", "onReceiveSessionKey  group message key updated==> ");
                            group.messageKey = messageKey;
                            group.update();
                        }
                    }
                    else if (sessionsKeys.get(i).type.equals(singleChat)) {
                        canUpdateSenderHashmap = true;
                        com.mitevan.data.room.model.Contact cont  = ContactsController.getInstance().getContactFromLocalArray(sGId.Jid);
                        if (cont != null) {
                            cont.messageKey = messageKey;
                            cont.update();
                        }
                    }
                    else if (sessionsKeys.get(i).type.equals(EncryptionController.broadCast)) {
                        canUpdateSenderHashmap = true;
                        com.mitevan.data.room.model.BroadCast broadCast = ContactsController.getInstance().getBroadCast(sGId.Jid);
                        if (broadCast != null) {
                            broadCast.messageKey = messageKey;
                            broadCast.update();
                        }
                    }

                    if (canUpdateSenderHashmap) {
                        Hashtable<String, String> jidGeneratedIdsHash = senderMessageKeyHashmap.get(messageKey);
                        if (jidGeneratedIdsHash == null)
                            jidGeneratedIdsHash = new Hashtable<String, String>();

                        // The sender cache is keyed by the unwrapped key and the row's jid. A
                        // later getGeneratedId for that pair then finds this id without touching
                        // the database.
                        jidGeneratedIdsHash.put(sGId.Jid, sessionsKeys.get(i).generatedId);
                        senderMessageKeyHashmap.put(messageKey, jidGeneratedIdsHash);
                    }
                }

            }
        }
        Log.d("encrpt"  , "//////////////////////////////////////////////////////// ");
        return results;
    }

    /**
     * Wraps the generated QR bitmap so it can be passed as the notification payload in
     * exportAsymmetricKeys.
     */
    public static class QR implements Serializable {
        public Bitmap image;
    }
}
