package com.mitevan.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.ContactsViewListener;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.ImageLoader;
import com.mitevan.data.room.model.Contact;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.NotificationCenter;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * Fragment showing the details of a contact.
 *
 */

@RuntimePermissions
public class ContactDetailsFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate, ContactsViewListener {
    /**
     * Set by setContactData and never null after it; the click handler and the download
     * notification read it.
     */
    Contact contact;
    /**
     * Created in onCreate, so posted work runs on the thread that ran onCreate.
     */
    Handler handler;
    String contactNumber;
    String groupJid;
    /**
     * Text drawable built in setContactData and reused as the placeholder in every later image
     * load.
     */
    Drawable placeHolderBitmap;
    public TextView headerTitle;
    ImageView contactImageView;
    ImageView contactCroppedImageView;
    ImageView back;
    TextView name;
    /**
     * Both child fragments are built in onCreate and attached to their sheet frames in
     * onViewCreated.
     */
    ContactDetailsPagerBottomSheet pagerFragment;
    ContactOtherNumbersFragment otherNumbersPagerFragment;
    FrameLayout pagerFrame;
    FrameLayout otherNumberspagerFrame;
    BottomSheetBehavior bottomSheetBehavior;
    BottomSheetBehavior otherNumbersBottomSheetBehavior;
    /**
     * The header image's starting Y, read in initialize; onSlide moves the image relative to it.
     */
    float imageBGY = 0;
    View myview;

    /**
     * to return the instance of ContactDetailsFragment
     *
     * @param contactJid represent Jid for which we need to show details
     * @return ContactDetailsFragment
     */
    public static ContactDetailsFragment newInstance(
            String contactJid, String groupJid) {
        // These keys must match the reads in onCreate; arguments set here stay with the fragment
        // when it is recreated.
        Bundle args = new Bundle();
        args.putString("contactNumber", contactJid);
        args.putString("groupJid", groupJid);
        ContactDetailsFragment fragment = new ContactDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        // getArguments is non-null only when the fragment came from newInstance.
        contactNumber = getArguments().getString("contactNumber");
        groupJid = getArguments().getString("groupJid");
        // Built here, before onViewCreated, because initialize reads pagerFragment.tabs and the
        // init methods commit these instances.
        pagerFragment = new ContactDetailsPagerBottomSheet();
        otherNumbersPagerFragment = ContactOtherNumbersFragment.newInstance(contactNumber, groupJid);
        // Paired with removeObserver in onDestroy.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didDownloadContactPhoto);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null until onViewCreated has run; on each resume the other-numbers sheet is pushed back
        // out of view, collapsed with peek height 0.
        if (otherNumbersBottomSheetBehavior != null) {
            otherNumbersBottomSheetBehavior.setPeekHeight(0);

            if (otherNumbersBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
                otherNumbersBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /**
         * Initializing the views
         */
        initialize(view);
        setContactData();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        contactCroppedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the photo viewer only for a real remote photo: a non-zero file id and a
                // remote location that is neither the literal "null" nor "defaultImage".
                if (contact.file != null && contact.file.id != 0 && contact.file.remoteLocation != null && !contact.file.remoteLocation.equals("null") && !contact.file.remoteLocation.equals("defaultImage")) {
                    Intent intent = new Intent(getActivity(), PhotoViewerActivity.class);
                    intent.putExtra("Jid", contact.jid);
                    intent.putExtra("isContact", true);
                    startActivity(intent);
                }
            }
        });
        myview = view;

        /**
         * initializing the bottom sheet for the details pager
         */

        initBottomSheet(view);

        /**
         * initializing the bottom sheet for other numbers
         */
        initContactOtherNumbersBottomSheet(view);

    }

    /**
     * This method is to set the data in contact view
     */
    public void setContactData() {
        contact = ContactsController.getInstance().getContactFromLocalArray(contactNumber);
        if (contact == null) {
            contact = ContactsController.getInstance().getMemberInSpecificGroupAsContact(groupJid, contactNumber);
        }
        if (contact == null) {
            contact = new Contact();
            contact.name = contactNumber;
            contact.jid = contactNumber;
            name.setVisibility(View.INVISIBLE);
        }
        name.setText(contact.name);
        // Full screen width by 300dp, built from the name and jid; the header and cropped views
        // both start with it.
        placeHolderBitmap = ImageLoader.textDrawable(contact.getName(), contact.jid, AndroidUtilities.displaySize.x, AndroidUtilities.dp(300), false, false, false);
        contactImageView.setImageDrawable(placeHolderBitmap);
        contactCroppedImageView.setImageDrawable(placeHolderBitmap);

        /**
         * If image exists set it on imageview else set the default image
         */

        if (contact.file != null) {
            // With a file, the dispatcher calls checkStoragePermission at once if the permissions
            // are held, or requests them and continues from onRequestPermissionsResult.
            ContactDetailsFragmentPermissionsDispatcher.checkStoragePermissionWithCheck(this);
        } else {
            // With no file, the cropped view keeps the text drawable and the header gets the
            // default background.
            contactCroppedImageView.setImageDrawable(placeHolderBitmap);
            contactImageView.setImageResource(R.drawable.ic_profile_default_background_pp);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onDestroy()//to release contact view listener
    {
        // Detaches from both sources so no callbacks arrive after destruction.
        ContactsController.getInstance().removeContactViewListener(this);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didDownloadContactPhoto);
        super.onDestroy();
    }

    /**
     * ContactDetailsFragmentPermissionsDispatcher calls this only when both storage permissions
     * are held; contact.file must be non-null, as setContactData checks before routing here.
     */
    @NeedsPermission({"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"})
    public void checkStoragePermission() {
        // With no first local copy, a download is requested and the second local location is shown
        // meanwhile; the download notification later reloads from the first location.
        if (contact.file.firstLocalLocation == null || contact.file.firstLocalLocation.equals("")) {
            ContactsController.getInstance().downloadContactImage(contact, false);
            ImageLoader.loadImage(contact.file.secondLocalLocation, contact.file, contactCroppedImageView, placeHolderBitmap, true, 0, this);
            // The header view passes 20 where the cropped view passes 0, and takes default_bg as
            // its placeholder.
            ImageLoader.loadImage(contact.file.secondLocalLocation, contact.file, contactImageView, BlaBlaHome.getImageManager().getDrawable(R.drawable.default_bg), true, 20, this);
        } else {
            // The first local location is relative and gets FilesController.sdCardDirectory
            // prefixed.
            ImageLoader.loadImage(FilesController.sdCardDirectory + contact.file.firstLocalLocation, contact.file, contactCroppedImageView, placeHolderBitmap, false, 0, this);
            ImageLoader.loadImage(FilesController.sdCardDirectory + contact.file.firstLocalLocation, contact.file, contactImageView, BlaBlaHome.getImageManager().getDrawable(R.drawable.default_bg), false, 20, this);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passes the result on so the dispatcher can resume checkStoragePermission once the
        // permissions are granted.
        ContactDetailsFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * a method to initialize the views
     *
     * @param view
     */
    private void initialize(View view) {
        headerTitle = (TextView) view.findViewById(R.id.headerTitle);
        // The title starts fully transparent; onSlide raises both view alpha and text alpha with
        // the sheet.
        headerTitle.setAlpha(0);
        headerTitle.setTextColor(Color.argb(0, 255, 255, 255));
        // Guarded because the pager's tabs may not exist yet when the view is first set up.
        if (pagerFragment.tabs != null) {
            pagerFragment.tabs.setVisibility(View.GONE);
        }
        contactImageView = (ImageView) view.findViewById(R.id.profile_picture);
        imageBGY = contactImageView.getY();
        contactCroppedImageView = (ImageView) view.findViewById(R.id.cropped_profile_pic);
        back = (ImageView) view.findViewById(R.id.back);
        name = (TextView) view.findViewById(R.id.user_name);
        // The profile area takes 64% of screen height and the cropped image is a square with sides
        // of 34% of the height; for a 2000px screen that is 1280px and 680 by 680px.
        view.findViewById(R.id.profileLayout).getLayoutParams().height = (AndroidUtilities.displaySize.y * 64 / 100);
        contactCroppedImageView.getLayoutParams().height = (AndroidUtilities.displaySize.y * 34 / 100);
        contactCroppedImageView.getLayoutParams().width = (AndroidUtilities.displaySize.y * 34 / 100);


    }

    /**
     * Describes all the initializations of bottomsheet
     *
     * @param view
     */
    public void initBottomSheet(View view) {

        pagerFrame = (FrameLayout) view.findViewById(R.id.pagerBottomSheet);
        // replace puts the pager in the frame; commit is asynchronous, so the child appears on a
        // later frame.
        getChildFragmentManager().beginTransaction().replace(R.id.pagerBottomSheet, pagerFragment).commit();
        bottomSheetBehavior = BottomSheetBehavior.from(pagerFrame);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // The peek is the height left under the profile area, e.g. 2000 - 2000*64/100 = 720px, so
        // the collapsed sheet starts just under the profile.
        bottomSheetBehavior.setPeekHeight(AndroidUtilities.displaySize.y - (AndroidUtilities.displaySize.y * 64 / 100));
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                // Scale is 1 - 3*offset, clamped at 0 so it never turns negative and mirrors the
                // image; offset 0.2 gives 0.4, and from offset one third onward the image is
                // hidden.
                if (1.0f - slideOffset * 3 < 0) {
                    contactCroppedImageView.setScaleX(0);
                    contactCroppedImageView.setScaleY(0);
                } else {
                    contactCroppedImageView.setScaleX(1.0f - slideOffset * 3);
                    contactCroppedImageView.setScaleY(1.0f - slideOffset * 3);
                }
                // The header image rises with the sheet, up to 170dp at full expansion.
                contactImageView.setY(imageBGY - (slideOffset * AndroidUtilities.dp(170)));
                headerTitle.setAlpha(slideOffset);
                // By the time the sheet is dragged, pagerFragment.tabs must exist, as it is used
                // here without a null check.
                pagerFragment.tabs.setAlpha(slideOffset);
                // Text alpha tracks the offset on a 0 to 255 scale, e.g. offset 0.5 gives 127.
                headerTitle.setTextColor(Color.argb((int) (255f * slideOffset), 255, 255, 255));


            }

        });


    }

    /**
     * a method to initialize the bottom sheet of other numbers.
     *
     * @param view
     */

    public void initContactOtherNumbersBottomSheet(View view) {
        otherNumberspagerFrame = (FrameLayout) view.findViewById(R.id.otherNumbersBottomSheet);
        getChildFragmentManager().beginTransaction().replace(R.id.otherNumbersBottomSheet, otherNumbersPagerFragment).commit();
        otherNumbersBottomSheetBehavior = BottomSheetBehavior.from(otherNumberspagerFrame);
        otherNumbersBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // A peek height of 0 keeps the sheet out of view while collapsed.
        otherNumbersBottomSheetBehavior.setPeekHeight(0);

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here; the fragment framework adds the returned view to the container.
        return inflater.inflate(R.layout.contact_details_fragment, null, false);
    }

    @Override
    public String getTagText() {
        return "ContactDetailsFragment";
    }

    @Override
    public boolean onBackPressed() {
        // Closes the details sheet first, then the other-numbers sheet, and pops the back stack
        // only when neither is expanded; it always returns true, marking the press as handled.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {// if bottom sheet is expanded
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (otherNumbersBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {// if other numbers bottom sheet is expanded
            otherNumbersBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {// if no bottom sheet is expanded, simply pop the backstack
            hostActivityInterface.popBackStack(false);
        }
        return true;
    }

    public void onEmojiLoaded() {
        //no use here
    }

    @Override
    public void onContactsUpdate() {
    }

    @Override
    public void onPresenceChanged(com.mitevan.model.Contact contact) {

    }

    @Override
    public void didReceivedNotification(final int id, final Object... args) {
        // Only photo-download notifications are handled; handler is null before onCreate.
        if (id == NotificationCenter.didDownloadContactPhoto) {
            if (handler != null) {
                // Posted so that the loads and view updates run on the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // args[0] must be a Contact; a download for a different jid is ignored.
                        Contact downloadedContact = (Contact) args[0];
                        if (downloadedContact.jid.equals(contact.jid)) {
                            ImageLoader.loadImage(FilesController.sdCardDirectory + downloadedContact.file.firstLocalLocation, downloadedContact.file, contactImageView, placeHolderBitmap, false, 20, getActivity());
                            ImageLoader.loadImage(FilesController.sdCardDirectory + downloadedContact.file.firstLocalLocation, downloadedContact.file, contactCroppedImageView, placeHolderBitmap, false, 0, getActivity());
                        }
                    }
                });

            }
        }
    }
}
