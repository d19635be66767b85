/*
 * Keeps one announcement as an object and moves it to and from the SQLite "announcement" table.
 * Rows come in through the Cursor constructor. Rows go out through getContentValues, which insert,
 * replace, update and insertMultiple hand to the DataBaseCreator singleton. Every where clause
 * here except the one in deleteMultiple limits rows to UserProfile.loggedInAccount.id, so that
 * account must be set before those methods run. The four enums are stored as ordinal integers.
 * Outside this class, Builder is the only route to the private all-fields constructor.
 */
package com.mitevan.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.mitevan.utilities.Log;

import java.util.ArrayList;

public class Announcement {
    public String announcementId;
    public String title;
    public String subTitle;
    public String body;
    /**
     * Saved as an integer ordinal, so NEWS is written as 2 and read back from 2.
     */
    public Type type;
    public Read read;
    public String fileName;
    /**
     * Stored under the column name "secondfFileName", exactly as spelled in
     * FIELD_Second_FILE_NAME.
     */
    public String secondfFileName;
    public String domain;
    public FileStatus fileStatus;
    public FileType fileType;
    public String callToActionName;
    public String callToActionURL;

    public static final String ANNOUNCEMENT_TABLE_NAME = "announcement";
    public static final String FIELD_ANNOUNCEMENT_ID ="announcement_id";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_USER_PROFILE_ID = "user_profile_id";
    public static final String FIELD_SUBTITLE = "sub_title";
    public static final String FIELD_BODY="body";
    public static final String FIELD_TYPE="type";
    public static final String FIELD_READ = "read";
    public static final String FIELD_FILE_NAME = "file_name";
    public static final String FIELD_Second_FILE_NAME = "secondfFileName";
    public static final String FIELD_FILE_DOMAIN = "domain";
    public static final String FIELD_FILE_STATUS = "file_status";
    public static final String FIELD_FILE_TYPE = "file_type";
    public static final String FIELD_ACTION_NAME = "callToActionName";
    public static final String FIELD_ACTION_URL = "callToActionURL";

    /**
     * Like the other three enums below, this one is stored by ordinal. Reordering constants, or
     * inserting one before the end, changes the meaning of rows already saved.
     */
    public enum FileType{
        IMAGE, VIDEO, TEXT
    }

    public enum FileStatus{
        downloaded, pending, downloading
    }
    public enum Type{
        UPDATE, OFFERS, NEWS, UP, DOWN
    }

    /**
     * read has ordinal 0 and unread has ordinal 1. updateSeen writes the literal 0, and
     * getUnReadAnnouncements filters on 1.
     */
    public enum Read{
        read, unread
    }

    /**
     * All-fields constructor, reached from Builder.build, which passes its message field in the
     * body position.
     */
    private Announcement(String announcementId, String title, String subTitle,
                         String body, Type type, Read read, String fileName, String secondfFileName,
                         String domain, FileStatus fileStatus, FileType fileType,  String callToActionName,
                         String callToActionURL) {
        this.announcementId = announcementId;
        this.title = title;
        this.subTitle = subTitle;
        this.body = body;
        this.type = type;
        this.read = read;
        this.fileName = fileName;
        this.secondfFileName = secondfFileName;
        this.domain = domain;
        this.fileStatus = fileStatus;
        this.fileType = fileType;
        this.callToActionName = callToActionName;
        this.callToActionURL = callToActionURL;
    }

    /**
     * Fills fields from the row the cursor currently points at, so the cursor must be positioned
     * and must include every listed column, as select * does. SQL NULL columns leave their field
     * null. Enum columns are turned back into constants with values()[n], so a stored 2 in type
     * becomes NEWS, while a number outside the enum's range throws ArrayIndexOutOfBoundsException.
     */
    public Announcement(Cursor cursor){
        if(!cursor.isNull(cursor.getColumnIndex(FIELD_ANNOUNCEMENT_ID))){
            this.announcementId = cursor.getString(cursor.getColumnIndex(FIELD_ANNOUNCEMENT_ID));
        }
        if(!cursor.isNull(cursor.getColumnIndex(FIELD_TITLE))){
            this.title = cursor.getString(cursor.getColumnIndex(FIELD_TITLE));
        }
        if(!cursor.isNull(cursor.getColumnIndex(FIELD_SUBTITLE))){
            this.subTitle = cursor.getString(cursor.getColumnIndex(FIELD_SUBTITLE));
        }
        if(!cursor.isNull(cursor.getColumnIndex(FIELD_BODY))){
            this.body = cursor.getString(cursor.getColumnIndex(FIELD_BODY));
        }
        if(!cursor.isNull(cursor.getColumnIndex(FIELD_TYPE))){
            this.type = Type.values()[cursor.getInt(cursor.getColumnIndex(FIELD_TYPE))];
        }
        if(!cursor.isNull(cursor.getColumnIndex(FIELD_READ))){
            this.read = Read.values()[cursor.getInt(cursor.getColumnIndex(FIELD_READ))];
        }
        if(!cursor.isNull(cursor.getColumnIndex(FIELD_FILE_NAME))){
            this.fileName = cursor.getString(cursor.getColumnIndex(FIELD_FILE_NAME));
        }
        if(!cursor.isNull(cursor.getColumnIndex(FIELD_Second_FILE_NAME))){
            this.secondfFileName = cursor.getString(cursor.getColumnIndex(FIELD_Second_FILE_NAME));
        }
        if(!cursor.isNull(cursor.getColumnIndex(FIELD_FILE_DOMAIN))){
            this.domain = cursor.getString(cursor.getColumnIndex(FIELD_FILE_DOMAIN));
        }
        if(!cursor.isNull(cursor.getColumnIndex(FIELD_FILE_STATUS))){
            this.fileStatus = FileStatus.values()[cursor.getInt(cursor.getColumnIndex(FIELD_FILE_STATUS))];
        }
        if(!cursor.isNull(cursor.getColumnIndex(FIELD_FILE_TYPE))){
            this.fileType = FileType.values()[cursor.getInt(cursor.getColumnIndex(FIELD_FILE_TYPE))];
        }
        if(!cursor.isNull(cursor.getColumnIndex(FIELD_ACTION_NAME))){
            this.callToActionName = cursor.getString(cursor.getColumnIndex(FIELD_ACTION_NAME));
        }
        if(!cursor.isNull(cursor.getColumnIndex(FIELD_ACTION_URL))){
            this.callToActionURL = cursor.getString(cursor.getColumnIndex(FIELD_ACTION_URL));
        }
    }

    /**
     * Leaves every field null. getContentValues on such an object writes only the user_profile_id
     * column.
     */
    public Announcement() {

    }

    /**
     * Null fields are left out of the result, so an update through these values keeps those
     * columns as they are in the table. If anything throws, for example because no account is
     * logged in, the exception is logged and the values gathered up to that point are returned.
     */
    public ContentValues getContentValues(){
        ContentValues cv = new ContentValues();
        try{
            if (announcementId != null){
                cv.put(FIELD_ANNOUNCEMENT_ID, announcementId);
            }

            // Always set, which ties every inserted or replaced row to the current account.
            cv.put(FIELD_USER_PROFILE_ID, UserProfile.loggedInAccount.id);
            if (title != null){
                cv.put(FIELD_TITLE, title);
            }
            if (subTitle != null){
                cv.put(FIELD_SUBTITLE, subTitle);
            }
            if (body != null){
                cv.put(FIELD_BODY, body);
            }
            if (type != null){
                cv.put(FIELD_TYPE, type.ordinal());
            }
            if (read != null){
                cv.put(FIELD_READ, read.ordinal());
            }
            if (fileName != null){
                cv.put(FIELD_FILE_NAME, fileName);
            }
            if (secondfFileName != null){
                cv.put(FIELD_Second_FILE_NAME, secondfFileName);
            }
            if (domain != null){
                cv.put(FIELD_FILE_DOMAIN, domain);
            }
            if (fileStatus != null){
                cv.put(FIELD_FILE_STATUS, fileStatus.ordinal());
            }
            if (fileType != null){
                cv.put(FIELD_FILE_TYPE, fileType.ordinal());
            }
            if (callToActionName != null){
                cv.put(FIELD_ACTION_NAME, callToActionName);
            }
            if (callToActionURL != null){
                cv.put(FIELD_ACTION_URL, callToActionURL);
            }

        }catch(Exception exc){
            Log.exception(exc);
        }
        return cv;
    }

    public long replace() {
        return DataBaseCreator.getInstance().replace(ANNOUNCEMENT_TABLE_NAME, getContentValues());
    }

    public long insert() {
        return DataBaseCreator.getInstance().insert(ANNOUNCEMENT_TABLE_NAME, getContentValues());
    }

    public boolean update() {
        // sqlEscapeString quotes the id, so ab'c becomes 'ab''c'. String.valueOf turns a null id
        // into the text null. The account id is appended unquoted.
        return DataBaseCreator.getInstance().update(ANNOUNCEMENT_TABLE_NAME, FIELD_ANNOUNCEMENT_ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(announcementId)) + " AND "+FIELD_USER_PROFILE_ID + "=" + UserProfile.loggedInAccount.id, getContentValues());
    }

    public static void updateSeen(){
        // 0 is Read.read.ordinal(), so this marks every announcement of the current account as
        // read in one statement.
        DataBaseCreator.getInstance().db.execSQL("update " + ANNOUNCEMENT_TABLE_NAME + " set " + FIELD_READ + " = 0 where " + FIELD_USER_PROFILE_ID +
                " = " + UserProfile.loggedInAccount.id );

    }

    public static void deleteUpdateAnnouncements(){
        // Type.UPDATE.ordinal() is 0, so this removes the current account's rows whose type column
        // is 0. Other types are kept.
        DataBaseCreator.getInstance().db.execSQL("delete from " + ANNOUNCEMENT_TABLE_NAME + " where " + FIELD_TYPE + " = " + Type.UPDATE.ordinal()
                + " and " + FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id);

    }

    public boolean delete() {
        return DataBaseCreator.getInstance().delete(ANNOUNCEMENT_TABLE_NAME, FIELD_ANNOUNCEMENT_ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(announcementId)) + " AND "+FIELD_USER_PROFILE_ID + "=" + UserProfile.loggedInAccount.id);
    }

    /**
     * Returns an empty list when the account has no rows. The finally block closes the cursor even
     * if building an Announcement throws.
     */
    public static ArrayList<Announcement> getAllAnnouncement() {
        String query = "select * from " + ANNOUNCEMENT_TABLE_NAME + " where " + FIELD_USER_PROFILE_ID + " = " +
                UserProfile.loggedInAccount.id;
        Cursor cursor = DataBaseCreator.getInstance().db.rawQuery(query, null);
        try {
            ArrayList<Announcement> contacts = new ArrayList<Announcement>();
            if (cursor.moveToFirst()) {
                do {
                    Announcement contact = new Announcement(cursor);
                    contacts.add(contact);

                } while (cursor.moveToNext());
            }
            return contacts;
        } finally {
            cursor.close();
        }
    }

    public static ArrayList<Announcement> getUnReadAnnouncements() {
        // Read.unread.ordinal() is 1, so only rows with read = 1 for the current account are
        // returned.
        String query = "select * from " + ANNOUNCEMENT_TABLE_NAME + " where " + FIELD_USER_PROFILE_ID + " = " +
                UserProfile.loggedInAccount.id + " and " + Announcement.FIELD_READ + " = " + Read.unread.ordinal();
        Cursor cursor = DataBaseCreator.getInstance().db.rawQuery(query, null);
        try {
            ArrayList<Announcement> contacts = new ArrayList<Announcement>();
            if (cursor.moveToFirst()) {
                do {
                    Announcement contact = new Announcement(cursor);
                    contacts.add(contact);

                } while (cursor.moveToNext());
            }
            return contacts;
        } finally {
            cursor.close();
        }
    }

    /**
     * Runs all inserts in one transaction. If any insert throws, setTransactionSuccessful is
     * skipped and endTransaction rolls back every insert from this call. The exception is then
     * logged, not rethrown. An empty list opens and commits a transaction with no changes.
     */
    public static void insertMultiple(ArrayList <Announcement> announcements ){
        try{
            DataBaseCreator.getInstance().db.beginTransaction();
            for (int i=0; i< announcements.size(); i++){
                DataBaseCreator.getInstance().insert(Announcement.ANNOUNCEMENT_TABLE_NAME, announcements.get(i).getContentValues());
            }
            DataBaseCreator.getInstance().db.setTransactionSuccessful();
        }catch(Exception ex){
            Log.exception(ex);
        }finally{
            DataBaseCreator.getInstance().db.endTransaction();
        }

    }

    /**
     * Deletes by announcement id alone, without the account filter used by delete(). There is no
     * catch here, so an exception rolls back the whole batch in endTransaction and then reaches
     * the caller.
     */
    public static void deleteMultiple(ArrayList <Announcement> announcements ){
        try{
            DataBaseCreator.getInstance().db.beginTransaction();
            for (int i =0 ; i<announcements.size(); i++){
                DataBaseCreator.getInstance().delete(Announcement.ANNOUNCEMENT_TABLE_NAME,
                        Announcement.FIELD_ANNOUNCEMENT_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(announcements.get(i).announcementId)));
            }
            DataBaseCreator.getInstance().db.setTransactionSuccessful();
        }finally{
            DataBaseCreator.getInstance().db.endTransaction();
        }
    }

    /**
     * Fluent setters that each return this, so calls can be chained before build(). Unset fields
     * stay null and are later skipped by getContentValues.
     */
    public static class Builder{
        public String announcementId;
        public String title;
        public String subTitle;
        public String message;
        public Type type;
        public Read read;
        public String fileName;
        public String secondfFileName;
        public String domain;
        public FileStatus fileStatus;
        public FileType fileType;
        public String callToActionName;
        public String callToActionURL;

        public Builder id(String id){
            this.announcementId = id;
            return this;
        }
        public Builder title(String title){
            this.title = title;
            return this;
        }
        public Builder subTitle(String subTitle){
            this.subTitle = subTitle;
            return this;
        }
        public Builder message(String message){
            this.message = message;
            return this;
        }
        public Builder type(Type type){
            this.type = type;
            return this;
        }
        public Builder read(Read read){
            this.read = read;
            return this;
        }
        public Builder fileName(String fileName){
            this.fileName = fileName;
            return this;
        }
        public Builder secondfFileName(String secondfFileName){
            this.secondfFileName = secondfFileName;
            return this;
        }
        public Builder domain(String domain){
            this.domain = domain;
            return this;
        }
        public Builder fileStatus(FileStatus fileStatus){
            this.fileStatus = fileStatus;
            return this;
        }
        public Builder fileType(FileType fileType){
            this.fileType = fileType;
            return this;
        }
        public Builder callToActionName(String callToActionName){
            this.callToActionName = callToActionName;
            return this;
        }
        public Builder callToActionURL(String callToActionURL){
            this.callToActionURL = callToActionURL;
            return this;
        }
        /**
         * Arguments are matched by position. message fills the Announcement's body field.
         */
        public Announcement build(){
            return new Announcement(announcementId, title, subTitle, message, type, read, fileName, secondfFileName,
                    domain, fileStatus, fileType, callToActionName, callToActionURL);
        }
    }
}
