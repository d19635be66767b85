/*
 * Base for the main-screen activities. It starts the app on a background thread and then, back on
 * the main thread, registers the activity with the user, web-service and emoji sources. onCreate
 * makes a Handler on the UI thread, runs BlaBlaService.initApp off that thread, and posts
 * initMainView back to it; onDestroy removes those same three registrations. The voice-message
 * listener is bound to the resume–pause window instead, and onAppClosed closes the activity on the
 * UI thread. The other listener callbacks are empty defaults for subclasses.
 */
package com.mitevan.view;

import android.os.Bundle;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;

import com.mitevan.controller.ActivityStatus;
import com.mitevan.controller.EmojiListener;
import com.mitevan.controller.GSMVoiceMessageController;
import com.mitevan.controller.GSMVoiceMessageListener;
import com.mitevan.controller.UserController;
import com.mitevan.controller.WebserviceController;
import com.mitevan.controller.WebserviceListener;
import com.mitevan.data.api.model.AccountInfoResponse;
import com.mitevan.data.api.model.FileResponse;
import com.mitevan.data.api.model.WebservicesResponse;
import com.mitevan.data.room.model.GSMVoiceMessage;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.BlaBlaPreferences;
import com.mitevan.utilities.Log;

import hotchemi.android.rate.AppRate;

public abstract class MainActivities extends BlaBlaActivity implements EmojiListener, ActivityStatus, WebserviceListener, GSMVoiceMessageListener {
    /**
     * Created in onCreate on the main thread, so the work that the init thread and onPause post
     * through it runs on the main looper.
     */
    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();

        // initApp blocks only this worker thread; initMainView is posted after it returns, so no
        // listener is registered before initialisation ends.
        new Thread(() -> {
            BlaBlaService.initApp();
            mHandler.post(this::initMainView);
        }).start();
    }

    private void initMainView() {
        // Destroyed before initApp finished: onDestroy has run, so nothing may be registered.
        if (isDestroyed())
            return;
        // If onDestroy runs before this, the isDestroyed check above stops these from being added
        // after their removal.
        UserController.getInstance().addMainActivities(this);
        WebserviceController.getInstance().addWebServiceViewListener(this);
        BlaBlaService.addEmojiListener(this);
        try {
            if (BlaBlaPreferences.getInstance().isAppNotRated()) {
                // The rate dialog setup runs only while the app is not rated; any failure is
                // logged so it cannot stop startup.
                AppRate.with(this)
                        .setRemindInterval(2)
                        .monitor();
                AppRate.showRateDialogIfMeetsConditions(this);
            }
        } catch (Exception ex) {
            Log.exception(ex);
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Undoes the three registrations from initMainView.
        BlaBlaService.removeEmojiListener(this);
        UserController.getInstance().removeMainActivities(this);
        WebserviceController.getInstance().removeWebServiceViewListener(this);
    }

    @Override protected void onPause() {
        super.onPause();
        // The voice-message listener is removed on every pause and added again in onResume, so it
        // is active only while the activity is in the foreground.
        GSMVoiceMessageController.getInstance().removeFileListener(this);
        // Hiding the keyboard is deferred 100 ms through the handler. A missing input method
        // manager means the keyboard is simply not hidden.
        mHandler.postDelayed(() -> {
            InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethodManager != null)
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }, 100);
    }

    @Override protected void onResume() {
        super.onResume();
        // Returning to the foreground cancels any close-app task scheduled in UserController.
        UserController.getInstance().cancelCloseAppTask();
        GSMVoiceMessageController.getInstance().addFileListener(this);
    }

    @Override public void onEmojiLoaded() {

    }

    @Override public void onStickerLoaded() {

    }

    @Override public void OnReceiveUpdateInfoResponse() {

    }

    @Override public void OnReceiveCountriesResponse() {

    }

    @Override public void OnReceiveOperatorsResponse() {

    }

    @Override public void OnReceiveProductsResponse() {

    }

    @Override public void OnReceiveRateResponse() {

    }

    @Override public void OnReceiveTopupResponse(WebservicesResponse response, Object responseMessage) {

    }

    @Override public void OnReceiveBlaBlaTopupResponse(WebservicesResponse response, Object responseMessage) {

    }

    @Override public synchronized void OnReceiveAccountInfoResponse(AccountInfoResponse.Info info) {

    }

    @Override public void OnReceiveBalanceResponse(String value) {

    }

    @Override public void OnReceiveInAppPurchaseResponse(int productType, String orderId) {

    }

    @Override public void onAppClosed() {
        // Removes the activity from UserController before finishing, on the UI thread where finish
        // belongs.
        AndroidUtilities.runOnUIThread(() -> {
            UserController.getInstance().removeMainActivities(this);
            finish();
        });
    }

    @Override public void onUploadProgressUpdatedMiniCall(int percent, int messageId) {

    }


    @Override public void onReceiveGSMVoiceMessageResponse(GSMVoiceMessage gsmVoiceMessage) {

    }

    @Override public void onReceiveGSMVoiceMessageUploadResponse(FileResponse response, int id) {

    }
}
