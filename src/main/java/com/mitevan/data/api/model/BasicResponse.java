/*
 * Carries the id and message fields that AccountInfoResponse inherits.
 */
package com.mitevan.data.api.model;

public class BasicResponse {
    public String id;
    public String message;

}
