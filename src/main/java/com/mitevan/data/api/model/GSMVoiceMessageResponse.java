/*
 * Plain holder of id, value, currency, balance and description strings.
 */
package com.mitevan.data.api.model;

public class GSMVoiceMessageResponse {

    public String id;
    public String value;
    public String currency;
    public String balance;
    public String description;
}
