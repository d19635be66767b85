/*
 * Callback contract for presence changes and contact profile images arriving from the XMPP layer,
 * using Smack's Presence and XmppContact types.
 */
package com.mitevan.controller;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.FilesModule.XmppContact;

public interface ContactsListener {
	public void onPresenceChanged(String jid, Presence presence);

	public void onReceiveContactsImagesWithJids(
			ArrayList<XmppContact> listContacts);

	public void onReceiveContactsImages(ArrayList<XmppContact> contactsImages);

	public void onReceiveContactProfilePicture(XmppContact contact);
}
