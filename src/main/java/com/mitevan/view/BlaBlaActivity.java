/*
 * Base for Conductor-based activities that keeps a shared static isRunning flag up to date, logs a
 * Facebook app activation on each resume that follows a pause, refreshes the home-screen widget's
 * list on stop and calls ImageLoader.clearGlide on destroy. At creation it registers with
 * WebserviceController for old-version results. When told the version is old, it stops
 * BlaBlaService and shows a download-or-cancel dialog on the UI thread, at most once per pending
 * prompt; both buttons finish the activity, download after opening the store link.
 */
package com.mitevan.view;

import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.mitevan.R;
import com.mitevan.controller.ImageLoader;
import com.mitevan.controller.OldVersionListener;
import com.mitevan.controller.WebserviceController;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.Log;
import com.mitevan.view.common.base.BaseConductorActivity;
import com.mitevan.view.widget.WidgetProvider;
import com.bluelinelabs.conductor.RouterTransaction;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public abstract class BlaBlaActivity extends BaseConductorActivity implements OldVersionListener {
    public ProgressDialog progressDialog;
    private boolean forceUpdateDialogShown = false;
    /**
     * Static, so every instance of every subclass shares it; whichever onCreate, onResume or
     * onPause ran last sets its value.
     */
    public static boolean isRunning;
    /**
     * 0 before onCreate, 2 after it, 1 after any pause. onResume logs only at 1, so the first
     * resume after creation skips the activation and each resume after a pause logs it.
     */
    private int fromHome = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRunning = true;
        fromHome = 2;
        WebserviceController.getInstance().setOldVersionListener(this);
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
        if (fromHome == 1) {
            AppEventsLogger.activateApp(BlaBlaApplication.blablaApplication, FacebookSdk.getApplicationId());
            Log.normal("activated", "done");
        }
        isRunning = true;
    }


    @Override
    protected void onStop() {
        super.onStop();
        ComponentName widget = new ComponentName(this, WidgetProvider.class);
        AppWidgetManager widgetProvider = AppWidgetManager.getInstance(this);
        // Tells every WidgetProvider instance to reload the data behind its list view.
        widgetProvider.notifyAppWidgetViewDataChanged(widgetProvider.getAppWidgetIds(widget), R.id.widgetCollectionList);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageLoader.clearGlide(this);
    }

    @Override
    public void OnReceiveOldVersion(boolean response) {
        // Only true starts the update prompt; false is ignored.
        if (response) {
            forceUpdate();
        }
    }

    private void forceUpdate() {
        try {
            // Set before posting to the UI thread, so repeated callbacks that arrive before the
            // dialog appears also stop here.
            if (forceUpdateDialogShown) return;
            forceUpdateDialogShown = true;
            stopService(new Intent(this, BlaBlaService.class));
            AndroidUtilities.runOnUIThread(() -> {
                // If the activity is already finishing when the posted code runs, no dialog
                // appears and the flag stays true, so this instance shows no later prompt.
                if (isFinishing()) return;
                AlertPositiveNegativeDialog.Builder builder = new AlertPositiveNegativeDialog.Builder();
                builder.context(this);
                builder.positive(getString(R.string.download));
                builder.negative(getString(R.string.cancel));
                builder.titleText(getString(R.string.check_update));
                builder.positiveListener(() -> {
                    ChromeManager.openLink(this, "https://play.google.com/store/apps/details?id=com.mitevan");
                    forceUpdateDialogShown = false;
                    this.finish();
                });
                builder.negativeListener(() -> {
                    forceUpdateDialogShown = false;
                    this.finish();
                });

                // Closes a visible progress dialog so it does not remain over the update prompt.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                builder.messageText(getString(R.string.new_version_availble));
                builder.alertType(AlertPositiveNegativeDialog.warning);
                AlertPositiveNegativeDialog dialog = builder.build();
                dialog.show();
            });
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    @Override
    public RouterTransaction getRootController() {
        return null;
    }
}
