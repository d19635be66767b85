/*
 * Shows one contact's chat settings inside a nested fragment and saves each change straight back
 * to the contact record. The contact comes from the grandparent ContactDetailsFragment once the
 * view exists. The switches are wired before their states are read from the contact, so an initial
 * setChecked that changes a switch also runs its listener. The notification and preview switches
 * also copy their value onto the matching recent chat entry, and block changes arrive from
 * NotificationCenter and are applied through the handler. Picking a wallpaper runs a storage
 * permission check, then an album picker, then a crop, and ends by saving the contact's background
 * path.
 */
package com.mitevan.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.ChatController.ChatController;
import com.mitevan.controller.CheckPermissions;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.PrivacyController;
import com.mitevan.data.room.model.Contact;
import com.mitevan.model.RecentChat;
import com.mitevan.utilities.AlbumView.PhotoAlbumPickerActivity;
import com.mitevan.utilities.AndroidUtilities;
import com.soundcloud.android.crop.Crop;
import com.mitevan.utilities.NotificationCenter;

import java.io.File;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions // for get permission from user In API 23
public class ContactSettingsFragment extends Fragment implements NotificationCenter.NotificationCenterDelegate {


    TextView notificationTitle, inChatSoundsTitle, messagePreviewTitle, sendSeenTitle,
            chatWallPaperTitle, blockTitle;

    ImageView notificationIcon, inChatSoundsIcon, messagePreviewIcon,
            chatWallPaperIcon;

    SwitchCompat notificationToggle, inChatSoundsToggle, messagePreviewToggle, sendSeenToggle;

    RelativeLayout chatWallPaper, blockLAyout;

    /**
     * Taken from the grandparent fragment in onViewCreated, and replaced by the payload of a
     * matching block or unblock notification; every listener reads and writes this instance.
     */
    Contact contact;

    /**
     * Created in onCreate, so it is bound to the main looper and posting to it moves notification
     * work onto that thread.
     */
    Handler handler;

    /**
     * Built once per view by changePhotoDialog and shown from the wallpaper row.
     */
    BottomSheetDialog changeWallpaperBottomSheetDialog;
    View changePhotoDialogView;

    /**
     * Request code for the album picker; the crop step that follows uses its own code, 6709.
     */
    final int RESULT_FROM_GALLERY = 50;
    LinearLayout linearCancel, linearFromGallery, linearFromCamera, linearDefault;

    View myView;
    /**
     * Target file for the cropped wallpaper, named after the contact's jid inside foldername under
     * the card directory.
     */
    File backgoundFilePath;
    /**
     * foldername is relative: it is prefixed with FilesController.sdCardDirectory for the file,
     * but stored without that prefix in InChatBackground.
     */
    String filename, foldername = FilesController.BLABLA_PATH + File.separator + "BlaBla wallpapers";

    public static ContactSettingsFragment newInstance() {
        return new ContactSettingsFragment();
    }

    /**
     * Last recent chat entry looked up by jid in a switch listener; it is null when the contact
     * has no recent chat.
     */
    RecentChat updatedCntact;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent fragment must itself sit inside a ContactDetailsFragment, or this cast fails;
        // contact must be set before anything below reads it.
        contact = ((ContactDetailsFragment) getParentFragment().getParentFragment()).contact;


        notificationIcon = (ImageView) view.findViewById(R.id.notificationIcon);
        inChatSoundsIcon = (ImageView) view.findViewById(R.id.inChatSoundsIcon);
        messagePreviewIcon = (ImageView) view.findViewById(R.id.messagePreviewIcon);
        chatWallPaperIcon = (ImageView) view.findViewById(R.id.chatWallPaperIcon);
        chatWallPaper = (RelativeLayout) view.findViewById(R.id.chatWallPaper);
        blockLAyout = (RelativeLayout) view.findViewById(R.id.blockLAyout);
        filename = contact.jid + ".jpg";
        backgoundFilePath = new File(FilesController.sdCardDirectory + foldername, filename);
        // Builds the wallpaper sheet now so that the chatWallPaper click below can show it.
        changePhotoDialog();


        blockLAyout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unblocking applies at once, while blocking first asks for confirmation.
                if (contact.isBlocked == Contact.BLOCK_STATUS.BLOCKED) {
                    // The title is not changed here; it is only refreshed when a didBlocked or
                    // didUnBlocked notification for this contact arrives.
                    PrivacyController.getInstance().unblock(contact);
                } else {
                    AlertPositiveNegativeDialog.Builder builder = new AlertPositiveNegativeDialog.Builder();
                    builder.context(getActivity());
                    builder.positive(getString(R.string.block_title));
                    builder.negative(getString(R.string.cancel));
                    builder.positiveListener(new AlertPositiveNegativeDialog.PositiveListener() {
                        @Override
                        public void onPositiveButtonClicked() {
                            // Runs only on confirmation; the negative button gets no listener, so
                            // cancelling leaves the contact unchanged.
                            PrivacyController.getInstance().block(contact);
                        }
                    });
                    builder.titleText(getString(R.string.warning));
                    builder.messageText(getString(R.string.block_warning, contact.name));
                    builder.alertType(0);

                    AlertPositiveNegativeDialog warning = builder.build();
                    warning.show();
                }
            }
        });

        chatWallPaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The sheet is shown whatever the permission state; choosing the gallery checks
                // storage permission again through the dispatcher.
                changeWallpaperBottomSheetDialog.show();

                boolean isgranted = CheckPermissions.checkMyPermission(getActivity(), notificationIcon, 6);
                if (isgranted && contact.InChatBackground != null && !contact.InChatBackground.equals("removed") && !contact.InChatBackground.equals("default")) {
                }
            }
        });

        notificationTitle = (TextView) view.findViewById(R.id.notificationTitle);
        inChatSoundsTitle = (TextView) view.findViewById(R.id.inChatSoundsTitle);
        messagePreviewTitle = (TextView) view.findViewById(R.id.messagePreviewTitle);
        sendSeenTitle = (TextView) view.findViewById(R.id.send_seen_title);
        chatWallPaperTitle = (TextView) view.findViewById(R.id.chatWallPaperTitle);
        blockTitle = (TextView) view.findViewById(R.id.blockTitle);


        notificationToggle = (SwitchCompat) view.findViewById(R.id.notificationToggle);
        notificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // On means not muted: checked stores 0 and unchecked stores 1.
                if (isChecked) {
                    contact.muteNotification = 0;
                } else {
                    contact.muteNotification = 1;
                }
                contact.update();

                // The same value is copied onto this jid's recent chat entry, saved, and handed to
                // ChatController; when there is no entry, only the contact changes.
                updatedCntact = RecentChat.getRecentChatByJid(contact.jid);
                if (updatedCntact != null) {
                    if (isChecked) {
                        updatedCntact.muteNotification = 0;
                    } else {
                        updatedCntact.muteNotification = 1;
                    }
                    updatedCntact.update();
                    ChatController.getInstance().updateRecentChat(updatedCntact);
                }
            }
        });

        inChatSoundsToggle = (SwitchCompat) view.findViewById(R.id.inChatSoundsToggle);
        inChatSoundsToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // In-chat sounds live only on the contact; no recent chat entry is touched.
                if (isChecked) {
                    contact.muteInternalNotification = 0;
                } else {
                    contact.muteInternalNotification = 1;
                }
                contact.update();
            }
        });

        messagePreviewToggle = (SwitchCompat) view.findViewById(R.id.messagePreviewToggle);
        // The contact stores the inverse of the switch (checked gives 0), and the recent chat
        // entry is given the same value, so the two records hold matching values for the same
        // setting.
        messagePreviewToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    contact.preventNotification = 0;
                } else {
                    contact.preventNotification = 1;
                }
                contact.update();
                updatedCntact = RecentChat.getRecentChatByJid(contact.jid);
                if (updatedCntact != null) {
                    if (isChecked) {
                        updatedCntact.preventNotification = 0;
                    } else {
                        updatedCntact.preventNotification = 1;
                    }
                    updatedCntact.update();
                    ChatController.getInstance().updateRecentChat(updatedCntact);
                }
            }
        });

        sendSeenToggle = (SwitchCompat) view.findViewById(R.id.sendSeenToggle);
        sendSeenToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    contact.seenEnabled = Contact.SEEN_STATUS.SEEN_ENABLE;
                } else {
                    contact.seenEnabled = Contact.SEEN_STATUS.SEEN_DISABLE;
                }

                // seenEnabled is used as an index into the SeenEnabled enum of the other Contact
                // model, so the SEEN_STATUS values must line up with that enum's order.
                PrivacyController.getInstance().applyActionAddOrRemoveException(contact, com.mitevan.model.Contact.SeenEnabled.values()[contact.seenEnabled]);
            }
        });
        myView = view;

        // Each check handles only 0 and 1 (or the two known statuses); any other stored value
        // leaves the switch at its layout default.
        if (contact.muteNotification == 0) {
            notificationToggle.setChecked(true);
        } else if (contact.muteNotification == 1) {
            notificationToggle.setChecked(false);
        }

        if (contact.muteInternalNotification == 0) {
            inChatSoundsToggle.setChecked(true);
        } else if (contact.muteInternalNotification == 1) {
            inChatSoundsToggle.setChecked(false);
        }

        if (contact.preventNotification == 1) {
            messagePreviewToggle.setChecked(false);
        } else if (contact.preventNotification == 0) {
            messagePreviewToggle.setChecked(true);
        }

        if (contact.seenEnabled == Contact.SEEN_STATUS.SEEN_ENABLE) {
            sendSeenToggle.setChecked(true);
        } else if (contact.seenEnabled == Contact.SEEN_STATUS.SEEN_DISABLE) {
            sendSeenToggle.setChecked(false);
        }
        // Sets the block row label from the contact's state at the moment the view is created.
        updateBlockTitle();
    }

    /**
     * The label names the action a tap would take: Unblock when the contact is blocked, Block
     * otherwise.
     */
    public void updateBlockTitle() {
        if (contact.isBlocked == Contact.BLOCK_STATUS.BLOCKED) {
            blockTitle.setText(getString(R.string.unblock));
        } else {
            blockTitle.setText(getString(R.string.block_title));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These remove the two observers that onCreateView added, so each view registration is
        // paired with a removal.
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didBlocked);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didUnBlocked);
    }

    /**
     * Inflates the wallpaper sheet with three actions: gallery requests storage access and opens
     * the picker, default saves a marker, and cancel only closes the sheet. setCancelable(false)
     * blocks back and outside taps, so one of these actions must be chosen.
     */
    public void changePhotoDialog() {
        changeWallpaperBottomSheetDialog = new BottomSheetDialog(getActivity());
        changePhotoDialogView = getActivity().getLayoutInflater().inflate(R.layout.change_wallpaper_dialog, null);
        changeWallpaperBottomSheetDialog.setContentView(changePhotoDialogView);
        changeWallpaperBottomSheetDialog.setCancelable(false);
        linearFromGallery = (LinearLayout) changePhotoDialogView.findViewById(R.id.linearFromGallery);
        linearFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeWallpaperBottomSheetDialog.dismiss();
                // Calls checkStoragePermission directly when both permissions are held; otherwise
                // it requests them and continues from onRequestPermissionsResult.
                ContactSettingsFragmentPermissionsDispatcher.checkStoragePermissionWithCheck(ContactSettingsFragment.this);
            }
        });

        linearDefault = (LinearLayout) changePhotoDialogView.findViewById(R.id.linearDefault);
        linearDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeWallpaperBottomSheetDialog.dismiss();

                // Stores the literal marker "default" in place of a file path.
                contact.InChatBackground = "default";
                contact.update();
            }
        });
        linearCancel = (LinearLayout) changePhotoDialogView.findViewById(R.id.linearCancel);
        linearCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeWallpaperBottomSheetDialog.dismiss();
            }
        });
    }


    /**
     * Reached through the dispatcher only when both storage permissions are held. It opens the
     * picker for a single photo with no video, and the result comes back in onActivityResult under
     * RESULT_FROM_GALLERY.
     */
    @NeedsPermission({"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"})

    public void checkStoragePermission() {

        Intent i = new Intent(getContext(), PhotoAlbumPickerActivity.class);
        i.putExtra("singlePhoto", true);
        i.putExtra("pickVideo", false);
        startActivityForResult(i, RESULT_FROM_GALLERY);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so that granting the storage request resumes checkStoragePermission.
        ContactSettingsFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Two steps share this method: the picker result starts a crop into backgoundFilePath, and
        // the crop result (code 6709) saves the path.
        if (requestCode == RESULT_FROM_GALLERY) {

            if (resultCode == getActivity().RESULT_OK) {
                // Get the Image from data
                String path = data.getStringExtra("single_path");

                //CropFunctionality
                Uri inputUri = Uri.fromFile(new File(path));
                // The crop output overwrites the contact's wallpaper file, so a new pick replaces
                // the previous image under the same name.
                Uri outUri = Uri.fromFile(backgoundFilePath);

                // Both the aspect ratio and the maximum size are the screen width by the screen
                // height minus 65 dp; for example, 1080x1920 with dp(65) of 195 gives 1080x1725.
                // The crop is started with this fragment, so its result returns here.
                Crop.of(inputUri, outUri).withAspect(AndroidUtilities.displaySize.x, AndroidUtilities.displaySize.y - AndroidUtilities.dp(65)).withMaxSize(AndroidUtilities.displaySize.x, AndroidUtilities.displaySize.y - AndroidUtilities.dp(65)).start(getActivity(), this, 6709);

            }
        }

        // The path is saved relative to the card directory, matching the folder used for
        // backgoundFilePath; a cancelled crop leaves InChatBackground as it was.
        if (requestCode == 6709 && resultCode == getActivity().RESULT_OK) {
            contact.InChatBackground = foldername + File.separator + filename;
            contact.update();
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered each time the view is created and removed again in onDestroyView.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didBlocked);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didUnBlocked);
        return inflater.inflate(R.layout.contact_settings_fragment, null, false);
    }

    @Override
    public void didReceivedNotification(final int id, final Object... args) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                // args[0] must be a Contact; only one with the same jid is accepted, and it
                // replaces the local copy so that later taps see the new block state.
                if ((id == NotificationCenter.didBlocked || id == NotificationCenter.didUnBlocked)
                        && contact.jid.equals(((Contact) args[0]).jid)) {

                    contact = (Contact) args[0];
                    updateBlockTitle();
                    ((ContactDetailsFragment) getParentFragment().getParentFragment()).setContactData();
                }

            }
        });
    }
}
