/*
 * Callback contract for login progress (connecting, waiting), login outcome with an int error
 * code, and login data events from Smack.
 */
package com.mitevan.controller;

import org.jivesoftware.smackx.LoginData.LoginDataEvent;

public interface LoginListener {
	public void onConnecting();

	public void onWaiting();

	public void onLoginSuccess();

	public void onLoginFailed(int errorCode);

	public void onReceiveLoginData(LoginDataEvent event);
}
