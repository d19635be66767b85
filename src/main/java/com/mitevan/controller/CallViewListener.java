/*
 * Callback contract through which call screens receive call progress, hold changes and duration
 * text for a call id.
 */
package com.mitevan.controller;

import com.mitevan.model.Call;

public interface CallViewListener {
	public void onCallStarted(Call call);

	public void onCallRinging(Call call);

	public void onCallAnswered(Call call);

	/**
	 * Duration is passed as an int here, while updateDuration receives it already formatted as a
	 * string.
	 */
	public void onCallEnded(String reason, int duration);

	public void onCallBusy(String busy, int duration);

	public void onReceiveHold(String holdto, boolean hold);

	public void updateDuration(String duration, String callId);

}
