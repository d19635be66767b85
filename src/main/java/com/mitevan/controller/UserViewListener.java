/*
 * Callbacks reporting login progress: connecting, waiting, failure with a status id, and success.
 */
package com.mitevan.controller;

public interface UserViewListener {

	public void onConnecting();
	public void onWaiting();
	public void onloginFailed(int statusId);
	public void onLoginSuccess();
}
