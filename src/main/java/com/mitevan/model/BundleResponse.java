/*
 * Serializable holder for a bundle listing: a numeric id and description, plus a list of bundles.
 * Each bundle carries name, price and discount strings and its own list of offers with type,
 * quantity and validity.
 */
package com.mitevan.model;

import java.io.Serializable;
import java.util.ArrayList;

public class BundleResponse implements Serializable {
	public int id;

	public String description;

	public ArrayList<value> value = new ArrayList<BundleResponse.value>();

	public static class value implements Serializable {
		public String bundleId;
		public String bundleName;
		public String description;
		public String price;
		public String discountPrice;
		public ArrayList<Offer> offers = new ArrayList<BundleResponse.value.Offer>();

		public static class Offer implements Serializable {
			public String type;
			public String quantity;
			public String validity;
		}
	}
}
