/*
 * Shows the members of the ongoing conference in a grid and keeps it current from
 * NotificationCenter events. The conference id is read from the current call when the fragment is
 * created. Observers are added when the view is created and removed when it is destroyed. Each
 * event is posted to a handler: the conference-end event leaves the screen, and every other event
 * reloads the full member list. Tapping a member opens an options dialog with kick and chat
 * actions, and the end button ends the conference through ConferenceController before leaving.
 */
package com.mitevan.view.ConferenceCalls;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.Nullable;

import com.mitevan.R;
import com.mitevan.controller.CallController;
import com.mitevan.controller.Conference.ConferenceController;
import com.mitevan.model.RoomMember;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.view.BaseFragment;
import com.mitevan.view.ChatFragment;

/**
 * The conference going on: its members in a grid, each with their call state. A tap on a member
 * opens their options (chat, or kick for the room's owner); end leaves the conference. The grid
 * follows the members' answers, leaves and kicks.
 */
public class ConferenceCallScreen extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * One list used both to register and to unregister, so the two always match.
     */
    private static final int[] MEMBER_EVENTS = {NotificationCenter.didReceivedConferenceAnswerEvent,
            NotificationCenter.didReceivedConferenceEndCallEvent, NotificationCenter.didReceivedConferenceInvitedContactsEvent,
            NotificationCenter.didReceivedConferenceKickedEvent, NotificationCenter.didReceivedConferenceEndEvent};

    String conferenceId;
    ConferenceCallMembersAdapter adapter;
    Handler handler;

    public static ConferenceCallScreen newInstance() {
        return new ConferenceCallScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        // With no current call, conferenceId stays null and showMembers leaves the grid empty.
        if (CallController.getInstance().currentCall != null)
            conferenceId = CallController.getInstance().currentCall.callId;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered here and removed in onDestroyView, so events only arrive while a view exists.
        for (int event : MEMBER_EVENTS)
            NotificationCenter.getInstance().addObserver(this, event);
        return inflater.inflate(R.layout.conference_call_screen, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (int event : MEMBER_EVENTS)
            NotificationCenter.getInstance().removeObserver(this, event);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        adapter = new ConferenceCallMembersAdapter(getActivity());
        GridView members = view.findViewById(R.id.members);
        members.setAdapter(adapter);
        // The tapped member is looked up by grid position in the adapter's data.
        members.setOnItemClickListener((parent, row, position, id) -> showOptions(adapter.getItem(position)));
        view.findViewById(R.id.end).setOnClickListener(v -> {
            ConferenceController.getInstance().end();
            // The conference is ended first and then this screen is popped.
            onBackPressed();
        });
        showMembers();
    }

    private void showMembers() {
        // Replaces the adapter's data with a fresh member list rather than patching single
        // members.
        if (conferenceId != null)
            adapter.setData(ConferenceController.getInstance().getConferenceMembers(conferenceId));
    }

    private void showOptions(final RoomMember member) {
        new ConferenceMemberOptionsDialog.Builder().context(getActivity()).member(member)
                .listener(new ConferenceMemberOptionsDialog.ActionListerner() {
                    @Override
                    public void onKickButtonClicked() {
                        // Kicks by the member's JID in this screen's conference.
                        ConferenceController.getInstance().kick(conferenceId, member.memberJid);
                    }

                    @Override
                    public void onChatButtonClicked() {
                        hostActivityInterface.addFragment(ChatFragment.newInstance(member.memberJid, 1), true, false);
                    }
                }).build().show();
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // The Handler was created in onCreate with that thread's looper, so the UI work below runs
        // there and not on the notifying thread.
        handler.post(() -> {
            if (id == NotificationCenter.didReceivedConferenceEndEvent)
                onBackPressed();
            else
                showMembers();
        });
    }

    @Override
    public boolean onBackPressed() {
        // Pops this fragment and returns true to mark the back press as handled.
        hostActivityInterface.popBackStack(false);
        return true;
    }
}
