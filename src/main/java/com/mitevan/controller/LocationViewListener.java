/*
 * Callback contract that delivers a new location for a message id, as one latitude-longitude
 * string.
 */
package com.mitevan.controller;

public interface LocationViewListener {

	void onReceiveNewLocation(String messageId, String latitudeLongitude);

}
