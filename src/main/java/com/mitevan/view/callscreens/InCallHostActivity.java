/*
 * Hosts the call screens and swaps fragments as the view model reports which one to show. onCreate
 * reads the showIncomingScreen extra and builds the CallHelper. It then asks for microphone
 * permission, attaches observers and finally requests call info. The observers switch fragments,
 * finish the activity, or push connection quality into whichever fragment has the indicator
 * widgets. activateCallSensors and deactivateCallSensors take and drop the wake locks and
 * proximity listener through the helper.
 */
package com.mitevan.view.callscreens;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.mitevan.controller.UserController;
import com.mitevan.view.BlaBlaActivity;
import com.mitevan.view.callscreens.fragments.InCallDialPadFragment;
import com.mitevan.view.callscreens.fragments.InCallFragment;
import com.mitevan.view.callscreens.fragments.IncomingCallFragment;
import com.mitevan.view.callscreens.fragments.NoAnswerFragment;
import com.mitevan.view.callscreens.fragments.RateCallFragment;
import com.mitevan.view.common.base.AnimationType;
import com.mitevan.view.common.base.BaseController;
import com.mitevan.R;

import permissions.dispatcher.NeedsPermission;

public class InCallHostActivity extends BlaBlaActivity implements SensorEventListener {
    public InCallViewModel viewModel;
    public View container;
    /**
     * Static, so it is shared by all instances; set true in onCreate and onStart, and false in
     * onPause and onDestroy.
     */
    public static boolean activityRunning;
    CallHelper callHelper;
    boolean showIncomingScreen;
    /**
     * A fragment held back until onStart, where it is shown once and then cleared.
     */
    private BaseController pendingFragment;

    @Override
    public int getLayoutRes() {
        return com.mitevan.R.layout.incall_host_activity;
    }

    @Override
    protected void onCreate(@Nullable Bundle saveInstance) {
        super.onCreate(saveInstance);
        // Calling findViewById right after super.onCreate relies on the layout from getLayoutRes
        // already being set by then.
        container = findViewById(R.id.container);
        // A missing extra counts as false.
        showIncomingScreen = getIntent().getBooleanExtra("showIncomingScreen", false);
        viewModel = (new ViewModelProvider(this)).get(InCallViewModel.class);
        // The activity itself is the sensor listener, and CallHelper also casts it to an Activity.
        callHelper = new CallHelper(this);
        callHelper.createSensors();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        activityRunning =true;
        // Shows the system RECORD_AUDIO prompt unless the permission is already held.
        InCallHostActivityPermissionsDispatcher.checkAudioPermissionWithPermissionCheck(InCallHostActivity.this);
        setViewModelCallbacks();
        // Runs last, after every observer is attached.
        viewModel.getCallInfo(showIncomingScreen);

    }

    @NeedsPermission({android.Manifest.permission.RECORD_AUDIO})
    public void checkAudioPermission() {

    }

    private void setViewModelCallbacks() {

        viewModel.fragmentObserver.observe(this, new androidx.lifecycle.Observer<InCallViewModel.CallScreens>() {
            @Override
            public void onChanged(InCallViewModel.CallScreens callScreen) {
                // A null screen is ignored.
                if (callScreen == null) return;

                switch (callScreen) {

                    case inComingCallScreen:
                            // Each case starts the fragment only when a different type is showing,
                            // so a repeated value does not restart the current screen.
                            if (getSelectedFragment() == null || ! (getSelectedFragment() instanceof IncomingCallFragment))
                            startScreen(IncomingCallFragment.newInstance(), AnimationType.Vertical);

                        break;


                    case inCallScreen:
                            if (getSelectedFragment() == null || !(getSelectedFragment() instanceof InCallFragment))
                            startScreen(InCallFragment.Companion.newInstance(), AnimationType.Vertical);

                        break;


                    case noAnswerScreen:
                            if (getSelectedFragment() == null || !(getSelectedFragment() instanceof NoAnswerFragment))
                            startScreen(NoAnswerFragment.newInstance(), AnimationType.Vertical);

                        break;

                    case rateCallScreen:
                            if (getSelectedFragment() == null || !(getSelectedFragment() instanceof RateCallFragment))
                            startScreen(RateCallFragment.newInstance(), AnimationType.Vertical);

                        break;


                }
            }
        });


        viewModel.closeScreen.observe(this, new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Finishes whatever the value is, including false or null.
                finish();
            }
        });


        viewModel.callQualityStatus.observe(this, new Observer<InCallViewModel.ConnectionStatus>() {
            @Override
            public void onChanged(InCallViewModel.ConnectionStatus connectionStatus) {
                setConnectionAndProgress(connectionStatus);
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        activityRunning = true;
        // Cancels the close-app task held by UserController whenever the call screen starts.
        UserController.getInstance().cancelCloseAppTask();

        // Shows a deferred fragment once, then clears it so a later onStart does not show it
        // again.
        if(pendingFragment != null) {
            startScreen(pendingFragment, AnimationType.Vertical);
            pendingFragment = null;
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only the presence of the extra is checked, not its value; any other new intent changes
        // nothing here.
        if (intent.hasExtra("endCall")) {
            viewModel.endCall();
            finish();
        }


    }

    @Override
    public void onBackPressed() {

    }


    @Override
    protected void onDestroy() {
        activityRunning=false;
        super.onDestroy();
    }

    public void activateCallSensors() {
        // Recreates the helper if it is missing, so window flags and the screen lock are set up
        // before getSensors runs.
        if (callHelper == null) {

            callHelper = new CallHelper(this);
            callHelper.createSensors();
        }
        callHelper.getSensors();
    }

    public void deactivateCallSensors() {
        // Relies on onCreate having built callHelper.
        callHelper.releaseSensors();
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        // onResume does not set this back; only onCreate and onStart do.
        activityRunning=false;
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Every key press goes to the view model first; the return value still comes from the
        // default handling.
        viewModel.onKeyDown(keyCode);
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }


    public void setConnectionAndProgress(InCallViewModel.ConnectionStatus status) {
        // Only InCallFragment and InCallDialPadFragment carry the quality widgets; with any other
        // fragment, or none, the update is dropped.
        if (getSelectedFragment() == null) return;

        if (getSelectedFragment() instanceof InCallFragment) {
            setConnectionStatus(((InCallFragment) getSelectedFragment()).getStatusProgressBar(), ((InCallFragment) getSelectedFragment()).getConnectionStatus(), status);
        } else if (getSelectedFragment() instanceof InCallDialPadFragment) {
            setConnectionStatus(((InCallDialPadFragment) getSelectedFragment()).statusProgressBar, ((InCallDialPadFragment) getSelectedFragment()).connectionStatus, status);

        }
    }

    public void setConnectionStatus(ProgressBar statusProgressBar, TextView connectionStatus, final InCallViewModel.ConnectionStatus status) {
        // status must not be null, since switching on a null enum throws NullPointerException.
        // none hides both views; bad and poor use the moderate drawable, fair and good use the
        // good one, and excellent uses the strong one.
        switch (status) {
            case none:
                statusProgressBar.setVisibility(View.GONE);
                connectionStatus.setVisibility(View.GONE);
                break;
            case bad:
                statusProgressBar.setVisibility(View.VISIBLE);
                connectionStatus.setVisibility(View.VISIBLE);
                connectionStatus.setText(com.mitevan.R.string.bad_connection);
                statusProgressBar.setProgressDrawable(ContextCompat.getDrawable(this, com.mitevan.R.drawable.custom_progress_bar_moderate));
                break;
            case poor:
                statusProgressBar.setVisibility(View.VISIBLE);
                connectionStatus.setVisibility(View.VISIBLE);
                connectionStatus.setText(com.mitevan.R.string.poor_connection);
                statusProgressBar.setProgressDrawable(ContextCompat.getDrawable(this, com.mitevan.R.drawable.custom_progress_bar_moderate));
                break;
            case fair:
                statusProgressBar.setVisibility(View.VISIBLE);
                connectionStatus.setVisibility(View.VISIBLE);
                connectionStatus.setText(com.mitevan.R.string.fair_connection);
                statusProgressBar.setProgressDrawable(ContextCompat.getDrawable(this, com.mitevan.R.drawable.custom_progress_bar_good));
                break;
            case good:
                statusProgressBar.setVisibility(View.VISIBLE);
                connectionStatus.setVisibility(View.VISIBLE);
                connectionStatus.setText(com.mitevan.R.string.good_connection);
                statusProgressBar.setProgressDrawable(ContextCompat.getDrawable(this, com.mitevan.R.drawable.custom_progress_bar_good));
                break;
            case excellent:
                statusProgressBar.setVisibility(View.VISIBLE);
                connectionStatus.setVisibility(View.VISIBLE);
                connectionStatus.setText(com.mitevan.R.string.excellent_connection);
                statusProgressBar.setProgressDrawable(ContextCompat.getDrawable(this, com.mitevan.R.drawable.custom_progress_bar_strong));
                break;
        }
        // Runs for every status, including none, so the bar value stays current while hidden.
        setProgressBar(statusProgressBar);
    }

    public void setProgressBar(ProgressBar statusProgressBar) {
        // When the view model's progress differs from the bar, the bar animates from 0 up to it
        // over 200 ms; for example, a bar at 40 with progress 70 plays 0 to 70. A null progress
        // leaves the bar untouched.
        if (viewModel.callQualityProgress.getValue() != null && statusProgressBar.getProgress() != viewModel.callQualityProgress.getValue()) {
            ObjectAnimator animation = ObjectAnimator.ofInt (statusProgressBar, "progress", 0, viewModel.callQualityProgress.getValue());
            animation.setDuration (200);
            animation.setInterpolator (new AccelerateDecelerateInterpolator());
            animation.start();
        } else if (viewModel.callQualityProgress.getValue() != null) {
            // The value already matches, so it is set directly without the animation.
            statusProgressBar.setProgress(viewModel.callQualityProgress.getValue());
        }
    }

}
