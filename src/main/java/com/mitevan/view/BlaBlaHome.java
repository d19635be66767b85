package com.mitevan.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bluelinelabs.conductor.RouterTransaction;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mitevan.R;
import com.mitevan.controller.AddressBookController;
import com.mitevan.view.buycredit.bundles.PromoCodeData;
import com.mitevan.view.homescreen.HomeScreen;

/**
 * The home activity: hosts the Conductor HomeScreen (bottom tabs and drawer) and the screens pushed
 * over it with startScreen, and reads the address book once READ_CONTACTS is granted.
 */
public class BlaBlaHome extends BlaBlaActivity {

    /** Details of the purchase in progress, read back when its result arrives. */
    public static Bundle pendingBundle = new Bundle();
    public static PromoCodeData promoCodeData = new PromoCodeData();
    /** The whole amount and store product id of the credit chosen last. */
    public static int selectedProduct;
    public static String selectedProductId = "";
    /** The bundle being bought through the store, and the pay-as-you-go purchase with the balance before it. */
    public static String bundleId = "";
    public static Bundle payAsYouGoBundle = new Bundle();
    public static double previousBalance;
    /** Set after a top call rating, so the app-rating prompt may be shown. */
    public static boolean showRate;

    private static ImageManager imageManager;

    public int unSeenCalls;
    public boolean keyPadOpened;
    public boolean showUnreadAnnouncement;

    @Override
    public int getLayoutRes() {
        return R.layout.conductor_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!router.hasRootController()) {
            router.setRoot(RouterTransaction.with(new HomeScreen()));
        }
        BlaBlaHomePermissionsDispatcher.readContactsWithPermissionCheck(this, getIntent().getBooleanExtra("firstLogin", false));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BlaBlaHomePermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    void readContacts(boolean isSignUp) {
        AddressBookController.getInstance().syncAddressBook(isSignUp, true);
    }

    void readContactsDenied() {
        Toast.makeText(this, R.string.contacts_permission_dialog_message, Toast.LENGTH_LONG).show();
    }

    void readContactsNeverAskAgain() {
        readContactsDenied();
    }

    public void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public static void setSelectedProduct(int product, String productId) {
        selectedProduct = product;
        selectedProductId = productId;
    }

    public static void logFacebookEvent(String name, Bundle parameters) {
        AppEventsLogger.newLogger(BlaBlaApplication.blablaApplication).logEvent(name, parameters);
    }

    public static void logFireBaseEvent(String name, Bundle parameters) {
        FirebaseAnalytics.getInstance(BlaBlaApplication.blablaApplication).logEvent(name, parameters);
    }

    public static ImageManager getImageManager() {
        if (imageManager == null) {
            imageManager = new ImageManager();
        }
        return imageManager;
    }

    /** Bitmaps and drawables of the app's resources, decoded once and shared. */
    public static class ImageManager {
        private final SparseArray<Bitmap> bitmaps = new SparseArray<>();

        public synchronized Bitmap getBitmap(int resId) {
            Bitmap bitmap = bitmaps.get(resId);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(BlaBlaApplication.blablaApplication.getResources(), resId);
                bitmaps.put(resId, bitmap);
            }
            return bitmap;
        }

        public Drawable getDrawable(int resId) {
            return ContextCompat.getDrawable(BlaBlaApplication.blablaApplication, resId);
        }
    }
}
