/*
 * Callbacks for the SIP registration result and for call progress, each call event carrying the
 * native call id.
 */
package com.mitevan.controller;

public interface SipCallListener {
    void onCallInitiated(int callId);

    void onCallRinging(int callId);

    void onCallStarted(int callId);

    void onCallBusy(int callId);

    void onCallEnded(int callId, String reason);

    void onLoginSuccess();

    void onLoginFailed();
}
