/*
 * Registers this abstract base controller with the shared WebserviceController when its view is
 * attached and removes it when detached, so it is a listener only between those two calls. Each
 * WebserviceListener callback has an empty body, so subclasses override only the responses they
 * need and leave the rest as no-ops.
 */
package com.mitevan.view;

import android.view.View;

import com.mitevan.controller.WebserviceController;
import com.mitevan.controller.WebserviceListener;
import com.mitevan.data.api.model.AccountInfoResponse;
import com.mitevan.data.api.model.WebservicesResponse;
import com.mitevan.view.common.base.BaseController;

public abstract class FragmentWebService extends BaseController implements WebserviceListener {

    protected FragmentWebService() {
    }

    @Override protected void onAttach(View view) {
        super.onAttach(view);
        // This runs after super.onAttach and is paired with the removal in onDetach; without that
        // removal, the singleton would keep this controller in its listeners after the view is
        // gone.
        WebserviceController.getInstance().addWebServiceViewListener(this);
    }

    @Override protected void onDetach(View view) {
        super.onDetach(view);
        WebserviceController.getInstance().removeWebServiceViewListener(this);
    }

    /**
     * Empty by default; subclasses that react to web-service results override it.
     */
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
