/*
 * Callback contract for views that need to know when the address book is refreshed and when a sync
 * starts or finishes.
 */
package com.mitevan.controller;

public interface AddressBookViewListener {

	
	public void onAddressBookRefreshed();

	public void onSyncFinised();

	public void onSyncStarted();
	
}
