/*
 * Shows the details of one conference call: a header naming who started it, an action button to
 * join or restart it, and a grid of its members. onCreate reads the id from the arguments and
 * looks up the call, onViewCreated binds the views and fills the header, then loads the grid.
 * Members are fetched on a background thread and handed to the UI through the main-thread handler.
 * While the view exists, twelve conference notifications are received; each is also posted to the
 * handler and either closes the screen, opens the in-call screen, or edits the shared
 * conferenceMembers list and refreshes the adapter. The grid uses 2, 3 or 4 columns depending on
 * how many members there are.
 */
package com.mitevan.view.ConferenceCalls;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.CallController;
import com.mitevan.controller.Conference.ConferenceController;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.ImageLoader;
import com.mitevan.controller.NotificationHandler;
import com.mitevan.model.Call;
import com.mitevan.data.room.model.Contact;
import com.mitevan.model.RoomMember;
import com.mitevan.model.UserProfile;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView;
import com.mitevan.view.BaseFragment;

import java.util.ArrayList;

public class ConferenceCallDetailsScreen extends BaseFragment implements View.OnClickListener, NotificationCenter.NotificationCenterDelegate {
    /**
     * Returned by getTagText as this fragment's tag.
     */
    public static final String tag = "ConferenceCallDetailsScreen";
    AppCompatImageView back;
    RoundedImageView contactImage;
    TextView contactName;
    TextView hint;
    GridView members;
    Button action;
    ProgressDialog dialog;

    /**
     * Created once in initGridView; it is told whether the conference is still running, and every
     * later member change is pushed into it.
     */
    ConferenceCallDetailsMembersAdapter adapter;

    Call conference;

    Handler handler;
    String conferenceId;

     /**
      * Replaced wholesale by the background load in setAdapter, then edited in place on the main
      * thread by updateMemberStatus, removeKickedMember and addInvitedMember.
      */
     public ArrayList<RoomMember> conferenceMembers = new ArrayList<>();

    public ConferenceCallDetailsScreen(){

    }

    /**
     * Stores the id in the arguments bundle, which onCreate reads back, so the fragment must be
     * created through this factory or getArguments() returns null there.
     */
    public static ConferenceCallDetailsScreen newInstance(String conferenceId) {

        ConferenceCallDetailsScreen fragment = new ConferenceCallDetailsScreen();
        Bundle args = new Bundle();
        args.putString("conferenceId", conferenceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created on the main thread during onCreate, so every runnable posted to it runs on the
        // UI thread, where views may be touched.
        handler = new Handler();
        conferenceId = getArguments().getString("conferenceId");
        // An id that matches no stored call leaves conference null: no caller details are shown,
        // the members grid still loads and the action button does nothing.
        conference = Call.getConferenceCallById(conferenceId);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each registration here has a matching removeObserver in onDestroyView, so notifications
        // only arrive while the views they update exist.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didReceivedConferenceEndEvent);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didReceivedConferenceInvitedContactsEvent);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didReceivedBusyConferenceEvent);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didReceivedConferenceKickedEvent);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didReceivedConferenceMutedEvent);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didReceivedConferenceAnswerEvent);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didReceivedConferenceNoAnswerEvent);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didReceivedConferenceNotAvailableEvent);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didReceivedConferenceRejectedEvent);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didReceivedConferenceRingingEvent);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didReceivedConferenceEndCallEvent);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didReceivedInitiatedConferenceEvent);
        return inflater.inflate(R.layout.conference_call_details_screen, null, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didReceivedConferenceEndEvent);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didReceivedConferenceInvitedContactsEvent);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didReceivedBusyConferenceEvent);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didReceivedConferenceKickedEvent);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didReceivedConferenceMutedEvent);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didReceivedConferenceAnswerEvent);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didReceivedConferenceNoAnswerEvent);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didReceivedConferenceNotAvailableEvent);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didReceivedConferenceRejectedEvent);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didReceivedConferenceRingingEvent);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didReceivedConferenceEndCallEvent);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didReceivedInitiatedConferenceEvent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // init must run first because setData and the click handling use the views it binds; the
        // grid is built even when no call was found.
        init(view);
        if (conference != null)
            setData(view);
        initGridView(view);
    }

    public void init(View view) {
        back = (AppCompatImageView) view.findViewById(R.id.back);
        back.setOnClickListener(this);
        contactImage = (RoundedImageView) view.findViewById(R.id.contactImage);
        contactName = (TextView) view.findViewById(R.id.contactName);
        hint = (TextView) view.findViewById(R.id.hint);
        action = (Button) view.findViewById(R.id.action);
        action.setOnClickListener(this);
    }

    /**
     * Fills the header and action button from conference, so it must only be called when
     * conference is non-null.
     */
    public void setData(View view) {

        // status 7 marks an ended conference
        if (conference.status != 7) {
            action.setVisibility(View.VISIBLE);
            view.findViewById(R.id.details).setBackgroundColor(0xFF8BC24B);
            action.setText(getString(R.string.join));

        } else {
            // An ended conference can only be restarted when the controller still holds at least
            // one member, the same test onClick applies; with none the button is hidden with
            // INVISIBLE, which keeps its space in the layout.
            if (ConferenceController.getInstance().getConferenceMembers(conference.callId).size() < 1) {
                action.setVisibility(View.INVISIBLE);
                view.findViewById(R.id.details).setBackgroundColor(0xFF988998);
                action.setText(getString(R.string.restart));
            } else {
                action.setVisibility(View.VISIBLE);
                view.findViewById(R.id.details).setBackgroundColor(0xFF988998);
                action.setText(getString(R.string.restart));
            }
        }


        // set contact
        if (conference.contact.equals(UserProfile.loggedInAccount.userNumber.replace("sf", ""))) {
            contactName.setText(getString(R.string.you));
            hint.setText(getString(R.string.initiated_conference));
            Drawable placeHolderImage = ImageLoader.textDrawable(UserProfile.loggedInAccount.userName, UserProfile.loggedInAccount.userNumber.replace("sf", ""), AndroidUtilities.dp(50), AndroidUtilities.dp(50), true, false, false);
            if (UserProfile.loggedInAccount.file != null && UserProfile.loggedInAccount.file.secondLocalLocation != null) {
                ImageLoader.loadImage(UserProfile.loggedInAccount.file.secondLocalLocation, UserProfile.loggedInAccount.file, contactImage, placeHolderImage, true, 0, getActivity());

            } else {
                contactImage.setImageDrawable(placeHolderImage);
            }
        } else {
            hint.setText(getString(R.string.invited_you_to_conference_call));
            // For someone else, the name comes from the local contacts first, then from the
            // conference's room member entry, and finally from the raw number with a "+" prefix,
            // each fallback drawing a text placeholder from what it has.
            Contact contact = ContactsController.getInstance().getContactFromLocalArray(conference.contact);

            if (contact != null) {
                contactName.setText(contact.getName());
                Drawable placeHolderImage = ImageLoader.textDrawable(contact.getName(), contact.jid, AndroidUtilities.dp(50), AndroidUtilities.dp(50), true, false, false);
                if (contact.file != null && contact.file.secondLocalLocation != null) {
                    ImageLoader.loadImage(contact.file.secondLocalLocation, contact.file, contactImage, placeHolderImage, true, 0, getActivity());

                } else {
                    contactImage.setImageDrawable(placeHolderImage);
                }
            } else {
                RoomMember member = ConferenceController.getInstance().getConferenceMember(conferenceId, conference.contact);
                if (member != null) {
                    Drawable placeHolderImage = ImageLoader.textDrawable(member.memberJid, member.memberJid, AndroidUtilities.dp(50), AndroidUtilities.dp(50), true, false, false);
                    contactImage.setImageDrawable(placeHolderImage);
                    contactName.setText("+" + member.memberJid);
                } else {
                    Drawable placeHolderImage = ImageLoader.textDrawable(conference.contact, conference.contact, AndroidUtilities.dp(50), AndroidUtilities.dp(50), true, false, false);
                    contactImage.setImageDrawable(placeHolderImage);
                    contactName.setText("+" + conference.contact);
                }
            }

        }

    }

    public void initGridView(View view) {
        members = (GridView) view.findViewById(R.id.members);
        // A missing call counts as not ended, so the adapter is set up as for a running
        // conference.
        boolean isNotEnded = (conference == null || conference.status != 7);
        adapter = new ConferenceCallDetailsMembersAdapter(getActivity(), isNotEnded);
        members.setAdapter(adapter);
        setAdapter();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.action:
                if (conference == null)
                    break;

                // If the call currently held by CallController has this conference's id, it is
                // answered directly, the in-call screen is added, and the back stack is popped
                // twice; otherwise join is tried and the screen only changes when join returns
                // true.
                if (conference.status != 7) {
                    if (CallController.getInstance().currentCall != null && CallController.getInstance().currentCall.callId != null &&
                            CallController.getInstance().currentCall.callId.equals(conferenceId)) {
                        ConferenceController.getInstance().answer();
                        hostActivityInterface.addFragment(ConferenceCallScreen.newInstance(), true, true);
                        onBackPressed();
                        onBackPressed();
                    } else {
                        if (ConferenceController.getInstance().join(conference, getActivity())) {
                            hostActivityInterface.addFragment(ConferenceCallScreen.newInstance(), true, true);
                            onBackPressed();
                        }
                    }
                } else {
                    // Restart is only attempted with at least one member; on success an
                    // indeterminate, non-cancelable progress dialog is shown, which the next
                    // received notification dismisses.
                    int size = ConferenceController.getInstance().getConferenceMembers(conference.callId).size();
                    if (size >= 1) {
                        if (ConferenceController.getInstance().restart(conferenceId, getActivity()))
                            dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_please_wait), true, false);
                    }
                }

                break;
        }

    }

    /**
     * Does nothing before initGridView has created the adapter or once the fragment is detached
     * from its activity.
     */
    public void setAdapter() {
        if (adapter == null || getActivity() == null)
            return;
        Thread loadMembers = new Thread(new Runnable() {
            @Override
            public void run() {
                // The member fetch runs off the main thread; the result is applied to the grid
                // only inside the runnable posted to the handler.
                conferenceMembers = ConferenceController.getInstance().getConferenceMembers(conferenceId);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Fewer than 7 members gives 2 columns, 7 to 12 gives 3, and 13 or more
                        // gives 4; for example 8 members get 3 columns. These bounds match
                        // resetAdapter.
                        if (conferenceMembers.size() < 7) {
                            members.setNumColumns(2);
                        } else if (conferenceMembers.size() < 13) {
                            members.setNumColumns(3);
                        } else {
                            members.setNumColumns(4);
                        }
                        adapter.setData(conferenceMembers);
                        members.setAdapter(adapter);

                    }
                });
            }
        });

        loadMembers.start();

    }

    @Override
    public String getTagText() {
        return tag;
    }

    public void onEmojiLoaded() {

    }

    @Override
    public boolean onBackPressed() {
        // Always reports the back press as handled after popping the back stack.
        hostActivityInterface.popBackStack(false);
        return true;
    }

    /**
     * Matches on memberJid, copies only the new status onto the existing entry and stops at the
     * first match; a member not in the list leaves the grid unchanged.
     */
    public void updateMemberStatus(RoomMember member) {
        for (int gg = 0; gg < conferenceMembers.size(); gg++) {
            if (member.memberJid.equals(conferenceMembers.get(gg).memberJid)) {
                conferenceMembers.get(gg).status = member.status;
                adapter.setData(conferenceMembers);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Removes entries whose memberJid matches, then compares the column bucket for the size before
     * removal with the size after; for example going from 7 to 6 members moves from 3 to 2
     * columns, so the adapter is set on the grid again.
     */
    public void removeKickedMember(RoomMember member) {
        for (int gg = 0; gg < conferenceMembers.size(); gg++) {
            if (member.memberJid.equals(conferenceMembers.get(gg).memberJid)) {
                conferenceMembers.remove(gg);
                adapter.setData(conferenceMembers);
            }
        }
        if (resetAdapter(conferenceMembers.size() + 1, conferenceMembers.size()))
            members.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends the member without checking for an existing entry with the same jid; going from 12
     * to 13 members crosses into the 4-column bucket, so the grid gets the adapter again.
     */
    public void addInvitedMember(RoomMember member) {
        conferenceMembers.add(member);
        adapter.setData(conferenceMembers);
        if (resetAdapter(conferenceMembers.size() - 1, conferenceMembers.size()))
            members.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets the grid's column count for size2 as a side effect and returns true only when size1 and
     * size2 fall into different buckets (under 7, 7 to 12, 13 and up); for example 6 and 7 returns
     * true while 8 and 9 returns false.
     */
    public boolean resetAdapter(int size1, int size2) {
        boolean reset = false;
        int region1;
        int region2;
        if (size1 < 7) {
            region1 = 1;
        } else if (size1 < 13) {
            region1 = 2;
        } else {
            region1 = 3;
        }
        if (size2 < 7) {
            region2 = 1;
            members.setNumColumns(2);
        } else if (size2 < 13) {
            region2 = 2;
            members.setNumColumns(3);
        } else {
            region2 = 3;
            members.setNumColumns(4);
        }
        if (region1 != region2) {
            reset = true;
        }
        return reset;
    }

    @Override
    public void didReceivedNotification(final int id, final Object... args) {
        // Notifications can arrive on any thread, so all handling is moved to the UI thread; any
        // notification first closes a restart progress dialog that is still showing.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                if (id == NotificationCenter.didReceivedConferenceEndEvent) {
                    // The end event closes this screen, while the initiated event opens the
                    // in-call screen and then pops this one.
                    onBackPressed();
                } else if (id == NotificationCenter.didReceivedInitiatedConferenceEvent) {
                    hostActivityInterface.addFragment(ConferenceCallScreen.newInstance(), true, true);
                    onBackPressed();
                } else if (id == NotificationCenter.didReceivedConferenceInvitedContactsEvent) {
                    // Every member event carries a RoomMember as its first argument.
                    RoomMember member = (RoomMember) args[0];
                    addInvitedMember(member);
                } else if (id == NotificationCenter.didReceivedConferenceEndCallEvent) {

                    RoomMember member = (RoomMember) args[0];

                    // When the member leaving is the logged-in user, identified by the account
                    // number without "sf", the screen closes and the in-call notification is
                    // removed; any other member only has its status updated.
                    if (member.memberJid.equals(UserProfile.loggedInAccount.userNumber.replace("sf", ""))) {
                        onBackPressed();
                        NotificationHandler.removeInCallNotificationNew();

                    } else {
                        updateMemberStatus(member);
                    }

                } else if (id == NotificationCenter.didReceivedBusyConferenceEvent) {
                    RoomMember member = (RoomMember) args[0];
                    updateMemberStatus(member);

                } else if (id == NotificationCenter.didReceivedConferenceKickedEvent) {
                    RoomMember member = (RoomMember) args[0];

                    removeKickedMember(member);

                } else if (id == NotificationCenter.didReceivedConferenceMutedEvent) {
                    RoomMember member = (RoomMember) args[0];
                    updateMemberStatus(member);
                } else if (id == NotificationCenter.didReceivedConferenceAnswerEvent) {
                    RoomMember member = (RoomMember) args[0];
                    updateMemberStatus(member);
                } else if (id == NotificationCenter.didReceivedConferenceNoAnswerEvent) {
                    RoomMember member = (RoomMember) args[0];
                    updateMemberStatus(member);
                } else if (id == NotificationCenter.didReceivedConferenceNotAvailableEvent) {
                    RoomMember member = (RoomMember) args[0];
                    updateMemberStatus(member);
                } else if (id == NotificationCenter.didReceivedConferenceRejectedEvent) {
                    RoomMember member = (RoomMember) args[0];
                    updateMemberStatus(member);
                } else if (id == NotificationCenter.didReceivedConferenceRingingEvent) {
                    RoomMember member = (RoomMember) args[0];
                    updateMemberStatus(member);
                }
            }
        });

    }

}
