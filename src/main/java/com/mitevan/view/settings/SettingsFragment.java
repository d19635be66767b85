/*
 * Settings screen with back, privacy, friends and logout entries; privacy and friends open new
 * screens with horizontal animation. Logout asks a yes/no question; both answers record a logout
 * analytics event, show a progress dialog the user cannot cancel, clear cached contacts,
 * notifications and widget data, then run logoutThread on a new thread. The positive answer keeps
 * stored account data and the negative answer deletes it. logoutThread returns to the UI through
 * the Handler made in onCreate to dismiss the dialog and open the login screen.
 */
package com.mitevan.view.settings;

import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.AddressBookController;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.NotificationHandler;
import com.mitevan.controller.UserController;
import com.mitevan.controller.events.MoEngageGateway;
import com.mitevan.data.room.model.Call;
import com.mitevan.data.room.model.File;
import com.mitevan.data.room.model.Transaction;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.Log;
import com.mitevan.view.AlertPositiveNegativeDialog;
import com.mitevan.view.BlaBlaHome;
import com.mitevan.view.BlaBlaService;
import com.mitevan.view.common.base.AnimationType;
import com.mitevan.view.common.base.BaseController;
import com.mitevan.view.login.LoginHostActivity;
import com.mitevan.view.settings.marketingconsents.PrivacyScreen;
import com.mitevan.view.widget.WidgetProvider;

public class SettingsFragment extends BaseController {

    /**
     * Created without a Looper argument, it posts to the thread that ran onCreate, which
     * logoutThread uses to reach the UI.
     */
    private Handler handler;

    public static SettingsFragment getInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = super.onCreateView(inflater, container);
        ImageView back = view.findViewById(R.id.settingscreen_backbutton);
        back.setOnClickListener(view1 -> {
            onBackPressed();
        });
        init(view);
        return view;
    }

    @Override
    public int getLayout() {
        return R.layout.settings_screen;
    }

    public void init(View view) {
        TextView privacyTitle = view.findViewById(R.id.privacyTitle);
        TextView logoutTitle = view.findViewById(R.id.logoutTitle);
        TextView friends = view.findViewById(R.id.friends);
        privacyTitle.setOnClickListener(view1 -> startScreen(new PrivacyScreen(),AnimationType.Horizontal));
        logoutTitle.setOnClickListener(view12 -> logout());
        friends.setOnClickListener(v -> startScreen(FriendsView.newInstance(), AnimationType.Horizontal));
    }


    private void logout() {
        AlertPositiveNegativeDialog.Builder builder = new AlertPositiveNegativeDialog.Builder();
        builder.context(getActivity());
        builder.positive(getString(R.string.dialog_yes));
        builder.negative(getString(R.string.dialog_no));
        builder.titleText(getString(R.string.logout));
        builder.messageText(getString(R.string.save_account_info));
        builder.alertType(0);
        builder.cancelable();
        // Positive answer keeps the account's stored data: logoutThread gets removeAll false.
        builder.positiveListener(() -> {
            setLogoutEvent();
            // Indeterminate and not cancelable, so it stays until logoutThread's posted task
            // dismisses it.
            ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_please_wait), true, false);
            clearObserversAndCashAndUpdateWidgets();
            Thread thread = new Thread(() -> logoutThread(dialog, false));
            thread.start();
        });
        // Negative answer deletes the account's stored data and also leaves this screen at once
        // instead of waiting for the thread.
        builder.negativeListener(() -> {
            setLogoutEvent();
            ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_please_wait), true, false);
            clearObserversAndCashAndUpdateWidgets();
            Thread thread = new Thread(() -> logoutThread(dialog, true));
            thread.start();
            onBackPressed();
        });
        AlertPositiveNegativeDialog dialog = builder.build();
        dialog.show();
    }

    /**
     * Marks the profile inactive and saves it before anything else, so a kept profile is stored as
     * inactive; with removeAll it also deletes the profile file, transactions, files, calls, this
     * account's address book entries and the profile record.
     */
    private void logoutThread(ProgressDialog dialog, boolean removeAll) {
        try {
            UserProfile.loggedInAccount.active = false;
            UserProfile.loggedInAccount.updateUserProfile();
            if (removeAll) {
                if (UserProfile.loggedInAccount.file != null)
                    UserProfile.loggedInAccount.file.delete();
                Transaction.deleteAll();
                File.deleteAll();
                Call.deleteAll();
                // The account id is read here, before loggedInAccount is replaced below; reversing
                // the order would pass the new empty profile's id.
                AddressBookController.getInstance().deleteAll(UserProfile.loggedInAccount.id);
                UserProfile.loggedInAccount.delete();
            }
            UserController.getInstance().firstLogin = false;
            // From here on the static account is a fresh UserProfile, so later readers see no
            // logged-in user.
            UserProfile.loggedInAccount = new UserProfile();
            handler.post(() -> {
                dialog.dismiss();
                // When the controller has no activity, for example after the negative path already
                // went back, only the dialog is dismissed and the service stop and login start are
                // skipped.
                if (getActivity() != null) {
                    getActivity().stopService(new Intent(getActivity(), BlaBlaService.class));
                    startActivity(new Intent(getActivity(), LoginHostActivity.class));
                    UserController.getInstance().closeNow();
                    onBackPressed();
                }
            });
        } catch (Exception e) {
            // An exception is logged and swallowed; the steps after the failing call do not run.
            Log.exception(e);
        }
    }

    /**
     * Clears the contacts cache and three notification kinds, then refreshes the home screen
     * widgets in two ways: it marks the collection list data changed for every widget id, then
     * sends an update broadcast with those ids to WidgetProvider. Errors are logged so logout
     * still proceeds.
     */
    private void clearObserversAndCashAndUpdateWidgets() {
        try {
            ContactsController.getInstance().clearHashMapObjects();
            NotificationHandler.removeGroupEventNotification();
            NotificationHandler.removeInCallNotification();
            NotificationHandler.removeNewUserJoinedNotification();
            if (getContext() != null) {
                AppWidgetManager widgetManager = AppWidgetManager.getInstance(getContext());
                ComponentName componentName = new ComponentName(getContext(), WidgetProvider.class);
                widgetManager.notifyAppWidgetViewDataChanged(widgetManager.getAppWidgetIds(componentName), R.id.widgetCollectionList);
            }
            if (getActivity() != null) {
                Intent intent = new Intent(getContext(), WidgetProvider.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getActivity());
                ComponentName componentNameProvider = new ComponentName(getActivity(), WidgetProvider.class);
                int[] ids = appWidgetManager.getAppWidgetIds(componentNameProvider);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                getActivity().sendBroadcast(intent);
            }
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    /**
     * Sends the same "Logout" event, with the current language and the number stripped of "sf", to
     * three analytics calls; it runs before logoutThread replaces the account, so the number is
     * the outgoing user's.
     */
    private void setLogoutEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("language", AndroidUtilities.getCurrentLang());
        bundle.putString("MobileNumber", UserProfile.loggedInAccount.userNumber.replace("sf", ""));
        BlaBlaHome.logFacebookEvent("Logout", bundle);
        MoEngageGateway.getInstance().logEvent("Logout", bundle);
        BlaBlaHome.logFireBaseEvent("Logout", bundle);
    }
}
