/*
 * Flat storage shape for Transaction, holding id, status and date directly, with the same -2
 * defaults so unset ids read the same on both sides.
 */
package com.mitevan.data.room.model;

import java.util.Date;

public class TransactionEntity {
    public int id;
    public String transactionID;
    public int userID;
    public String amount;
    public String beneficiary;
    public int type;
    public String countryName;
    public String operatorName;
    public int status;
    public Date date;
    public int countryId = -2;
    public int operatorId = -2;
    public int productId = -2;
    public String purchaseData;
    public String dataSignature;
    public String bundleId;

}
