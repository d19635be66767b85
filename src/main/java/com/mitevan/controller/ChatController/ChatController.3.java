package com.mitevan.controller.ChatController;

import a_vcard.android.syncml.pim.vcard.ContactStruct;
import android.net.Uri;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.NewFileController;
import com.mitevan.controller.WebserviceController;
import com.mitevan.controller.XmppManager;
import com.mitevan.controller.security.EncryptionController;
import com.mitevan.model.BroadCastMember;
import com.mitevan.model.File;
import com.mitevan.model.MediaFile;
import com.mitevan.model.Member;
import com.mitevan.model.RecentChat;
import com.mitevan.model.UserProfile;
import com.mitevan.model.VcardFile;
import com.mitevan.model.WebservicesModel.FileResponse;
import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.LocationGeocode;
import com.mitevan.utilities.NotificationCenter;

import java.util.ArrayList;
import java.util.Date;
import org.jivesoftware.smack.packet.id.StanzaIdUtil;

/**
 * Sends vCard, location and broadcast media messages. Each sender stores the File row and the
 * XmppMessage locally first, then uploads or sends; it returns the stored message right away, and
 * sending finishes later in callbacks.
 */
public class ChatController implements ChatListener {

	/**
	 * Sends a contact card. If message is non-null, this resends a pending message and reuses the
	 * File whose id is stored in message.body. Otherwise a new File is built from contactURI. A
	 * messageType of 2 marks the chat as a group; 3 takes the broadcast path.
	 */
	public XmppMessage sendVCardMessage(String participantJid,
			final Uri contactURI, final int messageType, XmppMessage message) {
		boolean isFromPending = false;
		File file = null;
		if (message != null) {
			isFromPending = true;
			// body must hold the file id as a decimal string, for example "42"; any other text
			// makes Integer.valueOf throw NumberFormatException.
			file = File.getFileById(Integer.valueOf(message.body));
		}

		// The pending file's stored key is passed in so a resend can reuse the key it was first
		// encrypted with.
		final EncryptionController.EncryptionContent messageKeyHolder = EncryptionController
				.getInstance().checkParticipantSessionKey(participantJid,
						messageType, file == null ? null : file.fileKey);
		final boolean isGroup = (messageType == 2 ? true
				: false);
		final String EncryptionType = getEncryptionType(messageType);
		final int encryptionStates = getEncryptionStates(messageKeyHolder);

		final VcardFile vcardFile = new VcardFile();
		if (isFromPending) {
			// A pending file left in status 3, 0 or 6 is put back to outgoing status 3 so the
			// upload below runs again.
			if ((message.type != 1)
					&& file != null
					&& (file.status == 3
							|| file.status == 0 || file.status == 6)) {
				file.direction = 1;
				file.status = 3;
			} else if (message.mediaContent != null
					&& message.mediaContent.status == 1) {
				// A pending message whose media already has status 1 is sent straight away without
				// waiting for the upload callback.
				sendMessageGroupOrSingle(participantJid, messageType, message,
						isGroup, EncryptionType, encryptionStates,
						messageKeyHolder, "vCard", null);
			}
		} else {
			file = new File();
			file.direction = 1;
			file.status = 3;
			file.type = 5;
			// java.io.File.length() returns 0 for a path that does not exist, so a missing file
			// gives a size of "0", not an error.
			file.fileSize = String.valueOf(new java.io.File(contactURI
					.getPath()).length());

			ContactStruct contact = FilesController.getInstance()
					.initFileFromVCardURI(file, contactURI);
			if (contact.photoBytes != null) {
				file.secondLocalLocation = FilesController
						.getInstance()
						.saveFileInInternalStorage(
								contact.photoBytes,
								file.id,
								false,
								FilesController.TransferReason.contactPicture,
								contact.name.trim());
			}
			vcardFile.contactName = contact.name;
			// get(0) throws IndexOutOfBoundsException when phoneList is non-null but empty.
			if (contact.phoneList != null && contact.phoneList.get(0).data != null)
				vcardFile.contactNumber = contact.phoneList.get(0).data;

			// The file carries the message key so a later resend from pending can pass it back to
			// checkParticipantSessionKey.
			file.fileKey = messageKeyHolder.messageKey;

		}
		String messageId = StanzaIdUtil.newStanzaId();
		XmppMessage dbMessage = null;
		if (!isFromPending) {
			// The file is inserted before the message is built because the message body is the new
			// file id as text.
			file.id = file.insert();
			// In groups the sender field is userNumber with its first two characters dropped. For
			// example, "20123" becomes "123"; a number shorter than two characters throws.
			XmppMessage myMessage = new XmppMessage(messageId, participantJid,
					isGroup ? UserProfile.loggedInAccount.userNumber
							.substring(2) : null,
					String.valueOf(file.id), new Date(),
					5, 1, 0, messageType,
					16, null, null, null, null, null, encryptionStates,
					messageKeyHolder.generatedID);
			myMessage.mediaContent = new MediaFile(file);
			myMessage.vcardFile = vcardFile;
			myMessage.insert();
			addToRecentChat(myMessage,
					RecentChat.RecentType.sentMessage, messageType, false);
			dbMessage = myMessage;
		} else {
			message.mediaContent = new MediaFile(file);
			// Media already at status 1 is not written back, so its stored state is kept.
			if (message.mediaContent.status != 1)
				message.mediaContent.update();
			dbMessage = message;
		}
		if (messageType == 3)
			sendVCardFileBroadcast(dbMessage, file, participantJid,
					messageKeyHolder, contactURI);
		else {
			// These final copies let the anonymous upload callback capture the message and the
			// group flag.
			final XmppMessage message1 = dbMessage;
			final boolean z = isGroup;
			uploadVCardFile(dbMessage, new NewFileController.UploadResponse() {
				public void onSuccess(final FileResponse fileResponse) {
					sendMessageGroupOrSingle(participantJid, messageType,
							message1, z, EncryptionType, encryptionStates,
							messageKeyHolder, "vCard", fileResponse);
				};
			});
		}

		return dbMessage;
	}

	/**
	 * Sends a location. A message counts as a resend only when pendingMessage is given and
	 * coordinates is null. If coordinates are supplied, a new File is always built, even when a
	 * pending message is passed.
	 */
	public XmppMessage sendLocationMessage(String participantJid,
			int messageType, XmppMessage pendingMessage, String coordinates, String messageId) {
		String fileType = "location";
		final boolean isFromPending;
		XmppMessage dbMessage;
		File file = null;
		isFromPending = pendingMessage != null && coordinates == null;
		if (isFromPending)
			file = File.getFileById(Integer.valueOf(pendingMessage.body));
		final EncryptionController.EncryptionContent messageKeyHolder = EncryptionController
				.getInstance().checkParticipantSessionKey(participantJid,
						messageType, file == null ? null : file.fileKey);
		final boolean isGroup = (messageType == 2 ? true
				: false);
		final String EncryptionType = getEncryptionType(messageType);
		final int EncryptionStates = getEncryptionStates(messageKeyHolder);
		// A pending message whose file still exists is sent immediately, with no new file or map
		// image.
		if (isFromPending && file != null) {
			sendLocationGroupOrSingle(participantJid, messageType,
					pendingMessage, isGroup, EncryptionType, EncryptionStates,
					messageKeyHolder, fileType);
		} else {
			file = new File();
			// Coordinates are stored as "x,y" text; the broadcast sender later splits them at the
			// first comma.
			file.firstLocalLocation = coordinates;
			file.caption = LocationGeocode
					.getAddressFromCoordinates(file.firstLocalLocation);
			file.type = 2;
			file.status = 1;
			file.direction = 3;
			// The later assignments override the earlier ones, so the stored values are direction
			// 1, status 3 and type 2.
			file.direction = 1;
			file.status = 3;
			file.type = 2;
			file.fileKey = messageKeyHolder.messageKey;
		}

		if (!isFromPending) {
			// The map image is fetched under the caller's messageId. The same id becomes the
			// stored message's xmppId, which ties the two together.
			file.secondLocalLocation = WebserviceController.getInstance()
					.getLocationImage(file.firstLocalLocation, messageId);
			file.id = file.insert();
			XmppMessage myMessage = new XmppMessage(messageId, participantJid,
					isGroup ? UserProfile.loggedInAccount.userNumber
							.substring(2) : null,
					String.valueOf(file.id), new Date(),
					5, 1, 0,
					messageType, 14, null, null, null, null, null,
					EncryptionStates, messageKeyHolder.generatedID);
			myMessage.mediaContent = new MediaFile(file);
			dbMessage = myMessage;
			dbMessage.insert();
		} else {
			pendingMessage.mediaContent = new MediaFile(file);
			if (pendingMessage.mediaContent.status != 1)
				pendingMessage.mediaContent.update();
			dbMessage = pendingMessage;
		}
		if (messageType == 3)
			sendLocationMessageBroadcast(dbMessage, file, participantJid,
					messageKeyHolder);
		else {
			sendLocationGroupOrSingle(participantJid, messageType, dbMessage,
					isGroup, EncryptionType, EncryptionStates,
					messageKeyHolder, fileType);
			// Listeners get the stored message and the geocoded caption once the non-broadcast
			// send has been issued.
			NotificationCenter.getInstance().postNotificationName(
					NotificationCenter.onLocationLoaded, dbMessage,
					file.caption, null);

		}

		return dbMessage;
	}

	/**
	 * Sends a text broadcast in two passes: one to members with session keys and one to the rest.
	 * The non-encrypted pass goes out with a null generated id.
	 */
	private void sendTextMessageBroadcast(final XmppMessage dbMessage,
			final String participantJid,
			final EncryptionController.EncryptionContent messageKeyHolder, final String messageBody, String encryptedMessage, String signedHashedMessage) {
		int type = 0;
		// type 1 means a message key exists but no generated id yet. The id must first be
		// requested from the server before encrypted members can be sent to.
		if (messageKeyHolder.messageKey != null
				&& messageKeyHolder.generatedID == null)
			type = 1;
		final ArrayList<BroadCastMember> encryptedMembers = ContactsController
				.getInstance().getBroadcastMembersWithSessionKeys(
						participantJid, messageKeyHolder.messageKey);
		dbMessage.broadCastMembers = encryptedMembers;
		ArrayList<BroadCastMember> nonEncryptedMembers = nonEncryptedBroadCastMembers(participantJid);
		if (encryptedMembers.size() > 0) {
			if (type != 0) {
				final String myPacketId = StanzaIdUtil.newStanzaId();
				ArrayList<Member> memberArrayList = new ArrayList<Member>();
				memberArrayList.addAll(encryptedMembers);
				XmppManager.getInstance().addGeneratedId(
						messageKeyHolder.myMessionKey, messageKeyHolder.jid,
						messageKeyHolder.sessionKey,
						EncryptionController.broadCast, myPacketId,
						3, memberArrayList,
						new XmppManager.SessionKeyIDCallBack() {

							@Override
							public void onReceiveGeneratedKey(
									String particapantJid, String generatedId,
									String packetId) {
								// The callback is registered globally and can fire for other
								// requests. Only the reply carrying this request's packet id is
								// handled, and the callback then unregisters itself so it runs
								// once.
								if (myPacketId.equals(packetId)) {
									XmppManager.getInstance()
											.removeSessionKeyIDCallback(this);
									EncryptionController
											.getInstance()
											.onReceiveGeneratedKey(
													particapantJid,
													generatedId,
													3,
													EncryptionController.broadCast,
													messageKeyHolder.messageKey);
									// The stored message gets its new generated id before sending,
									// so it matches what goes out on the wire.
									dbMessage.encryptionStatusType = 0;
									dbMessage.generatedId = generatedId;
									dbMessage.update();
									sendTextMessageToServer(messageBody,
											participantJid,
											3,
											encryptedMembers, generatedId,dbMessage.xmppId,encryptedMessage,signedHashedMessage);
								}
							}
						});
			} else {
				sendTextMessageToServer(messageBody, participantJid,
						3, encryptedMembers,
						messageKeyHolder.generatedID,dbMessage.xmppId,encryptedMessage,signedHashedMessage);
			}
		}
		if (nonEncryptedMembers.size() > 0)
			sendTextMessageToServer(messageBody, participantJid,
					3, nonEncryptedMembers, null,dbMessage.xmppId,encryptedMessage,signedHashedMessage);
	}

	/**
	 * Sends a location broadcast. Encrypted members get coordinates encrypted with the message
	 * key. Non-encrypted members get a message with encryption state 0 and an empty
	 * EncryptionContent.
	 */
	private void sendLocationMessageBroadcast(final XmppMessage dbMessage,
			final File file, final String participantJid,
			final EncryptionController.EncryptionContent messageKeyHolder) {
		String fileType = "location";
		final String messageId = StanzaIdUtil.newStanzaId();
		final int EncryptionStates = getEncryptionStates(messageKeyHolder);
		final ArrayList<BroadCastMember> encryptedMembers = ContactsController
				.getInstance().getBroadcastMembersWithSessionKeys(
						participantJid, messageKeyHolder.messageKey);
		dbMessage.broadCastMembers = encryptedMembers;
		// firstLocalLocation must contain a comma. Without one, indexOf returns -1 and
		// substring(0, -1) throws. For example, "30.1,31.2" splits into "30.1" and "31.2".
		String xCoordinates = file.firstLocalLocation.substring(0,
				file.firstLocalLocation.indexOf(","));
		String yCoordinates = file.firstLocalLocation.substring(
				file.firstLocalLocation.indexOf(",") + 1,
				file.firstLocalLocation.length());
		ArrayList<BroadCastMember> nonEncryptedMembers = nonEncryptedBroadCastMembers(participantJid);
		if (encryptedMembers.size() > 0) {
			final ArrayList<XmppMessage> membersMessages = createXmppMessagesForBroadCast(
					String.valueOf(file.id), encryptedMembers, 14,
					dbMessage.xmppId);
			// Per-member copies are stored before sending so each member's delivery can be tracked
			// against dbMessage.xmppId.
			XmppMessage.insertMultiple(membersMessages);
			// Encryption replaces the local x and y values, so the non-encrypted block below reads
			// the values as they are after this step.
			xCoordinates = EncryptionController.getInstance().encryptMessage(
					xCoordinates, messageKeyHolder.messageKey);
			yCoordinates = EncryptionController.getInstance().encryptMessage(
					yCoordinates, messageKeyHolder.messageKey);
			sendMessageBroadcast(null, file, dbMessage, fileType,
					membersMessages, encryptedMembers, EncryptionStates,
					messageKeyHolder, xCoordinates, yCoordinates);
		}
		if (nonEncryptedMembers.size() > 0) {
			final XmppMessage myMessage = new XmppMessage(messageId,
					participantJid,
					UserProfile.loggedInAccount.userNumber.substring(2),
					String.valueOf(file.id), new Date(),
					5, 1, 0,
					3, 14, null, null, null, null,
					null, 0, null);
			myMessage.mediaContent = new MediaFile(file);
			myMessage.mediaContent.firstLocalLocation = xCoordinates;
			myMessage.mediaContent.secondLocalLocation = yCoordinates;
			final ArrayList<XmppMessage> nonEncryptedMembersMessages = createXmppMessagesForBroadCast(
					String.valueOf(file.id), nonEncryptedMembers, 6,
					dbMessage.xmppId);
			XmppMessage.insertMultiple(nonEncryptedMembersMessages);
			sendMessageBroadcast(null, file, dbMessage, fileType,
					nonEncryptedMembersMessages, nonEncryptedMembers,
					EncryptionStates, new EncryptionController.EncryptionContent(), xCoordinates,
					yCoordinates);
		}
	}

	/**
	 * Sends an image broadcast. Encrypted members share the original file and dbMessage.
	 * Non-encrypted members get a separate File and message, each uploaded on its own.
	 */
	private void sendImageFileBroadcast(final XmppMessage dbMessage,
			final File file, final String participantJid,
			final EncryptionController.EncryptionContent messageKeyHolder, final String fileLocation) {
		final String messageId = StanzaIdUtil.newStanzaId();
		final int EncryptionStates = getEncryptionStates(messageKeyHolder);
		final ArrayList<BroadCastMember> encryptedMembers = ContactsController
				.getInstance().getBroadcastMembersWithSessionKeys(
						participantJid, messageKeyHolder.messageKey);
		dbMessage.broadCastMembers = encryptedMembers;
		final ArrayList<BroadCastMember> nonEncryptedMembers = nonEncryptedBroadCastMembers(participantJid);

		if (encryptedMembers.size() > 0) {
			final ArrayList<XmppMessage> membersMessages = createXmppMessagesForBroadCast(
					String.valueOf(file.id), encryptedMembers,
					6, dbMessage.xmppId);
			XmppMessage.insertMultiple(membersMessages);
			uploadImageFile(dbMessage, new NewFileController.UploadResponse() {

				@Override
				public void onSuccess(FileResponse fileResponse) {
					sendMessageBroadcast(fileResponse, file, dbMessage,
							"image", membersMessages, encryptedMembers,
							EncryptionStates, messageKeyHolder, null, null);
				}
			});
		}
		if (nonEncryptedMembers.size() > 0) {
			final File nonEncryptedFile = new File();
			nonEncryptedFile.firstLocalLocation = fileLocation;
			nonEncryptedFile.secondLocalLocation = FilesController
					.getInstance().saveImageThumInInternalStorage(
							FilesController.sdCardDirectory + fileLocation,
							FilesController.TransferReason.sendBroadcastFile, 3,
							participantJid);
			nonEncryptedFile.direction = 1;
			nonEncryptedFile.status = 3;
			nonEncryptedFile.type = 3;
			// The key "-1" marks the separate copy that is sent without encryption.
			nonEncryptedFile.fileKey = "-1";
			nonEncryptedFile.id = nonEncryptedFile.insert();
			final XmppMessage myMessage = new XmppMessage(messageId,
					participantJid,
					UserProfile.loggedInAccount.userNumber.substring(2),
					String.valueOf(nonEncryptedFile.id), new Date(),
					5, 1, 0,
					3,
					6, null, null, null, null,
					null, 0, null);
			myMessage.mediaContent = new MediaFile(nonEncryptedFile);
			final ArrayList<XmppMessage> nonEncryptedMembersMessages = createXmppMessagesForBroadCast(
					String.valueOf(nonEncryptedFile.id), nonEncryptedMembers,
					6, dbMessage.xmppId);
			XmppMessage.insertMultiple(nonEncryptedMembersMessages);

			uploadImageFile(myMessage, new NewFileController.UploadResponse() {

				@Override
				public void onSuccess(FileResponse fileResponse) {
					sendFileMessageToBroadCast(nonEncryptedMembers, myMessage,
							fileResponse, "image", nonEncryptedFile, null,
							null, null);
				}
			});
		}
	}

	/**
	 * Sends an audio broadcast. Encrypted members get the original file; non-encrypted members get
	 * a separate file whose second location is fileUri's path.
	 */
	private void sendAudioFileBroadcast(final XmppMessage dbMessage,
			final File file, final String participantJid,
			final EncryptionController.EncryptionContent messageKeyHolder,
			final String fileTempLocation, final Uri fileUri) {

		final String messageId = StanzaIdUtil.newStanzaId();
		final int EncryptionStates = getEncryptionStates(messageKeyHolder);
		final ArrayList<BroadCastMember> encryptedMembers = ContactsController
				.getInstance().getBroadcastMembersWithSessionKeys(
						participantJid, messageKeyHolder.messageKey);
		dbMessage.broadCastMembers = encryptedMembers;
		final ArrayList<BroadCastMember> nonEncryptedMembers = nonEncryptedBroadCastMembers(participantJid);

		if (encryptedMembers.size() > 0) {
			final ArrayList<XmppMessage> membersMessages = createXmppMessagesForBroadCast(
					String.valueOf(file.id), encryptedMembers,
					5, dbMessage.xmppId);
			XmppMessage.insertMultiple(membersMessages);
			uploadAudioMessage(dbMessage, new NewFileController.UploadResponse() {

				@Override
				public void onSuccess(FileResponse fileResponse) {
					sendMessageBroadcast(fileResponse, file, dbMessage,
							"audio", membersMessages,
							encryptedMembers, EncryptionStates,
							messageKeyHolder, null, null);
				}
			});
		}
		if (nonEncryptedMembers.size() > 0) {
			final File nonEncryptedFile = new File();
			nonEncryptedFile.firstLocalLocation = fileTempLocation;
			nonEncryptedFile.secondLocalLocation = fileUri.getPath();
			nonEncryptedFile.direction = 1;
			nonEncryptedFile.status = 3;
			nonEncryptedFile.type = 0;
			nonEncryptedFile.fileKey = "-1";
			nonEncryptedFile.id = nonEncryptedFile.insert();
			final XmppMessage myMessage = new XmppMessage(messageId,
					participantJid,
					UserProfile.loggedInAccount.userNumber.substring(2),
					String.valueOf(nonEncryptedFile.id), new Date(),
					5, 1, 0,
					3,
					5, null, null, null,
					null, null, 0, null);
			myMessage.mediaContent = new MediaFile(nonEncryptedFile);
			final ArrayList<XmppMessage> nonEncryptedMembersMessages = createXmppMessagesForBroadCast(
					String.valueOf(nonEncryptedFile.id), nonEncryptedMembers,
					5, messageId);
			XmppMessage.insertMultiple(nonEncryptedMembersMessages);

			uploadAudioMessage(myMessage, new NewFileController.UploadResponse() {

				@Override
				public void onSuccess(FileResponse fileResponse) {
					sendFileMessageToBroadCast(nonEncryptedMembers, myMessage,
							fileResponse, "audio", nonEncryptedFile, null,
							null, null);
				}
			});
		}
	}

	/**
	 * Sends a voice-message broadcast. It follows the same split as the image and audio senders,
	 * with message type 17 for the senders' messages.
	 */
	private void sendVoiceFileBroadcast(final XmppMessage dbMessage,
			final File file, final String participantJid,
			final EncryptionController.EncryptionContent messageKeyHolder,
			final String fileLocation) {
		final String messageId = StanzaIdUtil.newStanzaId();
		final int EncryptionStates = getEncryptionStates(messageKeyHolder);
		final ArrayList<BroadCastMember> encryptedMembers = ContactsController
				.getInstance().getBroadcastMembersWithSessionKeys(
						participantJid, messageKeyHolder.messageKey);
		dbMessage.broadCastMembers = encryptedMembers;
		final ArrayList<BroadCastMember> nonEncryptedMembers = nonEncryptedBroadCastMembers(participantJid);

		if (encryptedMembers.size() > 0) {
			final ArrayList<XmppMessage> membersMessages = createXmppMessagesForBroadCast(
					String.valueOf(file.id), encryptedMembers,
					17, dbMessage.xmppId);
			XmppMessage.insertMultiple(membersMessages);
			uploadVoiceMessage(dbMessage, new NewFileController.UploadResponse() {

				@Override
				public void onSuccess(FileResponse fileResponse) {
					sendMessageBroadcast(fileResponse, file, dbMessage,
							"voiceMessage", membersMessages,
							encryptedMembers, EncryptionStates,
							messageKeyHolder, null, null);
				}
			});
		}
		if (nonEncryptedMembers.size() > 0) {
			final File nonEncryptedFile = new File();
			nonEncryptedFile.firstLocalLocation = fileLocation;
			nonEncryptedFile.secondLocalLocation = FilesController
					.getInstance().saveImageThumInInternalStorage(
							FilesController.sdCardDirectory + fileLocation,
							FilesController.TransferReason.sendBroadcastFile, 3,
							participantJid);
			nonEncryptedFile.direction = 1;
			nonEncryptedFile.status = 3;
			nonEncryptedFile.type = 6;
			nonEncryptedFile.fileKey = "-1";
			nonEncryptedFile.id = nonEncryptedFile.insert();
			final XmppMessage myMessage = new XmppMessage(messageId,
					participantJid,
					UserProfile.loggedInAccount.userNumber.substring(2),
					String.valueOf(nonEncryptedFile.id), new Date(),
					5, 1, 0,
					3,
					17, null, null,
					null, null, null, 0, null);
			myMessage.mediaContent = new MediaFile(nonEncryptedFile);

			// The non-encrypted member copies are created with type 6, while the sender's message
			// above uses 17.
			final ArrayList<XmppMessage> nonEncryptedMembersMessages = createXmppMessagesForBroadCast(
					String.valueOf(nonEncryptedFile.id), nonEncryptedMembers,
					6, messageId);
			XmppMessage.insertMultiple(nonEncryptedMembersMessages);

			uploadVoiceMessage(myMessage, new NewFileController.UploadResponse() {

				@Override
				public void onSuccess(FileResponse fileResponse) {
					sendFileMessageToBroadCast(nonEncryptedMembers, myMessage,
							fileResponse, "voiceMessage", nonEncryptedFile,
							null, null, null);
				}
			});
		}
	}

}
