/*
 * Shows the members of a group or broadcast inside the group details screen and offers a bottom
 * sheet of actions for a tapped member. When the view is created it reads groupJid, group, me and
 * isBroadcast from the GroupDetailsScreen two fragment levels up. It then builds the static
 * groupMemberList, either from the broadcast members in ContactsController or from
 * ChatFragment.tempGroupMemberList, sorts it by name and puts the admin first. When me has role 0
 * in a group, manageLists splits that list into groupMembers and pendingGroupMembers, which are
 * shown in two adapters. Chat callbacks for invited, kicked and departed members are posted to the
 * handler; each edits groupMemberList and then pushes fresh data to the adapters.
 */
package com.mitevan.view.GroupDetails;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.fragment.app.Fragment;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.ChatController.ChatController;
import com.mitevan.controller.ChatController.ChatViewListener;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.FilesListener;
import com.mitevan.model.BroadCast;
import com.mitevan.model.BroadCastMember;
import com.mitevan.data.room.model.Contact;
import com.mitevan.model.Group;
import com.mitevan.model.GroupMember;
import com.mitevan.model.RecentChat;
import com.mitevan.model.UserProfile;
import com.mitevan.data.api.model.FileResponse;
import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.ConnectionDetector;
import com.mitevan.view.AlertOkDialog;
import com.mitevan.view.AlertPositiveNegativeDialog;
import com.mitevan.view.BlaBlaHome;
import com.mitevan.view.ChatFragment;
import com.mitevan.view.RecyclerViewActions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.messageDetails.ReceiverContact;

/**
 * Serves as the chat listener, the files listener, the click target for both member adapters and
 * the listener for the no-network OK dialog. Only the invite, kick and leave callbacks do any
 * work; the others are empty.
 */
public class GroupMembersFragment extends Fragment implements View.OnClickListener,
        ChatViewListener, FilesListener,
        CompoundButton.OnCheckedChangeListener,
        PopupMenu.OnMenuItemClickListener,
        RecyclerViewActions, RecyclerView.OnItemTouchListener,AlertOkDialog.PositiveListener {

    /**
     * Assigned only when a broadcast view is restored from saved state. Both picture files are
     * static, so every instance shares them.
     */
    public static File groupPictureFile;
    public static File groupPictureFileTemp;
    /**
     * Static and rebuilt on each onViewCreated, so every instance shares the newest list. In a
     * group the entry at index 0 is the admin when one was found.
     */
    public static ArrayList<GroupMember> groupMemberList;
    public  String groupJid;
    public  Group group;
    public  GroupMember me;
    public  GroupMember admin;
    /**
     * Set by listItemOnClick just before the bottom sheet opens; every sheet action reads it.
     */
    public GroupMember selectedMember;
    RecyclerView members;
    RecyclerView pendingMembers;
    RelativeLayout linearAddNewMember;

    /**
     * Reassigned on each InitializeView, so it refers to the adapter of the most recently created
     * view.
     */
    public static GroupMembersAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    boolean isBroadcast;
    public static GroupMembersAdapter pendingMembersAdapter;
    private LinearLayoutManager pendingMembersLayoutManager;
    public static final String tag="GroupMembersFragment";
    public static final String ExceptionTag = "Profile , Exception==> ";
    boolean isContact = true;
    Handler handler;
    LinearLayout oldVersionHint;
    /**
     * groupMembers and pendingGroupMembers are filled only by manageLists, so they stay empty for
     * broadcasts and for members other than the admin.
     */
    ArrayList<GroupMember> groupMembers = new ArrayList<GroupMember>();
    ArrayList<GroupMember> pendingGroupMembers = new ArrayList<GroupMember>();
    BottomSheetDialog mBottomSheetDialog;
    RelativeLayout linearChat;
    RelativeLayout linearViewProfile;
    RelativeLayout linearKickOut;
    RelativeLayout linearCancel;
    View dialogView;
    /**
     * Taken from the entry whose memberId equals logedInUserJid, checked across every role. It
     * keeps its default of 0 when no entry matches.
     */
    int logedInUserRole;
    String logedInUserJid;
    GestureDetectorCompat gestureDetector;
    public static GroupMembersFragment newInstance() {
        GroupMembersFragment frag = new GroupMembersFragment();
        return frag;
    }
    View mainView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so callbacks can arrive while no view exists;
        // each one relies on handler, which onCreateView sets.
        ChatController.getInstance().addChatListener(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ChatController.getInstance().removeChatListener(this);
    }

    @Override@Nullable
    public View onCreateView(LayoutInflater inflater,  @Nullable ViewGroup container,
             @Nullable Bundle savedInstanceState) {
        // A null root means the layout_ attributes on the layout's root element are not resolved
        // against a parent.
        mainView = inflater.inflate(R.layout.group_details_members_fragment, null, false);
        // The Handler is bound to the thread that runs onCreateView, so the runnables posted by
        // the member callbacks change the lists and views on that thread.
        handler = new Handler();

        return mainView;
    }


    @Override
    public void onViewCreated(View view,  @Nullable Bundle savedInstanceState) {
        // The fragment has to sit two levels below a GroupDetailsScreen; any other parent makes
        // this cast throw.
        groupJid=((GroupDetailsScreen)getParentFragment().getParentFragment()).groupJid;
        group=((GroupDetailsScreen)getParentFragment().getParentFragment()).group;
        me=((GroupDetailsScreen)getParentFragment().getParentFragment()).me;
        isBroadcast=((GroupDetailsScreen)getParentFragment().getParentFragment()).isBroadcast;
        initialize(view);
        groupMemberList = new ArrayList<GroupMember>();

        if (isBroadcast) {
            // Each BroadCastMember is copied into a GroupMember with name, id, file and
            // broadcastId as groupId, so both kinds share one adapter.
            ArrayList<BroadCastMember> members = ContactsController.getInstance().broadcastsMembers.get(groupJid);
            for (BroadCastMember member : members) {
                GroupMember groupmem = new GroupMember();
                groupmem.memberName = member.memberName;
                groupmem.memberId = member.memberId;
                groupmem.file = member.file;
                groupmem.groupId = member.broadcastId;
                groupMemberList.add(groupmem);
            }
        } else {
            // The first two characters of the account number are dropped so the result can be
            // compared with memberId.
            logedInUserJid = UserProfile.loggedInAccount.userNumber.substring(2);
            for (GroupMember member : ChatFragment.tempGroupMemberList) {
                // Only roles 0, 1 and 4 are kept. Role 0 becomes admin and is left out of the
                // list, so the last role-0 entry wins. For example, roles [0, 1, 2, 4] give admin
                // = the first entry and a list of the role-1 and role-4 entries.
                if (member.role == 0 | member.role == 1 || member.role == 4) {
                    if (member.role == 0) {
                        admin = member;
                    } else {
                        groupMemberList.add(member);
                    }

                }
                if (member.memberId.equals(logedInUserJid))
                    logedInUserRole = member.role;
            }
        }

        // Sorts case-insensitively by memberName with null names last. For example, ["bob", null,
        // "Alice"] becomes ["Alice", "bob", null].
        Collections.sort(groupMemberList, new Comparator<GroupMember>() {
            public int compare(GroupMember contact1, GroupMember contact2) {

                if (contact1.memberName == null && contact2.memberName == null) {
                    return 0;
                } else if (contact1.memberName == null) {
                    return 1;
                } else if (contact2.memberName == null) {
                    return -1;
                }
                return contact1.memberName.compareToIgnoreCase(contact2.memberName);
            }
        });

        // On restore, a groupJid in the saved state overrides the value read from
        // GroupDetailsScreen, which is kept otherwise. For broadcasts the picture files are created
        // again from it.
        if (savedInstanceState != null) {
            groupJid = savedInstanceState.getString("groupJid", groupJid);
            if (isBroadcast) {
                groupPictureFile = FilesController.getInstance().createFile(groupJid + ".jpg");
                groupPictureFileTemp = FilesController.getInstance().createFile("temp" + groupJid + ".jpg");
            }
        }
        // Runs before the admin is inserted at index 0, because manageLists puts the admin at the
        // front itself. Later calls also skip role-0 entries, so the admin is never listed twice.
        if (!isBroadcast && me.role == 0) {
            manageLists();
        }
        // The admin goes at index 0 only when it has a non-empty id. onContactsInvited depends on
        // this position and inserts after it.
        if (admin != null && admin.memberId != null && !admin.memberId.isEmpty())
            groupMemberList.add(0, admin);
         // Must run after the lists are built, because it hands them straight to the adapters.
         InitializeView(view);
    }

    /**
     * Rebuilds both lists from scratch on every call, keeping the order of groupMemberList. It
     * puts the admin first, moves role 4 to pending, puts every other non-zero role in members and
     * skips role 0. Example: [admin, A(1), B(4)] gives members [admin, A] and pending [B].
     */
    public void manageLists() {
        // Implication for lists if admin
        groupMembers = new ArrayList<GroupMember>();
        pendingGroupMembers = new ArrayList<GroupMember>();
        groupMembers.add(admin);
        for (int i = 0; i < groupMemberList.size(); i++) {
            GroupMember member = groupMemberList.get(i);
            if (member.role != 0) {
                if (member.role != 4)
                    groupMembers.add(member);
                else
                    pendingGroupMembers.add(member);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }
    @Override
    public void onClick(View view) {
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

    }

    /**
     * The message, sync, state and delivery callbacks from ChatViewListener have no effect on the
     * member list, so they stay empty.
     */
    @Override
    public void onReceiveArchivedMessages(String from, int typeOfRetrieving, ArrayList<XmppMessage> archivedMessages) {

    }
    @Override
    public void onReceiveOfflineMessages(ArrayList<XmppMessage> offlineMessages) {

    }
    @Override
    public void onReceiveSeenMessages(ArrayList<XmppMessage> messages) {

    }
    @Override
    public void onReceiveMessage(XmppMessage message) {

    }
    @Override
    public void onReceiveSyncMessage(XmppMessage message) {

    }
    @Override
    public void onReceiveAckMessage(XmppMessage message) {

    }
    @Override
    public void onReceiveChatState(String from, ChatState chatState) {

    }@Override
     public void onReceiveDeliveryMessage(XmppMessage xmppMessage) {

    }
    @Override
    public void onShoutMessage(XmppMessage message) {

    }
    @Override
    public void onReceiveMessageStatusResponse(final ArrayList<XmppMessage> messags) {

    }
    @Override
    public void onGroupCreated(Group createdGroup) {

    }

    /**
     * Runs on the handler thread. It first drops invited members whose memberId is already in
     * groupMemberList, then inserts the rest at index 1, just after the first entry. Example: list
     * [admin, B] and invited [B, C] give [admin, C, B]. New entries are not re-sorted.
     */
    @Override
    public void onContactsInvited(final Group group, final ArrayList<GroupMember> members) {
        handler.post( new Runnable() {
            public void run() {
                for (int i = 0; i < groupMemberList.size(); i++) {
                    for (int j = 0; j < members.size(); j++) {
                        if (groupMemberList.get(i).memberId.equals(members.get(j).memberId)) {
                            members.remove(j);
                            break;
                        }
                    }
                }
                groupMemberList.addAll(1, members);
                // Broadcasts and members other than the admin see the whole list in one adapter.
                // For the admin, the list is split again and both adapters are refreshed.
                if (isBroadcast || me.role != 0)
                    mAdapter.setData(groupMemberList);
                else {
                    manageLists();
                    mAdapter.setData(groupMembers);
                    pendingMembersAdapter.setData(pendingGroupMembers);
                    // The hint and the pending list are shown only while at least one pending
                    // member exists.
                    if (pendingGroupMembers.size() == 0 || me.role != 0) {
                        oldVersionHint.setVisibility(View.GONE);
                        pendingMembers.setVisibility(View.GONE);
                    } else {
                        oldVersionHint.setVisibility(View.VISIBLE);
                        pendingMembers.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Runs on the handler thread. Every list entry whose memberId matches any kicked member is
     * removed, including pending ones.
     */
    @Override
    public void onContactskicked(final Group group, final ArrayList<GroupMember> members) {
        handler.post( new Runnable() {
            public void run() {
                // Removes every entry whose memberId matches one of the kicked members.
                for (Iterator<GroupMember> j = groupMemberList.iterator(); j.hasNext();) {
                    GroupMember s = j.next();
                    for (GroupMember kicked : members) {
                        if (s.memberId.equals(kicked.memberId)) {
                            j.remove();
                            break;
                        }
                    }
                }
                // Same refresh as in onContactsInvited. For the admin the lists are split again,
                // so a kicked pending member disappears from the pending list too.
                if (isBroadcast || me.role != 0)
                    mAdapter.setData(groupMemberList);
                else {
                    manageLists();
                    mAdapter.setData(groupMembers);
                    pendingMembersAdapter.setData(pendingGroupMembers);

                    if (pendingGroupMembers.size() == 0 || me.role != 0) {
                        oldVersionHint.setVisibility(View.GONE);
                        pendingMembers.setVisibility(View.GONE);
                    } else {
                        oldVersionHint.setVisibility(View.VISIBLE);
                        pendingMembers.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onGroupInfoChanged(Group g, String senderJid) {

    }

    /**
     * Removes every entry with the departed member's id, then refreshes the adapters as the invite
     * and kick callbacks do.
     */
    @Override
    public void onContactLeft(final Group group,final GroupMember member) {
        handler.post( new Runnable() {
            public void run() {
                for (Iterator<GroupMember> j = groupMemberList.iterator();
                     j.hasNext();) {
                    GroupMember s = j.next();

                    if (s.memberId.equals(member.memberId))
                        j.remove();
                }
                if (isBroadcast || me.role != 0)
                    mAdapter.setData(groupMemberList);
                else {
                    manageLists();
                    mAdapter.setData(groupMembers);
                    pendingMembersAdapter.setData(pendingGroupMembers);
                    if (pendingGroupMembers.size() == 0 || me.role != 0) {
                        oldVersionHint.setVisibility(View.GONE);
                        pendingMembers.setVisibility(View.GONE);
                    } else {
                        oldVersionHint.setVisibility(View.VISIBLE);
                        pendingMembers.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }
    @Override
    public void onReceiveJoinedGroups() {

    }
    @Override
    public void onReceiveMissedCallMessage() {

    }
    @Override
    public void onReceiveMessageDetails(String messageId, ArrayList<ReceiverContact> delieredMessages, ArrayList<ReceiverContact> seenMessages) {

    }
    @Override
    public void onReceiveCallMessageUpdated(XmppMessage xmppMessage) {

    }
    @Override
    public void onReceiveGroupChatState(String groupJid, ChatState chatState, ArrayList<String> members) {

    }

    @Override
    public void onReceiveUploadResponse(FileResponse fileResponse, FilesController.TransferReason transferReason, int requestId, Object extraField, boolean sendAgain) {
         

    }

    @Override
    public void onReceiveCancelUpload(int reqId) {

    }

    @Override
    public void onReceiveCancelDownload(int reqId) {
         
    }

    /**
     * Builds the bottom sheet once per view. Its actions act on selectedMember, which
     * listItemOnClick sets before it shows the sheet.
     */
    private void initialize(View v) {


        mBottomSheetDialog = new BottomSheetDialog(getActivity());
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.group_details_members_dialog, null);
        mBottomSheetDialog.setContentView(dialogView);

        linearChat = (RelativeLayout) dialogView.findViewById(R.id.linearChat);
        linearChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GroupDetailsScreen) getParentFragment().getParentFragment()).openChat(selectedMember.memberId);
                mBottomSheetDialog.dismiss();
            }
        });

        linearViewProfile = (RelativeLayout) dialogView.findViewById(R.id.linearViewProfile);
        linearViewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping your own entry opens your own profile; any other entry opens the contact
                // details within this group's context.
                if (selectedMember.memberId.equals(UserProfile.loggedInAccount.userNumber.substring(2))) {
                    ((GroupDetailsScreen) getParentFragment().getParentFragment()).openProfile();
                } else {
                    ((GroupDetailsScreen) getParentFragment().getParentFragment()).openContactDetails(selectedMember.memberId,groupJid);
                }
                mBottomSheetDialog.dismiss();
            }
        });
        linearKickOut = (RelativeLayout) dialogView.findViewById(R.id.linearKickOut);
        linearKickOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count is read whenever ContactsController has an entry for groupJid. A count
                // of exactly 1 switches the prompt to the delete-broadcast confirmation, because
                // removing the last member deletes the whole broadcast.
                int broacastSize = 0;
                if (ContactsController.getInstance().broadcastsMembers.get(groupJid) != null)
                    broacastSize = ContactsController.getInstance().broadcastsMembers.get(groupJid).size();
                AlertPositiveNegativeDialog.Builder builder = new AlertPositiveNegativeDialog.Builder();
                builder.context(getActivity());
                builder.positive(getString(R.string.dialog_yes));
                builder.negative(getString(R.string.dialog_no));
                builder.titleText(getString(R.string.confirmation));
                builder.messageText((broacastSize == 1) ? getString(R.string.delete_broadcast_confirmation) : getString(R.string.confirm_kick));
                builder.positiveListener(new AlertPositiveNegativeDialog.PositiveListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                       // In a broadcast with one member left, delete() removes the broadcast.
                       // Otherwise the member is kicked and removed from the local list and the
                       // adapter at once, without waiting for a callback.
                       if (isBroadcast) {
                    if (ContactsController.getInstance().broadcastsMembers.get(groupJid).size() == 1) {
                        delete();
                    } else {
                        ChatController.getInstance().kickContactsFromBroadcast(groupJid, selectedMember.memberId);
                        groupMemberList.remove(selectedMember);
                        mAdapter.removeItem(selectedMember);
                    }
                     }
                        else
                        {
                            // Group kicks need the network. One Contact holding the member's jid
                            // is sent, and the local list is left unchanged here; removal happens
                            // in onContactskicked when that callback arrives.
                            if (ConnectionDetector.checkNetworkAvailability())
                            {
                                GroupMember member = selectedMember;
                                Contact contact = new Contact();
                                contact.jid = member.memberId;
                                final ArrayList<Contact> contacts = new ArrayList<Contact>();
                                contacts.add(contact);
                                ChatController.getInstance().kickContacts(groupJid, contacts);
                            }
                            else
                            {
                                // This fragment is the dialog's positive listener, and its
                                // onPositiveButtonClicked does nothing, so the dialog only
                                // informs.
                                new AlertOkDialog.Builder()
                                        .context(getActivity())
                                        .positiveListener(GroupMembersFragment.this)
                                        .titleText(getString(R.string.no_internet_connection))
                                        .alertType(4)
                                        .build()
                                        .show();
                            }
                        }
                        // The sheet is dismissed on every positive path, including the no-network
                        // path.
                        mBottomSheetDialog.dismiss();
                    }


                });
                builder.negativeListener(new AlertPositiveNegativeDialog.NegativeListener() {
                    @Override
                    public void onNegativeButtonClicked() {
                        mBottomSheetDialog.dismiss();
                    }
                });
                builder.alertType(3);

                AlertPositiveNegativeDialog noteDialog = builder.build();
                noteDialog.show();


            }
        });

        linearCancel = (RelativeLayout) dialogView.findViewById(R.id.linearCancel);
        linearCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
            }
        });

        // Before asking GroupDetailsScreen to add members, each subscribed contact already in
        // groupMemberList gets selected = true, matched by jid against memberId.
        linearAddNewMember = (RelativeLayout) v.findViewById(R.id.linearAddNewMember);
        linearAddNewMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<Contact> contacts = ContactsController.getInstance().getSubscribedContacts();
                for (int i = 0; i < contacts.size(); i++) {
                    for (int j = 0; j < groupMemberList.size(); j++) {
                        if (groupMemberList.get(j).memberId.equals(contacts.get(i).jid)) {
                            contacts.get(i).selected = true;
                            break;
                        }
                    }
                }
                ((GroupDetailsScreen)getParentFragment().getParentFragment()).addMembers();
            }
        });
        // The add-member row is shown for any broadcast, and in a group only when me has role 0.
        if (isBroadcast || me.role == 0)
            linearAddNewMember.setVisibility(View.VISIBLE);
        else
            linearAddNewMember.setVisibility(View.GONE);
    }

    /**
     * Creates both RecyclerViews and their adapters. The fragment is passed as both constructor
     * arguments.
     */
    private void InitializeView(View v) {
        members = (RecyclerView) v.findViewById(R.id.members);

        members.setHasFixedSize(true);
        // With nested scrolling off, the list passes no nested scroll events to a scrolling
        // parent.
        members.setNestedScrollingEnabled(false);
        members.setFocusable(false);


        mLayoutManager = new LinearLayoutManager(getActivity());
        members.setLayoutManager(mLayoutManager);
        members.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new GroupMembersAdapter(  this, this);
        members.setAdapter(mAdapter);
        // The admin of a group sees groupMembers, which excludes pending entries. Everyone else
        // sees the full groupMemberList.
        if (!isBroadcast && me.role == 0)
            mAdapter.setData(groupMembers);
        else
            mAdapter.setData(groupMemberList);
        // The pending views are looked up only for groups. For broadcasts, oldVersionHint and
        // pendingMembers stay null, and the callbacks touch them only in the group-admin branch.
        if (!isBroadcast) {
            oldVersionHint = (LinearLayout) v.findViewById(R.id.hint);
            pendingMembers = (RecyclerView) v.findViewById(R.id.pendingMembers);
            pendingMembers.setHasFixedSize(true);
            pendingMembers.setFocusable(false);
            pendingMembers.setNestedScrollingEnabled(false);
            pendingMembersLayoutManager = new LinearLayoutManager(getActivity());
            pendingMembers.setLayoutManager(pendingMembersLayoutManager);
            pendingMembers.setItemAnimator(new DefaultItemAnimator());
            pendingMembersAdapter = new GroupMembersAdapter(  this, this);

            pendingMembers.setAdapter(pendingMembersAdapter);
            pendingMembersAdapter.setData(pendingGroupMembers);
            // The pending list and hint show only to the admin and only when pending members
            // exist. For example, an admin with two role-4 members sees both.
            if (me.role != 0) {
                oldVersionHint.setVisibility(View.GONE);
                pendingMembers.setVisibility(View.GONE);
            } else if (pendingGroupMembers.size() == 0) {
                oldVersionHint.setVisibility(View.GONE);
                pendingMembers.setVisibility(View.GONE);
            } else {
                oldVersionHint.setVisibility(View.VISIBLE);
                pendingMembers.setVisibility(View.VISIBLE);
            }

        }
    }


    /**
     * Each event goes to gestureDetector, and the method returns false, so the RecyclerView keeps
     * handling the touch itself.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        return false;
    }


    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }
    /**
     * Positive action of the no-network OK dialog; it performs nothing.
     */
    @Override
    public void onPositiveButtonClicked() {

    }

    /**
     * The pending adapter is used only when the tap came from the pending list of an admin in a
     * group that has pending members; otherwise the position indexes the main adapter. Tapping
     * your own entry returns before the sheet opens.
     */
    @Override
    public  void listItemOnClick(View v, int position,boolean pending) {
        if (pending && !isBroadcast && me.role == 0 && pendingGroupMembers.size() != 0)
            selectedMember = pendingMembersAdapter.getItem(position);
        else
            selectedMember = mAdapter.getItem(position);
        if (selectedMember.memberId.equals(UserProfile.loggedInAccount.userNumber.substring(2))) {
            return;
        } else {
            // The remove row shows for any broadcast member, or in a group when the admin taps a
            // member whose role is not 0. Its label reads delete broadcast when the broadcast has
            // exactly one member.
            if (isBroadcast || (selectedMember.role != 0 && me.role == 0)) {
                linearKickOut.setVisibility(View.VISIBLE);
                if (isBroadcast && ContactsController.getInstance().broadcastsMembers.get(groupJid).size() == 1)
                    ((TextView) linearKickOut.findViewById(R.id.kickOutTitle)).setText(getString(R.string.delete_broadcast));
                else
                    ((TextView) linearKickOut.findViewById(R.id.kickOutTitle)).setText(getString(R.string.remove));

            } else
                linearKickOut.setVisibility(View.GONE);

        }


        mBottomSheetDialog.show();
    }

    /**
     * Returns false, so long presses are not consumed.
     */
    @Override
    public boolean onLongClick(View view, int position) {
        return false;
    }
    /**
     * Deletes a broadcast in order: the stored broadcast and its recent chat, the launcher
     * shortcut named after broadCast.name, the ContactsController maps and its messages. It then
     * asks GroupDetailsScreen to leave it.
     */
    public void delete()
    {
        BroadCast.delete(groupJid);
        RecentChat.delete(groupJid);
        deleteShortcut(((GroupDetailsScreen) getParentFragment().getParentFragment()).broadCast.name);
        ContactsController.getInstance().broadCasts.remove(groupJid);
        ContactsController.getInstance().broadcastsMembers.remove(groupJid);
        ChatController.getInstance().deleteMessages(groupJid, null,0);
        ((GroupDetailsScreen) getParentFragment().getParentFragment()).leaveGroup(groupJid);
    }
    /**
     * Sends the launcher's legacy uninstall-shortcut broadcast. The launcher identifies the
     * shortcut by the name and target-intent extras, so both must match those of the installed
     * shortcut.
     */
    private void deleteShortcut(String name) {
        Intent shortcutIntent = new Intent(getContext(), BlaBlaHome.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        addIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");

        getContext().sendBroadcast(addIntent);
    }
}
