/*
 * Singleton that places outgoing SIP calls through NewSipManager and passes its events on to
 * CallController. NewSipManager gets this controller as its listener. makeCall only initializes
 * the stack and registers the account. The dial happens later in onLoginSuccess, and only when
 * CallController's current call has status 4. Busy and ended events queue unregister and destroy
 * on CallController's executor. The sipDestroyed flag lets onCallEnded skip teardown that already
 * ran. The hold, unhold and end methods ignore their callId and act on the manager's own call.
 */
package com.mitevan.controller;

import com.mitevan.data.room.model.UserProfile;
import com.mitevan.utilities.Log;

import java.util.Timer;

public class SipCallController implements SipCallListener {
    public static final String MethodTag = "SipCallController, Method";
    public static final String ExceptionTag = "SipCallController , Exception==> ";
    Timer timer = new Timer();
    NewSipManager sipManager;
    /**
     * Set by deInitialize and cleared on a successful login; read only in onCallEnded's teardown
     * task.
     */
    boolean sipDestroyed = false;

    private SipCallController() {
        sipManager = new NewSipManager(this);
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches Loader, and the JVM's class
     * initialization makes that happen once.
     */
    private static class Loader {
        static SipCallController INSTANCE = new SipCallController();
    }

    public static synchronized SipCallController getInstance() {
        return Loader.INSTANCE;
    }

    public void makeCall(String number) {
        try {
            sipManager.init(false);
            isUKUser();
            // A null loggedInAccount throws here, and the catch below logs it.
            if (UserProfile.loggedInAccount.userNumber != null) {
                // The id returned by register is stored on the profile and persisted right away.
                UserProfile.loggedInAccount.sipAccountId = sipManager.register(UserProfile.loggedInAccount.userNumber,
                        UserProfile.loggedInAccount.password, true);
                UserProfile.loggedInAccount.updateUserProfile();
            }
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    public void endCall(int callId) {
        if (sipManager != null) {
            sipManager.endCall();
        }
    }

    public void setCodecPriority(String codec, short priority) {
        if (sipManager != null) {
            sipManager.setCodecPriority(codec, priority);
        }
    }

    public void holdCall(int callId) {
        if (sipManager != null) {
            sipManager.hold();
        }
    }

    public void unHoldCall(int callId) {
        if (sipManager != null) {
            sipManager.unHold();
        }
    }


    public void dialDTMF(String digits) {
        if (sipManager != null) {
            sipManager.dialDTMF(digits);
        }
    }


    /**
     * Returns 0.0 when no manager exists.
     */
    public double getCallQuality() {
        if (sipManager != null) {
            return sipManager.getCallQuality();
        } else {
            return 0.0;
        }
    }

    @Override
    public void onLoginSuccess() {
        sipDestroyed = false;
        // On any other state, a successful login only clears sipDestroyed and dials nothing. The
        // contact is taken from CallController, not from makeCall's argument.
        if (CallController.getInstance().currentCall != null && CallController.getInstance().currentCall.status == 4) {
            // Gives g729 priority 255 and requests the rate for the same contact before dialing.
            setCodecPriority("g729", (short) 255);
            WebserviceController.getInstance().getRate(CallController.getInstance().currentCall.contact);
            sipManager.makeCall(CallController.getInstance().currentCall.contact);
        }
    }

    @Override
    public void onLoginFailed() {
        deInitialize();
    }

    @Override
    public void onCallInitiated(int callId) {
        CallController.getInstance().onCallInitiated("" + callId);
    }

    @Override
    public void onCallRinging(int callId) {
        try {
            CallController.getInstance().onCallRinging();
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    @Override
    public void onCallStarted(int callId) {
        try {
            CallController.getInstance().onCallStarted();
        } catch (Exception e) {
            Log.exception(e);
        }
    }


    @Override
    public void onCallBusy(final int callId) {
        try {
            // Teardown is queued on the executor, and CallController is notified without waiting
            // for it.
            CallController.getInstance().executor.execute(() -> {
                sipManager.unRegister();
                deInitialize();
            });
            CallController.getInstance().onCallBusy();
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    @Override
    public void onCallEnded(final int callId, String reason) {
        try {
            CallController.getInstance().executor.execute(() -> {
                // Skips teardown when deInitialize already ran, for example after onLoginFailed.
                if (!sipDestroyed) {
                    sipManager.unRegister();
                    deInitialize();
                }
            });
            CallController.getInstance().onCallEnded("" + callId, reason);
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    /**
     * The flag is set before destroy, so any onCallEnded teardown task that checks it afterward
     * does nothing.
     */
    public void deInitialize() {
        if (sipManager != null) {
            sipDestroyed = true;
            sipManager.destroy();

        }
    }

    /**
     * True only when the country code is exactly "44". A null account or code gives false.
     */
    private boolean isUKUser() {
        return UserProfile.loggedInAccount != null && UserProfile.loggedInAccount.countryCode != null && UserProfile.loggedInAccount.countryCode.equals("44");
    }
}
