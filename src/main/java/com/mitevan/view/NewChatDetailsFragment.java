/*
 * Shows a bottom sheet for the contact found by the mobile number passed to newInstance, with
 * photo, name, number and last-seen text, plus four actions: open the profile, open a call sheet,
 * open a chat, or close. onCreate reads the number, loads the contact and registers for last-seen
 * events. setupDialog builds the views and asks for the last-seen value; when the contact has a
 * file, it routes photo loading through the storage-permission dispatcher, which runs
 * checkStoragePermission once both permissions are held. Last-seen and presence updates are posted
 * to the handler created in onCreate, so they run on the thread that created the fragment.
 */
package com.mitevan.view;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevan.view.common.base.AnimationType;
import com.mitevan.R;
import com.mitevan.controller.ChatController.ChatController;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.ContactsViewListener;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.ImageLoader;
import com.mitevan.model.Contact;
import com.mitevan.model.UserProfile;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.NotificationCenter;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class NewChatDetailsFragment extends BottomSheetDialogFragment implements ContactsViewListener, NotificationCenter.NotificationCenterDelegate {

    /**
     * Passed on to ContactDetailsFragment.newInstance with the contact's jid; this class never
     * assigns it, so it stays null unless the creator sets it before the sheet is used.
     */
    public String groupJid;
    /**
     * Resolved once in onCreate from mobileNumber; the view setup, the click handlers and the
     * photo loading all read it.
     */
    Contact contact;

    RelativeLayout relativeViewProfile;
    RelativeLayout relativeMakeCall;
    RelativeLayout relativeStartChat;
    RelativeLayout relativeCancel;

    TextView viewProfileTitle;
    TextView makeCallIconTitle;
    TextView startChatTitle;
    TextView cancelTitle;

    ImageView image;
    TextView name;
    TextView number;
    TextView presence;

    Handler handler;

    /**
     * Dismisses the fragment when the sheet is swiped to the hidden state, so the dialog fragment
     * does not outlive its sheet.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };
    /**
     * Read from the arguments in onCreate; used for the contact lookup, for the last-seen request
     * and to filter last-seen events.
     */
    public   String mobileNumber;

    /**
     * Keeps the number in the arguments bundle rather than a field, because the framework restores
     * fragment arguments when it recreates the fragment.
     */
    static public NewChatDetailsFragment newInstance(String mobileNumber) {
        NewChatDetailsFragment newChatDetailsFragment = new NewChatDetailsFragment();

        Bundle bundle = new Bundle();
        bundle.putString("mobileNumber",mobileNumber);
        newChatDetailsFragment.setArguments(bundle);

        return newChatDetailsFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on creation through newInstance; without arguments, getArguments returns null and
        // this line throws.
        mobileNumber = this.getArguments().getString("mobileNumber");
        contact = Contact.getContactWithFileByNumber(mobileNumber);
        handler = new Handler();
        // Paired with removeObserver in onDestroy; from here on, last-seen events reach
        // didReceivedNotification.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didReceivedLastSeenEvent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didReceivedLastSeenEvent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the dispatcher so that a grant of the storage permissions resumes
        // photo loading in checkStoragePermission.
        NewChatDetailsFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Inflated without a parent; setContentView attaches it to the dialog's bottom-sheet
        // container.
        View contentView = View.inflate(getContext(), R.layout.new_chat_details_dialog, null);
        dialog.setContentView(contentView);

        // Only valid after setContentView: the parent is the sheet container inside the dialog's
        // CoordinatorLayout, and its layout params carry the BottomSheetBehavior.
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();

        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

        if( behavior != null && behavior instanceof BottomSheetBehavior ) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
            ((BottomSheetBehavior) behavior).setPeekHeight(AndroidUtilities.dp(520));

        }

        image = (ImageView)contentView.findViewById(R.id.image);
        // A contact with a file waits for the storage permissions before its photo is loaded; one
        // without a file shows the default background at once.
        if(contact.file != null){
            NewChatDetailsFragmentPermissionsDispatcher.checkStoragePermissionWithCheck(NewChatDetailsFragment.this);
        }else {
            image.setImageResource(R.drawable.default_bg);
        }

        viewProfileTitle = (TextView)contentView.findViewById(R.id.viewProfileTitle);
        makeCallIconTitle = (TextView)contentView.findViewById(R.id.makeCallIconTitle);
        startChatTitle = (TextView)contentView.findViewById(R.id.startChatTitle);
        cancelTitle = (TextView)contentView.findViewById(R.id.cancelTitle);


        name = (TextView)contentView.findViewById(R.id.name);
        name.setText(contact.name);
        number = (TextView)contentView.findViewById(R.id.number);
        // hide the number when the displayed name already is the number
        if(contact.name != null && contact.name.replace("+","").equals(contact.jid)){
            number.setText("");
        }else{
            // Example: with name "Alex" and jid "123456" this shows "+123456"; with name "+123456"
            // the name minus '+' equals the jid, so the branch above clears the field.
            number.setText("+"+contact.jid);
        }
        presence = (TextView)contentView.findViewById(R.id.presence);
        // Stays hidden until a last-seen event with a non-empty date arrives in
        // didReceivedNotification.
        presence.setVisibility(View.INVISIBLE);

        // The reply is handled through the didReceivedLastSeenEvent observer registered in
        // onCreate.
        ChatController.getInstance().getLastSeen(mobileNumber);

        relativeViewProfile = (RelativeLayout)contentView.findViewById(R.id.relativeViewProfile);
        relativeViewProfile.setOnClickListener(new View.OnClickListener() {
            // Compares the jid with the logged-in user's number minus its first two characters. A
            // match opens ProfileFragment through BlaBlaHome; any other contact opens
            // ContactDetailsFragment with groupJid. The host activity must be both BlaBlaHome and
            // HostActivityInterface, or the cast fails.
            @Override
            public void onClick(View view) {
                // the logged-in user's own number opens the own profile
                if(contact.jid.equals(UserProfile.loggedInAccount.userNumber.substring(2))){

                    ((BlaBlaHome)NewChatDetailsFragment.this.getActivity()).startScreen(ProfileFragment.newInstance(), AnimationType.Vertical);
                }else{
                    ((HostActivityInterface)NewChatDetailsFragment.this.getActivity()).addFragment(ContactDetailsFragment.newInstance(contact.jid,groupJid), true,false);
                }
                dismiss();
            }
        });
        relativeMakeCall = (RelativeLayout)contentView.findViewById(R.id.relativeMakeCall);
        relativeMakeCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The phone number is set on the field before show; the jid also serves as the
                // fragment manager tag.
                CallBottomSheetDialog dialog = new CallBottomSheetDialog();
                dialog.phoneNumber = contact.jid;
                dialog.show(getActivity().getSupportFragmentManager(), contact.jid);
                // Each action closes this sheet after starting its next screen, so only the new
                // screen stays in front.
                dismiss();

            }
        });
        relativeStartChat = (RelativeLayout)contentView.findViewById(R.id.relativeStartChat);
        relativeStartChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HostActivityInterface)NewChatDetailsFragment.this.getActivity()).addFragment(ChatFragment.newInstance(contact.jid,1), true,false);
                dismiss();
            }
        });
        relativeCancel = (RelativeLayout)contentView.findViewById(R.id.relativeCancel);
        relativeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // Closes the sheet without opening anything.
                 dismiss();
            }
        });
    }

    /**
     * Reached only once both storage permissions are held, either directly from the dispatcher's
     * check or after a granted request. With no first local location, it asks ContactsController
     * to download the contact image and loads secondLocalLocation in the meantime; otherwise it
     * loads the first location under FilesController.sdCardDirectory.
     */
    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    public void checkStoragePermission(){
        // An empty string counts as missing, the same as null.
        if (contact.file.firstLocalLocation == null || contact.file.firstLocalLocation.equals("")) {
            ContactsController.getInstance().downloadContactImage(ContactsController.getInstance().getContactFromLocalArray(contact.jid),false);
            ImageLoader.loadImage(contact.file.secondLocalLocation, contact.file, image, BlaBlaHome.getImageManager().getDrawable(R.drawable.default_bg), true, 0, this);
        } else {
            ImageLoader.loadImage(FilesController.sdCardDirectory + contact.file.firstLocalLocation, contact.file, image, BlaBlaHome.getImageManager().getDrawable(R.drawable.default_bg), false, 0, this);
        }
    }

    @Override
    public void onContactsUpdate() {

    }

    /**
     * Updates for any other contact are ignored; the text change is posted to the handler.
     */
    @Override
    public void onPresenceChanged(final Contact contact) {
        if(this.contact.jid.equals(contact.jid)) {
            handler.post(new Runnable() {

                public void run() {
                    // Maps the presence ordinal to a string, e.g. a value equal to AWAY.ordinal()
                    // shows the away text; a value matching none of the four leaves the text
                    // unchanged.
                    if (contact.presence == Contact.Availability.AVAILABLE.ordinal()) {
                        presence.setText(getString(R.string.available));
                    } else if (contact.presence == Contact.Availability.AWAY.ordinal()) {
                        presence.setText(getString(R.string.away));
                    } else if (contact.presence == Contact.Availability.BUSY.ordinal()) {
                        presence.setText(getString(R.string.busy));
                    } else if (contact.presence == Contact.Availability.OFFLINE.ordinal()) {
                        presence.setText(getString(R.string.offline));
                    }
                }
            });
        }
    }

    @Override
    public void didReceivedNotification(final int id, final Object... args) {
        // Every notification is posted, and the id check runs later inside the Runnable.
        handler.post(new Runnable() {
            public void run() {
                if (id == NotificationCenter.didReceivedLastSeenEvent) {
                    // Expects args[0] to be the user number and args[1] the last-seen date, both
                    // Strings; other types throw ClassCastException here.
                    String userNumber = (String) args[0];
                    String lastseenDate = (String) args[1];

                    // Events for other numbers are ignored because the observer receives every
                    // last-seen event.
                    if (userNumber.equals(mobileNumber)) {

                        // A non-empty date shows "last seen : <date>"; an empty one hides the view
                        // and clears its text.
                        if (!lastseenDate.isEmpty()) {
                            presence.setVisibility(View.VISIBLE);
                            presence.setText(getString(R.string.last_seen)+" : "+lastseenDate);
                        } else {
                            presence.setVisibility(View.INVISIBLE);
                            presence.setText("");
                        }
                    }
                }
            }
        });
    }

}
