/*
 * Plain holder of id, currency and balance strings.
 */
package com.mitevan.data.api.model;

public class InAppPurchaseResponse {

    public String id;
    public String currency;
    public String balance;

}
