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
     * Keeps "NOT_ASSIGNED", so the login flow can ask for the marketing consents still unset; maps
     * "FALSE" to "false" and any other value to "true". A null status throws.
     */
    public String getNotificationStatus(String status) {
        return status.equals("NOT_ASSIGNED") ? status : status.equals("FALSE") ? "false" : "true";
    }

}
