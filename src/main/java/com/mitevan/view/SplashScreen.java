/*
 * Shows the splash screen and decides, once the READ_PHONE_STATE permission is granted, whether
 * the user goes to login or straight to home. onCreate blocks until the device id is fetched,
 * wires up the views, logs app activation and starts an asynchronous dynamic-link lookup that may
 * set fromDeepLink. onStart checks the permission, and both a grant and an already-granted check
 * call init. init runs migration and app setup on a worker thread and posts the chosen navigation
 * back to the UI thread through mHandler. Separately, an old-version callback from
 * WebserviceController can show a dialog that closes the screen.
 */
package com.mitevan.view;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;

import com.mitevan.R;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.ImageLoader;
import com.mitevan.controller.OldVersionListener;
import com.mitevan.controller.WebserviceController;
import com.mitevan.data.room.legacy.Migratory;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.BlaBlaPreferences;
import com.mitevan.utilities.DeviceIdGenerator;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.StarsLayout;
import com.mitevan.view.login.LoginHostActivity;
import com.mitevan.view.widget.WidgetProvider;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Implements OldVersionListener so that WebserviceController, which registers this activity in
 * onCreate, can call OnReceiveOldVersion.
 */
public class SplashScreen extends AppCompatActivity  implements OldVersionListener {

    //variables
    public static boolean isRunning = false;
    /**
     * Set when the update dialog is requested so that repeated old-version callbacks show only one
     * dialog; either dialog button clears it again.
     */
    private boolean forceUpdateDialogShown = false;
    /**
     * onCreate sets 2 and onPause sets 1, so onResume only logs app activation again after the
     * activity has been paused, not on its first resume.
     */
    private int fromHome = 0; //1=>popped from home screen 2=>fresh start

    /**
     * Request code matched in onRequestPermissionsResult to pick out this permission request.
     */
    private static final int READ_PHONE_STATE_PERMISSION = 205;
    /**
     * Delay in milliseconds before the login screen opens when there is no active account: 4000
     * ms, or 4 seconds of splash animation.
     */
    private static final long SPLASH_TIME = 4000L;

    /**
     * Created in onCreate on the main thread, so runnables posted from init's worker thread run on
     * the UI thread; onDestroy clears them.
     */
    private Handler mHandler;
    /**
     * Makes init run at most once per activity instance, because onStart and the permission result
     * can both reach it, for example every time the activity restarts.
     */
    private boolean initStarted = false;
    private RelativeLayout view;
    private ImageView splashLogo;
    private View loginStarts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.normal("In splash screen onCreate()");
        super.onCreate(savedInstanceState);
        // Forces the light theme regardless of the system night-mode setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        isRunning = true;
        fromHome = 2;
        WebserviceController.getInstance().setOldVersionListener(this);
        setContentView(R.layout.activity_splash_screen);
        // A no-argument Handler binds to the current thread's Looper, which here is the main
        // thread.
        mHandler = new Handler();

        // Fetch the device id on a worker thread and wait until it is ready
        Thread triggerDeviceIDProcess = new Thread(DeviceIdGenerator.INSTANCE::getDeviceId);
        // join makes onCreate wait on the main thread until getDeviceId returns, so the id exists
        // before init can run; if interrupted, the stack trace is printed and startup continues.
        triggerDeviceIDProcess.start();
        try {
            triggerDeviceIDProcess.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        view = (RelativeLayout) findViewById(R.id.splash_screen);
        splashLogo = (ImageView) findViewById(R.id.logo);
        loginStarts = findViewById(R.id.login_stars);
        AppEventsLogger.activateApp(BlaBlaApplication.blablaApplication, FacebookSdk.getApplicationId());
        Log.normal("activated", "done");
        // The lookup is asynchronous: its success listener sets fromDeepLink whenever it
        // completes, and init reads the value at the moment its home-launch runnable runs.
        initDynamicLink();
    }

    /**
     * Runs the one-time startup work, then routes to login or home depending on the logged-in
     * account loaded during app setup.
     */
    public void init() {
        if (initStarted) {
            return;
        }
        initStarted = true;
        // Migration and app setup run off the UI thread; every view change and activity start
        // inside is posted to mHandler.
        new Thread(() -> {
            // The migration result is forwarded to home as the "migrate" extra.
            final boolean migrate = Migratory.migrate();
            BlaBlaService.initApp();
            android.util.Log.i("LogIn Process", "Got Last LoggedIn Account : " + UserProfile.loggedInAccount);

            // A missing or inactive account shows the animated splash and opens login after
            // SPLASH_TIME; an active account opens home at once, without the delay or animation.
            if (UserProfile.loggedInAccount == null || !UserProfile.loggedInAccount.active) {
                mHandler.post(() -> {
                    view.setVisibility(View.VISIBLE);
                    StarsLayout plusLayoutSplash = new StarsLayout(loginStarts);
                    plusLayoutSplash.animateStars();
                    ObjectAnimator.ofFloat(splashLogo, "alpha", 0, 1).setDuration(1500).start();
                });
                // This delayed launch is dropped if the activity is destroyed first, because
                // onDestroy removes all of mHandler's callbacks.
                mHandler.postDelayed(() -> {
                    startActivity(new Intent(SplashScreen.this, LoginHostActivity.class));
                    finish();
                }, SPLASH_TIME);
            } else {
                mHandler.post(() -> {
                    Log.normal("Splash Screen", "Launching Home Screen from splash");
                    Intent intent = new Intent(SplashScreen.this, BlaBlaHome.class);
                    intent.putExtra("firstLogin", false);
                    intent.putExtra("migrate", migrate);
                    // These flags are added only if the dynamic-link success listener has already
                    // set fromDeepLink by the time this runnable runs.
                    if (fromDeepLink) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                    startActivity(intent);
                    finish();
                });
            }
            // Runs on the worker thread in both branches, right after the navigation has been
            // posted.
            FilesController.getInstance().createExternalDirectories();
        }).start();
    }

    /**
     * Called when the permission was denied and no rationale is shown; the dialog's positive
     * button opens this app's system settings page so the user can grant the permission manually.
     */
    public void onNeverAskAgain() {
        AlertOkDialog.Builder builder = new AlertOkDialog.Builder();
        builder.context(this);
        builder.titleText(getString(R.string.warning));
        builder.positiveListener(() -> {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A "package" URI built from this app's package name selects this app's details screen
            // in system settings.
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        });
        builder.messageText(getString(R.string.allow_mandatory_permission));
        builder.alertType(0);
        builder.build().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == READ_PHONE_STATE_PERMISSION) {
            // An empty grantResults array, which happens when the request is interrupted, is
            // treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                init();
            else {
                // Rationale true means the user denied the request but can still be asked, so the
                // request is repeated; false after a denial is taken to mean the user chose never
                // to be asked, so the settings dialog is shown instead.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                    checkForReadPhoneStatePermission();
                } else {
                    onNeverAskAgain();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The permission is checked each time the activity becomes visible; the initStarted guard
        // keeps init from running twice.
        checkForReadPhoneStatePermission();
    }

    @Override
    protected void onPause() {
        super.onPause();
        fromHome = 1;
        isRunning = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.normal("In splash screen onResume()");
        if(fromHome == 1) {
            AppEventsLogger.activateApp(BlaBlaApplication.blablaApplication, FacebookSdk.getApplicationId());
            Log.normal("activated", "done");
        }
        isRunning = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each time the splash stops, every placed WidgetProvider widget is told to reload the
        // data of its widgetCollectionList view.
        AppWidgetManager apm = AppWidgetManager.getInstance(this);
        ComponentName componentName = new ComponentName(this, WidgetProvider.class);
        int[] appWidgetIds = apm.getAppWidgetIds(componentName);
        apm.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widgetCollectionList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending login launch and any other posted runnables so they cannot start
        // activities after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        ImageLoader.clearGlide(this);
    }

    @Override
    public void OnReceiveOldVersion(boolean isOldVersion) {
        if (isOldVersion) {
            forceUpdate();
        }
    }

    /**
     * Stops BlaBlaService and asks the user to update; either answer finishes the splash, so
     * startup does not continue past this dialog.
     */
    private void forceUpdate() {
        try {
            if (forceUpdateDialogShown) {
                return;
            }
            forceUpdateDialogShown = true;
            stopService(new Intent(this, BlaBlaService.class));
            // The dialog is built through runOnUIThread so the callback can arrive on any thread.
            AndroidUtilities.runOnUIThread(() -> {
                // If the activity is already finishing, no dialog appears and
                // forceUpdateDialogShown stays true, so later callbacks are ignored.
                if (!isFinishing()) {
                    final AlertPositiveNegativeDialog.Builder builder = new AlertPositiveNegativeDialog.Builder();
                    builder.context(this);
                    builder.positive(getString(R.string.download));
                    builder.negative(getString(R.string.cancel));
                    builder.titleText(getString(R.string.check_update));
                    // Download opens the store page and closes the splash; Cancel closes it too,
                    // so neither answer continues to login or home.
                    builder.positiveListener(() -> {
                        ChromeManager.openLink(this, "https://play.google.com/store/apps/details?id=com.mitevan");
                        forceUpdateDialogShown = false;
                        finish();
                    });
                    builder.negativeListener(() -> {
                        forceUpdateDialogShown = false;
                        finish();
                    });
                    builder.messageText(getString(R.string.new_version_availble));
                    builder.alertType(0);
                    builder.build().show();
                }
            });
        } catch (Exception e) {
            // Any exception is logged and swallowed, so an update check never crashes the splash.
            Log.exception(e);
        }
    }

    /**
     * Reads a Firebase Dynamic Link from the launching intent, if there is one.
     */
    private void initDynamicLink() {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(pendingDynamicLinkData -> {
                    // The data is null when the launching intent carries no dynamic link.
                    if (pendingDynamicLinkData != null) {
                        Uri deepLink = pendingDynamicLinkData.getLink();
                        if (deepLink != null) {
                            fromDeepLink = true;
                            // The link is saved to preferences as a string so it outlives this
                            // activity.
                            BlaBlaPreferences.getInstance().setDynamicLinkUrl(deepLink.toString());
                        }
                    }
                })
                .addOnFailureListener(e -> Log.normal("Failed to initialize dynamic Link"));
    }

    /**
     * Written by the dynamic-link success listener and read when init launches home; it starts as
     * false, so home is launched without the extra flags unless a link was found first.
     */
    Boolean fromDeepLink = false;

    /**
     * If the permission is missing, a request is made and the answer arrives in
     * onRequestPermissionsResult; if it is already granted, init runs directly.
     */
    private void checkForReadPhoneStatePermission() {
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(SplashScreen.this,
                    new String[]{Manifest.permission.READ_PHONE_STATE}, READ_PHONE_STATE_PERMISSION);
        } else {
            init();
        }
    }
}
