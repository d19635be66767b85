package com.mitevan.controller.ChatController;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.NewFileController;
import com.mitevan.controller.XmppManager;
import com.mitevan.controller.security.EncryptionController;
import com.mitevan.model.BroadCastMember;
import com.mitevan.model.File;
import com.mitevan.model.MediaFile;
import com.mitevan.model.Member;
import com.mitevan.model.RecentChat;
import com.mitevan.model.UserProfile;
import com.mitevan.model.WebservicesModel.FileResponse;
import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.utilities.video.VideoEditedInfo;

import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.io.FilenameUtils;
import org.jivesoftware.smack.packet.id.StanzaIdUtil;

/**
 * Sends text, image, audio, voice and video messages to a single participant, a group (MessageType
 * 2) or a broadcast (MessageType 3). Each send stores the message locally, then encrypts and
 * uploads or sends it.
 */
public class ChatController implements ChatListener {

    private Context context;

    /**
     * Returns the stored XmppMessage, or null if any step throws. When addToDataBase is false,
     * msgId is reused and nothing new is inserted, so the caller is resending an existing row.
     */
    public XmppMessage sendMessage(String message, String participant, final String msgId
            , final boolean addToDataBase, final int MessageType
            , ArrayList<BroadCastMember> broadCastMembers, boolean forwardOrBroadCast) {
        try {
            // A fresh stanza id is made only for a new row. A resend must keep msgId so it matches
            // the message already stored.
            String messageId = addToDataBase ? StanzaIdUtil.newStanzaId() : msgId;
            // Only MessageType 2 is treated as a group. That choice decides whether group members
            // are passed when the key id is requested.
            boolean isGroup = MessageType == 2;

            EncryptionController.EncryptionContent messageKeyHolder = EncryptionController.getInstance().checkParticipantSessionKey(participant, MessageType, null);
            final int encryptionStates = getEncryptionStates(messageKeyHolder);
            final String encryptionType = getEncryptionType(MessageType);
            String signedHashedMessage = "";
            String encryptedMessage = message;
            // Without a message key the text is sent as plain text with an empty signature. The
            // stored copy always keeps the plain text in either case.
            if (messageKeyHolder != null && messageKeyHolder.messageKey != null) {
                signedHashedMessage = EncryptionController.getInstance().signHashedMessage(message, UserProfile.loggedInAccount.privateKey);
                encryptedMessage = EncryptionController.getInstance().encryptMessage(message, messageKeyHolder.messageKey);
            }
            // In group messages the sender is the logged-in user's number with its first two
            // characters dropped. Other message types store a null sender.
            String sender = MessageType == 2 ? UserProfile.loggedInAccount.userNumber.substring(2) : null;
            // The stored row keeps the unencrypted body. The encrypted text exists only in the
            // outgoing stanza.
            final XmppMessage dbMessage = new XmppMessage(messageId, participant, sender, message, new Date(), 5, 1, 0, MessageType, 1, null, null, null, null, null, encryptionStates, messageKeyHolder.generatedID);
            final String finalSignedHashedMessage = signedHashedMessage;
            // Insertion and the recent-chat update happen before any network work. The message is
            // listed even if sending later fails.
            if (addToDataBase) {
                dbMessage.insert();
                addToRecentChat(dbMessage, RecentChat.RecentType.sentMessage, MessageType, forwardOrBroadCast);
            }
            final String finalEncryptedMessage = encryptedMessage;
            // Broadcast text goes through its own path and never waits for a generated session key
            // id.
            if (MessageType == 3) {
                sendTextMessageBroadcast(dbMessage, participant, messageKeyHolder, message, encryptedMessage, signedHashedMessage);

            } else {
                // A nonzero encryption state means the participant has no usable key id yet. The
                // text is held until the server returns one.
                if (encryptionStates != 0) {
                    // the session key id has to be generated before the text can be sent
                    final String myPacketId = StanzaIdUtil.newStanzaId();
                    final XmppMessage finalDbMessage = dbMessage;
                    ArrayList<Member> groupMembers = new ArrayList<Member>();
                    groupMembers.addAll(ContactsController.getInstance().getGroupMembersWithSessionKeys(participant, messageKeyHolder.messageKey));
                    // Group members are passed only for groups. For one-to-one chats the list is
                    // built but null is sent.
                    XmppManager.getInstance().addGeneratedId(messageKeyHolder.myMessionKey, messageKeyHolder.jid, messageKeyHolder.sessionKey, encryptionType, myPacketId, MessageType, isGroup ? groupMembers : null, new XmppManager.SessionKeyIDCallBack() {
                        @Override
                        public void onReceiveGeneratedKey(String particapantJid, String generatedId, String packetId) {
                            // Replies to other requests reach this callback too and are ignored.
                            // Only the matching packet id continues the send.
                            if (myPacketId.equals(packetId)) {
                                // The callback removes itself first, so a repeated reply cannot
                                // send the text twice.
                                XmppManager.getInstance().removeSessionKeyIDCallback(this);
                                EncryptionController.getInstance().onReceiveGeneratedKey(particapantJid, generatedId, MessageType, encryptionType, messageKeyHolder.messageKey);
                                // The row is marked with state 0 and the new key id before
                                // sending. The stored message then matches what goes out.
                                finalDbMessage.encryptionStatusType = 0;
                                finalDbMessage.generatedId = generatedId;
                                finalDbMessage.update();
                                // The generated id from the reply replaces the holder's id, which
                                // was still unset when the request was made.
                                sendTextMessageToServer(message, participant, MessageType, broadCastMembers, generatedId, messageId, finalEncryptedMessage, finalSignedHashedMessage);
                            }
                        }
                    });
                } else {
                    sendTextMessageToServer(message, participant, MessageType, broadCastMembers, messageKeyHolder.generatedID, messageId, encryptedMessage, signedHashedMessage);

                }
            }
            return dbMessage;
        } catch (Exception e) {
            Log.exception(e);
            return null;
        }
    }

    /**
     * When pendingMessage is given, its body holds the File id as a decimal string.
     * Integer.valueOf throws on any other body.
     */
    public XmppMessage sendImageFileMessage(final String participant, final String fileLocation, final int MessageType, XmppMessage pendingMessage) {
        File file = null;
        if (pendingMessage != null) {
            file = File.getFileById(Integer.valueOf(pendingMessage.body));
        }
        // A resend reuses the file's stored key, so an upload that was already encrypted keeps the
        // same key.
        EncryptionController.EncryptionContent messageKeyHolder = EncryptionController.getInstance().checkParticipantSessionKey(participant, MessageType, file == null ? null : file.fileKey);
        final boolean isGroup = MessageType == 2;
        final String EncryptionType = getEncryptionType(MessageType);
        final int encryptionStates = getEncryptionStates(messageKeyHolder);
        if (pendingMessage != null) {
            // A pending file with status 3, 0 or 6 on a message whose type is not 1 is reset to
            // outgoing status 3 and uploaded again.
            if (pendingMessage.type != 1 && file != null && (file.status == 3 || file.status == 0 || file.status == 6)) {
                file.direction = 1;
                file.status = 3;
            } else {
                // A pending upload that already finished (media status 1) skips the upload and
                // only sends the message stanza.
                if (pendingMessage.mediaContent.status == 1) {
                    sendMessageGroupOrSingle(participant, MessageType, pendingMessage, isGroup, EncryptionType, encryptionStates, messageKeyHolder, "image", null);
                }
            }
        } else {
            file = new File();
            file.firstLocalLocation = fileLocation;

            // The thumbnail is made from the path under the sd-card directory. fileLocation is
            // therefore relative to that directory.
            file.secondLocalLocation = FilesController.getInstance().saveImageThumInInternalStorage(FilesController.sdCardDirectory + fileLocation, FilesController.TransferReason.sendBroadcastFile, 3, participant);

            file.direction = 1;
            file.status = 3;
            file.type = 3;
            file.fileKey = messageKeyHolder.messageKey;
        }
        String messageId = StanzaIdUtil.newStanzaId();
        final XmppMessage dbMessage;
        if (pendingMessage == null) {
            // insert returns the new row id. The message body stores that id as text, and resends
            // parse it back.
            file.id = file.insert();
            String sender = isGroup ? UserProfile.loggedInAccount.userNumber.substring(2) : null;
            dbMessage = new XmppMessage(messageId, participant, sender, String.valueOf(file.id), new Date(), 5, 1, 0, MessageType, 6, null, null, null, null, null, encryptionStates, messageKeyHolder.generatedID);
            dbMessage.mediaContent = new MediaFile(file);
            dbMessage.insert();
            addToRecentChat(dbMessage, RecentChat.RecentType.sentMessage, MessageType, false);
        } else {
            dbMessage = pendingMessage;
            dbMessage.mediaContent = new MediaFile(file);
            // A media record that has already finished uploading is not written back, so its
            // remote data is kept.
            if (dbMessage.mediaContent.status != 1) {
                dbMessage.mediaContent.update();
            }
        }

        if (MessageType == 3) {
            sendImageFileBroadcast(dbMessage, file, participant, messageKeyHolder, fileLocation);
        } else {
            // The upload runs only when the media is not at status 1. A finished pending file was
            // already sent above.
            if (dbMessage.mediaContent.status != 1) {
                final boolean finalIsGroup = isGroup;
                uploadImageFile(dbMessage, new NewFileController.UploadResponse() {

                    @Override
                    public void onSuccess(FileResponse fileResponse) {
                        sendMessageGroupOrSingle(participant, MessageType, dbMessage, finalIsGroup, EncryptionType, encryptionStates, messageKeyHolder, "image", fileResponse);
                    }


                });
            }
        }
        return dbMessage;
    }

    public XmppMessage sendAudioFileMessage(final String participant, final String filePath, final Uri postURI, final int MessageType, XmppMessage pendingMessage) {

        File file = null;
        if (pendingMessage != null) {
            file = File.getFileById(Integer.valueOf(pendingMessage.body));
        }
        EncryptionController.EncryptionContent messageKeyHolder = EncryptionController.getInstance().checkParticipantSessionKey(participant, MessageType, file == null ? null : file.fileKey);
        final boolean isGroup = MessageType == 2;
        final String EncryptionType = getEncryptionType(MessageType);
        final int encryptionStates = getEncryptionStates(messageKeyHolder);
        if (pendingMessage != null) {
            if (pendingMessage.type != 1 && file != null && (file.status == 3 || file.status == 0 || file.status == 6)) {
                file.direction = 1;
                file.status = 3;
            } else {
                if (pendingMessage.mediaContent.status == 1) {
                    sendMessageGroupOrSingle(participant, MessageType, pendingMessage, isGroup, EncryptionType, encryptionStates, messageKeyHolder, "audio", null);
                }
            }
        } else {
            file = new File();
            file.firstLocalLocation = filePath;
            file.secondLocalLocation = postURI.getPath();
            file.direction = 1;
            file.status = 3;
            file.type = 0;
            // The size is stored as a string of the byte length. A missing file gives "0".
            file.fileSize = String.valueOf(new java.io.File(filePath).length());

            String fileName = AndroidUtilities.getFileName(postURI, context);
            file.title = FilenameUtils.getBaseName(fileName);
            file.format = FilenameUtils.getExtension(fileName);
            file.fileKey = messageKeyHolder.messageKey;

        }
        String messageId = StanzaIdUtil.newStanzaId();
        final XmppMessage dbMessage;
        // Files whose extension is not accepted as audio return null before anything is inserted
        // or sent. A pending message with such a file also returns null.
        if (file != null && !isAudioFile(file.format)) {
            return null;
        } else {
            if (pendingMessage == null) {
                file.id = file.insert();
                String sender = isGroup ? UserProfile.loggedInAccount.userNumber.substring(2) : null;
                dbMessage = new XmppMessage(messageId, participant, sender, String.valueOf(file.id), new Date(), 5, 1, 0, MessageType, 5, null, null, null, null, null, encryptionStates, messageKeyHolder.generatedID);
                dbMessage.mediaContent = new MediaFile(file);
                dbMessage.insert();
                addToRecentChat(dbMessage, RecentChat.RecentType.sentMessage, MessageType, false);
            } else {
                dbMessage = pendingMessage;
                dbMessage.mediaContent = new MediaFile(file);
                if (dbMessage.mediaContent.status != 1) {
                    dbMessage.mediaContent.update();
                }
            }

            // Audio is uploaded again even for a pending message that was already sent above.
            // Unlike images, there is no status check here.
            if (MessageType == 3) {
                sendAudioFileBroadcast(dbMessage, file, participant, messageKeyHolder, filePath, postURI);
            } else {
                final boolean finalIsGroup = isGroup;
                uploadAudioMessage(dbMessage, new NewFileController.UploadResponse() {
                    @Override
                    public void onSuccess(FileResponse fileResponse) {
                        sendMessageGroupOrSingle(participant, MessageType, dbMessage, finalIsGroup, EncryptionType, encryptionStates, messageKeyHolder, "audio", fileResponse);

                    }

                });
            }
        }
        return dbMessage;
    }

    public XmppMessage sendVoiceMessageFile(final String participant, final String fileLocation, final int MessageType, XmppMessage pendingMessage) {
        File file = null;
        if (pendingMessage != null) {
            file = File.getFileById(Integer.valueOf(pendingMessage.body));
        }
        EncryptionController.EncryptionContent messageKeyHolder = EncryptionController.getInstance().checkParticipantSessionKey(participant, MessageType, file == null ? null : file.fileKey);
        final boolean isGroup = MessageType == 2;
        final String EncryptionType = getEncryptionType(MessageType);
        final int encryptionStates = getEncryptionStates(messageKeyHolder);

        if (pendingMessage != null) {
            if (pendingMessage.type != 1 && file != null && (file.status == 3 || file.status == 0 || file.status == 6)) {
                file.direction = 1;
                file.status = 3;
            } else {
                if (pendingMessage.mediaContent != null && pendingMessage.mediaContent.status == 1) {
                    sendMessageGroupOrSingle(participant, MessageType, pendingMessage, isGroup, EncryptionType, encryptionStates, messageKeyHolder, "voiceMessage", null);
                }
            }
        } else {
            file = new File();
            file.firstLocalLocation = fileLocation;
            file.fileKey = messageKeyHolder.messageKey;
            file.direction = 1;
            file.type = 6;
            file.status = 3;
            // The size is read from disk at send time. It must be set before the row is inserted.
            file.fileSize = String.valueOf(new java.io.File(fileLocation).length());

            MediaPlayer mp = new MediaPlayer();
            mp.reset();
            file.getDuration();
            file.id = file.insert();


        }
        String messageId = StanzaIdUtil.newStanzaId();
        final XmppMessage dbMessage;
        if (pendingMessage == null) {
            file.id = file.insert();
            String sender = isGroup ? UserProfile.loggedInAccount.userNumber.substring(2) : null;
            dbMessage = new XmppMessage(messageId, participant, sender, String.valueOf(file.id), new Date(), 5, 1, 0, MessageType, 17, null, null, null, null, null, encryptionStates, messageKeyHolder.generatedID);
            dbMessage.mediaContent = new MediaFile(file);
            dbMessage.insert();
            addToRecentChat(dbMessage, RecentChat.RecentType.sentMessage, MessageType, false);


        } else {
            dbMessage = pendingMessage;
            dbMessage.mediaContent = new MediaFile(file);
            if (dbMessage.mediaContent.status != 1) {
                dbMessage.mediaContent.update();
            }
        }
        if (MessageType == 3) {
            sendVoiceFileBroadcast(dbMessage, file, participant, messageKeyHolder, fileLocation);
        } else {
            final boolean finalIsGroup = isGroup;
            uploadVoiceMessage(dbMessage, new NewFileController.UploadResponse() {
                @Override
                public void onSuccess(FileResponse fileResponse) {
                    sendMessageGroupOrSingle(participant, MessageType, dbMessage, finalIsGroup, EncryptionType, encryptionStates, messageKeyHolder, "voiceMessage", fileResponse);
                }

            });
        }
        return dbMessage;
    }

    public XmppMessage sendVideoMessage(final String participant, File videoFile, final int messageType, VideoEditedInfo info, XmppMessage pendingMessage) {
        final boolean isGroup = messageType == 2;
        EncryptionController.EncryptionContent messageKeyHolder;
        String fileKey = null;
        if (pendingMessage != null) {
            // For a resend, the key comes from the pending message's media record, not from a File
            // lookup.
            fileKey = pendingMessage.mediaContent.fileKey;
        }
        messageKeyHolder = EncryptionController.getInstance().checkParticipantSessionKey(participant, messageType, fileKey);
        EncryptionController.EncryptionContent finalMessageKeyHolder = messageKeyHolder;
        final String EncryptionType = getEncryptionType(messageType);
        final int encryptionStates = getEncryptionStates(finalMessageKeyHolder);
        // The encryption state and IQ type are copied into the holder. The upload callback then
        // reads them from the holder, not from the method's locals.
        messageKeyHolder.encryptionTYpe = encryptionStates;
        messageKeyHolder.iqType = EncryptionType;
        if (pendingMessage != null) {
            if (pendingMessage.type != 1 && videoFile != null && (videoFile.status == 3 || videoFile.status == 0 || videoFile.status == 6)) {
                videoFile.direction = 1;
                videoFile.status = 3;
            } else {
                if (pendingMessage.mediaContent.status == 1) {
                    sendMessageGroupOrSingle(participant, messageType, pendingMessage, isGroup, EncryptionType, encryptionStates, finalMessageKeyHolder, "video", null);
                }
            }
        }

        String messageId = StanzaIdUtil.newStanzaId();
        final XmppMessage dbMessage;
        if (pendingMessage == null) {
            String sender = messageType == 2 ? UserProfile.loggedInAccount.userNumber.substring(2) : null;
            // Here the video File is expected to already have an id, because the message body is
            // built from videoFile.id before any insert in this method.
            dbMessage = new XmppMessage(messageId, participant, sender, String.valueOf(videoFile.id), new Date(), 5, 1, 0, messageType, 7, null, null, null, null, null, encryptionStates, finalMessageKeyHolder.generatedID);
            // The key is set on the file before the MediaFile is built, so the stored media record
            // carries it.
            videoFile.fileKey = finalMessageKeyHolder.messageKey;
            dbMessage.mediaContent = new MediaFile(videoFile);
            dbMessage.insert();
            addToRecentChat(dbMessage, RecentChat.RecentType.sentMessage, messageType, false);

        } else {
            dbMessage = pendingMessage;
            dbMessage.mediaContent = new MediaFile(videoFile);
            if (dbMessage.mediaContent.status != 1) {
                dbMessage.mediaContent.update();
            }
        }
        // Edit info is stored only when flagged, and after the file id is known. It is linked to
        // the file through fileId.
        if (videoFile != null && info != null && info.addToDatabase) {
            info.fileId = videoFile.id;
            info.insert();
        }

        if (messageType == 3) {
            sendVideoFileBroadcast(dbMessage, finalMessageKeyHolder, info);
        } else {
            final boolean finalIsGroup = isGroup;
            // The fourth argument is passed as false. Upload failures are ignored because onFailed
            // is empty.
            uploadVideoFile(dbMessage, info, messageType, false, new NewFileController.UploadResponse() {
                @Override
                public void onSuccess(FileResponse fileResponse) {
                    // An encrypted video waits for a generated key id, the same way text does in
                    // sendMessage. The upload has already finished at this point.
                    if (finalMessageKeyHolder.encryptionTYpe != 0) {
                        // the session key id has to be generated before the file message can be sent
                        final String myPacketId = StanzaIdUtil.newStanzaId();
                        ArrayList<Member> groupMembers = new ArrayList<Member>();
                        groupMembers.addAll(ContactsController.getInstance().getGroupMembersWithSessionKeys(dbMessage.participant, finalMessageKeyHolder.messageKey));
                        XmppManager.getInstance().addGeneratedId(finalMessageKeyHolder.myMessionKey, finalMessageKeyHolder.jid, finalMessageKeyHolder.sessionKey, finalMessageKeyHolder.iqType, myPacketId, messageType, messageType == 2 ? groupMembers : null, new XmppManager.SessionKeyIDCallBack() {
                            @Override
                            public void onReceiveGeneratedKey(String particapantJid, String generatedId, String packetId) {
                                // Only the reply to this request's packet id is handled. The
                                // callback then removes itself so the file message is sent once.
                                if (myPacketId.equals(packetId)) {
                                    XmppManager.getInstance().removeSessionKeyIDCallback(this);
                                    // The message type is passed as the literal 3 here, not
                                    // messageType.
                                    EncryptionController.getInstance().onReceiveGeneratedKey(particapantJid, generatedId, 3, finalMessageKeyHolder.iqType, finalMessageKeyHolder.messageKey);
                                    dbMessage.generatedId = generatedId;
                                    dbMessage.encryptionStatusType = 0;
                                    dbMessage.update();
                                    // "0", "0" and the nulls are the fixed values used for video
                                    // in this call. The format is always sent as "MP4".
                                    XmppManager.getInstance().sendFileMessage(dbMessage.participant, dbMessage.mediaContent.remoteLocation
                                            , dbMessage.mediaContent.secondRemoteLocation, "MP4", dbMessage.mediaContent.fileSize
                                            , dbMessage.xmppId, finalIsGroup, false, "video"
                                            , dbMessage.mediaContent.remoteImageId, dbMessage.mediaContent.duration, "0"
                                            , "0", null, null, generatedId);
                                }
                            }
                        });
                    } else {
                        XmppManager.getInstance().sendFileMessage(dbMessage.participant, dbMessage.mediaContent.remoteLocation
                                , dbMessage.mediaContent.secondRemoteLocation, "MP4", dbMessage.mediaContent.fileSize
                                , dbMessage.xmppId, finalIsGroup, false, "video"
                                , dbMessage.mediaContent.remoteImageId, dbMessage.mediaContent.duration, "0"
                                , "0", null, null, finalMessageKeyHolder.generatedID);
                    }
                    // The upload-complete notice is posted as soon as the upload succeeds. When
                    // the key id is still pending, this happens before the file message is
                    // actually sent.
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedUploadComplete, true, dbMessage.participant, dbMessage.mediaContent);

                }

                @Override
                public void onFailed(String failedString) {
                }

            });
        }

        return dbMessage;
    }


}
