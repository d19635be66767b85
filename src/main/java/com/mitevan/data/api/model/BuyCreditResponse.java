/*
 * Plain field holder for id, message, description and balance strings.
 */
package com.mitevan.data.api.model;

public class BuyCreditResponse {
    public String id;
    public String message;
    public String description;
    public String balance;
}
