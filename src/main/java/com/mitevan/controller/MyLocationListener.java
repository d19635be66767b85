/*
 * Callback contract fired once a location image has finished downloading.
 */
package com.mitevan.controller;

public interface MyLocationListener {

	public void onLocationImageDownloaded();

}
