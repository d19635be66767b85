/*
 * Registers in onStart, as a WebserviceController listener and as a NotificationCenter observer
 * for three ids, and removes the same registrations in onStop. didReceivedNotification turns each
 * API-model entry into the view-model TopUpAdapterArray and calls the list overload that matches
 * the id. These list overloads are separate from the no-argument WebserviceListener callbacks of
 * the same names, so a subclass must match the signature it means to override.
 */
package com.mitevan.view;

import com.mitevan.controller.WebserviceController;
import com.mitevan.controller.WebserviceListener;
import com.mitevan.data.api.model.AccountInfoResponse;
import com.mitevan.data.api.model.WebservicesResponse;
import com.mitevan.model.TopUpAdapterArray;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.view.wallet.topup.NotificationCenterArraysObject;

import java.util.ArrayList;

/**
 * The Fragment form of {@link FragmentWebService}, the base that the old wallet and top-up fragments
 * (WalletFragment, TopUpCountries/Operators/ProductsFragment, TopUpcontactFragment, TransferFragement)
 * are written against. Like it, it listens for web service results only while its screen is
 * shown (started: not while stopped or covered in the back stack), and hands the
 * countries, operators and products that WebserviceController posts to the NotificationCenter on
 * as lists (null when the request failed). Every callback is a no-op, so subclasses override just
 * the ones they need.
 */
public abstract class WebServiceFragment extends BaseFragment implements WebserviceListener, NotificationCenter.NotificationCenterDelegate {

    /** Passed to the host when the screen pops itself; these screens are never bottom sheets. */
    public boolean isBottomSheet = false;

    @Override public void onStart() {
        super.onStart();
        // Every registration here has its removal in onStop; an id added here without a matching
        // removal there would keep reaching a stopped screen.
        WebserviceController.getInstance().addWebServiceViewListener(this);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didReceivedCountries);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didReceivedOperators);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didReceivedProducts);
    }

    @Override public void onStop() {
        super.onStop();
        // Mirrors onStart, so once stopped the screen gets neither web service results nor the
        // three notifications.
        WebserviceController.getInstance().removeWebServiceViewListener(this);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didReceivedCountries);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didReceivedOperators);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didReceivedProducts);
    }

    /** args[0] tells whether the request succeeded; args[1] then wraps the entries. */
    @Override public void didReceivedNotification(int id, Object... args) {
        ArrayList<TopUpAdapterArray> entries = null;
        // args[0] is unboxed, so it must be a Boolean; each item of args[1] must be the API-model
        // TopUpAdapterArray, or the cast below throws.
        if ((boolean) args[0]) {
            entries = new ArrayList<>();
            for (Object item : ((NotificationCenterArraysObject) args[1]).arrayList) {
                // The API type is fully qualified because the imported TopUpAdapterArray is the
                // view-model class with the same simple name.
                com.mitevan.data.api.model.TopUpAdapterArray received = (com.mitevan.data.api.model.TopUpAdapterArray) item;
                // Only id, number, name, sellingPrice and localAmount are copied; every other
                // field of the new entry keeps its default.
                TopUpAdapterArray entry = new TopUpAdapterArray();
                entry.id = received.id;
                entry.number = received.number;
                entry.name = received.name;
                entry.sellingPrice = received.sellingPrice;
                entry.localAmount = received.localAmount;
                entries.add(entry);
            }
        }
        // For example, a successful countries result of three items reaches
        // OnReceiveCountriesResponse as a list of three; an id other than these three is converted
        // and then dropped.
        if (id == NotificationCenter.didReceivedCountries) OnReceiveCountriesResponse(entries);
        else if (id == NotificationCenter.didReceivedOperators) OnReceiveOperatorsResponse(entries);
        else if (id == NotificationCenter.didReceivedProducts) OnReceiveProductsResponse(entries);
    }

    /**
     * Overridden by screens that want the converted lists; the empty body ignores them.
     */
    public void OnReceiveCountriesResponse(ArrayList<TopUpAdapterArray> countries) {
    }

    public void OnReceiveOperatorsResponse(ArrayList<TopUpAdapterArray> operators) {
    }

    public void OnReceiveProductsResponse(ArrayList<TopUpAdapterArray> products) {
    }

    @Override public void OnReceiveUpdateInfoResponse() {
    }

    @Override public void OnReceiveCountriesResponse() {
    }

    @Override public void OnReceiveOperatorsResponse() {
    }

    @Override public void OnReceiveProductsResponse() {
    }

    @Override public void OnReceiveRateResponse() {
    }

    @Override public void OnReceiveTopupResponse(WebservicesResponse response, Object responseMessage) {
    }

    @Override public void OnReceiveBlaBlaTopupResponse(WebservicesResponse response, Object responseMessage) {
    }

    @Override public void OnReceiveAccountInfoResponse(AccountInfoResponse.Info info) {
    }

    @Override public void OnReceiveBalanceResponse(String value) {
    }

    @Override public void OnReceiveInAppPurchaseResponse(int productType, String orderId) {
    }
}
