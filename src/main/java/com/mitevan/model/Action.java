/*
 * Two action strings for a picker: one for choosing a single item, one for choosing several.
 */
package com.mitevan.model;

public class Action {
	/**
	 * Action for picking a single item.
	 */
	public static final String ACTION_PICK = "luminous.ACTION_PICK";

	/**
	 * Same as {@link #ACTION_PICK}, but allows the picker to select multiple
	 * items.
	 * 
	 * @see #ACTION_PICK
	 */
	public static final String ACTION_MULTIPLE_PICK = "luminous.ACTION_MULTIPLE_PICK";
}
