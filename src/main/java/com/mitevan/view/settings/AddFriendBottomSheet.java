/*
 * Bottom sheet where the user types or picks a phone number and adds it as a friend through
 * FriendsViewModel. setupDialog inflates the layout, sets the sheet's peek height to the content
 * height, then wires the number normalizer, the buttons and two LiveData observers. The add button
 * runs check, which rejects bad, own or already-listed numbers before asking the view model to
 * look the number up. The lookup result opens a confirm dialog whose accept calls add, and the
 * addition result closes the progress dialog and reports the outcome. The address-book button goes
 * through the permission dispatcher to readContacts, which opens the phone picker; the picked
 * number arrives in onActivityResult.
 */
package com.mitevan.view.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mitevan.R;
import com.mitevan.controller.AddressBookController;
import com.mitevan.data.room.model.AddressBookContact;
import com.mitevan.data.room.model.Contact;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.BlaBlaPreferences;
import com.mitevan.view.BlaBlaService;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;

public class AddFriendBottomSheet extends BottomSheetDialogFragment {

    /**
     * Request code that links the picker launched in readContacts to its result in
     * onActivityResult.
     */
    private static final int PICK_CONTACT = 10;

    /**
     * Bound in init; read by check and add, and rewritten by the text watcher and by a picked
     * contact.
     */
    private EditText number;

    private FriendsViewModel viewModel;

    /**
     * Rows of the friends list, set directly by newInstance rather than through the arguments
     * bundle; check scans it for duplicates.
     */
    private ArrayList<Object> friends = new ArrayList<>();

    /**
     * Progress dialog shown while a lookup or an addition is running; each result handler
     * dismisses it.
     */
    private ProgressDialog loading;

    private View contentView;

    /**
     * Only the view model goes into the arguments bundle, as a Serializable that onCreate reads
     * back; the friends list is assigned straight to the new instance's field.
     */
    public static AddFriendBottomSheet newInstance(FriendsViewModel viewModel, ArrayList<Object> friends) {

        AddFriendBottomSheet addFriendBottomSheet = new AddFriendBottomSheet();
        Bundle bundle = new Bundle();
        bundle.putSerializable("viewModel", viewModel);
        addFriendBottomSheet.friends = friends;
        addFriendBottomSheet.setArguments(bundle);

        return addFriendBottomSheet;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null){

            viewModel = (FriendsViewModel) getArguments().getSerializable("viewModel");

        }

    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        // Inflated without a parent because the dialog hosts it; the container parent exists only
        // after setContentView, so the layout params are read after that call.
        contentView = View.inflate(getActivity(), R.layout.add_friend_bottomsheet, null);
        dialog.setContentView(contentView);
        setCancelable(true);
        // The content's parent is the bottom sheet container inside a CoordinatorLayout, and the
        // attached behavior decides whether the callback and the peek height get set.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if( behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).addBottomSheetCallback(mBottomSheetBehaviorCallback);
            // Measured height is known only after layout. The listener removes itself first, so
            // the peek height is set once and later layouts leave it alone.
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Peek height equal to the full content height makes the sheet open fully
                    // shown instead of partly collapsed.
                    int height = contentView.getMeasuredHeight();
                    ((BottomSheetBehavior) behavior).setPeekHeight(height);

                }

            });
        }

        // Views are bound before the observers are attached, since the observer callbacks read the
        // number field.
        init();
        initListeners();

    }

    @Override
    public int getTheme() {
        return R.style.BaseBottomSheetDialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only successful pick-contact results are handled; a cancelled pick leaves the field
        // unchanged.
        if (requestCode == PICK_CONTACT && resultCode == Activity.RESULT_OK) {

            String phoneNumber = null;

            Cursor cursor = null;
            // The cursor stays null when no uri came back or the fragment is detached, and then
            // nothing is filled in.
            Uri uri = data.getData();
            if (uri != null && getActivity() != null)
                cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {

                // The picked uri names one phone row, so the first row holds the number; setting
                // it runs the text watcher, which normalizes it.
                cursor.moveToFirst();
                int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                phoneNumber = cursor.getString(phoneIndex);

                number.setText(phoneNumber);
                // Moves the cursor to the end of the filled-in number.
                number.setSelection(number.getText().length());

                cursor.close();

            }

        }

    }

    private void init() {

        number = contentView.findViewById(R.id.number);
        ImageView pickFromAddressBook = contentView.findViewById(R.id.pickFromAddressBook);
        TextView add = contentView.findViewById(R.id.add);
        TextView cancel = contentView.findViewById(R.id.cancel);

        number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Drops every '+' that is not the first character, e.g. "+12+34" becomes "+1234".
                // setText inside afterTextChanged calls this watcher again, so each rewrite is
                // normalized once more.
                for (int i = 0; i < number.getText().length(); i++) {

                    if (i != 0 && number.getText().charAt(i) == '+')
                        number.setText(number.getText().toString().substring(0, i).concat(number.getText().toString().substring(i + 1)));

                }

                // Removes all hyphens through the Editable in place, e.g. "123-456" becomes
                // "123456".
                if (number.getText().toString().contains("-"))
                    s.replace(0, number.getText().toString().length(), number.getText().toString().replace("-", ""));
                // Prefix rewriting runs only at length 3 or at 8 and more. Traced: "00491234"
                // becomes "491234"; "+4912345" becomes "4912345"; "01234567" becomes the user's
                // country code plus "1234567". Other leading characters are kept.
                if (number.getText().toString().length() == 3 || number.getText().toString().length() >= 8) {

                    if (number.getText().toString().startsWith("00")) {

                        String preNumber = number.getText().toString().substring(2);
                        number.setText(preNumber);

                    } else if (number.getText().toString().startsWith("+")) {

                        String preNumber = number.getText().toString().substring(1);
                        number.setText(preNumber);

                    } else if (number.getText().toString().startsWith("0")) {

                        String preNumber = BlaBlaService.userCountryCode + number.getText().toString().substring(1);
                        number.setText(preNumber);

                    }
                    // Keeps the cursor at the end after a rewrite, which would otherwise move it.
                    number.setSelection(number.getText().length());

                }

            }
        });

        pickFromAddressBook.setOnClickListener(v -> {

            if (getActivity() != null) {

                // Without READ_CONTACTS an explanation dialog comes first, and its OK hands off to
                // the dispatcher, which asks the system. When already granted, the dispatcher
                // calls readContacts at once.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.contacts_permission_dialog_title)
                            .content(R.string.pick_contacts_permission_dialog_message)
                            .positiveText(R.string.ok)
                            .onPositive((dialog, which) -> {
                                dialog.dismiss();
                                AddFriendBottomSheetPermissionsDispatcher.readContactsWithPermissionCheck(this);
                            })
                            .negativeText(R.string.dialog_cancel)
                            .onNegative((d, which) -> d.dismiss())
                            .show();

                } else
                    AddFriendBottomSheetPermissionsDispatcher.readContactsWithPermissionCheck(this);

            }

        });

        // The add button only validates; add itself is reached through the confirm dialog after
        // the lookup.
        add.setOnClickListener(v -> check());

        cancel.setOnClickListener(v -> dismiss());

    }

    private void initListeners() {

        // Both observers follow the fragment's lifecycle. Each handler ignores null and resets its
        // LiveData to null after use, so a handled value is not delivered again.
        viewModel.doneAddedFriend().observe(this, this::onFriendAdditionFinished);
        viewModel.blablaAccount().observe(this, this::onValidatingBlablaAccountFinished);

    }

    /**
     * Receives the addition result. On success, the dialog's OK closes both the dialog and the
     * sheet; on failure, the sheet stays open for another try.
     */
    private void onFriendAdditionFinished(Boolean isSuccessful) {

        if (loading != null)
            loading.dismiss();

        if (isSuccessful != null) {

            if (isSuccessful){

                if (getActivity() != null) {

                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.succeeded)
                            .content(R.string.add_friend_success)
                            .positiveText(R.string.ok)
                            .onPositive((dialog, which) -> {

                                dialog.dismiss();
                                dismiss();

                            })
                            .show();

                }

            } else {

                if (getActivity() != null) {

                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.failed)
                            .content(R.string.add_friend_fail)
                            .positiveText(R.string.ok)
                            .onPositive((dialog, which) -> dialog.dismiss())
                            .show();

                }

            }

            // Resetting to null calls this observer again, and then only the loading dialog is
            // dismissed.
            viewModel.doneAddedFriend().setValue(null);

        }

    }

    /**
     * Receives the lookup result. Any non-null value opens the same confirm dialog; accepting it
     * calls add, and rejecting it keeps the sheet open.
     */
    private void onValidatingBlablaAccountFinished(Boolean isBlablaAccount) {

        if (loading != null)
            loading.dismiss();

        if (isBlablaAccount != null) {

            if (getActivity() != null) {

                new MaterialDialog.Builder(getActivity())
                        .title(R.string.not_blabla_friend)
                        .content(R.string.not_blabla_friend_hint)
                        .positiveText(R.string.accept)
                        .onPositive((dialog, which) -> {

                            dialog.dismiss();
                            // add shows a new progress dialog and asks for the addition, whose
                            // result arrives in onFriendAdditionFinished.
                            add();

                        })
                        .negativeText(R.string.reject)
                        .onNegative((dialog, which) -> dialog.dismiss())
                        .show();

            }

            viewModel.blablaAccount().setValue(null);

        }

    }

    /**
     * Validation order: empty gives the missing-number error; four characters or fewer gives
     * invalid number, so "1234" is rejected and "12345" passes; the own number gives invalid
     * friend; a listed number gives redundant contact. Otherwise the lookup starts.
     */
    private void check() {

        if (number.getText().toString().isEmpty()) {

            if (getActivity() != null) {

                new MaterialDialog.Builder(getActivity())
                        .title(R.string.error)
                        .content(R.string.missing_number)
                        .positiveText(R.string.ok)
                        .onPositive((dialog, which) -> dialog.dismiss())
                        .show();

            }

        } else {

            if (number.getText().toString().length() <= 4) {

                if (getActivity() != null) {

                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.error)
                            .content(R.string.webservice_invalid_number)
                            .positiveText(R.string.ok)
                            .onPositive((dialog, which) -> dialog.dismiss())
                            .show();

                }

            } else {

                // Compared as exact strings with the stored account number after "sf" is removed,
                // so only input already in the same form matches.
                if (number.getText().toString().equals(UserProfile.loggedInAccount.userNumber.replace("sf", ""))) {

                    if (getActivity() != null) {

                        new MaterialDialog.Builder(getActivity())
                                .title(R.string.error)
                                .content(R.string.invalid_friend)
                                .positiveText(R.string.ok)
                                .onPositive((dialog, which) -> dialog.dismiss())
                                .show();

                    }

                } else {

                    // The progress dialog is shown before the scan, so both duplicate exits and
                    // the lookup handler dismiss it.
                    loading = ProgressDialog.show(getContext(), "", getString(R.string.loading_please_wait), true, false);

                    // The list can hold other row objects; only Contact and AddressBookContact
                    // items are compared, and the rest are skipped.
                    for (int i = 0; i < friends.size(); i++) {

                        Object item = friends.get(i);
                        if (item instanceof Contact) {

                            Contact contact = (Contact) item;
                            // Exact match against the jid; the first match stops with an error and
                            // no lookup is made.
                            if (contact.jid.equals(number.getText().toString())) {

                                if (loading != null)
                                    loading.dismiss();

                                if (getActivity() != null) {

                                    new MaterialDialog.Builder(getActivity())
                                            .title(R.string.error)
                                            .content(R.string.redundant_contact)
                                            .positiveText(R.string.ok)
                                            .onPositive((dialog, which) -> dialog.dismiss())
                                            .show();

                                }

                                return;

                            }

                        } else if (item instanceof AddressBookContact) {

                            AddressBookContact addressBookContact = (AddressBookContact) item;

                            // Pending address-book entries count as duplicates too, matched
                            // exactly on phoneNumber.
                            if (addressBookContact.phoneNumber.equals(number.getText().toString())) {

                                if (loading != null)
                                    loading.dismiss();

                                if (getActivity() != null) {

                                    new MaterialDialog.Builder(getActivity())
                                            .title(R.string.error)
                                            .content(R.string.redundant_contact)
                                            .positiveText(R.string.ok)
                                            .onPositive((dialog, which) -> dialog.dismiss())
                                            .show();

                                }

                                return;

                            }

                        }

                    }

                    // '+' is removed before the lookup. Short inputs are not rewritten by the
                    // watcher, e.g. "+1234" (length 5) is sent as "1234".
                    viewModel.lookUpBlaBlaAccount(number.getText().toString().replace("+", ""));

                }

            }

        }

    }

    /**
     * Strips '+' the same way as check, so the number added is the same as the number looked up.
     */
    private void add() {

        loading = ProgressDialog.show(getContext(), "", getString(R.string.loading_please_wait), true, false);
        viewModel.addFriend(number.getText().toString().replace("+", ""));

    }

    /**
     * Runs once READ_CONTACTS is granted. It sets readContact to 2 and saves the profile on a new
     * thread, starts an address book sync, clears this user's permanent-deny flag, then opens the
     * phone picker.
     */
    @NeedsPermission(Manifest.permission.READ_CONTACTS)
    void readContacts() {

        UserProfile.loggedInAccount.readContact = 2;
        new Thread(UserProfile.loggedInAccount::updateUserProfile).start();

        AddressBookController.getInstance().syncAddressBook(false, true);

        BlaBlaPreferences.getInstance().setContactsAccessPermanentDeny(UserProfile.loggedInAccount.userNumber.replace("sf", ""), false);

        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(intent, PICK_CONTACT);

    }

    /**
     * Denied while the system may still ask again: readContact becomes 1 and the profile is saved
     * on a new thread.
     */
    @OnPermissionDenied(Manifest.permission.READ_CONTACTS)
    void readContactsDenied() {

        UserProfile.loggedInAccount.readContact = 1;
        new Thread(UserProfile.loggedInAccount::updateUserProfile).start();

    }

    /**
     * Denied with never-ask-again: records the permanent-deny flag for the user number with "sf"
     * removed, and leaves readContact unchanged.
     */
    @OnNeverAskAgain(Manifest.permission.READ_CONTACTS)
    void readContactsNeverAskAgain() {

        BlaBlaPreferences.getInstance().setContactsAccessPermanentDeny(UserProfile.loggedInAccount.userNumber.replace("sf", ""), true);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the dispatcher, which checks the request code and calls one of the
        // three permission handlers.
        AddFriendBottomSheetPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Any state change hides the keyboard, and the hidden state closes the fragment with the
     * sheet.
     */
    private final BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {

            AndroidUtilities.hideKeyboard(getActivity());
            if (newState == BottomSheetBehavior.STATE_HIDDEN)
                dismiss();

        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            // slideOffset runs from 0 at peek height down to -1 at hidden. Dragging past 65% of
            // that way dismisses, e.g. -0.7 gives 0.7 > 0.65.
            if (slideOffset * -1 > 0.65)
                dismiss();

        }

    };

}
