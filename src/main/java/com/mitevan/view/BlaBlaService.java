/*
 * Runs as an unbound, started service that brings up the app's shared state and keeps the login
 * session in step with connectivity and phone calls. Each start runs initApp on a worker thread,
 * once per process under a lock: it sets the date formats, starts Firebase Analytics and the
 * Facebook SDK, restores the last account, sets the country code, and loads lock, contact and
 * broadcast data. It then returns to the UI thread to log in again or report the lost connection.
 * While running it listens to connectivity broadcasts, contacts changes, call state and
 * web-service results, and onDestroy removes each of these.
 */
package com.mitevan.view;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.mitevan.R;
import com.mitevan.controller.AddressBookController;
import com.mitevan.controller.CallController;
import com.mitevan.controller.ConnectionChangingListener;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.EmojiListener;
import com.mitevan.controller.UserController;
import com.mitevan.controller.WebserviceController;
import com.mitevan.controller.WebserviceListener;
import com.mitevan.data.api.model.AccountInfoResponse;
import com.mitevan.data.api.model.WebservicesResponse;
import com.mitevan.data.room.model.AddressBookContact;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.ConnectionDetector;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.view.fingerprint.LockerController;
import com.mitevan.view.login.LoginHostActivity;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.disposables.CompositeDisposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class BlaBlaService extends Service implements WebserviceListener {
    /**
     * Guards appInitialized so that concurrent starts run the body of initApp once.
     */
    private static final Object appInitializationLock = new Object();
    private static final ArrayList<EmojiListener> emojiListeners = new ArrayList<>();
    public static SimpleDateFormat formatterTime, formatterDate;
    /**
     * A single space until a code is found; BlaBlaApplication.getCountryCode sets it.
     */
    public static String userCountryCode = " ";
    /**
     * Local IP address seen on the previous connected start; null until the first one.
     */
    private static String oldIpAddress;
    private static boolean appInitialized = false;
    private final AddressBookChangesObserver addressBookChangesObserver = new AddressBookChangesObserver();
    /**
     * Maps phone-keypad digits to their letters. The lookahead (?!^) splits between characters
     * without dropping any, so "abc" becomes [a, b, c]; digits 0 and 1 have no entry.
     */
    public static HashMap<Character, List<String>> charactersHashMap = new HashMap<Character, List<String>>();
    private ServicePhoneStateReceiver phoneConnectivityReceiver;
    private TelephonyManager telephonyManager;
    private CompositeDisposable compositeDisposable;

    static {
        charactersHashMap.put('2', Arrays.asList("abc".split("(?!^)")));
        charactersHashMap.put('3', Arrays.asList("def".split("(?!^)")));
        charactersHashMap.put('4', Arrays.asList("ghi".split("(?!^)")));
        charactersHashMap.put('5', Arrays.asList("jkl".split("(?!^)")));
        charactersHashMap.put('6', Arrays.asList("mno".split("(?!^)")));
        charactersHashMap.put('7', Arrays.asList("pqrs".split("(?!^)")));
        charactersHashMap.put('8', Arrays.asList("tuv".split("(?!^)")));
        charactersHashMap.put('9', Arrays.asList("wxyz".split("(?!^)")));
    }

    /**
     * Keeps the current account if it is active. Otherwise it loads the last logged-in account
     * from storage and, when one exists, sets up the web-service URLs and fetches its currency
     * sign.
     */
    private static void getLastLoginAccount() {
        try {
            Log.i("LogIn Process", "Getting Last LoggedIn Account");
            if (UserProfile.loggedInAccount != null && UserProfile.loggedInAccount.active) {
                Log.i("LogIn Process", "Getting Last LoggedIn Account : " + UserProfile.loggedInAccount.userName + " : true");
            } else {
                Log.i("LogIn Process", "No LoggedIn Account");
                UserProfile.loggedInAccount = UserProfile.getLastLoggedInAccountWithFile(null, false);
                if (UserProfile.loggedInAccount != null) {
                    WebserviceController.getInstance().initURLs();
                    UserController.getInstance().getCurrencySign();

                }
            }
        } catch (Exception ex) {
            com.mitevan.utilities.Log.exception(ex);
        }
    }

    public static void initApp() {
        synchronized (appInitializationLock) {
            if (!appInitialized) {
                try {
                    Log.i("LogIn Process", "Initializing App.");
                    // Set before the work, so a step that throws is not retried by a later start;
                    // the flag stays true and the exception is only logged.
                    appInitialized = true;


                    // Both branches use the English locale, so digits stay Latin. The Arabic
                    // branch puts the year first (yyyy/MM/dd), the other puts the day first
                    // (dd/MM/yyyy), and times read like 9:05 PM.
                    if (AndroidUtilities.isArabic()) {
                        formatterTime = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
                        formatterDate = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);

                    } else {

                        formatterTime = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
                        formatterDate = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

                    }
                    Log.i("LogIn Process", "Initializing Firbase API");
                    FirebaseAnalytics.getInstance(BlaBlaApplication.blablaApplication.getApplicationContext());
                    Log.i("LogIn Process", "Initializing Facebook API");
                    FacebookSdk.sdkInitialize(BlaBlaApplication.blablaApplication.getApplicationContext());
                    FacebookSdk.setIsDebugEnabled(true);
                    FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
                    // Must come before getCountryCode, which reads the account restored here.
                    getLastLoginAccount();
                    BlaBlaApplication.blablaApplication.getCountryCode();
                    LockerController.getAllLockedThreads();
                    // The address book is read before contacts are loaded, one after the other on
                    // a separate thread, so initApp returns without waiting for them.
                    new Thread(() -> {
                        AddressBookContact.getAllAddressBookContacts();
                        loadAllContacts();

                    }).start();
                    loadAllGroups();
                    loadAllBroadCasts();

                } catch (Exception ex) {
                    com.mitevan.utilities.Log.exception(ex);
                }
            }
        }
    }

    private static void loadAllGroups() {

    }

    private static void loadAllContacts() {
        if (UserProfile.loggedInAccount != null)
            ContactsController.getInstance().getAllContacts();
    }

    /**
     * Runs on its own thread and does nothing when no account is logged in.
     */
    private static void loadAllBroadCasts() {
        new Thread(() -> {
            if (UserProfile.loggedInAccount != null)
                ContactsController.getInstance().getAllBroadCasts();
        }).start();
    }

    /**
     * The list is static, so a listener stays in it until removeEmojiListener is called with it.
     */
    public static void addEmojiListener(EmojiListener listener) {
        emojiListeners.add(listener);
    }

    public static void removeEmojiListener(EmojiListener listener) {
        emojiListeners.remove(listener);
    }

    public static void fireEmojiListener() {
        // Posting to applicationHandler runs the callbacks on the main thread; this needs
        // BlaBlaApplication.onCreate to have set the handler.
        BlaBlaApplication.applicationHandler.post(() -> {
            for (int a = 0; a < emojiListeners.size(); a++) {
                emojiListeners.get(a).onEmojiLoaded();
            }
        });
    }

    /** Tells the listeners, on the main thread, that the sticker store has new stickers. */
    public static void fireStickerListener() {
        BlaBlaApplication.applicationHandler.post(() -> {
            for (int a = 0; a < emojiListeners.size(); a++) {
                emojiListeners.get(a).onStickerLoaded();
            }
        });
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind; the service runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        this.compositeDisposable = new CompositeDisposable();
        super.onCreate();

        try {

            com.mitevan.utilities.Log.normal("OnCreate service");
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Each registration here is undone in onDestroy: the connectivity receiver, the
            // web-service listener, the contacts observer and the call-state listener.
            registerReceiver(ConnectionChangingListener.getInstance(), intentFilter);

            WebserviceController.getInstance().addWebServiceViewListener(this);


            getApplicationContext().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true,
                    addressBookChangesObserver);

            phoneConnectivityReceiver = new ServicePhoneStateReceiver();
            telephonyManager = (TelephonyManager) BlaBlaApplication.blablaApplication.getApplicationContext().getSystemService(BlaBlaApplication.blablaApplication.getApplicationContext().TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // Call-state and data-connection events are both requested, but the listener only
                // overrides onCallStateChanged.
                telephonyManager.listen(phoneConnectivityReceiver, PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
            }

        } catch (Exception ex) {
            com.mitevan.utilities.Log.exception(ex);
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        com.mitevan.utilities.Log.normal("Service=> onStartCommand");

        // initApp may wait on its lock and load data, so it runs off the main thread; the login
        // decision is then posted back to the UI thread.
        new Thread(() -> {
            initApp();
            AndroidUtilities.runOnUIThread(() -> {
                // No login is attempted without an account or when userNumber holds the text
                // "null".
                if (UserProfile.loggedInAccount == null || UserProfile.loggedInAccount.userNumber.equals("null")) {
                    return;
                }

                boolean isConnection = true;
                // A start without the isConnection extra, including one with a null intent, is
                // treated as connected.
                if (intent != null && intent.hasExtra("isConnection")) {
                    isConnection = intent.getBooleanExtra("isConnection", true);
                }

                if (isConnection) {
                    String newIpAddress = ConnectionDetector.getLocalIpAddress();
                    // Already online: log in again only when the local IP address has changed
                    if (UserController.CONNECTION_STATUS == 3) {
                        // With status 3, a new login needs both addresses known and different.
                        // Example: the first start with status 3 has oldIpAddress null, so nothing
                        // happens and the address is stored; a later start with a changed address
                        // calls login(false).
                        if (oldIpAddress != null && newIpAddress != null) {
                            if (!newIpAddress.equalsIgnoreCase(oldIpAddress)) {
                                UserController.getInstance().login(false);
                            }
                        }
                    } else {
                        UserController.getInstance().login(false);
                    }
                    // Stored on every connected start, whichever branch ran, for comparison on the
                    // next one.
                    oldIpAddress = newIpAddress;
                } else {
                    // On a lost connection, the current call's resources are freed and listeners
                    // receive the connecting text for the duration display.
                    CallController.getInstance().freeResources(false);
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.onDurationUpdate, getString(R.string.connecting), "");
                }
            });

        }).start();
        // START_REDELIVER_INTENT has the system restart the service with the last intent if the
        // process is killed, so the isConnection extra is seen again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        this.compositeDisposable.clear();
        com.mitevan.utilities.Log.normal("Stop service");

        unregisterReceiver(ConnectionChangingListener.getInstance());

        getApplicationContext().getContentResolver().unregisterContentObserver(addressBookChangesObserver);

        WebserviceController.getInstance().removeWebServiceViewListener(this);
        if (telephonyManager != null) {
            // Listening with 0 stops every event for this listener.
            telephonyManager.listen(phoneConnectivityReceiver, 0);
        }
        super.onDestroy();
    }

    @Override
    public void OnReceiveCountriesResponse() {

    }

    @Override
    public void OnReceiveOperatorsResponse() {

    }

    @Override
    public void OnReceiveRateResponse() {

    }

    @Override
    public void OnReceiveAccountInfoResponse(AccountInfoResponse.Info info) {

    }

    @Override
    public void OnReceiveTopupResponse(WebservicesResponse result, Object object) {

    }

    @Override
    public void OnReceiveProductsResponse() {

    }

    @Override
    public void OnReceiveInAppPurchaseResponse(int result, String response) {

    }

    @Override
    public void OnReceiveBlaBlaTopupResponse(WebservicesResponse result, Object object) {

    }

    @Override
    public void OnReceiveUpdateInfoResponse() {

    }


    @Override
    public void OnReceiveBalanceResponse(String result) {
        Log.i("LogIn Process", "On Receive Balance Response");
        // Only the exact text "Authentication Failed" acts; any other balance result is ignored
        // here.
        if (result.equals("Authentication Failed")) {
            try {
                Log.i("LogIn Process", "Authentication Failed");
                if (UserProfile.loggedInAccount != null) {
                    Log.i("LogIn Process", "Logging Out");
                    UserProfile.loggedInAccount.active = false;
                    // The old account is captured before loggedInAccount is replaced, so the
                    // worker thread saves the inactive account and not the new empty profile.
                    final UserProfile loggedOutAccount = UserProfile.loggedInAccount;
                    new Thread(() -> {
                        loggedOutAccount.updateUserProfile();
                    }).start();
                    UserProfile.loggedInAccount = new UserProfile();
                }

                // The service stops itself, then starts the home screen with finish=1 and the
                // login screen after it; both need FLAG_ACTIVITY_NEW_TASK because they start from
                // a service context.
                Intent stopCallService = new Intent(this, BlaBlaService.class);
                stopService(stopCallService);


                UserController.getInstance().closeNow();
                Intent mainIntent = new Intent(BlaBlaService.this, BlaBlaHome.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mainIntent.putExtra("finish", "1");
                startActivity(mainIntent);

                Intent loginIntent = new Intent(BlaBlaService.this, LoginHostActivity.class);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(loginIntent);

            } catch (Exception ex) {
                com.mitevan.utilities.Log.exception(ex);
            }
        }

    }

    /**
     * callStatus is a TelephonyManager call state: 0 idle, 1 ringing, 2 off-hook, and a state
     * equal to the last one seen is ignored. Ringing stops the app's own ring and marks a native
     * call but keeps the current app call. Off-hook also ends that call. Idle clears the
     * native-call mark.
     */
    private void onGSMStateChanged(int callStatus) {
        if (CallController.getInstance().previousCallState != -1 && CallController.getInstance().previousCallState == callStatus) {
            return;
        }
        CallController.getInstance().previousCallState = callStatus;

        if (callStatus != 0) {
            CallController.getInstance().audioManager.stopIncomingRing();
            CallController.getInstance().nativePhoneCall = true;
            if (CallController.getInstance().currentCall != null && callStatus != 1) {
                CallController.getInstance().endCall();
            }
        } else {
            CallController.getInstance().nativePhoneCall = false;
        }
    }

    private class ServicePhoneStateReceiver extends PhoneStateListener {

        /**
         * The first callback, delivered when the listener is registered, reports the current state
         * rather than a change, so it is skipped.
         */
        private boolean ignoreFirstCallState = true;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (!ignoreFirstCallState) {
                com.mitevan.utilities.Log.normal("Call state has changed !" + state + " : " + incomingNumber);
                onGSMStateChanged(state);
            } else {
                ignoreFirstCallState = false;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    private static class AddressBookChangesObserver extends ContentObserver {

        AddressBookChangesObserver() {
            // No Handler is given, so onChange runs on the thread that delivers the change rather
            // than being posted to a looper.
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (UserProfile.loggedInAccount == null) {
                return;
            }
            // Changes are dropped without a logged-in account or without a granted READ_CONTACTS
            // permission; only then is the address book synced.
            if (ContextCompat.checkSelfPermission(BlaBlaApplication.blablaApplication, "android.permission.READ_CONTACTS"
                    ) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            AddressBookController.getInstance().syncAddressBook(false, true);
        }
    }

}
