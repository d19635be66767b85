/*
 * JNI bridge to the native pjsua library. The static block loads the library when the class is
 * initialized, and the native methods call into it. onRegStateChanged and onCallStateChanged turn
 * numeric codes into calls on the SipCallListener fixed at construction. Registration status 0
 * means success. Call states 1, 3 and 5 map to initiated, ringing and started. State 6 is sorted
 * by its SIP status code into busy, not-available or senderEnded endings, or no callback at all.
 */
package com.mitevan.controller;

import com.mitevan.utilities.Log;

public class SipManager {
    /**
     * These flags use 1 to enable and 2 to disable, not 0 and 1.
     */
    static final int ENABLE_TURN_ICE = 1;
    static final int DISABLE_TURN_ICE = 2;
    public static final int ENABLE_SRTP = 1;
    public static final int DISABLE_SRTP = 2;
    private boolean sipInitiated;
    private SipCallListener sipCallListener;

    static {
        // A load failure is caught and printed, so the class still initializes. Any native method
        // called afterward throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("pjsua");
            Log.normal("loaded");
        } catch (UnsatisfiedLinkError ule) {
            System.err.println(
                    "Native code library failed to load.\n" + ule);
        }
    }

    /**
     * Native methods implemented by the 'pjsua' native library.
     */
    public native int init(int srtpKeyingMethod, String localUri, String nameServerIp, String userName, String password, String realm);


    /**
     * JNI binds these methods by package, class and method name. Renaming one, including the
     * spelling of setCodecPeriorety, or moving the class breaks the link to its native symbol.
     */
    public native int playRingBack(int status);

    public native int setCodecPeriorety(String mime, int priority);

    public native int sendDTMFToCallId(int callId, String number);

    public native int sipLogin(String string, String string2, String string3, String string4, String string5, String string6, boolean isPrimaryServer);

    public native int sipLogOut();

    public native int makeCall(int callId, String uri);

    public native int endCall(int callId);

    public native int holdCall(int callId);

    public native int destroy();

    public native int stopRinging();

    public native int answerCall(int callId);

    public native int keepAlive();

    public native int unHoldCall(int callId);

    public native int muteMic();

    public native int activateLoudSpeakers();

    public native int deactivateLoudSpeakers();

    public native int unMuteMic();


    public SipManager(SipCallListener sipCallListener) {
        this.sipCallListener = sipCallListener;
        sipInitiated = true;
    }


    /**
     * Only 0 counts as success; every other status reports a failed login.
     */
    public void onRegStateChanged(int status) {
        if (status == 0) {
            Log.normal("Sip Connected");
            sipCallListener.onLoginSuccess();
        } else {
            sipCallListener.onLoginFailed();
        }
    }


    public void onCallStateChanged(int callId, int callState, int callStatusCode) {
        // States other than 1, 3, 5 and 6 are ignored.
        switch (callState) {
            case 1:
                sipCallListener.onCallInitiated(callId);
                break;
            case 3:
                sipCallListener.onCallRinging(callId);
                break;
            case 5:
                sipCallListener.onCallStarted(callId);
                break;
            case 6:
                // Outcome by status code: 486 alone reports busy. 480, 484 and 500 report
                // not-available. 200, 403, 404, 408, 415, 485, 487, 488, 504, 600 and 603 report
                // senderEnded.
                if (callStatusCode != 200) {
                    if (callStatusCode != 408 && callStatusCode != 415) {
                        if (callStatusCode == 480 || callStatusCode == 500) {
                            sipCallListener.onCallEnded(callId, "not-available");
                            break;
                        }
                        if (callStatusCode != 504 && callStatusCode != 600) {
                            if (callStatusCode != 603) {
                                if (callStatusCode == 403 || callStatusCode == 404) {
                                    sipCallListener.onCallEnded(callId, "senderEnded");
                                    break;
                                } else {
                                    switch (callStatusCode) {
                                        case 484:
                                            sipCallListener.onCallEnded(callId, "not-available");
                                            break;
                                        case 486:
                                            sipCallListener.onCallBusy(callId);
                                            break;
                                        case 487:
                                            sipCallListener.onCallEnded(callId, "senderEnded");
                                            break;
                                        default:
                                            // Any other code, such as 401 or 503, returns without
                                            // notifying the listener.
                                            return;
                                        case 485:
                                        case 488:
                                            sipCallListener.onCallEnded(callId, "senderEnded");
                                            break;
                                    }
                                }
                            } else {
                                sipCallListener.onCallEnded(callId, "senderEnded");
                                break;
                            }
                        } else {
                            sipCallListener.onCallEnded(callId, "senderEnded");
                            break;
                        }
                    } else {
                        // No break is needed here, since this is the last statement of case 6.
                        sipCallListener.onCallEnded(callId, "senderEnded");
                    }
                } else {
                    sipCallListener.onCallEnded(callId, "senderEnded");
                    break;
                }

        }
    }

    public void onIncomingCall(int callId, String caller) {

    }
}
