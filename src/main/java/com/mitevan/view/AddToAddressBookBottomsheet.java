/*
 * Bottom sheet that saves a parsed vCard contact into the device address book. The caller passes
 * the contact through setContact, and email details through setEmails, before the sheet is shown;
 * setupDialog inflates the layout and wires three buttons. Add new opens the contacts app's insert
 * screen with the name, phones, photo and company. Update existing opens an insert-or-edit picker
 * with the phones, photo and supplied emails. Sliding the sheet to hidden or collapsed dismisses
 * it, and every click dismisses it after its action.
 */
package com.mitevan.view;

import a_vcard.android.syncml.pim.vcard.ContactStruct;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import androidx.annotation.NonNull;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.mitevan.R;

import java.util.ArrayList;

public class AddToAddressBookBottomsheet extends BottomSheetDialogFragment implements View.OnClickListener {

    ArrayList<ContactStruct.PhoneData> phoneContactsDetails = new ArrayList<>();

    /**
     * Starts as an empty list so the size check in the update path works when setEmails is never
     * called.
     */
    ArrayList<ContactDetails> emailsContactsDetails = new ArrayList<>();
    TextView addNew, updateExisting, cancel;
    /**
     * Must be set through setContact before any button is clicked; both insert paths read it
     * without a null check.
     */
    ContactStruct contact;


    public void setContact(ContactStruct contact) {
        this.contact = contact;
    }

    public void setPhones(ArrayList<ContactStruct.PhoneData> phoneContactsDetails) {
        this.phoneContactsDetails = phoneContactsDetails;
    }

    public void setEmails(ArrayList<ContactDetails> emailsContactsDetails) {
        this.emailsContactsDetails = emailsContactsDetails;
    }


    /**
     * Collapsed is treated like hidden, so dragging the sheet down to its peek height closes it
     * instead of leaving it half open.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.add_to_address_book_bottomsheet, null);
        dialog.setContentView(contentView);
        // The inflated view's parent is the sheet container inside the dialog's CoordinatorLayout,
        // and its layout params hold the BottomSheetBehavior that gets the callback; that parent
        // exists only after setContentView.
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        addNew = (TextView) contentView.findViewById(R.id.add_new);
        updateExisting = (TextView) contentView.findViewById(R.id.update_existing);
        cancel = (TextView) contentView.findViewById(R.id.cancel);
        addNew.setOnClickListener(this);
        updateExisting.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_new:

                // ACTION_INSERT with the contacts content type opens the new-contact editor
                // prefilled from the extras.
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.NAME, contact.name);
                // Each ContentValues row is one data row for the contact, tagged with its MIME
                // type; the DATA extra takes any number of them.
                ArrayList<ContentValues> data = new ArrayList<>();
                if (contact.phoneList != null) {
                    for (int i = 0; i < contact.phoneList.size(); i++) {
                        ContentValues row = new ContentValues();
                        row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                        row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.phoneList.get(i).data);
                        // The vCard phone type is passed through unchanged as Phone.TYPE.
                        row.put(ContactsContract.CommonDataKinds.Phone.TYPE, contact.phoneList.get(i).type);
                        data.add(row);
                    }

                }
                if (contact.photoBytes != null) {
                    // The photo is held as Base64 text and decoded to the raw bytes the
                    // Photo.PHOTO column takes.
                    byte[] imageData = Base64.decode(contact.photoBytes, Base64.DEFAULT);
                    ContentValues row = new ContentValues();
                    row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                    row.put(ContactsContract.CommonDataKinds.Photo.PHOTO, imageData);
                    data.add(row);
                }
                intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);

                // The company value is passed under the COMPANY extra key.
                if (contact.company != null) {
                    intent.putExtra(ContactsContract.Intents.Insert.COMPANY, contact.company);
                }
                startActivity(intent);

                break;
            case R.id.cancel:
                dismiss();
                break;
            case R.id.update_existing:
                // ACTION_INSERT_OR_EDIT with the person item type lets the user pick an existing
                // contact to merge these rows into, or create a new one.
                Intent intent1 = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                ArrayList<ContentValues> data1 = new ArrayList<>();
                if (contact.phoneList != null) {
                    for (int i = 0; i < contact.phoneList.size(); i++) {
                        ContentValues row = new ContentValues();
                        row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                        row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.phoneList.get(i).data);
                        row.put(ContactsContract.CommonDataKinds.Phone.TYPE, contact.phoneList.get(i).type);
                        data1.add(row);
                    }

                }
                if (contact.photoBytes != null) {
                    byte[] imageData = Base64.decode(contact.photoBytes, Base64.DEFAULT);
                    ContentValues row = new ContentValues();
                    row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                    row.put(ContactsContract.CommonDataKinds.Photo.PHOTO, imageData);
                    data1.add(row);
                }
                intent1.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data1);

                // Email rows are added only on this path, each typed with the string
                // getAddressString gives for the entry's typeAddress. Here the company extra is
                // set only when at least one email is present.
                if (emailsContactsDetails.size() > 0) {
                    for (int i = 0; i < emailsContactsDetails.size(); i++) {
                        ContentValues row = new ContentValues();
                        row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                        row.put(ContactsContract.CommonDataKinds.Email.ADDRESS, emailsContactsDetails.get(i).value);
                        row.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactDetails.getAddressString(emailsContactsDetails.get(i).typeAddress,getContext()));
                        data1.add(row);
                    }
                    intent1.putExtra(ContactsContract.Intents.Insert.COMPANY, contact.company);
                }

                intent1.setType("vnd.android.cursor.item/person");
                startActivity(intent1);

                break;

        }
        // Runs after every case, so the sheet closes once the chosen intent has been started.
        dismiss();
    }
}
