/*
 * Lets call code ask for Bluetooth headset routing without knowing which implementation does it. A
 * lazily created singleton supplies the abstract operations, and a listener that has been set is
 * held for state changes.
 */
package com.mitevan.controller.WebRTCPackage;

import android.content.Context;

/**
 * Bluetooth SCO routing for calls. {@link #getInstance(Context)} gives the one implementation
 * (BluetoothUtils14), bound to the application context.
 */
public abstract class BluetoothWrapper {

    public interface BluetoothChangeListener {
        void onBluetoothStateChanged();
    }

    private static BluetoothWrapper instance;
    protected Context context;
    protected BluetoothChangeListener btChangesListener;

    /**
     * Synchronized so that concurrent first calls create only one instance. Storing the
     * application context means the static field keeps no activity alive.
     */
    public static synchronized BluetoothWrapper getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothUtils14();
            instance.setContext(context.getApplicationContext());
        }
        return instance;
    }

    public void setContext(Context aContext) {
        context = aContext;
    }

    public void setBluetoothChangeListener(BluetoothChangeListener listener) {
        btChangesListener = listener;
    }

    public abstract boolean canBluetooth();

    public abstract void setBluetoothOn(boolean on);

    public abstract boolean isBluetoothOn();

    public abstract void register();

    public abstract void closeBluetooth();
}
