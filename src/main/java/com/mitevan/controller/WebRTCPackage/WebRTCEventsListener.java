/*
 * Callbacks for call signalling events keyed by call id: busy, ringing, offer, answer, candidate,
 * hold and end, each passing the sender's name or numbers plus the event's SDP, candidate, hold
 * flag or end cause.
 */
package com.mitevan.controller.WebRTCPackage;

public interface WebRTCEventsListener {
    void OnReceiveWebRTCBusy(String callId, String username);
    void OnReceiveWebRTCEnd(String callId, String callerNumber, String calleeNumber, String endCause);
    void OnReceiveWebRTCOffer(String callId, String username, String sdp, String userId);
    void OnReceiveWebRTCAnswer(String callId, String username, String sdp, String userId);
    void OnReceiveWebRTCRinging(String callId, String username);
    void OnReceiveWebRTCCandidate(String callId, String username, String candidate);
    void OnReceiveWebRTCHold(String callId, String username, boolean isHolding);
}
