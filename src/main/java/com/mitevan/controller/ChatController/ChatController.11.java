package com.mitevan.controller.ChatController;

import com.mitevan.controller.FilesController;
import com.mitevan.controller.NewFileController;
import com.mitevan.controller.WebserviceController;
import com.mitevan.controller.XmppManager;
import com.mitevan.controller.security.EncryptionController;
import com.mitevan.model.File;
import com.mitevan.model.MediaFile;
import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.LocationGeocode;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import org.jivesoftware.smack.packet.id.StanzaIdUtil;
import org.jivesoftware.smackx.FilesModule.ReceiveFileMessageEvent;
import org.jivesoftware.smackx.SessionKeysId.GetSessionKeyEvent;
import org.jivesoftware.smackx.chatstates.ChatState;

public class ChatController implements ChatListener{
    public ArrayList<ChatViewListener> listeners = new ArrayList<ChatViewListener>();

    private HashMap<String, ArrayList<String>> isRecordingMembers = new HashMap<String, ArrayList<String>>();
    private HashMap<String, ArrayList<String>> isTypingMembers = new HashMap<String, ArrayList<String>>();
    
    private Timer timer = new Timer();

    @Override
    public void onReceiveGroupChatStatus(final String groupJid, ChatState type, final String from) {
        ArrayList<String> newMembers = new ArrayList<String>();
        ChatState tempStatus = type;
        if(type == ChatState.composing){
            ArrayList<String> members = isTypingMembers.get(groupJid);
            if(members == null){
                newMembers.add(from);
            }else{
                for(int i = 0; i< members.size(); i++){
                    if(!members.get(i).equals(from)) newMembers.add(members.get(i));
                }
                newMembers.add(from);
            }
            isTypingMembers.put(groupJid, newMembers);
        }else if(type == ChatState.active){
            ArrayList<String> members = isTypingMembers.get(groupJid);
            if(members == null) newMembers = null;
            else {
                for (int i = 0; i < members.size(); i++) {
                    if (!members.get(i).equals(from)) newMembers.add(members.get(i));
                }
            }
            if(newMembers != null && newMembers.size() >0){
                isTypingMembers.put(groupJid, newMembers);
            }else{
                isTypingMembers.remove(groupJid);
            }
            tempStatus = ChatState.composing;

        }else if(type == ChatState.recording){
            ArrayList<String> members = isRecordingMembers.get(groupJid);
            if(members == null){
                newMembers.add(from);
            }else{
                for(int i=0; i<members.size(); i++){
                    if(!members.get(i).equals(from)) newMembers.add(members.get(i));
                }
                newMembers.add(from);
            }
            isRecordingMembers.put(groupJid, newMembers);
        }else if(type == ChatState.stopRecording){
            ArrayList<String> members = isRecordingMembers.get(groupJid);
            if(members == null) newMembers = null;
            else {
                for (int i = 0; i < members.size(); i++) {
                    if (!members.get(i).equals(from)) newMembers.add(members.get(i));
                }
            }
            if(newMembers != null && newMembers.size() >0){
                isRecordingMembers.put(groupJid, newMembers);
            }else{
                isRecordingMembers.remove(groupJid);
            }
            tempStatus = ChatState.recording;
        }
        resetGroupTyping(groupJid, from);
        for(int i=0; i<listeners.size(); i++){
            listeners.get(i).onReceiveGroupChatState(groupJid, tempStatus, newMembers );
        }
    }

    public void resetGroupTyping(final String groupJid, final String from){
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try{
                    //remove the user from the is typing array
                    onReceiveGroupChatStatus(groupJid, ChatState.active, from);
                }catch (Exception exc){
                    Log.exception(exc);
                }
            }
        }, 10*1000);
    }

    public void sendGroupChatStatus(String groupJid, ChatState type){
        XmppManager.getInstance().sendGroupChatStatus(groupJid, type);
    }

    
    public XmppMessage onReceiveImage(XmppMessage message, ReceiveFileMessageEvent receiveFileMessageEvent){
        String fileSize = receiveFileMessageEvent.fileSize;
        String firstLocation = receiveFileMessageEvent.firstLocation;
        String secondLocation = receiveFileMessageEvent.secondLocation;
        String fileId = receiveFileMessageEvent.fileId;

        File file = new File(3,fileId, 0, 0, null, null, firstLocation, secondLocation, fileSize, null, null, 0,null,null,"");
        file.id = file.insert();

        MediaFile mediaFile = new MediaFile(file);
        message.body = String.valueOf(file.id);
        message.mediaContent = mediaFile;

        return message;
    }

    
    public XmppMessage onReceiveVideo(XmppMessage message, ReceiveFileMessageEvent receiveFileMessageEvent){
        String fileSize = receiveFileMessageEvent.fileSize;
        String firstLocation = receiveFileMessageEvent.firstLocation;
        String secondLocation = receiveFileMessageEvent.secondLocation;
        String fileId = receiveFileMessageEvent.fileId;
        String stringDuration = receiveFileMessageEvent.duration;
        if(stringDuration != null && !stringDuration.equals("") && !stringDuration.equals("null") && !stringDuration.contains(":")){
            long duration = Math.round(Float.valueOf(stringDuration));
            if(duration < 1000){
                stringDuration = String.valueOf(1000 * duration);
            }else{
                stringDuration = String.valueOf(duration);
            }
        }

        File file = new File(1,fileId, 0, 0, null, null, firstLocation, secondLocation, fileSize, stringDuration, null, 0,null,null,"");
        file.id = file.insert();

        MediaFile mediaFile = new MediaFile(file);
        message.body = String.valueOf(mediaFile.id);
        message.mediaContent = mediaFile;

        return message;
    }

    
    public XmppMessage onReceiveAudio(XmppMessage message, ReceiveFileMessageEvent receiveFileMessageEvent){
        String fileSize = receiveFileMessageEvent.fileSize;
        String firstLocation = receiveFileMessageEvent.firstLocation;
        String fileId = receiveFileMessageEvent.fileId;
        String stringDuration = receiveFileMessageEvent.duration;
        String format = receiveFileMessageEvent.fileFormat;
        String title = receiveFileMessageEvent.name;
        if(stringDuration != null && !stringDuration.equals("") && !stringDuration.equals("null") && !stringDuration.contains(":")){
            long duration = Math.round(Float.valueOf(stringDuration));
            if(duration < 1000){
                stringDuration = String.valueOf(1000 * duration);
            }else{
                stringDuration = String.valueOf(duration);
            }
        }

        File file = new File(0,fileId, 0, 0, null, null, firstLocation, null, fileSize, stringDuration, null, 0,title,format,"");
        file.id = file.insert();

        MediaFile mediaFile = new MediaFile(file);
        message.mediaContent = mediaFile;
        message.body = String.valueOf(mediaFile.id);

        return message;
    }

    
    public XmppMessage onReceiveVoiceMessage(XmppMessage message, ReceiveFileMessageEvent receiveFileMessageEvent){
        String fileSize = receiveFileMessageEvent.fileSize;
        String firstLocation = receiveFileMessageEvent.firstLocation;
        String fileId = receiveFileMessageEvent.fileId;
        String stringDuration = receiveFileMessageEvent.duration;
        if(stringDuration != null && !stringDuration.equals("") && !stringDuration.equals("null") && !stringDuration.contains(":")){
            long duration = Math.round(Float.valueOf(stringDuration));
            if(duration < 1000){
                stringDuration = String.valueOf(1000 * duration);
            }else{
                stringDuration = String.valueOf(duration);
            }
        }

        File file = new File(6,fileId, 0, 0, null, null, firstLocation, null, fileSize, stringDuration, null, 0,null, null,"");
        file.id = file.insert();

        MediaFile mediaFile = new MediaFile(file);
        message.body = String.valueOf(mediaFile.id);
        message.mediaContent = mediaFile;

        return message;
    }

    
    public XmppMessage onReceiveVcard(XmppMessage message, ReceiveFileMessageEvent receiveFileMessageEvent){
        String fileSize = receiveFileMessageEvent.fileSize;
        String firstLocation = receiveFileMessageEvent.firstLocation;
        String fileId = receiveFileMessageEvent.fileId;

        File file = new File(5,fileId, 0, 0, null, null, firstLocation, null, fileSize, null, null, 0,null, null,"");
        file.id = file.insert();

        MediaFile mediaFile = new MediaFile(file);
        message.body = String.valueOf(mediaFile.id);
        message.mediaContent = mediaFile;

        return message;
    }

    
    public void onReceiveLocation(final XmppMessage message, final ReceiveFileMessageEvent receiveFileMessageEvent, final boolean online){
        final EncryptionController.EncryptionContent messageKeyHolder = EncryptionController.getInstance().getMessageKeyFromGid(message.generatedId, message.participant);
       
        File file = new File(2,receiveFileMessageEvent.fileId, 0, 0, null, null, null, null, null, null, null, 0,null, null, null);
        file.id = file.insert();
        final MediaFile mediaFile = new MediaFile(file);
        message.mediaContent = mediaFile;
        message.body = String.valueOf(mediaFile.id);
        message.encryptionStatusType = 0;
     
        message.insert();
        if(messageKeyHolder.messageKey == null){
            final String myPacketId = StanzaIdUtil.newStanzaId();
            ArrayList<String> ids = new ArrayList<String>();
            ids.add(message.generatedId);
            XmppManager.getInstance().getSessionKey(myPacketId, ids, new XmppManager.SessionKeyCallBack() {
                @Override
                public void onReceiveSessionKey(GetSessionKeyEvent sessionKeysObject) {
                    if(myPacketId.equals(sessionKeysObject.getStanzaId())){
                        XmppManager.getInstance().removeSessionKeyCallback(this);
                        HashMap<String, Boolean> results = EncryptionController.getInstance().onReceiveSessionKey(sessionKeysObject);
                        if(results.get(message.generatedId)){
                            String firstLocation = decryptLocationMessage(message, receiveFileMessageEvent.firstLocation);
                            String secondLocation = decryptLocationMessage(message, receiveFileMessageEvent.secondLocation);
                            final String caption = LocationGeocode.getAddressFromCoordinates(firstLocation + "," + secondLocation);
                            final String locationImagePath = WebserviceController.getInstance().getLocationImage(firstLocation + "," + secondLocation, message.xmppId);
                        
                            message.mediaContent.status = 1;
                            message.mediaContent.caption = caption;
                            message.mediaContent.firstLocalLocation = firstLocation + "," + secondLocation;
                            message.mediaContent.secondLocalLocation = locationImagePath;
                            message.mediaContent.update();
                            message.update();
                            NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceiveDownloadComplete, message);

                        } else {
                            message.delete();
                            mediaFile.delete();
                        }
                    }
                }
            });
        } else {
            String firstLocation = decryptLocationMessage(message, receiveFileMessageEvent.firstLocation);
            String secondLocation = decryptLocationMessage(message, receiveFileMessageEvent.secondLocation);
            final String caption = LocationGeocode.getAddressFromCoordinates(firstLocation + "," + secondLocation);
            final String locationImagePath = WebserviceController.getInstance().getLocationImage(firstLocation + "," + secondLocation, message.xmppId);

            message.encryptionStatusType = 0;
            message.mediaContent.status = 1;
            message.mediaContent.caption = caption;
            message.mediaContent.firstLocalLocation = firstLocation + "," + secondLocation;
            message.mediaContent.secondLocalLocation = locationImagePath;
            message.mediaContent.update();
            message.update();
        }

        if (online) {
             /* Send Delivery Confirmation */
            sendDeliveryMessages(message.xmppId, message.participant, message.isGroup == 2 ? true : false);

            /* Notify The UI */
            notifyReceivedOnlineMessage(message);
        }else {
            ArrayList<XmppMessage> messages = new ArrayList<XmppMessage>();
            messages.add(message);
            /* Notify The UI */
            notifyReceivedOfflineMessages(messages);
        }
    }



    public void downloadImageFile(final XmppMessage downloadedMessage){
        downloadedMessage.mediaContent.status = 2;
        downloadedMessage.mediaContent.update();
        final EncryptionController.EncryptionContent encryptionContent = EncryptionController.getInstance().getMessageKeyFromGid(downloadedMessage.generatedId, downloadedMessage.participant);
        
        String fileName = System.currentTimeMillis() + "_" + new Random().nextInt(99999);
        String encryptedLargePath = FilesController.BLABLA_PATH + FilesController.IMAGES_PATH + java.io.File.separator + "Enc_" + fileName + ".jpg";
        final String largePath = FilesController.BLABLA_PATH + FilesController.IMAGES_PATH + java.io.File.separator + "IMG_" + fileName + ".jpg";
        
        java.io.File largeFile;
        if(ChatUtilities.fileNeedsDecryption(encryptionContent.generatedID)){
            largeFile = new java.io.File(FilesController.sdCardDirectory + encryptedLargePath);
        }else{
           
            largeFile = new java.io.File(FilesController.sdCardDirectory + largePath);
        }
        final java.io.File file = largeFile;
        
        NewFileController.getInstance().downloadFile("files.messenger.example",downloadedMessage.mediaContent.remoteLocation
                ,largeFile ,downloadedMessage.mediaContent.fileSize, new NewFileController.DownloadResponse() {
            @Override
            public void onSuccess(String photoPath) {
                if(photoPath == null){
                    downloadedMessage.mediaContent.status = 6;
                }else{

                    EncryptionController.getInstance().decryptFile(file.getAbsolutePath(), FilesController.sdCardDirectory + largePath, encryptionContent.messageKey);
                    String s1 = FilesController.sdCardDirectory + largePath;
                    downloadedMessage.mediaContent.firstLocalLocation = largePath;
                    downloadedMessage.mediaContent.status = 1;
                    AndroidUtilities.addMediaToGallery(s1);
                }
            
                downloadedMessage.mediaContent.update();
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceiveDownloadComplete, downloadedMessage);
            }

            @Override
            public void onFailed(String failedString) {
               downloadedMessage.mediaContent.status = 6;
                downloadedMessage.mediaContent.update();
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceiveDownloadComplete, downloadedMessage);
            }
        }, new NewFileController.OnProgress() {
            @Override
            public void onProgress(int progress, long fileSize, long totalBytesUploaded) {
                NewFileController.publishProgress(downloadedMessage.mediaContent.id, fileSize, downloadedMessage.participant, downloadedMessage.mediaContent.status,totalBytesUploaded);
            }
        });
    }

    public void downloadVideoFile(final XmppMessage downloadedMessage){
        downloadedMessage.mediaContent.status = 2;
        downloadedMessage.mediaContent.update();
        final EncryptionController.EncryptionContent encryptionContent = EncryptionController.getInstance().getMessageKeyFromGid(downloadedMessage.generatedId, downloadedMessage.participant);
        
        String fileName = System.currentTimeMillis() + "_" + new Random().nextInt(99999);
        String encryptedLargePath = FilesController.BLABLA_PATH + FilesController.VIDEO_PICTURES_PATH + java.io.File.separator + "Enc_" + fileName + ".mp4";
        final String largePath = FilesController.BLABLA_PATH + FilesController.VIDEO_PICTURES_PATH + java.io.File.separator + "VID_" + fileName + ".mp4";

        java.io.File largeFile;
        if(ChatUtilities.fileNeedsDecryption(encryptionContent.generatedID)){
            largeFile = new java.io.File(FilesController.sdCardDirectory + encryptedLargePath);
        }else{
            largeFile = new java.io.File(FilesController.sdCardDirectory + largePath);
        }
        final java.io.File file = largeFile;
      
        NewFileController.getInstance().downloadFile("files.messenger.example",downloadedMessage.mediaContent.remoteLocation
                ,largeFile, downloadedMessage.mediaContent.fileSize, new NewFileController.DownloadResponse() {
            @Override
            public void onSuccess(String localLocation) {
                if(localLocation == null){
                    downloadedMessage.mediaContent.status = 6;
                }else{
                    
                    EncryptionController.getInstance().decryptFile(file.getAbsolutePath(), FilesController.sdCardDirectory + largePath, encryptionContent.messageKey);
                    String s1 = FilesController.sdCardDirectory + largePath;
                    downloadedMessage.mediaContent.firstLocalLocation = s1;
                    downloadedMessage.mediaContent.status = 1;
                    AndroidUtilities.addMediaToGallery(s1);
                }

                downloadedMessage.mediaContent.update();
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceiveDownloadComplete, downloadedMessage);
            }

            @Override
            public void onFailed(String failedString) {
                downloadedMessage.mediaContent.status = 6;
                downloadedMessage.mediaContent.update();
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceiveDownloadComplete, downloadedMessage);
            }
        }, new NewFileController.OnProgress() {
            @Override
            public void onProgress(int progress, long fileSize, long totalBytesUploaded) {
                NewFileController.publishProgress(downloadedMessage.mediaContent.id, fileSize, downloadedMessage.participant, downloadedMessage.mediaContent.status,totalBytesUploaded);
            }
        });
    }

    private static String audioFileName(String title, String format){
        String name = (title + "." + format).replace('/', '_').replace('\\', '_').replace('\u0000', '_');
        if(name.equals(".") || name.equals("..")){
            name = "_" + name;
        }
        return name;
    }

    public void downloadAudioFile(final XmppMessage downloadedMessage){
        downloadedMessage.mediaContent.status = 2;
        downloadedMessage.mediaContent.update();
        final EncryptionController.EncryptionContent encryptionContent = EncryptionController.getInstance().getMessageKeyFromGid(downloadedMessage.generatedId, downloadedMessage.participant);
      
        String encryptedLargePath = FilesController.BLABLA_PATH + FilesController.AUDIO_PICTURES_PATH + java.io.File.separator  + "Enc_" + System.currentTimeMillis() + ".mp3";
        final String largePath = FilesController.BLABLA_PATH + FilesController.AUDIO_PICTURES_PATH + java.io.File.separator + audioFileName(downloadedMessage.mediaContent.title, downloadedMessage.mediaContent.format);

        java.io.File largeFile;
        if(ChatUtilities.fileNeedsDecryption(encryptionContent.generatedID)){
            largeFile = new java.io.File(FilesController.sdCardDirectory + encryptedLargePath);
        }else{
            largeFile = new java.io.File(FilesController.sdCardDirectory + largePath);
        }
        final java.io.File file = largeFile;

        NewFileController.getInstance().downloadFile("files.messenger.example",downloadedMessage.mediaContent.remoteLocation
                ,largeFile, downloadedMessage.mediaContent.fileSize, new NewFileController.DownloadResponse() {
            @Override
            public void onSuccess(String localLocation) {
                if(localLocation == null){
                    downloadedMessage.mediaContent.status = 6;
                }else{
                    EncryptionController.getInstance().decryptFile(file.getAbsolutePath(), FilesController.sdCardDirectory + largePath, encryptionContent.messageKey);
                    String s1 = FilesController.sdCardDirectory + largePath;
                    downloadedMessage.mediaContent.firstLocalLocation = s1;
                    downloadedMessage.mediaContent.status = 1;
                }

                downloadedMessage.mediaContent.update();
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceiveDownloadComplete, downloadedMessage);
            }

            @Override
            public void onFailed(String failedString) {
                downloadedMessage.mediaContent.status = 6;
                downloadedMessage.mediaContent.update();
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceiveDownloadComplete, downloadedMessage);
            }
        }, new NewFileController.OnProgress() {
            @Override
            public void onProgress(int progress, long fileSize, long totalBytesUploaded) {
                NewFileController.publishProgress(downloadedMessage.mediaContent.id, fileSize, downloadedMessage.participant, downloadedMessage.mediaContent.status,totalBytesUploaded);
            }
        });
    }
}
