package com.mitevan.data.api.model;

/**
 * Server reply to login verification; flag fields arrive as strings.
 */
public class LoginVerifyResponse {

    public String id;
    public String password;

    public String fullName;
    public String email;
    public String currency;
    public String balance;

    public String hasReferral;

    public String connectNotification;
    public String emailNotification;
    public String pushNotification;
    public String otherProductsNotification;
    public String textNotification;

    public String newUser;
    public String message;

    public boolean notificationsFlag;

    public LoginVerifyResponse() {
    }

    /**
     * Maps "NOT_ASSIGNED" and "FALSE" to "false" and any other value to "true"; a null status
     * throws.
     */
    public String getNotificationStatus(String status) {
        return status.equals("NOT_ASSIGNED") || status.equals("FALSE") ? "false" : "true";
    }

}
