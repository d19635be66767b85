/*
 * Singleton that saves each outgoing payment as a local Transaction before calling
 * WebserviceController. It sends the new row id as the reference id. The WebserviceListener
 * responses carry that id back, and the matching row gets status 3 on success or 2 otherwise.
 * Balance updates store the transaction, write the new balance to the logged-in profile, and hand
 * the transaction to each registered TransactionListener.
 */
package com.mitevan.controller;

import android.os.Bundle;

import com.mitevan.data.api.model.AccountInfoResponse;
import com.mitevan.data.api.model.WebservicesResponse;
import com.mitevan.data.room.model.Transaction;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.utilities.BillingUtilities.GoogleBillingUtilities.Purchase;
import com.mitevan.utilities.Log;
import com.mitevan.view.BlaBlaHome;

import java.util.ArrayList;
import java.util.Date;

public class TransactionsController implements WebserviceListener {

    /**
     * Created lazily inside the synchronized getInstance.
     */
    private static TransactionsController transactionsController = null;
    /**
     * Holds no duplicates, because add checks contains. The balance callbacks iterate it by index.
     */
    private ArrayList<TransactionListener> listeners = new ArrayList<>();

    private TransactionsController() {
        // Registering here means the singleton receives webservice responses from its first
        // getInstance on.
        WebserviceController.getInstance().addWebServiceViewListener(this);
    }

    public static synchronized TransactionsController getInstance() {
        if (transactionsController == null) {
            transactionsController = new TransactionsController();
        }
        return transactionsController;
    }

    public void addTransactionlistener(TransactionListener transactionListener) {
        if (!listeners.contains(transactionListener)) {
            listeners.add(transactionListener);
        }
    }

    public void removeTransactionlistener(TransactionListener transactionListener) {
        listeners.remove(transactionListener);
    }

    //calling webservice methods

    public void transferBlaBlaBalance(String number, String transferAmount) {

        // The row is inserted first so its generated id can go out as the reference id. The
        // response handler finds the row by that id.
        Transaction transaction = new Transaction(null, UserProfile.loggedInAccount.id, new Date(), transferAmount, number, 5, 1, -2, -2, -2, null, null);
        // insert returns a long, which is narrowed to int.
        transaction.id = (int) transaction.insert();
        WebserviceController.getInstance().sendBlaBlaCredit(number, transferAmount, String.valueOf(transaction.id));
    }

    public void makeTopup(String operatorCode, String contact, String amount, String productDescription, int productId, int productTypeId, String amountCurrencyCode, String extraInfo) {
        // A null or empty amount records and sends nothing. A non-integer amount such as "10.5"
        // makes Integer.parseInt throw before any insert.
        if (amount != null && !amount.isEmpty()) {
            Transaction transaction = new Transaction(null, UserProfile.loggedInAccount.id, new Date(), productDescription, contact, 4, 1, productId, productTypeId, Integer.parseInt(amount), amountCurrencyCode, extraInfo);
            transaction.id = (int) transaction.insert();
            WebserviceController.getInstance().makeTopup(operatorCode, amount, contact, String.valueOf(transaction.id));
        }
    }

    public void makePurchase(Double price, Bundle extras, Purchase purchase) {
        // Keyed on the order id, so a purchase already stored is neither recorded nor sent again.
        if (!Transaction.transactionExists(purchase.getOrderId())) {
            // substring(2) drops the first two characters, so a userNumber of "441234" is stored
            // as "1234".
            Transaction transaction = new Transaction(purchase.getOrderId(), UserProfile.loggedInAccount.id, new Date(purchase.getPurchaseTime()), purchase.getSku(), UserProfile.loggedInAccount.userNumber.substring(2), 7, 1, -1, -1, -1, "", "");
            transaction.dataSignature = purchase.getSignature();
            transaction.purchaseData = purchase.getOriginalJson();
            transaction.id = (int) transaction.insert();
            // An empty BlaBlaHome.bundleId sends a plain purchase; otherwise a bundle purchase for
            // that id is sent.
            if (BlaBlaHome.bundleId.isEmpty()) {
                WebserviceController.getInstance().makePurchase(price, extras, purchase, purchase.getOriginalJson(), purchase.getSignature(), String.valueOf(transaction.id));
            } else {
                WebserviceController.getInstance().makeBundlePurchase(purchase.getOriginalJson(), purchase.getSignature(), String.valueOf(transaction.id), BlaBlaHome.bundleId);
            }
        }
    }

    public void makeSubscription(final com.android.billingclient.api.Purchase purchase, String bundleId) {

        // Stores bundleId on the new row so the one-argument overload can resend later. A purchase
        // already stored is skipped.
        if (Transaction.getByTransactionId(purchase.getOrderId()) == null) {
            // Only the first product id of the purchase is recorded.
            Transaction transaction = new Transaction(purchase.getOrderId(), UserProfile.loggedInAccount.id, new Date(purchase.getPurchaseTime()), purchase.getProducts().get(0),
                    UserProfile.loggedInAccount.userNumber.substring(2), 7, 1, -1, -1, -1, "", "");
            transaction.dataSignature = purchase.getSignature();
            transaction.purchaseData = purchase.getOriginalJson();
            transaction.bundleId = bundleId;
            transaction.id = (int) transaction.insert();
            WebserviceController.getInstance().makeBundleSubscription(purchase, purchase.getOriginalJson(), purchase.getSignature(), String.valueOf(transaction.id), bundleId);
        }
    }

    /**
     * Resends a subscription that is already stored, using its saved row id and bundleId. When no
     * row exists it does nothing, so the overload above must have run first.
     */
    public void makeSubscription(final com.android.billingclient.api.Purchase purchase) {

        Transaction transaction = Transaction.getByTransactionId(purchase.getOrderId());
        if (transaction != null) {
            WebserviceController.getInstance().makeBundleSubscription(purchase, purchase.getOriginalJson(), purchase.getSignature(), String.valueOf(transaction.id), transaction.bundleId);
        }
    }

    //Listeners Implementations

    @Override
    public void OnReceiveTopupResponse(WebservicesResponse response, Object referenceId) {

        // The reference must be the String row id sent earlier; any other type fails the cast.
        String tId = (String) referenceId;
        Transaction transaction = Transaction.getTransactionById(tId);
        transaction.id = Integer.parseInt(tId);
        // A null response or any id other than "0" marks the row 2. On success the response value
        // is stored as transactionID.
        if (response != null && response.id.equals("0")) {
            transaction.status = 3;
            transaction.transactionID = response.value;
        } else {
            transaction.status = 2;
        }
        transaction.update();
    }

    @Override
    public void OnReceiveBlaBlaTopupResponse(WebservicesResponse response, Object referenceId) {
        Transaction transaction = Transaction.getTransactionById((String) referenceId);
        // Success only when response.id is "0". Any other id marks the row 2.
        if (response.id.equals("0")) {

            transaction.status = 3;
            transaction.transactionID = response.value;
        } else {
            transaction.status = 2;
        }
        transaction.update();
    }

    @Override
    public void OnReceiveInAppPurchaseResponse(int responseCode, String referenceId) {
        // Any exception, including a missing row, is logged rather than thrown to the caller.
        try {

            Transaction transaction = Transaction.getTransactionById(referenceId);
            if (responseCode == 0) {
                transaction.status = 3;
            } else {
                transaction.status = 2;
            }
            transaction.update();
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    /**
     * The transaction comes in unsaved, and insert gives it an id before the listeners see it.
     */
    public void onReceiveBlaBlaBalance(final Transaction transaction, String newBalance) {
        transaction.id = (int) transaction.insert();
        UserProfile.loggedInAccount.balance = newBalance;
        UserProfile.loggedInAccount.updateUserProfile();
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onReceiveBlaBlaBalance(transaction);
        }
    }

    /**
     * Deletion failures are logged and ignored. The transaction is then inserted again, and its id
     * is set to the value insert returns.
     */
    public void onReceiveRechageBalance(final Transaction transaction, String newBalance) {
        try {
            transaction.delete();
        } catch (Exception e) {
            Log.exception(e);
        }
        transaction.id = (int) transaction.insert();
        UserProfile.loggedInAccount.balance = newBalance;
        UserProfile.loggedInAccount.updateUserProfile();
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onReceiveRechargeBalance(transaction);
        }
    }

    @Override
    public void OnReceiveCountriesResponse() {

    }

    @Override
    public void OnReceiveRateResponse() {

    }

    @Override
    public void OnReceiveProductsResponse() {

    }

    @Override
    public void OnReceiveOperatorsResponse() {

    }

    @Override
    public void OnReceiveBalanceResponse(String newBalance) {

    }

    @Override
    public void OnReceiveUpdateInfoResponse() {

    }

    @Override
    public void OnReceiveAccountInfoResponse(AccountInfoResponse.Info info) {

    }
}
