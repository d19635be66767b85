/*
 * Supplies the contact list for forwarding a message: the host activity draws nothing itself,
 * while its nested fragment fills a checkable list. When the fragment's view is created, it wires
 * the views, builds the adapter and starts a background thread. That thread loads subscribed
 * contacts, drops the one whose jid matches ForwardFragment.currentThread and hands the list to
 * the adapter. It then posts two tasks to the main-thread handler, which fill the adapter, switch
 * between list and empty view, and refresh. Taps toggle selection through the adapter, and the
 * invite views open a share chooser carrying a referral text.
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
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.UserController;
import com.mitevan.model.Contact;
import com.mitevan.model.UserProfile;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.MyLinearLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectContactsForward extends BlaBlaActivity {

    /** The activity shows no content of its own: its list fragment is shown by the forward screen. */
    @Override
    public int getLayoutRes() {
        return -1;
    }

    public final static String ExceptionTag = "SelectContactsForward , Exception==> ";
    public final static String MethodTag = "SelectContactsForward , Method==> ";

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
     * Holds the list, its adapter and the handler the background loader posts to. userContacts
     * holds the last loaded list; the adapter's own rows change only when SetAdapterRunnable
     * copies it in on the main thread.
     */
    public static class SelectContactsFragment extends Fragment implements MyLinearLayout.Listener, AdapterView.OnItemClickListener, View.OnClickListener {
        SetAdapterRunnable setAdapterRunnable;
        public SelectContactsForwardAdapter mAdapter;
        String mCurFilter;
        ListView listView;
        RelativeLayout emptyView;
        RelativeLayout inviteLayout;
        TextView promoCode;
        TextView invite;
        public ArrayList<Contact> userContacts = new ArrayList<>();
        private Handler handler;
        /**
         * Size of the most recently loaded list, written from the loader thread; being static, it
         * is shared by every instance of this fragment and keeps its value after a fragment is
         * gone.
         */
        static int contact_number = 0;

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.inviteLayout:
                case R.id.invite:
                    List shareApps = new ArrayList();
                    // Probe intent used only to ask the package manager which activities accept
                    // plain-text shares; each match gets its own targeted copy below.
                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    shareIntent.setType("text/plain");
                    List resInfo = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
                    Iterator iterator = resInfo.iterator();

                    while (iterator.hasNext()) {
                        ResolveInfo info = (ResolveInfo) iterator.next();
                        String packageName = info.activityInfo.packageName;
                        // Packages whose lowercased name contains this word are left out, so with
                        // three share apps of which one matches, two targeted intents remain.
                        if (!packageName.toLowerCase().contains("blabla")) {
                            Intent targetedShare = new Intent("android.intent.action.SEND");
                            targetedShare.setType("text/plain");
                            // The referral text embeds the account number with its first two
                            // characters removed, the same value shown in promoCode.
                            targetedShare.putExtra("android.intent.extra.TEXT", this.getString(R.string.referals_share, UserProfile.loggedInAccount.userNumber.substring(2)));
                            targetedShare.setPackage(packageName);
                            shareApps.add(targetedShare);
                        }
                    }

                    // The first kept intent becomes the chooser's main target and the rest go in
                    // as initial intents; with no kept target the plain share intent is offered.
                    if (shareApps.isEmpty())
                        shareApps.add(shareIntent.putExtra("android.intent.extra.TEXT", this.getString(R.string.referals_share, UserProfile.loggedInAccount.userNumber.substring(2))));
                    Intent chooserIntent = Intent.createChooser((Intent) shareApps.remove(0), "Share Via");
                    // With two kept intents, one becomes the chooser target through remove(0) and
                    // the other ends up alone in this array.
                    chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[]) shareApps.toArray(new Parcelable[0]));
                    this.startActivity(chooserIntent);
                    break;
            }
        }

        @Override
        @Nullable
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Inflates without attaching to container; the fragment manager attaches the returned
            // view itself.
            View rootView = inflater.inflate(R.layout.select_blabla_activity, container, false);
            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            // Any exception during setup is logged and the remaining steps are skipped, so a
            // failure early on leaves the list without an adapter and no load started.
            try {
                super.onViewCreated(view, savedInstanceState);
                listView = (ListView) view.findViewById(R.id.selectBlaBlaContactsListView);

                inviteLayout = (RelativeLayout) view.findViewById(R.id.inviteLayout);
                inviteLayout.setOnClickListener(this);
                promoCode = (TextView) view.findViewById(R.id.promoCode);
                // Shows the account number with its first two characters dropped and a plus in
                // front, so a stored twelve-character number shows as a plus followed by ten
                // characters.
                promoCode.setText("+" + UserProfile.loggedInAccount.userNumber.substring(2));
                // Rotations are in degrees, so the two labels are tilted by slightly different
                // angles.
                promoCode.setRotation(14);
                invite = (TextView) view.findViewById(R.id.invite);
                invite.setRotation(16);
                invite.setOnClickListener(this);

                emptyView = (RelativeLayout) view.findViewById(R.id.contactsEmptyView);

                // Created here on the main thread so that posts from AdapterThread run on the main
                // thread; it must exist before setAdapter below, because the loader posts to it.
                handler = new Handler();
                // A zero cache colour hint is transparent, so the list's background stays visible
                // while scrolling.
                listView.setCacheColorHint(0);
                listView.setOnItemClickListener(this);
                // With text filtering on, the list routes typed text through the adapter's
                // getFilter, which searches the adapter's received list.
                listView.setTextFilterEnabled(true);

                // setFriction exists from API 11 on; a friction this low lets flings travel
                // further than with the platform default.
                if (Build.VERSION.SDK_INT >= 11)
                    listView.setFriction(0.01F);

                mAdapter = new SelectContactsForwardAdapter(getActivity(),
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
            // Paired with cancelCloseAppTask in onStart and onResume.
            UserController.getInstance().startCloseAppTask();
        }

        @Override
        public void onSoftKeyboardShown(boolean isShowing, int keyboardHight) {
        }

        @Override
        public void onItemClick(AdapterView<?> list, View view, int position,
                                long id) {
            try {
                // toggleChecked updates both the adapter's checked map and
                // ForwardFragment.selectedParticipants for the row's jid, which getView reads when
                // redrawing.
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
         * Loads contacts off the main thread and hands the UI work back through the fragment's
         * handler; the weak reference keeps the thread from holding on to a fragment that is
         * otherwise gone.
         */
        static class AdapterThread extends Thread {
            private WeakReference<SelectContactsFragment> contactsList;

            public AdapterThread(SelectContactsFragment contactsList) {
                this.contactsList = new WeakReference<>(contactsList);
            }

            @Override
            public void run() {
                try {
                    // Runs on the background thread and replaces userContacts rather than changing
                    // the old list.
                    // the contacts forwarded to are Participants: the chat store's copies
                    contactsList.get().userContacts = Contact.getContactsWithFiles(ContactsController.getInstance().getSubscribedContacts());
                    Contact currentThreadContact = null;
                    // Keeps the last contact whose jid equals ForwardFragment.currentThread, so
                    // the chat being forwarded from is not offered as a target; only one entry is
                    // removed even if several share that jid.
                    for (Contact contact : contactsList.get().userContacts)
                        if (contact.jid.equals(ForwardFragment.currentThread))
                            currentThreadContact = contact;
                    if (currentThreadContact != null) {
                        contactsList.get().userContacts.remove(currentThreadContact);
                    }
                    // received is the source the adapter's filter searches; it points at the same
                    // list as userContacts, not a copy.
                    contactsList.get().mAdapter.received = contactsList.get().userContacts;
                    // Counts the list after the current chat is removed; for example, 10
                    // subscribed contacts including the current chat gives 9.
                    contact_number = contactsList.get().userContacts.size();
                } catch (Exception e) {
                    Log.exception(e);
                }

                // Read again after the load: if the fragment has been collected meanwhile, no UI
                // work is posted.
                final SelectContactsFragment fragment = contactsList.get();
                if (fragment == null)
                    return;
                // One SetAdapterRunnable per fragment is created lazily and reused by later loads;
                // it reads userContacts when it runs, not when it is posted.
                if (fragment.setAdapterRunnable == null)
                    fragment.setAdapterRunnable = new SetAdapterRunnable(fragment);

                // The handler runs posts in order, so setData finishes before the extra
                // notifyDataSetChanged.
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
         * Main-thread step that copies userContacts into the adapter's rows and swaps between the
         * list and the empty view.
         */
        static class SetAdapterRunnable implements Runnable {
            WeakReference<SelectContactsFragment> contactsList;

            public SetAdapterRunnable(SelectContactsFragment contactsList) {
                this.contactsList = new WeakReference<>(contactsList);
            }

            @Override
            public void run() {
                try {
                    contactsList.get().mAdapter.setData(contactsList.get().userContacts);
                    // getCount here is the unfiltered row count just set, so the empty view
                    // appears only when no contacts were loaded.
                    if (contactsList.get().mAdapter.getCount() == 0) {
                        contactsList.get().emptyView.setVisibility(View.VISIBLE);
                        // INVISIBLE rather than GONE keeps the list's space in the layout while it
                        // is hidden.
                        contactsList.get().listView.setVisibility(View.INVISIBLE);
                    } else {
                        contactsList.get().emptyView.setVisibility(View.INVISIBLE);
                        contactsList.get().listView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Log.exception(e);
                }
            }
        }


    }
}
