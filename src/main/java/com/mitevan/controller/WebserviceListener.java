/*
 * Callbacks for the outcome of web service calls. They cover top-ups, with the transaction details
 * the caller passed along, the balance, in-app purchase status with its message, and account info.
 * They also signal finished updates of info, operators, countries, products and rates.
 */
package com.mitevan.controller;

import com.mitevan.data.api.model.AccountInfoResponse;
import com.mitevan.data.api.model.WebservicesResponse;

/**
 * This Interface Use to define methods to return results.
 */
public interface WebserviceListener {

    void OnReceiveTopupResponse(WebservicesResponse webservicesResponse, Object transactionDetails);

    void OnReceiveBlaBlaTopupResponse(WebservicesResponse webservicesResponse, Object transactionDetails);

    void OnReceiveBalanceResponse(String balance);

    void OnReceiveInAppPurchaseResponse(int status, String success_message);

    void OnReceiveAccountInfoResponse(AccountInfoResponse.Info balance);

    void OnReceiveUpdateInfoResponse();

    void OnReceiveOperatorsResponse();

    void OnReceiveCountriesResponse();

    void OnReceiveProductsResponse();

    void OnReceiveRateResponse();
}
