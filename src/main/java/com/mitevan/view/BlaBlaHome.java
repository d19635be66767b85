/*
 * Hosts a Conductor router and reacts to intents, permission results and picked pictures. The root
 * screen is set only when the router has none, so a recreated activity keeps its restored stack.
 * The first intent and each later one can push the reward screen. Permission callbacks go through
 * the permissions dispatcher to readContacts and its denial methods. Purchases use the Play
 * Billing client: the static selectedProduct, bundleId and pendingBundle are filled by the
 * choosing screen and read again when the purchase result arrives.
 */
package com.mitevan.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.bluelinelabs.conductor.RouterTransaction;
import com.facebook.appevents.AppEventsLogger;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mitevan.R;
import com.mitevan.controller.AddressBookController;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.TransactionsController;
import com.mitevan.controller.UserController;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.data.room.model.Call;
import com.mitevan.model.RecentChat;
import com.mitevan.utilities.BillingUtilities.GoogleBillingUtilities.IabHelper;
import com.mitevan.utilities.BillingUtilities.GoogleBillingUtilities.Purchase;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.BlaBlaPreferences;
import com.mitevan.utilities.UtilitiesClass;
import com.mitevan.view.buycredit.bundles.PromoCodeData;
import com.mitevan.view.callscreens.CallHelper;
import com.mitevan.view.common.base.AnimationType;
import com.mitevan.view.freecredit.ReferralRewardedScreen;
import com.mitevan.view.homescreen.HomeScreen;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The home activity: hosts the Conductor HomeScreen (bottom tabs and drawer) and the screens pushed
 * over it with startScreen, and reads the address book once READ_CONTACTS is granted. As one of the
 * main activities it closes when the user logs out.
 */
public class BlaBlaHome extends MainActivities implements SensorEventListener, ScrollAwareFABBehavior.ScrollInterface {

    /** Details of the purchase in progress, read back when its result arrives. */
    public static Bundle pendingBundle = new Bundle();
    public static PromoCodeData promoCodeData = new PromoCodeData();
    /** The whole amount of the credit chosen last: its store product id. */
    public static int selectedProduct;
    /** The bundle being bought (empty for pay-as-you-go credit), and the pay-as-you-go purchase with the balance before it. */
    public static String bundleId = "";
    public static Bundle payAsYouGoBundle = new Bundle();
    public static double previousBalance;
    /** Set after a top call rating, so the app-rating prompt may be shown. */
    public static boolean showRate;
    /** Whether the user's encryption keys are still to be checked; the encryption controller clears it. */
    public static boolean needToCheckForRSAKeys;

    /*
     * The chat generation's home state that its recent-chats screen reads: the chats it lists, the
     * connection banner, the drawer, whether the contacts sheet is to open, and what another app
     * shared to be sent in a chat. The Conductor home keeps its own drawer and receives no
     * shares, so it sets none of them.
     */
    public ArrayList<RecentChat> allRecentChats = new ArrayList<>();
    public TextView connectionStatus;
    public DrawerLayout drawer;
    public boolean isOpenContacts;
    public static String extraMessage;
    public static ArrayList<Uri> extraImage, extraVideo, extraContact;

    private static ImageManager imageManager;

    public int unSeenCalls;
    public boolean keyPadOpened;
    public boolean showUnreadAnnouncement;
    private CallHelper callHelper;

    @Override
    public int getLayoutRes() {
        return R.layout.conductor_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Conductor restores the router's stack after recreation, so the root is set only on a
        // fresh router; setting it again would replace the restored screens.
        if (!router.hasRootController()) {
            router.setRoot(RouterTransaction.with(new HomeScreen()));
        }
        // The dispatcher runs readContacts once READ_CONTACTS is granted, passing whether the
        // intent marks a first login. A denial goes to readContactsDenied or
        // readContactsNeverAskAgain.
        BlaBlaHomePermissionsDispatcher.readContactsWithPermissionCheck(this, getIntent().getBooleanExtra("firstLogin", false));
        // Only on a fresh start: after recreation the same launch intent would otherwise push the
        // reward screen a second time.
        if (savedInstanceState == null) {
            openNotificationScreen(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An activity that is already running receives later notification intents here rather than
        // through onCreate.
        openNotificationScreen(intent);
    }

    /** A tapped reward notification (NotificationHandler) opens the reward screen with its value. */
    private void openNotificationScreen(Intent intent) {
        if (intent.getBooleanExtra("openReferralReward", false)) {
            // The whole extras bundle is handed to the screen as its arguments.
            startScreen(new ReferralRewardedScreen(intent.getExtras()), AnimationType.Vertical);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BlaBlaHomePermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /** The picture that ImagePicker gives (the profile's edit screen starts it from here) becomes the user's picture. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ImagePicker.REQUEST_CODE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The file name is the logged-in user's number without its first two characters, plus
            // .jpg; for example, 00123 gives 123.jpg.
            File picture = FilesController.getInstance().createFile(UserProfile.loggedInAccount.userNumber.substring(2) + ".jpg");
            try {
                // A failed open or copy is logged, and the upload is skipped.
                UtilitiesClass.copyFile(getContentResolver().openInputStream(data.getData()), picture);
                UserController.getInstance().UploadUserImage(picture.getPath());
            } catch (IOException e) {
                Log.exception(e);
            }
        }
    }

    /** Counts the contacts whose missed calls are not seen yet. */
    public void updateUnSeenCalls() {
        unSeenCalls = Call.getNotSeenCallsContacts();
    }

    void readContacts(boolean isSignUp) {
        AddressBookController.getInstance().syncAddressBook(isSignUp, true);
    }

    void readContactsDenied() {
        Toast.makeText(this, R.string.contacts_permission_dialog_message, Toast.LENGTH_LONG).show();
    }

    void readContactsNeverAskAgain() {
        // Never asking again is answered with the same toast as a plain denial.
        readContactsDenied();
    }

    /**
     * A call screen shown here (the incoming conference) keeps the screen on and turns it off at
     * the ear, with the call screens' wake locks and proximity sensor.
     */
    public void createCallSensor() {
        callHelper = new CallHelper(this);
        callHelper.createSensors();
    }

    /**
     * callHelper is null until createCallSensor runs, so these four methods must only be called
     * after it.
     */
    public void aquireScreenLock() {
        callHelper.getSensors();
    }

    public void releaseScreenLock() {
        callHelper.releaseSensors();
    }

    public void registerSensor() {
        callHelper.getSensors();
    }

    public void unRegisterSensor() {
        callHelper.releaseSensors();
    }

    /**
     * The activity is registered as a listener type but ignores the sensor events itself.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /*
     * What the old buy-credit screen (BuyCreditFragment) keeps here: the in-app billing helper that
     * its first tap sets up (the stand-in refuses), that this tap came from it, the store's public
     * key (none: no purchase is checked with it), and the bottom sheet that it collapses when shown
     * as one (the Conductor home has none).
     */
    public IabHelper mHelper;
    public boolean moreTabClicked;
    public String base64EncodedPublicKey;
    public BottomSheetBehavior<View> bottomSheetBehavior;

    /** Starts the Google Play purchase of the bundle that the server authenticated. */
    public void getProductDetails(String productId) {
        // Bundles are bought as subscription products, with the id the caller passes in.
        launchPurchase(productId, BillingClient.ProductType.SUBS);
    }

    /** Starts the Google Play purchase of the pay-as-you-go credit chosen with setSelectedProduct. */
    public void onPurchaseItemSelected() {
        // Pay-as-you-go credit is a one-time product whose id is the decimal text of
        // selectedProduct; for example, 10 becomes "10".
        launchPurchase(String.valueOf(selectedProduct), BillingClient.ProductType.INAPP);
    }

    /**
     * Connects to Google Play, looks the product up and opens the store's purchase sheet; each
     * purchase it returns goes to TransactionsController. Without the store, the user is told that
     * in-app purchase is unavailable.
     */
    private void launchPurchase(String productId, String productType) {
        // The listener is built before connecting. It ignores any result other than OK, and any
        // null purchase list.
        BillingClient client = BillingClient.newBuilder(this).enablePendingPurchases().setListener((result, purchases) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
                return;
            }
            for (com.android.billingclient.api.Purchase purchase : purchases) {
                // productType is captured from the call, so every purchase in one result takes the
                // same branch.
                if (BillingClient.ProductType.SUBS.equals(productType)) {
                    // bundleId, selectedProduct and pendingBundle are read from the static fields
                    // when the result arrives, so they must still hold the choice made before the
                    // purchase started.
                    TransactionsController.getInstance().makeSubscription(purchase, bundleId);
                } else {
                    try {
                        // The Play purchase is rewrapped from its original JSON and signature into
                        // the helper's Purchase type. A JSON error is logged, and the loop goes on
                        // with the next purchase.
                        TransactionsController.getInstance().makePurchase((double) selectedProduct, pendingBundle,
                                new Purchase(purchase.getOriginalJson(), purchase.getSignature()));
                    } catch (JSONException e) {
                        Log.exception(e);
                    }
                }
            }
        }).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult result) {
                // Any setup failure ends the connection and shows the warning.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    purchaseUnavailable(client);
                    return;
                }
                // One product id and type are queried, and only the first details entry is used.
                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(
                        QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build())).build();
                client.queryProductDetailsAsync(params, (detailsResult, details) -> {
                    // A product the store does not know returns an empty list, which is handled
                    // like an unavailable store.
                    if (details.isEmpty()) {
                        purchaseUnavailable(client);
                        return;
                    }
                    BillingFlowParams.ProductDetailsParams.Builder product = BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(details.get(0));
                    // A subscription needs an offer token, and the first offer's token is taken.
                    // One-time products have no subscription offers, so no token is set.
                    if (details.get(0).getSubscriptionOfferDetails() != null) {
                        product.setOfferToken(details.get(0).getSubscriptionOfferDetails().get(0).getOfferToken());
                    }
                    // The flow is launched over this activity. Its purchases come back through the
                    // listener set on the client, not through onActivityResult.
                    client.launchBillingFlow(BlaBlaHome.this, BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(Collections.singletonList(product.build())).build());
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection also ends it and shows the warning, even after setup had
                // succeeded.
                purchaseUnavailable(client);
            }
        });
    }

    private void purchaseUnavailable(BillingClient client) {
        client.endConnection();
        // Billing callbacks may arrive off the main thread, so the toast is posted to the UI
        // thread.
        runOnUiThread(() -> showError(getString(R.string.warning_inapppurchase)));
    }

    public void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Must run before onPurchaseItemSelected, which reads selectedProduct; the purchase listener
     * also reads the stored bundleId.
     */
    public static void setSelectedProduct(int product, String bundleId) {
        selectedProduct = product;
        BlaBlaHome.bundleId = bundleId;
    }

    public static void logFacebookEvent(String name, Bundle parameters) {
        // Both loggers are given the application object rather than an activity, so they can be
        // called from static code.
        AppEventsLogger.newLogger(BlaBlaApplication.blablaApplication).logEvent(name, parameters);
    }

    public static void logFireBaseEvent(String name, Bundle parameters) {
        FirebaseAnalytics.getInstance(BlaBlaApplication.blablaApplication).logEvent(name, parameters);
    }

    /**
     * Native calls need the write-settings grant: it is recorded once the system has it, else the
     * system page that grants it is opened.
     */
    public static void askForWriteSettingsPermission(Activity activity) {
        // When the grant is missing, nothing is recorded now; a later call, made after the user
        // grants it, records it.
        if (Settings.System.canWrite(activity)) {
            BlaBlaPreferences.getInstance().setWriteSettingsPermission(true);
        } else {
            // The package: URI opens the write-settings page of this app only, not the general
            // list.
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName())));
        }
    }

    public static ImageManager getImageManager() {
        // Created on first use, then shared by every caller for the life of the process.
        if (imageManager == null) {
            imageManager = new ImageManager();
        }
        return imageManager;
    }

    /** Bitmaps and drawables of the app's resources, decoded once and shared. */
    public static class ImageManager {
        /**
         * Keyed by resource id. Decoded bitmaps stay cached for the life of the manager, with no
         * eviction.
         */
        private final SparseArray<Bitmap> bitmaps = new SparseArray<>();

        /**
         * Synchronized, so two threads asking for the same id don't both decode it and overwrite
         * each other's entry.
         */
        public synchronized Bitmap getBitmap(int resId) {
            Bitmap bitmap = bitmaps.get(resId);
            if (bitmap == null) {
                // A decode that yields null is not cached, so the next call tries again.
                bitmap = BitmapFactory.decodeResource(BlaBlaApplication.blablaApplication.getResources(), resId);
                bitmaps.put(resId, bitmap);
            }
            return bitmap;
        }

        public Drawable getDrawable(int resId) {
            // Drawables are not cached here; each call goes to ContextCompat.
            return ContextCompat.getDrawable(BlaBlaApplication.blablaApplication, resId);
        }
    }
}
