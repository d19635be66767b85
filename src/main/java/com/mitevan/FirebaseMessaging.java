/*
 * Handles incoming push data messages. Each call first runs BlaBlaService.initApp, then either
 * hands the payload to the MoEngage helper or parses the first value of the data map as JSON and
 * branches on its "pushType" field. Depending on the type, a branch starts BlaBlaService, updates
 * a stored voice message, builds a Transaction for TransactionsController, rewrites the logged-in
 * profile's balance, logs referral events, or shows a notification through the one shared
 * NotificationHandler. Each branch reads its fields with JSONObject.getString, so a missing field
 * throws and ends handling before the later steps of that branch run.
 */
package com.mitevan;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.mitevan.controller.ContactsController;
import com.mitevan.controller.NotificationHandler;
import com.mitevan.controller.TransactionsController;
import com.mitevan.controller.events.MoEngageGateway;
import com.mitevan.data.room.model.GSMVoiceMessage;
import com.mitevan.data.room.model.Transaction;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.Utils;
import com.mitevan.view.BlaBlaHome;
import com.mitevan.view.BlaBlaService;
import com.google.firebase.messaging.RemoteMessage;
import com.moengage.firebase.MoEFireBaseHelper;
import com.moengage.pushbase.MoEPushHelper;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class FirebaseMessaging {

    /**
     * One handler instance is kept for the whole process and shared by every message.
     */
    private static final NotificationHandler notificationHandler = new NotificationHandler();

    public static void onMessageReceived(RemoteMessage remoteMessage, Context context){
        Log.normal("Received message......");
        // Called on every message, including ones later passed to MoEngage or ignored.
        BlaBlaService.initApp();

        Map<String, String> map = remoteMessage.getData();
        Collection<String> collection = map.values();

        try {

            // MoEngage payloads are passed on with the application context and return early, so
            // they never reach the pushType switch.
            if (MoEPushHelper.getInstance().isFromMoEngagePlatform(remoteMessage.getData())) {
                MoEFireBaseHelper.getInstance().passPushPayload(context.getApplicationContext(), remoteMessage.getData());
                return;
            }

            // Only the first value from the map's iterator is parsed, whatever its key. An empty
            // data map makes next() throw, and a value that isn't a JSON object makes the
            // constructor throw; both end in the catch below.
            JSONObject jsonObject = new JSONObject(collection.iterator().next());
            Log.normal("Received message JSon=> " + jsonObject);
            // isNull is true both when the key is absent and when it holds JSON null, so either
            // case returns quietly.
            if (jsonObject.isNull("pushType")) {
                return;
            }
            String pushType = jsonObject.getString("pushType");
            Log.normal("pushType", "pushType===> " + pushType);
            switch (pushType) {
                case "IncomingCall":
                    // Android O restricts starting services from the background, so from O onward
                    // the service is started with startForegroundService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(new Intent(context, BlaBlaService.class));
                    } else {
                        context.startService(new Intent(context, BlaBlaService.class));
                    }
                    break;

                case "VoiceMessageStatus": {
                    String voiceMsgRemoteID = jsonObject.getString("voiceMessageId");
                    String receiverNumber = jsonObject.getString("receiverNumber");
                    // The contact name is looked up before the local record is checked, because
                    // the notification text below uses it even when no voice message matches.
                    String contactName = ContactsController.getInstance().getContactName(receiverNumber);
                    String deliveredAt = jsonObject.getString("orderDate");
                    String status = jsonObject.getString("status");
                    GSMVoiceMessage voiceMessage = GSMVoiceMessage.getGSMVoiceMessageByRemoteId(voiceMsgRemoteID);
                    // When no stored message has this remote id, the record update is skipped but
                    // the notification is still shown.
                    if (voiceMessage != null) {
                        if (status.equals("success")) {
                            voiceMessage.status = 5;
                            // orderDate is read as seconds and multiplied by 1000 for Date's
                            // milliseconds, e.g. "90" becomes 90000 ms after the epoch. A
                            // non-numeric value throws NumberFormatException before both the
                            // update and the notification.
                            voiceMessage.deliveryTime = new Date(Long.parseLong(deliveredAt) * 1000);
                        } else {
                            voiceMessage.status = 4;
                        }
                        // The update runs on a new thread, so the notification below is generated
                        // without waiting for it.
                        new Thread(voiceMessage::update).start();
                    }

                    String text;
                    // Any status other than exactly "success" (case-sensitive) gets the failed
                    // text.
                    if (status.equals("success")) {
                        text = context.getString(R.string.voice_message_push_successfully, contactName);
                    } else {
                        text = context.getString(R.string.voice_message_push_failed, contactName);
                    }

                    notificationHandler.generateVoiceMessageNotification(context, text);
                    break;
                }

                case "TransferBalance": {
                    Transaction transaction = new Transaction();
                    String senderNumber = jsonObject.getString("fromUserMobileNumber");
                    String balance = jsonObject.getString("balance");
                    String amount = jsonObject.getString("amount");
                    Date transactionTimeStamp = Utils.getFormatedDate(jsonObject.getString("timeStamp"));
                    transaction.transactionID = jsonObject.getString("creditId");
                    transaction.type = 8;
                    transaction.status = 3;
                    // The amount is stored as display text: the profile's currency sign joined to
                    // the raw amount string, e.g. "$" and "5" give "$5". This reads
                    // UserProfile.loggedInAccount, so with no logged-in account the exception ends
                    // in the catch and no notification appears.
                    transaction.amount = UserProfile.loggedInAccount.currencySign + amount;
                    transaction.beneficiary = senderNumber;
                    transaction.date = transactionTimeStamp;
                    transaction.userID = UserProfile.loggedInAccount.id;

                    // The notification is generated before TransactionsController is told, and the
                    // payload's balance string is passed along unchanged.
                    notificationHandler.generateNewBalanceReceived(context, transaction);
                    TransactionsController.getInstance().onReceiveBlaBlaBalance(transaction, balance);
                    break;
                }

                case "RechargeBalance": {
                    Transaction transaction = new Transaction();
                    String paymentGateway = jsonObject.getString("paymentGateway");
                    String paymentStatus = jsonObject.getString("paymentStatus");
                    String balance = jsonObject.getString("balance");
                    String amount = jsonObject.getString("amount");
                    Date transactionTimeStamp = Utils.getFormatedDate(jsonObject.getString("timeStamp"));
                    String transferID = jsonObject.getString("transactionId");
                    // Status starts at 2 and changes only when paymentStatus contains "Succed" (3)
                    // or, failing that, "Pending" (1). The test is a case-sensitive substring
                    // match, so any longer text containing "Succed" also maps to 3.
                    transaction.status = 2;
                    if (paymentStatus.contains("Succed")) {
                        transaction.status = 3;
                    } else if (paymentStatus.contains("Pending")) {
                        transaction.status = 1;
                    }
                    transaction.transactionID = transferID;
                    transaction.type = 7;
                    transaction.amount = UserProfile.loggedInAccount.currencySign + amount;
                    // For recharges, the beneficiary field holds the payment gateway value rather
                    // than a phone number.
                    transaction.beneficiary = paymentGateway;
                    transaction.date = transactionTimeStamp;
                    transaction.userID = UserProfile.loggedInAccount.id;

                    notificationHandler.generateNewBalanceReceived(context, transaction);
                    TransactionsController.getInstance().onReceiveRechageBalance(transaction, balance);
                    break;
                }

                case "NewReferralAdded": {
                    String rewardVal = jsonObject.getString("rewardValue");
                    // false marks a newly added referral; the completed-reward branch below passes
                    // true.
                    notificationHandler.generateReferralNotification(context, rewardVal, false);
                    break;
                }

                case "ReferralRewardCompleted": {
                    String referee = jsonObject.getString("referee");
                    String rewardVal = jsonObject.getString("rewardValue");
                    String balance = jsonObject.getString("balance");
                    // The server-sent balance replaces the local one and is persisted by
                    // updateUserProfile before the event is logged and the notification is shown.
                    UserProfile.loggedInAccount.balance = balance;
                    UserProfile.loggedInAccount.updateUserProfile();
                    // Every "sf" substring is removed, then everything from the first "@" on is
                    // dropped, e.g. "sf123@host" becomes "123".
                    String modifiedNumber = referee.replace("sf", "");
                    if (modifiedNumber.contains("@")) {
                        modifiedNumber = modifiedNumber.split("@")[0];
                    }
                    logReferralRewardEvents(modifiedNumber, rewardVal);
                    notificationHandler.generateReferralNotification(context, rewardVal, true);
                    break;
                }

                case "CashInSuccess": {
                    String amount = jsonObject.getString("amount");
                    String balance = jsonObject.getString("balance");
                    // The balance is overwritten on both success and failure; only the
                    // notification text differs between the two branches.
                    UserProfile.loggedInAccount.balance = balance;
                    UserProfile.loggedInAccount.updateUserProfile();
                    String text = context.getString(R.string.cash_in_success, UserProfile.loggedInAccount.currencySign + amount);
                    notificationHandler.generateBalanceUpdatedNotification(context, text);
                    break;
                }

                case "CashInFail": {
                    String amount = jsonObject.getString("amount");
                    String balance = jsonObject.getString("balance");
                    UserProfile.loggedInAccount.balance = balance;
                    UserProfile.loggedInAccount.updateUserProfile();
                    String text = context.getString(R.string.cash_in_failed, UserProfile.loggedInAccount.currencySign + amount);
                    notificationHandler.generateBalanceUpdatedNotification(context, text);
                    break;
                }

                // Both reward sources share one branch and one notification.
                case "offertoroRewardCompleted":
                case "seldaraRewardCompleted": {
                    String rewardVal = jsonObject.getString("rewardValue");
                    String balance = jsonObject.getString("balance");
                    UserProfile.loggedInAccount.balance = balance;
                    UserProfile.loggedInAccount.updateUserProfile();

                    notificationHandler.generateToroNotification(context, rewardVal);
                    break;
                }

                case "GeneralAnnouncement": {
                    String message = jsonObject.getString("body");
                    String title = jsonObject.getString("title");
                    notificationHandler.generateGeneralMessageNotification(context, title, message);
                    break;
                }
                default:
                    break;
            }


        } catch (Exception e) {
            // malformed or unexpected payloads are ignored
        }
    }

    /**
     * Sends one "RewardReceived" event with the same bundle (language, referee number, reward
     * amount) to three analytics sinks: Firebase and Facebook through BlaBlaHome, and
     * MoEngageGateway.
     */
    private static void logReferralRewardEvents(String refereeID, String rewardAmount) {
        Bundle bundle = new Bundle();
        bundle.putString("language", AndroidUtilities.getCurrentLang());
        bundle.putString("RefereeNumber", refereeID);
        bundle.putString("RewardAmount", rewardAmount);
        BlaBlaHome.logFireBaseEvent("RewardReceived", bundle);
        BlaBlaHome.logFacebookEvent("RewardReceived", bundle);
        MoEngageGateway.getInstance().logEvent("RewardReceived", bundle);
    }
}
