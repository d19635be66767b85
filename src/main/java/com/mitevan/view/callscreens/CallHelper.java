/*
 * Keeps a call screen awake and reacts to the device being held to the ear. The listener passed in
 * must also be the Activity, which supplies the window, the system services and the wake lock tag.
 * createSensors must run first to set window flags and build the screen lock. getSensors then
 * takes a proximity wake lock, or finds a proximity sensor as a fallback, takes the screen lock
 * and registers the listener. releaseSensors undoes those same three steps.
 */
package com.mitevan.view.callscreens;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.PowerManager;
import android.view.WindowManager;

import com.mitevan.utilities.Log;
import com.mitevan.utilities.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Sets up the wake locks and the proximity sensor for a call screen.
 */

public class CallHelper {

    /**
     * Set only when no proximity wake lock could be created; unless it is set, registerSensor and
     * unRegisterSensor do nothing.
     */
    private Sensor proximitySensor;
    private Activity activity;
    private SensorEventListener sensorEventListener;
    private PowerManager.WakeLock proximityWakeLock, screenLock;
    private Method powerLockReleaseIntMethod;
    /**
     * True between registering and unregistering, so repeated getSensors or releaseSensors calls
     * never register or unregister twice.
     */
    private boolean proximitySensorTracked = false;
    private PowerManager powerManager;
    private SensorManager sensorManager;
    public CallHelper(SensorEventListener sensorEventListener) {

        this.sensorEventListener = sensorEventListener;
        // The cast throws ClassCastException unless the listener is an Activity.
        this.activity = (Activity) sensorEventListener;
    }

    public void createSensors() {
        createCallSensor();
    }

    private void createCallSensor() {
        // These flags let the call window show over the lock screen, dismiss a non-secure keyguard
        // and switch the display on.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);

        screenLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "com.mitevan:CallHelper");
        // Not reference counted, so one release drops it however many acquires came before.
        screenLock.setReferenceCounted(false);
    }

    public void getSensors(){
        // The proximity step runs first because it decides whether proximitySensor is set, which
        // registerSensor then checks.
        acquireCallSensor();
        acquireScreenLock();
        registerSensor();
    }

    public void releaseSensors(){
        releaseCallSensor();
        releaseScreenLock();
        unRegisterSensor();

    }

    /**
     * Turns the screen off when the device is near the ear, falling back to the proximity sensor
     * when the proximity wake lock is not supported
     */
    private void acquireCallSensor() {

        // Null until createSensors has run; before that this whole step is skipped.
        if (powerManager != null) {
            int supportedWakeLockFlags = 0;
            try {
                // The proximity level is read by reflection; any failure here is only logged and
                // leaves proximityWakeLock unchanged.
                Field field = PowerManager.class.getDeclaredField("PROXIMITY_SCREEN_OFF_WAKE_LOCK");
                supportedWakeLockFlags = (int) field.get(null);
                // When Utils.isCompatible accepts this level, the lock level is checked directly;
                // otherwise the level counts as supported when its bit is set in the reported flag
                // mask.
                if (Utils.isCompatible(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
                    Method isWakeLockLevelSupportedMethod = powerManager.getClass().getDeclaredMethod("isWakeLockLevelSupported", int.class);
                    if ((boolean) isWakeLockLevelSupportedMethod.invoke(powerManager, supportedWakeLockFlags)) {
                        proximityWakeLock = powerManager.newWakeLock(supportedWakeLockFlags, activity.getLocalClassName());
                        proximityWakeLock.setReferenceCounted(false);
                    }
                } else {
                    Method getSupportedWakeLockFlagsMethod = powerManager.getClass().getDeclaredMethod("getSupportedWakeLockFlags");
                    int supportedFlags = (int) getSupportedWakeLockFlagsMethod.invoke(powerManager);
                    if ((supportedFlags & supportedWakeLockFlags) != 0) {
                        proximityWakeLock = powerManager.newWakeLock(supportedWakeLockFlags, activity.getLocalClassName());
                        proximityWakeLock.setReferenceCounted(false);
                    }
                }
            } catch (Exception e) {
                Log.normal("Impossible to get power manager supported wake lock flags ");
            }
            if (powerLockReleaseIntMethod == null) {
                try {
                    powerLockReleaseIntMethod = proximityWakeLock.getClass().getDeclaredMethod("release", int.class);
                } catch (Exception e) {
                    Log.normal( "Impossible to get power manager release with it");
                }
            }

            // Without a proximity wake lock, the default proximity sensor is used instead and
            // registered later by registerSensor; if there is none, nothing is registered.
            if (proximityWakeLock == null) {

                proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            } else {
                if (!proximityWakeLock.isHeld()) {
                    // The timeout is 10 × 60 × 1000 = 600000 ms, after which the lock lapses even
                    // if it is never released.
                    proximityWakeLock.acquire( 10 * 60 * 1000L /*10 minutes*/);
                }
            }
        }

    }

    private void releaseCallSensor(){
        // The isHeld check skips release for a lock that was never acquired or has already timed
        // out.
        if(proximityWakeLock != null && proximityWakeLock.isHeld()){
            proximityWakeLock.release();
        }
    }

    /**
     * Used to make sure the screen does not go off during the call
     */
    private void acquireScreenLock(){
        if(screenLock != null) {
            if (!screenLock.isHeld()) {
                screenLock.acquire( 10 * 60 * 1000L /*10 minutes*/);
            }
        }
    }

    /**
     * Releases the screen wake lock taken for the call
     */
    private void releaseScreenLock(){
        if(screenLock != null && screenLock.isHeld()){
            screenLock.release();
        }
    }

    private void registerSensor(){
        if (proximitySensor != null && !proximitySensorTracked) {
            sensorManager.registerListener(sensorEventListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            proximitySensorTracked = true;
        }
    }

    private void unRegisterSensor(){
        if (proximitySensor != null && proximitySensorTracked) {
            // unregisterListener with only the listener removes it from every sensor it was
            // registered for.
            proximitySensorTracked = false;
            sensorManager.unregisterListener(sensorEventListener);
        }
    }
}
