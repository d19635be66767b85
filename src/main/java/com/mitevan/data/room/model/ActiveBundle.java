/*
 * An active bundle record owned by a user profile, with static helpers that pass straight to the
 * ActiveBundle DAO from the AppDatabase singleton.
 */
package com.mitevan.data.room.model;

import androidx.annotation.NonNull;
import androidx.room.PrimaryKey;

import com.mitevan.data.room.AppDatabase;

import java.util.List;

public class ActiveBundle {

	/**
	 * Non-null primary key defaulting to "", so every bundle built without an id shares the same
	 * key.
	 */
	@PrimaryKey
	@NonNull
	public String id = "";
	public int userProfileId = 0;
	public String bundleId = "";
	public String name = "";

	public String description;
	public String remainingCalls;
	public String remainingWifiDays;
	public String calls;
	public String subscriptionId;
	public String paymentGatWay;
	public String miniCalls;
	public String remainingMiniCalls;
	public String countryISO;
	public String cancellationDate;
	public String bundleType;
	public long subscriptionDate = 0;
	public long currentServerDate =0;
	public long expiredDate = 0;


	public static List<ActiveBundle> getActiveBundles(int userProfileId){
		return AppDatabase.getInstance()
				.ActiveBundleDAO()
				.getAllActiveBundles(userProfileId);
	}

	public void insert(){

		AppDatabase.getInstance()
				.ActiveBundleDAO()
				.insert(this);
	}

	/**
	 * Sets the cancellation date on the bundle whose id matches; the other fields are left as
	 * stored.
	 */
	public static void updateByID(String id, String cancelDate){

		AppDatabase.getInstance()
				.ActiveBundleDAO()
				.updateByIdcancelDate(id, cancelDate);
	}

	/**
	 * Removes every bundle owned by the given profile id, not just one.
	 */
	public static void deleteAllBundles(int userProfileId){

		AppDatabase.getInstance()
				.ActiveBundleDAO()
				.deleteAllBundles(userProfileId);
	}
}
