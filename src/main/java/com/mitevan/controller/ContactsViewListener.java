/*
 * Callback contract for views that show contacts, covering list updates and single presence
 * changes.
 */
package com.mitevan.controller;

import com.mitevan.model.Contact;

public interface ContactsViewListener {

	public void onContactsUpdate();

	public void onPresenceChanged(Contact ContactId);

}
