/*
 * Supplies the recent-chats list for forwarding a message, in the same shape as the contacts
 * version: the activity draws nothing, and its nested fragment shows a checkable list. Setting up
 * the view creates the main-thread handler and the adapter. A background thread then fetches
 * recent chats with ForwardFragment.currentThread passed in and stores them both in recentChats
 * and as the adapter's received list. Two posted tasks fill the adapter, choose between list and
 * empty view, and refresh. Taps toggle selection in the adapter, and the invite views open a share
 * chooser carrying a referral text.
 */
package com.mitevan.view;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.UserController;
import com.mitevan.model.RecentChat;
import com.mitevan.model.UserProfile;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.MyLinearLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectRecentsForward extends BlaBlaActivity {

    /** The activity shows no content of its own: its list fragment is shown by the forward screen. */
    @Override
    public int getLayoutRes() {
        return -1;
    }

    public final static String ExceptionTag = "SelectRecentsForward , Exception==> ";
    public final static String MethodTag = "SelectRecentsForward , Method==> ";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Back always finishes the activity, whatever the base class would otherwise do on back.
        finish();
    }

    /**
     * Holds the list, its adapter and the handler the loader posts to; recentChats is the last
     * loaded list, which reaches the adapter's rows only when SetAdapterRunnable runs.
     */
    public static class SelectRecentsFragment extends Fragment implements MyLinearLayout.Listener, AdapterView.OnItemClickListener, View.OnClickListener {
        SetAdapterRunnable setAdapterRunnable;
        public SelectRecentsForwardAdapter mAdapter;
        String mCurFilter;
        ListView listView;
        RelativeLayout emptyView;
        RelativeLayout inviteLayout;
        TextView promoCode;
        TextView invite;
        public ArrayList<RecentChat> recentChats = new ArrayList<>();
        private Handler handler;
        /**
         * Count of the last loaded recent chats, written by the loader thread; being static, it is
         * shared by all instances and kept after a fragment is gone. It is separate from the field
         * of the same name in the contacts fragment.
         */
        static int contact_number = 0;

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.inviteLayout:
                case R.id.invite:
                    List shareApps = new ArrayList();
                    // Used only to ask the package manager which activities take plain-text
                    // shares.
                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    shareIntent.setType("text/plain");
                    List resInfo = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
                    Iterator iterator = resInfo.iterator();

                    while (iterator.hasNext()) {
                        ResolveInfo info = (ResolveInfo) iterator.next();
                        String packageName = info.activityInfo.packageName;
                        // Share targets whose lowercased package name contains this word are
                        // skipped; every other one gets its own intent with the referral text and
                        // its package set.
                        if (!packageName.toLowerCase().contains("blabla")) {
                            Intent targetedShare = new Intent("android.intent.action.SEND");
                            targetedShare.setType("text/plain");
                            targetedShare.putExtra("android.intent.extra.TEXT", this.getString(R.string.referals_share, UserProfile.loggedInAccount.userNumber.substring(2)));
                            targetedShare.setPackage(packageName);
                            shareApps.add(targetedShare);
                        }
                    }

                    // With no share target left the plain share intent is offered.
                    if (shareApps.isEmpty())
                        shareApps.add(shareIntent.putExtra("android.intent.extra.TEXT", this.getString(R.string.referals_share, UserProfile.loggedInAccount.userNumber.substring(2))));
                    // The first kept intent is the chooser's main target and the rest are passed
                    // as INITIAL_INTENTS; with four kept targets, one goes here and three go in
                    // the array.
                    Intent chooserIntent = Intent.createChooser((Intent) shareApps.remove(0), "Share Via");
                    chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[]) shareApps.toArray(new Parcelable[0]));
                    this.startActivity(chooserIntent);
                    break;
            }
        }

        @Override
        @Nullable
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Reuses the contacts screen's layout and its view ids.
            View rootView = inflater.inflate(R.layout.select_blabla_activity, container, false);
            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            // An exception anywhere in setup is logged and later steps are skipped, leaving the
            // list without an adapter and no load started.
            try {
                super.onViewCreated(view, savedInstanceState);
                listView = (ListView) view.findViewById(R.id.selectBlaBlaContactsListView);

                inviteLayout = (RelativeLayout) view.findViewById(R.id.inviteLayout);
                inviteLayout.setOnClickListener(this);
                promoCode = (TextView) view.findViewById(R.id.promoCode);
                // Shows the account number with its first two characters dropped, matching the
                // number in the referral text.
                promoCode.setText("+" + UserProfile.loggedInAccount.userNumber.substring(2));
                promoCode.setRotation(14);
                invite = (TextView) view.findViewById(R.id.invite);
                invite.setRotation(16);
                invite.setOnClickListener(this);

                emptyView = (RelativeLayout) view.findViewById(R.id.contactsEmptyView);

                // Created on the main thread before setAdapter, because the loader thread posts
                // its UI work to it.
                handler = new Handler();
                listView.setCacheColorHint(0);
                listView.setOnItemClickListener(this);
                // Typed text is passed to the adapter's filter if the adapter provides one.
                listView.setTextFilterEnabled(true);

                // setFriction is available from API 11; the low value lets flings run further.
                if (Build.VERSION.SDK_INT >= 11)
                    listView.setFriction(0.01F);

                mAdapter = new SelectRecentsForwardAdapter(getActivity(),
                        R.layout.select_blabla_contacts, this, false);
                listView.setAdapter(mAdapter);
                // Loading starts only after the adapter is attached, since setAdapter does nothing
                // while mAdapter is null.
                setAdapter();
            } catch (Exception e) {
                Log.exception(e);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            // cancel the task which closes the app in case
            // we have been paused and closed the app, and now it has been reopened again
            // so we must cancel the task which closes the application
            UserController.getInstance().cancelCloseAppTask();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Cancelled here too, because onResume can follow onPause without a new onStart.
            UserController.getInstance().cancelCloseAppTask();
        }

        @Override
        public void onPause() {
            super.onPause();
            // Schedules the close-app task that onStart and onResume cancel, so returning before
            // it runs keeps the app open.
            UserController.getInstance().startCloseAppTask();
        }

        @Override
        public void onSoftKeyboardShown(boolean isShowing, int keyboardHight) {
        }

        @Override
        public void onItemClick(AdapterView<?> list, View view, int position,
                                long id) {
            try {
                // The adapter toggles the row at this position; any exception here is dropped
                // without logging.
                mAdapter.toggleChecked(position);
                mAdapter.notifyDataSetChanged();
            } catch (Exception e) {

            }

        }


        /**
         * Set the adapter
         */
        public void setAdapter() {
            // Each call starts a new loader thread; with no adapter built yet it does nothing.
            if (mAdapter != null)
                new AdapterThread(this).start();
        }

        /**
         * Fetches recent chats off the main thread; the weak reference keeps the thread from
         * holding on to a fragment that is otherwise gone.
         */
        static class AdapterThread extends Thread {
            private WeakReference<SelectRecentsFragment> recentsList;

            public AdapterThread(SelectRecentsFragment contactsList) {
                this.recentsList = new WeakReference<>(contactsList);
            }

            @Override
            public void run() {
                try {
                    // ForwardFragment.currentThread is passed in, and the result replaces
                    // recentChats rather than being merged into it.
                    recentsList.get().recentChats = RecentChat.getAllRecentChatsExcept(ForwardFragment.currentThread);
                    // The adapter's received points at the same list, not a copy.
                    recentsList.get().mAdapter.received = recentsList.get().recentChats;
                    contact_number = recentsList.get().recentChats.size();
                } catch (Exception e) {
                    Log.exception(e);
                }

                // Re-read after the load: if the fragment was collected meanwhile, no UI work is
                // posted.
                final SelectRecentsFragment fragment = recentsList.get();
                if (fragment == null)
                    return;
                // Created once per fragment and reused; it reads recentChats when it runs, so it
                // always shows the latest load.
                if (fragment.setAdapterRunnable == null)
                    fragment.setAdapterRunnable = new SetAdapterRunnable(fragment);

                // The handler runs posts in order, so setData completes before the extra refresh.
                fragment.handler.post(fragment.setAdapterRunnable);
                fragment.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fragment.mAdapter.notifyDataSetChanged();
                    }
                });
            }

        }

        /**
         * Main-thread step that copies recentChats into the adapter and shows the empty view when
         * no rows result.
         */
        static class SetAdapterRunnable implements Runnable {
            WeakReference<SelectRecentsFragment> recentsList;

            public SetAdapterRunnable(SelectRecentsFragment recentsList) {
                this.recentsList = new WeakReference<>(recentsList);
            }

            @Override
            public void run() {
                try {
                    recentsList.get().mAdapter.setData(recentsList.get().recentChats);
                    if (recentsList.get().mAdapter.getCount() == 0) {
                        recentsList.get().emptyView.setVisibility(View.VISIBLE);
                        // INVISIBLE keeps the list's place in the layout while the empty view is
                        // shown.
                        recentsList.get().listView.setVisibility(View.INVISIBLE);
                    } else {
                        recentsList.get().emptyView.setVisibility(View.INVISIBLE);
                        recentsList.get().listView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Log.exception(e);
                }
            }
        }


    }
}
