/*
 * Keeps call audio in one place so the rest of the call code can switch routes and tones without
 * touching AudioManager itself. init() saves the mode, loudspeaker and mute state before switching
 * to communication mode, and close() puts exactly those values back, so the two calls must be
 * paired. The initialized flag makes a repeated call to either one harmless. Bluetooth requests go
 * to the process-wide BluetoothWrapper, whose receiver the constructor registers once. Outgoing
 * and incoming ringing each hold at most one player, and every start first stops the one before
 * it.
 */
package com.mitevan.controller;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;

import com.mitevan.controller.WebRTCPackage.BluetoothWrapper;
import com.mitevan.utilities.Log;

/**
 * Audio of a paid call: the communication mode and audio focus while the call is up, the route
 * (earpiece, loudspeaker or Bluetooth headset), the microphone mute and the ring tones. It is
 * driven from the UI thread by CallController.
 */
public class CallAudioManager {

    /**
     * There are only two routes here; EARPIECE just means the loudspeaker is switched off.
     */
    public enum AudioDevice {
        EARPIECE, SPEAKER_PHONE
    }

    private static final String TAG = "CallAudioManager";
    /**
     * This is the ToneGenerator volume on its 0 to 100 scale.
     */
    private static final int OUTGOING_RING_VOLUME = 80;

    private final Context context;
    private final AudioManager audioManager;
    private final BluetoothWrapper bluetoothWrapper;
    private boolean initialized = false;
    /**
     * Holds MODE_INVALID until init() stores the real mode; close() reads it only after init() has
     * run.
     */
    private int savedAudioMode = AudioManager.MODE_INVALID;
    private boolean savedIsSpeakerPhoneOn = false;
    private boolean savedIsMicrophoneMute = false;
    private ToneGenerator outgoingRingTone;
    private Ringtone incomingRingtone;

    public static CallAudioManager create(Context context) {
        return new CallAudioManager(context);
    }

    private CallAudioManager(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        bluetoothWrapper = BluetoothWrapper.getInstance(context);
        // The SCO state receiver stays registered for the life of the process.
        bluetoothWrapper.register();
    }

    /**
     * Called when the call starts: keeps the current audio state for {@link #close()}, takes the
     * audio focus and switches to the communication mode with the microphone open.
     */
    public void init() {
        // A second init() would overwrite the saved state with the communication settings, and
        // close() could then no longer bring back the original state.
        if (initialized) {
            return;
        }
        Log.normal(TAG, "init");
        savedAudioMode = audioManager.getMode();
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
        savedIsMicrophoneMute = audioManager.isMicrophoneMute();
        audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setMicrophoneMute(false);
        initialized = true;
    }

    /**
     * Gives back what {@link #init()} took: the earlier mode, loudspeaker and mute state and the
     * audio focus.
     */
    public void close() {
        if (!initialized) {
            return;
        }
        Log.normal(TAG, "close");
        // Undoes init() roughly in reverse order: routing and mute first, then the mode, and the
        // focus last.
        audioManager.setSpeakerphoneOn(savedIsSpeakerPhoneOn);
        audioManager.setMicrophoneMute(savedIsMicrophoneMute);
        audioManager.setMode(savedAudioMode);
        audioManager.abandonAudioFocus(null);
        initialized = false;
    }

    public void setAudioDevice(AudioDevice device) {
        Log.normal(TAG, "setAudioDevice " + device);
        audioManager.setSpeakerphoneOn(device == AudioDevice.SPEAKER_PHONE);
    }

    public void setMicrophoneMute(boolean on) {
        // Skips the call when the state already matches, so a request that changes nothing doesn't
        // touch AudioManager.
        if (audioManager.isMicrophoneMute() != on) {
            audioManager.setMicrophoneMute(on);
        }
    }

    public boolean canBluetooth() {
        return bluetoothWrapper.canBluetooth();
    }

    /**
     * Routes the call audio to a paired headset.
     *
     * @return false when no Bluetooth headset can take the audio
     */
    public boolean setBluetoothOn() {
        // Checked here so that the boolean result tells the caller whether a route was requested
        // at all.
        if (!bluetoothWrapper.canBluetooth()) {
            return false;
        }
        bluetoothWrapper.setBluetoothOn(true);
        return true;
    }

    public void setBluetoothOff() {
        bluetoothWrapper.setBluetoothOn(false);
    }

    public void closeBluetooth() {
        bluetoothWrapper.closeBluetooth();
    }

    /** Plays the ring-back tone in the earpiece until {@link #stopOutgoingRing()}. */
    public void startOutgoingRing() {
        // Stopping first releases any generator left from an earlier start, so two starts never
        // leave two tones playing.
        stopOutgoingRing();
        try {
            outgoingRingTone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, OUTGOING_RING_VOLUME);
            outgoingRingTone.startTone(ToneGenerator.TONE_SUP_RINGTONE);
        } catch (RuntimeException e) {
            // The tone generator can't be had while another app holds all of them.
            Log.exception(e);
            // Cleared so that stopOutgoingRing() finds nothing to stop.
            outgoingRingTone = null;
        }
    }

    public void stopOutgoingRing() {
        if (outgoingRingTone != null) {
            outgoingRingTone.stopTone();
            // release() frees the generator's native resources; a generator that is stopped but
            // not released would keep holding them.
            outgoingRingTone.release();
            outgoingRingTone = null;
        }
    }

    /** Plays the phone's ringtone for an incoming call until {@link #stopIncomingRing()}. */
    public void startIncomingRing() {
        stopIncomingRing();
        // getRingtone may return null, so play() is guarded by the check below.
        incomingRingtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        if (incomingRingtone != null) {
            incomingRingtone.play();
        }
    }

    /** Silences the incoming-call ringtone, if one is playing. */
    public void stopIncomingRing() {
        if (incomingRingtone != null) {
            if (incomingRingtone.isPlaying()) {
                incomingRingtone.stop();
            }
            // Cleared even when the ringtone has already finished, so the next start begins fresh.
            incomingRingtone = null;
        }
    }
}
