/*
 * newInstance stores the jid and participant type as arguments. onCreate turns them into the
 * participant and makes the voice-note player, and onViewCreated loads the stored conversation
 * into a list anchored at the bottom. Sending and attaching start in onClick. Attachments pass the
 * permissions dispatcher to the package-private actions, then come back through onActivityResult,
 * which copies picked content into the app's files before handing it to ChatController. show
 * appends whatever message comes back. The static fields carry state to the details sheets and the
 * forward screen, and every instance shares them.
 */
package com.mitevan.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mitevan.R;
import com.mitevan.controller.ChatController.ChatController;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.PrivacyController;
import com.mitevan.model.BroadCast;
import com.mitevan.model.Contact;
import com.mitevan.model.GroupMember;
import com.mitevan.model.MediaFile;
import com.mitevan.model.Participant;
import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.UtilitiesClass;
import com.mitevan.utilities.CachingComponents.ImageCache;
import com.mitevan.utilities.Log;
import com.mitevan.view.Animation.SlideInRightAnimator;
import com.mitevan.view.Chatting.ChatRecyclerAdapter;
import com.mitevan.view.NewMessageDetails.GroupLocationMessageDetails;
import com.mitevan.view.NewMessageDetails.GroupMessageDetailsBaseClass;
import com.mitevan.view.NewMessageDetails.GroupVCardMessageDetails;
import com.mitevan.view.NewMessageDetails.GroupVideoMessageDetails;
import com.mitevan.view.NewMessageDetails.GroupVoiceMessageDetails;
import com.mitevan.view.NewMessageDetails.GroupedTextMessageDetails;
import com.mitevan.view.NewMessageDetails.ImageGroupMessageDetails;
import com.mitevan.view.NewMessageDetails.ImageMessageDetails;
import com.mitevan.view.NewMessageDetails.LocationMessageDetails;
import com.mitevan.view.NewMessageDetails.MessageDetailsBaseClass;
import com.mitevan.view.NewMessageDetails.TextMessageDetails;
import com.mitevan.view.NewMessageDetails.VcardMessageDetails;
import com.mitevan.view.NewMessageDetails.VideoMessageDetails;
import com.mitevan.view.NewMessageDetails.VoiceMessageDetails;
import com.mitevan.view.common.base.AnimationType;
import com.mitevan.view.common.base.BaseConductorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The chat screen of one contact, group or broadcast (the participant type 1, 2 or 3 that
 * newInstance takes): the stored conversation, a text field to send from and the attachments
 * (image, video, audio file, contact card, location), each behind its permission check. Its cells
 * play voice notes through the screen's one player, open pictures, and start or cancel the
 * transfer of their files; a long press opens the message's details sheet, from which messages are
 * selected, deleted, saved or forwarded.
 */
public class ChatFragment extends BaseFragment implements CellActionListener, View.OnClickListener {

    /**
     * Request codes that onActivityResult uses to tell the pickers apart;
     * checkExternalStorageAccess also takes them as its flag.
     */
    private static final int REQUEST_IMAGE = 101, REQUEST_AUDIO = 102, REQUEST_CONTACT = 103, REQUEST_VIDEO = 104,
            REQUEST_RECORDED_VIDEO = 105, REQUEST_VIDEO_PREVIEW = 106;

    /**
     * Set in onResume and cleared in onPause.
     */
    public static boolean isChatScreenRunning = false;
    /** The jid of the chat that is open. */
    public static String participantNumber;
    /** The message whose details are shown, with its picture. */
    public static XmppMessage myMessage;
    public static Bitmap messageDetails;
    public static ImageCache stickersImageCache;
    /** The text size of the message bubbles, in sp. */
    public static int fontSize = 16;
    public static boolean oneMessageAtLeastSelected;
    /**
     * Shared with the details sheets. onItemCheckedStateChanged keeps it free of duplicates and in
     * step with each message's isSelected.
     */
    public static ArrayList<XmppMessage> allSelectedMessages = new ArrayList<>();
    /** The message being forwarded. */
    public static XmppMessage tempMessage;
    /** The members picked for a group that is being made. */
    public static ArrayList<GroupMember> tempGroupMemberList = new ArrayList<>();

    public ChatRecyclerAdapter mAdapter;
    public MediaPlayer mediaPlayer;
    /**
     * The adapter position of the voice note that is playing, or -1 when none is.
     */
    public int currentPlayingPosition = -1;
    /**
     * Bound to the looper of the thread that creates the fragment; onDestroy drops all of its
     * pending posts.
     */
    public Handler adapterHandler = new Handler();
    public Participant participant;

    private RecyclerView list;
    private EditText messageText;
    private String recordedVideo;

    public static ChatFragment newInstance(String jid, int participantType) {
        ChatFragment fragment = new ChatFragment();
        Bundle arguments = new Bundle();
        arguments.putString("jid", jid);
        arguments.putInt("type", participantType);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is read without a null check, so the fragment must be created through
        // newInstance.
        participant = findParticipant(getArguments().getString("jid"), getArguments().getInt("type"));
        mediaPlayer = new MediaPlayer();
        // The static sticker cache is replaced by whatever getInstance returns for this fragment
        // manager.
        stickersImageCache = ImageCache.getInstance(getParentFragmentManager(),
                new ImageCache.ImageCacheParams(AndroidUtilities.dp(150), AndroidUtilities.dp(150)));
    }

    /** The chat's contact, group or broadcast as stored; a number not stored stands for itself. */
    private static Participant findParticipant(String jid, int participantType) {
        // Type 2 looks up a group, type 3 a broadcast, and any other type, 1 included, a contact.
        Participant found = participantType == 2 ? ContactsController.getInstance().getGroup(jid)
                : participantType == 3 ? BroadCast.getBroadCastById(jid) : Contact.getContactWithFileByNumber(jid);
        // An unknown jid becomes a bare participant named after the jid, so the title shows the
        // number.
        if (found == null) {
            found = new Participant();
            found.jid = jid;
            found.name = jid;
        }
        // The requested type is set even on an object found in storage.
        found.participantType = participantType;
        return found;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ((TextView) view.findViewById(R.id.title)).setText(participant.name);
        messageText = view.findViewById(R.id.message_text);
        // One listener serves the back, send and five attachment buttons, and onClick tells them
        // apart by id.
        for (int id : new int[]{R.id.back, R.id.send, R.id.attach_image, R.id.attach_video, R.id.attach_audio,
                R.id.attach_contact, R.id.attach_location}) {
            view.findViewById(id).setOnClickListener(this);
        }
        mAdapter = new ChatRecyclerAdapter(this, Glide.with(this));
        list = view.findViewById(R.id.chat_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Stacking from the end keeps a short conversation at the bottom, next to the text field.
        layoutManager.setStackFromEnd(true);
        list.setLayoutManager(layoutManager);
        list.setItemAnimator(new SlideInRightAnimator());
        list.setAdapter(mAdapter);
        ArrayList<XmppMessage> messages = new ArrayList<>();
        // The controller fills the given list with the stored messages of this jid.
        ChatController.getInstance().getConversationNew(messages, participant.jid);
        mAdapter.setData(messages);
        // Starts at the last row, the newest message.
        list.scrollToPosition(mAdapter.getItemCount() - 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // participantNumber is left set after a pause; only isChatScreenRunning is cleared then.
        participantNumber = participant.jid;
        isChatScreenRunning = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isChatScreenRunning = false;
        // Leaving the screen stops any voice note and marks its row stopped.
        stopMediaPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released only here, after onPause has already reset it.
        mediaPlayer.release();
        adapterHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public String getTagText() {
        return "ChatFragment";
    }

    @Override
    public boolean onBackPressed() {
        // Back first clears a selection instead of leaving. Only when nothing is selected does it
        // return false and leave the press to the host.
        if (oneMessageAtLeastSelected) {
            for (XmppMessage message : allSelectedMessages) {
                message.isSelected = false;
            }
            allSelectedMessages.clear();
            oneMessageAtLeastSelected = false;
            mAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            // hostActivityInterface is set in onAttach only when the host implements it, so this
            // button needs such a host.
            hostActivityInterface.popBackStack(false);
        } else if (id == R.id.send) {
            // Input that is only whitespace sends nothing and leaves the field as it is.
            String text = messageText.getText().toString().trim();
            if (!text.isEmpty()) {
                messageText.setText("");
                // show ignores a null result, so a send that returns no message adds no row.
                show(ChatController.getInstance().sendMessage(text, participant.jid, null, true, participant.participantType, null, false));
            }
        } else if (id == R.id.attach_image) {
            // Each attachment runs its action only once the dispatcher has the permissions; a
            // denial ends in one of the denied methods below.
            ChatFragmentPermissionsDispatcher.subActionImageWithCheck(this);
        } else if (id == R.id.attach_video) {
            ChatFragmentPermissionsDispatcher.checkVideoRecordingPermissionWithCheck(this);
        } else if (id == R.id.attach_audio) {
            ChatFragmentPermissionsDispatcher.subActionMusicWithCheck(this);
        } else if (id == R.id.attach_contact) {
            ChatFragmentPermissionsDispatcher.selectContactToSendWithCheck(this);
        } else if (id == R.id.attach_location) {
            // Location goes through the storage-with-location check, which leads to sendLocation.
            ChatFragmentPermissionsDispatcher.checkStorageWithLocationPermissionWithCheck(this);
        }
    }

    /** Adds a message that was just sent at the end of the conversation. */
    private void show(XmppMessage message) {
        if (message != null) {
            // The list scrolls to the new last row so the sent message is in view.
            mAdapter.addMoreMessagesToEnd(Collections.singletonList(message));
            list.scrollToPosition(mAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets the dispatcher call the granted or the denied method for this request.
        ChatFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    // The actions that run once their permissions are granted

    void subActionImage() {
        pick(Intent.ACTION_GET_CONTENT, "image/*", REQUEST_IMAGE);
    }

    void subActionMusic() {
        pick(Intent.ACTION_GET_CONTENT, "audio/*", REQUEST_AUDIO);
    }

    /** Picks a video to send, or sends again the video of a message that did not go out. */
    void subActionVideo(XmppMessage message) {
        if (message == null) {
            pick(Intent.ACTION_GET_CONTENT, "video/*", REQUEST_VIDEO);
        } else {
            uploadFile(message);
        }
    }

    void selectContactToSend() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), REQUEST_CONTACT);
    }

    /** Records a video with the camera; it is previewed before it is sent. */
    void checkVideoRecordingPermission() {
        recordedVideo = null;
        // recordedVideo is cleared first, so a failed capture leaves no stale path. The result
        // arrives in onActivityResult under REQUEST_RECORDED_VIDEO.
        startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_RECORDED_VIDEO);
    }

    /** Opens the picker of the given request code once the storage can be read. */
    void checkExternalStorageAccess(int flag) {
        // REQUEST_AUDIO picks audio, REQUEST_VIDEO picks video, and any other flag picks an image;
        // the flag also comes back as the request code.
        pick(Intent.ACTION_GET_CONTENT, flag == REQUEST_AUDIO ? "audio/*" : flag == REQUEST_VIDEO ? "video/*" : "image/*", flag);
    }

    /**
     * Several permission checks lead to the same action; the dispatcher picks the method by which
     * check was asked for.
     */
    void checkLocationPermission() {
        sendLocation();
    }

    void checkStorageWithLocationPermission() {
        sendLocation();
    }

    void checkReadContactsPermission() {
        selectContactToSend();
    }

    void checkWriteContactsPermission() {
        addContactToAddressBook();
    }

    /**
     * Every denial shows the same long toast asking for the mandatory permission.
     */
    void onDownloadPermisionsDenied() {
        denied();
    }

    void onVideoRecordingPermisionsDenied() {
        denied();
    }

    void onLocationPermisionsDenied() {
        denied();
    }

    void onReadContactsPermisionsDenied() {
        denied();
    }

    void onWriteContactsPermisionsDenied() {
        denied();
    }

    void onStorageWithLocationPermisionsDenied() {
        denied();
    }

    private void denied() {
        Toast.makeText(getActivity(), R.string.allow_mandatory_permission, Toast.LENGTH_LONG).show();
    }

    private void pick(String action, String type, int requestCode) {
        // setType on a GET_CONTENT intent limits the chooser to that MIME type.
        startActivityForResult(new Intent(action).setType(type), requestCode);
    }

    /** Sends the last position that the device knows, as "latitude,longitude". */
    private void sendLocation() {
        LocationManager manager = (LocationManager) getActivity().getSystemService(Activity.LOCATION_SERVICE);
        Location location = null;
        try {
            // Only enabled providers are asked, and the newest fix among them wins; for example, a
            // network fix 5 s old beats a GPS fix 2 min old.
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        } catch (SecurityException e) {
            Log.exception(e);
        }
        // With no fix at all, a short toast is shown and nothing is sent.
        if (location == null) {
            Toast.makeText(getActivity(), R.string.location, Toast.LENGTH_SHORT).show();
            return;
        }
        show(ChatController.getInstance().sendLocationMessage(participant.jid, participant.participantType, null,
                location.getLatitude() + "," + location.getLongitude(), null));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or capture returns without sending anything.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        ChatController chat = ChatController.getInstance();
        int type = participant.participantType;
        if (requestCode == REQUEST_CONTACT && data != null) {
            // The contact card is built from the picked contact's URI; nothing is copied first.
            show(chat.sendVCardMessage(participant.jid, data.getData(), type, null));
        } else if (requestCode == REQUEST_RECORDED_VIDEO && data != null && data.getData() != null) {
            // The recording is copied into the app's files before the preview, and an unreadable
            // result stops here.
            recordedVideo = copyToFiles(data.getData());
            if (recordedVideo == null) {
                return;
            }
            // The preview is given the copy's path and returns the path to send under fullPath.
            startActivityForResult(new Intent(getActivity(), CapturePreview.class).putExtra("participant", participant.jid)
                    .putExtra("previewType", CapturePreview.VIDEO_PREVIEW).putExtra("contentPath", recordedVideo), REQUEST_VIDEO_PREVIEW);
        } else if (requestCode == REQUEST_VIDEO_PREVIEW && data != null) {
            sendVideo(data.getStringExtra("fullPath"));
        } else if (data != null && data.getData() != null) {
            String path = copyToFiles(data.getData());
            if (path == null) {
                return;
            }
            if (requestCode == REQUEST_IMAGE) {
                show(chat.sendImageFileMessage(participant.jid, path, type, null));
            } else if (requestCode == REQUEST_AUDIO) {
                // Audio passes the original URI along with the path of the copy.
                show(chat.sendAudioFileMessage(participant.jid, path, data.getData(), type, null));
            } else if (requestCode == REQUEST_VIDEO) {
                sendVideo(path);
            }
        }
    }

    private void sendVideo(String path) {
        // The record stores the copy's size in bytes as text; for example, a 2 MB file gives
        // "2097152", and a missing path gives "0".
        com.mitevan.model.File video = new com.mitevan.model.File(1, null, 1, 0, path, null, null, null,
                String.valueOf(new File(path).length()), null, null, 0, null, null, "");
        // insert stores the record, and the id it returns is kept so the message refers to the
        // stored file.
        video.id = video.insert();
        show(ChatController.getInstance().sendVideoMessage(participant.jid, video, participant.participantType, null, null));
    }

    /** A copy of the picked content in the app's files, or null where it can't be read. */
    private String copyToFiles(Uri uri) {
        // The millisecond prefix keeps two picks with the same name apart: the current time in
        // milliseconds, an underscore, then the file's own name.
        File copy = new File(getActivity().getFilesDir(), System.currentTimeMillis() + "_" + AndroidUtilities.getFileName(uri, getActivity()));
        try {
            UtilitiesClass.copyFile(getActivity().getContentResolver().openInputStream(uri), copy);
            return copy.getAbsolutePath();
        } catch (Exception e) {
            Log.exception(e);
            return null;
        }
    }

    // What the cells ask of the screen

    public void stopMediaPlayer() {
        // reset runs whether or not a note was playing, so the player is always ready for a new
        // source.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.reset();
        // The position is checked against the item count, since the row may be gone after a
        // deletion.
        if (currentPlayingPosition != -1 && currentPlayingPosition < mAdapter.getItemCount()) {
            mAdapter.getItem(currentPlayingPosition).mediaContent.playStatus = MediaFile.stoped;
            mAdapter.notifyItemChanged(currentPlayingPosition);
        }
        currentPlayingPosition = -1;
    }

    public void startUpload(XmppMessage xmppMessage) {
        // Goes through the permission check; once granted, the dispatcher calls uploadFile.
        ChatFragmentPermissionsDispatcher.uploadFileWithCheck(this, xmppMessage);
    }

    void uploadFile(XmppMessage xmppMessage) {
        // A one-message list is handed to the controller's batch sender.
        ArrayList<XmppMessage> pending = new ArrayList<>();
        pending.add(xmppMessage);
        ChatController.getInstance().sendPendingMessages(pending);
    }

    public void cancelUpload(XmppMessage xmppMessage, int position) {
        ChatController.getInstance().cancelUpload(xmppMessage.mediaContent);
        // The status is set at once, so the row redraws without waiting for the controller.
        xmppMessage.mediaContent.status = 6;
        mAdapter.notifyItemChanged(position);
    }

    public void startDownload(XmppMessage xmppMessage) {
        ChatFragmentPermissionsDispatcher.downloadFileWithCheck(this, xmppMessage);
    }

    void downloadFile(XmppMessage xmppMessage) {
        ChatController chat = ChatController.getInstance();
        // The content type picks the download: 6 an image, 7 and 21 a video, 17 a voice note, and
        // any other type an audio file.
        if (xmppMessage.contentType == 6) {
            chat.downloadImageFile(xmppMessage);
        } else if (xmppMessage.contentType == 7 || xmppMessage.contentType == 21) {
            chat.downloadVideoFile(xmppMessage);
        } else if (xmppMessage.contentType == 17) {
            chat.downloadVoiceMessage(xmppMessage);
        } else {
            chat.downloadAudioFile(xmppMessage);
        }
    }

    public void cancelDownload(XmppMessage xmppMessage, int position) {
        ChatController.getInstance().cancelDownload(xmppMessage.mediaContent);
        xmppMessage.mediaContent.status = 6;
        mAdapter.notifyItemChanged(position);
    }

    public void viewPhotoPermission(XmppMessage xmppMessage) {
        ChatFragmentPermissionsDispatcher.viewPhotoWithCheck(this, xmppMessage);
    }

    void viewPhoto(XmppMessage message) {
        ((BaseConductorActivity) getActivity()).startScreen(PhotoViewerFragment.newInstance(
                FilesController.sdCardDirectory + message.mediaContent.firstLocalLocation), AnimationType.Horizontal);
    }

    public void onItemCheckedStateChanged(int position, boolean checked) {
        XmppMessage message = mAdapter.getItem(position);
        message.isSelected = checked;
        // The contains check keeps a message from being added twice when it is checked again.
        if (checked && !allSelectedMessages.contains(message)) {
            allSelectedMessages.add(message);
        } else if (!checked) {
            allSelectedMessages.remove(message);
        }
        // The flag follows the list, so unchecking the last message ends selection mode.
        oneMessageAtLeastSelected = !allSelectedMessages.isEmpty();
        mAdapter.notifyItemChanged(position);
    }

    public void selectMessage(int position) {
        onItemCheckedStateChanged(position, true);
    }

    public void onMenuDeleteMessageClicked(XmppMessage message, int position) {
        // The message is removed from storage first, then from the selection and the list.
        message.delete();
        allSelectedMessages.remove(message);
        mAdapter.removeItem(position);
    }

    /** Forwards the message: the recipients are picked on the forward screen. */
    public void onMenuShoutMessageClicked(XmppMessage message) {
        tempMessage = message;
        // The forward screen learns the current chat through its static field, which must be set
        // before it starts.
        ForwardFragment.currentThread = participant.jid;
        startActivity(new Intent(getActivity(), ForwardFragment.class));
    }

    /** Puts a received picture or video in the phone's gallery. */
    public void saveFile(XmppMessage message) {
        AndroidUtilities.addMediaToGallery(FilesController.sdCardDirectory + message.mediaContent.firstLocalLocation);
    }

    public void blockSpam() {
        PrivacyController.getInstance().block(ContactsController.getInstance().getContactFromLocalArray(participant.jid));
    }

    public void addContactToAddressBook() {
        // The insert form opens with the number filled in after a plus sign; for example, jid 4412
        // becomes +4412.
        startActivity(new Intent(ContactsContract.Intents.Insert.ACTION).setType(ContactsContract.RawContacts.CONTENT_TYPE)
                .putExtra(ContactsContract.Intents.Insert.PHONE, "+" + participant.jid));
    }

    // CellActionListener

    /** A long press opens the message's details sheet, for its kind of message and chat. */
    @Override
    public boolean onLongClick(View view, int position) {
        XmppMessage message = mAdapter.getItem(position);
        int content = message.contentType;
        // Group chats (type 2) get the group sheets, which also need the group jid; every other
        // chat gets the one-to-one sheets.
        boolean group = participant.participantType == 2;
        if (group) {
            // Content types 6, 7 or 21, 17, 14, 16 and 1 have sheets. Any other type opens
            // nothing, and the long press is not consumed.
            GroupMessageDetailsBaseClass sheet = content == 6 ? new ImageGroupMessageDetails()
                    : content == 7 || content == 21 ? new GroupVideoMessageDetails()
                    : content == 17 ? new GroupVoiceMessageDetails()
                    : content == 14 ? new GroupLocationMessageDetails()
                    : content == 16 ? new GroupVCardMessageDetails()
                    : content == 1 ? new GroupedTextMessageDetails() : null;
            if (sheet == null) {
                return false;
            }
            // myMessage is set only once a sheet exists, so an unhandled type leaves the previous
            // value in place.
            myMessage = message;
            sheet.setXmpp(message);
            sheet.setGroupJid(participant.jid);
            sheet.setPosition(position);
            sheet.setFragment(this);
            sheet.show(getChildFragmentManager(), null);
        } else {
            MessageDetailsBaseClass sheet = content == 6 ? new ImageMessageDetails()
                    : content == 7 || content == 21 ? new VideoMessageDetails()
                    : content == 17 ? new VoiceMessageDetails()
                    : content == 14 ? new LocationMessageDetails()
                    : content == 16 ? new VcardMessageDetails()
                    : content == 1 ? new TextMessageDetails() : null;
            if (sheet == null) {
                return false;
            }
            myMessage = message;
            sheet.setXmpp(message);
            sheet.setPosition(position);
            sheet.setFragment(this);
            sheet.show(getChildFragmentManager(), null);
        }
        return true;
    }

    /** While messages are selected, a tap adds or takes a message from the selection. */
    @Override
    public boolean listItemOnClick(View view, int position) {
        if (!oneMessageAtLeastSelected) {
            return false;
        }
        // The new state is the opposite of the message's own flag, so each tap flips it.
        onItemCheckedStateChanged(position, !mAdapter.getItem(position).isSelected);
        return true;
    }

    @Override
    public boolean onTouch(View view, int position) {
        // Touches are never consumed here.
        return false;
    }
}
