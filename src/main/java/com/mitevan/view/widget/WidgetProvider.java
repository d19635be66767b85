/*
 * Home-screen app widget that shows a collection list and a new-chat button when an active account
 * is logged in, and a login prompt otherwise. onUpdate builds the views for each widget id through
 * initViews and attaches pending broadcasts that target this provider. onReceive turns those
 * broadcasts into activity launches: a row click opens BlaBlaHome for the row's participant, the
 * new-chat button opens its contacts, LOGIN_ACTION opens SplashScreen, and ACTION_TOAST shows a
 * toast. The rows themselves come from WidgetService through the remote adapter.
 */
package com.mitevan.view.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.mitevan.R;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.view.BlaBlaHome;
import com.mitevan.view.BlaBlaService;
import com.mitevan.view.SplashScreen;
import com.mitevan.view.login.LoginHostActivity;

public class WidgetProvider extends AppWidgetProvider {

    /**
     * These action strings are matched in onReceive. EXTRA_STRING carries the toast text for
     * ACTION_TOAST and the participant for CLICK_ACTION.
     */
    public static final String CLICK_ACTION = "com.example.widgets.CLICK";
    public static final String EXTRA_STRING = "com.example.widgets.EXTRA_STRING";
    private static final String ACTION_TOAST = "com.example.widgets.ACTION_TOAST";
    private static final String LOGIN_ACTION = "com.example.widgets.LOGIN";
    public static final String NEW_CHAT_ACTION = "com.example.widgets.NEWCHAT";


    @Override

    public void onReceive(Context context, Intent intent) {

        // Called first so that standard widget broadcasts are still dispatched, for example the
        // update broadcast that leads to onUpdate.
        super.onReceive(context, intent);

        String action = intent.getAction();

        // An ACTION_TOAST broadcast with no extras does nothing.
        if (intent.getAction() != null && intent.getAction().equals(ACTION_TOAST)) {
            if (intent.getExtras() != null) {
                String message = intent.getExtras().getString(EXTRA_STRING);
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        } else if (action != null && action.equals(CLICK_ACTION)) {

            // The participant comes from the fill-in extras of the clicked row, merged into the
            // click template set in onUpdate.
            String participant = intent.getStringExtra(EXTRA_STRING);

            // isGroup defaults to false and chatType to 1 when the row intent lacks them.
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver
            // context, not from an activity.
            Intent intent1 = new Intent(context, BlaBlaHome.class)
                    .putExtra("sendMessageForShortcut", true)
                    .putExtra("participant", participant)
                    .putExtra("isGroup", intent.getBooleanExtra("isGroup", false))
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("chatType", intent.getIntExtra("chatType", 1));
            context.startActivity(intent1);

        } else if (action != null && action.equals(NEW_CHAT_ACTION)) {
            Intent i = new Intent(context, BlaBlaHome.class)
                    .putExtra("openContacts", true)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else if (action != null && action.equals(LOGIN_ACTION)) {
            Intent i = new Intent(context, SplashScreen.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        int flg;

        // FLAG_IMMUTABLE exists only from API 23, so older devices get FLAG_UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flg = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        else
        {
            flg = PendingIntent.FLAG_UPDATE_CURRENT;
        }




        int widgetId = 0;
        for (int i = 0; i < appWidgetIds.length; i++) {
            widgetId = appWidgetIds[i];

            RemoteViews views = initViews(context, widgetId);
            // set on item click pending intent template , we are going to use it to on item click in app widget
            // i.e. in collection view click
            Intent onClickIntent = new Intent(context, WidgetProvider.class);
            onClickIntent.setAction(CLICK_ACTION);
            // Using the intent's own URI as its data keeps the click template distinct from other
            // intents with the same action when pending intents are matched.
            onClickIntent.setData(Uri.parse(onClickIntent.toUri(Intent.URI_INTENT_SCHEME)));
            // The widget id is the request code, so each widget gets its own click template.
            // The template stays mutable so each row's fill-in extras can be merged into it.
            PendingIntent onClickPendingIntent = PendingIntent.getBroadcast(context, widgetId, onClickIntent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                            ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                            : PendingIntent.FLAG_UPDATE_CURRENT);
            views.setPendingIntentTemplate(R.id.widgetCollectionList, onClickPendingIntent);

            Intent newChatIntent = new Intent(context, WidgetProvider.class);
            newChatIntent.setAction(NEW_CHAT_ACTION);
            onClickIntent.setData(Uri.parse(onClickIntent.toUri(Intent.URI_INTENT_SCHEME)));
            // Request code 0 and an identical intent mean all widgets share one new-chat
            // PendingIntent, which FLAG_UPDATE_CURRENT refreshes in place.
            PendingIntent pendingIntentNewChat = PendingIntent.getBroadcast(context, 0, newChatIntent, flg);
            views.setOnClickPendingIntent(R.id.new_chat, pendingIntentNewChat);


            // update each of app widgets
            appWidgetManager.updateAppWidget(widgetId, views);

        }
        // Chains to the base implementation after every widget has been updated.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    private RemoteViews initViews(Context context, int widgetId) {

        // Same version rule as in onUpdate; this flag is used only for the login PendingIntent.
        int flg;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flg = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        else
        {
            flg = PendingIntent.FLAG_UPDATE_CURRENT;
        }




        // Runs before the account check below, which reads UserProfile.loggedInAccount.
        BlaBlaService.initApp();

        // create remote view with widget layout
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

        // pass widgetId of each of app widgets to collection view
        // so that on collection view we can get on which widget collection view has to be updated
        if (UserProfile.loggedInAccount != null && UserProfile.loggedInAccount.active) {
            // An account that is present and active gets the list and the new-chat button; in
            // every other case, including a null account, the login prompt is shown.
            views.setViewVisibility(R.id.login_first_txt, View.GONE);
            views.setViewVisibility(R.id.widgetCollectionList, View.VISIBLE);
            views.setViewVisibility(R.id.new_chat, View.VISIBLE);

            Intent listIntent = new Intent(context, WidgetService.class);
            listIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // The URI includes the widget id extra, so each widget's intent compares as different
            // and the service builds a separate factory for each widget.
            listIntent.setData(Uri.parse(listIntent.toUri(Intent.URI_INTENT_SCHEME)));
            // pass intent to collection view using set remote adapter
            views.setRemoteAdapter(widgetId, R.id.widgetCollectionList, listIntent);
        } else {
            views.setViewVisibility(R.id.login_first_txt, View.VISIBLE);
            views.setViewVisibility(R.id.widgetCollectionList, View.GONE);
            views.setViewVisibility(R.id.new_chat, View.GONE);
            // The login prompt opens LoginHostActivity directly, with request code 0 shared by all
            // widgets.
            Intent login = new Intent(context, LoginHostActivity.class);
            PendingIntent pendingIntentLogin = PendingIntent.getActivity(context, 0, login,flg );
            views.setOnClickPendingIntent(R.id.login_first_txt, pendingIntentLogin);
        }
        return views;
    }
}
