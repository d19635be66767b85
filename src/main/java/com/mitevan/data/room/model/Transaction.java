/*
 * Payment or top-up record kept through TransactionDAO, converted field by field into
 * TransactionEntity for writes and back from it for reads. id, date and status come from Recent.
 * List queries, lookups and deleteAll are scoped to UserProfile.loggedInAccount, which must be set
 * first. insert, update and delete take the object as given with no check of userID against that
 * account. Status and type codes from the nested STATUS and TYPE classes are stored as plain ints.
 */
package com.mitevan.data.room.model;

import com.mitevan.data.room.AppDatabase;
import com.mitevan.data.room.rawObject.SuperObjects.Recent;

import java.util.ArrayList;
import java.util.Date;

public class Transaction extends Recent {
    public String transactionID;
    public int userID;
    public String amount;
    public String beneficiary;
    public int type;
    public String countryName;
    public String operatorName;
    public String purchaseData;
    public String dataSignature;
    public String bundleId;
    /**
     * -2 is the default for these three ids here and in TransactionEntity, so an unset id keeps
     * that value through a save and reload.
     */
    public int countryId = -2;
    public int operatorId = -2;
    public int productId = -2;
    /**
     * Neither flag is mapped to the entity, so every loaded transaction starts with both false.
     */
    public boolean pressed = false;
    public boolean pressedBefore = false;



    public Transaction() {

    }

    /**
     * purchaseData, dataSignature and bundleId are not parameters and stay null; operatorName
     * precedes countryName in the argument list, so callers must pass them in that order.
     */
    public Transaction(String transactionID, int userID, Date date, String amount, String beneficiary, int type, int status, int operatorId, int countryId, int productId, String operatorName , String countryName) {
        this.transactionID = transactionID;
        this.userID = userID;
        this.date = date;
        this.amount = amount;
        this.beneficiary = beneficiary;
        this.type = type;
        this.status = status;
        this.operatorId = operatorId;
        this.countryId = countryId;
        this.productId = productId;
        this.countryName =countryName;
        this.operatorName =operatorName;

    }

    /**
     * Returns the generated row id without writing it back into id, so a later update or delete on
     * this same instance still carries its earlier id, 0 for a new object.
     */
    public long insert() {
        return AppDatabase.getInstance().TransactionDAO().insert(toTransactionEntity(this));
    }

    public void delete() {
        AppDatabase.getInstance().TransactionDAO().delete(toTransactionEntity(this));
    }

    /**
     * Returns the number of changed rows, matched through the id copied into the entity.
     */
    public int update() {
        return AppDatabase.getInstance().TransactionDAO().update(toTransactionEntity(this));
    }

    public static void deleteAll() {
        AppDatabase.getInstance().TransactionDAO().deleteAll(UserProfile.loggedInAccount.id);
    }

    public static ArrayList<Transaction> getAllTransactions() {
        return toTransactionArray(new ArrayList<>(AppDatabase.getInstance().TransactionDAO().getAllTransactions(UserProfile.loggedInAccount.id)));
    }

    public static ArrayList<Transaction> getPendingPurchased() {
        return toTransactionArray(new ArrayList<>(AppDatabase.getInstance().TransactionDAO().getPendingPurchased(UserProfile.loggedInAccount.id)));
    }

    public static ArrayList<Transaction> getTopTransactions() {
        return toTransactionArray(new ArrayList<>(AppDatabase.getInstance().TransactionDAO().getTopUpTransactions(UserProfile.loggedInAccount.id)));
    }

    /**
     * Runs the same DAO query as getByTransactionId and only tests the result for null.
     */
    public static boolean transactionExists(String transactionId) {
        TransactionEntity cursor = AppDatabase.getInstance().TransactionDAO().transactionExists(UserProfile.loggedInAccount.id,transactionId);
        return cursor != null;
    }

    public static Transaction getByTransactionId(String transactionId) {
        TransactionEntity cursor = AppDatabase.getInstance().TransactionDAO().transactionExists(UserProfile.loggedInAccount.id,transactionId);
        return toTransaction(cursor);
    }
    /**
     * Uses the DAO's getTransactionByID query instead of transactionExists; both take the
     * logged-in account id and the transaction id string, and a missing row gives null.
     */
    public static Transaction getTransactionById(String transactionId) {
        TransactionEntity entity = AppDatabase.getInstance().TransactionDAO().getTransactionByID(UserProfile.loggedInAccount.id, transactionId);
        return toTransaction(entity);
    }

    /**
     * Null in gives null out; pressed and pressedBefore are the only declared fields not copied.
     */
    private static TransactionEntity toTransactionEntity(Transaction transaction) {
        if (transaction != null) {
            TransactionEntity transactionEntity = new TransactionEntity();
            transactionEntity.id = transaction.id;
            transactionEntity.transactionID = transaction.transactionID;
            transactionEntity.userID = transaction.userID;
            transactionEntity.amount = transaction.amount;
            transactionEntity.beneficiary = transaction.beneficiary;
            transactionEntity.type = transaction.type;
            transactionEntity.status = transaction.status;
            transactionEntity.date = transaction.date;
            transactionEntity.countryId = transaction.countryId;
            transactionEntity.operatorId = transaction.operatorId;
            transactionEntity.productId = transaction.productId;
            transactionEntity.countryName = transaction.countryName;
            transactionEntity.operatorName = transaction.operatorName;
            transactionEntity.purchaseData = transaction.purchaseData;
            transactionEntity.dataSignature = transaction.dataSignature;
            transactionEntity.bundleId = transaction.bundleId;
            return transactionEntity;
        } else {
            return null;
        }
    }

    private static Transaction toTransaction(TransactionEntity transactionEntity) {
        if (transactionEntity != null) {
            Transaction transaction = new Transaction();
            transaction.id = transactionEntity.id;
            transaction.transactionID = transactionEntity.transactionID;
            transaction.userID = transactionEntity.userID;
            transaction.amount = transactionEntity.amount;
            transaction.beneficiary = transactionEntity.beneficiary;
            transaction.type = transactionEntity.type;
            transaction.status = transactionEntity.status;
            transaction.date = transactionEntity.date;
            transaction.countryId = transactionEntity.countryId;
            transaction.operatorId = transactionEntity.operatorId;
            transaction.productId = transactionEntity.productId;
            transaction.countryName = transactionEntity.countryName;
            transaction.operatorName = transactionEntity.operatorName;
            transaction.purchaseData = transactionEntity.purchaseData;
            transaction.dataSignature = transactionEntity.dataSignature;
            transaction.bundleId = transactionEntity.bundleId;
            return transaction;
        } else {
            return null;
        }
    }

    /**
     * Null entries are skipped, so the list may be shorter than the input; empty input gives an
     * empty list.
     */
    private static ArrayList<Transaction> toTransactionArray(ArrayList<TransactionEntity> transactionEntities) {
        ArrayList<Transaction> transactions = new ArrayList<>();
        for (int i = 0; i < transactionEntities.size(); i++) {
            if (transactionEntities.get(i) != null) {
                Transaction transaction = new Transaction();
                transaction.id = transactionEntities.get(i).id;
                transaction.transactionID = transactionEntities.get(i).transactionID;
                transaction.userID = transactionEntities.get(i).userID;
                transaction.amount = transactionEntities.get(i).amount;
                transaction.beneficiary = transactionEntities.get(i).beneficiary;
                transaction.type = transactionEntities.get(i).type;
                transaction.status = transactionEntities.get(i).status;
                transaction.date = transactionEntities.get(i).date;
                transaction.countryId = transactionEntities.get(i).countryId;
                transaction.operatorId = transactionEntities.get(i).operatorId;
                transaction.productId = transactionEntities.get(i).productId;
                transaction.countryName = transactionEntities.get(i).countryName;
                transaction.operatorName = transactionEntities.get(i).operatorName;
                transaction.purchaseData = transactionEntities.get(i).purchaseData;
                transaction.dataSignature = transactionEntities.get(i).dataSignature;
                transaction.bundleId = transactionEntities.get(i).bundleId;
                transactions.add(transaction);
            }
        }
        return transactions;
    }

    /**
     * Codes for the inherited status field; they start at 1, so 0 matches none of them.
     */
    public class STATUS {
        public static final int PENDING = 1;
        public static final int FAILED = 2;
        public static final int SUCCESS = 3;
    }

    /**
     * Codes for type; they start at 4, so a value below 4 matches no constant here.
     */
    public class TYPE {
        public static final int INTERNATIONAL_TOPUP = 4;
        public static final int BLABLA_TOPUP = 5;
        public static final int VOUCHER = 6;
        public static final int PURCHASE = 7;
        public static final int RECEIVE_BLABLA_BALANCE  = 8;
    }

}
