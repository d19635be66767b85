/*
 * Sets up the process-wide application object. On start it publishes itself and a main-thread
 * Handler as statics, then initialises Firebase App Check, AppsFlyer and MoEngage in that order.
 * When the first-opened preference reads false, it also reports to MoEngage whether the app has
 * been updated since install. Other classes reach the instance through the static field or
 * getInstance, and the service in this package posts listener callbacks through
 * applicationHandler. getCountryCode fills BlaBlaService.userCountryCode from the account's stored
 * code, from a prefix of its number, or from the mobile network's country.
 */
package com.mitevan.view;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.telephony.TelephonyManager;

import androidx.multidex.MultiDex;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.mitevan.R;
import com.mitevan.controller.events.MoEngageGateway;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.utilities.BlaBlaPreferences;
import com.mitevan.utilities.CountryCode;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.Utils;
import com.bumptech.glide.request.target.ViewTarget;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory;
import com.moengage.core.DataCenter;
import com.moengage.core.MoEngage;
import com.moengage.core.config.FcmConfig;
import com.moengage.core.config.LogConfig;
import com.moengage.core.config.NotificationConfig;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public class BlaBlaApplication extends Application {

	public static final String ApplicationTag = "com.miteVan";
	private final static String MethodTag = "MiteVanApplication , Method==> ";

	private static final String devKey = "APPSFLYER_DEV_KEY_PLACEHOLDER"; // This is
	// your
	// unique
	// identifier
	// of your
	// account/device


	public static final String TORO_APP_ID = "TORO_APP_ID_PLACEHOLDER";
	public static final String TORO_SECRET_KEY = "TORO_SECRET_KEY_PLACEHOLDER";

	/**
	 * Set in onCreate and null before it; getStringResource and getInstance return it, so callers
	 * need onCreate to have run.
	 */
	public static BlaBlaApplication blablaApplication;
	/**
	 * Handler on the main looper, volatile so background threads that post to it see the value
	 * written in onCreate; null until then.
	 */
	public static volatile Handler applicationHandler = null;

	@Override
	public void onCreate() {
		// One try covers every step, so an exception in one setup call skips every step after it
		// and is logged instead of crashing the process.
		try {
			Log.normal(MethodTag + "*********************" + "Start Application now" + " ()=> ");
			super.onCreate();
			// Glide's view-target tag id is set here, before any Glide view target is built.
			ViewTarget.setTagId(R.id.glide_tag);
			// Published first: the Handler on the next line is built from it, and the static
			// helpers of this class read it.
			blablaApplication = this;
			applicationHandler = new Handler(blablaApplication.getMainLooper());
			setupFirebaseAppCheck();
			setupAppsFlyerSDK();
			setUpMoEngageSDK();
			// checkFirstInstall runs only while the first-opened preference reads false; nothing
			// in this method changes that preference.
			if (!BlaBlaPreferences.getInstance().getAppFirstTimeOpened()) {
				checkFirstInstall();
			}
		} catch (Exception e) {
			Log.exception(e);
		}
	}

	private void setupAppsFlyerSDK() {
		AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
			@Override
			public void onConversionDataSuccess(Map<String, Object> map) {

			}

			@Override
			public void onConversionDataFail(String s) {

			}

			@Override
			public void onAppOpenAttribution(Map<String, String> map) {

			}

			@Override
			public void onAttributionFailure(String s) {

			}
		};
		// init registers the dev key and conversion listener before start begins tracking, so the
		// SDK is configured when tracking starts.
		AppsFlyerLib.getInstance().init(devKey, conversionDataListener, this);
		AppsFlyerLib.getInstance().start(this);
	}

	private void setUpMoEngageSDK() {
		String moEngageTokenId = getString(R.string.moengage_token_id);
		getString(R.string.moengage_sender_id);
		MoEngage moEngage = new MoEngage.Builder(this, moEngageTokenId)
				.configureFcm(new FcmConfig(false))
				.configureLogs(new LogConfig(5, false))
				.configureNotificationMetaData(new NotificationConfig(R.drawable.notification, R.drawable.logo))
				.setDataCenter(DataCenter.DATA_CENTER_2)
				.build();
		// The MoEngage instance built above becomes the SDK's default, which later SDK calls use.
		MoEngage.initialiseDefaultInstance(moEngage);

	}


	private void setupFirebaseAppCheck() {
		// The default FirebaseApp is initialised explicitly before FirebaseAppCheck.getInstance,
		// which needs it; App Check then gets its tokens through the Play Integrity provider.
		FirebaseApp.initializeApp(this);
		FirebaseAppCheck firebaseAppCheck = FirebaseAppCheck.getInstance();
		firebaseAppCheck.installAppCheckProviderFactory(
				PlayIntegrityAppCheckProviderFactory.getInstance());
	}

	@Override
	protected void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);
		// Runs after super.attachBaseContext so the base context exists, and installs the
		// secondary dex files before onCreate loads classes from them.
		MultiDex.install(this);
	}


	/**
	 * Throws a NullPointerException if called before onCreate has set blablaApplication.
	 */
	public static String getStringResource(int id) {
		return blablaApplication.getString(id);
	}


	/**
	 * Tries, in turn, the account's stored code, a dialing-code match on the account's number,
	 * then the network's country; a step that finds nothing falls through to the next, and any
	 * exception is logged and leaves userCountryCode as it was.
	 */
	public void getCountryCode() {

		try {
			if(UserProfile.loggedInAccount != null) {
				// Null, empty and the text "null" are all treated as no stored code.
				if (UserProfile.loggedInAccount.countryCode == null || UserProfile.loggedInAccount.countryCode.equals("") || UserProfile.loggedInAccount.countryCode.equals("null")) {
					// Try successively shorter prefixes of the number against known dialing codes
					String subscriberCountryCode = UserProfile.loggedInAccount.userNumber.substring(2, 6);
					// The prefix is characters 2 to 5 of userNumber. Example: for "00441234" it is
					// "4412", and the loop tries "4412", "441", then "44" against the first string
					// resource of every map entry. It stops on the first match and stores it both
					// in the service static and on the account.
					Iterator<Map.Entry<String, int[]>> iterator = CountryCode.getInstance().getCountryCode().entrySet().iterator();
					int substringLength = subscriberCountryCode.length();
					for (int i = substringLength; i > 0; i--) {
						// Each shorter pass rebuilds the iterator because the previous pass used
						// it up; the first pass uses the one created above.
						if (i != substringLength) {
							subscriberCountryCode = subscriberCountryCode.substring(0, i);
							iterator = CountryCode.getInstance().getCountryCode().entrySet().iterator();
						}
						while (iterator.hasNext()) {
							Map.Entry<String, int[]> next = iterator.next();
							int[] mapResourceIds = next.getValue();
							if (subscriberCountryCode.equals(getResources().getString(mapResourceIds[0]))) {
								BlaBlaService.userCountryCode = subscriberCountryCode;
								if (UserProfile.loggedInAccount != null) {
									UserProfile.loggedInAccount.countryCode = BlaBlaService.userCountryCode;
								}
								return;
							}
						}
					}
				} else {
					BlaBlaService.userCountryCode = UserProfile.loggedInAccount.countryCode;
					return;
				}
			}
			// Reached with no account, or when no prefix matched. The network lookup is skipped in
			// airplane mode and on devices without telephony.
			if (!Utils.isAirplaneMode(getApplicationContext()) && getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					String countryCode = tm.getNetworkCountryIso();
					if (countryCode != null && !countryCode.equals("")) {
						countryCode = countryCode.toLowerCase();
						// The lowercase network ISO code is the map key, and the dialing code is
						// the entry's first string resource. An ISO code missing from the map
						// makes requireNonNull throw, and the catch logs it, leaving
						// userCountryCode unchanged.
						countryCode = getResources().getString(Objects.requireNonNull(CountryCode.getInstance().getCountryCode().get(countryCode))[0]);
						BlaBlaService.userCountryCode = countryCode;
					}
				}
			}
		} catch (Exception ex) {
			Log.exception(ex);
		}
	}

	public static BlaBlaApplication getInstance() {
		return blablaApplication;
	}

	/*** **Handle first install time*/
	private void checkFirstInstall() {

		try {
			PackageManager packageManager = getPackageManager();
			String packageName = getPackageName();
			long firstInstallTime =  0;
			long lastInstallTime =  0;

			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

			if (packageInfo != null ) {
				firstInstallTime = packageInfo.firstInstallTime;
				lastInstallTime = packageInfo.lastUpdateTime;
				// An app that was never updated has lastUpdateTime equal to firstInstallTime, so
				// equality marks a first install; after any update the two differ and false is
				// sent.
				boolean isFirstInstall = firstInstallTime == lastInstallTime;

				MoEngageGateway.getInstance().setAppStatus(isFirstInstall);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.exception(e);
		}
	}
}
