package com.mitevan.controller.ChatController;

import a_vcard.android.syncml.pim.vcard.ContactStruct;
import android.net.Uri;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.NewFileController;
import com.mitevan.controller.WebRTCPackage.LooperExecutor;
import com.mitevan.controller.XmppManager;
import com.mitevan.controller.security.EncryptionController;
import com.mitevan.model.BroadCastMember;
import com.mitevan.model.Contact;
import com.mitevan.model.File;
import com.mitevan.model.MediaFile;
import com.mitevan.model.Member;
import com.mitevan.model.UserProfile;
import com.mitevan.model.VcardFile;
import com.mitevan.model.WebservicesModel.FileResponse;
import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.Utils;
import com.mitevan.utilities.video.VideoEditedInfo;
import com.mitevan.view.BlaBlaService;

import java.util.ArrayList;
import java.util.Date;
import org.jivesoftware.smack.packet.id.StanzaIdUtil;

public class ChatController implements ChatListener {

    private LooperExecutor executor;


    private void sendVCardFileBroadcast(final XmppMessage dbMessage, final File file, String participantJid,
                                        final EncryptionController.EncryptionContent messageKeyHolder, final Uri contactURI) {
        //creating random xmpp ID
        String messageId = StanzaIdUtil.newStanzaId();

        final int EncryptionStates = getEncryptionStates(messageKeyHolder);

        //get list of encrypted broadcast Memners with keys
        final ArrayList<BroadCastMember> encryptedMembers = ContactsController.getInstance().getBroadcastMembersWithSessionKeys(participantJid, messageKeyHolder.messageKey);

        dbMessage.broadCastMembers = encryptedMembers;

        //getting non encrypted memebers
        final ArrayList<BroadCastMember> nonEncryptedMembers = nonEncryptedBroadCastMembers(participantJid);

        if (encryptedMembers.size() > 0) {
            //inserting xmpp messages into database for this broadcast
            final ArrayList<XmppMessage> membersMessages = createXmppMessagesForBroadCast(String.valueOf(file.id), encryptedMembers, 17, dbMessage.xmppId);
            XmppMessage.insertMultiple(membersMessages);
            uploadVCardFile(dbMessage, new NewFileController.UploadResponse() {
                @Override
                public void onSuccess(FileResponse fileResponse) {
                    sendMessageBroadcast(fileResponse, file, dbMessage, "vCard",
                            membersMessages, encryptedMembers, EncryptionStates, messageKeyHolder, null, null);
                }
            });
        }

        //send file as non encrypted broaccast
        if (nonEncryptedMembers.size() > 0) {
            //extracting file from URI
            final File nonEncryptedFile = new File();
            ContactStruct contact = FilesController.getInstance().initFileFromVCardURI(nonEncryptedFile, contactURI);
            if (contact.photoBytes != null) {
                //if contact has a photo
                nonEncryptedFile.secondLocalLocation = FilesController.getInstance()
                        .saveFileInInternalStorage(
                                contact.photoBytes,
                                nonEncryptedFile.id,
                                false,
                                FilesController.TransferReason.contactPicture, contact.name.trim());
            }
            //no key applied
            nonEncryptedFile.fileKey = "-1";
            //inserting file into db
            nonEncryptedFile.id = nonEncryptedFile.insert();
            //creating message object to send
            MediaFile mediaFile = new MediaFile(nonEncryptedFile);
            final VcardFile vcardFile = new VcardFile();
            vcardFile.contactName = contact.name;

            if (contact.phoneList != null && contact.phoneList.get(0).data != null) {
                vcardFile.contactNumber = contact.phoneList.get(0).data;
            }

            final XmppMessage myMessage = new XmppMessage(StanzaIdUtil.newStanzaId(), participantJid, UserProfile.loggedInAccount.userNumber.substring(2),
                    String.valueOf(nonEncryptedFile.id), new Date(), 5, 1, 0, 1, 16, null, null, null, null, null, 0, null);
            myMessage.mediaContent = mediaFile;
            myMessage.vcardFile = vcardFile;
            //inserting message into database
            final ArrayList<XmppMessage> nonEncryptedMessages = createXmppMessagesForBroadCast(String.valueOf(nonEncryptedFile.id), nonEncryptedMembers, 6, messageId);
            XmppMessage.insertMultiple(nonEncryptedMessages);

            uploadVCardFile(myMessage, new NewFileController.UploadResponse() {
                @Override
                public void onSuccess(FileResponse fileResponse) {
                    sendFileMessageToBroadCast(nonEncryptedMembers, myMessage, fileResponse,
                            "vCard", nonEncryptedFile, null, null, null);

                }
            });
        }
    }


    private void sendVideoFileBroadcast(final XmppMessage dbMessage, final EncryptionController.EncryptionContent messageKeyHolder,
                                        final VideoEditedInfo videoEditedInfo) {
        //creating random xmpp ID
        String messageId = StanzaIdUtil.newStanzaId();

        final int EncryptionStates = getEncryptionStates(messageKeyHolder);

        //get list of encrypted broadcast Memners with keys
        final ArrayList<BroadCastMember> encryptedMembers = ContactsController.getInstance().getBroadcastMembersWithSessionKeys(dbMessage.participant, messageKeyHolder.messageKey);

        //put encrypted Memebers in database reference
        dbMessage.broadCastMembers = encryptedMembers;

        //get List of non encrypted broadcast members
        final ArrayList<BroadCastMember> nonEncryptedMembers = nonEncryptedBroadCastMembers(dbMessage.participant);

        if (encryptedMembers.size() > 0) {
            //inserting xmpp messages into database for this broadcast
            final ArrayList<XmppMessage> membersMessages = createXmppMessagesForBroadCast(String.valueOf(dbMessage.mediaContent.id), encryptedMembers, 7, dbMessage.xmppId);
            XmppMessage.insertMultiple(membersMessages);
            uploadVideoFile(dbMessage, videoEditedInfo, 1, false, new NewFileController.UploadResponse() {
                @Override
                public void onSuccess(FileResponse fileResponse) {
                    sendMessageBroadcast(fileResponse, dbMessage.mediaContent, dbMessage, "video",
                            membersMessages, encryptedMembers, EncryptionStates, messageKeyHolder, null, null);
                }
            });
        }

        //sending non encrytped message to broadcast
        if (nonEncryptedMembers.size() > 0) {
            final File nonEncryptedFile = new File();
            //putting duplicate file
            nonEncryptedFile.firstLocalLocation = dbMessage.mediaContent.firstLocalLocation;
            //creating small video thumbnail
            nonEncryptedFile.secondLocalLocation = FilesController.getInstance().saveImageThumInInternalStorage(dbMessage.mediaContent.firstLocalLocation,
                    FilesController.TransferReason.sendBroadcastFile, 1, dbMessage.participant);
            nonEncryptedFile.direction = 1;
            nonEncryptedFile.status = 3;
            //setting message type
            nonEncryptedFile.type = 3;
            nonEncryptedFile.fileKey = "-1";
            //inserting file into database
            nonEncryptedFile.id = nonEncryptedFile.insert();
            //creating message object to send
            final XmppMessage myMessage = new XmppMessage(messageId, dbMessage.participant, UserProfile.loggedInAccount.userNumber.substring(2),
                    String.valueOf(nonEncryptedFile.id), new Date(), 5, 1,
                    0, 3, 7, null, null, null, null, null, 0, null);
            myMessage.mediaContent = new MediaFile(nonEncryptedFile);
            final ArrayList<XmppMessage> nonEncryptedMembersMessages = createXmppMessagesForBroadCast(String.valueOf(nonEncryptedFile.id), nonEncryptedMembers, 7, dbMessage.xmppId);
            XmppMessage.insertMultiple(nonEncryptedMembersMessages);
            uploadVideoFile(dbMessage, videoEditedInfo, 1, false, new NewFileController.UploadResponse() {
                @Override
                public void onSuccess(FileResponse fileResponse) {
                    sendFileMessageToBroadCast(nonEncryptedMembers, myMessage, fileResponse,
                            "video", nonEncryptedFile, null, null, null);

                }
            });
        }
    }

    private void sendMessageBroadcast(final FileResponse fileResponse, final File file, final XmppMessage dbMessage,
                                      final String fileType, final ArrayList<XmppMessage> membersMessages,
                                      final ArrayList<BroadCastMember> members, final int EncryptionType, final EncryptionController.EncryptionContent messageKeyHolder,
                                      final String locationX, final String locationY) {

        ArrayList<Member> memberArrayList = new ArrayList<>();
        memberArrayList.addAll(members);

        //checking if encryption is required, otherwise send directly
        if (EncryptionType != 0) {
            //creating private Packet ID for checking on callback
            final String myPacketId = StanzaIdUtil.newStanzaId();
            //registering callback for the generated ID
            XmppManager.getInstance().addGeneratedId(messageKeyHolder.myMessionKey, messageKeyHolder.jid, messageKeyHolder.sessionKey, EncryptionController.broadCast,
                    myPacketId, 3, memberArrayList, new XmppManager.SessionKeyIDCallBack() {
                        @Override
                        public void onReceiveGeneratedKey(String particapantJid, String generatedId, String packetId) {
                            if (myPacketId.equals(packetId)) {
                                //removing the callback once it has been answered
                                XmppManager.getInstance().removeSessionKeyIDCallback(this);
                                EncryptionController.getInstance().onReceiveGeneratedKey(particapantJid, generatedId, 3,
                                        EncryptionController.broadCast, messageKeyHolder.messageKey);
                                //updating broadcast messages in database with generated ID
                                updateBroadcastMessages(membersMessages, generatedId);

                                sendFileMessageToBroadCast(members, dbMessage, fileResponse,
                                        fileType, file, locationX, locationY, generatedId);
                            }
                        }
                    });
        } else {
            sendFileMessageToBroadCast(members, dbMessage, fileResponse,
                    fileType, file, locationX, locationY, messageKeyHolder.generatedID);
        }
    }

    private void sendFileMessageToBroadCast(ArrayList<BroadCastMember> members, XmppMessage dbMessage,
                                            FileResponse fileResponse, String fileType, File file,
                                            String locationX, String locationY, String generatedId) {
        for (BroadCastMember member : members) {
            String format;
            String fileSize;
            if (fileResponse == null) {
                format = "";
                fileSize = "";
            } else {
                format = fileResponse.fileFormat;
                fileSize = fileResponse.fileSize;
            }

            String firstLocation;
            String seconLocation;

            if (dbMessage.mediaContent.type == 2) {
                firstLocation = locationX;
                seconLocation = locationY;
            } else {
                firstLocation = dbMessage.mediaContent.remoteLocation;
                seconLocation = dbMessage.mediaContent.secondRemoteLocation;
            }

            XmppManager.getInstance().sendFileMessage(member.memberId, firstLocation,
                    seconLocation,
                    format, fileSize, dbMessage.xmppId, false, false, fileType,
                    String.valueOf(new Date().getTime()),
                    dbMessage.mediaContent.duration, "0", "0", file.caption, file.title,
                    generatedId);
        }
    }


    private ArrayList<BroadCastMember> nonEncryptedBroadCastMembers(String participantJid) {
        //get all members
        ArrayList<BroadCastMember> allMembers = ContactsController.getInstance().getBroadcastMembersAsParticipants(participantJid);

        ArrayList<BroadCastMember> nonEncryptedMembers = new ArrayList<>();
        //putting that non encrytpted members are separate in a different list

        for (BroadCastMember member : allMembers) {
            Contact contact = ContactsController.getInstance().getContactFromLocalArray(member.memberId);
            if (contact.publicKey == null || contact.publicKey.trim().equals("-1")) {
                nonEncryptedMembers.add(member);
            }
        }

        return nonEncryptedMembers;
    }

    private void updateBroadcastMessages(ArrayList<XmppMessage> broadcastMessages, String generatedId) {
        for (XmppMessage message : broadcastMessages) {
            message.generatedId = generatedId;
            message.encryptionStatusType = 0;
            message.update();
        }
    }

    private void sendLocationGroupOrSingle(final String participantJid, final int messageType, final XmppMessage dbMessage, final boolean isGroup,
                                           final String EncryptionType, int EncryptionStates, final EncryptionController.EncryptionContent messageKeyHolder, final String fileType) {

        String xCoordinates = dbMessage.mediaContent.firstLocalLocation.substring(0, dbMessage.mediaContent.firstLocalLocation.indexOf(","));
        String yCoordinates = dbMessage.mediaContent.firstLocalLocation.substring(dbMessage.mediaContent.firstLocalLocation.indexOf(",") + 1, dbMessage.mediaContent.firstLocalLocation.length());

        if (messageKeyHolder != null && messageKeyHolder.messageKey != null) {
            if (messageKeyHolder.generatedID == null) {
                EncryptionStates = 1;
            }
            xCoordinates = EncryptionController.getInstance().encryptMessage(xCoordinates, messageKeyHolder.messageKey);
            yCoordinates = EncryptionController.getInstance().encryptMessage(yCoordinates, messageKeyHolder.messageKey);
        }

        final String finalY = yCoordinates;
        final String finalX = xCoordinates;

        if (EncryptionStates != 0) {
            //creating private Packet ID for checking on callback
            final String myPacketId = StanzaIdUtil.newStanzaId();
            //registering callback for the generated ID
            //members are passed only in case of group chat
            final ArrayList<Member> groupMembers = new ArrayList<>();
            groupMembers.addAll(ContactsController.getInstance().getGroupMembersWithSessionKeys(participantJid, messageKeyHolder.messageKey));
            XmppManager.getInstance().addGeneratedId(messageKeyHolder.myMessionKey, messageKeyHolder.jid, messageKeyHolder.sessionKey, EncryptionType,
                    myPacketId, messageType, isGroup ? groupMembers : null, new XmppManager.SessionKeyIDCallBack() {
                        @Override
                        public void onReceiveGeneratedKey(String particapantJid, String generatedId, String packetId) {
                            if (myPacketId.equals(packetId)) {
                                //removing the callback once it has been answered
                                XmppManager.getInstance().removeSessionKeyIDCallback(this);
                                //saving generated ID into database
                                dbMessage.generatedId = generatedId;
                                dbMessage.update();
                                EncryptionController.getInstance().onReceiveGeneratedKey(particapantJid, generatedId, messageType, EncryptionType, messageKeyHolder.messageKey);
                                XmppManager.getInstance().sendFileMessage(dbMessage.participant, finalX, finalY, null,
                                        null, dbMessage.xmppId, isGroup, false, fileType,
                                        String.valueOf(new Date().getTime()), null, "0", "0", dbMessage.mediaContent.caption, null, generatedId);
                            }
                        }
                    });
        } else {
            XmppManager.getInstance().sendFileMessage(dbMessage.participant, finalX, finalY, null,
                    null, dbMessage.xmppId, isGroup, false, fileType, String.valueOf(new Date().getTime()),
                    null, "0", "0", null, null, messageKeyHolder.generatedID);
        }
    }


    private void sendMessageGroupOrSingle(final String participantJid, final int messageType, final XmppMessage dbMessage, final boolean isGroup,
                                          final String EncryptionType, int EncryptionStates, final EncryptionController.EncryptionContent messageKeyHolder, final String fileType, FileResponse fileResponse) {
        String format;
        String fileSize;
        if (fileResponse == null) {
            format = dbMessage.mediaContent.format;
            fileSize = dbMessage.mediaContent.fileSize;
        } else {
            format = fileResponse.fileFormat;
            fileSize = fileResponse.fileSize;
        }

        final String finalFormat = format;
        final String finalSize = fileSize;

        if (EncryptionStates != 0) {
            //creating private Packet ID for checking on callback
            final String myPacketId = StanzaIdUtil.newStanzaId();
            //registering callback for the generated ID
            //members are passed only in case of group chat
            final ArrayList<Member> groupMembers = new ArrayList<>();
            groupMembers.addAll(ContactsController.getInstance().getGroupMembersWithSessionKeys(participantJid, messageKeyHolder.messageKey));
            XmppManager.getInstance().addGeneratedId(messageKeyHolder.myMessionKey, messageKeyHolder.jid, messageKeyHolder.sessionKey, EncryptionType,
                    myPacketId, messageType, isGroup ? groupMembers : null, new XmppManager.SessionKeyIDCallBack() {
                        @Override
                        public void onReceiveGeneratedKey(String particapantJid, String generatedId, String packetId) {
                            if (myPacketId.equals(packetId)) {
                                dbMessage.encryptionStatusType = 0;
                                //saving generated ID into database
                                dbMessage.generatedId = generatedId;
                                dbMessage.update();
                                //removing the callback once it has been answered
                                XmppManager.getInstance().removeSessionKeyIDCallback(this);
                                EncryptionController.getInstance().onReceiveGeneratedKey(particapantJid, generatedId, messageType, EncryptionType, messageKeyHolder.messageKey);
                                XmppManager.getInstance().sendFileMessage(dbMessage.participant, dbMessage.mediaContent.remoteLocation, dbMessage.mediaContent.secondRemoteLocation, finalFormat,
                                        finalSize, dbMessage.xmppId, isGroup, false, fileType, String.valueOf(new Date().getTime()),
                                        dbMessage.mediaContent.duration, "0", "0", dbMessage.mediaContent.caption, dbMessage.mediaContent.title, generatedId);
                            }
                        }
                    });
        } else {
            XmppManager.getInstance().sendFileMessage(dbMessage.participant, dbMessage.mediaContent.remoteLocation, dbMessage.mediaContent.secondRemoteLocation, finalFormat,
                    finalSize, dbMessage.xmppId, isGroup, false, fileType, String.valueOf(new Date().getTime()),
                    dbMessage.mediaContent.duration, "0", "0", dbMessage.mediaContent.caption, dbMessage.mediaContent.title, dbMessage.generatedId);
        }
    }

    private String getEncryptionType(int messageType) {
        String encType;
        if (messageType == 2) {
            encType = EncryptionController.groupChat;
        } else if (messageType == 1) {
            encType = EncryptionController.singleChat;

        } else {
            encType = EncryptionController.broadCast;
        }

        return encType;
    }

    public int getEncryptionStates(EncryptionController.EncryptionContent messageKeyHolder) {
        int type = 0;
        if (messageKeyHolder.messageKey != null) {
            if (messageKeyHolder.generatedID == null) {
                type = 1;
            }
        }

        return type;
    }


    public ArrayList<XmppMessage> createXmppMessagesForBroadCast(String body, ArrayList<BroadCastMember> members, int contentType, String broadcastMmessageId) {
        ArrayList<XmppMessage> xmppMessages = new ArrayList<XmppMessage>();

        for (int i = 0; i < members.size(); i++) {
            members.get(i).xmppId = StanzaIdUtil.newStanzaId();

            xmppMessages.add(new XmppMessage(members.get(i).xmppId, members.get(i).memberId, null, body,
                    new Date(), 2, 1,
                    0, 1, contentType, broadcastMmessageId,
                    null, null, null, null, 0, null));
        }

        return xmppMessages;
    }

    public void getArchivedMessagesFrom(final String with, final boolean isGroup, final String messageId, final Boolean getAfter) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    XmppManager.getInstance().retrieveArchivedMessages(with, messageId, isGroup,false,getAfter);
                    Log.normal(" getArchivedMessagesFrom()=== chat contrller");
                }
                catch (Exception exc) {
                    Log.exception(exc);
                }
            }
        });
    }

    public boolean getArchivedMessagesBefore(XmppMessage message, String with, boolean isGroup) {
        String messageId = "";
        if (message != null)
            messageId = message.xmppId;
        boolean retrieveArchivedMessages = false;
        try {
            retrieveArchivedMessages = XmppManager.getInstance().retrieveArchivedMessages(with, messageId, isGroup, true,false);
        }
        catch (Exception exc) {
            Log.exception(exc);
        }
        return retrieveArchivedMessages;
    }


    public int checkDateBubble(ArrayList<XmppMessage> databaseMessages, ArrayList<XmppMessage> modifiedList) {

        int UnReadIndex = -1;
        int arrayListSize = databaseMessages.size();

        /////
        // Put date Bubble among messages
        ////

        for (int i = 0; i < arrayListSize; i++) {
            XmppMessage dbMessage = databaseMessages.get(i);
            dbMessage.modifyMessageVariables();
            modifiedList.add(dbMessage);

            if (i == arrayListSize - 1) {
                XmppMessage xmppMessage = new XmppMessage();
                String stringDate = Utils.compareWithCurrentDate(dbMessage.date);
                if (!stringDate.equals("")) {
                    xmppMessage.stringDate = stringDate;
                } else {
                    xmppMessage.stringDate = BlaBlaService.formatterDate.format(dbMessage.date);
                }

                xmppMessage.date = dbMessage.date;
                modifiedList.add(xmppMessage);

                if (dbMessage.readStatus == 0) {
                    XmppMessage xmppMessage1 = new XmppMessage();
                    xmppMessage1.contentType = 15;
                    xmppMessage1.isEvent = true;
                    xmppMessage1.date = dbMessage.date;
                    modifiedList.add(xmppMessage1);
                    UnReadIndex = (databaseMessages.size() - i);
                }

            } else {

                Date previousDate = databaseMessages.get(i + 1).date;
                int previousRead = databaseMessages.get(i + 1).readStatus;
                int previouscontentType = databaseMessages.get(i + 1).contentType;

                if (Utils.getZeroTimeDate(dbMessage.date).after(Utils.getZeroTimeDate(previousDate))) {
                    XmppMessage xmppMessage = new XmppMessage();
                    String stringDate = Utils.compareWithCurrentDate(dbMessage.date);
                    if (!stringDate.equals("")) {
                        xmppMessage.stringDate = stringDate;
                    } else {
                        xmppMessage.stringDate = BlaBlaService.formatterDate.format(dbMessage.date);
                    }

                    xmppMessage.date = dbMessage.date;
                    modifiedList.add(xmppMessage);
                }


                if ((dbMessage.readStatus == 0)
                        && previousRead == 1
                        && (previouscontentType <= 7
                        || previouscontentType >= 14)) {
                    XmppMessage xmppMessage2 = new XmppMessage();
                    xmppMessage2.contentType = 15;
                    xmppMessage2.isEvent = true;
                    xmppMessage2.date = dbMessage.date;
                    modifiedList.add(xmppMessage2);
                    UnReadIndex = (databaseMessages.size() - i);

                }
            }
        }

        return UnReadIndex;
    }

    public int processMessagesBeforeDrawing(ArrayList<XmppMessage> baseMessages, ArrayList<XmppMessage> modifiedList) {
        // adding date and unread bubbles
        int unreadPosition = checkDateBubble(baseMessages, modifiedList);

        // empty check
        if (!modifiedList.isEmpty()) {
            if (modifiedList.get(0).isGroup != 2) {
                for (int i = 0; i < modifiedList.size() - 1; i++) {
                    // break if type index reached
                    if (modifiedList.get(i).type == 1)
                        break;

                    if (modifiedList.get(i).deliveryStatus == 2 && !modifiedList.get(i).isEvent) {
                        XmppMessage seenMessage = new XmppMessage();
                        seenMessage.date = modifiedList.get(i).date;
                        seenMessage.type = 1;
                        seenMessage.isGroup = 1;
                        seenMessage.contentType = 20;
                        seenMessage.ParticipantObject = modifiedList.get(i).ParticipantObject;
                        seenMessage.isEvent = true;

                        modifiedList.add(i, seenMessage);
                        break;
                    }
                }
            }
        }

        return unreadPosition;
    }


}
