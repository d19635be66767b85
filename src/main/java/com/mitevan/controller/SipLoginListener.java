/*
 * Callback contract reporting whether a SIP login succeeded or failed.
 */
package com.mitevan.controller;

public interface SipLoginListener {
	public void onSipLoginSuccess();
	public void onSipLoginFailed();
}
