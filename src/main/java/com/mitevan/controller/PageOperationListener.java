/*
 * Callback contract through which a page reports the emoticon the user selected, as a string.
 */
package com.mitevan.controller;

public interface PageOperationListener {

	public void onEmoticoneSelected(String emoticon);

}
