/*
 * Builds the friends list on background threads and publishes it through LiveData with postValue.
 * The synced list holds ContactsController contacts, minus null, unnamed or deleted ones, sorted
 * by name ignoring case. The full list, rebuilt when the address book sync-finished notification
 * arrives, appends a "" separator and cached address book entries that are not deleted and whose
 * phone number matches no synced contact's jid. addFriend runs an Rx single and inserts the
 * returned contact into the same list, with pendingCounter deciding whether the separator is still
 * needed. The Parcelable side carries no state.
 */
package com.mitevan.view.settings;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.mitevan.controller.AddressBookController;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.WebserviceController;
import com.mitevan.data.room.model.AddressBookContact;
import com.mitevan.data.room.model.Contact;
import com.mitevan.utilities.NotificationCenter;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class FriendsViewModel extends ViewModel implements Serializable, Parcelable, NotificationCenter.NotificationCenterDelegate {

    /**
     * Reads nothing from the parcel, so each unparcelled instance starts with empty lists and a
     * zero counter.
     */
    public static final Creator<FriendsViewModel> CREATOR = new Creator<FriendsViewModel>() {
        @Override
        public FriendsViewModel createFromParcel(Parcel in) {
            return new FriendsViewModel();
        }

        @Override
        public FriendsViewModel[] newArray(int size) {
            return new FriendsViewModel[size];
        }
    };
    /**
     * Number of address book entries after the "" separator; 0 means the separator is absent.
     */
    private int pendingCounter = 0;
    /**
     * Replaced by a new list on each rebuild; the reference posted to LiveData is the one
     * addFriend later mutates.
     */
    private ArrayList<Object> allFriends = new ArrayList<>();
    private final MutableLiveData<ArrayList<Object>> friends = new MutableLiveData<>();
    private final MutableLiveData<Boolean> addedFriend = new MutableLiveData<>();
    private final MutableLiveData<Boolean> blablaAccount = new MutableLiveData<>();

    public void initListeners() {
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.addressBookSyncFinished);
    }

    public void removeListeners() {
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.addressBookSyncFinished);
    }

    public MutableLiveData<ArrayList<Object>> getFriends() {
        return friends;
    }

    MutableLiveData<Boolean> doneAddedFriend() {
        return addedFriend;
    }

    MutableLiveData<Boolean> blablaAccount() {
        return blablaAccount;
    }

    /**
     * Runs only from didReceivedNotification; result order is sorted synced contacts, then "",
     * then pending address book contacts.
     */
    private void getAllFriends() {
        new Thread(() -> {
            allFriends = new ArrayList<>();
            ArrayList<Contact> syncedFriends = ContactsController.getInstance().getContacts(0, 0);
            ArrayList<AddressBookContact> notSynced = new ArrayList<>(AddressBookController.cachedAddressBookContacts.values());
            for (Iterator<Contact> iterator = syncedFriends.iterator(); iterator.hasNext(); ) {
                Contact contact = iterator.next();
                // Removing null names before sorting matters because the comparator calls getName
                // and would throw on null.
                if (contact == null || contact.getName() == null || contact.deleted == 1) {
                    iterator.remove();
                }
            }
            Collections.sort(syncedFriends, (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName()));
            allFriends.addAll(syncedFriends);
            for (Iterator<AddressBookContact> iterator = notSynced.iterator(); iterator.hasNext(); ) {
                AddressBookContact abContact = iterator.next();
                if (abContact.deleted == 1) {
                    iterator.remove();
                } else {
                    for (int i = 0; i < syncedFriends.size(); i++) {
                        Contact contact = syncedFriends.get(i);
                        // An address book entry whose phone number equals a synced contact's jid
                        // is already a friend, so it is dropped from the pending part.
                        if (abContact.phoneNumber.equals(contact.jid)) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
            // Example: two pending entries give [synced..., "", ab1, ab2] and pendingCounter 2;
            // none gives only the synced contacts.
            pendingCounter = notSynced.size();
            if (notSynced.size() > 0) {
                allFriends.add("");
                Collections.sort(syncedFriends, (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName()));
                allFriends.addAll(notSynced);
            }
            // postValue hands the list to the main thread; if several posts happen before it runs,
            // observers see only the last.
            friends.postValue(allFriends);
        }).start();
    }

    /**
     * Called when the friends screen is created; it produces only synced contacts, with no
     * separator.
     */
    public void getAllSyncedFriends() {
        new Thread(() -> {
            allFriends = new ArrayList<>();
            ArrayList<Contact> syncedFriends = ContactsController.getInstance().getContacts(0, 0);
            for (Iterator<Contact> iterator = syncedFriends.iterator(); iterator.hasNext(); ) {
                Contact contact = iterator.next();
                if (contact == null || contact.getName() == null || contact.deleted == 1) {
                    iterator.remove();
                }
            }
            Collections.sort(syncedFriends, (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName()));
            allFriends.addAll(syncedFriends);
            friends.postValue(allFriends);
        }).start();
    }

    void lookUpBlaBlaAccount(String phoneNumber) {
        new Thread(() -> {
            // Removes "+" before the lookup, so "+441234" is queried as "441234"; the answer is
            // posted to blablaAccount.
            Boolean result = WebserviceController.getInstance().accountExist(phoneNumber.replace("+", ""));
            blablaAccount.postValue(result);
        }).start();
    }

    public void addFriend(String phoneNumber) {
        // The request runs on the io scheduler and the callbacks on the main thread.
        ContactsController.getInstance().addFriend(phoneNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Object o) {
                        // A synced contact goes to index 0, ahead of the sorted entries; an
                        // address book contact is appended after the separator.
                        if (o instanceof Contact)
                            allFriends.add(0, o);
                        else if (o instanceof AddressBookContact) {
                            pendingCounter++;
                            // The counter going from 0 to 1 means no separator exists yet, so ""
                            // is appended first.
                            if (pendingCounter == 1)
                                allFriends.add("");
                            allFriends.add(o);
                        }
                        friends.postValue(allFriends);
                        // true tells the observer of doneAddedFriend the add succeeded; onError
                        // posts false instead.
                        addedFriend.postValue(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        addedFriend.postValue(false);
                    }
                });
    }

    @Override
    public void didReceivedNotification(int notificationType, Object... args) {
        // Any other notification type is ignored.
        if (notificationType == NotificationCenter.addressBookSyncFinished) {
            getAllFriends();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
