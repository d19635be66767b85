package com.mitevan.controller.ChatController;

import com.mitevan.R;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.NotificationHandler;
import com.mitevan.controller.UserController;
import com.mitevan.controller.XmppManager;
import com.mitevan.model.File;
import com.mitevan.model.Group;
import com.mitevan.model.GroupMember;
import com.mitevan.model.RecentChat;
import com.mitevan.model.UserProfile;
import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.utilities.Utils;
import com.mitevan.view.BlaBlaApplication;

import java.util.ArrayList;
import java.util.Date;
import org.jivesoftware.smack.packet.id.StanzaIdUtil;
import org.jivesoftware.smackx.LoginData.LoginDataEvent;
import org.jivesoftware.smackx.groupchatting.XmppGroup;
import org.jivesoftware.smackx.groupchatting.XmppGroupMember;

/**
 * Receives group events (members invited or kicked, group info changed, group list at login),
 * stores them in ContactsController and the local tables, writes the matching system messages and
 * forwards the result to every registered ChatViewListener.
 */
public class ChatController implements ChatListener {
	public ArrayList<ChatViewListener> listeners = new ArrayList<ChatViewListener>();

	/**
	 * Creates the group when it is not yet known locally; otherwise re-activates members already
	 * stored and adds the rest as new members. Each path writes "joined" system messages (type 12)
	 * and refreshes the recent-chat entry.
	 */
	@Override
	public void onContactsInvited(XmppGroup xmppGroup, Date joinTime,
			ArrayList<XmppGroupMember> invitedContacts,
			ArrayList<XmppGroupMember> oldMembers, String packetId,
			boolean isPrivate, String groupVersion) {
		ArrayList<GroupMember> tempgroupMembers = new ArrayList<>();
		ArrayList<GroupMember> singleArray = new ArrayList<>();

		Group tempGroup = ContactsController.getInstance().getGroup(
				xmppGroup.jid);
		ArrayList<GroupMember> groupMembers;
		XmppMessage message;
		// Stays 0 here even when isPrivate is true, so both the group flag and the bulk messages
		// below are always written as non-private.
		int Private=0;
		if (tempGroup == null) {
			// create group
			ArrayList<GroupMember> oldGroupMembers = addGroupAndMembers(
					xmppGroup, joinTime, oldMembers);
			if (oldGroupMembers != null && oldGroupMembers.size() > 0) {
				GroupMember.addGroupMembers(xmppGroup.jid, oldGroupMembers);
			}
			groupMembers = addGroupAndMembers(xmppGroup, joinTime,
					invitedContacts);
			if (groupMembers != null && groupMembers.size() > 0) {
				GroupMember.addGroupMembers(xmppGroup.jid, groupMembers);
			}
			// groupMembers is dereferenced without a null check, so addGroupAndMembers must return
			// a list here. If that list is empty, the get(size() - 1) below throws.
			for (int i = 0; i < groupMembers.size(); i++) {
				// Member ids are stored without the first two characters of the user number, so
				// the logged-in account is matched on userNumber.substring(2).
				if (groupMembers.get(i).memberId.equals(UserProfile.loggedInAccount.userNumber.substring(2))) {
					message=new XmppMessage(packetId, xmppGroup.jid,groupMembers.get(i).memberId, BlaBlaApplication.getInstance().getString(R.string.you_joined), new Date(), 2, 0, 0, 2, 12,null,null,null,null,null,-1,"-2");
					message.insert();
				} else {
					tempgroupMembers.add(groupMembers.get(i));
				}
			}
			if(tempgroupMembers.size()>0){
				XmppMessage.addMultipleMessages(12, tempgroupMembers,packetId, Private);
			}

			// The recent-chat entry is built from the last invited member only and is passed to
			// addToRecentChat without an insert() here.
			message = new XmppMessage(packetId, xmppGroup.jid,
					groupMembers.get(groupMembers.size() - 1).memberId, 
					BlaBlaApplication.getInstance().getString(R.string.joined), new Date(),
					1,
					0, 0,
					2,
					12, null, null, null, null,
					null,-1,"-2");
			addToRecentChat(message, RecentChat.RecentType.newMessage, 2, false);
		} else {
			tempGroup.isPrivate=Private;

			ArrayList<GroupMember> AllGroupMembers = ContactsController
					.getInstance().getGroupMembers(xmppGroup.jid);
			ArrayList<XmppGroupMember> newXmppGroupMembers = new ArrayList<>();

			// Linear scan of the stored members for each invitee: O(invitees × members). Only the
			// first stored match is handled, because of the break.
			for (int j = 0; j < invitedContacts.size(); j++) {
				boolean newMember = true;

				for (int k = 0; k < AllGroupMembers.size(); k++) {

					if (invitedContacts.get(j).jid
							.equals(AllGroupMembers.get(k).memberId)) {
						newMember = false;

						// A member who is already stored (for example one who was kicked or left)
						// is re-activated with role 1 and the new join time. The in-memory cache
						// is updated through addGroupMember as well.
						AllGroupMembers.get(k).role = 1;
						AllGroupMembers.get(k).joinTime = joinTime;
						AllGroupMembers.get(k).update();

						singleArray.add(AllGroupMembers.get(k));

						ContactsController.getInstance().addGroupMember(AllGroupMembers.get(k));
						// The file is read from the ContactsController cache after addGroupMember,
						// so it reflects the entry that was just stored.
						File oldMemberFile = ContactsController
								.getInstance()
								.getMember(xmppGroup.jid,
										AllGroupMembers.get(k).memberId).file;
						// refresh the member image from the invitation data

						if ((oldMemberFile != null
								&& oldMemberFile.remoteImageId != null
								&& !oldMemberFile.remoteImageId.equals("") && 
								!oldMemberFile.remoteImageId.equals("defaultImage"))
								|| (oldMemberFile != null
										&& oldMemberFile.remoteImageId != null && !oldMemberFile.remoteImageId.equals(invitedContacts
										.get(j).imageId))
								|| (oldMemberFile != null && invitedContacts
										.get(j).imageId != null)) {
							File newFile = new File();
							newFile.type = 3;
							newFile.direction = 0;
							newFile.remoteImageId = invitedContacts.get(j).imageId;
							newFile.secondRemoteLocation = invitedContacts.get(j).imageURL;
							newFile.status = 0;

							// Without a stored file, a new row is inserted and its id is kept.
							// Otherwise the existing row id is reused and overwritten with the
							// invitation's image data.
							if (oldMemberFile == null) {
								newFile.id = newFile.insert();
								oldMemberFile = newFile;
							} else {
								newFile.id = oldMemberFile.id;
								newFile.update();
							}

							// When a file already existed, the member keeps the old File object,
							// not newFile, even though the database row now holds newFile's
							// values.
							AllGroupMembers.get(k).file = oldMemberFile;

							ContactsController.getInstance()
							.downloadMemberImage(
									AllGroupMembers.get(k), true);
						}

						break;
					}
				}

				if (newMember) {
					newXmppGroupMembers.add(invitedContacts.get(j));
				}
			}

			if(singleArray.size()>0){
				for(int i=0;i<singleArray.size();i++){
					if (singleArray.get(i).memberId.equals(UserProfile.loggedInAccount.userNumber.substring(2))) {
						message=new XmppMessage(packetId, xmppGroup.jid,singleArray.get(i).memberId, BlaBlaApplication.getInstance().getString(R.string.you_joined), new Date(), 2, 0, 0, 2, 12,null,null,null,null,null,-1,"-2");
						message.insert();
					} else {
						tempgroupMembers.add(singleArray.get(i));
					}
					// Only the last re-activated member produces the recent-chat entry, so the
					// chat list shows one "joined" line per event.
					if(i==singleArray.size()-1){
						message = new XmppMessage(packetId, xmppGroup.jid,
								singleArray
								.get(i)
								.memberId,
								BlaBlaApplication.getInstance()
								.getString(R.string.joined),
								new Date(),
								1,
								0,
								0,
								2,
								12,
								null, null, null, null, null,-1,"-2");
						addToRecentChat(message,
								RecentChat.RecentType.newMessage, 2, false);
					}
				}
			}
			// tempgroupMembers may already hold entries from nothing else in this branch. It
			// receives only the re-activated members other than the logged-in account.
			if(tempgroupMembers.size()>0){
				XmppMessage.addMultipleMessages(12, tempgroupMembers,packetId, Private);
			}
			groupMembers = addGroupAndMembers(xmppGroup, joinTime,
					newXmppGroupMembers);

			if (groupMembers.size() > 0) {
				GroupMember.addGroupMembers(xmppGroup.jid, groupMembers);
				XmppMessage.addMultipleMessages(
						12, groupMembers,packetId, Private);
				// The literal "joined" is used here, while the other paths use the R.string.joined
				// resource.
				message = new XmppMessage(packetId, xmppGroup.jid,
						groupMembers.get(groupMembers.size() - 1).memberId, "joined", new Date(),
						1,
						0,
						0,
						2,
						12, null, null, null,
						null, null,-1,"-2");
				addToRecentChat(message, RecentChat.RecentType.newMessage, 2, false);
			}
		}


		Group group = updateGroupMessageKeyEvents(xmppGroup.jid);
		// Listeners receive both newly added and re-activated members. groupMembers is non-null in
		// both branches at this point.
		groupMembers.addAll(singleArray);
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onContactsInvited(group, groupMembers);

		}

		// Locks on changedImages while its key set is handed to XmppManager, so other threads
		// cannot change the map during the read.
		synchronized (ContactsController.getInstance().changedImages) {
			if (ContactsController.getInstance().changedImages.size() > 0)
				XmppManager.getInstance().getContactsImagesWithJids(
						ContactsController.getInstance().changedImages.keySet());

		}

		UserController.getInstance().updateGroupVersion(groupVersion, false);
	}

	/**
	 * Marks every listed member who is known in the group with role 2 and writes "kicked out"
	 * system messages (type 13).
	 */
	@Override
	public void onContactskicked(String groupJid, String sessionKey,
			ArrayList<XmppGroupMember> members, String packetId,Date kickTime,boolean isPrivate,String
			groupVersion) {
		ArrayList<GroupMember> groupMembers = new ArrayList<>();
		ArrayList<GroupMember> temgroupMembers = new ArrayList<>();
		XmppMessage message;
		GroupMember groupMember;
		int Private=0;
		if(isPrivate){
			Private=1;
		}

		for (int i = 0; i < members.size(); i++) {

			groupMember = new GroupMember();
			groupMember.groupId = groupJid;
			// The server jid is cut at '@' and the first two characters are dropped to match the
			// stored memberId form.
			groupMember.memberId = members.get(i).jid.split("@")[0].substring(2);
			groupMember.role = 2;
			// update() runs even for members who are not found in the cache afterwards. Only
			// cached members reach groupMembers.
			groupMember.update();

			GroupMember member = ContactsController.getInstance().getMemberInSpecificGroup(groupJid, groupMember.memberId);

			if(member!=null){
				member.role=2;
				ContactsController.getInstance().addGroupMember(member);

				groupMember.joinTime=kickTime;
				groupMembers.add(groupMember);

			}
		}

		// Throws when none of the kicked members was found, because groupMembers is then empty.
		// The entry takes the last member's kickTime as its date.
		message = new XmppMessage(packetId, groupJid,groupMembers.get(groupMembers.size()-1).memberId, BlaBlaApplication.getInstance().getString(R.string.kick_out), groupMembers.get(groupMembers.size()-1).joinTime, 1, 0, 0, 2,
				13, null, null, null, null,
				null,0,"-2");
		addToRecentChat(message, RecentChat.RecentType.newMessage, 2, false);

		XmppMessage temmessage;
		for(int i=0; i<groupMembers.size();i++){
			if (groupMembers.get(i).memberId.equals(UserProfile.loggedInAccount.userNumber.substring(2))) {
				temmessage=new XmppMessage(packetId, groupJid,groupMembers.get(i).memberId, BlaBlaApplication.getInstance().getString(R.string.you_were_kicked_out), new Date(), 2, 0, 0, 2, 13,null,null,null,null,null,-1,"-2");
				temmessage.insert();
			} else {
				temgroupMembers.add(groupMembers.get(i));
			}
		}



		Group group = updateGroupMessageKeyEvents(groupJid);

		if(temgroupMembers.size()>0){XmppMessage.addMultipleMessages(13, temgroupMembers,packetId,Private);}

		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onContactskicked(group, groupMembers);
		}

		UserController.getInstance().updateGroupVersion(groupVersion, false);
	}

	/**
	 * Sets messageKey to "-2" on the stored group after a membership change. Returns null, with
	 * nothing written, when the group is unknown.
	 */
	public Group updateGroupMessageKeyEvents(String groupJid) {

		Group group = ContactsController.getInstance().getGroup(groupJid);

		if (group != null) {
			group.messageKey = "-2";
			group.update();
		}
		return group;
	}

	/**
	 * Reconciles the local groups with the list sent at login. Groups marked kicked or left are
	 * exited; others are created, or have their members' keys, roles and images synchronised.
	 * Listeners are notified once at the end.
	 */
	public void onReceiveJoinedGroups(LoginDataEvent loginDataEvent) {

		ArrayList<LoginDataEvent.JoinedGroup> updatedGroups = loginDataEvent.joinedGroups;

		for (int i = 0; i < updatedGroups.size(); i++) {

			boolean atLeastOneContactChanged = false;
			LoginDataEvent.JoinedGroup joinedGroup = updatedGroups.get(i);

			// status is null-checked because groups that are still active may carry no status.
			if (joinedGroup.group.status !=null && (joinedGroup.group.status.equals("kicked")||joinedGroup.group.status.equals("left"))) {
				NotificationHandler.removeChatNotification();
				NotificationHandler.removeChatNotification(joinedGroup.group.jid);

				XmppGroupMember member=new XmppGroupMember();
				member.jid=UserProfile.loggedInAccount.userNumber;
				member.name=UserProfile.loggedInAccount.userName;
				// Role "2" or 3 is passed for kicked or left, the same role codes used for members
				// in this class.
				if(joinedGroup.group.status.equals("kicked")){
					member.role="2";
					leaveFromGroup(joinedGroup.group.jid,member,"",2);
				}else{
					member.role="3";
					leaveFromGroup(joinedGroup.group.jid,member,"",3);
				}

			}else{
				Group group = ContactsController.getInstance().getGroup(
						updatedGroups.get(i).group.jid);

				if (group == null) {
					// Create group and group users
					ArrayList<GroupMember> groupMembers = addGroupAndMembers(updatedGroups.get(i).group, null,
							updatedGroups.get(i).members);
					if (groupMembers != null && groupMembers.size() > 0) {
						GroupMember.addGroupMembers(updatedGroups.get(i).group.jid, groupMembers);
					}
					if(groupMembers!=null && groupMembers.size()>0){
						XmppMessage recentMessage = new XmppMessage(
								StanzaIdUtil.newStanzaId(),
								updatedGroups.get(i).group.jid,
								groupMembers.get(groupMembers.size() - 1).memberId,
								"joined", Utils.getFormatedDate(updatedGroups.get(i).members
								.get(updatedGroups.get(i).members.size()-1).joinTime),
								1,
								1,
								1,
								2,
								12, null, null,
								null, null, null,-1,"-2");
						addToRecentChat(recentMessage, RecentChat.RecentType.newMessage, 2,
								false);
					}
				} else {
					group.name = updatedGroups.get(i).group.subject;
					updateGroupImage(updatedGroups.get(i).group.highResolutionImage,
							updatedGroups.get(i).group.lowResolutionImage, null, group);

					group.update();
					ArrayList<GroupMember> groupMembers = ContactsController.getInstance().getGroupMembers(group.jid);


					ArrayList<XmppGroupMember> newXmppGroupMembers = new ArrayList<>();
					// update current group users
					for (int j = 0; j < updatedGroups.get(i).members.size(); j++) {

						GroupMember temp = null;

						for (int k = 0; k < groupMembers.size(); k++) {
							if (groupMembers.get(k).memberId
									.equals(updatedGroups.get(i).members.get(j).jid)) {
								temp = groupMembers.get(k);
								// A missing or changed public key counts as a change, so
								// messageKey is reset to "-2" below.
								if ((temp.publicKey == null)
										|| !temp.publicKey
										.equals(updatedGroups.get(i).members
												.get(j).publicKey)) {
									atLeastOneContactChanged = true;
									temp.publicKey = updatedGroups.get(i).members
											.get(j).publicKey;
									temp.update();
								}
								break;
							}
						}

						if (temp != null) {
							UpdateGroupMembersImage(updatedGroups.get(i).members.get(j).imageId, temp);
						} else {
							atLeastOneContactChanged = true;
							newXmppGroupMembers.add(updatedGroups.get(i).members.get(j));
						}
					}

					// Stored members who are absent from the server list are not deleted. They get
					// role 3 and remain stored.
					for (int j = 0; j < groupMembers.size(); j++) {
						boolean needToDelete = true;
						GroupMember temp = groupMembers.get(j);

						for (int k = 0; k < updatedGroups.get(i).members.size(); k++) {
							if (groupMembers
									.get(j)
									.memberId
									.equals(updatedGroups.get(i).members.get(k).jid)) {

								needToDelete = false;
								// Integer.valueOf throws NumberFormatException if the server role
								// is not numeric.
								int role = Integer
										.valueOf(updatedGroups.get(i).members.get(k).role);
								if (temp.role != role) {
									atLeastOneContactChanged = true;
									temp.role = role;
									temp.update();
									ContactsController.getInstance().addGroupMember(temp);
								}
								break;
							}
						}

						// member no longer listed for the group
						if (needToDelete) {
							atLeastOneContactChanged = true;
							temp.role = 3;
							temp.update();
							ContactsController.getInstance().addGroupMember(temp);
							continue;
						}

					}

					// Any key, role or membership change invalidates the group key once per group,
					// not once per member.
					if (atLeastOneContactChanged) {
						group.messageKey = "-2";
						group.update();
					}
					if (newXmppGroupMembers.size() > 0) {
						ArrayList<GroupMember> members = addGroupAndMembers(
								updatedGroups.get(i).group, null, newXmppGroupMembers);

						if (members != null && members.size() > 0) {
							GroupMember.addGroupMembers(updatedGroups.get(i).group.jid, members);
						}
					}
					RecentChat recent = RecentChat.getRecentChatByJid(updatedGroups.get(i).group.jid);

					// A recent entry is created only when none exists, so groups with no chat
					// history still appear in the list.
					if (recent == null && groupMembers.size() > 0 && updatedGroups.get(i).members.size()>0) {

						XmppMessage recentMessage = new XmppMessage(
								StanzaIdUtil.newStanzaId(),
								updatedGroups.get(i).group.jid,
								groupMembers.get(groupMembers.size() - 1).memberId,
								"joined", Utils.getFormatedDate(updatedGroups.get(i).members
								.get(updatedGroups.get(i).members.size()-1).joinTime),
								1,
								1,
								1,
								2,
								12, null, null,
								null, null, null,-1,"-2");
						recentMessage.userProfileId=UserProfile.loggedInAccount.id;
						addToRecentChat(recentMessage, RecentChat.RecentType.newMessage, 2,
								false);
					}
				}
			}

		}

		for (int i = 0; i < listeners.size(); i++) {

			listeners.get(i).onReceiveJoinedGroups();
		}

		UserController.getInstance().updateGroupVersion(
				loginDataEvent.groupVersion, true);
	}

	/**
	 * Applies a subject change and/or an image change. Each one produces its own system message
	 * (type 9 for subject, 10 for picture set, 22 for picture removed) and its own listener call.
	 */
	@Override
	public void onGroupInfoChanged(String groupJid, String subject,
								   String imageUrlLr, String imageUrlHr, String eventSenderJid,
								   Date changeTime, String packetId, boolean isPrivate,
								   String groupVersion) {

		// group must already be stored; a null group throws on the next line.
		Group group = ContactsController.getInstance().getGroup(groupJid);
		GroupMember member = new GroupMember();
		member.groupId = group.jid;
		new File();
		XmppMessage message;
		XmppMessage temporary;
		if (eventSenderJid != null && !eventSenderJid.equals("")) {
			// memberId stays null when eventSenderJid is empty, and the equals() calls below would
			// then throw.
			member.memberId = eventSenderJid.split("@")[0].substring(2);
		}

		if (subject == null || subject.equals("")) {

		} else {
			group.name = subject;
			ContactsController.getInstance().addToGroups(group);
			// The logged-in user's own changes are stored with direction 2 and read; changes by
			// others use direction 1.
			if (member.memberId.equals(UserProfile.loggedInAccount.userNumber.substring(2))) {
				message=new XmppMessage(packetId, groupJid,eventSenderJid.split("@")[0].substring(2), BlaBlaApplication.getInstance().getString(R.string.changed_group_subject) +
						"''"+subject+"''", changeTime, 2, 1, 1, 2,
						9, null, null, null, null,
						null,-1,"-2");
				// The system message text goes to the recent-chat entry, while the stored copy
				// holds only the quoted subject. The quoting differs between the two branches (''
				// versus ').
				temporary = new XmppMessage(packetId, groupJid,eventSenderJid.split("@")[0].substring(2),
						"''"+subject+"''", changeTime, 2, 1, 1, 2,
						9, null, null, null, null,
						null,-1,"-2");

			} else {
				message=new XmppMessage(packetId, groupJid,eventSenderJid.split("@")[0].substring(2), BlaBlaApplication.getInstance().getString(R.string.changed_group_subject) + 
						"''"+subject+"''", changeTime, 1,
						0, 1, 2,
						9, null, null, null, null,
						null,-1,"-2");
				temporary = new XmppMessage(packetId, groupJid,eventSenderJid.split("@")[0].substring(2), 
						"'"+subject+"'", changeTime, 1, 0
						, 1, 2,
						9, null, null, null, null,
						null,-1,"-2");
			}
			temporary.insert();
			addToRecentChat(message, RecentChat.RecentType.newMessage, 2, false);

			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).onGroupInfoChanged(group, eventSenderJid);
			}
		}

		if (imageUrlHr == null || imageUrlHr.equals("")) {

		} else {

			// updateGroupImage returning false is treated as picture removal.
			if (updateGroupImage(imageUrlHr, imageUrlLr, eventSenderJid, group)) {
				if (member.memberId.equals(UserProfile.loggedInAccount.userNumber.substring(2))) {
					message=new XmppMessage(packetId, groupJid,eventSenderJid.split("@")[0].substring(2), BlaBlaApplication.getInstance().getString(R.string.changed_group_picture), changeTime, 2, 1, 1, 2,
							10, null, null, null, null,
							null,-1,"-2");
				} else {
					message=new XmppMessage(packetId, groupJid,eventSenderJid.split("@")[0].substring(2),BlaBlaApplication.getInstance().getString(R.string.changed_group_picture) , changeTime, 1,
							0, 1, 2,
							10, null, null, null, null,
							null,-1,"-2");
				}

				message.insert();
				addToRecentChat(message, RecentChat.RecentType.newMessage, 2, false);
			} else {
				if (member.memberId.equals(UserProfile.loggedInAccount.userNumber.substring(2))) {
					message=new XmppMessage(packetId, groupJid,eventSenderJid.split("@")[0].substring(2),BlaBlaApplication.getInstance().getString( R.string.removed_group_picture), changeTime, 2, 1, 1, 2,
							22, null, null, null, null,
							null,-1,"-2");
				} else {
					message=new XmppMessage(packetId, groupJid,eventSenderJid.split("@")[0].substring(2), BlaBlaApplication.getInstance().getString(R.string.removed_group_picture), changeTime, 1,
							0, 1, 2,
							22, null, null, null, null,
							null,-1,"-2");
				}
				message.insert();
				addToRecentChat(message, RecentChat.RecentType.newMessage, 2, false);
			}


			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).onGroupInfoChanged(group, eventSenderJid);
			}

		}

		// Written last, so the subject from the first block and any image fields are saved
		// together.
		group.update();

		UserController.getInstance().updateGroupVersion(groupVersion, false);

		NotificationCenter.getInstance().postNotificationName(
				NotificationCenter.didGroupInfoChanged, group);

	}

}
