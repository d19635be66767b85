/*
 * Runs the screen that creates a new group chat: the user types a group name, can pick and crop a
 * group photo, and reviews the contacts chosen on AddNewGroupmemberFragment. The selection lives
 * in the static AddNewGroupmemberFragment.checkedItems list, and onResume splits it into two
 * adapters: contacts with a usable public key and pending ones without, with a hint shown while
 * any are pending. A photo goes through a storage permission check that picks a timestamp groupJid
 * and the target files, then the camera or gallery, then a square crop whose result is shown in
 * the photo view. The create button checks the name and selection, calls
 * ChatController.createGroup and shows a progress dialog; the chat listener callback
 * onGroupCreated then closes this screen and opens the new group's chat. Static fields keep the
 * picture files and adapters between fragment instances, and onBackPressed clears them.
 */
package com.mitevan.view;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.core.content.FileProvider;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.ChatController.ChatController;
import com.mitevan.controller.ChatController.ChatViewListener;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.ImageLoader;
import com.mitevan.controller.UserController;
import com.mitevan.data.room.model.Contact;
import com.mitevan.model.Group;
import com.mitevan.model.GroupMember;
import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.AlbumView.PhotoAlbumPickerActivity;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.ConnectionDetector;
import com.soundcloud.android.crop.Crop;
import com.mitevan.utilities.EmojiComponents.Emoji;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.MyLinearLayout;
import com.mitevan.view.CreateGroups.AddNewGroupmemberFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.messageDetails.ReceiverContact;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class NewCreateGroup extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, PopupMenu.OnMenuItemClickListener,
        RecyclerViewActions, RecyclerView.OnItemTouchListener, AlertOkDialog.PositiveListener, TextWatcher, MyLinearLayout.Listener, ChatViewListener{

    /**
     * Group photo view; it stays hidden until a picture file exists in onResume or a crop finishes
     * in onActivityResult.
     */
    ImageView GroupPic;

    /**
     * Starts at 0 and changes only through changeKeyboardHeight, which takes heights above 128.
     */
    int keyboardHeight = 0;

    /**
     * Set from onSoftKeyboardShown and cleared by showKeyboard(false); onBackPressed reads it to
     * choose between hiding the keyboard and leaving the screen.
     */
    private boolean isKeyBoardVisible;
    View mainView;
    /**
     * Millisecond timestamp string set in checkStoragePermission or, when there is no picture, in
     * the create click; it is passed to createGroup and also names the picture files, so with a
     * photo the group id and the file name share one value. It survives recreation through the
     * saved state.
     */
    public String groupJid;
    /**
     * Progress dialog shown after createGroup returns true and dismissed in onGroupCreated.
     */
    ProgressDialog dialog;
    ImageView createGroupItem;
    ImageView back;
    ImageView addMempersIcon;
    EditText nameTitle;
    TextView mempersTitle;
    TextView photoTitle;
    LinearLayout addIconLinear;
    TextView toolbar_middle_title;
    private LinearLayoutManager mLayoutManager;
    /**
     * Adapter for members that have a public key; it is static and replaced each time
     * InitializeView runs.
     */
    public static CreateGroupAdapter mAdapter;
    RecyclerView members;
    public static final int PROFILE_PHOTO = 0;
    public static final int WALLPAPER_PHOTO = 1;
    public int photoType = PROFILE_PHOTO;
    LinearLayout linearFromCamera;
    LinearLayout linearFromGallery;
    LinearLayout linearCancelPhoto;
    RelativeLayout linearRemove;
    RelativeLayout linearCancel;
    BottomSheetDialog changePhotoBottomSheetDialog;
    View changePhotoBottomSheet;
    BottomSheetDialog removeBottomSheetDialog;
    View removeBottomSheet;
    public Group group;
    boolean isPrivate = false;
    /**
     * Camera capture target, named "temp" + groupJid + ".jpg"; the crop reads from it.
     */
    public static File groupPictureFileTemp;
    /**
     * Crop output named groupJid + ".jpg"; its file name is what createGroup receives as the
     * picture path. Both picture files are null until checkStoragePermission and are reset on
     * leaving the screen.
     */
    public static File groupPictureFile;
    /**
     * Created with the fragment, so posted work runs on the looper of the thread that built it;
     * onGroupCreated uses it for its UI steps.
     */
    public Handler mHandler = new Handler();
    public static ArrayList<Contact> groupMemberList;
    /**
     * Visible only while pendingMembersAdapter holds at least one contact.
     */
    LinearLayout oldVersionHint;
    RecyclerView pendingMembers;
    /**
     * Adapter for selected contacts whose public key is null, empty or "-1".
     */
    public static  CreateGroupAdapter pendingMembersAdapter;
    TextView kickOutTitle;
    TextView galleryTitle;
    TextView cancelTitle;
    TextView cancel;
    TextView cameraTitle;

    /**
     * Contact whose row was tapped last in either list; the remove sheet acts on it.
     */
    public Contact selectedMember;

    /**
     * Request codes for startActivityForResult; the crop step passes 6709 directly and gets its
     * result back under that same code.
     */
    static final int PICK_Camera_IMAGE = 50;
    static final int RESULT_FROM_GALLERY = 49;
    static final int RESULT_FROM_EDIT_TEXT = 5;
    static final int contact_Picker = 53;
    /**
     * Text drawable built in initialize, used as the photo view's default image and as the loading
     * placeholder.
     */
    Drawable placeHolder;
    /**
     * Static list whose entries get their names refreshed from local contacts in onViewCreated.
     */
    public  static ArrayList<Contact> tempGroupMemberList = new ArrayList<>();
    private LinearLayoutManager pendingLayoutManager;
    boolean fromCamera;
    Handler handler;
    public static NewCreateGroup newInstance() {
        return new NewCreateGroup();
    }
    /**
     * Fed by onInterceptTouchEvent for the members list; pendingGestureDetector does the same for
     * the pending list.
     */
    GestureDetectorCompat gestureDetector;
    GestureDetectorCompat pendingGestureDetector;

    @Override
    public String getTagText() {
        return NewCreateGroup.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime and removed in onDestroy, so onGroupCreated
        // can reach this screen once createGroup succeeds.
        ChatController.getInstance().addChatListener(this);
        if(savedInstanceState != null){
            // Restoring groupJid keeps it matching the picture files named from it before
            // recreation.
            groupJid = savedInstanceState.getString("groupJid");
        }
        // A fresh start of the fragment resets the shared selection that AddNewGroupmemberFragment
        // fills in; a recreation keeps it.
        if(savedInstanceState == null){
            AddNewGroupmemberFragment.checkedItems = new ArrayList<>();
        }

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        ChatController.getInstance().removeChatListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putString("groupJid",groupJid);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.create_group_fragment, null, false);
        handler = new Handler();
        return mainView;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        // Both setup steps run here, before onResume reads mAdapter, pendingMembersAdapter and
        // oldVersionHint.
        InitializeView(view);
        initialize(view);
        groupMemberList = new ArrayList<>();
        // For each temp member found in the local contacts with type 1 or 2, the local name
        // replaces the entry's name; members not found or of another type keep theirs.
        for(int i=0;i<tempGroupMemberList.size();i++){
            Contact contact = ContactsController.getInstance().getContactFromLocalArray(tempGroupMemberList.get(i).jid);
            if(contact!=null && (contact.type==1 || contact.type==2)){
                tempGroupMemberList.get(i).name = contact.name;
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    /**
     * On a confirmed single tap, finds the row under the touch point and, if it maps to an adapter
     * position, opens the remove sheet for it; the super result is returned either way.
     */
    private class RecyclerViewDemoOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            View view = members.findChildViewUnder(e.getX(), e.getY());
            if (view != null && members.getChildAdapterPosition(view) != RecyclerView.NO_POSITION) {
                listItemOnClick(view, members.getChildAdapterPosition(view), false);
            } else {
                return super.onSingleTapConfirmed(e);
            }
            return super.onSingleTapConfirmed(e);
        }
    }

    /**
     * Same tap handling as above but for the pending list, routed to pendingMemberOnClick.
     */
    private class PendingMembersRecyclerViewDemoOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            View view = pendingMembers.findChildViewUnder(e.getX(), e.getY());
            if (view != null && pendingMembers.getChildAdapterPosition(view) != RecyclerView.NO_POSITION) {
                pendingMemberOnClick(view, pendingMembers.getChildAdapterPosition(view));
            } else {
                return super.onSingleTapConfirmed(e);
            }
            return super.onSingleTapConfirmed(e);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Only observes events: the detector sees each touch and false is returned so the list
        // still scrolls and handles touches itself.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

    }

    @Override
    public void listItemOnClick(View v, int position,boolean isFromPending) {
        // The position indexes mAdapter, as only the members list calls this; isFromPending is not
        // read.
        selectedMember = mAdapter.getItem(position);
        removeBottomSheetDialog.show();
    }

    public void pendingMemberOnClick(View v, int position) {
        // Position indexes pendingMembersAdapter; selection and sheet work as for regular members.
        selectedMember = pendingMembersAdapter.getItem(position);
        removeBottomSheetDialog.show();
    }

    @Override
    public boolean onLongClick(View view, int position) {
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Strips any newline, for example from pasted text, and moves the cursor to the end;
        // setText calls this watcher again, but that second pass finds no newline and stops.
        if(nameTitle.getText().toString().contains("\n")){
            nameTitle.setText(nameTitle.getText().toString().replace("\n", ""));
            nameTitle.setSelection(nameTitle.getText().toString().length());
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onPositiveButtonClicked() {

    }

    @Override
    public void onReceiveArchivedMessages(String from, int typeOfRetrieving, ArrayList<XmppMessage> archivedMessages) {

    }

    @Override
    public void onReceiveOfflineMessages(ArrayList<XmppMessage> offlineMessages) {

    }

    @Override
    public void onReceiveSeenMessages(ArrayList<XmppMessage> messages) {

    }

    @Override
    public void onReceiveMessage(XmppMessage message) {

    }

    @Override
    public void onReceiveSyncMessage(XmppMessage message) {

    }

    @Override
    public void onReceiveAckMessage(XmppMessage message) {

    }

    @Override
    public void onReceiveChatState(String from, ChatState chatState) {

    }

    @Override
    public void onReceiveDeliveryMessage(XmppMessage message) {

    }

    @Override
    public void onShoutMessage(XmppMessage message) {

    }

    @Override
    public void onReceiveMessageStatusResponse(ArrayList<XmppMessage> messages) {

    }

    @Override
    public void onGroupCreated(final Group group) {
        // The dialog, keyboard and back steps are posted to mHandler rather than run in the
        // callback's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Hiding the keyboard first clears isKeyBoardVisible, so the onBackPressed call
                // below takes the branch that clears the selection and picture files and pops this
                // screen.
                showKeyboard(false);
                NewCreateGroup.this.onBackPressed();
            }
        });
        // Posted with a 530 ms delay, so the new group's chat is added after the pop posted just
        // before it has run.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hostActivityInterface.addFragment(ChatFragment.newInstance(group.jid, 2), true, false);
            }
        }, 530);
    }

    @Override
    public void onContactsInvited(Group group, ArrayList<GroupMember> members) {

    }

    @Override
    public void onContactskicked(Group group, ArrayList<GroupMember> members) {

    }

    @Override
    public void onGroupInfoChanged(Group group, String senderJid) {

    }

    @Override
    public void onContactLeft(Group group, GroupMember member) {

    }

    @Override
    public void onReceiveJoinedGroups() {

    }

    @Override
    public void onReceiveMissedCallMessage() {

    }

    @Override
    public void onReceiveMessageDetails(String messageId, ArrayList<ReceiverContact> deliveredMessages, ArrayList<ReceiverContact> seenMessages) {

    }

    @Override
    public void onReceiveCallMessageUpdated(XmppMessage message) {

    }

    public void onEmojiLoaded() {

    }

    @Override
    public void onReceiveGroupChatState(String groupJid, ChatState chatState, ArrayList<String> members) {

    }

    @Override
    public void onSoftKeyboardShown(boolean isShowing, int keyboardHight) {
        // Records the keyboard height, if large enough, and whether the keyboard is now showing.
        changeKeyboardHeight(keyboardHight);
        isKeyBoardVisible = isShowing;
    }

    private void changeKeyboardHeight(int height) {
        // Heights of 128 or less are ignored: a report of 100 keeps the previous value, while 700
        // replaces it.
        if (height > 128)
            keyboardHeight = height;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each time this screen starts, UserController's pending close-app task is cancelled.
        UserController.getInstance().cancelCloseAppTask();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads a picture chosen earlier, such as after returning from the member picker.
        if (groupPictureFile != null && groupPictureFile.exists()) {
            GroupPic.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(groupPictureFile.getPath(), null, GroupPic, placeHolder,false,0,this);
        }

        // Rebuilds both lists from the shared selection each resume. A contact whose public key is
        // null, empty or "-1" is pending; for three checked contacts with keys "abc", "" and "-1",
        // one goes to members and two to pending, so the hint is shown.
        ArrayList<Contact> members = new ArrayList<>();
        ArrayList<Contact> pendingMembers = new ArrayList<>();
        for(int i =0;i<AddNewGroupmemberFragment.checkedItems.size();i++){
            Contact contact = AddNewGroupmemberFragment.checkedItems.get(i);
            if(contact.publicKey==null || contact.publicKey.isEmpty() || contact.publicKey.equals("-1")) {
                pendingMembers.add(contact);
            }
            else{
                members.add(contact);
            }
        }
        mAdapter.setData(members);
        pendingMembersAdapter.setData(pendingMembers);
        if(pendingMembersAdapter.getItemCount()==0){
            oldVersionHint.setVisibility(View.GONE);
        }
        else{
            oldVersionHint.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onBackPressed() {
        // First back press with the keyboard up only hides it; isKeyBoardVisible is not cleared
        // here, it waits for onSoftKeyboardShown to report the change.
        if (isKeyBoardVisible) {
            InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(getActivity().getWindow().getDecorView()
                    .getWindowToken(), 0);
        } else {
            // Leaving the screen drops the shared selection and both picture files so the next
            // create starts empty. True is always returned, so the host treats back as handled.
            AddNewGroupmemberFragment.checkedItems.clear();
            groupPictureFile = null;
            groupPictureFileTemp=null;
            hostActivityInterface.popBackStack(false);
        }
        return true;
    }

    private void initialize(View view) {

        GroupPic = (ImageView) view.findViewById(R.id.PhotoIcon);
        // The placeholder is built from fixed text; the view is set to it and kept hidden until a
        // picture is available.
        placeHolder = ImageLoader.textDrawable("G R O U P ", "00000000", AndroidUtilities.dp(30), AndroidUtilities.dp(30),false,false,false);
        GroupPic.setImageDrawable(placeHolder);
        GroupPic.setVisibility(View.GONE);
        // Both bottom sheets are built once per view and reused by the click handlers below.
        removeBottomSheetDialog = new BottomSheetDialog(getActivity());
        removeBottomSheet = getActivity().getLayoutInflater().inflate(R.layout.create_group_remove, null);
        removeBottomSheetDialog.setContentView(removeBottomSheet);
        changePhotoBottomSheetDialog = new BottomSheetDialog(getActivity());
        changePhotoBottomSheet = getActivity().getLayoutInflater().inflate(R.layout.group_details_change_group_photo_dialog, null);
        changePhotoBottomSheetDialog.setContentView(changePhotoBottomSheet);

        linearRemove = (RelativeLayout) removeBottomSheet.findViewById(R.id.linearKickOut);
        linearRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing a member requires a network connection; offline, only an alert is shown
                // and nothing changes.
                if (!ConnectionDetector.checkNetworkAvailability()) {
                    new AlertOkDialog.Builder().context(getActivity())
                            .positiveListener(NewCreateGroup.this)
                            .titleText(getString(R.string.no_internet_connection))
                            .alertType(4)
                            .build().show();
                }
                else {
                    // Uses the same public key test as onResume, so the contact is removed from
                    // whichever adapter holds it.
                    if (selectedMember.publicKey != null && !selectedMember.publicKey.isEmpty() && !selectedMember.publicKey.equals("-1")) {
                        mAdapter.removeItem(selectedMember);
                        mAdapter.notifyDataSetChanged();
                    }
                    else{
                        pendingMembersAdapter.removeItem(selectedMember);
                        pendingMembersAdapter.notifyDataSetChanged();
                    }

                    // Also removed from the shared selection; otherwise the next onResume would
                    // rebuild the lists with it again.
                    AddNewGroupmemberFragment.checkedItems.remove(selectedMember);
                    removeBottomSheetDialog.dismiss();
                    if(pendingMembersAdapter.getItemCount()==0){
                        oldVersionHint.setVisibility(View.GONE);
                    }
                    else{
                        oldVersionHint.setVisibility(View.VISIBLE);
                    }

                }
            }
        });
        linearCancel = (RelativeLayout) removeBottomSheet.findViewById(R.id.linearCancel);
        linearCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeBottomSheetDialog.dismiss();
            }
        });

        toolbar_middle_title = (TextView) view.findViewById(R.id.toolbar_middle_title);
        mempersTitle = (TextView) view.findViewById(R.id.mempersTitle);
        photoTitle = (TextView) view.findViewById(R.id.photoTitle);
        photoTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing a photo requires a network connection and then storage permission;
                // checkStoragePermission runs only after the dispatcher confirms the permissions.
                if (!ConnectionDetector.checkNetworkAvailability()) {
                    new AlertOkDialog.Builder().context(getActivity())
                            .titleText(getString(R.string.no_internet_connection))
                            .alertType(4)
                            .build().show();
                } else {
                    NewCreateGroupPermissionsDispatcher.checkStoragePermissionWithCheck(NewCreateGroup.this);
                }
            }
        });
        cameraTitle = (TextView) changePhotoBottomSheet.findViewById(R.id.cameraTitle);
        galleryTitle = (TextView) changePhotoBottomSheet.findViewById(R.id.galleryTitle);
        cancelTitle = (TextView) changePhotoBottomSheet.findViewById(R.id.cancelTitle);
        kickOutTitle = (TextView) removeBottomSheet.findViewById(R.id.kickOutTitle);
        cancel = (TextView) removeBottomSheet.findViewById(R.id.cancel);

        linearFromCamera = (LinearLayout) changePhotoBottomSheet.findViewById(R.id.linearFromCamera);
        linearFromCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePhotoBottomSheetDialog.dismiss();
                // The sheet is dismissed before the camera permission check, which leads to
                // checkCameraPermission once granted.
                NewCreateGroupPermissionsDispatcher.checkCameraPermissionWithCheck(NewCreateGroup.this);
            }
        });

        linearFromGallery = (LinearLayout) changePhotoBottomSheet.findViewById(R.id.linearFromGallery);
        linearFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePhotoBottomSheetDialog.dismiss();
                // Opens the album picker for one photo and no video; its result arrives under
                // RESULT_FROM_GALLERY with the path in "single_path".
                Intent imageIntent = new Intent(getActivity(), PhotoAlbumPickerActivity.class);
                imageIntent.putExtra("singlePhoto", true);
                imageIntent.putExtra("pickVideo", false);
                startActivityForResult(imageIntent, RESULT_FROM_GALLERY);
            }
        });

        linearCancelPhoto = (LinearLayout) changePhotoBottomSheet.findViewById(R.id.linearCancel);
        linearCancelPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePhotoBottomSheetDialog.dismiss();
            }
        });


        addIconLinear = (LinearLayout) view.findViewById(R.id.addIconLinear);
        addIconLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The member picker fills AddNewGroupmemberFragment.checkedItems, which onResume
                // reads back when this screen returns.
                hostActivityInterface.addFragment(AddNewGroupmemberFragment.newInstance(), true, false);
            }
        });


        nameTitle = (EditText) view.findViewById(R.id.nameTitle);
        nameTitle.addTextChangedListener(this);

        // Swallow the enter key so the group name stays on one line
        nameTitle.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent event) {
                // Consuming enter on key down stops it from inserting a line break; onTextChanged
                // still removes newlines that come another way.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    return true;
                }
                return false;
            }
        });

        nameTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard(true);
            }
        });
        createGroupItem = (ImageView) view.findViewById(R.id.createGroupItem);

        back = (ImageView) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });

        createGroupItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank name such as "   " or an empty selection stops here with an info alert.
                String subject = nameTitle.getText().toString();
                if (subject == null || subject.trim().length() == 0)
                    new AlertOkDialog.Builder().context(getActivity())
                            .titleText(getString(R.string.info_missing))
                            .messageText(getString(R.string.enter_group_name))
                            .alertType(1)
                            .build().show();
                else if (AddNewGroupmemberFragment.checkedItems.size() == 0)
                    new AlertOkDialog.Builder().context(getActivity())
                            .titleText(getString(R.string.info_missing))
                            .messageText(getString(R.string.select_contacts))
                            .alertType(1)
                            .build().show();
                else {
                    String path = null;
                    // With a picture, groupJid stays the timestamp from checkStoragePermission, so
                    // for timestamp T the picture is "T.jpg" and the group id is T; without one, a
                    // fresh timestamp becomes the id and the path stays null.
                    if (groupPictureFile != null) {
                        path = groupPictureFile.getName();
                    }
                    else{
                        groupJid = String.valueOf(new Date().getTime());
                    }
                    // The network check comes after groupJid is chosen, so an offline attempt
                    // still changes groupJid when there is no picture.
                    if (!ConnectionDetector.checkNetworkAvailability()) {
                        new AlertOkDialog.Builder().context(getActivity())
                                .positiveListener(null)
                                .titleText(getString(R.string.no_internet_connection))
                                .alertType(4)
                                .build().show();
                        return;
                    }
                    boolean isGroupCreationSuccessFull = ChatController.getInstance().createGroup(subject, groupJid, path, AddNewGroupmemberFragment.checkedItems);
                    if (isGroupCreationSuccessFull) {
                        // On success the selection is cleared and a progress dialog that the user
                        // cannot cancel is shown; onGroupCreated dismisses it and leaves the
                        // screen.
                        AddNewGroupmemberFragment.checkedItems.clear();
                        dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_please_wait), true, false);

                    } else
                        new AlertOkDialog.Builder().context(getActivity())
                                .titleText(getString(R.string.failed))
                                .messageText(getString(R.string.group_creation_error))
                                .alertType(1)
                                .build().show();
                }

            }
        });


    }

    private void InitializeView(View view) {

        // Both lists have nested scrolling turned off and each gets its own item touch listener
        // feeding its own gesture detector, so taps in each list go to the matching click method.
        members = (RecyclerView) view.findViewById(R.id.members);
        members.setHasFixedSize(true);
        members.setNestedScrollingEnabled(false);
        mLayoutManager = new LinearLayoutManager(getActivity());
        members.setLayoutManager(mLayoutManager);
        members.addOnItemTouchListener(this);

        gestureDetector = new GestureDetectorCompat(getActivity(), new NewCreateGroup.RecyclerViewDemoOnGestureListener());

        members.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new CreateGroupAdapter(this);
        members.setAdapter(mAdapter);
        oldVersionHint = (LinearLayout) view.findViewById(R.id.hint);

        pendingMembers = (RecyclerView) view.findViewById(R.id.pendingMembers);
        pendingMembers.setHasFixedSize(true);
        pendingMembers.setNestedScrollingEnabled(false);
        pendingLayoutManager = new LinearLayoutManager(getActivity());
        pendingMembers.setLayoutManager(pendingLayoutManager);
        // pendingGestureDetector is assigned just below; it is set before any touch can reach this
        // listener.
        pendingMembers.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                pendingGestureDetector.onTouchEvent(e);
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        pendingGestureDetector = new GestureDetectorCompat(getActivity(), new PendingMembersRecyclerViewDemoOnGestureListener());
        pendingMembers.setItemAnimator(new DefaultItemAnimator());
        pendingMembersAdapter  = new CreateGroupAdapter(this);
        pendingMembers.setAdapter(pendingMembersAdapter);
    }

    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    public void checkStoragePermission(){
        // Only an exactly empty name blocks the photo; a name of spaces passes here but is
        // rejected by the create button.
        if (nameTitle.getText().toString().equals("")) {
            new AlertOkDialog.Builder().context(getActivity())
                    .titleText(getString(R.string.info_missing))
                    .messageText(getString(R.string.empty_group_name))
                    .alertType(1)
                    .build().show();
            return;
        }

        // A new timestamp names both files, so each photo attempt replaces groupJid and the
        // earlier file references.
        groupJid = String.valueOf(new Date().getTime());
        groupPictureFile = FilesController.getInstance().createFile(groupJid + ".jpg");
        groupPictureFileTemp = FilesController.getInstance().createFile("temp" + groupJid + ".jpg");
        photoType = PROFILE_PHOTO;
        changePhotoBottomSheetDialog.show();
    }

    @NeedsPermission({Manifest.permission.CAMERA})
    public void checkCameraPermission(){
        // The capture is written to groupPictureFileTemp: on Android N and later through a
        // FileProvider content URI with authority package name + ".provider", on older versions
        // through a plain file URI. Without a mounted SD card only a warning is shown.
        if (FilesController.getInstance().isSDCARDMounted()) {
            Intent pictureActionIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                pictureActionIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(getActivity(),
                                getActivity().getApplicationContext().getPackageName() + ".provider", groupPictureFileTemp));
            } else
                pictureActionIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(groupPictureFileTemp));
            startActivityForResult(pictureActionIntent, PICK_Camera_IMAGE);
        } else {
            new AlertOkDialog.Builder().context(getActivity())
                    .titleText(getString(R.string.warning))
                    .messageText(getString(R.string.insert_sd_card))
                    .alertType(0)
                    .build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // NOTE: delegate the permission handling to generated method
        NewCreateGroupPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * false clears the visibility flag and hides the keyboard; true shows it and focuses the name
     * field.
     */
    public void showKeyboard(boolean focus) {
        if (!focus) {
            isKeyBoardVisible = false;
            AndroidUtilities.hideKeyboard(getActivity());
        } else {
            AndroidUtilities.showKeyboard(getActivity());
            nameTitle.requestFocus();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Gallery and camera results both feed a square crop of at most 1024 by 1024 into
            // groupPictureFile under request code 6709; that code's result then shows the cropped
            // picture. Any exception, such as missing result data, is logged and the result is
            // dropped.
            if (requestCode == RESULT_FROM_GALLERY && resultCode == getActivity().RESULT_OK) {

                String path = data.getStringExtra("single_path");
                Crop.of(Uri.fromFile(new File(path)), Uri.fromFile(groupPictureFile)).asSquare()
                        .withMaxSize(1024, 1024).start(getActivity(), this, 6709);
            }
            if (requestCode == PICK_Camera_IMAGE && resultCode == getActivity().RESULT_OK) {
                Crop.of(Uri.fromFile(groupPictureFileTemp), Uri.fromFile(groupPictureFile)).asSquare()
                        .withMaxSize(1024, 1024).start(getActivity(), this, 6709);

            } else if (requestCode == 6709 && resultCode == getActivity().RESULT_OK) {
                GroupPic.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(groupPictureFile.getPath(), null, GroupPic,placeHolder,false,0,this);

            }
            // Sets the name from the returned "message" extra, with emoji replaced for the field's
            // font metrics at a size of 20 dp.
            if (requestCode == RESULT_FROM_EDIT_TEXT && resultCode == getActivity().RESULT_OK) {
                String message = data.getExtras().getString("message");

                nameTitle.setText(Emoji.replaceEmoji(message, nameTitle.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20)));
            }

        } catch (Exception e) {
            Log.exception(e);
        }
    }

    public void setMemberListLayOut(int groupMemberListSize) {
        // The members list's layout params must be LinearLayout params for this cast to hold.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) members.getLayoutParams();
        float scale = getResources().getDisplayMetrics().density;
        // Sets the height to count rows of 70 dp each, rounded once: at density 2.0, 70 × 2 + 0.5
        // = 140.5 gives 140 px, so 3 members give 420 px.
        int pixels = (int) (70 * scale + 0.5f);
        lp.height = pixels * groupMemberListSize;
        members.setLayoutParams(lp);
    }

}
