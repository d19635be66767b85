/*
 * Maps one row of the SQLite "bundle" table to an object and back. The Cursor constructor reads
 * rows, and getContentValues produces the values that insert, replace and update pass to
 * DataBaseCreator. Every value, price and quantities included, is kept as a String. update, delete
 * and getAllBundles limit rows to UserProfile.loggedInAccount.id, so an account must be logged in
 * first. Objects are created either from a cursor or through Builder, and the class implements
 * Serializable.
 */
package com.mitevan.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.mitevan.utilities.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class BlaBlaBundle implements Serializable {
    /**
     * Not a table column: it only lives on the object, starts false whenever an object is
     * constructed, and is not written by getContentValues.
     */
    public boolean isExpanded = false;
    public String id;
    public String name;
    /**
     * Kept as text, like the quantity and validity fields, so any arithmetic on it needs parsing
     * by the caller.
     */
    public String price;
    public String callQty;
    public String miniCallQty;
    public String callValidity;
    public String miniCallValidity;

    public static final String TABLE_NAME = "bundle";
    public static final String FIELD_ID ="id";
    public static final String FIELD_NAME ="name";
    public static final String FIELD_PRICE = "price";
    public static final String FIELD_CALL_QTY = "call_qty";
    public static final String FIELD_MINICALL_QTY = "minicall_qty";
    public static final String FIELD_CALL_VALIDITY ="call_validity";
    public static final String FIELD_MINICALL_VALIDITY = "minicall_validity";
    public static final String FIELD_USER_PROFILE_ID = "user_profile_id";


    /**
     * Reads the row the cursor points at. The cursor must contain all seven columns, and SQL NULL
     * columns leave their field null.
     */
    public BlaBlaBundle(Cursor cursor){
        if(!cursor.isNull(cursor.getColumnIndex(FIELD_ID))){
            this.id = cursor.getString(cursor.getColumnIndex(FIELD_ID));
        }
        if(!cursor.isNull(cursor.getColumnIndex(FIELD_NAME))){
            this.name = cursor.getString(cursor.getColumnIndex(FIELD_NAME));
        }
        if(!cursor.isNull(cursor.getColumnIndex(FIELD_PRICE))){
            this.price = cursor.getString(cursor.getColumnIndex(FIELD_PRICE));
        }
        if(!cursor.isNull(cursor.getColumnIndex(FIELD_CALL_QTY))){
            this.callQty = cursor.getString(cursor.getColumnIndex(FIELD_CALL_QTY));
        }
        if(!cursor.isNull(cursor.getColumnIndex(FIELD_MINICALL_QTY))){
            this.miniCallQty = cursor.getString(cursor.getColumnIndex(FIELD_MINICALL_QTY));
        }
        if(!cursor.isNull(cursor.getColumnIndex(FIELD_CALL_VALIDITY))){
            this.callValidity = cursor.getString(cursor.getColumnIndex(FIELD_CALL_VALIDITY));
        }
        if(!cursor.isNull(cursor.getColumnIndex(FIELD_MINICALL_VALIDITY))){
            this.miniCallValidity = cursor.getString(cursor.getColumnIndex(FIELD_MINICALL_VALIDITY));
        }
    }

    /**
     * Only Builder.build calls this, passing the fields in this exact order.
     */
    private BlaBlaBundle(String id, String name, String price,
                      String callQty, String miniCallQty, String callValidity,
                      String miniCallValidity){
        this.id = id;
        this.name = name;
        this.price = price;
        this.callQty = callQty;
        this.miniCallQty = miniCallQty;
        this.callValidity = callValidity;
        this.miniCallValidity = miniCallValidity;
    }

    /**
     * Writes only the seven bundle fields that are not null, so an update leaves omitted columns
     * unchanged. An exception is logged, and the values gathered so far are still returned.
     */
    public ContentValues getContentValues(){
        ContentValues cv = new ContentValues();
        try{
            if (id != null){
                cv.put(FIELD_ID, id);
            }
            if (name != null){
                cv.put(FIELD_NAME, name);
            }
            if (price != null){
                cv.put(FIELD_PRICE, price);
            }
            if (callQty != null){
                cv.put(FIELD_CALL_QTY, callQty);
            }
            if(miniCallQty != null){
                cv.put(FIELD_MINICALL_QTY, miniCallQty);
            }
            if (callValidity != null){
                cv.put(FIELD_CALL_VALIDITY, callValidity);
            }
            if (miniCallValidity != null){
                cv.put(FIELD_MINICALL_VALIDITY, miniCallValidity);
            }
        }catch(Exception exc){
            Log.exception(exc);
        }
        return cv;
    }

    public long replace() {
        return DataBaseCreator.getInstance().replace(TABLE_NAME, getContentValues());
    }

    public long insert() {
        return DataBaseCreator.getInstance().insert(TABLE_NAME, getContentValues());
    }

    /**
     * The id is quoted by sqlEscapeString, so 7 becomes '7' and a null id becomes 'null'. The
     * account id is concatenated without quotes.
     */
    public boolean update() {
        return DataBaseCreator.getInstance().update(TABLE_NAME, FIELD_ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(id)) + " AND " +FIELD_USER_PROFILE_ID + "=" + UserProfile.loggedInAccount.id , getContentValues());
    }

    public boolean delete() {
        return DataBaseCreator.getInstance().delete(TABLE_NAME, FIELD_ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(id)) +  " AND "+FIELD_USER_PROFILE_ID + "=" + UserProfile.loggedInAccount.id
        );
    }

    /**
     * Returns an empty list when nothing matches. The cursor is closed in finally, whether or not
     * building a bundle throws.
     */
    public static ArrayList<BlaBlaBundle> getAllBundles() {
        String query = "select * from " + TABLE_NAME + " where " + FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id;
        Cursor cursor = DataBaseCreator.getInstance().db.rawQuery(query, null);
        try {
            ArrayList<BlaBlaBundle> contacts = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    BlaBlaBundle contact = new BlaBlaBundle(cursor);
                    contacts.add(contact);
                } while (cursor.moveToNext());
            }
            return contacts;
        } finally {
            cursor.close();
        }
    }

    /**
     * Chainable setters whose values are copied into a new BlaBlaBundle by build(). Fields that
     * are never set stay null.
     */
    public static class Builder{
        public String id;
        public String name;
        public String price;
        public String callQty;
        public String miniCallQty;
        public String callValidity;
        public String miniCallValidity;

        public Builder id(String id){
            this.id = id;
            return this;
        }
        public Builder name(String name){
            this.name = name;
            return this;
        }
        public Builder price(String price){
            this.price = price;
            return this;
        }
        public Builder callQty(String callQty){
            this.callQty = callQty;
            return this;
        }
        public Builder miniCallQty(String miniCallQty){
            this.miniCallQty = miniCallQty;
            return this;
        }
        public Builder callValidity(String callValidity){
            this.callValidity = callValidity;
            return this;
        }
        public Builder miniCallValidity(String miniCallValidity){
            this.miniCallValidity = miniCallValidity;
            return this;
        }

        public BlaBlaBundle build(){
            return new BlaBlaBundle(id, name, price, callQty, miniCallQty, callValidity, miniCallValidity);
        }
    }
}
