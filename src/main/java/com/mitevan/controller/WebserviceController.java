/*
 * Client for the app's web services, built in two styles. Asynchronous calls queue a POST through
 * WebserviceManager. When the answer arrives they update the static UserProfile.loggedInAccount
 * and pass the result to viewListeners and NotificationCenter. Blocking calls wait on a Volley
 * RequestFuture, usually for 60 s, and return a parsed response; many use id "-1" for no usable
 * answer and "-2" for a timeout. Almost every body starts from getCommonParameters, which signs
 * the request with the logged-in number and a nonce-salted password hash, so the account that
 * verifyLogin builds must exist first. The single instance holds the endpoint URLs, all derived
 * from host.
 */
package com.mitevan.controller;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.RequestFuture;
import com.mitevan.controller.events.AppsFlyerEvents;
import com.mitevan.controller.events.MoEngageGateway;
import com.mitevan.data.api.model.AccountInfoResponse;
import com.mitevan.data.api.model.AnnouncementResponse;
import com.mitevan.data.api.model.Country;
import com.mitevan.data.api.model.GSMVoiceMessageResponse;
import com.mitevan.data.api.model.InAppPurchaseResponse;
import com.mitevan.data.api.model.LoginVerifyResponse;
import com.mitevan.data.api.model.Operator;
import com.mitevan.data.api.model.Product;
import com.mitevan.data.api.model.WebservicesResponse;
import com.mitevan.data.room.model.Announcement;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.model.AccountBundleResponse;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.BillingUtilities.GoogleBillingUtilities.Purchase;
import com.mitevan.utilities.BlaBlaPreferences;
import com.mitevan.utilities.CountryCode;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.utilities.ServerConfig;
import com.mitevan.utilities.Utils;
import com.mitevan.utilities.UtilitiesClass;
import com.mitevan.view.BlaBlaApplication;
import com.mitevan.view.BlaBlaHome;
import com.mitevan.view.BlaBlaService;
import com.mitevan.view.wallet.topup.NotificationCenterArraysObject;
import com.google.gson.Gson;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"rawtypes", "unchecked"})
public class WebserviceController implements WebserviceControllerListener {
    // Holds the order id or purchase token of the first purchase sent by makePurchase,
    // makeBundlePurchase or makeBundleSubscription. It is set only while null and never cleared,
    // so later calls from all three methods compare against that first value. Only a repeat of it
    // waits 5 s before sending.
    private String purchaseOrderId;
    // Base of every endpoint URL below, read once when the instance is built. initURLs reads
    // ServerConfig.API_SERVER again and rebuilds the URLs it assigns.
    private String host = ServerConfig.API_SERVER;
    private String countryURL = host + "webservices/getTopupCountries";
    private String operatorURL = host + "webservices/getTopupOperators";
    private String productURL = host + "webservices/getTopupProducts";
    private String topupURL = host + "webservices/topup";
    private String BlaBlaTransferBalanceURL = host + "webservices/transferBalance";
    private String makePurchaseURL = host + "webservices/makeGooglePlayInAppPurchase";
    private final String makePurchaseCallBundleURL = host + "webservices/makeGooglePlayInAppPurchaseCallBundle";
    private final String makeSubscriptionBundleURL = host + "webservices/makeGoogleSubscriptionPayment";
    private String authenticatePurchaseURL = host + "webservices/authenticateGooglePlayInAppPurchase";
    private final String authenticateSubscriptionPurchaseURL = host + "webservices/authenticateGoogleSubscriptionPayment";
    private String getGSMVoiceMessageRate = host + "webservices/getVoiceMessageRate";
    private String sendGSMVoiceMessage = host + "webservices/sendVoiceMessage";
    private String updateAccountInfoURL = host + "webservices/updateAccount";
    private String balanceURL = host + "webservices/getBalance/";
    private String rateURL = host + "webservices/getRate/";
    private String rateCallURL = host + "webservices/addCallRating";
    private final String addUserFeedbackURL = host + "webservices/addUserFeedback";
    // Screens registered through addWebServiceViewListener. The asynchronous calls walk this list
    // by index inside their response callbacks and call every entry.
    public final ArrayList<WebserviceListener> viewListeners = new ArrayList<>();
    private String addFriendsURL = host + "webservices/addFriends/";
    private String addFriendURL = host + "/webservices/addFriend/";
    private String accountExist = host + "webservices/accountExists";
    private String loginMethod = host + "webservices/checkLoginMethod";
    private String getAllAnnouncements = host + "webservices/getAnnouncements";
    private String seenAnnouncement = host + "webservices/announcementSeen";
    private String callToActionClickedAnnouncement = host + "webservices/announcementCallToActionClicked";
    private String logInURL = host + "webservices/login";
    private String verifyLogInURL = host + "webservices/verifyLogin";
    private final String fireBaseVerifyLogin = host + "webservices/verifyGoogleLogin";
    private final String registerPushDeviceId = host + "webservices/addPushDeviceId";
    // Shared by most parsers here; accountExist and sendGSMVoiceMessage create their own Gson
    // instead.
    private final Gson gson = new Gson();
    private OldVersionListener oldVersionListener;

    // Private, so Loader.INSTANCE is the only instance.
    private WebserviceController() {
    }

    // Loader is a holder class, so the instance is created when Loader is first touched, which is
    // the first call here. JVM class initialisation guards that creation.
    public static synchronized WebserviceController getInstance() {
        return Loader.INSTANCE;
    }

    // Call after ServerConfig.API_SERVER changes; until then requests keep going to the host read
    // at construction. Only the URLs assigned in this method are rebuilt.
    public void initURLs() {
        host = ServerConfig.API_SERVER;

        countryURL = host + "webservices/getTopupCountries";
        operatorURL = host + "webservices/getTopupOperators";
        productURL = host + "webservices/getTopupProducts";
        topupURL = host + "webservices/topup";
        BlaBlaTransferBalanceURL = host + "webservices/transferBalance";
        makePurchaseURL = host + "webservices/makeGooglePlayInAppPurchase";
        authenticatePurchaseURL = host + "webservices/authenticateGooglePlayInAppPurchase";
        getGSMVoiceMessageRate = host + "webservices/getVoiceMessageRate";
        sendGSMVoiceMessage = host + "webservices/sendVoiceMessage";
        updateAccountInfoURL = host + "webservices/updateAccount";
        balanceURL = host + "webservices/getBalance/";
        rateURL = host + "webservices/getRate/";
        rateCallURL = host + "webservices/addCallRating";
        addFriendsURL = host + "/webservices/addFriends/";
        addFriendURL = host + "/webservices/addFriend/";
        accountExist = host + "webservices/accountExists";
        logInURL = host + "webservices/login";
        verifyLogInURL = host + "webservices/verifyLogin";
        loginMethod = host + "webservices/checkLoginMethod";
        getAllAnnouncements = host + "webservices/getAnnouncements";
        seenAnnouncement = host + "webservices/announcementSeen";
        callToActionClickedAnnouncement = host + "webservices/announcementCallToActionClicked";
    }

    public void setOldVersionListener(OldVersionListener oldVersionListener) {
        this.oldVersionListener = oldVersionListener;
    }

    public void addWebServiceViewListener(WebserviceListener l) {
        this.viewListeners.add(l);
    }

    // Removal goes by equals and takes out one entry, so a listener added twice is still called
    // once more.
    public void removeWebServiceViewListener(WebserviceListener l) {
        this.viewListeners.remove(l);
    }

    // Version name from the app's own package info. If the package manager can't find the package
    // it logs the error and returns null, and that null is then sent as currentVersion.
    private String getCurrentVersion(){
        PackageManager manager = BlaBlaApplication.getInstance().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(BlaBlaApplication.getInstance().getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.exception(e);
            return null;
        }
    }

    // Returns a fresh map on each call, so callers may add their own keys to it. The password is
    // not put in the map: a random 6-character nonce is joined to it as nonce:password and SHA-1
    // hashed, and only the nonce and the hash go out. UserProfile.loggedInAccount must be set
    // before this runs.
    final Map<String, String> getCommonParameters() {
        Map<String, String> params = new HashMap<>();
        try {
            String nonce = Utils.randomString(6);
            String hashedPassword = Utils.sha1(nonce + ":" + UserProfile.loggedInAccount.password);
            params.put("username", UserProfile.loggedInAccount.userNumber);
            params.put("nonce", nonce);
            params.put("hashedPassword", hashedPassword);
            params.put("deviceId", UserController.getInstance().getDeviceSerialNumber());
            params.put("deviceType", "android");
            params.put("currentVersion", getCurrentVersion());
            params.put("lang" , AndroidUtilities.getCurrentLang());
        } catch (IllegalStateException e) {
            Log.exception(e);
        }
        return params;

    }

    public void updateAccountInfo(String userName, String city, String address, String email) {

        // Fire-and-forget update of the profile fields. The in-memory account changes only after
        // the server answers with id 0; the values are never applied before that answer.
        WebserviceManager.MyStringRequest stringRequest = new WebserviceManager.MyStringRequest(Request.Method.POST, updateAccountInfoURL, response -> {
            // A null response is ignored entirely, so neither the notification nor the listeners
            // fire for it.
            if (response != null) try {
                WebservicesResponse webservicesResponse = gson.fromJson(response, WebservicesResponse.class);
                // On id 0 the values are copied into the account and the tracker is refreshed. The
                // account is then stored on its own thread, and only after that do the
                // didUpdatedAccountInfo notification (true) and the listeners fire.
                if (webservicesResponse != null && webservicesResponse.id.equals("0")) {
                    UserProfile.loggedInAccount.userName = userName;
                    UserProfile.loggedInAccount.city = city;
                    UserProfile.loggedInAccount.address = address;
                    UserProfile.loggedInAccount.email = email;
                    MoEngageGateway.getInstance().addUserTracker(UserProfile.loggedInAccount);
                    new Thread(UserProfile.loggedInAccount::updateUserProfile).start();
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.didUpdatedAccountInfo, true);
                    for (int i = 0; i < viewListeners.size(); i++) {
                        viewListeners.get(i).OnReceiveUpdateInfoResponse();
                    }

                } else {
                    // Any other answer posts false. The listeners get the same callback as on
                    // success, so the outcome can only be read from the notification.
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.didUpdatedAccountInfo, false);
                    for (int i = 0; i < viewListeners.size(); i++) {
                        viewListeners.get(i).OnReceiveUpdateInfoResponse();
                    }
                }

            } catch (Exception ex) {
                Log.exception(ex);
            }
        }, Log::exception) {
            @Override
            protected Map<String, String> getParams() {
                // The notification settings come from the stored account at the moment the body is
                // built, not from arguments, so the current consents are resent with the new
                // profile fields.
                String connectSettings = UserProfile.loggedInAccount.blablaNotification;
                String otherProducts = UserProfile.loggedInAccount.otherProductsNotification;
                String textMessages = UserProfile.loggedInAccount.textNotification;
                String emailNotification = UserProfile.loggedInAccount.emailNotification;
                String pushNotification = UserProfile.loggedInAccount.pushNotification;
                Map<String, String> params = getCommonParameters();
                Map<String, String> fields = new HashMap<>();
                fields.put("fullName", userName);
                // A field is sent only when it holds something besides spaces. replace removes
                // only ' ', so "  " is left out while a tab would still be sent. fullName is put
                // without any such check.
                if (city != null && !city.replace(" ", "").isEmpty()) {
                    fields.put("city", city);
                }
                if (address != null && !address.replace(" ", "").isEmpty()) {
                    fields.put("address", address);
                }
                if (email != null && !email.replace(" ", "").isEmpty()) {
                    fields.put("email", email);
                }
                if (connectSettings != null && !connectSettings.replace(" ", "").isEmpty()) {
                    fields.put("connectNotification", connectSettings);
                }
                if (otherProducts != null && !otherProducts.replace(" ", "").isEmpty()) {
                    fields.put("otherProductsNotification", otherProducts);
                }
                if (emailNotification != null && !emailNotification.replace(" ", "").isEmpty()) {
                    fields.put("emailNotification", emailNotification);
                }
                if (textMessages != null && !textMessages.replace(" ", "").isEmpty()) {
                    fields.put("textNotification", textMessages);
                }
                if (pushNotification != null && !pushNotification.replace(" ", "").isEmpty()) {
                    fields.put("pushNotification", pushNotification);
                }
                // putAll runs last, so these fields replace any key of the same name from the
                // common parameters.
                params.putAll(fields);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        WebserviceManager.getInstance(this).addToRequestQueue(stringRequest, true);
    }

    // Sends a Google Play receipt to be credited, in plain and base64-encrypted form. blaPrice and
    // paymentData are used only for the pay-as-you-go event after a successful answer. Network
    // errors are dropped without any callback.
    public void makePurchase(Double blaPrice, Bundle paymentData, Purchase purchase, String jsonString, String base64EncryptedJsonString, String orderId) {
        // The first call records its id. A later call with that same id makes the calling thread
        // sleep 5 s before queuing; any other id is sent at once.
        if (purchaseOrderId == null) {
            this.purchaseOrderId = orderId;
        } else if (purchaseOrderId.equals(orderId)) {
            try {
                Thread.sleep(5000);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        WebserviceManager.MyStringRequest webserviceRequestString = new WebserviceManager
                .MyStringRequest(Request.Method.POST, makePurchaseURL,
                response -> {
                    try {
                        InAppPurchaseResponse inAppPurchaseResponse = gson.fromJson(response, InAppPurchaseResponse.class);
                        // On id 0 the server's balance becomes the account balance. It is wrapped
                        // in a success WebservicesResponse so the listeners and balanceUpdated
                        // receive it as its value.
                        if (inAppPurchaseResponse != null && inAppPurchaseResponse.id.equals("0")) {
                            WebservicesResponse webservicesResponse = new WebservicesResponse();
                            webservicesResponse.id = "0";
                            webservicesResponse.description = "success";
                            webservicesResponse.value = inAppPurchaseResponse.balance;
                            UserProfile.loggedInAccount.balance = inAppPurchaseResponse.balance;
                            // The event is logged only for a purchase whose CreditType is
                            // PayAsYouGo and whose price fits within the new balance. The new
                            // balance minus the price is compared with NumericValue from
                            // paymentData. With balance "12.5", price 10.0 and NumericValue 2.5,
                            // 12.5 - 10.0 = 2.5 matches, so the status is Success; a NumericValue
                            // of 3.0 would give Failed. Both outcomes record the new balance and
                            // log the event.
                            if (purchase != null && paymentData.getString("CreditType", "").equals("PayAsYouGo")) {
                                Double currentBalance = Double.parseDouble(inAppPurchaseResponse.balance);
                                if (blaPrice <= currentBalance) {
                                    Double previousBalanceDouble = Double.valueOf(currentBalance - blaPrice);
                                    if (previousBalanceDouble.doubleValue() == paymentData.getDouble("NumericValue")) {
                                        paymentData.putString("BuyCreditStatus", "Success");
                                        paymentData.putDouble("NumericCurrentBalance", currentBalance);
                                        // FirstPAYG is sent only while the preference says this is
                                        // the first pay-as-you-go purchase. The flag is set right
                                        // after, so later purchases skip it.
                                        if (BlaBlaPreferences.getInstance().getFirstPayAsYouGo()) {
                                            AppsFlyerEvents.INSTANCE.logEvent("FirstPAYG");
                                            BlaBlaPreferences.getInstance().setFirstPayAsYouG();
                                        }
                                    } else {
                                        paymentData.putString("BuyCreditStatus", "Failed");
                                        paymentData.putDouble("NumericCurrentBalance", currentBalance);
                                    }
                                    logInAppPurchasePayAsYouGoEvent(paymentData);
                                }
                            }
                            // Storing the account runs on its own thread, so the response callback
                            // does not wait for it.
                            new Thread(() -> UserProfile.loggedInAccount.updateUserProfile()).start();
                            for (int i = 0; i < viewListeners.size(); i++) {
                                viewListeners.get(i).OnReceiveBalanceResponse((webservicesResponse.value));
                            }
                            NotificationCenter.getInstance().postNotificationName(NotificationCenter.balanceUpdated, webservicesResponse.value);
                        }
                        // For any parsed answer, success or not, every listener gets the result id
                        // and the order id. A non-numeric id makes parseInt throw, which is logged
                        // and ends the loop.
                        for (int i = 0; i < viewListeners.size(); i++) {
                            if (inAppPurchaseResponse != null) {
                                viewListeners.get(i).OnReceiveInAppPurchaseResponse(Integer.parseInt(inAppPurchaseResponse.id), orderId);
                            }
                        }
                    } catch (Exception ex) {
                        Log.exception(ex);
                    }
                },
                error -> {
                }) {
            @Override
            protected Map<String, String> getParams() {
                // The receipt goes in both forms it was given, the plain JSON and its
                // base64-encrypted copy, next to the signing fields.
                Map<String, String> params = getCommonParameters();
                params.put("jsonString", jsonString);
                params.put("base64EncryptedJsonString", base64EncryptedJsonString);
                return params;
            }
        };
        WebserviceManager.getInstance(this).addToRequestQueue(webserviceRequestString, true);
    }

    // Adds the current language to paymentData and sends it to every analytics call below. Only
    // after those calls is the static pay-as-you-go state in BlaBlaHome reset: a new empty bundle,
    // a previous balance of 0.0 and no pending bundles.
    public void logInAppPurchasePayAsYouGoEvent(Bundle paymentData) {
        paymentData.putString("language", AndroidUtilities.getCurrentLang());
        BlaBlaHome.logFacebookEvent("fb_mobile_purchase", paymentData);
        BlaBlaHome.logFireBaseEvent("BuyCredit", paymentData);
        BlaBlaHome.logFacebookEvent("BuyCredit", paymentData);
        logPurchaseEvent();
        MoEngageGateway.getInstance().logEvent("BuyCredit", paymentData);
        BlaBlaHome.payAsYouGoBundle = new Bundle();
        BlaBlaHome.previousBalance = 0.0;
        BlaBlaHome.pendingBundle.clear();
    }

    // Same flow as makePurchase for a call bundle, but keyed by the purchase token and sending
    // bundleId. There is no pay-as-you-go check and no event, and a Volley error only prints its
    // stack trace.
    public void makeBundlePurchase(String jsonString, String base64EncryptedJsonString, String purchaseToken, String bundleId) {
        // Shares purchaseOrderId with makePurchase, so a token equal to the first id recorded
        // there also waits 5 s.
        if (purchaseOrderId == null) {
            this.purchaseOrderId = purchaseToken;
        } else if (purchaseOrderId.equals(purchaseToken)) {
            try {
                Thread.sleep(5000);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        WebserviceManager.MyStringRequest webserviceRequestString = new WebserviceManager
                .MyStringRequest(Request.Method.POST, makePurchaseCallBundleURL,
                response -> {
                    try {
                        InAppPurchaseResponse inAppPurchaseResponse = gson.fromJson(response, InAppPurchaseResponse.class);
                        if (inAppPurchaseResponse != null && inAppPurchaseResponse.id.equals("0")) {
                            WebservicesResponse webservicesResponse = new WebservicesResponse();
                            webservicesResponse.id = "0";
                            webservicesResponse.description = "success";
                            webservicesResponse.value = inAppPurchaseResponse.balance;
                            UserProfile.loggedInAccount.balance = inAppPurchaseResponse.balance;

                            new Thread(() -> UserProfile.loggedInAccount.updateUserProfile()).start();
                            for (int i = 0; i < viewListeners.size(); i++) {
                                viewListeners.get(i).OnReceiveBalanceResponse((webservicesResponse.value));
                            }
                            NotificationCenter.getInstance().postNotificationName(NotificationCenter.balanceUpdated, webservicesResponse.value);

                        }
                        for (int i = 0; i < viewListeners.size(); i++) {
                            if (inAppPurchaseResponse != null) {
                                viewListeners.get(i).OnReceiveInAppPurchaseResponse(Integer.parseInt(inAppPurchaseResponse.id), purchaseToken);
                            }
                        }
                    } catch (Exception ex) {
                        Log.exception(ex);
                    }
                },
                Throwable::printStackTrace) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = getCommonParameters();
                params.put("jsonString", jsonString);
                params.put("bundleId", bundleId);
                params.put("base64EncryptedJsonString", base64EncryptedJsonString);
                return params;
            }
        };
        WebserviceManager.getInstance(this).addToRequestQueue(webserviceRequestString, true);
    }

    // Subscription payment: the receipt goes as receipt and encryptedReceipt, with bundleId. The
    // purchase object is not sent; it only travels with the didReceiveSubscription notification.
    public void makeBundleSubscription(com.android.billingclient.api.Purchase purchase, String jsonString, String base64EncryptedJsonString, String purchaseToken, String bundleId) {
        if (purchaseOrderId == null) {
            this.purchaseOrderId = purchaseToken;
        } else if (purchaseOrderId.equals(purchaseToken)) {
            try {
                Thread.sleep(5000);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        WebserviceManager.MyStringRequest webserviceRequestString = new WebserviceManager
                .MyStringRequest(Request.Method.POST, makeSubscriptionBundleURL,
                response -> {
                    try {
                        InAppPurchaseResponse inAppPurchaseResponse = gson.fromJson(response, InAppPurchaseResponse.class);
                        // Id 0 sets the in-memory balance, without storing it or posting
                        // balanceUpdated, then posts didReceiveSubscription with the purchase and
                        // tells the listeners. Id 26 posts the same notification and nothing else.
                        // Any other answer does nothing.
                        if (inAppPurchaseResponse != null && inAppPurchaseResponse.id.equals("0")) {
                            WebservicesResponse webservicesResponse = new WebservicesResponse();
                            webservicesResponse.id = "0";
                            webservicesResponse.description = "success";
                            webservicesResponse.value = inAppPurchaseResponse.balance;
                            UserProfile.loggedInAccount.balance = inAppPurchaseResponse.balance;

                            NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceiveSubscription, true, purchase);
                            for (int i = 0; i < viewListeners.size(); i++) {
                                viewListeners.get(i).OnReceiveInAppPurchaseResponse(Integer.parseInt(inAppPurchaseResponse.id), purchaseToken);
                            }

                        } else if (inAppPurchaseResponse != null && inAppPurchaseResponse.id.equals("26")) {
                            NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceiveSubscription, true, purchase);
                        }

                    } catch (Exception ex) {
                        Log.exception(ex);
                    }
                },
                Throwable::printStackTrace) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = getCommonParameters();
                // This endpoint takes different names than the one-off purchases: receipt and
                // encryptedReceipt instead of jsonString and base64EncryptedJsonString.
                params.put("receipt", jsonString);
                params.put("bundleId", bundleId);
                params.put("encryptedReceipt", base64EncryptedJsonString);
                return params;
            }
        };
        WebserviceManager.getInstance(this).addToRequestQueue(webserviceRequestString, true);
    }

    /**
     * The bundles on sale (getCallBundlesWithDiscount) as the old bundle screen reads them: one value a
     * bundle, with its calls and mini calls as offers valid for the bundle's days. Empty when they
     * can't be had.
     */
    public com.mitevan.model.BundleResponse GetAvailableBundles() {
        // Starts empty and is filled as the loop runs, so a failure part way through returns the
        // bundles added before it.
        com.mitevan.model.BundleResponse result = new com.mitevan.model.BundleResponse();
        try {
            RequestFuture<String> future = RequestFuture.newFuture();
            // The future serves as both the success and the error listener, and get below waits up
            // to 60 s on the calling thread. A timeout or Volley error ends in the catch and
            // returns whatever has been built so far.
            WebserviceManager.MyStringRequest request = new WebserviceManager.MyStringRequest(Request.Method.POST, host + "webservices/getCallBundlesWithDiscount", future, future) {
                @Override
                protected Map<String, String> getParams() {
                    return getCommonParameters();
                }
            };
            WebserviceManager.getInstance(this).addToRequestQueue(request, true);
            com.mitevan.data.api.model.BundleResponse response = gson.fromJson(future.get(60, TimeUnit.SECONDS), com.mitevan.data.api.model.BundleResponse.class);
            if (response != null && "0".equals(response.id)) {
                // The server returns bundles as a map of lists. The lists are flattened into one
                // result, in the map's iteration order.
                for (ArrayList<com.mitevan.data.api.model.BundleResponse.Bundle> country : response.getValue().getBundle().values()) {
                    for (com.mitevan.data.api.model.BundleResponse.Bundle bundle : country) {
                        com.mitevan.model.BundleResponse.value value = new com.mitevan.model.BundleResponse.value();
                        value.bundleId = bundle.getId();
                        value.bundleName = bundle.getName();
                        value.description = bundle.getDescription();
                        value.price = bundle.getPrice();
                        value.discountPrice = bundle.getDiscountPrice();
                        // Calls and miniCalls each become an offer only when set and not "0". For
                        // example, calls "30" with miniCalls "0" gives a single calls offer of 30
                        // with the bundle's validity.
                        String[][] offers = {{"calls", bundle.getCalls()}, {"miniCalls", bundle.getMiniCalls()}};
                        for (String[] offer : offers) {
                            if (offer[1] != null && !offer[1].equals("0")) {
                                com.mitevan.model.BundleResponse.value.Offer item = new com.mitevan.model.BundleResponse.value.Offer();
                                item.type = offer[0];
                                item.quantity = offer[1];
                                item.validity = bundle.getValidity();
                                value.offers.add(item);
                            }
                        }
                        result.value.add(value);
                    }
                }
            }
        } catch (Exception e) {
            Log.exception(e);
        }
        return result;
    }

    /**
     * The account's active bundles (getAccountInfo) as the old balance screen reads them: one value a
     * bundle, with its expiry and the server's time, and its calls and mini calls as offers with what
     * remains of them. Empty when they can't be had.
     */
    public AccountBundleResponse GetAccountBundles() {
        // Filled as the loop runs, so a failure part way through returns the bundles already
        // added.
        AccountBundleResponse result = new AccountBundleResponse();
        try {
            RequestFuture<String> future = RequestFuture.newFuture();
            WebserviceManager.MyStringRequest request = new WebserviceManager.MyStringRequest(Request.Method.POST, host + "webservices/getAccountInfo", future, future) {
                @Override
                protected Map<String, String> getParams() {
                    return getCommonParameters();
                }
            };
            WebserviceManager.getInstance(this).addToRequestQueue(request, true);
            AccountInfoResponse response = gson.fromJson(future.get(60, TimeUnit.SECONDS), AccountInfoResponse.class);
            // A missing bundles list gives an empty result rather than an error.
            if (response != null && "0".equals(response.id) && response.value.bundles != null) {
                for (AccountInfoResponse.CallBundle bundle : response.value.bundles) {
                    AccountBundleResponse.value value = new AccountBundleResponse.value();
                    value.bundleId = bundle.bundleId;
                    value.bundleName = bundle.name;
                    value.expiredDate = bundle.expiredDate;
                    value.currentServerDate = bundle.currentServerDate;
                    // Each row is type, quantity, remaining. Calls "60" with remainingCalls "45"
                    // gives a calls offer with quantity "60" and remaining 45.
                    String[][] offers = {{"calls", bundle.calls, bundle.remainingCalls}, {"miniCalls", bundle.miniCalls, bundle.remainingMiniCalls}};
                    for (String[] offer : offers) {
                        if (offer[1] != null && !offer[1].equals("0")) {
                            AccountBundleResponse.value.Offer item = new AccountBundleResponse.value.Offer();
                            item.type = offer[0];
                            item.quantity = offer[1];
                            // A null remaining counts as 0. Non-numeric text throws, ending the
                            // loop in the catch with the bundles added so far.
                            item.remaining = offer[2] == null ? 0 : Integer.parseInt(offer[2]);
                            value.Offers.add(item);
                        }
                    }
                    result.value.add(value);
                }
            }
        } catch (Exception e) {
            Log.exception(e);
        }
        return result;
    }

    // Updates only the consent flags. The email argument is the email-notification setting and is
    // sent as emailNotification; the email field itself carries the stored account address.
    public void updateMarketingAndConsentsInfo(String connectSettings, String otherProducts, String email, String textMessages, String push) {
        WebserviceManager.MyStringRequest stringRequest = new WebserviceManager.MyStringRequest(Request.Method.POST, updateAccountInfoURL, response -> {
            if (response != null) try {
                WebservicesResponse webservicesResponse = gson.fromJson(response, WebservicesResponse.class);
                // On id 0 the flags are set on the account and the tracker is refreshed. The
                // account is then saved twice: by updateUserProfile on its own thread and here
                // through updateAccountOrAddIfNotFound, whose returned id replaces the account's
                // id.
                if (webservicesResponse != null && webservicesResponse.id.equals("0")) {
                    UserProfile.loggedInAccount.blablaNotification = connectSettings;
                    UserProfile.loggedInAccount.otherProductsNotification = otherProducts;
                    UserProfile.loggedInAccount.textNotification = textMessages;
                    UserProfile.loggedInAccount.emailNotification = email;
                    UserProfile.loggedInAccount.pushNotification = push;
                    MoEngageGateway.getInstance().addUserTracker(UserProfile.loggedInAccount);
                    new Thread(UserProfile.loggedInAccount::updateUserProfile).start();
                    UserProfile.loggedInAccount.id = UserController.getInstance().updateAccountOrAddIfNotFound(UserProfile.loggedInAccount);
                    // Unlike updateAccountInfo, the notification carries the server's response as
                    // a second value.
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.didUpdatedAccountInfo, true, webservicesResponse);
                    for (int i = 0; i < viewListeners.size(); i++) {
                        viewListeners.get(i).OnReceiveUpdateInfoResponse();
                    }

                } else {
                    // Any other answer posts false with a built response of id "5" and a fixed
                    // message, so observers always get a response object. Only this branch, not
                    // the catch below, also calls the listeners.
                    WebservicesResponse response1 = new WebservicesResponse();
                    response1.id = "5";
                    response1.message = "Something went wrong";
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.didUpdatedAccountInfo, false, response1);
                    for (int i = 0; i < viewListeners.size(); i++) {
                        viewListeners.get(i).OnReceiveUpdateInfoResponse();
                    }
                }

            } catch (Exception ex) {
                // A parse or update failure posts the same false notification, but the listeners
                // are not called.
                WebservicesResponse response1 = new WebservicesResponse();
                response1.id = "5";
                response1.message = "Something went wrong";
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didUpdatedAccountInfo, false, response1);
                Log.exception(ex);
            }
        }, Throwable::printStackTrace) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = getCommonParameters();
                Map<String, String> fields = new HashMap<>();
                if (connectSettings != null && !connectSettings.replace(" ", "").isEmpty()) {
                    fields.put("connectNotification", connectSettings);
                }
                if (otherProducts != null && !otherProducts.replace(" ", "").isEmpty()) {
                    fields.put("otherProductsNotification", otherProducts);
                }
                if (email != null && !email.replace(" ", "").isEmpty()) {
                    fields.put("emailNotification", email);
                }
                if (textMessages != null && !textMessages.replace(" ", "").isEmpty()) {
                    fields.put("textNotification", textMessages);
                }
                if (push != null && !push.replace(" ", "").isEmpty()) {
                    fields.put("pushNotification", push);
                }

                // Always sent: city and address as the text "null", and email and fullName from
                // the stored account. They go after the consent flags in the same map.
                fields.put("city", "null");
                fields.put("address", "null");
                fields.put("email", UserProfile.loggedInAccount.email);
                fields.put("fullName", UserProfile.loggedInAccount.userName);
                params.putAll(fields);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        WebserviceManager.getInstance(this).addToRequestQueue(stringRequest, true);
    }

    private void logPurchaseEvent() {
        AppsFlyerEvents.INSTANCE.logEvent("PaymentSuccess");
    }

    // Blocks up to 60 s while the server checks a Google Play product. The parsed answer is
    // returned as is, and Gson gives null for an empty body. The pre-built response comes back
    // only on failure, with id "-1", or "-2" when future.get timed out.
    public WebservicesResponse authenticateMakePurchase(final String productID) {
        WebservicesResponse webservicesResponse = new WebservicesResponse();
        webservicesResponse.id = "-1";
        try {
            RequestFuture<String> future = RequestFuture.newFuture();
            WebserviceManager.MyStringRequest request = new WebserviceManager.MyStringRequest(Request.Method.POST, authenticatePurchaseURL, future, future) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = getCommonParameters();
                    params.put("productId", productID);
                    return params;
                }
            };
            WebserviceManager.getInstance(WebserviceController.this).addToRequestQueue(request, true);
            String response = future.get(60, TimeUnit.SECONDS);
            return gson.fromJson(response, WebservicesResponse.class);
        } catch (Exception e) {
            Log.exception(e);
            // Only a TimeoutException from future.get becomes -2. A Volley error reaches here
            // wrapped in an ExecutionException and keeps -1.
            if( e instanceof TimeoutException){
                webservicesResponse.id = "-2"; // timeout id
            }
        }
        return webservicesResponse;


    }

    // Same as authenticateMakePurchase, with bundleId added. The failure response also carries the
    // message "failed".
    public WebservicesResponse authenticateSubscriptionPurchase(final String productID, final String bundleID) {
        WebservicesResponse webservicesResponse = new WebservicesResponse();
        webservicesResponse.id = "-1";
        webservicesResponse.message = "failed";
        try {
            RequestFuture<String> future = RequestFuture.newFuture();
            WebserviceManager.MyStringRequest request = new WebserviceManager.MyStringRequest(Request.Method.POST, authenticateSubscriptionPurchaseURL, future, future) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = getCommonParameters();
                    params.put("productId", productID);
                    params.put("bundleId", bundleID);
                    return params;
                }
            };
            WebserviceManager.getInstance(WebserviceController.this).addToRequestQueue(request, true);
            String response = future.get(60, TimeUnit.SECONDS);
            return gson.fromJson(response, WebservicesResponse.class);
        } catch (Exception e) {
            Log.exception(e);
            if (e instanceof TimeoutException) {
                webservicesResponse.id = "-2"; // timeout id
            }
        }
        return webservicesResponse;


    }

    // Asks whether a number has an account. Only the number and device fields are sent, with no
    // signing fields. Returns true only for an answer with id 0; any failure, timeout or other id
    // gives false.
    public boolean accountExist(String userNumber) {
        try {
            Gson gson = new Gson();
            RequestFuture<String> future = RequestFuture.newFuture();
            WebserviceManager.MyStringRequest request = new WebserviceManager.MyStringRequest(Request.Method.POST, accountExist, future, future) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("mobileNumber", userNumber);
                    params.put("deviceId", UserController.getInstance().getDeviceSerialNumber());
                    params.put("deviceType", "android");
                    params.put("currentVersion", getCurrentVersion());
                    params.put("lang" , AndroidUtilities.getCurrentLang());
                    return params;
                }
            };
            WebserviceManager.getInstance(WebserviceController.this).addToRequestQueue(request, true);
            String response = future.get(60, TimeUnit.SECONDS);
            WebservicesResponse webservicesResponse = new WebservicesResponse();
            // An empty body skips parsing and leaves a blank response. Any exception from reading
            // it ends in false.
            if (!response.equals("")) {
                webservicesResponse = gson.fromJson(response, WebservicesResponse.class);
            }
            if (webservicesResponse != null && webservicesResponse.id.equals("0")) {
                return true;
            }
        } catch (Exception e) {
            Log.exception(e);
        }
        return false;
    }

    /**
     * The map picture of a place ("latitude,longitude") for a location message, fetched from the
     * web services and kept in the app's files under the message's id; gives its path there, or
     * null when it can't be had.
     */
    public String getLocationImage(String coordinates, String messageId) {
        // The returned path is relative to FilesController.absolutePath, while the file is written
        // under it. For message id "42" the path ends in LOC_42.png, so a second call for the same
        // message overwrites that file.
        String path = FilesController.BLABLA_PATH + FilesController.IMAGES_PATH + java.io.File.separator + "LOC_" + messageId + ".png";
        try {
            // Goes straight through HttpURLConnection, not the Volley queue, so it blocks the
            // calling thread and sends no signing fields. The coordinates are URL-encoded:
            // "12.5,45.1" becomes "12.5%2C45.1".
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(host + "webservices/getLocationImage?latlng="
                    + java.net.URLEncoder.encode(coordinates, "UTF-8")).openConnection();
            // Creates the images folder if it is missing. mkdirs returns false when the folder
            // already exists, and that result is ignored.
            new java.io.File(FilesController.absolutePath + FilesController.BLABLA_PATH + FilesController.IMAGES_PATH).mkdirs();
            try {
                UtilitiesClass.copyFile(connection.getInputStream(), new java.io.File(FilesController.absolutePath + path));
            } finally {
                // Disconnects whether the copy succeeds or throws; a failure still reaches the
                // outer catch and returns null.
                connection.disconnect();
            }
            return path;
        } catch (Exception e) {
            Log.exception(e);
            return null;
        }
    }

    // Fire-and-forget balance refresh. Volley errors are dropped without notifying anyone.
    public void getBalance() {
        WebserviceManager.MyStringRequest stringRequest = new WebserviceManager.MyStringRequest(Request.Method.POST, balanceURL, response -> {
            try {

                WebservicesResponse webservicesResponse = gson.fromJson(response, WebservicesResponse.class);
                Log.normal("currency", "getBalance==> " + response);
                // Id 0 replaces balance and currency and stores the account on its own thread.
                // Only then are the listeners told and balanceUpdated posted. Any other answer
                // changes nothing and notifies no one.
                if (webservicesResponse != null && webservicesResponse.id.equals("0")) {
                    UserProfile.loggedInAccount.balance = webservicesResponse.value;
                    UserProfile.loggedInAccount.currency = webservicesResponse.currency;
                    new Thread(() -> UserProfile.loggedInAccount.updateUserProfile()).start();
                    for (int i = 0; i < viewListeners.size(); i++) {
                        viewListeners.get(i).OnReceiveBalanceResponse(webservicesResponse.value);
                    }
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.balanceUpdated, webservicesResponse.value);
                }

            } catch (Exception ex) {
                Log.exception(ex);
            }
        }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() {
                return getCommonParameters();
            }
        };
        WebserviceManager.getInstance(this).addToRequestQueue(stringRequest, true);

    }

    // Looks up the call rate for a number. Id 0 stores the value in CallController.rate, where the
    // listeners read it.
    public void getRate(String mobileNumber) {
        WebserviceManager.MyStringRequest stringRequest = new WebserviceManager.MyStringRequest(Request.Method.POST, rateURL, response -> {
            try {
                WebservicesResponse webservicesResponse = gson.fromJson(response, WebservicesResponse.class);
                // Listeners are told on both branches. A non-numeric id makes parseInt throw, and
                // then they are not told at all.
                if (webservicesResponse != null && Integer.parseInt(webservicesResponse.id) == 0) {
                    CallController.getInstance().rate = webservicesResponse.value;
                    for (int i = 0; i < viewListeners.size(); i++)
                        viewListeners.get(i).OnReceiveRateResponse();
                } else {
                    for (int i = 0; i < viewListeners.size(); i++)
                        viewListeners.get(i).OnReceiveRateResponse();
                }

            } catch (Exception ex) {
                Log.exception(ex);
            }
        }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = getCommonParameters();
                params.put("mobileNumber", mobileNumber);
                return params;
            }
        };
        WebserviceManager.getInstance(this).addToRequestQueue(stringRequest, true);
    }

    // Sends a call rating with an empty comment. The response is only logged.
    public void rateCall(String callId, String callConnectedTime, String rating, String callerType, String callerDirection) {
        WebserviceManager.MyStringRequest stringRequest = new WebserviceManager.MyStringRequest(Request.Method.POST, rateCallURL,
                response -> Log.normal("rate call response :" + response), Log::exception) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = getCommonParameters();
                params.put("callId", callId);
                params.put("rating", rating);
                params.put("comment", "");
                params.put("callConnectedTime", callConnectedTime);
                params.put("callType", callerDirection);
                params.put("callerType", callerType);
                // Overwrites keys getCommonParameters already set, with the same values.
                params.put("currentVersion", getCurrentVersion());
                params.put("lang", AndroidUtilities.getCurrentLang());
                return params;
            }
        };
        WebserviceManager.getInstance(WebserviceController.this).addToRequestQueue(stringRequest, true);
    }

    /**
     * Sends the user's rating of the app (1 to 5, or -1 for "don't ask again") with a comment,
     * waiting for the answer: its id, 0 when the feedback was taken, -1 when none came.
     */
    public int addUserfeedback(final int rate, final Date date, final String comment) {
        try {
            RequestFuture<String> future = RequestFuture.newFuture();
            WebserviceManager.MyStringRequest request = new WebserviceManager.MyStringRequest(Request.Method.POST, addUserFeedbackURL, future, future) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = getCommonParameters();
                    params.put("rate", String.valueOf(rate));
                    // Sent as epoch milliseconds: a Date one second after the epoch goes as
                    // "1000".
                    params.put("feedbackDate", String.valueOf(date.getTime()));
                    params.put("comment", comment);
                    return params;
                }
            };
            WebserviceManager.getInstance(this).addToRequestQueue(request, true);
            // A body that Gson turns into null, or an id that is not an integer, throws here and
            // gives -1, the same as no answer.
            return Integer.parseInt(gson.fromJson(future.get(60, TimeUnit.SECONDS), WebservicesResponse.class).id);
        } catch (Exception e) {
            Log.exception(e);
        }
        return -1;
    }

    // Loads the top-up countries, parsing each array element on its own into a Country. Listeners
    // are called first, then didReceivedCountries posts the list inside a
    // NotificationCenterArraysObject.
    public void getCountries() {
        try {
            WebserviceManager.MyStringRequest stringRequest = new WebserviceManager.MyStringRequest(Request.Method.POST, countryURL, response -> {
                // A null body or the literal text "null" counts as no data: the listeners are
                // called but nothing is posted. A parse failure inside the try skips both the
                // listeners and the post.
                if (response != null && !response.equals("null")) {
                    ArrayList<Country> countries = new ArrayList<>();
                    try {
                        JSONArray array = new JSONArray(response);
                        for (int i = 0; i < array.length(); i++) {
                            countries.add(gson.fromJson(array.get(i).toString(), Country.class));
                        }
                        for (int i = 0; i < viewListeners.size(); i++) {
                            viewListeners.get(i).OnReceiveCountriesResponse();
                        }
                        NotificationCenterArraysObject notificationCenterArraysObject = new NotificationCenterArraysObject();
                        notificationCenterArraysObject.arrayList = countries;
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedCountries, true, notificationCenterArraysObject);
                    } catch (Exception ex) {
                        Log.exception(ex);
                    }

                } else {
                    for (int i = 0; i < viewListeners.size(); i++) {
                        viewListeners.get(i).OnReceiveCountriesResponse();
                    }

                }
            }, error -> {
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return getCommonParameters();
                }
            };
            WebserviceManager.getInstance(this).addToRequestQueue(stringRequest, true);
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    public void getOperators(final String countryId) {
        try {
            // Same shape as getCountries, filtered by countryId. A parse failure or a Volley error
            // posts didReceivedOperators with false. A null body only calls the listeners.
            WebserviceManager.MyStringRequest stringRequest = new WebserviceManager.MyStringRequest(Request.Method.POST, operatorURL, response -> {
                ArrayList<Operator> operators = new ArrayList<>();
                if (response != null) {
                    try {
                        JSONArray array = new JSONArray(response);
                        for (int i = 0; i < array.length(); i++) {
                            operators.add(gson.fromJson(array.get(i).toString(), Operator.class));
                        }
                        for (int i = 0; i < viewListeners.size(); i++) {
                            viewListeners.get(i).OnReceiveOperatorsResponse();
                        }
                        NotificationCenterArraysObject notificationCenterArraysObject = new NotificationCenterArraysObject();
                        notificationCenterArraysObject.arrayList = operators;
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedOperators, true, notificationCenterArraysObject);
                    } catch (Exception ex) {
                        Log.exception(ex);
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedOperators, false);
                    }

                } else {
                    for (int i = 0; i < viewListeners.size(); i++) viewListeners.get(i).OnReceiveOperatorsResponse();
                }
            }, error -> NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedOperators, false)) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = getCommonParameters();
                    params.put("countryId", countryId);
                    return params;
                }
            };
            WebserviceManager.getInstance(this).addToRequestQueue(stringRequest, true);
        } catch (Exception e) {
            Log.exception(e);
        }
    }


    public void getProducts(final String operatorId) {
        try {
            // Same shape as getOperators, keyed by operatorId. A successful parse posts
            // didReceivedProducts with the list.
            WebserviceManager.MyStringRequest stringRequest = new WebserviceManager.MyStringRequest(Request.Method.POST, productURL, response -> {
                ArrayList<Product> products = new ArrayList<>();
                if (response != null) {
                    try {
                        JSONArray array = new JSONArray(response);
                        for (int i = 0; i < array.length(); i++) {
                            products.add(gson.fromJson(array.get(i).toString(), Product.class));
                        }
                        for (int i = 0; i < viewListeners.size(); i++) {
                            viewListeners.get(i).OnReceiveProductsResponse();
                        }
                        NotificationCenterArraysObject notificationCenterArraysObject = new NotificationCenterArraysObject();
                        notificationCenterArraysObject.arrayList = products;
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedProducts, true, notificationCenterArraysObject);
                    } catch (Exception ex) {
                        Log.exception(ex);
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedOperators, false);
                    }

                } else {
                    for (int i = 0; i < viewListeners.size(); i++) viewListeners.get(i).OnReceiveProductsResponse();
                }
            }, error -> NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedOperators, false)) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = getCommonParameters();
                    params.put("operatorId", operatorId);
                    return params;
                }
            };
            WebserviceManager.getInstance(this).addToRequestQueue(stringRequest, true);
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    // Queues a top-up and returns at once. Every answer, including an error, reaches the listeners
    // with the caller's tag passed back unchanged, and is also posted as didMakeTopUp.
    public void makeTopup(String amount, final String productId, final String toMobile, String tag) {
        // The new thread only builds and queues the request. The callbacks below run wherever the
        // request queue delivers responses, not on this thread.
        Thread thread = new Thread(() -> {
            try {
                TopupRequest topupRequest = new TopupRequest(this, Request.Method.POST, topupURL,
                        response -> {
                            // Starts as -1, so an empty or unparsable body still reports failure,
                            // and makeTopUpEvent then records Failed.
                            WebservicesResponse webservicesResponse = new WebservicesResponse();
                            webservicesResponse.id = "-1";
                            if (response != null) {
                                try {
                                    if (!response.equals("")) webservicesResponse = gson.fromJson(response, WebservicesResponse.class);
                                } catch (Exception ex) {
                                    Log.exception(ex);

                                }
                            }

                            for (int i = 0; i < viewListeners.size(); i++) {
                                viewListeners.get(i).OnReceiveTopupResponse(webservicesResponse, tag);
                            }
                            // Runs before didMakeTopUp is posted. An exception from it, such as
                            // one from an amount with no digits, keeps that post from being sent.
                            makeTopUpEvent(toMobile, amount, webservicesResponse.id);
                            NotificationCenter.getInstance().postNotificationName(NotificationCenter.didMakeTopUp, true, webservicesResponse);
                        }, error -> {
                    WebservicesResponse webservicesResponse = new WebservicesResponse();

                    // Timeouts and network failures become -2, and any other Volley error becomes
                    // -1. No analytics event is logged on this path.
                    if(error instanceof TimeoutError ||error instanceof NetworkError){
                        webservicesResponse.id = "-2";

                    }else {
                        webservicesResponse.id = "-1";
                    }

                    for (int i = 0; i < viewListeners.size(); i++) {
                        viewListeners.get(i).OnReceiveTopupResponse(webservicesResponse, tag);
                    }
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.didMakeTopUp, false, webservicesResponse);
                }, productId, toMobile);
                WebserviceManager.getInstance(this).addToRequestQueue(topupRequest, true);
            } catch (Exception e) {
                Log.exception(e);
            }
        });

        thread.start();
    }

    // Builds the SendCredit event from the account and the transfer. Country names come from
    // English resources whatever the app language. When a number maps to no country (-1), the
    // number itself is used as the country.
    private void setCreditEvent(String receivingNumber, String amount, String sendCreditStatus) {
        int codeCountry = CountryCode.getInstance().getCountryNameByPhoneNumber(receivingNumber);
        String receivingCountry = codeCountry == -1 ? receivingNumber : AndroidUtilities.getEnglishResources(BlaBlaApplication.getInstance()).getString(codeCountry);
        // The stored user number carries the "sf" prefix, which is stripped before the lookup and
        // before the number is logged.
        int userLoginCodeCountry = CountryCode.getInstance().getCountryNameByPhoneNumber(UserProfile.loggedInAccount.userNumber.replace("sf", ""));
        String userLoginCountry = userLoginCodeCountry == -1 ? UserProfile.loggedInAccount.userNumber.replace("sf", "") : AndroidUtilities.getEnglishResources(BlaBlaApplication.getInstance()).getString(CountryCode.getInstance().getCountryNameByPhoneNumber(UserProfile.loggedInAccount.userNumber.replace("sf", "")));
        Bundle logEvents = new Bundle();
        logEvents.putString("MobileNumber", UserProfile.loggedInAccount.userNumber.replace("sf", ""));
        logEvents.putString("LoginCountry", userLoginCountry);
        // countryCode is parsed as an int, so the account's countryCode must be numeric text.
        logEvents.putString("LoginCountryISO", CountryCode.getInstance().getISO(Integer.parseInt(UserProfile.loggedInAccount.countryCode)).toLowerCase());
        logEvents.putString("Language", AndroidUtilities.getCurrentLang());
        logEvents.putString("ReceivingNumber", receivingNumber);
        logEvents.putString("ReceivingCountry", receivingCountry);
        logEvents.putString("ReceivingCountryISO", CountryCode.getInstance().getCountryISOByPhoneNumber(receivingNumber).toLowerCase());
        // Everything except digits and dots is dropped before parsing: "$1,250.50" gives 1250.5.
        // The amount must keep at least one digit, or parseDouble throws; the stored balance must
        // likewise be numeric text.
        logEvents.putDouble("NumericValue", Double.parseDouble(amount.replaceAll("[^0-9.]", "")));
        logEvents.putString("Currency", UserProfile.loggedInAccount.currency);
        logEvents.putDouble("NumericCurrentBalance", Double.parseDouble(UserProfile.loggedInAccount.balance));
        // The remaining calls of the active bundles are parsed as a long, so BundlesController
        // must return numeric text.
        logEvents.putLong("NumericRemainingMinutes", Long.parseLong(BundlesController.Companion.getInstance().getRemainingCallsOfActiveBundles()));
        // Only id "0" counts as Success; "-1", "-2" and any server error code are logged as
        // Failed.
        if (sendCreditStatus.equals("0")) {
            logEvents.putString("SendCreditStatus", "Success");
        } else {
            logEvents.putString("SendCreditStatus", "Failed");
        }
        BlaBlaHome.logFacebookEvent("SendCredit", logEvents);
        MoEngageGateway.getInstance().logEvent("SendCredit", logEvents);
        BlaBlaHome.logFireBaseEvent("SendCredit", logEvents);
    }

    // Same event as setCreditEvent under the TopUp name, with the status under TopUpStatus.
    private void makeTopUpEvent(String receivingNumber, String amount, String topUpStatus) {
        int codeCountry = CountryCode.getInstance().getCountryNameByPhoneNumber(receivingNumber);
        String receivingCountry = codeCountry == -1 ? receivingNumber : AndroidUtilities.getEnglishResources(BlaBlaApplication.getInstance()).getString(codeCountry);
        int userLoginCodeCountry = CountryCode.getInstance().getCountryNameByPhoneNumber(UserProfile.loggedInAccount.userNumber.replace("sf", ""));
        String userLoginCountry = userLoginCodeCountry == -1 ? UserProfile.loggedInAccount.userNumber.replace("sf", "") : AndroidUtilities.getEnglishResources(BlaBlaApplication.getInstance()).getString(CountryCode.getInstance().getCountryNameByPhoneNumber(UserProfile.loggedInAccount.userNumber.replace("sf", "")));
        Bundle logEvents = new Bundle();
        logEvents.putString("MobileNumber", UserProfile.loggedInAccount.userNumber.replace("sf", ""));
        logEvents.putString("LoginCountry", userLoginCountry);
        logEvents.putString("Language", AndroidUtilities.getCurrentLang());
        logEvents.putString("ReceivingNumber", receivingNumber);
        logEvents.putString("ReceivingCountry", receivingCountry);
        logEvents.putString("LoginCountryISO", CountryCode.getInstance().getISO(Integer.parseInt(UserProfile.loggedInAccount.countryCode)).toLowerCase());
        logEvents.putString("ReceivingCountryISO", CountryCode.getInstance().getCountryISOByPhoneNumber(receivingNumber).toLowerCase());
        logEvents.putDouble("NumericValue", Double.parseDouble(amount.replaceAll("[^0-9.]", "")));
        logEvents.putString("Currency", UserProfile.loggedInAccount.currency);
        logEvents.putDouble("NumericCurrentBalance", Double.parseDouble(UserProfile.loggedInAccount.balance));
        logEvents.putLong("NumericRemainingMinutes", Long.parseLong(BundlesController.Companion.getInstance().getRemainingCallsOfActiveBundles()));
        if (topUpStatus.equals("0")) {
            logEvents.putString("TopUpStatus", "Success");
        } else {
            logEvents.putString("TopUpStatus", "Failed");
        }
        BlaBlaHome.logFacebookEvent("TopUp", logEvents);
        MoEngageGateway.getInstance().logEvent("TopUp", logEvents);
        BlaBlaHome.logFireBaseEvent("TopUp", logEvents);
    }

    // Sends credit to another account from a new thread. Any answer, whatever its id, reaches the
    // listeners through OnReceiveBlaBlaTopupResponse with the tag, then the SendCredit event is
    // logged and didMakeTransfer posts true with the response.
    public void sendBlaBlaCredit(final String receiverNumber, final String amount, String tag) {
        Thread thread = new Thread(() -> {
            try {
                TransferBalanceRequest transferRequest = new
                        TransferBalanceRequest(this, Request.Method.POST, BlaBlaTransferBalanceURL,
                        response -> {
                            WebservicesResponse webservicesResponse = new WebservicesResponse();
                            webservicesResponse.id = "-1";
                            if (response != null) {
                                try {
                                    if (!response.equals("")) {
                                        webservicesResponse = gson.fromJson(response, WebservicesResponse.class);
                                    }
                                } catch (Exception ex) {
                                    Log.exception(ex);

                                }
                            }

                            for (int i = 0; i < viewListeners.size(); i++)
                                viewListeners.get(i).OnReceiveBlaBlaTopupResponse(webservicesResponse, tag);
                            // Runs before didMakeTransfer is posted. An exception from it, such as
                            // one from a non-numeric balance, keeps that post from being sent.
                            setCreditEvent(receiverNumber, amount, webservicesResponse.id);
                            NotificationCenter.getInstance().postNotificationName(NotificationCenter.didMakeTransfer, true, webservicesResponse);
                        }, error -> {
                    WebservicesResponse webservicesResponse = new WebservicesResponse();
                    webservicesResponse.id = "-1";
                    // Only NetworkError and its subclasses become -2; a TimeoutError is not one of
                    // them, so it stays -1. This path calls no listeners and logs no event; it
                    // only posts didMakeTransfer with false.
                    if(error instanceof NetworkError){
                        webservicesResponse.id = "-2";
                    }
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.didMakeTransfer, false, webservicesResponse);

                }, receiverNumber, amount);
                WebserviceManager.getInstance(this).addToRequestQueue(transferRequest, true);
            } catch (Exception e) {
                Log.exception(e);
                // A failure while building or queuing posts false with no response object, unlike
                // the error listener above.
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didMakeTransfer, false);
            }
        });

        thread.start();
    }

    // Uploads a list of numbers in one blocking call that waits up to 1200 s. The list is wrapped
    // in a JSON object and sent as text in the numbers field: ["1","2"] goes as
    // {"numbers":["1","2"]}.
    public boolean addFriends(final ArrayList<String> friends) {
        try {
            RequestFuture<String> future = RequestFuture.newFuture();
            WebservicesResponse webservicesResponse = new WebservicesResponse();
            webservicesResponse.id = "-1";
            WebserviceManager.MyStringRequest request = new WebserviceManager.MyStringRequest(Request.Method.POST, addFriendsURL, future, future) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = getCommonParameters();
                    JSONObject object = new JSONObject();
                    JSONArray array = new JSONArray(friends);
                    String requestBody = null;
                    try {
                        requestBody = object.put("numbers", array).toString();
                    } catch (JSONException e) {
                        // After a JSONException the numbers field is sent as null.
                        e.printStackTrace();
                    }
                    params.put("numbers", requestBody);
                    return params;
                }
            };
            WebserviceManager.getInstance(WebserviceController.this).addToRequestQueue(request, false);
            String response = future.get(1200, TimeUnit.SECONDS);
            webservicesResponse = gson.fromJson(response, WebservicesResponse.class);
            // Returns true only for id 0. A null parse makes the id check throw, and that, like a
            // timeout, gives false.
            return webservicesResponse.id.equals("0");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public Single<Object> addFriend(String mobileNumber) {
        // Single.create is cold: nothing is sent until the Single is subscribed, and each
        // subscription sends a new request.
        return Single.create(emitter -> {
            try {
                AddFriendRequest request = new AddFriendRequest(this, Request.Method.POST, addFriendURL,
                        response -> {
                            WebservicesResponse added = gson.fromJson(response, WebservicesResponse.class);
                            if (added != null && "0".equals(added.id)) {
                                emitter.onSuccess(added);
                            } else {
                                // Any id other than "0" fails with the server's message. When Gson
                                // gives null, as it does for an empty body, the raw body becomes
                                // the message.
                                emitter.onError(new IllegalStateException(added == null ? response : added.message));
                            }
                        }, error -> {
                    Log.exception(error);
                    emitter.onError(error);
                }, mobileNumber);
                WebserviceManager.getInstance(this).addToRequestQueue(request, true);
            } catch (Exception e) {
                Log.exception(e);
            }
        });
    }

    // Blocks up to 60 s for the rate of a voice message to a number. Returns the value only for id
    // 0; any other id, an empty answer or any failure gives null.
    public String getGSMVoiceMessageRate(final String receiverNumber) {
        try {
            RequestFuture<String> future = RequestFuture.newFuture();
            WebserviceManager.MyStringRequest request = new WebserviceManager.MyStringRequest(Request.Method.POST, getGSMVoiceMessageRate, future, future) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = getCommonParameters();
                    params.put("receiverNumber", receiverNumber);
                    return params;
                }
            };
            WebserviceManager.getInstance(WebserviceController.this).addToRequestQueue(request, true);
            String response = future.get(60, TimeUnit.SECONDS);
            WebservicesResponse webservicesResponse = new WebservicesResponse();
            if (!response.equals("")) webservicesResponse = gson.fromJson(response, WebservicesResponse.class);
            if (webservicesResponse != null && webservicesResponse.id.equals("0")) return webservicesResponse.value;

        } catch (Exception e) {
            Log.exception(e);
        }
        return null;
    }

    // Sends a voice message by file URL (messageRequest goes as fileUrl) to a number, with
    // scheduledTime as its scheduledDate. Returns null only when the call failed or timed out. An
    // empty answer gives a blank response object instead.
    public GSMVoiceMessageResponse sendGSMVoiceMessage(final String receiverNumber, final String messageRequest, final String duration, final String scheduledTime, final String domainName) {
        GSMVoiceMessageResponse voiceMessageResponse = null;
        try {
            RequestFuture<String> future = RequestFuture.newFuture();
            WebserviceManager.MyStringRequest request = new WebserviceManager.MyStringRequest(Request.Method.POST, sendGSMVoiceMessage, future, future) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = getCommonParameters();
                    params.put("receiverNumber", receiverNumber);
                    params.put("domainName", domainName);
                    params.put("fileUrl", messageRequest);
                    params.put("duration", duration);
                    params.put("scheduledDate", scheduledTime);
                    return params;
                }
            };
            WebserviceManager.getInstance(WebserviceController.this).addToRequestQueue(request, true);
            String response = future.get(60, TimeUnit.SECONDS);
            voiceMessageResponse = new GSMVoiceMessageResponse();
            if (!response.equals("")) {
                Gson gson = new Gson();
                voiceMessageResponse = gson.fromJson(response, GSMVoiceMessageResponse.class);
                // A returned balance updates only the in-memory account; it is not stored and no
                // one is notified.
                if (voiceMessageResponse.balance != null)
                    UserProfile.loggedInAccount.balance = voiceMessageResponse.balance;
            }
            return voiceMessageResponse;
        } catch (Exception e) {
            Log.exception(e);
        }
        return null;
    }

    // Asks the server which login method to use. Only device fields are sent, since no signing
    // fields are used. Waits 20 s, not 60. Returns null when there is no usable answer (including
    // the text "null" or a parse failure) and a response with id "-2" on a timeout.
    public WebservicesResponse CheckLoginMethodWebservice() {
        WebservicesResponse webservicesResponse = null;
        try {
            RequestFuture<String> future = RequestFuture.newFuture();
            WebserviceManager.MyStringRequest request = new WebserviceManager.MyStringRequest(Request.Method.POST, loginMethod, future, future) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("deviceId", UserController.getInstance().getDeviceSerialNumber());
                    params.put("deviceType", "android");
                    params.put("currentVersion", getCurrentVersion());
                    params.put("lang", AndroidUtilities.getCurrentLang());
                    return params;
                }
            };
            WebserviceManager.getInstance(WebserviceController.this).addToRequestQueue(request, true);
            String response = future.get(20, TimeUnit.SECONDS);
            if (response != null && !response.equals("null")) {
                try {
                    webservicesResponse = gson.fromJson(response, WebservicesResponse.class);
                } catch (Exception ex) {
                    Log.exception(ex);
                }
            }
        } catch (Exception e) {
            Log.exception(e);
            if(e instanceof TimeoutException) {
                webservicesResponse = new WebservicesResponse();
                webservicesResponse.id = "-2";
            }
        }
        android.util.Log.d("LoginMethod Response", webservicesResponse != null ? webservicesResponse.toString() : "");
        return webservicesResponse;

    }

    // Starts a login for a number with SMS as the preferred method. Only the id of the answer is
    // copied into the returned object: -1 when the body is empty or the call fails, -2 on a
    // timeout.
    public WebservicesResponse newLogin(final String mobileNumber) {
        WebservicesResponse webservicesResponse = new WebservicesResponse();
        webservicesResponse.id = "-1";
        try {
            RequestFuture<String> future = RequestFuture.newFuture();
            WebserviceManager.MyStringRequest request = new WebserviceManager.MyStringRequest(Request.Method.POST, logInURL, future, future) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("mobileNumber", mobileNumber);
                    params.put("deviceId", UserController.getInstance().getDeviceSerialNumber());
                    params.put("deviceType", "android");
                    params.put("preferredMethod", "SMS");
                    params.put("currentVersion", getCurrentVersion());
                    params.put("lang", AndroidUtilities.getCurrentLang());
                    return params;
                }
            };
            WebserviceManager.getInstance(WebserviceController.this).addToRequestQueue(request, true);
            String response = future.get(60, TimeUnit.SECONDS);
            android.util.Log.d("Login Response", response);
            if (!response.equals("")) {
                webservicesResponse.id = gson.fromJson(response, WebservicesResponse.class).id;
            }
        } catch (Exception e) {
            Log.exception(e);
            if(e instanceof TimeoutException) {
                android.util.Log.d("Login Response", "With exception" + e);
                webservicesResponse.id = "-2";
            }
        }

        android.util.Log.d("Login Response", webservicesResponse.toString());
        return webservicesResponse;
    }

    public ArrayList<Announcement> getAllAnnouncements() {
        ArrayList<Announcement> result = new ArrayList<>();
        try {
            RequestFuture<String> future = RequestFuture.newFuture();
            WebserviceManager.MyStringRequest request = new WebserviceManager.MyStringRequest(Request.Method.POST, getAllAnnouncements, future, future) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = getCommonParameters();
                    return params;
                }
            };
            WebserviceManager.getInstance(this).addToRequestQueue(request, true);
            String response = future.get(60, TimeUnit.SECONDS);
            // The literal text "null" counts as no announcements.
            if (response != null && !response.equals("null")) {
                AnnouncementResponse webservicesResponse = gson.fromJson(response, AnnouncementResponse.class);
                // If the parse gives null, reading value throws, and the empty list is returned.
                result = AnnouncementResponse.convertToModelObject(webservicesResponse.value);

            }
        } catch (Exception e) {
            Log.exception(e);
        }
        return result;
    }

    // Marks an announcement as seen. On failure, or on a "null" answer, the blank response built
    // above comes back with no id set here.
    public WebservicesResponse seenAnnouncements(final String announcementId) {
        WebservicesResponse webservicesResponse = new WebservicesResponse();
        try {
            RequestFuture<String> future = RequestFuture.newFuture();
            WebserviceManager.MyStringRequest request = new WebserviceManager.MyStringRequest(Request.Method.POST, seenAnnouncement, future, future) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = getCommonParameters();
                    params.put("announcementId", announcementId);
                    return params;
                }
            };
            WebserviceManager.getInstance(this).addToRequestQueue(request, true);
            String response = future.get(60, TimeUnit.SECONDS);
            if (response != null && !response.equals("null")) {
                webservicesResponse = gson.fromJson(response, WebservicesResponse.class);
            }
        } catch (Exception e) {
            Log.exception(e);
        }
        return webservicesResponse;
    }

    // Same flow as seenAnnouncements, recording a click on the announcement's call to action.
    public WebservicesResponse callToActionClicked(final String announcementId) {
        WebservicesResponse webservicesResponse = new WebservicesResponse();
        try {
            RequestFuture<String> future = RequestFuture.newFuture();
            WebserviceManager.MyStringRequest request = new WebserviceManager.MyStringRequest(Request.Method.POST, callToActionClickedAnnouncement, future, future) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = getCommonParameters();
                    params.put("announcementId", announcementId);
                    return params;
                }
            };
            WebserviceManager.getInstance(this).addToRequestQueue(request, true);
            String response = future.get(60, TimeUnit.SECONDS);
            if (response != null && !response.equals("null")) {
                webservicesResponse = gson.fromJson(response, WebservicesResponse.class);
            }
        } catch (Exception e) {
            Log.exception(e);
        }
        return webservicesResponse;
    }


    // Posts the token as idToken, with only device data, to the Google verify endpoint.
    // mobileNumber and countryCode are not sent; verifyLogin uses them only to fill the account
    // after an answer of "0".
    LoginVerifyResponse fireBaseLogin(final String token, final String mobileNumber, final String countryCode) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", UserController.getInstance().getDeviceSerialNumber());
        params.put("deviceType", "android");
        params.put("idToken", token);
        params.put("currentVersion", getCurrentVersion());
        params.put("lang" , AndroidUtilities.getCurrentLang());
        return verifyLogin(fireBaseVerifyLogin, params, mobileNumber, countryCode);
    }

    /**
     * Posts a login verification (a PIN, a Firebase or an Account Kit token) to url; a "0" answer
     * logs the account in, any other is logged as a failed login. The id is "-1" when no answer can
     * be read and "-2" when the request timed out.
     */
    private LoginVerifyResponse verifyLogin(String url, Map<String, String> params, String mobileNumber, String countryCode) {
        // Starts as -1, so an empty body returns failure without touching the account.
        LoginVerifyResponse response = new LoginVerifyResponse();
        response.id = "-1";
        try {
            RequestFuture<String> future = RequestFuture.newFuture();
            WebserviceManager.MyStringRequest request = new WebserviceManager.MyStringRequest(Request.Method.POST, url, future, future) {
                @Override
                protected Map<String, String> getParams() {
                    // The caller's map is sent as is; no signing fields are added here.
                    return params;
                }
            };
            WebserviceManager.getInstance(this).addToRequestQueue(request, true);
            String verifyResponse = future.get(60, TimeUnit.SECONDS);
            if (!verifyResponse.equals("")) {
                response = gson.fromJson(verifyResponse, LoginVerifyResponse.class);
                // Id 0 builds the logged-in account from this answer, and any other id logs a
                // Failed login. An empty body does neither.
                if (response.id.equals("0")) {
                    getVerifyLoginData(mobileNumber, response, countryCode);
                } else {
                    logLoginStatus("Failed", "-1", mobileNumber);
                }
            }
        } catch (Exception e) {
            Log.exception(e);
            if(e instanceof TimeoutException) {
                // Only a TimeoutException sets -2, which lands on the pre-built response. After a
                // later failure, the parsed answer is what comes back.
                response.id = "-2";
            }
        }
        return response;
    }

    /**
     * A phone number that Account Kit verified, its token sent to the web services
     * (verifyAccountKitLogin) to be checked; a "0" answer logs the account in as the PIN login does.
     */
    public LoginVerifyResponse VerifyAccountKitLogin(final String accessToken, final String mobileNumber, final String countryCode, final String accountKitId) {
        Map<String, String> params = new HashMap<>();
        params.put("mobileNumber", mobileNumber);
        params.put("deviceId", UserController.getInstance().getDeviceSerialNumber());
        params.put("deviceType", "android");
        params.put("accessToken", accessToken);
        params.put("accountKitId", accountKitId);
        params.put("currentVersion", getCurrentVersion());
        params.put("lang" , AndroidUtilities.getCurrentLang());
        return verifyLogin(host + "webservices/verifyAccountKitLogin", params, mobileNumber, countryCode);
    }

    LoginVerifyResponse LoginVerify(String mobileNumber, String countryCode, final String verificationCode) {
        Map<String, String> params = new HashMap<>();
        params.put("mobileNumber", mobileNumber);
        params.put("deviceId", UserController.getInstance().getDeviceSerialNumber());
        params.put("deviceType", "android");
        // The verification code goes as pinCode, and the shared verifyLogin does the rest.
        params.put("pinCode", verificationCode);
        params.put("currentVersion", getCurrentVersion());
        params.put("lang" , AndroidUtilities.getCurrentLang());
        LoginVerifyResponse response = verifyLogin(verifyLogInURL, params, mobileNumber, countryCode);

        android.util.Log.d("VerifyLogin Response", response.toString());
        return response;
    }

    // Replaces any earlier account with a new one built from the verify answer. Every later
    // getCommonParameters call signs with the number and password set here.
    private void getVerifyLoginData(String mobileNumber, LoginVerifyResponse response, String countryCode) {
        //create the account for the UI
        UserProfile.loggedInAccount = new UserProfile();
        // newUser "0" is the only case that copies name, email, referral and notification flag.
        // Any other value leaves them unset on the new account.
        if (response.newUser.equals("0")) {
            UserProfile.loggedInAccount.userName = response.fullName;
            UserProfile.loggedInAccount.email = response.email;
            // Only hasReferral "1" gives true; any other value gives false.
            UserProfile.loggedInAccount.referralTaken = response.hasReferral.equals("1") ? true : false;
            UserProfile.loggedInAccount.notificationFlag = response.notificationsFlag;
        }
        // Stored with the "sf" prefix, which the event and country-lookup paths strip again.
        UserProfile.loggedInAccount.userNumber = "sf" + mobileNumber;
        UserProfile.loggedInAccount.active = true;
        UserProfile.loggedInAccount.balance = response.balance;
        UserProfile.loggedInAccount.password = response.password;
        UserProfile.loggedInAccount.currency = response.currency;
        UserProfile.loggedInAccount.pushNotification = response.getNotificationStatus(response.pushNotification);
        UserProfile.loggedInAccount.otherProductsNotification = response.getNotificationStatus(response.otherProductsNotification);
        UserProfile.loggedInAccount.textNotification = response.getNotificationStatus(response.textNotification);
        UserProfile.loggedInAccount.emailNotification = response.getNotificationStatus(response.emailNotification);
        UserProfile.loggedInAccount.blablaNotification = response.getNotificationStatus(response.connectNotification);

        // Must be set before logLoginStatus, which parses it as an int to get the ISO code.
        UserProfile.loggedInAccount.countryCode = countryCode;
        BlaBlaService.userCountryCode = countryCode;
        // The stored account's returned id becomes its id.
        UserProfile.loggedInAccount.id = UserController.getInstance().updateAccountOrAddIfNotFound(UserProfile.loggedInAccount);
        MoEngageGateway.getInstance().addUserTracker(UserProfile.loggedInAccount);

        // Runs after the account is filled and stored, so the event reads the new currency, number
        // and country code.
        logLoginStatus("Success", response.newUser, mobileNumber);

        UserController.getInstance().getCurrencySign();
        UserController.getInstance().registerDeviceIdForNotification();
        setSuccessLogin();
    }

    // Every request hands this controller to WebserviceManager.getInstance as its
    // WebserviceControllerListener. This callback forwards the old-version flag to the listener
    // set through setOldVersionListener, and drops it when none is set.
    @Override
    public void onReceiveOldVersion(boolean isOldVersion) {
        if (oldVersionListener != null) {
            oldVersionListener.OnReceiveOldVersion(isOldVersion);
        }
    }

    // The country test uses mobileNumber, but the name comes from the logged-in account's number.
    // After getVerifyLoginData these are the same number apart from "sf". When no country matches,
    // the number itself is logged as the country.
    private void logLoginStatus(String status, String newUser, String mobileNumber) {
        int codeCountry = CountryCode.getInstance().getCountryNameByPhoneNumber(mobileNumber);
        String loginCountry = codeCountry == -1 ? UserProfile.loggedInAccount.userNumber.replace("sf", "") : AndroidUtilities.getEnglishResources(BlaBlaApplication.getInstance()).getString(CountryCode.getInstance().getCountryNameByPhoneNumber(UserProfile.loggedInAccount.userNumber.replace("sf", "")));
        Bundle data = new Bundle();
        // Failed logins carry no NewAccount or Currency, and verifyLogin always passes "-1" as
        // newUser for them. For successes, newUser "0" gives NewAccount false; anything else gives
        // true and also sends the NewAccount event.
        if (!status.equals("Failed")) {
            if (newUser.equals("0")) {
                data.putBoolean("NewAccount", false);
            } else {
                AppsFlyerEvents.INSTANCE.logEvent("NewAccount");
                data.putBoolean("NewAccount", true);
            }
            data.putString("Currency", UserProfile.loggedInAccount.currency);
        }
        data.putString("LoginStatus", status);
        data.putString("Language", Locale.getDefault().getLanguage());
        data.putString("LoginCountry", loginCountry);
        data.putString("LoginCountryISO", CountryCode.getInstance().getISO(Integer.parseInt(UserProfile.loggedInAccount.countryCode)).toLowerCase());
        data.putString("MobileNumber", mobileNumber);
        BlaBlaHome.logFireBaseEvent("Login", data);
        BlaBlaHome.logFacebookEvent("Login", data);
        MoEngageGateway.getInstance().logEvent("Login", data);
        // Only a successful login also sends the fb_mobile_complete_registration event.
        if (status.equals("Success")) {
            BlaBlaHome.logFacebookEvent("fb_mobile_complete_registration", data);
        }
    }

    // Called last in getVerifyLoginData, after the account is stored and push registration is
    // started.
    private void setSuccessLogin() {
        Bundle data = new Bundle();
        data.putString("language", AndroidUtilities.getCurrentLang());
        AppsFlyerEvents.INSTANCE.logEvent("LoginSuccess");
        BlaBlaHome.logFireBaseEvent("LoginSuccess", data);
        MoEngageGateway.getInstance().logEvent("LoginSuccess", data);
    }

    // The future is never read, so the server's answer and any Volley error are ignored. Only
    // failures while building or queuing are logged.
    void registerPushDeviceId(final String pushToken) {
        try {
            RequestFuture<String> future = RequestFuture.newFuture();
            WebserviceManager.MyStringRequest request = new WebserviceManager.MyStringRequest(Request.Method.POST, registerPushDeviceId, future, future) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = getCommonParameters();
                    params.put("pushDeviceId",pushToken);
                    return params;
                }
            };
            WebserviceManager.getInstance(WebserviceController.this).addToRequestQueue(request, true);
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    // Holder for the single instance; getInstance is its only reader.
    private static class Loader {
        static final WebserviceController INSTANCE = new WebserviceController();
    }

}
