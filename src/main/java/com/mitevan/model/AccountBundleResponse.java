/*
 * Serializable holder for an account's bundles, each with name, expiry and offers, plus a response
 * id and description.
 */
package com.mitevan.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AccountBundleResponse implements Serializable {
	public ArrayList<value> value = new ArrayList<value> ();
	public int id;
	public String description;

	public static class value implements Serializable
	{
		public String bundleId;
		public String bundleName;
		/**
		 * Boxed Long, so null when the value is absent.
		 */
		public Long expiredDate;
		public Long currentServerDate;
		public ArrayList<Offer> Offers  = new ArrayList<Offer>();
		
		public static class Offer implements Serializable
		{
			public int remaining;
			public String quantity;
			public String type;
		}
	}
}
