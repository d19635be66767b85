/*
 * Maps rows of the transactions SQLite table to Transactions objects and back, and runs queries
 * and deletes limited to the account held in UserProfile.loggedInAccount. Reads go from a cursor
 * row into ContentValues and then through the ContentValues constructor. Writes go through
 * getContentValues into insert or update on the DataBaseCreator singleton. Sentinel values mark
 * fields that are not set: null strings, zero userID, type and status, and -2 for the operator,
 * country and product ids. The id, date and status fields are not declared here, so they come from
 * Recent or its ancestors.
 */
package com.mitevan.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.mitevan.utilities.Log;

import java.util.ArrayList;
import java.util.Date;

public class Transactions extends Recent {
    /**
     * Type codes for the type column; getPendingPurchased writes the value 7 (TYPE_PURCHASE)
     * straight into its SQL instead of using this constant.
     */
    public static final int TYPE_INTERNATIONAL_TOPUP = 4;
    public static final int TYPE_BLABLA_TOPUP = 5;
    public static final int TYPE_VOUCHER = 6;
    public static final int TYPE_PURCHASE = 7;
    public static final int RECEIVE_BLABLA_BALANCE = 8;


    /**
     * Status codes for the status column; getPendingPurchased writes the value 1 (STATUS_PENDING)
     * straight into its SQL.
     */
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_FAILED = 2;
    public static final int STATUS_SUCCESS = 3;

    public static final String TRANSACTIONS_TABLE_NAME = "transactions";
    public static final String FIELD_ID = "_id";
    public static final String FIELD_TRANSACTION_ID = "transaction_id";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_STATUS = "status";
    public static final String FIELD_AMOUNT = "amount";
    public static final String FIELD_BENEFICIARY = "beneficiary";
    public static final String FIELD_USER_ID = "user_id";
    public String transactionID;
    public static final String FIELD_COUNTY_ID = "countryId";
    public static final String FIELD_OPERATOR_ID = "operatorId";
    public static final String FIELD_PRODUCT_ID = "productId";
    public static final String FIELD_COUNTY_NAME = "countryName";
    public static final String FIELD_OPERATOR_NAME = "operatorName";
    public static final String FIELD_PURCHASE_DATA = "purchase_data";
    public static final String FIELD_DATA_SIGNATURE = "data_signature";


    /**
     * -2 marks an id that is not set: getContentValues leaves such a field out, and the
     * ContentValues constructor keeps this default when the column holds -2.
     */
    public int countryId = -2;
    public int operatorId = -2;
    public int productId = -2;
    public String countryName;
    public String operatorName;
    public int userID;
    public String amount;
    public int type;
    public String beneficiary;
    public boolean pressed = false;
    public boolean pressedBefore = false;
    public String purchaseData;
    public String dataSignature;


    public Transactions(){
        super();
    }

    /**
     * Builds a transaction from a row copied out of a cursor. The _id, user_id, date, type,
     * status, operatorId, countryId and productId keys must exist with non-null values, because
     * each getAsInteger or getAsLong result is unboxed to a primitive and a null throws
     * NullPointerException.
     */
    public Transactions(ContentValues cv) {
        super();
        int _id = cv.getAsInteger(FIELD_ID);
        if (_id != -1)
            this.id = _id;
        String transactionId = cv.getAsString(FIELD_TRANSACTION_ID);
        if (_id != -1)
            this.transactionID = transactionId;
        // Despite its name, userIdStr holds the integer user id.
        int userIdStr = cv.getAsInteger(FIELD_USER_ID);
        if (userIdStr != -1)
            this.userID = userIdStr;
        long date = cv.getAsLong(FIELD_DATE);
        // The date column stores epoch milliseconds, as written by getContentValues through
        // getTime, so it converts straight back to a Date.
        if (date != -1)
            this.date = new Date(date);
        String amount = cv.getAsString(FIELD_AMOUNT);
        if (amount != null)
            this.amount = amount;
        String beneficiary = cv.getAsString(FIELD_BENEFICIARY);
        if (beneficiary != null)
            this.beneficiary = beneficiary;
        int type = cv.getAsInteger(FIELD_TYPE);
        if (type != -1)
            this.type = type;
        int status = cv.getAsInteger(FIELD_STATUS);
        if (status != -1)
            this.status = status;


        int operatorId = cv.getAsInteger(FIELD_OPERATOR_ID);
        // These checks mirror the -2 sentinel in getContentValues, so an unset id survives a round
        // trip through the database.
        if (operatorId != -2)
            this.operatorId = operatorId;
        int countryId = cv.getAsInteger(FIELD_COUNTY_ID);
        if (countryId != -2)
            this.countryId = countryId;
        int productId = cv.getAsInteger(FIELD_PRODUCT_ID);
        if (productId != -2)
            this.productId = productId;

        String operatorName = cv.getAsString(FIELD_OPERATOR_NAME);
        if (operatorName != null)
            this.operatorName = operatorName;
        String countryName = cv.getAsString(FIELD_COUNTY_NAME);
        if (countryName != null)
            this.countryName = countryName;

        String purchaseData = cv.getAsString(FIELD_PURCHASE_DATA);
        if (purchaseData != null)
            this.purchaseData = purchaseData;

        String dataSignature = cv.getAsString(FIELD_DATA_SIGNATURE);
        if (dataSignature != null)
            this.dataSignature = dataSignature;

    }

    /**
     * Fills every field except id, purchaseData and dataSignature; id keeps whatever Recent sets
     * until insert assigns the new row id.
     */
    public Transactions(String id, int userId, Date date, String amount, String beneficiary, int type, int status, int operatorId, int countryId, int productId, String operatorName, String countryName) {
        super();
        this.transactionID = id;
        this.userID = userId;
        this.date = date;
        this.amount = amount;
        this.beneficiary = beneficiary;
        this.type = type;
        this.status = status;
        this.operatorId = operatorId;
        this.countryId = countryId;
        this.productId = productId;
        this.countryName = countryName;
        this.operatorName = operatorName;


    }

    /**
     * Puts only fields that differ from their sentinel, and never _id, so the database chooses the
     * row id on insert. Example: with status 3 and operatorId -2, update writes status = 3 and
     * leaves the stored operatorId unchanged. A real userID, type or status of 0, or a real id of
     * -2, therefore cannot be written.
     */
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        if (this.beneficiary != null)
            contentValues.put(FIELD_BENEFICIARY, this.beneficiary);
        if (this.transactionID != null)
            contentValues.put(FIELD_TRANSACTION_ID, this.transactionID);
        if (this.amount != null)
            contentValues.put(FIELD_AMOUNT, this.amount);
        if (this.date != null)
            contentValues.put(FIELD_DATE, this.date.getTime());
        if (this.userID != 0)
            contentValues.put(FIELD_USER_ID, this.userID);
        if (this.type != 0)
            contentValues.put(FIELD_TYPE, this.type);
        if (this.status != 0)
            contentValues.put(FIELD_STATUS, this.status);
        if (this.operatorId != -2)
            contentValues.put(FIELD_OPERATOR_ID, this.operatorId);
        if (this.countryId != -2)
            contentValues.put(FIELD_COUNTY_ID, this.countryId);
        if (this.productId != -2)
            contentValues.put(FIELD_PRODUCT_ID, this.productId);

        if (this.operatorName != null)
            contentValues.put(FIELD_OPERATOR_NAME, this.operatorName);
        if (this.countryName != null)
            contentValues.put(FIELD_COUNTY_NAME, this.countryName);

        if (this.purchaseData != null)
            contentValues.put(FIELD_PURCHASE_DATA, this.purchaseData);

        if (this.dataSignature != null)
            contentValues.put(FIELD_DATA_SIGNATURE, this.dataSignature);

        return contentValues;
    }

    /**
     * Stores the value returned by DataBaseCreator.insert, cast to int, as this.id, so later calls
     * to delete and update target this row.
     */
    public long insert() {
        this.id = (int) DataBaseCreator.getInstance().insert(Transactions.TRANSACTIONS_TABLE_NAME, this.getContentValues());
        return this.id;
    }

    /**
     * Matches on _id alone, so this.id must come from insert or from a query.
     */
    public boolean delete() {
        return DataBaseCreator.getInstance().delete(Transactions.TRANSACTIONS_TABLE_NAME, FIELD_ID + "=" + this.id);
    }

    /**
     * Removes every transaction of the logged-in account; rows of other user ids stay.
     */
    public static void deleteAll() {
        DataBaseCreator.getInstance().delete(Transactions.TRANSACTIONS_TABLE_NAME, FIELD_USER_ID + " = " + UserProfile.loggedInAccount.id);

    }
    /**
     * The beneficiary is quoted and escaped with sqlEscapeString. String.valueOf turns a null Jid
     * into the text null, so a null Jid matches a beneficiary of 'null' instead of failing.
     */
    public static void deleteAllByContact(String Jid) {
        DataBaseCreator.getInstance().delete(Transactions.TRANSACTIONS_TABLE_NAME, FIELD_USER_ID + " = " + UserProfile.loggedInAccount.id + " and " + FIELD_BENEFICIARY + " =" + DatabaseUtils.sqlEscapeString(String.valueOf(Jid)));
    }

    /**
     * Rewrites the row with this.id, using only the columns that getContentValues includes.
     */
    public boolean update() {
        return DataBaseCreator.getInstance().update(Transactions.TRANSACTIONS_TABLE_NAME, FIELD_ID + " = " + this.id, this.getContentValues());
    }

    /**
     * Returns the account's transactions newest first, since date holds milliseconds, or an empty
     * list when there are none.
     */
    public static ArrayList<Transactions> getAllTransactions() {
        String sql = "SELECT * FROM " + TRANSACTIONS_TABLE_NAME + " WHERE " + FIELD_USER_ID + " = " + UserProfile.loggedInAccount.id + " order by " + FIELD_DATE + " DESC";
        Cursor cursor = DataBaseCreator.getInstance().db.rawQuery(sql, null);

        try {
            ArrayList<Transactions> transactions = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    // Logs once per row read.
                    Log.normal("get transaction ");
                    ContentValues contentValues = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, contentValues);
                    Transactions transaction = new Transactions(contentValues);
                    transactions.add(transaction);
                } while (cursor.moveToNext());
            }
            return transactions;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns null when no row has this _id for the logged-in account.
     */
    public static Transactions getTransactionById(int id) {
        String sql = "SELECT * FROM " + TRANSACTIONS_TABLE_NAME + " WHERE " + FIELD_ID + " = " + "'" + id + "'" + " and " + FIELD_USER_ID + " = " + "'" + UserProfile.loggedInAccount.id + "'";
        Cursor cursor = DataBaseCreator.getInstance().db.rawQuery(sql, null);
        Transactions transaction = null;
        try {
            if (cursor.moveToFirst()) {
                ContentValues contentValues = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, contentValues);
                transaction = new Transactions(contentValues);
            }
        } finally {
            cursor.close();
        }
        return transaction;
    }

    public static ArrayList<Transactions> getPendingPurchased() {
        // Pending purchases are rows with type 7 (TYPE_PURCHASE) and status 1 (STATUS_PENDING) for
        // the current account.
        String sql = "SELECT * FROM " + TRANSACTIONS_TABLE_NAME + " WHERE " + FIELD_TYPE + " = " + "7 and " + FIELD_STATUS + " = " + "1" + " and " + FIELD_USER_ID + " = " + "'" + UserProfile.loggedInAccount.id + "'";
        Cursor cursor = DataBaseCreator.getInstance().db.rawQuery(sql, null);

        ArrayList<Transactions> transactions = new ArrayList<>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    Log.normal("get transaction ");
                    ContentValues contentValues = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, contentValues);
                    Transactions transaction = new Transactions(contentValues);
                    transactions.add(transaction);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return transactions;
    }

    /**
     * Passes the transaction id as a bound argument and returns true when at least one row of the
     * current account matches.
     */
    public static boolean transactionExists(String id) {
        boolean exist;
        String sql = "SELECT * FROM " + TRANSACTIONS_TABLE_NAME + " WHERE " + FIELD_TRANSACTION_ID + " = ?" + " AND " + FIELD_USER_ID + " = " + UserProfile.loggedInAccount.id;
        Cursor cursor = DataBaseCreator.getInstance().db.rawQuery(sql, new String[]{String.valueOf(id)});

        // Both branches close the cursor before the result is returned.
        if (cursor.moveToFirst()) {
            cursor.close();
            exist = true;
        } else {
            cursor.close();
            exist = false;
        }
        return exist;
    }

}
