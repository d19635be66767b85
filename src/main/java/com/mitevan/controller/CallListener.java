/*
 * Callback contract for call state changes, each keyed by the remote jid; an ended call also
 * carries a reason string.
 */
package com.mitevan.controller;

public interface CallListener {

	public void onCallStarted(String jid);

	public void onCallInitiated(String jid);

	public void onCallBusy(String jid);

	public void onCallRinging(String jid);

	public void onCallAnswered(String jid);

	public void onCallEnded(String jid, String reason);

	/**
	 * Returns a boolean to the code that raised the event; the call id identifies the incoming
	 * call.
	 */
	public boolean onIncomingCall(String jid, String callId);

	public void onReceiveCallHold(String jid, boolean status);

}
