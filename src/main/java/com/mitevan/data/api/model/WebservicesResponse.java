/*
 * Plain holder of id, message, description, value and currency strings.
 */
package com.mitevan.data.api.model;

public class WebservicesResponse {
    public String id;
    public String message;
    public String description;
    public String value;
    public String currency;
}
