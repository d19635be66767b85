/*
 * Turns the state of the current call held by CallController into LiveData fields that an in-call
 * screen observes. The constructor registers for call events on the shared NotificationCenter and
 * loads the other party's name, number and photo; onCleared removes the same registrations.
 * getCallInfo sets the initial button states and picks the incoming or in-call screen. After that,
 * didReceivedNotification updates status, duration, cost, quality and the shown screen as events
 * arrive. The fields callStatus, isIncoming, callType and callId are shared by all of these, and
 * the button handlers read the LiveData state to choose which CallController action to call.
 */
package com.mitevan.view.callscreens;

import android.view.KeyEvent;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.mitevan.R;
import com.mitevan.controller.CallController;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.NotificationHandler;
import com.mitevan.controller.WebserviceController;
import com.mitevan.data.room.model.Call;
import com.mitevan.data.room.model.Contact;
import com.mitevan.data.room.model.File;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.utilities.PaidCallEventLogger;
import com.mitevan.view.BlaBlaApplication;

/**
 * Acts as a NotificationCenter delegate. The registrations made in the constructor are removed in
 * onCleared so the shared center stops calling a cleared model.
 */
public class InCallViewModel extends ViewModel implements NotificationCenter.NotificationCenterDelegate {

    /**
     * inActive marks a button that cannot be used, such as bluetooth when canBluetooth is false or
     * add-member before a paid call has started; pressed and unPressed mirror on/off flags of the
     * current call.
     */
    public enum ButtonStatus {
        inActive, pressed, unPressed;
    }

    /**
     * none is used before a call has started; each other value is posted together with a progress
     * value from 20 to 100 in steps of 20.
     */
    public enum ConnectionStatus {
        none, bad, poor, fair, good, excellent;
    }

    /**
     * Values posted to fragmentObserver to choose which screen is shown.
     */
    public enum CallScreens {
        inComingCallScreen, inCallScreen, rateCallScreen, noAnswerScreen;
    }


    public final MutableLiveData<String> callerName = new MutableLiveData<>();
    public final MutableLiveData<String> callerNumber = new MutableLiveData<>();
    public final MutableLiveData<Boolean> isBlaBla = new MutableLiveData<>();
    /**
     * At most one of these two is set by getParticipantInfo, with the first local location
     * preferred; a downloaded contact photo also goes into the first.
     */
    public final MutableLiveData<File> callerFirstFileLocation = new MutableLiveData<>();
    public final MutableLiveData<File> callerSecFileLocation = new MutableLiveData<>();

    /**
     * Set from the current call by getCallInfo and by didCallOptionAction, and read by the click
     * handlers to decide which way to toggle.
     */
    public final MutableLiveData<ButtonStatus> isSpeakerActivated = new MutableLiveData<>();
    public final MutableLiveData<ButtonStatus> isBluetoothActivated = new MutableLiveData<>();
    public final MutableLiveData<ButtonStatus> isMicMuted = new MutableLiveData<>();


    public final MutableLiveData<ConnectionStatus> callQualityStatus = new MutableLiveData<>();
    public final MutableLiveData<Integer> callQualityProgress = new MutableLiveData<>();
    /**
     * Holds either a status word (ringing, dialing, connecting) or the duration text; on a status
     * 7 end the stop text is put in front of it.
     */
    public final MutableLiveData<String> durationAndStatus = new MutableLiveData<>();
    public final MutableLiveData<String> callCost = new MutableLiveData<>();
    /**
     * Grows by one sign per keypad press and is only appended to, so it shows every tone sent in
     * this call.
     */
    public final MutableLiveData<String> DTMFString = new MutableLiveData<>();

    public final MutableLiveData<ButtonStatus> addCallMember = new MutableLiveData<>();

    public final MutableLiveData<Boolean> closeScreen = new MutableLiveData<>();
    public final MutableLiveData<CallScreens> fragmentObserver = new MutableLiveData<>();

    /**
     * Observers are added before the participant lookup. When there is no current call,
     * closeScreen is set with setValue, so the model must be built on the main thread.
     */
    public InCallViewModel() {
        addCallsObservers();
        getParticipantInfo();
    }

    @Override protected void onCleared() {
        super.onCleared();
        removeCallsObservers();
    }

    /**
     * Nine event ids are registered here; removeCallsObservers must list the same ids or the
     * center keeps a reference to this model.
     */
    private void addCallsObservers() {
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.onCallAnswered);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.onCallRinging);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.onCallStarted);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.onCallEnded);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.onCallBusy);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.onDurationUpdate);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.onReceiveHold);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.onReceiveCallQuality);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didCallOptionAction);
    }

    private void removeCallsObservers() {
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.onCallAnswered);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.onCallRinging);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.onCallStarted);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.onCallEnded);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.onCallBusy);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.onDurationUpdate);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.onReceiveHold);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.onReceiveCallQuality);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didCallOptionAction);
    }

    //region callInfo
    // raw call state codes as reported by CallController (6 = started, 5 = ringing, 15 = answered)
    public int callStatus;
    /**
     * True when the call direction is 2, or when getCallInfo is called with hide set.
     */
    private boolean isIncoming;
    /**
     * 0 makes isBlaBla false and keeps add-member inactive; 2 makes endCall close the screen even
     * after the call has started.
     */
    private int callType;
    /**
     * Sent with the rating; it can be replaced when onCallStarted arrives.
     */
    private String callId;

    /**
     * With no current call, this clears both call notifications and closes the screen at once.
     * Otherwise it copies the call's flags into the LiveData and posts the screen to show.
     */
    void getCallInfo(boolean hide) {
        if (CallController.getInstance().currentCall == null) {
            NotificationHandler.removeInCallNotification();
            NotificationHandler.removeIncomingCallNotification();
            closeScreen.setValue(true);
            return;
        }

        callId = CallController.getInstance().currentCall.callId;
        isIncoming = CallController.getInstance().currentCall.direction == 2;
        isMicMuted.postValue(CallController.getInstance().currentCall.isMicMuted ? ButtonStatus.pressed : ButtonStatus.unPressed);
        // Three-way choice: pressed if bluetooth is on, else unPressed if the controller can use
        // bluetooth, else inActive.
        isBluetoothActivated.postValue(CallController.getInstance().currentCall.isBluetoothActivated ? ButtonStatus.pressed : CallController.getInstance().canBluetooth() ? ButtonStatus.unPressed : ButtonStatus.inActive);
        isSpeakerActivated.postValue(CallController.getInstance().currentCall.isSpeakerActivated ? ButtonStatus.pressed : ButtonStatus.unPressed);
        callType = CallController.getInstance().currentCall.callType;
        isBlaBla.postValue(callType != 0);

        callStatus = CallController.getInstance().currentCall.status;
        // hide forces the incoming path. For example, with status 5 this gives inComingCallScreen,
        // and with status 6 it gives inCallScreen.
        if (hide) isIncoming = true;
        if (isIncoming && callStatus != 6) {
            fragmentObserver.postValue(CallScreens.inComingCallScreen);
        } else {
            fragmentObserver.postValue(CallScreens.inCallScreen);
        }
        // Only a started (6) call with a non-zero type enables add-member. Any other call resets
        // quality to 0 and none and shows a status word; for example, status 4 shows the dialing
        // text.
        if (callStatus == 6 && callType != 0) {
            addCallMember.postValue(ButtonStatus.unPressed);
        } else {
            callQualityProgress.postValue(0);
            callQualityStatus.postValue(ConnectionStatus.none);
            durationAndStatus.postValue(getCallStatusString());
            addCallMember.postValue(ButtonStatus.inActive);
        }
    }

    /**
     * Looks up the call's contact string in the local contacts. If it is not found, it builds a
     * contact whose jid is that string and whose name is "+" followed by it.
     */
    private void getParticipantInfo() {
        if (CallController.getInstance().currentCall == null) {
            closeScreen.setValue(true);
            return;
        }
        String contact = CallController.getInstance().currentCall.contact;
        Contact temp = ContactsController.getInstance().getContactFromLocalArray(contact);
        if (temp == null) {
            temp = new Contact();
            temp.jid = contact;
            temp.name = "+" + contact;
        }

        // Replaces a name that only repeats the number. For example, jid "123456" with name
        // "123456" becomes "+123456"; an empty name also becomes "+" plus the jid, since every
        // string contains "".
        if ((AndroidUtilities.isArabic() && temp.name.contains(temp.jid)) || temp.jid.contains(temp.name))
            temp.name = "+" + temp.jid;


        callerName.setValue(temp.name);
        callerNumber.setValue("+" + temp.jid);
        // A file whose two local locations are both null or empty sets neither photo field.
        if (temp.file != null && temp.file.firstLocalLocation != null && !temp.file.firstLocalLocation.equals("")) {
            callerFirstFileLocation.setValue(temp.file);
        } else if (temp.file != null && temp.file.secondLocalLocation != null && !temp.file.secondLocalLocation.equals("")) {
            callerSecFileLocation.setValue(temp.file);
        }
    }
    //endregion

    //region callsObsrver
    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Each event sets callStatus to its own code (6 started, 5 ringing, 15 answered). Most
        // branches use postValue, so they can be delivered from any thread.
        if (id == NotificationCenter.onCallStarted) {
            callStatus = 6;
            // A paid call gets its id from the SIP engine, which may be after getCallInfo ran.
            callId = ((Call) args[0]).callId;
            // Same rule as getCallInfo: add-member is enabled only for a non-zero call type.
            if (callType != 0)
                addCallMember.postValue(ButtonStatus.unPressed);
        } else if (id == NotificationCenter.onCallRinging) {
            callStatus = 5;
            durationAndStatus.postValue(BlaBlaApplication.blablaApplication.getString(R.string.ringing));
        } else if (id == NotificationCenter.onCallAnswered) {
            callStatus = 15;
            // Moves an incoming call from the answer screen to the in-call screen.
            fragmentObserver.postValue(CallScreens.inCallScreen);
        } else if (id == NotificationCenter.onCallEnded) {
            // args[0] is the duration or stop text and args[1] is the end status code; a busy
            // event takes the same path.
            onCallEnded((String) args[0], (Integer) args[1]);
        } else if (id == NotificationCenter.onCallBusy) {
            onCallEnded((String) args[0], (Integer) args[1]);
        } else if (id == NotificationCenter.onDurationUpdate) {
            durationAndStatus.postValue((String) args[0]);
            // A null cost leaves the last shown cost in place.
            String cost = (String) args[1];
            if (cost != null)
                callCost.postValue(UserProfile.loggedInAccount.currencySign + cost);
        } else if (id == NotificationCenter.onReceiveCallQuality) {
            // Buckets: up to 1 is 20/bad, up to 2 is 40/poor, up to 3 is 60/fair, up to 4 is
            // 80/good, and above 4 is 100/excellent. The progress check skips re-posting the same
            // bucket; for example, 2.5 with progress 60 posts nothing, while 2.5 with progress 40
            // posts 60 and fair.
            double callQuality = (Double) args[0];
            int currentProgress = callQualityProgress.getValue() != null ? callQualityProgress.getValue() : 0;
            if (callQuality <= 1 && currentProgress != 20) {
                callQualityProgress.postValue(20);
                callQualityStatus.postValue(ConnectionStatus.bad);
            } else if (callQuality > 1 && callQuality <= 2 && currentProgress != 40) {
                callQualityProgress.postValue(40);
                callQualityStatus.postValue(ConnectionStatus.poor);
            } else if (callQuality > 2 && callQuality <= 3 && currentProgress != 60) {
                callQualityProgress.postValue(60);
                callQualityStatus.postValue(ConnectionStatus.fair);
            } else if (callQuality > 3 && callQuality <= 4 && currentProgress != 80) {
                callQualityProgress.postValue(80);
                callQualityStatus.postValue(ConnectionStatus.good);
            } else if (callQuality > 4 && currentProgress != 100) {
                callQualityProgress.postValue(100);
                callQualityStatus.postValue(ConnectionStatus.excellent);
            }
        } else if (id == NotificationCenter.didDownloadContactPhoto) {
            Contact contact = (Contact) args[0];
            callerFirstFileLocation.postValue(contact.file);
        } else if (id == NotificationCenter.didCallOptionAction) {
            // Uses setValue, so this event must be delivered on the main thread. It refreshes all
            // three buttons after the controller has changed an option.
            if (CallController.getInstance().currentCall != null) {
                isMicMuted.setValue(CallController.getInstance().currentCall.isMicMuted ? ButtonStatus.pressed : ButtonStatus.unPressed);
                isBluetoothActivated.setValue(CallController.getInstance().currentCall.isBluetoothActivated ? ButtonStatus.pressed : CallController.getInstance().canBluetooth() ? ButtonStatus.unPressed : ButtonStatus.inActive);
                isSpeakerActivated.setValue(CallController.getInstance().currentCall.isSpeakerActivated ? ButtonStatus.pressed : ButtonStatus.unPressed);
            }
        }

        if (id == NotificationCenter.onPresenceChanged) {
            onPresenceChanged();
        }
    }

    /**
     * Stores the end code in callStatus. 7 shows the rating screen, for example "00:42" + "   " +
     * the previous text; 0, 4 and 11 close; 9, 10, 12, 13 and 14 show no-answer; any other code
     * leaves the screen as it is.
     */
    private void onCallEnded(String durationAndStop, int callEndStatus) {
        this.callStatus = callEndStatus;

        if (callEndStatus == 7) {
            fragmentObserver.postValue(CallScreens.rateCallScreen);
            durationAndStatus.postValue(durationAndStop + "   " + durationAndStatus.getValue());
        } else if (callEndStatus == 0 || callEndStatus == 4 || callEndStatus == 11) {
            closeScreen.postValue(true);
        } else if (callEndStatus == 9 || callEndStatus == 10 ||
                callEndStatus == 12 || callEndStatus == 13 || callEndStatus == 14) {
            fragmentObserver.postValue(CallScreens.noAnswerScreen);
        }
    }
    //endregion

    //region buttonClicks
    public void speakerClicked() {
        // A null value is not unPressed, so a click before the state has been set takes the
        // deactivate branch; mute and bluetooth work the same way, and inActive bluetooth calls
        // setBluetoothOff.
        if (isSpeakerActivated.getValue() == ButtonStatus.unPressed) {
            CallController.getInstance().activateLoudSpeakers();
        } else {
            CallController.getInstance().deactivateLoudSpeakers();
        }
    }

    public void muteClicked() {
        if (isMicMuted.getValue() == ButtonStatus.unPressed) {
            CallController.getInstance().muteMic();
        } else {
            CallController.getInstance().unMuteMic();
        }
    }

    public void bluetoothClicked() {
        if (isBluetoothActivated.getValue() == ButtonStatus.unPressed) {
            CallController.getInstance().setBluetoothOn();
        } else {
            CallController.getInstance().setBluetoothOff();
        }
    }

    public void answerCall() {
        // The switch to the in-call screen happens later, when onCallAnswered arrives.
        CallController.getInstance().answerCall();
    }

    public void endCall() {
        // The screen closes at once unless the call has started (6) with a type other than 2. For
        // example, status 5 closes, while status 6 with type 0 stays open until onCallEnded
        // decides.
        CallController.getInstance().endCall();
        if (callStatus != 6 || callType == 2)
            closeScreen.setValue(true);
    }

    /**
     * Direction is sent as "1" for incoming and "2" for outgoing, together with the start time
     * kept by NotificationHandler.
     */
    public void rateCall(int rating) {
        // When isBlaBla is known, this sends one rating with that flag; else it sends it with flag "2".
        if (isBlaBla.getValue() != null)
            WebserviceController.getInstance().rateCall(callId, NotificationHandler.callStartingTime + "", rating + "", isIncoming ? "1" : "2", isBlaBla.getValue() ? "1" : "2");
        else
            WebserviceController.getInstance().rateCall(callId, NotificationHandler.callStartingTime + "", rating + "", isIncoming ? "1" : "2", "2");
        // Logs the rating with the shown caller number on a new thread, so the calling thread does
        // not wait for it.
        new Thread(() -> PaidCallEventLogger.getInstance().logPaidCallRateEvent(callerNumber.getValue(), rating)).start();
    }

    public void keypadClicked(String sign) {
        // Starts from "" when nothing has been typed yet, then sends the same sign as a DTMF tone.
        DTMFString.setValue((DTMFString.getValue() != null ? DTMFString.getValue() : "") + sign);
        CallController.getInstance().dialDTMF(sign);
    }

    public void onKeyDown(int keyCode) {
        // Volume and power keys silence the ringer only for an incoming call that has not started.
        if (isIncoming && callStatus != 6 && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_POWER)) {
            CallController.getInstance().stopRing();
        }
    }

    //endregion

    //region utilsFunc
    public void onPresenceChanged() {
    }

    /**
     * Maps status 5 to ringing and 4 to dialing; any other code, such as 15, shows connecting.
     */
    private String getCallStatusString() {
        switch (callStatus) {
            case 5:
                return BlaBlaApplication.blablaApplication.getString(R.string.ringing);
            case 4:
                return BlaBlaApplication.blablaApplication.getString(R.string.dialing);
            default:
                return BlaBlaApplication.blablaApplication.getString(R.string.connecting);
        }
    }
    //endregion
}
