/*
 * Routes call audio through a Bluetooth headset using the platform AudioManager's SCO link.
 * setContext must run first, because it fetches the AudioManager and default adapter that every
 * other method reads. canBluetooth looks for a bonded, audio-capable device. setBluetoothOn starts
 * SCO and records the wanted state in targetBt. The receiver installed by register applies that
 * target, updates isBluetoothConnected from system SCO reports and then notifies
 * btChangesListener. A separate static receiver tracks ACL link state in isConnected and turns
 * call Bluetooth off through CallController when a device disconnects.
 */
package com.mitevan.controller.WebRTCPackage;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.mitevan.controller.CallController;
import com.mitevan.utilities.Log;

import java.util.Iterator;
import java.util.Set;

public class BluetoothUtils8 extends BluetoothWrapper {
    private static final String THIS_FILE = "BT8";
    private AudioManager audioManager;
    protected BluetoothAdapter bluetoothAdapter;
    /**
     * Holds the SCO link state reported by broadcasts, not the requested state: set by
     * mediaStateReceiver and cleared early by closeBluetooth.
     */
    private boolean isBluetoothConnected = false;
    /**
     * Static and shared by every instance; only the receiver from defineBluetoothState writes it.
     */
    public static boolean isConnected = false;

    @Override
    public void setContext(Context aContext) {
        super.setContext(aContext);
        // Reads the context stored by super.setContext, so the super call must come first.
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);

        // get bluetooth adapter
        if (bluetoothAdapter == null) {
            // Fetched only once; if this throws, the adapter stays null and canBluetooth always
            // returns false.
            try {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            } catch (RuntimeException e) {
                Log.normal(THIS_FILE, "Cant get default bluetooth adapter " + e.getMessage());
            }
        }
    }

    @Override
    public boolean canBluetooth() {
        if (bluetoothAdapter == null) {
            return false;
        }
        boolean canBt = false;
        // is there any bonded audio device on the enabled adapter
        boolean hasHeadset = false;
        if (bluetoothAdapter.isEnabled()) {
            // From Android 12 (S), reading bonded devices needs BLUETOOTH_CONNECT, so without it
            // the answer is false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && ContextCompat.checkSelfPermission(this.context, Manifest.permission.BLUETOOTH_CONNECT)
                    != PackageManager.PERMISSION_GRANTED){
                return false;
            }
            Set<BluetoothDevice> bonded = bluetoothAdapter.getBondedDevices();
            Iterator<BluetoothDevice> it = bonded.iterator();
            while (it.hasNext()) {
                BluetoothDevice bt = it.next();
                BluetoothClass btClasse = bt.getBluetoothClass();
                if (btClasse != null) {
                    int deviceClass = btClasse.getDeviceClass();
                    // A device counts if it offers the rendering service or is a car audio,
                    // hands-free or wearable headset class; devices with a null class are skipped,
                    // and the first match ends the scan.
                    if (btClasse.hasService(BluetoothClass.Service.RENDER)
                            || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO
                            || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE
                            || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET) {
                        hasHeadset = true;
                        break;
                    }
                }
            }
        }

        // A matching device is not enough: SCO must also be usable off-call, or A2DP must be on.
        // For example, a bonded hands-free kit gives false when both audio checks are false.
        if ((hasHeadset && audioManager.isBluetoothScoAvailableOffCall())|| (hasHeadset && audioManager.isBluetoothA2dpOn())) {
            canBt = true;
        }

        Log.normal(THIS_FILE, "Can I do BT ? " + canBt);
        return canBt;
    }

    @Override
    public void closeBluetooth() {
        try {
            // SCO is stopped only when connected; the flag is cleared at once rather than waiting
            // for the disconnect broadcast.
            if (isBluetoothConnected) {
                audioManager.stopBluetoothSco();
                isBluetoothConnected = false;
            }
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    private boolean targetBt = false;

    @Override
    public void setBluetoothOn(boolean on) {
        Log.normal(THIS_FILE, "Ask for " + on + " vs " + audioManager.isBluetoothScoOn());
        // A request to turn off while not connected returns early and leaves targetBt unchanged.
        if (!isBluetoothConnected) {
            // Nothing to turn off while SCO is not connected
            if (!on) {
                return;
            }
        }
        // Must be set before starting SCO, because the receiver reapplies targetBt on every state
        // report.
        targetBt = on;
        if (!isBluetoothConnected) {
            // Starting SCO is asynchronous; isBluetoothConnected only becomes true later, when the
            // connected broadcast arrives.
            audioManager.startBluetoothSco();
        }
        audioManager.setBluetoothScoOn(on);
    }

    @Override
    public boolean isBluetoothOn() {
        // Reports the confirmed link, not the requested target, so it stays false right after
        // setBluetoothOn(true).
        return isBluetoothConnected;
    }

    private final BroadcastReceiver mediaStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.normal(THIS_FILE, ">>> BT SCO state changed !!! ");

            if (AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                Log.normal(THIS_FILE, "BT SCO state changed : " + state + " target is " + targetBt);
                // The target is applied on every report, including intermediate states. States
                // other than connected or disconnected leave the flag as it is but still notify
                // the listener.
                audioManager.setBluetoothScoOn(targetBt);

                if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    Log.normal(THIS_FILE, ">>>BT Connected now!!! ");
                    isBluetoothConnected = true;
                } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                    Log.normal(THIS_FILE, ">>>BT Disconnected now!!! ");
                    isBluetoothConnected = false;
                }
                if (btChangesListener != null) {
                    btChangesListener.onBluetoothStateChanged();
                }
            }
        }
    };

    @Override
    public void register() {
        Log.normal(THIS_FILE, "Register BT media receiver");
        // Needs setContext first. Without this registration isBluetoothConnected never becomes
        // true, so each setBluetoothOn(true) would start SCO again.
        context.registerReceiver(mediaStateReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED));
    }

    /**
     * Each call registers a new receiver on the given activity. The disconnect-requested action is
     * in the filter but matches no branch, so it changes nothing.
     */
    public static void defineBluetoothState(Activity activity) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @SuppressLint("MissingPermission")
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                    isConnected = true;
                }
                else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                    isConnected = false;
                    // ACL events cover any Bluetooth device, so any device disconnecting turns
                    // call Bluetooth off.
                    CallController.getInstance().setBluetoothOff();
                }
            }
        };
        activity.registerReceiver(mReceiver, filter);
    }
}
