/*
 * Holds an account payload beside the id and message inherited from BasicResponse. Its value nests
 * Info, which carries profile, notification, balance and referral strings plus a list of
 * CallBundle entries; every field is a String except the three long fields in CallBundle.
 */
package com.mitevan.data.api.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AccountInfoResponse extends BasicResponse implements Serializable {

    public Info value;


    public static class Info {

        public String fullName;
        public String email;
        public String address;
        public String city;

        public String connectNotification;
        public String emailNotification;
        public String pushNotification;
        public String otherProductsNotification;
        public String textNotification;

        public String showAds;
        public String balance;
        public String currency;

        public String hasReferral;
        public Referral referral;
        public ArrayList<CallBundle> bundles;
    }

    public static class Referral {
        public String referralCode;
        public String rewardValue;
    }

    public static class CallBundle {
        public String bundleId;
        public String name;
        public String calls;
        public String miniCalls;
        public String description;
        public String remainingCalls;
        public String remainingMiniCalls;
        public String countryISO;
        public long subscriptionDate;
        public long expiredDate;
        public String paymentGatWay;
        public String subscriptionId;
        /**
         * Unlike the long date fields, this is a String, the same type
         * ActiveBundleDao.updateByIdcancelDate takes for cancellationDate.
         */
        public String cancellationDate;
        public long currentServerDate;
    }


}
