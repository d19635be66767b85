/*
 * Shows one contact's details: a collapsing header with the contact's name and picture, and three
 * lists of phone numbers, e-mail addresses and postal addresses read from the device's contacts
 * provider. onViewCreated first resolves the Contact, then sets the header image, then calls init
 * to build the lists, and finally starts three background tasks that fill them. If the contact has
 * a picture file, the picture is loaded only through the permissions dispatcher, which calls back
 * into checkStoragePermission. Later picture downloads arrive either through the
 * NotificationCenter observer registered in onCreate and removed in onDestroy, or through
 * onReceiveDownloadResponse; both reload the backdrop on the main thread.
 */
package com.mitevan.view;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.ImageLoader;
import com.mitevan.data.room.model.Contact;
import com.mitevan.model.File;
import com.mitevan.utilities.AndroidUtilities;
import android.os.AsyncTask;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.NotificationCenter;

import java.util.ArrayList;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class ContactOtherNumbersFragment extends BaseFragment implements View.OnClickListener, NotificationCenter.NotificationCenterDelegate {

    RecyclerView addressList;
    RecyclerView emailList;
    RecyclerView phoneList;
    LinearLayoutManager emailLayoutManager;
    LinearLayoutManager addressLayoutManager;
    LinearLayoutManager phoneLayoutManager;
    TextView name;
    ContactDetailsEmailAdapter emailAdapter;
    ContactDetailsAddressAdapter addressAdapter;
    ContactDetailsPhoneAdapter phoneAdapter;
    CardView email_card;
    CardView adress_card;



    /**
     * Stores both values under the keys that onCreate reads back, so the fragment should be built
     * here rather than with the bare constructor. groupJid is only used as a second lookup source
     * when the number is not in the local contacts.
     */
    public static ContactOtherNumbersFragment newInstance(String contactNumber,String groupJid) {
        Bundle args = new Bundle();
        args.putString("contactNumber" , contactNumber);
        args.putString("groupJid",groupJid);
        ContactOtherNumbersFragment fragment = new ContactOtherNumbersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Text-based drawable built from the contact's name and jid. It is the backdrop when the
     * contact has no file, and the placeholder while a downloaded picture loads.
     */
    Drawable placeHolderBitmap;
    Contact contact;
    ImageView backdrop;

    String contactNumber,groupJid;
    public void onEmojiLoaded() {

    }

    @Override
    public boolean onBackPressed() {
        // Returning true tells the host that the back press was handled here, after this fragment
        // pops itself off the back stack.
        hostActivityInterface.popBackStack(false);
        return true;
    }

    @Override
    public String getTagText() {
        return "ContactOtherNumbersFragment";
    }
    Handler handler;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced without a check, so the arguments set by newInstance must
        // be present.
        contactNumber = getArguments().getString("contactNumber");
        groupJid = getArguments().getString("groupJid");
        // The Handler is created in onCreate on the main thread, so runnables posted from
        // didReceivedNotification run on that thread and may touch the backdrop view.
        handler=new Handler();
        NotificationCenter.getInstance().addObserver(this,NotificationCenter.didDownloadContactPhoto);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().removeObserver(this,NotificationCenter.didDownloadContactPhoto);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent and not attached; the fragment manager adds the returned
        // view itself.
        View v = inflater.inflate(R.layout.contact_other_numbers_fragment, null, false);
       return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The contact is looked up in this order: the local contacts by number, then the member
        // list of groupJid, then a bare Contact.
        contact= ContactsController.getInstance().getContactFromLocalArray(contactNumber);
        if(contact ==null){
            contact=ContactsController.getInstance().getMemberInSpecificGroupAsContact(groupJid,contactNumber);
        }
        // Last fallback: for a number such as "12345", the name and jid are both "12345", so the
        // toolbar title and the placeholder letters come from the raw number.
        if(contact==null){
            contact=new Contact();
            contact.name=contactNumber;
            contact.jid=contactNumber;
        }

        email_card = (CardView)view.findViewById(R.id.email_card);
        adress_card = (CardView)view.findViewById(R.id.adress_card);

        CollapsingToolbarLayout collapsingToolbar =
                (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(contact.name);


        // The placeholder fills the full display width and is 300dp tall, which matches the header
        // area it covers.
        placeHolderBitmap= ImageLoader.textDrawable(contact.getName(), contact.jid, AndroidUtilities.displaySize.x, AndroidUtilities.dp(300),false,false,false);

        backdrop= (ImageView) view.findViewById(R.id.backdrop);

        // With a picture file, the image depends on storage access. The dispatcher either runs
        // checkStoragePermission now or asks for the permissions and runs it after a grant; if
        // access is refused, the backdrop keeps whatever the layout gives it.
        if(contact.file != null){

            ContactOtherNumbersFragmentPermissionsDispatcher.checkStoragePermissionWithCheck(this);

        }else {
            backdrop.setImageDrawable(placeHolderBitmap);
        }

        // init must run before the tasks are started, because each task's onPostExecute writes
        // into the adapters that init creates.
        init(view);

        // Each task runs its own PhoneLookup query independently, so the three lists can fill in
        // any order.
        new GetContactOtherPhoneNumbers(contactNumber).execute();
        new GetContactEmails(contactNumber).execute();
        new GetContactAddresses(contactNumber).execute();


    }




    /**
     * Gives each list its own LinearLayoutManager and adapter. Nested scrolling is turned off so
     * the lists move with the page instead of scrolling on their own.
     */
    public void init(View view){

        phoneList= (RecyclerView) view.findViewById(R.id.phonesList);
        phoneList.setNestedScrollingEnabled(false);
        phoneLayoutManager = new LinearLayoutManager(getActivity());
        phoneList.setLayoutManager(phoneLayoutManager);
        phoneAdapter = new ContactDetailsPhoneAdapter(this);
        phoneList.setAdapter(phoneAdapter);

        emailList= (RecyclerView) view.findViewById(R.id.emailsList);
        emailLayoutManager = new LinearLayoutManager(getActivity());
        emailList.setLayoutManager(emailLayoutManager);
        emailList.setNestedScrollingEnabled(false);
        emailAdapter = new ContactDetailsEmailAdapter(this);
        emailList.setAdapter(emailAdapter);

        addressList = (RecyclerView) view.findViewById(R.id.addressesList);
        addressLayoutManager = new LinearLayoutManager(getActivity());
        addressList.setLayoutManager(addressLayoutManager);
        addressList.setNestedScrollingEnabled(false);
        addressAdapter = new ContactDetailsAddressAdapter(this);
        addressList.setAdapter(addressAdapter);

    }



    /**
     * When firstLocalLocation is null or empty there is no local copy of the picture. In that case
     * it asks ContactsController to download one and meanwhile shows secondLocalLocation over the
     * default background; the finished download is then picked up by didReceivedNotification.
     * Otherwise the picture is loaded from sdCardDirectory + firstLocalLocation with the text
     * placeholder.
     */
    @NeedsPermission({"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_EXTERNAL_STORAGE"})
    public void checkStoragePermission(){
        if(contact.file.firstLocalLocation == null || contact.file.firstLocalLocation.equals("")){
            ContactsController.getInstance().downloadContactImage(contact,false);
            ImageLoader.loadImage(contact.file.secondLocalLocation, contact.file, backdrop, BlaBlaHome.getImageManager().getDrawable(R.drawable.default_bg), true,0,getActivity());
        }else {
            ImageLoader.loadImage(FilesController.sdCardDirectory + contact.file.firstLocalLocation, contact.file, backdrop, placeHolderBitmap, false,0,getActivity());
        }




    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the dispatcher, which re-runs checkStoragePermission only for its
        // own request code and only when every permission was granted.
        ContactOtherNumbersFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }











    public void onReceiveDownloadResponse(final File downloadedFile, FilesController.TransferReason transferReason, int fileId, Object extraField, boolean isHighResolution, boolean isArchive) {
        // Acts only on a non-null file with the contactPicture reason whose extraField equals this
        // contact's jid; downloads for other contacts or other transfer kinds are ignored.
        if(downloadedFile!=null &&transferReason== FilesController.TransferReason.contactPicture && extraField.equals(contact.jid)){
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // The load runs later on the UI thread, when the fragment may already be
                    // detached and getActivity() may return null. Any exception is swallowed so
                    // that a late callback just does nothing.
                    try {
                        if(!getActivity().isFinishing())
                            ImageLoader.loadImage(FilesController.sdCardDirectory + downloadedFile.firstLocalLocation, downloadedFile, backdrop, placeHolderBitmap, false,0,getActivity());
                    }catch (Exception e){}

                }
            });


        }
    }



    @Override
    public void didReceivedNotification(int id, Object... args) {
        // args[0] is expected to be the Contact whose photo finished downloading; it is compared
        // by jid to the contact shown here.
        if(id==NotificationCenter.didDownloadContactPhoto){
            final Contact responseContact=(Contact)args[0];
            if(responseContact.jid.equals(contact.jid)){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Same guard as in onReceiveDownloadResponse, except that failures here
                        // are logged instead of dropped.
                        try {
                            if(!getActivity().isFinishing())
                                ImageLoader.loadImage(FilesController.sdCardDirectory+responseContact.file.firstLocalLocation,responseContact.file,backdrop,placeHolderBitmap,false,0,getActivity());
                        }
                        catch (Exception e){
                            Log.exception(e);
                        }

                    }
                });
            }
        }
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Finds every contact that PhoneLookup matches to the number. For each match that reports
     * HAS_PHONE_NUMBER > 0, it reads all of that contact's Phone rows. Numbers from several
     * matching contacts are appended to one list, and duplicates are kept.
     */
    private class GetContactOtherPhoneNumbers extends AsyncTask<Void, Void, ArrayList<ContactDetails>> {

        String contactNumber;
        String phone ;
        /**
         * The resolver is taken when the task is constructed on the main thread while the activity
         * is attached, because doInBackground later runs on a worker thread.
         */
        final ContentResolver resolver = getActivity().getContentResolver();

        GetContactOtherPhoneNumbers(String contactNumber) {
            this.contactNumber=contactNumber;
        }

        protected ArrayList<ContactDetails> doInBackground(Void... params) {
            ArrayList<ContactDetails> phoneContactsDetails=new ArrayList<ContactDetails>();
            ContentResolver cr = resolver;
            ContactDetails phoneContactDetails=new ContactDetails();
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contactNumber));
            Cursor cur = cr.query(uri, null, null, null, null);
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    String id = cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup._ID));
                    if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup.HAS_PHONE_NUMBER))) > 0) {
                        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                        while (pCur.moveToNext()) {
                            phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            phoneContactDetails=new ContactDetails();
                            phoneContactDetails.value=phone;
                            int type = pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                            android.util.Log.e("Type >> ",String.valueOf(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(0)));
                            // The provider's Phone.TYPE integer is used directly as an ordinal, so
                            // the order of ContactDetails.Type must line up with those type
                            // constants.
                            phoneContactDetails.type = ContactDetails.Type.values()[type];
                            phoneContactsDetails.add(phoneContactDetails);
                            android.util.Log.e("Phone Details >> ",phoneContactDetails.value + "Phone Type >> " + type);
                        }
                        pCur.close();
                    }
                }

            }
            cur.close();
            // If the lookup finds no numbers, the list gets one MOBILE entry holding the number
            // that opened the screen, so the phone list is never empty.
            if(phoneContactsDetails.size()<=0){
                ContactDetails currentContact =new ContactDetails();
                currentContact.value = contactNumber;
                currentContact.type = ContactDetails.Type.MOBILE;
                phoneContactsDetails.add(currentContact);
            }
            return phoneContactsDetails;
        }

        @Override
        protected void onPostExecute(ArrayList<ContactDetails> phoneContactsDetails) {
                    // Unlike the e-mail and address lists, this one is never hidden, because its
                    // data always has at least one entry.
                    phoneAdapter.setData(phoneContactsDetails);
                    phoneAdapter.notifyDataSetChanged();

        }

    }

    /**
     * Uses the same PhoneLookup match as the phone task and reads the Email rows of each matching
     * contact. The result list and scratch fields live on the task, which is only executed once.
     */
    private class GetContactEmails extends AsyncTask<Void, Void, ArrayList<ContactDetails>> {

        String contactNumber;
        ArrayList<ContactDetails> emailContactsDetails=new ArrayList<ContactDetails>();
        ContactDetails emailContactDetails=new ContactDetails();
        String emailContact=null;
        int emailType;
        final ContentResolver resolver = getActivity().getContentResolver();

        GetContactEmails(String contactNumber) {
            this.contactNumber=contactNumber;
        }

        protected ArrayList<ContactDetails> doInBackground(Void... params) {
            ContentResolver cr = resolver;

            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contactNumber));
            Cursor cur = cr.query(uri, null, null, null, null);
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    String id = cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup._ID));
                    String name = cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                    if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup.HAS_PHONE_NUMBER))) > 0) {
                        Cursor emailCur = cr.query(
                                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                                new String[]{id}, null);
                        while (emailCur.moveToNext()) {
                            emailContact = emailCur.getString(
                                    emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                            emailContactDetails=new ContactDetails();
                            emailContactDetails.value=emailContact;
                            emailType = emailCur.getInt(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                            // Maps the provider type to a ContactDetails.Type: 0→CUSTOM, 1→HOME,
                            // 2→WORK, 3→OTHER, 4→MOBILE. Any other value leaves the type that new
                            // ContactDetails() set.
                            if(emailType == 0){
                                emailContactDetails.type = ContactDetails.Type.CUSTOM;
                            }else if(emailType == 1){
                                emailContactDetails.type = ContactDetails.Type.HOME;
                            }else if(emailType == 2){
                                emailContactDetails.type = ContactDetails.Type.WORK;
                            }else if(emailType == 3){
                                emailContactDetails.type = ContactDetails.Type.OTHER;
                            }else if(emailType == 4){
                                emailContactDetails.type = ContactDetails.Type.MOBILE;
                            }
                            emailContactsDetails.add(emailContactDetails);

                        }
                        emailCur.close();
                    }
                }

            }
            cur.close();

            return emailContactsDetails;
        }

        @Override
        protected void onPostExecute(ArrayList<ContactDetails> emailContactsDetails) {
                // An empty result hides both the list and its surrounding card, so the section
                // takes no space on screen.
                if(emailContactsDetails.size()>0){
                    emailList.setVisibility(View.VISIBLE);
                    email_card.setVisibility(View.VISIBLE);
                    emailAdapter.setData(emailContactsDetails);
                    emailAdapter.notifyDataSetChanged();

                }else {
                    emailList.setVisibility(View.GONE);
                    email_card.setVisibility(View.GONE);
                }

        }

    }

    /**
     * Same lookup pattern as GetContactEmails, but reads each matching contact's StructuredPostal
     * rows and takes the provider's single formatted-address string as the value.
     */
    private class GetContactAddresses extends AsyncTask<Void, Void, ArrayList<ContactDetails>> {

        String contactNumber;
        ArrayList<ContactDetails> addressContactsDetails=new ArrayList<ContactDetails>();
        ContactDetails addressContactDetails=new ContactDetails();
        String addressContact;
        int addressType;
        final ContentResolver resolver = getActivity().getContentResolver();

        GetContactAddresses(String contactNumber) {
            this.contactNumber=contactNumber;
        }

        protected ArrayList<ContactDetails> doInBackground(Void... params) {
            ContentResolver cr = resolver;

            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contactNumber));
            Cursor cur = cr.query(uri, null, null, null, null);
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    String id = cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup._ID));
                    String name = cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                    if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup.HAS_PHONE_NUMBER))) > 0) {
                        Cursor addressCur = cr.query(
                                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?",
                                new String[]{id}, null);
                        while (addressCur.moveToNext()) {
                            addressContact = addressCur.getString(
                                    addressCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));

                            addressContactDetails=new ContactDetails();
                            addressContactDetails.value=addressContact;

                            addressType = addressCur.getInt(addressCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
                            // The ordinal mapping is applied first. For types 0 to 3 the explicit
                            // branches below then set CUSTOM, HOME, WORK or OTHER; any other type
                            // keeps the ordinal-based value.
                            addressContactDetails.type = ContactDetails.Type.values()[addressType];
                            if(addressType == 0){
                                addressContactDetails.type = ContactDetails.Type.CUSTOM;
                            }else if(addressType == 1){
                                addressContactDetails.type = ContactDetails.Type.HOME;
                            }else if(addressType == 2){
                                addressContactDetails.type = ContactDetails.Type.WORK;
                            }else if(addressType == 3){
                                addressContactDetails.type = ContactDetails.Type.OTHER;
                            }
                            addressContactsDetails.add(addressContactDetails);
                            android.util.Log.e("Address Details >> ",addressContactDetails.value + "Address Type >> " + addressType );
                        }
                        addressCur.close();
                    }
                }

            }
            cur.close();

            return addressContactsDetails;
        }

        @Override
        protected void onPostExecute(ArrayList<ContactDetails> addressContactsDetails) {
                // Same show-or-hide rule as the e-mail section, using the address card.
                if(addressContactsDetails.size()>0){
                    addressList.setVisibility(View.VISIBLE);
                    adress_card.setVisibility(View.VISIBLE);
                    addressAdapter.setData(addressContactsDetails);
                    addressAdapter.notifyDataSetChanged();

                }else {
                    addressList.setVisibility(View.GONE);
                    adress_card.setVisibility(View.GONE);
                }

        }

    }
}
