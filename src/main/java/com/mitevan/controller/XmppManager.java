/*
 * Runs one XMPP connection for the whole app as a lazily created singleton. The constructor starts
 * a background thread that builds the Smack TCP connection, connect() waits for it and logs in,
 * and registerListeners() then sends every incoming stanza to processPacket. Outgoing features
 * such as chat, files, stickers, broadcasts, groups, calls, conferences, privacy, end-to-end keys
 * and archive are mostly hand-built XML strings sent as CustomPacket. Each sender is guarded by
 * assertConnectedAndAuthenticated and returns whether it attempted the send. Incoming stanzas are
 * matched against extension namespaces in a fixed order and handed to the login, contacts, chat,
 * WebRTC, conference, encryption and privacy controllers. Key requests register callbacks in
 * shared lists that processPacket fans responses out to, and broadCastMessagesIds ties one
 * broadcast id to its per-recipient ids so that acks can be fanned out too.
 */
package com.mitevan.controller;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.mitevan.controller.ChatController.ChatController;
import com.mitevan.controller.ChatController.ChatListener;
import com.mitevan.controller.Conference.ConferenceController;
import com.mitevan.controller.WebRTCPackage.ModifiedWebRTCController;
import com.mitevan.controller.WebRTCPackage.WebRTCEventsListener;
import com.mitevan.controller.security.EncryptionController;
import com.mitevan.model.BroadCastMember;
import com.mitevan.model.Contact;
import com.mitevan.model.File;
import com.mitevan.model.GroupMember;
import com.mitevan.model.Member;
import com.mitevan.model.Participant;
import com.mitevan.model.RecentChat;
import com.mitevan.model.UserProfile;
import com.mitevan.utilities.ConnectionDetector;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.Utils;
import com.mitevan.view.BlaBlaApplication;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.compression.Java7ZlibInputOutputStream;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.DeliveryItem;
import org.jivesoftware.smack.packet.DeliveryPacket;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.id.StanzaIdUtil;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.tcp.BlaBlaXMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smack.util.stringencoder.Base64;
import org.jivesoftware.smack.util.stringencoder.Base64UrlSafeEncoder;
import org.jivesoftware.smack.util.stringencoder.android.AndroidBase64Encoder;
import org.jivesoftware.smack.util.stringencoder.android.AndroidBase64UrlSafeEncoder;
import org.jivesoftware.smackx.AckModule.AckPacketEvent;
import org.jivesoftware.smackx.BlockPackets.BlockEvent;
import org.jivesoftware.smackx.BlockPackets.UnBlockEvent;
import org.jivesoftware.smackx.ConferencePackets.ConferenceBusyEvent;
import org.jivesoftware.smackx.ConferencePackets.ConferenceEndCallEvent;
import org.jivesoftware.smackx.ConferencePackets.ConferenceEndEvent;
import org.jivesoftware.smackx.ConferencePackets.ConferenceInvitedContactsEvent;
import org.jivesoftware.smackx.ConferencePackets.ConferenceKickedEvent;
import org.jivesoftware.smackx.ConferencePackets.ConferenceMutedEvent;
import org.jivesoftware.smackx.ConferencePackets.ConferenceNoAnswerEvent;
import org.jivesoftware.smackx.ConferencePackets.ConferenceNotAvailableEvent;
import org.jivesoftware.smackx.ConferencePackets.ConferenceRejectedEvent;
import org.jivesoftware.smackx.ConferencePackets.ConferenceRingingEvent;
import org.jivesoftware.smackx.ConferencePackets.ConferencenAnswerEvent;
import org.jivesoftware.smackx.ConferencePackets.IncomingConferenceEvent;
import org.jivesoftware.smackx.DeliverySeen.DeliverySeenEvent;
import org.jivesoftware.smackx.EndToEndPackets.AddPublicKeyEvent;
import org.jivesoftware.smackx.EndToEndPackets.ContactSessionKeyEvent;
import org.jivesoftware.smackx.EndToEndPackets.GetPublicKeyEvent;
import org.jivesoftware.smackx.EndToEndPackets.GroupMemberPublicKeyChangedEvent;
import org.jivesoftware.smackx.EndToEndPackets.GroupSessionKeyChangedEvent;
import org.jivesoftware.smackx.FilesModule.ContactProfilePictureEvent;
import org.jivesoftware.smackx.FilesModule.GetContactsImagesEvent;
import org.jivesoftware.smackx.FilesModule.GetContactsImagesWithJidsEvent;
import org.jivesoftware.smackx.FilesModule.ReceiveFileMessageEvent;
import org.jivesoftware.smackx.IsRecording.GroupChatStatus;
import org.jivesoftware.smackx.LastMessages.LastMessagesEvent;
import org.jivesoftware.smackx.LastSeen.LastSeenEvent;
import org.jivesoftware.smackx.LoginData.LoginDataEvent;
import org.jivesoftware.smackx.MissedCall.MissedCallEvent;
import org.jivesoftware.smackx.PersonalMessage.PersonalMessageEvent;
import org.jivesoftware.smackx.SessionKeysId.GetForwardGeneratedSessionKeyIdEvent;
import org.jivesoftware.smackx.SessionKeysId.GetGroupGeneratedSessionKeyIdEvent;
import org.jivesoftware.smackx.SessionKeysId.GetSessionKeyEvent;
import org.jivesoftware.smackx.SessionKeysId.GetSingleGeneratedSessionKeyIdEvent;
import org.jivesoftware.smackx.WebRTCPackets.WebRTCAnswerOfferEvent;
import org.jivesoftware.smackx.WebRTCPackets.WebRTCBusyEvent;
import org.jivesoftware.smackx.WebRTCPackets.WebRTCCandidateEvent;
import org.jivesoftware.smackx.WebRTCPackets.WebRTCEndOfferEvent;
import org.jivesoftware.smackx.WebRTCPackets.WebRTCHoldEvent;
import org.jivesoftware.smackx.WebRTCPackets.WebRTCRingingEvent;
import org.jivesoftware.smackx.WebRTCPackets.WebRTCSendOfferEvent;
import org.jivesoftware.smackx.archive.ArchiveMessageEvent;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.groupchatting.ChangeGroupInfoEvent;
import org.jivesoftware.smackx.groupchatting.CreateGroupEvent;
import org.jivesoftware.smackx.groupchatting.InviteContactsEvent;
import org.jivesoftware.smackx.groupchatting.KickContactsEvent;
import org.jivesoftware.smackx.groupchatting.LeaveGroupEvent;
import org.jivesoftware.smackx.groupchatting.XmppGroupMember;
import org.jivesoftware.smackx.iqlast.LastActivityManager;
import org.jivesoftware.smackx.keyexpired.SingleMessageExpiredEvent;
import org.jivesoftware.smackx.messageDetails.MessageDetailsEvent;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.jivesoftware.smackx.roster.GetRosterEvent;
import org.jivesoftware.smackx.seen.SeenEvent;
import org.jivesoftware.smackx.stickers.StickerMessageEvent;
import org.jivesoftware.smackx.xevent.MessageEventManager;
import org.jivesoftware.smackx.xevent.packet.MessageEvent;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;

public class XmppManager extends Service implements ChatManagerListener, ChatMessageListener, ConnectionListener,
		RosterListener, StanzaFilter, PacketListener{

	/**
	 * Port used only when SERVERHOST differs from the host name tested in setConfigration; with
	 * the host as declared, that branch is skipped and 5227 is set instead.
	 */
	private static final int PORT = 5225;
	/**
	 * TCP host the socket connects to, kept separate from SERVERNAME, which is the XMPP domain.
	 */
	private static final String SERVERHOST = "chat.server.example";
	private static final String SERVERNAME = "chat.server.example";
	public static final String MethodTag = "XmppManager , Method==> ";
	public static final String ExceptionTag = "XmppManager , Exception==> ";
	/**
	 * Builder filled in once on the setConfigration thread; build() is called on it a single time
	 * to create xmppClient.
	 */
	XMPPTCPConnectionConfiguration.Builder config = XMPPTCPConnectionConfiguration.builder();
	/**
	 * Stays null until the setConfigration thread finishes. connect() polls for it, and
	 * assertConnectedAndAuthenticated treats null as not connected, but ping, logOut and
	 * getLastPacketReceived use it directly.
	 */
	public BlaBlaXMPPTCPConnection xmppClient;
	public boolean free = true;
	/**
	 * Assigned in registerListeners; until then getContactPresence falls back to an unavailable
	 * presence.
	 */
	public Roster roster;
	Context context = null;
	/**
	 * Resource part passed to login. It is static, so once it has been chosen or generated it is
	 * reused by later connect() calls in the same process unless the logged-in account carries its
	 * own resourceId.
	 */
	static String resource;
	/**
	 * Assigned in registerListeners, so sendMessageEvent depends on registerListeners having run
	 * after the connection exists.
	 */
	MessageEventManager messageEventManager;
	/**
	 * Maps the stanza id shared by one broadcast to the ids recorded for its recipients. Broadcast
	 * senders add entries, and the Ack branch of processPacket reads an entry, fans it out to
	 * onReceiveAckMessage and removes it.
	 */
	HashMap<String, ArrayList<String>> broadCastMessagesIds = new HashMap<String, ArrayList<String>>();

	/**
	 * Pending listeners for session-key responses. getSessionKey adds under this list's own
	 * monitor, removeSessionKeyCallback removes under it, and processPacket copies under it before
	 * dispatching.
	 */
	public ArrayList<SessionKeyCallBack> sessionKeyCallBacks = new ArrayList<>();
	/**
	 * Filled by addGeneratedId and addGeneratedIdForward. processPacket hands every generated-id
	 * response, whether group, single or forward, to every listener in this list.
	 */
	public ArrayList<SessionKeyIDCallBack> sessionKeyIDCallBacks = new ArrayList<>();
	/**
	 * Filled by getContactPublicKey. Each GetPublicKeyEvent goes to every listener with its stanza
	 * id, so a listener can match the response to the packetID it sent.
	 */
	public ArrayList<GetPublicKeyCallBack> getPublicKeyCallBacks = new ArrayList<>();

	/**
	 * Only reached through Loader. Because setConfigration returns as soon as its thread starts,
	 * getInstance can hand back an instance whose xmppClient is still null.
	 */
	private XmppManager() {

		// In a newly created instance the field has not been assigned yet, so this test always
		// passes and the configuration thread always starts.
		if (xmppClient == null)
			setConfigration();

		context = BlaBlaApplication.getInstance();
		// The four listener fields are taken from other controllers' singletons, so those classes
		// must be able to initialise before any incoming stanza is dispatched.
		userListeners = UserController.getInstance();
		contactsListeners = ContactsController.getInstance();
		chatListeners = ChatController.getInstance();
		webRTCEventsListener = ModifiedWebRTCController.getInstance();

	}

	/**
	 * Initialisation-on-demand holder: the instance is created when Loader is first touched, which
	 * happens on the first getInstance call, and the JVM runs that static initialiser only once.
	 */
	public static XmppManager getInstance() {
		return Loader.INSTANCE;
	}

	private static class Loader {
		static XmppManager INSTANCE = new XmppManager();
	}

	/**
	 * Builds the connection off the calling thread. It registers providers first, then fills the
	 * builder, builds the connection, and only after that sets the global hostname verifier,
	 * Base64 encoders and compression handler. Any exception is only logged and leaves xmppClient
	 * null.
	 */
	public void setConfigration() {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Registers the custom stanza providers before any connection exists, so that
					// parsing produces the extension classes processPacket casts to.
					ProviderManager.configuer();
					config.setHost(SERVERHOST);
					config.setServiceName(JidCreate.domainBareFrom(SERVERNAME));
					config.setCompressionEnabled(false);
					config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
					// SERVERHOST as declared equals the tested literal, so this branch runs: port
					// 5227 with a TLS SSLContext initialised with null key and trust managers,
					// which makes JSSE use its default installed ones.
					if (SERVERHOST.equals("chat.server.example")) {
						config.setPort(5227);
						SSLContext context = SSLContext.getInstance("TLS");
						context.init(null, null, new SecureRandom());
						config.setCustomSSLContext(context);
					} else
						config.setPort(PORT);
					// Initial presence is not sent automatically at login; presence goes out
					// through updatePresence.
					config.setSendPresence(false);
					config.setDebuggerEnabled(true);
					// Built before the global SmackConfiguration and Base64 settings below are
					// applied, so those settings only affect work done after this point.
					xmppClient = new BlaBlaXMPPTCPConnection(config.build());
					SmackConfiguration.setDefaultHostnameVerifier(new StrictHostnameVerifier());
					Base64.setEncoder(AndroidBase64Encoder.getInstance());
					Base64UrlSafeEncoder.setEncoder(AndroidBase64UrlSafeEncoder.getInstance());
					SmackConfiguration.addCompressionHandler(new Java7ZlibInputOutputStream());
				} catch (Exception ex) {
					Log.exception(ex);
				}

			}
		});
		t.start();
	}

	/**
	 * Removal matches by equals on the list. The whole check-and-remove runs under the same
	 * monitor that getSessionKey and processPacket use, so it cannot interleave with their add or
	 * copy.
	 */
	public void removeSessionKeyCallback(SessionKeyCallBack sessionKeyCallBack) {
		android.util.Log.d("encrpt", "xmpManager  removeSessionKeyCallback sessionKeyCallBack==> "+sessionKeyCallBack.toString());
		synchronized (sessionKeyCallBacks) {
			if (sessionKeyCallBacks.size()>0)
				sessionKeyCallBacks.remove(sessionKeyCallBack);
		}
	}

	/**
	 * Unlike the session-key list, this list is changed here without a lock. processPacket
	 * iterates over a copy, so a listener removing itself during dispatch does not disturb the
	 * loop in progress.
	 */
	public void removeSessionKeyIDCallback(SessionKeyIDCallBack sessionKeyIdCallBack) {
		if (sessionKeyIDCallBacks.size()>0)
			sessionKeyIDCallBacks.remove(sessionKeyIdCallBack);

	}

	public void removeGetPublicKeyCallBack(GetPublicKeyCallBack getPublicKeyCallBack) {
		if (getPublicKeyCallBacks.size()>0)
			getPublicKeyCallBacks.remove(getPublicKeyCallBack);

	}


	/**
	 * Logs in with the given credentials and reports the outcome through the login listener. It
	 * waits for the connection object, opens the socket if needed, picks a resource, and then logs
	 * in only when connected but not yet authenticated. Reported codes: 201 when already
	 * authenticated or not connected, 0 when a server error or timeout occurs with no network, and
	 * 401 followed by 300 for not-authorized. Any other Smack, XMPP or IO error reports 300 alone.
	 * AlreadyConnectedException is swallowed without a report.
	 */
	public void connect(String user, String password) throws InterruptedException {

		try {
			// Busy-waits in 100 ms steps until the setConfigration thread assigns xmppClient;
			// InterruptedException from the sleep propagates to the caller.
			while (xmppClient == null) {
				Thread.sleep(100);
			}
			Log.normal("Trying TO CONNECT==> Authinticated=>" + xmppClient.isAuthenticated() + "  " + user);
			if (!xmppClient.isAuthenticated()) {
				Log.normal("TRYING TO CONNECT");

				// The socket is opened only when it is not already open, and onConnecting is
				// reported again afterwards either way, so listeners can see it twice.
				if (!xmppClient.isConnected()) {
					userListeners.onConnecting();
					xmppClient.connect();
				}
				userListeners.onConnecting();
				// A stored resourceId is reused unless it is null or the literal text "null",
				// which is treated the same as missing.
				if (UserProfile.loggedInAccount != null && UserProfile.loggedInAccount.resourceId != null
						&& !UserProfile.loggedInAccount.resourceId.equals("null"))
					resource = UserProfile.loggedInAccount.resourceId;

				// Example: with no usable resourceId and a current time of 1234 ms, the resource
				// becomes "android_1234" and is also written back into the account so later logins
				// reuse it.
				if (resource == null) {
					UserProfile.loggedInAccount.resourceId = "android_"
							+ String.valueOf(Calendar.getInstance().getTimeInMillis());
					resource = UserProfile.loggedInAccount.resourceId;
				}
				// The listener is attached before login so that connection events raised during
				// login reach this object. It is removed again in the catch block and in logOut.
				if (!xmppClient.isAuthenticated() && xmppClient.isConnected()) {
					xmppClient.addConnectionListener(this);
					xmppClient.login(user, password, resource, -1, -1, UserProfile.loggedInAccount.privacyVersion,
							UserProfile.loggedInAccount.blockVersion);
					Log.normal("CONNECTED");
					userListeners.onLoginSuccess();

				} else {
					userListeners.onLoginFailed(201); // already connected
				}

			} else {
				userListeners.onLoginFailed(201); // already authenticated

			}
		} catch (SmackException.AlreadyConnectedException ex) {
		} catch (XMPPException | IOException | SmackException ex) {
			ex.getMessage();
			// The failure is classified only by substrings of the exception message. A null
			// message falls through to the shared 300 report.
			if (ex.getMessage() != null && (ex.getMessage().contains("remote server error")
					|| ex.getMessage() != null && ex.getMessage().contains("remote server timeout"))) {

				userListeners.onWaiting();

				Log.normal("calling ping from connect in xmpp manager");

				// With no network, 0 is reported and the method returns early, skipping the
				// listener removal and the 300 report below.
				if (!ConnectionDetector.checkNetworkAvailability()) {
					userListeners.onLoginFailed(0);
					return;
				}
				// With a network present, a ping is started through ConnectionDetector instead of
				// failing outright; it is reported as waiting first.
				ConnectionDetector.doPing();

			} else if (ex.getMessage() != null && ex.getMessage().contains("not-authorized")) {
				Log.normal("Not Authorized..!");
				// Disconnects and detaches this listener before reporting 401, so the disconnect
				// does not trigger connectionClosed.
				logOut();
				userListeners.onLoginFailed(401);// not authorized

			}

			// Reached after every classified branch except the no-network return, so a
			// not-authorized failure reports 401 and then 300.
			xmppClient.removeConnectionListener(this);

			userListeners.onLoginFailed(300);

		}

	}

	/**
	 * Returns Smack's record of when the last stanza arrived, which callers can compare with the
	 * current time to judge whether the link is alive.
	 */
	public long getLastPacketReceived() {
		return xmppClient.getLastStanzaReceived();
	}

	/**
	 * Sends an XMPP ping to the domain and waits up to 3000 ms for the reply. Any exception,
	 * including the timeout, leads to the fallback comparison below instead of a plain false.
	 */
	public boolean ping() {

		boolean result;
		try {
			Ping ping = new Ping(JidCreate.from(SERVERNAME));
			xmppClient.createPacketCollectorAndSend(ping).nextResultOrThrow(3000);
			result = true;
		} catch (Exception e) {
			result = false;
			// On failure, the result is decided by comparing the configured domain name with the
			// connection's service name.
			if (SERVERNAME.equals(xmppClient.getServiceName())) {
				result = true;
			} else {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Must run after the connection exists. It attaches the chat listener, caches the roster and
	 * message-event manager, and adds this object as both async listener and filter. Since accept
	 * always returns true, every stanza reaches processPacket.
	 */
	public void registerListeners() {
		try {
			ChatManager.getInstanceFor(xmppClient).addChatListener(this);
			roster = Roster.getInstanceFor(xmppClient);
			messageEventManager = MessageEventManager.getInstanceFor(xmppClient);
			xmppClient.addAsyncPacketListener(this, this);
		} catch (Exception ex) {
			Log.exception(ex);
		}
	}

	public void rosterUpdated(boolean uploadContacts) {

	}

	/**
	 * Besides reporting the state, this has a side effect: when the client is not authenticated
	 * but a network is available, it starts a ConnectionDetector ping. Every sender that calls it
	 * can therefore trigger a reconnect attempt.
	 */
	public boolean assertConnectedAndAuthenticated() {
		boolean authinticated = xmppClient != null && xmppClient.isConnected() && xmppClient.isAuthenticated();
		if (!authinticated) {
			if (ConnectionDetector.checkNetworkAvailability()) {
				ConnectionDetector.doPing();
			}
		}
		return authinticated;
	}

	/**
	 * Sends a custom get_roster query. The answer arrives asynchronously as a GetRosterEvent and
	 * goes to ContactsController.onReceiveRoster; the return value only says whether the query was
	 * sent.
	 */
	public boolean reFetchRoster() {
		try {
			boolean hasConnection = false;
			hasConnection = assertConnectedAndAuthenticated();
			if (hasConnection) {

				String customQuery = "<iq type='get'><query xmlns='jabber:iq:get_roster'/></iq>";
				CustomPacket myCustomQuery = new CustomPacket(customQuery);
				xmppClient.sendPacket(myCustomQuery);

			}
			return hasConnection;
		} catch (Exception ex) {
			Log.exception(ex);
			return false;
		}
	}

	/**
	 * Called from processPacket after own and subscribe presences have been filtered out.
	 */
	private void onPresenceChanged(String userId, Presence presence) {

		contactsListeners.onPresenceChanged(userId, presence);
	}

	/**
	 * Sends the given presence as-is. False means not connected or a send exception.
	 */
	public boolean updatePresence(Presence presence) {
		try {
			boolean hasConnection = false;
			hasConnection = assertConnectedAndAuthenticated();
			if (hasConnection)
				xmppClient.sendPacket(presence);
			return hasConnection;
		} catch (Exception ex) {
			Log.exception(ex);

		}
		return false;
	}

	/**
	 * The text is XML-escaped before being inserted. The stanza goes to the domain, and contacts
	 * receive it as a PersonalMessageEvent, which processPacket forwards only when the text is
	 * non-empty.
	 */
	public boolean updatePersonalMessage(String personalMessage) {
		boolean hasConnection = assertConnectedAndAuthenticated();
		if (hasConnection) {
			try {
				String customMessage = "<message id='" + StanzaIdUtil.newStanzaId() + "' from='"
						+ UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME + "' to='" + SERVERNAME
						+ "'><x xmlns='http://jabber.org/protocol/change_personal_message'></x><personalMessage>"
						+ StringUtils.escapeForXML(personalMessage) + "</personalMessage></message>";
				CustomPacket uploadProfilePicturePacket = new CustomPacket(customMessage);
				xmppClient.sendPacket(uploadProfilePicturePacket);
			} catch (Exception ex) {
				Log.exception(ex);
			}
		}
		return hasConnection;
	}

	/**
	 * The ids, format and URLs are inserted unescaped. The domain relays the result to contacts as
	 * ContactProfilePictureEvent, handled in processPacket. No success flag is returned.
	 */
	public void uploadProfilePicture(String imageUrlHr, String imageUrlLr, String imageId, String imageFormat) {
		boolean hasConnection = assertConnectedAndAuthenticated();
		if (hasConnection) {
			try {
				String customMessage = "<message id='" + StanzaIdUtil.newStanzaId() + "' from='"
						+ UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME + "' to='" + SERVERNAME
						+ "' type='profile_picture'><x xmlns='http://jabber.org/protocol/upload_profile_picture'><imageId>"
						+ imageId + "</imageId><imageFormat>" + imageFormat + "</imageFormat><imageUrlHR>" + imageUrlHr
						+ "</imageUrlHR><imageUrlLR>" + imageUrlLr + "</imageUrlLR></x></message>";
				CustomPacket uploadProfilePicturePacket = new CustomPacket(customMessage);
				xmppClient.sendPacket(uploadProfilePicturePacket);

			} catch (Exception ex) {
				Log.exception(ex);

			}
		}
	}

	/**
	 * Looks up the bare JID "sf" + jabberId + "@" + SERVERNAME in the cached roster. When not
	 * authenticated, when the roster is missing, or when any exception occurs, it returns a new
	 * unavailable presence with a null status.
	 */
	public Presence getContactPresence(String jabberId) {
		try {
			if (xmppClient != null && xmppClient.isAuthenticated() && roster != null)
				return roster.getPresence(JidCreate.bareFrom("sf" + jabberId + "@" + SERVERNAME));
		} catch (Exception ex) {

		}

		Presence presence = new Presence(Presence.Type.unavailable);
		presence.setStatus(null);
		return presence;
	}

	/**
	 * Sends an iq of type get whose registration_type is "register", with device type android and
	 * app type "connect". A send exception turns the result into false.
	 */
	public boolean registerDeviceId(String serialNumber, String registerId) {
		boolean hasConnection = false;
		hasConnection = assertConnectedAndAuthenticated();
		if (hasConnection) {
			try {
				CustomPacket myFake = new CustomPacket(
						"<iq type='get'><query xmlns ='urn:xmpp:registerDeviceId'><registration_type>register</registration_type><device_type>android</device_type><app_type>"
								+ "connect" + "</app_type><device_serial>" + serialNumber
								+ "</device_serial><device_id>" + registerId + "</device_id></query></iq>");
				xmppClient.sendPacket(myFake);
			} catch (Exception ex) {
				hasConnection = false;
				Log.exception(ex);
			}
		}
		return hasConnection;
	}

	/**
	 * Uses the fixed iq id 'bgpresence', so repeated calls produce identical stanzas.
	 */
	public boolean updateMylastSeen() {
		boolean hasConnection = assertConnectedAndAuthenticated();
		if (hasConnection) {
			try {

				CustomPacket myFake = new CustomPacket("<iq type='set' from='"
						+ UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME + "' id='bgpresence'>"
						+ "<query xmlns ='http://jabber.org/protocol/set_presence_to_background'/></iq>");
				xmppClient.sendPacket(myFake);

			} catch (Exception ex) {
				hasConnection = false;
				Log.exception(ex);
			}
		}
		return hasConnection;

	}

	/**
	 * Same query as registerDeviceId with registration_type "unregister", and it disconnects right
	 * after sending. The connection therefore has to be re-established with connect() before
	 * anything else can be sent.
	 */
	public boolean unRegisterDeviceId(String serialNumber, String registerId) {
		boolean hasConnection = false;
		hasConnection = assertConnectedAndAuthenticated();
		if (hasConnection) {
			try {
				CustomPacket myFake = new CustomPacket(
						"<iq type='get'><query xmlns ='urn:xmpp:registerDeviceId'><registration_type>unregister</registration_type><device_type>android</device_type><app_type>"
								+ "connect" + "</app_type><device_serial>" + serialNumber
								+ "</device_serial><device_id>" + registerId + "</device_id></query></iq>");
				xmppClient.sendPacket(myFake);
				logOut();
			} catch (Exception ex) {
				Log.exception(ex);
			}
		}
		return hasConnection;
	}

	// broadcast messages

	public boolean sendBroadcastMessage(ArrayList<BroadCastMember> participants, String message, String messageId,
			String message2, String sessionKeyId) {
		// Sends a text broadcast as separate private messages. Members whose contact has no public
		// key, or whose key is "-1", get message, and all others get message2. Every copy reuses
		// messageId, and the member xmppIds are recorded under it for ack fan-out. Any exception
		// stops the loop, so later members are skipped, and false is returned.
		boolean hasConnection = false;

		try {
			hasConnection = assertConnectedAndAuthenticated();
			if (hasConnection) {
				ArrayList<String> messageIds = new ArrayList<>();
				// Never reassigned, so every copy carries an empty sign attribute.
				String signedHashesMessage="";
				for (BroadCastMember participant : participants) {
					messageIds.add(participant.xmppId);
					String messageText = message2;
					// Looked up by memberId from ContactsController's in-memory array, so the
					// broadcast relies on contacts having been loaded there.
					com.mitevan.data.room.model.Contact contct = ContactsController.getInstance().getContactFromLocalArray(participant.memberId);
					// contacts without a public key get the plain message
					if (contct.publicKey == null || contct.publicKey.trim().equals("-1")) {
						messageText = message;
					}

					// Goes through sendMessage, which checks the connection again for each member;
					// its individual result is ignored here.
					getInstance().sendMessage(participant.memberId, messageText, signedHashesMessage, messageId, sessionKeyId);
				}

				// Recorded only after all sends, so an ack that arrives for messageId before this
				// put is handled as a single-message ack.
				broadCastMessagesIds.put(messageId, messageIds);
			}
		} catch (Exception ex) {
			hasConnection = false;
		}
		return hasConnection;
	}

	/**
	 * Each member gets a private sticker stanza, using type 1 with isPrivate 0, which is sent as
	 * "False". The member xmppIds are recorded under messageId for ack fan-out.
	 */
	public boolean sendBroadcastSticker(ArrayList<BroadCastMember> participants, String StickerId, String messageId) {
		boolean hasConnection = false;
		try {
			hasConnection = assertConnectedAndAuthenticated();
			if (hasConnection) {
				ArrayList<String> messageIds = new ArrayList<>();
				for (BroadCastMember participant : participants) {
					messageIds.add(participant.xmppId);
					getInstance().sendStickerMessage(participant.memberId, StickerId, messageId, 0, 1);
				}
				broadCastMessagesIds.put(messageId, messageIds);

			}
		} catch (Exception ex) {
			hasConnection = false;
		}
		return hasConnection;
	}

	/**
	 * Sends a JPG file message per member with fileId set to the current millis. No
	 * broadCastMessagesIds entry is made, so acks for this id go through the single-ack path.
	 */
	public boolean sendBroadcastImage(ArrayList<BroadCastMember> participants, String messageId, File file) {
		boolean hasConnection = false;
		try {
			hasConnection = assertConnectedAndAuthenticated();
			if (hasConnection) {

				for (BroadCastMember participant : participants) {
					getInstance().sendFileMessage(participant.memberId, file.remoteLocation, file.secondRemoteLocation,
							"JPG", file.fileSize, messageId, false, true, "image",
							String.valueOf(new Date().getTime()), file.duration, "0", "0", null, null, "");
				}

			}
		} catch (Exception ex) {
			hasConnection = false;
		}
		return hasConnection;
	}

	/**
	 * Records member ids like the other broadcasts. The file's type decides the stanza: 0 sends an
	 * MP3 "audio" file message with caption and title, and any other value sends a voiceMessage
	 * with duration and size.
	 */
	public boolean sendBroadcastAudio(ArrayList<BroadCastMember> participants, String messageId, File file) {
		boolean hasConnection = false;
		try {
			hasConnection = assertConnectedAndAuthenticated();
			if (hasConnection) {
				ArrayList<String> messageIds = new ArrayList<>();
				for (BroadCastMember participant : participants) {
					messageIds.add(participant.xmppId);
					if (file.type == 0)
						getInstance().sendFileMessage(participant.memberId, file.remoteLocation,
								file.secondRemoteLocation, "MP3", file.fileSize, messageId, false, true,
								"audio", String.valueOf(new Date().getTime()), file.duration, "0", "0",
								file.caption, file.title, "");
					else

						getInstance().sendVoiceMessage(participant.memberId, file.remoteLocation, false, true, messageId,
								file.duration, file.fileSize, "");
				}
				broadCastMessagesIds.put(messageId, messageIds);
			}
		} catch (Exception ex) {
			hasConnection = false;
		}
		return hasConnection;
	}

	/**
	 * Both branches send an MP4 file message; isVideoMessage only switches fileType between
	 * "video" and "videoMessage".
	 */
	public boolean sendBroadcastVideo(ArrayList<BroadCastMember> participants, String messageId, File file,
			boolean isVideoMessage) {
		boolean hasConnection = false;
		try {
			hasConnection = assertConnectedAndAuthenticated();
			if (hasConnection) {
				ArrayList<String> messageIds = new ArrayList<>();
				for (BroadCastMember participant : participants) {
					messageIds.add(participant.xmppId);
					if (!isVideoMessage)
						getInstance().sendFileMessage(participant.memberId, file.remoteLocation,
								file.secondRemoteLocation, "MP4", file.fileSize, messageId, false,
								true, "video",
								String.valueOf(new Date().getTime()), file.duration, "0", "0", null, null, "");
					else
						getInstance().sendFileMessage(participant.memberId, file.remoteLocation,
								file.secondRemoteLocation, "MP4", file.fileSize, messageId, false,
								true, "videoMessage",
								String.valueOf(new Date().getTime()), file.duration, "0", "0", null, null, "");
				}

				broadCastMessagesIds.put(messageId, messageIds);
			}
		} catch (Exception ex) {
			hasConnection = false;
		}
		return hasConnection;
	}

	/**
	 * Each member gets a private vCard file stanza pointing at file.remoteLocation. isBroadCast
	 * true makes isEncrypted "False".
	 */
	public boolean sendBroadcastVcard(ArrayList<BroadCastMember> participants, String messageId, File file) {
		boolean hasConnection = false;
		try {
			hasConnection = assertConnectedAndAuthenticated();
			if (hasConnection) {
				ArrayList<String> messsageIds = new ArrayList<>();
				for (BroadCastMember participant : participants) {
					messsageIds.add(participant.xmppId);
					getInstance().sendvCardMessage(participant.memberId, file.remoteLocation, false, true, messageId,
							null);
				}
				broadCastMessagesIds.put(messageId, messsageIds);
			}
		} catch (Exception ex) {
			hasConnection = false;
		}
		return hasConnection;
	}

	/**
	 * Coordinates come from firstLocalLocation split at the first comma: "30.1,31.2" gives x
	 * "30.1" and y "31.2". Without a comma, substring throws before any send, and false is
	 * returned.
	 */
	public boolean sendBroadcastLocation(ArrayList<BroadCastMember> participants, String messageId, File file) {
		boolean hasConnection = false;
		try {
			String xCoordinates = file.firstLocalLocation.substring(0, file.firstLocalLocation.indexOf(","));
			String yCoordinates = file.firstLocalLocation.substring(file.firstLocalLocation.indexOf(",") + 1,
					file.firstLocalLocation.length());
			hasConnection = assertConnectedAndAuthenticated();
			if (hasConnection) {
				ArrayList<String> messsageIds = new ArrayList<>();
				for (BroadCastMember participant : participants) {
					messsageIds.add(participant.xmppId);
					getInstance().sendLocationMessage(participant.memberId, xCoordinates, yCoordinates, false,
							messageId, "");
				}
				broadCastMessagesIds.put(messageId, messsageIds);
			}
		} catch (Exception ex) {
			hasConnection = false;
		}
		return hasConnection;
	}

	/**
	 * Fans one item out to mixed participants. The first true flag, tested in the order message,
	 * image, video, location, vCard, audio, sticker, picks the stanza. Type 2 participants are
	 * groups and type 3 are skipped. Text is encrypted and signed per participant when a session
	 * key exists. All sends share messageId, and each participant's messageXmppId is recorded
	 * under it.
	 */
	public boolean sendBroadcastMessage(ArrayList<Participant> participants, String Message, String messageId,
			File file, boolean isMessage, boolean isImage, boolean isVideoMessage, boolean isVideo, boolean isLocation,
			boolean isVcard, boolean isAudio, boolean isVoiceMessage, boolean isSticker) {

		boolean hasConnection = false;
		try {
			hasConnection = assertConnectedAndAuthenticated();
			if (hasConnection) {
				ArrayList<String> messageIds = new ArrayList<>();
				for (Participant participant : participants) {
					// Type 3 participants get nothing and are not added to the ack list.
					if (participant.participantType == 3)
						continue;
					String messageText = Message;
					String messageKey = "";
					if (isMessage) {
						String signedhashedMessage = "";
						// Asks EncryptionController for the participant's session key with mode 1.
						// When messageKey is null the plain text is sent with an empty signature.
						messageKey = EncryptionController.getInstance()
								.checkParticipantSessionKey(participant.jid, 1, null).messageKey;
						if (messageKey != null) {
							// signedhashedMessage is created empty on every pass, so the signing
							// call runs for every participant that has a key.
							if (signedhashedMessage.isEmpty())
								signedhashedMessage = EncryptionController.getInstance().signHashedMessage(Message,
										UserProfile.loggedInAccount.privateKey);
							messageText = EncryptionController.getInstance().encryptMessage(Message, messageKey);

						}

						// Groups get the signed group stanza with an empty generatedKey id;
						// everyone else gets a private chat message with no generatedKey.
						if (participant.participantType == 2)
							getInstance().sendGroupMessage(participant.jid, messageText, signedhashedMessage, messageId,
									"");
						else
							// we will send as normal message
							getInstance().sendMessage(participant.jid, messageText, signedhashedMessage, messageId,
									null);
					} else if (isImage) {
						getInstance().sendFileMessage(participant.jid, file.remoteLocation, file.secondRemoteLocation,
								"JPG", file.fileSize, messageId, false, true, "image",
								String.valueOf(new Date().getTime()), file.duration, "0", "0", null, null, "");
					} else if (isVideo || isVideoMessage) {
						if (isVideo)
							getInstance().sendFileMessage(participant.jid, file.remoteLocation,
									file.secondRemoteLocation, "MP4", file.fileSize, messageId,
									false, true, "video",
									String.valueOf(new Date().getTime()), file.duration, "0", "0", null, null, "");

						else
							getInstance().sendFileMessage(participant.jid, file.remoteLocation,
									file.secondRemoteLocation, "MP4", file.fileSize, messageId,
									false, true, "videoMessage",
									String.valueOf(new Date().getTime()), file.duration, "0", "0", null, null, "");
					} else if (isLocation) {
						String xCoordinates = file.firstLocalLocation.substring(0,
								file.firstLocalLocation.indexOf(","));
						String yCoordinates = file.firstLocalLocation.substring(
								file.firstLocalLocation.indexOf(",") + 1, file.firstLocalLocation.length());
						// This is the only branch that passes the group flag, so locations go to
						// groups as groupchat stanzas while the other media are sent as private
						// chats.
						getInstance().sendLocationMessage(participant.jid, xCoordinates, yCoordinates,
								(participant.participantType == 2 ? true : false), messageId, "");
					} else if (isVcard) {
						getInstance().sendvCardMessage(participant.jid, file.remoteLocation, false, true, messageId,
								null);
					} else if (isAudio || isVoiceMessage) {
						if (isAudio) {
							getInstance().sendFileMessage(participant.jid, file.remoteLocation,
									file.secondRemoteLocation, "MP3", file.fileSize, messageId, false, false,
									"audio", String.valueOf(new Date().getTime()), file.duration, "0", "0",
									null, null, "");
						} else
							getInstance().sendVoiceMessage(participant.jid, file.remoteLocation, false, true, messageId,
									file.duration, file.fileSize, "");
					} else if (isSticker) {
						getInstance().sendStickerMessage(participant.jid, Message, messageId, 0, 3);
					}

					// The same list object is put on every pass, so the entry under messageId
					// already shows the participants added after this put.
					broadCastMessagesIds.put(messageId, messageIds);
					messageIds.add(participant.messageXmppId);
				}
			}

		} catch (Exception ex) {
			hasConnection = false;
		}
		return hasConnection;
	}

	/**
	 * Builds a private chat message with a sign attribute, an optional generatedKey attribute and
	 * an XML-escaped body, and asks for delivered and seen events. Any exception yields false.
	 */
	public boolean sendMessage(String to, String message, String signature, String xmppId, String sessionKeyId) {
		boolean hasConnection = false;
		try {
			hasConnection = assertConnectedAndAuthenticated();
			if (hasConnection) {

				String sessionKeyIdTag = "";
				// The tag closes the sign value and opens generatedKey. With signature "S" and
				// sessionKeyId "7" the result is sign="S" generatedKey="7"; with a null id it is
				// just sign="S".
				if (sessionKeyId != null)
					sessionKeyIdTag = "\" generatedKey=\"" + sessionKeyId;
				String customMessage = "<message id=\"" + xmppId + "\" from=\""
						+ UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME + "\" to=\"sf" + to + "@"
						+ SERVERNAME + "\" type=\"chat\" isPrivate=\"" + "False" + "\" sign=\"" + signature
						+ sessionKeyIdTag + "\"><body>" + StringUtils.escapeForXML(message)
						+ "</body><x xmlns=\"jabber:x:event\"><delivered></delivered><seen></seen></x></message>";

				CustomPacket packet = new CustomPacket(customMessage);
				xmppClient.sendPacket(packet);
			}
		} catch (Exception ex) {
			hasConnection = false;
		}
		return hasConnection;
	}

	/**
	 * type picks the stanza shape and isPrivate 1 maps to "True", anything else to "False".
	 */
	public boolean sendStickerMessage(String to, String stickerId, String xmppId, int isPrivate, int type) {
		boolean hasConnection = false;
		try {
			hasConnection = assertConnectedAndAuthenticated();
			if (hasConnection) {
				String customMessage = "";
				String ispri = "False";
				if (isPrivate == 1)
					ispri = "True";
				// Type 1 is a private chat with the sticker id as the plain body. Types 2 and 3
				// produce the same groupchat stanza, with the body inside the sticker extension.
				if (type == 1)
					customMessage = "<message id='" + xmppId + "' from='" + UserProfile.loggedInAccount.userNumber
							+ "@" + SERVERNAME + "' to='sf" + to + "@" + SERVERNAME + "'  type='chat' isPrivate='"
							+ ispri + "'><body>" + StringUtils.escapeForXML(stickerId)
							+ "</body><x xmlns='http://jabber.org/protocol/sticker_message'></x></message>";

				else if (type == 2) {
					customMessage = "<message id='" + xmppId + "' from='" + UserProfile.loggedInAccount.userNumber + "@"
							+ SERVERNAME + "' to='" + SERVERNAME + "' groupJid='" + to + "' type='groupchat' isPrivate='"
							+ ispri
							+ "'><x xmlns='http://jabber.org/protocol/sticker_message'><body>"
							+ StringUtils.escapeForXML(stickerId) + "</body></x></message>";
				} else if (type == 3) {

					customMessage = "<message id='" + xmppId + "' from='" + UserProfile.loggedInAccount.userNumber + "@"
							+ SERVERNAME + "' to='" + SERVERNAME + "' groupJid='" + to + "' type='groupchat' isPrivate='"
							+ ispri
							+ "'><x xmlns='http://jabber.org/protocol/sticker_message'><body>"
							+ StringUtils.escapeForXML(stickerId) + "</body></x></message>";
				}
				CustomPacket packet = new CustomPacket(customMessage);
				xmppClient.sendPacket(packet);

			}
		} catch (Exception ex) {
			hasConnection = false;
		}
		return hasConnection;
	}

	/**
	 * Builds one muc#invite stanza carrying the group's session key plus one item per member, each
	 * with its own session key and JID "sf" + jid + "@" + SERVERNAME. Returns true only when the
	 * send completed without an exception.
	 */
	public boolean inviteContacts(String groupJid, String SessionKey, ArrayList<XmppGroupMember> members) {
		try {
			boolean hasConnection = assertConnectedAndAuthenticated();
			if (hasConnection) {
				StringBuilder customMessage = new StringBuilder("<message id=\"" + StanzaIdUtil.newStanzaId() + "\" from='"
						+ UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME + "' to='" + SERVERNAME
						+ "' type='groupchat' groupJid='" + groupJid + "' session-key='" + SessionKey
						+ "'><x xmlns='http://jabber.org/protocol/muc#invite'><contacts>");
				for (int i = 0; i < members.size(); i++) {
					customMessage.append("<item jid='sf").append(members.get(i).jid).append("@").append(SERVERNAME)
							.append("' session-key='").append(members.get(i).sessionKey)
							.append("'></item>");

				}
				customMessage.append("</contacts></x></message>");
				CustomPacket createGroupPacket = new CustomPacket(customMessage.toString());
				xmppClient.sendPacket(createGroupPacket);
				return true;
			}

		} catch (Exception ex) {
			Log.exception(ex);
		}
		return false;
	}


	public boolean getLastMessages() {
		boolean hasConnection = false;
		try {
			hasConnection = assertConnectedAndAuthenticated();
			if (hasConnection) {
				// requests the last message of every recent chat, with private and group jids listed separately
				ArrayList<RecentChat> recentChats = RecentChat.getAllRecentChats();
				String membersjids = "";
				String groupjids = "";
				for (int i = 0; i < recentChats.size(); i++) {
					if (recentChats.get(i).participant.participantType == 2) {
						if (groupjids.equals("")) {
							groupjids = recentChats.get(i).participant.jid;
						} else {
							groupjids = groupjids + "," + recentChats.get(i).participant.jid;
						}
					} else {
						if (membersjids.equals("")) {
							membersjids = "sf" + recentChats.get(i).participant.jid + "@" + SERVERNAME;
						} else {
							membersjids = membersjids + ",sf" + recentChats.get(i).participant.jid + "@" + SERVERNAME;
						}
					}

				}
				String customMessage = "<message id='" + StanzaIdUtil.newStanzaId() + "' from='"
						+ UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME + "' to='" + SERVERNAME
						+ "'><x xmlns='http://jabber.org/protocol/last_messages'><membersJids>" + membersjids
						+ "</membersJids><groupsJids>" + groupjids + "</groupsJids></x></message>";
				CustomPacket getLastMessagesPacket = new CustomPacket(customMessage);
				xmppClient.sendPacket(getLastMessagesPacket);
			}

		} catch (Exception ex) {
			Log.exception(ex);
			hasConnection = false;
		}
		return hasConnection;
	}


	// kick members from a group
	public boolean kickContacts(String groupJid, String[] membersJids) {
		// The initial true is always replaced by the connection check. A send exception is only
		// logged, so the method then still returns true.
		boolean hasConnection = true;
		try {
			hasConnection = assertConnectedAndAuthenticated();
			if (hasConnection) {

				String membersStrings = "";
				for (int i = 0; i < membersJids.length; i++) {
					// Each member becomes an item with JID "sf" + number + "@" + SERVERNAME, and
					// all items sit inside members inside the muc#kick extension.
					membersStrings = membersStrings + "<item jid='sf" + membersJids[i] + "@" + SERVERNAME + "'/>";
				}

				String customMessage = "<message id='" + StanzaIdUtil.newStanzaId() + "' from='"
						+ UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME + "' to='" + SERVERNAME
						+ "' groupJid='" + groupJid + "' type='groupchat'>"
						+ "<x xmlns='http://jabber.org/protocol/muc#kick'>" + "<members>" + membersStrings + "</members>"
						+ "</x></message>";

				CustomPacket createGroupPacket = new CustomPacket(customMessage);
				xmppClient.sendPacket(createGroupPacket);

			}

		} catch (Exception ex) {
			Log.exception(ex);
		}
		return hasConnection;

	}

	/**
	 * The reply arrives as GetContactsImagesEvent and is passed to
	 * contactsListeners.onReceiveContactsImages.
	 */
	public boolean getContactsImages() {
		try {
			boolean hasConnection = false;
			hasConnection = assertConnectedAndAuthenticated();
			if (hasConnection) {
				String customQuery = "<iq type='get'><query xmlns='http://jabber.org/protocol/get_roster_pictures'/></iq>";
				CustomPacket myCustomQuery = new CustomPacket(customQuery);
				xmppClient.sendPacket(myCustomQuery);

			}
			return hasConnection;
		} catch (Exception ex) {
			Log.exception(ex);
			return false;
		}
	}

	/**
	 * Only non-null fields are included, so passing just a subject changes only the subject. The
	 * subject is XML-escaped and the image URLs are inserted as given.
	 */
	public boolean changeGroupInfo(String groupJid, String subject, String highResolutionImage,
			String lowResolutionImage) {
		try {
			boolean hasConnection = false;
			hasConnection = assertConnectedAndAuthenticated();
			if (hasConnection) {
				String newGroupInfo = "";
				if (subject != null)
					newGroupInfo = newGroupInfo + "<subject>" + StringUtils.escapeForXML(subject) + "</subject>";
				if (highResolutionImage != null)
					newGroupInfo = newGroupInfo + "<imageUrlHR>" + highResolutionImage + "</imageUrlHR>";
				if (lowResolutionImage != null)
					newGroupInfo = newGroupInfo + "<imageUrlLR>" + lowResolutionImage + "</imageUrlLR>";
				String customMessage = "<message id='" + StanzaIdUtil.newStanzaId() + "' from='"
						+ UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME + "' to='" + SERVERNAME
						+ "' groupJid='" + groupJid + "' type='groupchat'>"
						+ "<x xmlns='http://jabber.org/protocol/muc#change_group_info'>" + newGroupInfo
						+ "</x></message>";
				CustomPacket createGroupPacket = new CustomPacket(customMessage);
				xmppClient.sendPacket(createGroupPacket);
			}
			return hasConnection;
		} catch (Exception ex) {
			Log.exception(ex);
			return false;
		}
	}

	/**
	 * The body is escaped and the signature sits in a sign element inside the send_message
	 * extension. generatedKey is added only when sessionKeyId is non-null. Send exceptions are
	 * swallowed, so true is returned whenever the connection check passed.
	 */
	public boolean sendGroupMessage(String groupJid, String message, String signature, String xmppIdLocalUse,
			String sessionKeyId) {
		boolean hasConnection = false;
		String sessionKeyIdTag = "";
		hasConnection = assertConnectedAndAuthenticated();
		if (hasConnection)

		{
			try {
				if (sessionKeyId != null)
					sessionKeyIdTag = " generatedKey='" + sessionKeyId + "'";
				String customMessage = "<message id=\"" + xmppIdLocalUse + "\" from='"
						+ UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME + "' to='" + SERVERNAME
						+ "' groupJid='" + groupJid + "' type='groupchat' " + sessionKeyIdTag
						+ " ><x xmlns='http://jabber.org/protocol/muc#send_message'><body>"
						+ StringUtils.escapeForXML(message) + "</body><sign>"
						+ signature + "</sign>" + "</x></message>";
				CustomPacket sendMessagePacket = new CustomPacket(customMessage);
				xmppClient.sendPacket(sendMessagePacket);
			} catch (Exception ex) {
			}

		}
		return hasConnection;
	}

	/**
	 * The fileId is the current millis. isEncrypted is "False" only for a sessionKeyId of exactly
	 * "-1"; any other value, including the "" passed by the broadcast senders, gives "True". A
	 * null sessionKeyId throws and the method returns false.
	 */
	public boolean sendLocationMessage(String jid, String xCoordinates, String yCoordinates, boolean isGroup,
			String xmppid, String sessionKeyId) {
		boolean hasConnection = assertConnectedAndAuthenticated();
		try {
			if (hasConnection) {
				String fileType = "location";
				String fileId = String.valueOf(new Date().getTime());
				String to = "";
				String type = "";
				if (isGroup) {
					to = "' to='" + SERVERNAME + "' groupJid='" + jid + "'";
					type = "groupchat";
				} else {
					to = "' to='sf" + jid + "@" + SERVERNAME + "'";
					type = "chat";
				}
				String locations = "<firstLocation>" + xCoordinates + "</firstLocation>" + "<secondLocation>"
						+ yCoordinates + "</secondLocation>";
				String customMessage = "<message id='" + xmppid + "' from='" + UserProfile.loggedInAccount.userNumber
						+ "@" + SERVERNAME + to + " type='" + type + "' isPrivate='" + "False" + "' isEncrypted='"
						+ (sessionKeyId.equals("-1") ? "False" : "True")
						+ "'><x xmlns='http://jabber.org/protocol/send_file'><fileType>" + fileType + "</fileType>"
						+ "<fileId>" + fileId + "</fileId>" + locations + "</x></message>";
				CustomPacket sendFilePacket = new CustomPacket(customMessage);
				xmppClient.sendPacket(sendFilePacket);
			}
		} catch (Exception ex) {
			Log.exception(ex);
			return false;
		}
		return hasConnection;
	}

	/**
	 * Unlike sendLocationMessage, the encryption flag here follows isBroadcast: broadcast copies
	 * are marked "False" and all others "True". generatedKey is added only for a non-null id.
	 */
	public boolean sendVoiceMessage(String jid, String location, boolean isGroup, boolean isBroadcast, String xmppid,
			String duration, String fileSize, String sessionKeyId) {
		boolean hasConnection = assertConnectedAndAuthenticated();
		try {
			if (hasConnection) {
				String fileType = "voiceMessage";
				String fileId = String.valueOf(new Date().getTime());
				String sessionKeyIDTag = "";
				if (sessionKeyId != null)
					sessionKeyIDTag = " generatedKey='" + sessionKeyId + "'";
				String to = "";
				String type = "";
				if (isGroup) {
					to = "' to='" + SERVERNAME + "' groupJid='" + jid + "'";
					type = "groupchat";
				} else {
					to = "' to='sf" + jid + "@" + SERVERNAME + "'";
					type = "chat";
				}

				String locations = "<firstLocation>" + location + "</firstLocation>";
				String customMessage = "<message id='" + xmppid + "' from='" + UserProfile.loggedInAccount.userNumber
						+ "@" + SERVERNAME + to + " type='" + type + "' isPrivate='" + "False" + "'" + sessionKeyIDTag
						+ " isEncrypted='" + (isBroadcast ? "False" : "True")
						+ "'><x xmlns='http://jabber.org/protocol/send_file'><fileType>" + fileType + "</fileType>"
						+ "<fileId>" + fileId + "</fileId>" + "<fileSize>" + fileSize + "</fileSize>" + "<duration>"
						+ duration + "</duration>" + locations + "</x></message>";
				CustomPacket sendFilePacket = new CustomPacket(customMessage);
				xmppClient.sendPacket(sendFilePacket);
			}
		} catch (Exception ex) {
			Log.exception(ex);
		}
		return hasConnection;
	}

	/**
	 * Builds the send_file stanza used for images, audio, video and video messages. isGroup
	 * switches between groupchat addressing, via groupJid to the domain, and a private chat to the
	 * "sf" JID. isEncrypted is "False" only when sessionKeyId is "-1". Title and caption are
	 * escaped; the other fields are inserted as given.
	 */
	public boolean sendFileMessage(String jid, String location, String secondLocation, String fileFormat,
			String fileSize, String xmppid, boolean isGroup, boolean isBroadCast, String fileType, String fileId,
			String duration, String height, String width, String caption, String title, String sessionKeyId) {
		boolean hasConnection = assertConnectedAndAuthenticated();
		try {
			if (hasConnection) {
				String sessionKeyIDTag = "";
				String to = "";
				String type = "";
				if (isGroup) {
					to = "' to='" + SERVERNAME + "' groupJid='" + jid + "'";
					type = "groupchat";
				} else {
					to = "' to='sf" + jid + "@" + SERVERNAME + "'";
					type = "chat";
				}

				if (sessionKeyId != null)
					sessionKeyIDTag = " generatedKey='" + sessionKeyId + "'";

				String locations = "";
				// Example: location "a" and secondLocation "b" give both elements, while a null or
				// empty secondLocation gives only firstLocation "a".
				if (secondLocation != null && !secondLocation.equals("")) {
					locations = "<firstLocation>" + location + "</firstLocation>" + "<secondLocation>"
							+ secondLocation + "</secondLocation>";
				} else {
					locations = "<firstLocation>" + location + "</firstLocation>";
				}
				String customMessage = "<message id='" + xmppid + "' from='" + UserProfile.loggedInAccount.userNumber
						+ "@" + SERVERNAME + to + " type='" + type + "' isPrivate='" + "False" + "'" + sessionKeyIDTag
						+ " isEncrypted='" + (sessionKeyId.equals("-1") ? "False" : "True")
						+ "'><x xmlns='http://jabber.org/protocol/send_file'><fileType>" + fileType + "</fileType>"
						+ "<fileFormat>" + fileFormat + "</fileFormat>" + "<fileSize>" + fileSize + "</fileSize>"
						+ "<fileId>" + fileId + "</fileId>" + "<duration>" + duration + "</duration>" + "<name>"
						+ StringUtils.escapeForXML(title) + "</name>" + "<caption>" + StringUtils.escapeForXML(caption)
						+ "</caption>" + locations + "<height>" + height
						+ "</height>" + "<width>" + width + "</width>" + "</x></message>";
				CustomPacket sendFilePacket = new CustomPacket(customMessage);
				xmppClient.sendPacket(sendFilePacket);
				android.util.Log.d("dol", "send file id==> " + xmppid);
			}
		} catch (Exception ex) {
			Log.exception(ex);
		}
		return hasConnection;
	}

	// chat states
	public void sendNewChatState(String jid, ChatState state) {
		// Uses a regular Smack Message with a ChatStateExtension, so jid must already be a
		// complete JID string; no "sf" prefix or domain is added here.
		try {

			boolean hasConnection = assertConnectedAndAuthenticated();
			if (hasConnection) {

				Message message = new Message();
				message.setTo(jid);

				ChatStateExtension chatStateExtension = new ChatStateExtension(state);

				message.addExtension(chatStateExtension);
				xmppClient.sendPacket(message);

			}
		} catch (Exception ex) {
			Log.exception(ex);
		}
	}

	/**
	 * Sends a delivered notification through Smack's message event manager. processPacket calls it
	 * for private file messages that are not synced, with the sender's resource-stripped JID.
	 */
	public void sendMessageEvent(String jid, String packedID) {
		try {

			boolean hasConnection = assertConnectedAndAuthenticated();
			if (hasConnection) {

				messageEventManager.sendDeliveredNotification(JidCreate.from(jid), packedID);

			}
		} catch (Exception ex) {
			Log.exception(ex);
		}
	}

	/**
	 * The listener is removed before disconnecting, so this deliberate disconnect does not fire
	 * connectionClosed and its 401 login-failure report.
	 */
	public void logOut() {
		try {

			xmppClient.removeConnectionListener(this);
			Log.normal(MethodTag + " logOut()");
			xmppClient.disconnect();

		} catch (Exception ex) {
			Log.exception(ex);
		}
	}

	// Send vCard message
	public boolean sendvCardMessage(String jid, String location, boolean isGroup, boolean isBroadCast, String xmppid,
			String sessionKeyId) {
		// Sends a vCard as a send_file stanza whose fileType is "vCard" and whose firstLocation is
		// the file location. isBroadCast controls isEncrypted, and generatedKey is added for a
		// non-null id.
		boolean hasConnection = false;
		hasConnection = assertConnectedAndAuthenticated();
		if (hasConnection) {
			try {

				String fileType = "vCard";
				String fileId = String.valueOf(new Date().getTime());
				String sessionKeyIDTag = "";
				if (sessionKeyId != null)
					sessionKeyIDTag = " generatedKey='" + sessionKeyId + "'";
				String type = "";
				String to = "";
				if (isGroup) {
					to = "' to='" + SERVERNAME + "' groupJid='" + jid + "'";
					type = "groupchat";
				} else {
					to = "' to='sf" + jid + "@" + SERVERNAME + "'";
					type = "chat";
				}

				String customMessage = "<message id='" + xmppid + "' from='" + UserProfile.loggedInAccount.userNumber
						+ "@" + SERVERNAME + to + " type='" + type + "' isPrivate='" + "False" + "' " + sessionKeyIDTag
						+ " isEncrypted='" + (isBroadCast ? "False" : "True") + "'" + ""
						+ "><x xmlns='http://jabber.org/protocol/send_file'>" + "<fileType>" + fileType + "</fileType>"
						+ "<fileId>" + fileId + "</fileId>" + "<firstLocation>" + location + "</firstLocation>"
						+ "</x></message>";
				CustomPacket sendFilePacket = new CustomPacket(customMessage);
				xmppClient.sendPacket(sendFilePacket);
			} catch (Exception ex) {
				Log.exception(ex);
			}
		}
		return hasConnection;
	}

	/**
	 * The state's toString() goes into the value attribute, for example "composing". The receiving
	 * side turns it back into a ChatState with valueOf in processPacket.
	 */
	public boolean sendGroupChatStatus(String jid, ChatState chatState) {
		boolean hasConnection = false;
		hasConnection = assertConnectedAndAuthenticated();

		if (hasConnection) {
			try {
				String msgId = StanzaIdUtil.newStanzaId();
				String customMessage = "<message id=\"" + msgId + "\" from='" + UserProfile.loggedInAccount.userNumber
						+ "@" + SERVERNAME + "' to='" + SERVERNAME + "' groupJid='" + jid
						+ "'>" + "<x xmlns='jabber:group:chatstates'/>" + "<type value='" + chatState.toString()
						+ "'/>" + "</message>";
				CustomPacket sendMessagePacket = new CustomPacket(customMessage);
				Log.normal("sendGroupChatStatus String: " + sendMessagePacket.toString());

				xmppClient.sendPacket(sendMessagePacket);
			} catch (Exception ex) {
			}

		}
		return hasConnection;
	}

	/**
	 * callId is both the stanza id and the call-id attribute. The SDP-style payload is XML-escaped
	 * inside webrtc-packet, and generatedKey is added only when non-null. Send errors are
	 * swallowed.
	 */
	public boolean webRTCSendOffer(String callId, String webrtcPacket, String to, String generatedKey) {
		boolean hasConnection = false;
		hasConnection = assertConnectedAndAuthenticated();

		if (hasConnection) {
			try {
				String keyString = "";
				if (generatedKey != null)
					keyString = " generatedKey='" + generatedKey + "'";
				String customMessage = "<message id='" + callId + "'  from='"
						+ UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME + "' to='sf" + to + "@" + SERVERNAME
						+ "'>" + "<x xmlns='webrtc:jabber:send-offer'></x>"
						+ "<webrtc-packet type='audio' call-id='" + callId + "' " + keyString + " >"
						+ StringUtils.escapeForXML(webrtcPacket) + "</webrtc-packet>" + "</message>";
				CustomPacket sendMessagePacket = new CustomPacket(customMessage);
				xmppClient.sendPacket(sendMessagePacket);
			} catch (Exception ex) {
			}

		}
		return hasConnection;
	}

	/**
	 * Carries only the call id; the peer maps it to OnReceiveWebRTCRinging.
	 */
	public boolean webRTCRinging(String callId, String to) {
		boolean hasConnection = false;
		hasConnection = assertConnectedAndAuthenticated();

		if (hasConnection) {
			try {
				String customMessage = "<message  id='" + callId + "' from='"
						+ UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME + "' to='sf" + to + "@" + SERVERNAME
						+ "'>" + "<x xmlns='webrtc:jabber:ringing'></x>"
						+ "<webrtc-packet call-id='" + callId + "'></webrtc-packet>" + "</message>";
				CustomPacket sendMessagePacket = new CustomPacket(customMessage);

				xmppClient.sendPacket(sendMessagePacket);
			} catch (Exception ex) {
			}

		}
		return hasConnection;
	}

	/**
	 * Same shape as the offer, under the send-offer-response namespace, which processPacket
	 * dispatches to OnReceiveWebRTCAnswer.
	 */
	public boolean webRTCAnswerOffer(String webrtcAnswer, String callId, String to, String generatedKId) {
		boolean hasConnection = false;
		hasConnection = assertConnectedAndAuthenticated();

		if (hasConnection) {
			try {
				String keyString = "";
				if (generatedKId != null)
					keyString = " generatedKey='" + generatedKId + "'";
				String customMessage = "<message  id='" + callId + "' from='"
						+ UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME + "' to='sf" + to + "@" + SERVERNAME
						+ "'>" + "<x xmlns='webrtc:jabber:send-offer-response'></x>"
						+ "<webrtc-packet call-id='" + callId + "' " + keyString + " >"
						+ StringUtils.escapeForXML(webrtcAnswer) + "</webrtc-packet>" + "</message>";
				CustomPacket sendMessagePacket = new CustomPacket(customMessage);
				xmppClient.sendPacket(sendMessagePacket);
			} catch (Exception ex) {
			}

		}
		return hasConnection;
	}

	/**
	 * Always sends status 'ended'; the receiver passes the status attribute on to
	 * OnReceiveWebRTCEnd.
	 */
	public boolean webRTCEndOffer(String callId, String to) {
		boolean hasConnection = false;
		hasConnection = assertConnectedAndAuthenticated();

		if (hasConnection) {
			try {
				String customMessage = "<message  id='" + callId + "' from='"
						+ UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME + "' to='sf" + to + "@" + SERVERNAME
						+ "'>" + "<x xmlns='webrtc:jabber:send-end-offer'></x>"
						+ "<webrtc-packet status='ended' call-id='" + callId + "'></webrtc-packet>" + "</message>";
				CustomPacket sendMessagePacket = new CustomPacket(customMessage);
				xmppClient.sendPacket(sendMessagePacket);
			} catch (Exception ex) {
			}

		}
		return hasConnection;
	}

	/**
	 * Tells the caller this side is busy; it is received as WebRTCBusyEvent.
	 */
	public boolean webRTCBusy(String callId, String to) {
		boolean hasConnection = false;
		hasConnection = assertConnectedAndAuthenticated();

		if (hasConnection) {
			try {
				String customMessage = "<message  id='" + callId + "' from='"
						+ UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME + "' to='sf" + to + "@" + SERVERNAME
						+ "'>" + "<x xmlns='webrtc:jabber:busy'></x>" + "<webrtc-packet call-id='" + callId + "'></webrtc-packet>"
						+ "</message>";
				CustomPacket sendMessagePacket = new CustomPacket(customMessage);
				xmppClient.sendPacket(sendMessagePacket);
			} catch (Exception ex) {
			}

		}
		return hasConnection;
	}

	/**
	 * Sends one ICE candidate string, escaped, to "sf" + targetId, tagged with the call id and an
	 * optional generatedKey.
	 */
	public boolean webRTCCandidate(String offer, String targetId, String callId, String generatedKey) {
		boolean hasConnection = false;
		hasConnection = assertConnectedAndAuthenticated();

		if (hasConnection) {
			try {
				String keyString = "";
				if (generatedKey != null)
					keyString = " generatedKey='" + generatedKey + "'";
				String customMessage = "<message id='" + callId + "' from='"
						+ UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME + "' to='sf" + targetId + "@"
						+ SERVERNAME + "'>" + "<x xmlns='webrtc:jabber:send-candidate'></x>"
						+ "<webrtc-packet call-id='" + callId + "' " + keyString + ">"
						+ StringUtils.escapeForXML(offer) + "</webrtc-packet>" + "</message>";
				CustomPacket sendMessagePacket = new CustomPacket(customMessage);
				xmppClient.sendPacket(sendMessagePacket);
			} catch (Exception ex) {
			}

		}
		return hasConnection;
	}

	/**
	 * true sends value 'hold' and false sends 'unhold'. The receiver compares the lower-cased
	 * value with "hold", so any other text counts as unhold.
	 */
	public boolean webRTCHold(boolean status, String callId, String to) {
		boolean hasConnection = false;
		hasConnection = assertConnectedAndAuthenticated();
		try {
			if (hasConnection) {
				String messageFormat = "<message id='" + callId + "' from='"
						+ UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME + "' to='" + "sf" + to + "@"
						+ SERVERNAME + "'>" + "<x xmlns='webrtc:jabber:send-hold'></x>"
						+ "<webrtc-packet value='" + (status ? "hold" : "unhold") + "' call-id='" + callId
						+ "'></webrtc-packet>" + "</message>";
				CustomPacket sendMessagePacket = new CustomPacket(messageFormat);
				xmppClient.sendPacket(sendMessagePacket);
			}
		} catch (Exception exc) {

		}

		return hasConnection;
	}

	/**
	 * Starts an audio conference for a group: the stanza goes to the domain with groupJid and
	 * carries no invited-contacts list.
	 */
	public boolean initiateConference(String jid) {
		boolean hasConnection = true;

		hasConnection = assertConnectedAndAuthenticated();

		if (hasConnection) {
			try {

				String messageID = StanzaIdUtil.newStanzaId();
				String requestQuery = "<message id=\"" + messageID + "\" from='" + UserProfile.loggedInAccount.userNumber
						+ "@" + SERVERNAME + "' to='" + SERVERNAME + "' groupJid='" + jid + "'>"
						+ "<x xmlns='conf-call:jabber:init-conference'></x>"
						+ "<conf-call-info type='audio'></conf-call-info>" + "</message>";
				CustomPacket Query = new CustomPacket(requestQuery);

				xmppClient.sendPacket(Query);
			} catch (Exception exc) {
				Log.exception(exc);
			}
		}
		return hasConnection;
	}

	/**
	 * Starts an ad-hoc audio conference. Each contact becomes an item "sf" + jid without a domain,
	 * for example "sf123".
	 */
	public boolean initiateConference(String[] jids) {
		boolean hasConnection = true;
		try {
			hasConnection = assertConnectedAndAuthenticated();

			if (hasConnection) {
				try {

					String messageID = StanzaIdUtil.newStanzaId();
					String requestQuery = "<message id=\"" + messageID + "\" from='"
							+ UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME + "' to='" + SERVERNAME
							+ "'>" + "<x xmlns='conf-call:jabber:init-conference'></x>"
							+ "<conf-call-info type='audio'></conf-call-info>" + "<invitedContacts>";
					for (int i = 0; i < jids.length; i++) {
						requestQuery = requestQuery + "<item jid='sf" + jids[i] + "'/>";
					}
					requestQuery = requestQuery + "</invitedContacts></message>";

					CustomPacket Query = new CustomPacket(requestQuery);
					xmppClient.sendPacket(Query);
				} catch (Exception exc) {
					Log.exception(exc);
				}
			}
		} catch (Exception ex) {
			Log.exception(ex);
		}
		return hasConnection;
	}

	/**
	 * Like initiateConference with a list, but under add-conference-users and carrying the
	 * existing conference id.
	 */
	public boolean addUsersToConference(String conferenceId, String[] jids) {
		boolean hasConnection = true;
		try {
			hasConnection = assertConnectedAndAuthenticated();

			if (hasConnection) {
				try {

					String messageID = StanzaIdUtil.newStanzaId();
					String requestQuery = "<message id=\"" + messageID + "\" from='"
							+ UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME + "' to='" + SERVERNAME
							+ "'>" + "<x xmlns='conf-call:jabber:add-conference-users'></x>"
							+ "<conf-call-info type='audio' id=" + "\"" + conferenceId + "\"" + "></conf-call-info>"
							+ "<invitedContacts>";
					for (int i = 0; i < jids.length; i++) {
						requestQuery = requestQuery + "<item jid='sf" + jids[i] + "'/>";
					}
					requestQuery = requestQuery + "</invitedContacts></message>";
					CustomPacket Query = new CustomPacket(requestQuery);

					xmppClient.sendPacket(Query);
				} catch (Exception exc) {
					Log.exception(exc);
				}
			}
		} catch (Exception ex) {
			Log.exception(ex);
		}
		return hasConnection;
	}

	/**
	 * status becomes the namespace suffix: "end-call" gives 'conf-call:jabber:end-call', the same
	 * namespace processPacket maps to OnReceiveConferenceMemberEndedCall.
	 */
	public boolean sendConferenceStatus(String conferenceId, String status) {
		boolean hasConnection = true;

		hasConnection = assertConnectedAndAuthenticated();

		if (hasConnection) {
			try {

				String messageID = StanzaIdUtil.newStanzaId();
				String requestQuery = "<message id=\"" + messageID + "\" from='" + UserProfile.loggedInAccount.userNumber
						+ "@" + SERVERNAME + "' to='" + SERVERNAME + "'>" + "<x xmlns='conf-call:jabber:" + status
						+ "'></x>" + "<conf-call-info type='audio' id=" + "\"" + conferenceId + "\""
						+ "></conf-call-info></message>";
				CustomPacket Query = new CustomPacket(requestQuery);

				xmppClient.sendPacket(Query);
			} catch (Exception exc) {
				Log.exception(exc);
			}
		}

		return hasConnection;
	}

	/**
	 * Addressed directly to the kicked member rather than to the domain. The member receives it as
	 * ConferenceKickedEvent.
	 */
	public boolean kick(String conferenceId, String jid) {
		boolean hasConnection = true;

		hasConnection = assertConnectedAndAuthenticated();

		if (hasConnection) {
			try {

				String messageID = StanzaIdUtil.newStanzaId();
				String requestQuery = "<message id=\"" + messageID + "\" from='" + UserProfile.loggedInAccount.userNumber
						+ "@" + SERVERNAME + "' to='sf" + jid + "@" + SERVERNAME + "'>"
						+ "<x xmlns='conf-call:jabber:kicked'></x>" + "<conf-call-info type='audio' id=" + "\""
						+ conferenceId + "\"" + "></conf-call-info></message>";
				CustomPacket Query = new CustomPacket(requestQuery);

				xmppClient.sendPacket(Query);
			} catch (Exception exc) {
				Log.exception(exc);
			}
		}

		return hasConnection;
	}

	/**
	 * The five privacy setters share one shape: a message to the domain whose extension namespace
	 * names the setting, with the integer option in an event element.
	 */
	public boolean changeCallPrivacy(int option) {
		boolean hasConnection = true;

		hasConnection = assertConnectedAndAuthenticated();

		if (hasConnection) {
			try {

				String messageID = StanzaIdUtil.newStanzaId();
				String requestQuery = "<message id=\"" + messageID + "\" from='" + UserProfile.loggedInAccount.userNumber
						+ "@" + SERVERNAME + "' to='" + SERVERNAME + "'>"
						+ "<x xmlns='user:jabber:privacy-received-calls-event'></x>" + "<event>" + option + "</event>"
						+ "</message>";
				CustomPacket Query = new CustomPacket(requestQuery);

				xmppClient.sendPacket(Query);
			} catch (Exception exc) {
				Log.exception(exc);
			}
		}

		return hasConnection;
	}

	/**
	 * Same stanza as changeCallPrivacy under the privacy-received-messages-event namespace.
	 */
	public boolean changeChatPrivacy(int option) {
		boolean hasConnection = true;

		hasConnection = assertConnectedAndAuthenticated();

		if (hasConnection) {
			try {

				String messageID = StanzaIdUtil.newStanzaId();
				String requestQuery = "<message id=\"" + messageID + "\" from='" + UserProfile.loggedInAccount.userNumber
						+ "@" + SERVERNAME + "' to='" + SERVERNAME + "'>"
						+ "<x xmlns='user:jabber:privacy-received-messages-event'></x>" + "<event>" + option
						+ "</event>" + "</message>";
				CustomPacket Query = new CustomPacket(requestQuery);

				xmppClient.sendPacket(Query);
			} catch (Exception exc) {
				Log.exception(exc);
			}
		}

		return hasConnection;
	}

	/**
	 * Same stanza as changeCallPrivacy under the privacy-show-info-event namespace.
	 */
	public boolean changeInfoPrivacy(int option) {
		boolean hasConnection = true;

		hasConnection = assertConnectedAndAuthenticated();

		if (hasConnection) {
			try {

				String messageID = StanzaIdUtil.newStanzaId();
				String requestQuery = "<message id=\"" + messageID + "\" from='" + UserProfile.loggedInAccount.userNumber
						+ "@" + SERVERNAME + "' to='" + SERVERNAME + "'>"
						+ "<x xmlns='user:jabber:privacy-show-info-event'></x>" + "<event>" + option + "</event>"
						+ "</message>";
				CustomPacket Query = new CustomPacket(requestQuery);

				xmppClient.sendPacket(Query);
			} catch (Exception exc) {
				Log.exception(exc);
			}
		}

		return hasConnection;
	}

	/**
	 * Same stanza as changeCallPrivacy under the privacy-show-last-seen-event namespace.
	 */
	public boolean changeLastSeenPrivacy(int option) {
		boolean hasConnection = true;

		hasConnection = assertConnectedAndAuthenticated();

		if (hasConnection) {
			try {

				String messageID = StanzaIdUtil.newStanzaId();
				String requestQuery = "<message id=\"" + messageID + "\" from='" + UserProfile.loggedInAccount.userNumber
						+ "@" + SERVERNAME + "' to='" + SERVERNAME + "'>"
						+ "<x xmlns='user:jabber:privacy-show-last-seen-event'></x>" + "<event>" + option + "</event>"
						+ "</message>";
				CustomPacket Query = new CustomPacket(requestQuery);

				xmppClient.sendPacket(Query);
			} catch (Exception exc) {
				Log.exception(exc);
			}
		}

		return hasConnection;
	}

	/**
	 * Same stanza as changeCallPrivacy under the privacy-message-seen namespace.
	 */
	public boolean changeSeenPrivacy(int option) {
		boolean hasConnection = true;

		hasConnection = assertConnectedAndAuthenticated();

		if (hasConnection) {
			try {

				String messageID = StanzaIdUtil.newStanzaId();
				String requestQuery = "<message id=\"" + messageID + "\" from='" + UserProfile.loggedInAccount.userNumber
						+ "@" + SERVERNAME + "' to='" + SERVERNAME + "'>"
						+ "<x xmlns='privacy-message-seen'></x>" + "<event>" + option + "</event>" + "</message>";
				CustomPacket Query = new CustomPacket(requestQuery);

				xmppClient.sendPacket(Query);
			} catch (Exception exc) {
				Log.exception(exc);
			}
		}

		return hasConnection;
	}

	/**
	 * The list is flattened through toString: ["a","b"] becomes "[a, b]" and then "a,b". Every
	 * space is removed, including any space inside a name.
	 */
	public boolean addSeenPrivacyException(ArrayList<String> exceptionusers) {
		boolean hasConnection = true;

		hasConnection = assertConnectedAndAuthenticated();

		if (hasConnection) {
			try {

				String messageID = StanzaIdUtil.newStanzaId();
				String requestQuery = "<message id=\"" + messageID + "\" from='" + UserProfile.loggedInAccount.userNumber
						+ "@" + SERVERNAME + "' to='" + SERVERNAME + "'>"
						+ "<x xmlns='privacy-message-seen-add-exceptions'></x>" + "<exception_usernames>"
						+ exceptionusers.toString().replace("[", "").replace("]", "").replace(" ", "")
						+ "</exception_usernames>" + "</message>";
				CustomPacket Query = new CustomPacket(requestQuery);

				xmppClient.sendPacket(Query);
			} catch (Exception exc) {
				Log.exception(exc);
			}
		}

		return hasConnection;
	}

	/**
	 * Sends a single name as given, with no list flattening.
	 */
	public boolean removeSeenPrivacyException(String exceptionUser) {
		boolean hasConnection = true;

		hasConnection = assertConnectedAndAuthenticated();

		if (hasConnection) {
			try {

				String messageID = StanzaIdUtil.newStanzaId();
				String requestQuery = "<message id=\"" + messageID + "\" from='" + UserProfile.loggedInAccount.userNumber
						+ "@" + SERVERNAME + "' to='" + SERVERNAME + "'>"
						+ "<x xmlns='privacy-message-seen-remove-exceptions'></x>" + "<exception_usernames>"
						+ exceptionUser + "</exception_usernames>" + "</message>";
				CustomPacket Query = new CustomPacket(requestQuery);

				xmppClient.sendPacket(Query);
			} catch (Exception exc) {
				Log.exception(exc);
			}
		}

		return hasConnection;
	}

	/**
	 * Addressed to number + "@" + SERVERNAME with no "sf" prefix, so number must already be in the
	 * form the server expects. The peer receives it as BlockEvent.
	 */
	public boolean block(String number) {
		boolean hasConnection = true;

		hasConnection = assertConnectedAndAuthenticated();

		if (hasConnection) {
			try {

				String messageID = StanzaIdUtil.newStanzaId();
				String requestQuery = "<message id=\"" + messageID + "\" from='" + UserProfile.loggedInAccount.userNumber
						+ "@" + SERVERNAME + "' to='" + number + "@" + SERVERNAME + "'>"
						+ "<x xmlns='user:jabber:block'></x>" + "</message>";
				CustomPacket Query = new CustomPacket(requestQuery);

				xmppClient.sendPacket(Query);
			} catch (Exception exc) {
				Log.exception(exc);
			}
		}

		return hasConnection;
	}

	/**
	 * Counterpart of block under the un-block namespace; the receiver's handler gets the roster
	 * carried by UnBlockEvent.
	 */
	public boolean unblock(String number) {
		boolean hasConnection = true;

		hasConnection = assertConnectedAndAuthenticated();

		if (hasConnection) {
			try {

				String messageID = StanzaIdUtil.newStanzaId();
				String requestQuery = "<message id=\"" + messageID + "\" from='" + UserProfile.loggedInAccount.userNumber
						+ "@" + SERVERNAME + "' to='" + number + "@" + SERVERNAME + "'>"
						+ "<x xmlns='user:jabber:un-block'></x>" + "</message>";
				CustomPacket Query = new CustomPacket(requestQuery);

				xmppClient.sendPacket(Query);
			} catch (Exception exc) {
				Log.exception(exc);
			}
		}

		return hasConnection;
	}

	/**
	 * The answer arrives as LastSeenEvent. processPacket turns an empty or "null" lastSeen into a
	 * null date.
	 */
	public boolean getLastSeen(String number) {
		boolean hasConnection = true;

		hasConnection = assertConnectedAndAuthenticated();

		if (hasConnection) {
			try {

				String messageID = StanzaIdUtil.newStanzaId();
				String requestQuery = "<iq type=\"get\" id=\"" + messageID
						+ "\"><query xmlns=\"user:jabber:get-last-seen\"><username>" + "sf" + number
						+ "</username></query></iq>";
				CustomPacket Query = new CustomPacket(requestQuery);

				xmppClient.sendPacket(Query);
			} catch (Exception exc) {
				Log.exception(exc);
			}
		}

		return hasConnection;
	}

	/**
	 * The key text is inserted unescaped in pub-key. Contacts receive it as AddPublicKeyEvent,
	 * whose handler strips newlines and spaces.
	 */
	public boolean sendPublicKey(String publicKey) {
		boolean hasConnection = true;

		hasConnection = assertConnectedAndAuthenticated();

		if (hasConnection) {
			try {

				String messageID = StanzaIdUtil.newStanzaId();
				String requestQuery = "<message id=\"" + messageID + "\" from='"
						+ UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME + "' to='" + SERVERNAME + "'>"
						+ "<x xmlns='e2ee:jabber:add-public-key'></x>" + "<pub-key>" + publicKey + "</pub-key>"
						+ "</message>";
				CustomPacket Query = new CustomPacket(requestQuery);

				xmppClient.sendPacket(Query);
			} catch (Exception exc) {
				Log.exception(exc);
			}
		}

		return hasConnection;
	}

	/**
	 * The callback is added before the query is sent, so a fast reply still finds it. packetID is
	 * used as the iq id, and the reply's stanza id lets the callback match the request. The
	 * callback is added even if the send then fails.
	 */
	public boolean getContactPublicKey(String jid, String packetID, GetPublicKeyCallBack getPublicKeyCallBack) {
		boolean hasConnection = true;

		hasConnection = assertConnectedAndAuthenticated();

		if (hasConnection) {
			getPublicKeyCallBacks.add( getPublicKeyCallBack);
			try {
				String requestQuery = "<iq type=\"get\" id=\"" + packetID
						+ "\"><query xmlns=\"user:jabber:get-public-key\"><username>" + "sf" + jid
						+ "</username></query></iq>";
				CustomPacket Query = new CustomPacket(requestQuery);

				xmppClient.sendPacket(Query);
			} catch (Exception exc) {
				Log.exception(exc);
			}
		}

		return hasConnection;
	}

	/**
	 * Sends the sender's and the receiver's session keys to "sf" + jid; the peer handles them as
	 * ContactSessionKeyEvent.
	 */
	public boolean changeSessionKeyForContact(String jid, String senderSessionKey, String receiverSessionKey) {
		boolean hasConnection = true;

		hasConnection = assertConnectedAndAuthenticated();

		if (hasConnection) {
			try {

				String messageID = StanzaIdUtil.newStanzaId();
				String requestQuery = "<message id=\"" + messageID + "\" from='"
						+ UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME + "' to='" + "sf" + jid + "@"
						+ SERVERNAME + "'>" + "<x xmlns='e2ee:jabber:change-session-key'></x>"
						+ "<sender-session-key>" + senderSessionKey + "</sender-session-key>"
						+ "<receiver-session-key>" + receiverSessionKey + "</receiver-session-key>" + "</message>";
				CustomPacket Query = new CustomPacket(requestQuery);

				xmppClient.sendPacket(Query);
			} catch (Exception exc) {
				Log.exception(exc);
			}
		}

		return hasConnection;
	}

	/**
	 * Sends one change-session-key stanza for the group, with an item per member carrying that
	 * member's own session key.
	 */
	public boolean changeSessionKeyForGroup(String groupJid, ArrayList<XmppGroupMember> members, String newSessionKey) {
		boolean hasConnection = true;
		try {
			hasConnection = assertConnectedAndAuthenticated();

			if (hasConnection) {
				try {

					String messageID = StanzaIdUtil.newStanzaId();
					String requestQuery = "<message id=\"" + messageID + "\" from='"
							+ UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME + "' to='" + SERVERNAME
							+ "' type='groupchat' groupJid='" + groupJid + "'>"
							+ "<x xmlns='e2ee:jabber:change-session-key'>" + "<members>";
					for (int i = 0; i < members.size(); i++) {
						requestQuery = requestQuery + "<item jid='sf" + members.get(i).jid + "@" + SERVERNAME
								+ "' session-key='" + members.get(i).sessionKey + "'></item>";
					}
					requestQuery = requestQuery + "</members></x></message>";
					CustomPacket Query = new CustomPacket(requestQuery);

					xmppClient.sendPacket(Query);
				} catch (Exception exc) {
					Log.exception(exc);
				}
			}

		} catch (Exception ex) {
			Log.exception(ex);
		}

		return hasConnection;
	}

	/**
	 * The group name is escaped into subject and the session key rides as an attribute. The
	 * server's answer, a CreateGroupEvent, reaches chatListeners.onGroupCreated.
	 */
	public boolean createGroup(String groupJid, String groupName, String newSessionKey) {
		boolean hasConnection = true;

		hasConnection = assertConnectedAndAuthenticated();

		if (hasConnection) {
			try {

				String messageID = StanzaIdUtil.newStanzaId();
				String requestQuery = "<message id=\"" + messageID + "\" from='"
						+ UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME + "' to='" + SERVERNAME
						+ "' groupJid='" + groupJid + "' session-key='" + newSessionKey + "'>"
						+ "<x xmlns='http://jabber.org/protocol/muc#create_group'>" + "<subject>"
						+ StringUtils.escapeForXML(groupName) + "</subject>" + "</x></message>";
				CustomPacket Query = new CustomPacket(requestQuery);

				xmppClient.sendPacket(Query);
			} catch (Exception exc) {
				Log.exception(exc);
			}
		}

		return hasConnection;
	}

	/**
	 * Each jid has every "sf" removed and then one "sf" prepended, so "sf123" and "123" both give
	 * "sf123". No domain is added, and every item carries the fixed session-key text shown.
	 */
	public boolean inviteGroupMembers(String groupJid, String newSessionKey, ArrayList<Contact> members) {
		boolean hasConnection = true;
		try {
			hasConnection = assertConnectedAndAuthenticated();

			if (hasConnection) {
				try {

					String messageID = StanzaIdUtil.newStanzaId();
					String requestQuery = "<message id=\"" + messageID + "\" from='"
							+ UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME + "' to='" + SERVERNAME
							+ "' type='groupchat' groupJid='" + groupJid + "' session-key='" + newSessionKey + "'>  "
							+ "<x xmlns='http://jabber.org/protocol/muc#invite'>" + "<contacts>";
					for (int i = 0; i < members.size(); i++) {
						requestQuery = requestQuery + "<item jid='sf" + members.get(i).jid.replace("sf", "")
								+ "' session-key = '@session-key'></item>";
					}
					requestQuery = requestQuery + "</contacts></x></message>";
					CustomPacket Query = new CustomPacket(requestQuery);

					xmppClient.sendPacket(Query);
				} catch (Exception exc) {
					Log.exception(exc);
				}
			}

		} catch (Exception ex) {
			Log.exception(ex);
		}

		return hasConnection;
	}

	/**
	 * Announces leaving under muc#leave; members are told through LeaveGroupEvent.
	 */
	public boolean leaveGroup(String groupJid) {
		boolean hasConnection = true;

		hasConnection = assertConnectedAndAuthenticated();

		if (hasConnection) {
			try {
				String messageId = StanzaIdUtil.newStanzaId();
				String requestQuery = "<message id=\"" + messageId + "\" from='"
						+ UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME + "' to='" + SERVERNAME
						+ "' type='groupchat' groupJid='" + groupJid + "'>"
						+ "<x xmlns='http://jabber.org/protocol/muc#leave'></x>" + "</message>";

				CustomPacket Query = new CustomPacket(requestQuery);

				xmppClient.sendPacket(Query);
			} catch (Exception exc) {
				Log.exception(exc);
			}
		}

		return hasConnection;
	}

	/**
	 * Member ids are inserted exactly as stored, and the members element follows the muc#kick
	 * extension rather than sitting inside it, unlike kickContacts.
	 */
	public boolean kickGroupMember(String groupJid, ArrayList<GroupMember> selectedMembers) {
		boolean hasConnection = true;
		try {
			hasConnection = assertConnectedAndAuthenticated();

			if (hasConnection) {
				try {

					String messageID = StanzaIdUtil.newStanzaId();
					String requestQuery = "<message id=\"" + messageID + "\" from='"
							+ UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME + "' to='" + SERVERNAME + "' groupJid='"
							+ groupJid + "' type='groupchat'>"
							+ "<x xmlns='http://jabber.org/protocol/muc#kick'></x>" + "<members>";

					for (int i = 0; i < selectedMembers.size(); i++) {
						requestQuery = requestQuery + "<item jid='" + selectedMembers.get(i).memberId + "'></item>";
					}

					requestQuery = requestQuery + "</members>" + "</message>";
					CustomPacket Query = new CustomPacket(requestQuery);

					xmppClient.sendPacket(Query);
				} catch (Exception exc) {
					Log.exception(exc);
				}
			}

		} catch (Exception ex) {
			Log.exception(ex);
		}

		return hasConnection;
	}

	/**
	 * Unsigned variant with a fresh stanza id and no generatedKey attribute.
	 */
	public boolean sendGroupMessage(String groupJid, String message) {
		boolean hasConnection = true;

		hasConnection = assertConnectedAndAuthenticated();

		if (hasConnection) {
			try {

				String messageID = StanzaIdUtil.newStanzaId();
				String requestQuery = "<message id=\"" + messageID + "\" from='"
						+ UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME + "' to='" + SERVERNAME
						+ "' groupJid='" + groupJid + "' type='groupchat'>"
						+ "<x xmlns='http://jabber.org/protocol/muc#send_message'>" + "<body>"
						+ StringUtils.escapeForXML(message) + "</body>"
						+ "</x></message>";
				CustomPacket Query = new CustomPacket(requestQuery);

				xmppClient.sendPacket(Query);
			} catch (Exception exc) {
				Log.exception(exc);
			}
		}

		return hasConnection;
	}

	@Override
	public void connected(final XMPPConnection arg0) {

	}


	@Override
	public void authenticated(XMPPConnection connection, boolean resumed) {

	}

	/**
	 * Any close reported to this listener is turned into a 401 login failure for the UI.
	 */
	@Override
	public void connectionClosed() {
		userListeners.onLoginFailed(401);
	}

	/**
	 * Errors that close the connection are reported with the same 401 code as a normal close.
	 */
	@Override
	public void connectionClosedOnError(Exception arg0) {
		userListeners.onLoginFailed(401);

	}

	@Override
	public void reconnectingIn(int seconds) {
	}

	@Override
	public void reconnectionFailed(Exception arg0) {
	}

	/**
	 * Lets the UI treat a reconnect as a fresh successful login.
	 */
	@Override
	public void reconnectionSuccessful() {
		userListeners.onLoginSuccess();
	}

	/**
	 * Implemented by callers of getSessionKey; each one gets every session-key response, not only
	 * its own.
	 */
	public interface SessionKeyCallBack {
		void onReceiveSessionKey(GetSessionKeyEvent getSessionKey);
	}

	/**
	 * Called with the group or contact jid, or "" for forwards, together with the generated id and
	 * the response's stanza id.
	 */
	public interface SessionKeyIDCallBack {
		void onReceiveGeneratedKey(String jid, String generatedId, String stanzaId);
	}

	/**
	 * Called with every public-key response; packetId is the stanza id of the reply.
	 */
	public interface GetPublicKeyCallBack {
		void OnReceiveGetPublicKey(String userJid, String publicKey, String packetId);
	}

	@Override
	public void presenceChanged(final Presence presence) {

	}

	@Override
	public void entriesAdded(final Collection<Jid> arg0) {
		// rosterUpdated has an empty body, so roster additions have no further effect here.
		this.rosterUpdated(true);
	}

	@Override
	public void entriesDeleted(final Collection<Jid> arg0) {

	}

	@Override
	public void entriesUpdated(final Collection<Jid> arg0) {
		Log.normal(MethodTag + "entriesUpdated()");
		rosterUpdated(true);
	}

	@Override
	public void processMessage(final Chat paramChat, final Message paramMessage) {

	}

	@Override
	public void chatCreated(final Chat paramChat, final boolean paramBoolean) {
		// Attaches this object to each new chat. Its processMessage is empty, so message handling
		// really happens in processPacket.
		paramChat.addMessageListener(this);
	}

	// stanza that is sent as raw XML
	public static class CustomPacket extends Stanza {
		/**
		 * Raw stanza text written to the stream exactly as stored.
		 */
		private String s;

		public CustomPacket(String s) {
			this.s = s;
		}

		/**
		 * Bypasses Smack's serialisation: only values the callers pass through escapeForXML are
		 * escaped, and everything else appears verbatim. A null string is written as "null"
		 * because of the concatenation.
		 */
		@Override
		public String toXML() {
			return "" + s;
		}

		@Override
		public String toString() {
			return toXML();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound; the class is used through getInstance.
		return null;
	}

	/**
	 * The peer handles this as MissedCallEvent, reports it to chatListeners and sends a delivery
	 * event back with the stanza id.
	 */
	public boolean sendMissedCallMessage(String jid) {
		boolean hasConnection = false;
		try {
			hasConnection = assertConnectedAndAuthenticated();
			if (hasConnection) {
				CustomPacket myFake = new CustomPacket(
						"<message id='" + StanzaIdUtil.newStanzaId() + "' from='" + UserProfile.loggedInAccount.userNumber
								+ "@" + SERVERNAME + "' to='sf" + jid + "@" + SERVERNAME + "'" + " type='chat'>"
								+ "<x xmlns='http://jabber.org/protocol/Missed_Call'></x></message>");
				xmppClient.sendPacket(myFake);

			}
		} catch (Exception ex) {
			hasConnection = false;
			Log.exception(ex);
		}
		return hasConnection;
	}

	/**
	 * Same shape as the missed-call message, under the VOIP_Push namespace.
	 */
	public boolean sendWakeMessage(String jid) {
		boolean hasConnection = false;
		try {
			hasConnection = assertConnectedAndAuthenticated();
			if (hasConnection) {
				CustomPacket myFake = new CustomPacket(
						"<message id='" + StanzaIdUtil.newStanzaId() + "' from='" + UserProfile.loggedInAccount.userNumber
								+ "@" + SERVERNAME + "' to='sf" + jid + "@" + SERVERNAME + "'" + " type='chat'>"
								+ "<x xmlns='http://jabber.org/protocol/VOIP_Push'></x></message>");
				xmppClient.sendPacket(myFake);

			}
		} catch (Exception ex) {
			hasConnection = false;
			Log.exception(ex);
		}
		return hasConnection;
	}


	/**
	 * packedID is both the stanza id and the content of xmppids, so it can list the ids being
	 * marked seen. Groups are addressed through groupJid, and contacts through the "sf" JID.
	 */
	public boolean sendSeenMessageEvent(String jid, String packedID, boolean isGroup) {
		boolean hasConnection = false;

		hasConnection = assertConnectedAndAuthenticated();
		try {
			if (hasConnection) {
				CustomPacket myFake;
				if (isGroup) {

					myFake = new CustomPacket("<message id='" + packedID + "' from='"
							+ UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME + "' to='" + SERVERNAME
							+ "' groupJid='" + jid + "' ><x xmlns='jabber:x:seen'>" + "<seen/><xmppids>" + packedID
							+ "</xmppids> </x>" + "</message>");
				} else

				{

					myFake = new CustomPacket("<message id='" + packedID + "' from='"
							+ UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME + "' to='sf" + jid + "@"
							+ SERVERNAME + "'>" + "<x xmlns='jabber:x:seen'>" + "<seen/><xmppids>" + packedID
							+ "</xmppids> </x>" + "</message>");

				}

				xmppClient.sendPacket(myFake);
			}
		} catch (Exception exc) {
			Log.exception(exc);
		}
		return hasConnection;
	}

	/**
	 * Uses a fresh stanza id and puts packedID in an id element under jabber:x:event;
	 * processPacket calls this to acknowledge received missed-call messages.
	 */
	public boolean sendDeliveryMessageEvent(String jid, String packedID, boolean isGroup) {
		boolean hasConnection = false;

		hasConnection = assertConnectedAndAuthenticated();
		try {
			if (hasConnection) {
				CustomPacket myFake;
				if (isGroup) {

					myFake = new CustomPacket("<message id='" + StanzaIdUtil.newStanzaId() + "' from='"
							+ UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME + "' to='" + SERVERNAME
							+ "' groupJid='" + jid + "' ><x xmlns='jabber:x:event'>" + "<delivered/><id>" + packedID
							+ "</id> </x>" + "</message>");
				} else

				{

					myFake = new CustomPacket("<message id='" + StanzaIdUtil.newStanzaId() + "' from='"
							+ UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME + "' to='sf" + jid + "@"
							+ SERVERNAME + "'>" + "<x xmlns='jabber:x:event'>" + "<delivered/><id>" + packedID
							+ "</id> </x>" + "</message>");

				}

				xmppClient.sendPacket(myFake);
			}
		} catch (Exception exc) {
			Log.exception(exc);
		}
		return hasConnection;
	}

	/**
	 * Same addressing as the seen event, under jabber:x:delivery_seen, with the single id in an
	 * xmppid element.
	 */
	public boolean sendDeliverySeenMessageEvent(String jid, String packedID, boolean isGroup) {
		boolean hasConnection = false;

		hasConnection = assertConnectedAndAuthenticated();
		try {
			if (hasConnection) {
				CustomPacket myFake;
				if (isGroup) {

					myFake = new CustomPacket("<message id='" + StanzaIdUtil.newStanzaId() + "' from='"
							+ UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME + "' to='" + SERVERNAME
							+ "' groupJid='" + jid + "' ><x xmlns='jabber:x:delivery_seen'>" + "<xmppid>" + packedID
							+ "</xmppid> </x>" + "</message>");
				} else

				{

					myFake = new CustomPacket("<message id='" + StanzaIdUtil.newStanzaId() + "' from='"
							+ UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME + "' to='sf" + jid + "@"
							+ SERVERNAME + "'>" + "<x xmlns='jabber:x:delivery_seen'>" + "<xmppid>" + packedID
							+ "</xmppid> </x>" + "</message>");

				}

				xmppClient.sendPacket(myFake);
			}
		} catch (Exception exc) {
			Log.exception(exc);
		}
		return hasConnection;
	}

	/**
	 * The details come back as MessageDetailsEvent and are passed to
	 * chatListeners.onReceiveMessageDetails.
	 */
	public boolean getMessageDetails(String xmppId) {
		boolean hasConnection = true;
		try {
			hasConnection = assertConnectedAndAuthenticated();

			if (hasConnection) {

				String customQuery = "<iq type='get'>"
						+ "<query xmlns='http://jabber.org/protocol/get_group_message_details'>" + "<message_id>"
						+ xmppId + "</message_id>" + "</query>" + "</iq>";
				CustomPacket myCustomQuery = new CustomPacket(customQuery);
				xmppClient.sendPacket(myCustomQuery);
			}
		} catch (Exception exc) {
			Log.exception(exc);
		}
		return hasConnection;
	}

	/**
	 * All four are assigned in the constructor and used by processPacket and connect.
	 */
	LoginListener userListeners;
	ContactsListener contactsListeners;
	ChatListener chatListeners;
	WebRTCEventsListener webRTCEventsListener;

	/**
	 * Forwards login data to the login listener without any processing.
	 */
	public void onReceiveLoginData(LoginDataEvent loginDataEvent) {
		userListeners.onReceiveLoginData(loginDataEvent);

	}

	/**
	 * Joins the set in iteration order: {"a","b"} gives "a,b". The reply is
	 * GetContactsImagesWithJidsEvent.
	 */
	public void getContactsImagesWithJids(Set<String> contactsJids) {
		try {
			boolean hasConnection = false;
			hasConnection = assertConnectedAndAuthenticated();
			if (hasConnection) {
				android.util.Log.i("contacts", "getContactsImagesWithJids");
				int i = 0;
				String contactsJidsCommaSeparated = "";
				for (String jid : contactsJids) {
					if (i == 0) {
						contactsJidsCommaSeparated = jid;
					} else {
						contactsJidsCommaSeparated = contactsJidsCommaSeparated + "," + jid;
					}
					i++;
				}
				String customQuery = "<iq type='get'><query xmlns='http://jabber.org/protocol/get_contacts_images'>"
						+ "<contactJIDs>" + contactsJidsCommaSeparated + "</contactJIDs>" + "</query></iq>";
				CustomPacket myCustomQuery = new CustomPacket(customQuery);
				xmppClient.sendPacket(myCustomQuery);
			}

		} catch (Exception exc) {
			Log.exception(exc);
		}
	}

	public void getSessionKey(String messageId, ArrayList<String> generatedIds, SessionKeyCallBack sessionKeyCallBack) {
		// This log call runs the connection check once more, so a missing connection starts two
		// pings.
		android.util.Log.d("encrpt","xmppManager Before check internet getSessionKey status===> "+assertConnectedAndAuthenticated());
		boolean hasConnection = assertConnectedAndAuthenticated();

		{
			if (hasConnection){
				// Added under the list's monitor before sending, so removeSessionKeyCallback and
				// processPacket's copy always see it.
				synchronized (sessionKeyCallBacks) {
					sessionKeyCallBacks.add(sessionKeyCallBack);
				}
				android.util.Log.d("encrpt", "xmppManager  AddgetSessionKey status===> " + sessionKeyCallBack.toString());
				String generatedIdsString = "";
				try {

					// Each id becomes one element: ids "1" and "2" give two generated-id elements
					// with value '1' and '2'.
					for (int i = 0; i < generatedIds.size(); i++)
						generatedIdsString += "<generated-id value='" + generatedIds.get(i) + "'></generated-id>";

					String customQuery =

							"<iq type='get' id='" + messageId + "'>" + "<query xmlns='user:jabber:get-session-key'>"
									+ generatedIdsString + "</query></iq>";
					CustomPacket myCustomQuery = new CustomPacket(customQuery);
					xmppClient.sendPacket(myCustomQuery);
				} catch (Exception exc) {
					Log.exception(exc);
				}
			}

		}
	}

	/**
	 * Registers the callback, then asks the server to store session keys under generatedId; the
	 * reply comes back as a generated-id event. chatType 1 sends the own user and the contact "sf"
	 * + groupJid. Every other chatType sends a group query with the own user plus each member's
	 * sessoionKey.
	 */
	public boolean addGeneratedId(String mySessionKey, String groupJid, String contactSessionKey, String generatedId,
			String messageId, int chatType, ArrayList<Member> members, SessionKeyIDCallBack sessionKeyIDCallBack) {
		boolean hasConnection = assertConnectedAndAuthenticated();

		if (hasConnection)

		{
			sessionKeyIDCallBacks.add(sessionKeyIDCallBack);
			try {

				String customQuery = "";
				// chat type == private
				if (chatType == 1)
					customQuery = "<iq type='get' id='" + messageId + "'>"
							+ "<query xmlns='user:jabber:add-session-keys' type='" + generatedId + "'>" + "<users>"
							+ "<user username='" + UserProfile.loggedInAccount.userNumber + "' session-key='"
							+ mySessionKey + "'></user>" + "<user username='sf" + groupJid + "' session-key='"
							+ contactSessionKey + "'></user>" + "</users>" + "</query>" + "</iq>";
				else {
					// The own account always comes first, followed by one user element per member.
					String usersString = "";
					usersString = "<user username='" + UserProfile.loggedInAccount.userNumber + "' session-key='"
							+ mySessionKey + "'></user>";
					for (int i = 0; i < members.size(); i++)
						usersString += "<user username='sf" + members.get(i).memberId + "' session-key='"
								+ members.get(i).sessoionKey + "'></user>";

					customQuery = "<iq type='get' id='" + messageId + "'>"
							+ "<query xmlns='user:jabber:group:add-session-keys'>"
							+ "<users group_jid='" + groupJid + "' type='" + generatedId + "'>" + usersString
							+ "</users>" + "</query>" + "</iq>";

				}

				CustomPacket myCustomQuery = new CustomPacket(customQuery);
				xmppClient.sendPacket(myCustomQuery);

			} catch (Exception exc) {
				Log.exception(exc);
			}
		}

		return hasConnection;
	}

	/**
	 * Builds one forward query. Groups from the cache appear under groups only when the map is
	 * non-empty. Contacts appear under users, together with the own key, only when the list is
	 * non-empty. The reply is GetForwardGeneratedSessionKeyIdEvent.
	 */
	public boolean addGeneratedIdForward(String mySessionKey, HashMap<String, ArrayList<Member>> cachedGroupsMembers,
			String messageId, ArrayList<Member> contactsMembers, SessionKeyIDCallBack sessionKeyIDCallBack) {
		boolean hasConnection = assertConnectedAndAuthenticated();
		if (hasConnection)

		{
			sessionKeyIDCallBacks.add(sessionKeyIDCallBack);
			try {
				String customQuery = "<iq type='get' id='" + messageId + "'>"
						+ "<query xmlns='user:jabber:add-forward-session-keys' type='forward'>";
				if (!cachedGroupsMembers.isEmpty()) {
					customQuery += "<groups>";
					// Iteration follows HashMap key order, so the order of group elements is not
					// fixed.
					ArrayList<String> allGroupsJid = new ArrayList<>(cachedGroupsMembers.keySet());
					for (int i = 0; i < allGroupsJid.size(); i++) {
						customQuery += "<group jid='" + allGroupsJid.get(i) + "'>";
						ArrayList<Member> members = cachedGroupsMembers.get(allGroupsJid.get(i));
						for (Member member : members)
							customQuery += "<user username='sf" + member.memberId + "' session-key='" + member.sessoionKey
									+ "'></user>";
						customQuery += "</group>";

					}
					customQuery += "</groups>";
				}

				if (!contactsMembers.isEmpty()) {
					customQuery += "<users>";
					String usersString = "<user username='" + UserProfile.loggedInAccount.userNumber
							+ "' session-key='" + mySessionKey + "'></user>";
					customQuery += usersString;
					for (int i = 0; i < contactsMembers.size(); i++)
						customQuery += "<user username='sf" + contactsMembers.get(i).memberId + "' session-key='"
								+ contactsMembers.get(i).sessoionKey + "'></user>";
					customQuery += "</users>";
				}
				customQuery += "</query>" + "</iq>";
				CustomPacket myCustomQuery = new CustomPacket(customQuery);
				xmppClient.sendPacket(myCustomQuery);
			} catch (Exception exc) {
				Log.exception(exc);
			}
		}

		return hasConnection;
	}

	/**
	 * Requests archive pages in three modes: isFetch asks around archiveId, or from "null" when it
	 * is empty. onlyNewerTimeStamp asks for messages after a non-empty archiveId. Otherwise it
	 * asks for messages after archiveId. Private chats put the "sf" JID in with, and groups put
	 * the raw group jid in with plus groupJid and messagetype.
	 */
	public boolean retrieveArchivedMessages(String to, String archiveId, boolean isGroup, boolean isFetch,
			boolean onlyNewerTimeStamp) {

		try {
			boolean hasConnection = true;

			if (!assertConnectedAndAuthenticated())
				hasConnection = false;

			if (hasConnection) {
				CustomPacket myFake = null;

				if (isFetch) {

					String groupTag = "";

					if (isGroup) {
						groupTag = "<groupJid>" + to + "</groupJid>" + "<messagetype>groupchat</messagetype>";

					} else {
						to = "sf" + to + "@" + SERVERNAME;
					}
					// An empty archiveId is sent as the literal text "null" in message_id.
					if (archiveId.equals("")) {

						myFake = new CustomPacket("<iq type='get'>"

								+ "<query xmlns ='http://jabber.org/protocol/retrieve_archive'>" + "<from>"
								+ UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME + "</from>" + "<with>" + to
								+ "</with>" + groupTag + "<message_id>null" + "</message_id>" + "</query>" + "</iq>");

					} else {
						myFake = new CustomPacket(

								"<iq type='get'>"

										+ "<query xmlns ='http://jabber.org/protocol/retrieve_archive'>"

										+ "<from>" + UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME
										+ "</from>" + "<with>" + to + "</with>" + groupTag + "<message_id>" + archiveId
										+ "</message_id>" +

										"</query>"

										+ "</iq>");

					}
				} else if (onlyNewerTimeStamp) {
					String groupTag = "";
					if (isGroup) {
						groupTag = "<groupJid>" + to + "</groupJid>" + "<messagetype>groupchat</messagetype>";
					} else {
						to = "sf" + to + "@" + SERVERNAME;
					}
					// With an empty archiveId in this mode no stanza is built.
					if (!archiveId.equals("")) {
						myFake = new CustomPacket(

								"<iq type='get'>"

										+ "<query xmlns ='http://jabber.org/protocol/retrieve_archive'>"

										+ "<from>" + UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME
										+ "</from>" + "<with>" + to + "</with> <archive_type>after</archive_type>"
										+ groupTag + "<message_id>" + archiveId + "</message_id>" +

										"</query>"

										+ "</iq>");

					}

				} else {
					String groupTag = "";

					if (isGroup) {
						groupTag = "<groupJid>" + to + "</groupJid>" + "<messagetype>groupchat</messagetype>";

					} else {
						to = "sf" + to + "@" + SERVERNAME;
					}

					myFake = new CustomPacket("<iq type='get'>"

							+ "<query xmlns ='http://jabber.org/protocol/retrieve_archive'>" + "<from>"
							+ UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME + "</from>" + "<with>" + to
							+ "</with>" + groupTag + "<message_id>" + archiveId + "</message_id>"
							+ "<archive_type>after</archive_type>" +

							"</query>"

							+ "</iq>");

					Log.normal("reeequest==== myFake()==>" + myFake);

				}

				xmppClient.sendPacket(myFake);
			}
			return hasConnection;
		} catch (Exception exc) {
			Log.exception(exc);
			return false;
		}
	}

	/**
	 * Returns the idle time from Smack's last-activity query, or 0 when not authenticated or when
	 * the query fails.
	 */
	public long getLastAtivity(String jid) {
		try {
			if (xmppClient != null && xmppClient.isAuthenticated())
				return LastActivityManager.getInstanceFor(xmppClient).getLastActivity(JidCreate.from(jid))
						.getIdleTime();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;

	}

	/**
	 * messages is inserted as given into messagesids. The reply arrives as DeliveryPacket and is
	 * passed to onReceiveMessageStatusResponse.
	 */
	public boolean requestMessageStatus(String messages, String to) {

		boolean hasConnection = false;
		try {
			hasConnection = assertConnectedAndAuthenticated();
			if (hasConnection) {
				CustomPacket myFake = new CustomPacket("<iq type='get'>"
						+ "<query xmlns ='urn:xmpp:message:status'>" + "<from>" + UserProfile.loggedInAccount.userNumber
						+ "@" + SERVERNAME + "</from>" + "<messagesids>" + messages + "</messagesids>" + "</query>"
						+ "</iq>");
				xmppClient.sendPacket(myFake);

			}
		} catch (Exception exc) {
			Log.exception(exc);
			return false;
		}
		return hasConnection;

	}

	/**
	 * type 0 deletes the archive with one contact ("sf" + jid), 1 deletes the listed xmppIds, and
	 * 2 deletes the whole archive.
	 */
	public boolean deleteMessages(String jid, String xmppIds, int type) {
		boolean hasConnection = false;
		try {
			hasConnection = assertConnectedAndAuthenticated();
			if (hasConnection) {
				String deleteType = "";
				CustomPacket myFake = new CustomPacket("");
				if (type == 0) {
					deleteType = "friend";
					myFake = new CustomPacket("<iq type='get'>" + "<query xmlns ='urn:xmpp:deleteArchive'>" + "<from>"
							+ UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME + "</from>"
							+ "<delete_type>" + deleteType + "</delete_type>" + "<user>" + "sf" + jid + "</user>"
							+ "</query>" + "</iq>");

				} else if (type == 1) {
					deleteType = "selected";
					myFake = new CustomPacket("<iq type='get'>" + "<query xmlns ='urn:xmpp:deleteArchive'>" + "<from>"
							+ UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME + "</from>"
							+ "<delete_type>" + deleteType + "</delete_type>" + "<messageids>" + xmppIds
							+ "</messageids>" + "</query>" + "</iq>");
				}

				else if (type == 2) {
					deleteType = "whole";
					myFake = new CustomPacket("<iq type='get'>" + "<query xmlns ='urn:xmpp:deleteArchive'>" + "<from>"
							+ UserProfile.loggedInAccount.userNumber + "@" + SERVERNAME + "</from>"
							+ "<delete_type>" + deleteType + "</delete_type>" + "</query>" + "</iq>");
				}

				xmppClient.sendPacket(myFake);

			}
		} catch (Exception e) {
			Log.exception(e);
			return false;

		}
		return hasConnection;
	}

	/**
	 * Dispatches every incoming stanza by its exact runtime class. Presences go to the contacts
	 * listener. Messages run through a chain of extension checks in which the first match wins,
	 * followed by a few checks outside the chain and finally ack or body handling. IQ-style events
	 * go to their listeners or to the registered callback lists. Any exception is logged and ends
	 * processing of that stanza.
	 */
	@Override
	public void processPacket(final Stanza packet)
			throws SmackException.NotConnectedException, InterruptedException {
		try {

			// The class name is compared exactly, so a subclass of Presence or Message would fall
			// through to the later branches.
			if (packet.getClass().toString().equals("class org.jivesoftware.smack.packet.Presence")) {
				Presence presence = (Presence) packet;
				String from;
				if (presence.getFrom().toString().contains("/"))
					from = presence.getFrom().toString().split("/")[0];
				else
					from = presence.getFrom().toString();

				// Skips the own user, subscribe requests, and any sender whose local part matches
				// the own number after dropping the first two characters. For example, own "ab555"
				// and sender "sf555" both give "555".
				if (!from.split("@")[0].equals(UserProfile.loggedInAccount.userNumber)
						&& presence.getType() != Presence.Type.subscribe && !UserProfile.loggedInAccount.userNumber
								.substring(2).equals(from.split("@")[0].substring(2)))
					onPresenceChanged(from, presence);

			} else if (packet.getClass().toString().equals("class org.jivesoftware.smack.packet.Message")) {
				Message message = (Message) packet;
				Date time = new Date();
				if (message.getFrom() != null) {
					String from = message.getFrom().toString().split("/")[0];
					String fromNumber = message.getFrom().toString().split("@")[0].replace("sf", "");

					MessageEvent messageEvent = new MessageEvent();
					messageEvent = (MessageEvent) message.getExtension("x", "jabber:x:event");
					// Taken together, the conditions require an event extension, a null body, no
					// error type, no groupchat type and no sync, which is a bare delivery receipt.
					if (messageEvent != null
							&& (message.getBody() == null || message.getType() == Message.Type.error
									|| message.getSync() != null)
							&& message.getType() != Message.Type.error && message.getType() != Message.Type.groupchat
							&& message.getSync() == null) {
						chatListeners.onReceiveDeliveryMessage(message.getFrom().toString().split("@")[0].replace("sf", ""), messageEvent.getStanzaId(), new Date());

					}
					// delayed messages are ignored unless they come from the archive
					else if (DelayInformation.from(message) != null && message.getType() != Message.Type.Archive) {
					} else {
					// Chat-state notifications go to chatListeners with the sender's number,
					// unless the message is an error or synced.
					ExtensionElement chatStateExtension = message
							.getExtension("http://jabber.org/protocol/chatstates");
					if (chatStateExtension != null && message.getType() != Message.Type.error
							&& message.getSync() == null) {
						ChatState state = ChatState.valueOf(chatStateExtension.getElementName());
						chatListeners.onReceiveChatState(from.split("@")[0].replace("sf", ""), state);
					} else {
					// From here each branch tests one extension namespace; keep new handlers
					// inside this chain so a stanza is handled only once.
					WebRTCSendOfferEvent webRTCSendOfferEvent = (WebRTCSendOfferEvent) message
							.getExtension("x", "webrtc:jabber:send-offer");
					if (webRTCSendOfferEvent != null && message.getType() != null
							&& message.getType() != Message.Type.error) {
						Log.normal("Received WebRTC offer=>" + message.getFrom());
						webRTCEventsListener.OnReceiveWebRTCOffer(webRTCSendOfferEvent.webRTCPacket,
								from.split("@")[0].replace("sf", ""), webRTCSendOfferEvent.callId,
								webRTCSendOfferEvent.generatedId);
					} else {
					WebRTCRingingEvent webRTCRingingEvent = (WebRTCRingingEvent) message
							.getExtension("x", "webrtc:jabber:ringing");
					if (webRTCRingingEvent != null && message.getType() != null
							&& message.getType() != Message.Type.error) {
						Log.normal("Received WebRTC ringing=>" + message.getFrom());
						webRTCEventsListener.OnReceiveWebRTCRinging(from.split("@")[0].replace("sf", ""),
								webRTCRingingEvent.callId);
					} else {
					WebRTCAnswerOfferEvent webRTCAnswerOfferEvent = (WebRTCAnswerOfferEvent) message
							.getExtension("x", "webrtc:jabber:send-offer-response");
					if (webRTCAnswerOfferEvent != null && message.getType() != null
							&& message.getType() != Message.Type.error) {
						Log.normal("Received WebRTC answer=>" + message.getFrom());
						webRTCEventsListener.OnReceiveWebRTCAnswer(
								webRTCAnswerOfferEvent.webRTCPacket, from.split("@")[0].replace("sf", ""),
								webRTCAnswerOfferEvent.callId, webRTCAnswerOfferEvent.generatedId);
					} else {
					WebRTCBusyEvent webRTCBusyEvent = (WebRTCBusyEvent) message
							.getExtension("x", "webrtc:jabber:busy");
					if (webRTCBusyEvent != null && message.getType() != null
							&& message.getType() != Message.Type.error) {
						Log.normal("Received WebRTC Busy=>" + message.getFrom());
						webRTCEventsListener.OnReceiveWebRTCBusy(from.split("@")[0].replace("sf", ""),
								webRTCBusyEvent.callId);
					} else {
					WebRTCEndOfferEvent webRTCEndOfferEvent = (WebRTCEndOfferEvent) message
							.getExtension("x", "webrtc:jabber:send-end-offer");
					if (webRTCEndOfferEvent != null && message.getType() != null
							&& message.getType() != Message.Type.error) {
						Log.normal("Received WebRTC end =>" + message.getFrom());
						webRTCEventsListener.OnReceiveWebRTCEnd(
								webRTCEndOfferEvent.webRTCPacket,
								from.split("@")[0].replace("sf", ""),
								webRTCEndOfferEvent.callId, webRTCEndOfferEvent.status);
					} else {
					WebRTCCandidateEvent webRTCCandidateEvent = (WebRTCCandidateEvent) message
							.getExtension("x", "webrtc:jabber:send-candidate");
					if (webRTCCandidateEvent != null && message.getType() != null
							&& message.getType() != Message.Type.error) {
						Log.normal("Received WebRTC candidate=>" + message.getFrom());
						webRTCEventsListener.OnReceiveWebRTCCandidate(
								webRTCCandidateEvent.webRTCPacket,
								from.split("@")[0].replace("sf", ""),
								webRTCCandidateEvent.generatedId);
					} else {
					WebRTCHoldEvent webRTCHoldEvent = (WebRTCHoldEvent) message
							.getExtension("x", "webrtc:jabber:send-hold");
					if (webRTCHoldEvent != null && message.getType() != null
							&& message.getType() != Message.Type.error) {
						Log.normal("Received WebRTC hold=>" + message.getFrom());
						// Any value other than "hold", ignoring case, is treated as unhold.
						webRTCEventsListener.OnReceiveWebRTCHold(
								from.split("@")[0].replace("sf", ""),
								webRTCHoldEvent.callId,
								webRTCHoldEvent.value.toLowerCase().equals("hold"));
					} else {
					ConferenceBusyEvent conferenceBusyEvent = (ConferenceBusyEvent) message
							.getExtension("x", "conf-call:jabber:busy");
					if (conferenceBusyEvent != null && message.getType() != null
							&& message.getType() != Message.Type.error) {
						Log.normal(
								"Received Busy Conference Event =>" + message.getFrom());
						ConferenceController.getInstance().OnReceiveBusyConferenceEvent(
								from.split("@")[0].replace("sf", ""),
								conferenceBusyEvent.id, conferenceBusyEvent.type);
					} else {
					ConferenceEndCallEvent conferenceEndCallEvent = (ConferenceEndCallEvent) message
							.getExtension("x", "conf-call:jabber:end-call");
					if (conferenceEndCallEvent != null && message.getType() != null
							&& message.getType() != Message.Type.error) {
						Log.normal("Received End Call Conference Event =>"
								+ message.getFrom());
						ConferenceController.getInstance()
								.OnReceiveConferenceMemberEndedCall(
										from.split("@")[0].replace("sf", ""),
										conferenceEndCallEvent.id,
										conferenceEndCallEvent.type);
					} else {
					ConferenceEndEvent conferenceEndEvent = (ConferenceEndEvent) message
							.getExtension("x", "conf-call:jabber:end-conf");
					if (conferenceEndEvent != null && message.getType() != null
							&& message.getType() != Message.Type.error) {
						Log.normal("Received End Conference Event =>"
								+ message.getFrom());
						ConferenceController.getInstance()
								.OnReceiveConferenceEndEvent(
										from.split("@")[0].replace("sf", ""),
										conferenceEndEvent.id,
										conferenceEndEvent.type);
					} else {
					ConferenceInvitedContactsEvent conferenceInvitedContactsEvent = (ConferenceInvitedContactsEvent) message
							.getExtension("x",
									"conf-call:jabber:invited-contacts");
					if (conferenceInvitedContactsEvent != null
							&& message.getType() != null
							&& message.getType() != Message.Type.error) {
						Log.normal(
								"Received Invited Contacts to Conference Event =>"
										+ message.getFrom());
						ConferenceController.getInstance()
								.OnReceiveConferenceInvitedContactsEvent(
										from.split("@")[0].replace("sf", ""),
										conferenceInvitedContactsEvent.id,
										conferenceInvitedContactsEvent.type,
										conferenceInvitedContactsEvent.roomMembers);
					} else {
					ConferenceKickedEvent conferenceKickedEvent = (ConferenceKickedEvent) message
							.getExtension("x", "conf-call:jabber:kicked");
					if (conferenceKickedEvent != null
							&& message.getType() != null
							&& message.getType() != Message.Type.error) {
						Log.normal(
								"Received Kicked from Conference Event =>"
										+ message.getFrom());
						ConferenceController.getInstance()
								.OnReceiveConferenceKickedEvent(
										from.split("@")[0].replace("sf", ""),
										conferenceKickedEvent.id,
										conferenceKickedEvent.type);

					} else {
					ConferenceMutedEvent conferenceMutedEvent = (ConferenceMutedEvent) message
							.getExtension("x", "conf-call:jabber:muted");
					if (conferenceMutedEvent != null
							&& message.getType() != null
							&& message.getType() != Message.Type.error) {
						Log.normal(
								"Received Muted Conference Event =>"
										+ message.getFrom());
						ConferenceController.getInstance()
								.OnReceiveConferenceMutedEvent(
										from.split("@")[0].replace("sf", ""),
										conferenceMutedEvent.id,
										conferenceMutedEvent.type);

					} else {
					ConferencenAnswerEvent conferencenAnswerEvent = (ConferencenAnswerEvent) message
							.getExtension("x", "conf-call:jabber:answer");
					if (conferencenAnswerEvent != null
							&& message.getType() != null
							&& message.getType() != Message.Type.error) {
						Log.normal(
								"Received Answered Conference Event =>"
										+ message.getFrom());
						ConferenceController.getInstance()
								.OnReceiveConferenceAnswerEvent(
										from.split("@")[0].replace("sf", ""),
										conferencenAnswerEvent.id,
										conferencenAnswerEvent.type);

					} else {
					ConferenceNoAnswerEvent conferenceNoAnswerEvent = (ConferenceNoAnswerEvent) message
							.getExtension("x", "conf-call:jabber:no-answer");
					if (conferenceNoAnswerEvent != null
							&& message.getType() != null
							&& message.getType() != Message.Type.error) {
						Log.normal(
								"Received No Answer Conference Event =>"
										+ message.getFrom());
						ConferenceController.getInstance()
								.OnReceiveConferenceNoAnswerEvent(
										from.split("@")[0].replace("sf", ""),
										conferenceNoAnswerEvent.id,
										conferenceNoAnswerEvent.type);

					} else {
					ConferenceNotAvailableEvent conferenceNotAvailableEvent = (ConferenceNotAvailableEvent) message
							.getExtension("x", "conf-call:jabber:not-available");
					if (conferenceNotAvailableEvent != null
							&& message.getType() != null
							&& message.getType() != Message.Type.error) {
						Log.normal(
								"Received Not Available Conference Event =>"
										+ message.getFrom());
						ConferenceController.getInstance()
								.OnReceiveConferenceNotAvailableEvent(
										from.split("@")[0].replace("sf", ""),
										conferenceNotAvailableEvent.id,
										conferenceNotAvailableEvent.type);

					} else {
					ConferenceRejectedEvent conferenceRejectedEvent = (ConferenceRejectedEvent) message
							.getExtension("x", "conf-call:jabber:rejected");
					if (conferenceRejectedEvent != null
							&& message.getType() != null
							&& message.getType() != Message.Type.error) {
						Log.normal(
								"Received Rejected Conference Event =>"
										+ message.getFrom());
						ConferenceController.getInstance()
								.OnReceiveConferenceRejectedEvent(
										from.split("@")[0].replace("sf", ""),
										conferenceRejectedEvent.id,
										conferenceRejectedEvent.type);

					} else {
					ConferenceRingingEvent conferenceRingingEvent = (ConferenceRingingEvent) message
							.getExtension("x", "conf-call:jabber:ringing");
					if (conferenceRingingEvent != null
							&& message.getType() != null
							&& message.getType() != Message.Type.error) {
						Log.normal(
								"Received Rejected Conference Event =>"
										+ message.getFrom());
						ConferenceController.getInstance()
								.OnReceiveConferenceRingingEvent(
										from.split("@")[0].replace("sf", ""),
										conferenceRingingEvent.id,
										conferenceRingingEvent.type);

					} else {
					IncomingConferenceEvent incomingConferenceEvent = (IncomingConferenceEvent) message
							.getExtension("x", "conf-call:jabber:token");
					if (incomingConferenceEvent != null
							&& message.getType() != null
							&& message.getType() != Message.Type.error) {
						Log.normal(
								"Received Incoming Conference Event =>"
										+ message.getFrom());
						// The only conference handler that uses fromNumber; it also passes the
						// token, the group jid and the room members.
						ConferenceController.getInstance()
								.OnReceiveIncomingConferenceEvent(
										fromNumber.replace("sf", ""),
										incomingConferenceEvent.id,
										incomingConferenceEvent.type,
										incomingConferenceEvent.token,
										incomingConferenceEvent.groupJid,
										incomingConferenceEvent.roomMembers);

					} else {
					// security module
					AddPublicKeyEvent addPublicKeyEvent = (AddPublicKeyEvent) message
							.getExtension("x", "e2ee:jabber:add-public-key");
					if (addPublicKeyEvent != null
							&& message.getType() != null
							&& message.getType() != Message.Type.error) {
						Log.normal(
								"Received Add Public Key Event =>"
										+ message.getFrom());
						// Newlines and spaces are stripped from the key before it is passed on.
						EncryptionController.getInstance()
								.OnReceiveAddPublicKeyEvent(
										fromNumber,
										addPublicKeyEvent.publicKey.replace("\n", "")
												.replace(" ", ""),
										addPublicKeyEvent.rosterVersion);
					} else {
					GroupMemberPublicKeyChangedEvent groupSessionKeySetEvent = (GroupMemberPublicKeyChangedEvent) message
							.getExtension("x", "e2ee:jabber:new-session-key");
					if (groupSessionKeySetEvent != null
							&& message.getType() != null
							&& message.getType() != Message.Type.error) {
						Log.normal(
								"Received Set Group Session Key Event =>"
										+ message.getFrom());
						// Uses the parsed message.group, so this event is expected to carry group
						// data.
						EncryptionController.getInstance()
								.OnReceiveGroupMemberPublicKeyChanged(
										message.group.jid,
										from.split("@")[0]
												.replace("sf", ""),
										groupSessionKeySetEvent.publicKey
												.replace("\n", "")
												.replace(" ", ""),
										groupSessionKeySetEvent.groupVersion);
					} else {
					GroupSessionKeyChangedEvent groupSessionKeyChangedEvent = (GroupSessionKeyChangedEvent) message
							.getExtension("x", "e2ee:jabber:change-group-session-key");
					if (groupSessionKeyChangedEvent != null
							&& message.getType() != null
							&& message.getType() != Message.Type.error) {
						Log.normal(
								"Received Change Group Session Key Event =>"
										+ message.getFrom());
						EncryptionController.getInstance()
								.onGroupSessionKeyChanged(
										message.group.jid,
										groupSessionKeyChangedEvent.sessionKey
												.replace("\n", "")
												.replace(" ", ""), groupSessionKeyChangedEvent.groupVersion);
					} else {
					ContactSessionKeyEvent contactSessionKeyEvent = (ContactSessionKeyEvent) message
							.getExtension("x", "e2ee:jabber:change-session-key");
					if (contactSessionKeyEvent != null
							&& message.getType() != null
							&& message.getType() != Message.Type.error) {
						Log.normal(
								"Received Add Sender Receiver Session Key Event =>"
										+ message.getFrom());
						EncryptionController.getInstance().onContactSessionKeyChanged(
								fromNumber,
								contactSessionKeyEvent.sessionKey.replace("\n",
										"").replace(" ", ""), contactSessionKeyEvent.rosterVersion);
					} else {
					// end security module

					BlockEvent blockEvent = (BlockEvent) message.getExtension("x",
							"user:jabber:block");
					if (blockEvent != null
							&& message.getType() != null
							&& message.getType() != Message.Type.error) {
						Log.normal("Received Block Event =>"
								+ message.getFrom());

						PrivacyController
								.getInstance()
								.onReceiveBlockEvent(
										from.split("@")[0].replace("sf", ""));
					} else {
					UnBlockEvent unblockEvent = (UnBlockEvent) message
							.getExtension("x", "user:jabber:un-block");
					if (unblockEvent != null
							&& message.getType() != null
							&& message.getType() != Message.Type.error) {
						Log.normal("Received UnBlock Event =>"
								+ message.getFrom());
						PrivacyController.getInstance()
								.onReceiveUnBlockEvent(
										unblockEvent.roster);

					} else {
					CreateGroupEvent createGroupEvent = (CreateGroupEvent) message
							.getExtension("x",
									"http://jabber.org/protocol/muc#create_group");
					if (createGroupEvent != null
							&& message.getType() != null
							&& message.getType() != Message.Type.error) {
						Log.normal("The group created successfully=>"
								+ message.getFrom()
								+ "  group jid => "
								+ message.group.jid);
						chatListeners.onGroupCreated(
								message.group.jid,
								message.group.subject,
								message.getStanzaId(),
								message.isPrivate(),
								message.group.groupVersion);

					} else {
					ChangeGroupInfoEvent changeGroupInfoEvent = (ChangeGroupInfoEvent) message
							.getExtension(
									"x",
									"http://jabber.org/protocol/muc#change_group_info");
					if (changeGroupInfoEvent != null
							&& message.getType() != null
							&& message.getType() != Message.Type.error) {
						Date newTime = new Date();
						Log.normal("The group info changed =>"
								+ message.getFrom()
								+ "  info =>"
								+ changeGroupInfoEvent.newSubject
								+ "  group jid => "
								+ message.group.jid
								+ "     image = >"
								+ changeGroupInfoEvent.lowResolutionImage);

						chatListeners.onGroupInfoChanged(
								message.group.jid,
								changeGroupInfoEvent.newSubject,
								changeGroupInfoEvent.lowResolutionImage,
								changeGroupInfoEvent.highResolutionImage,
								message.getFrom().toString(), newTime,
								message.getStanzaId(),
								message.isPrivate(),
								changeGroupInfoEvent.groupVersion);
					} else {
					MissedCallEvent missedCallEvent = (MissedCallEvent) message
							.getExtension("x",
									"http://jabber.org/protocol/Missed_Call");
					if (missedCallEvent != null
							&& message.getType() != null
							&& message.getType() != Message.Type.error) {

						chatListeners
								.onReceiveMissedCallMessage(
										from.split("@")[0]
												.replace("sf",
														""), new Date());
						// Missed calls are acknowledged with a delivery event to the sender using
						// the incoming stanza id.
						sendDeliveryMessageEvent(from.split("@")[0]
								.replace("sf", ""), message.getStanzaId(), false);

					} else {
					InviteContactsEvent inviteContactsEvent = (InviteContactsEvent) message
							.getExtension(
									"x",
									"http://jabber.org/protocol/muc#invite");
					if (inviteContactsEvent != null
							&& message.getType() != null
							&& message.getType() != Message.Type.error) {
						Date date = new Date();
						chatListeners
								.onContactsInvited(
										message.group,
										date,
										inviteContactsEvent.invitedContacts,
										inviteContactsEvent.oldMembers,
										message.getStanzaId(),
										message.isPrivate(),
										message.group.groupVersion);
					} else {
					KickContactsEvent kickContactsEvent = (KickContactsEvent) message
							.getExtension("x", "http://jabber.org/protocol/muc#kick");
					if (kickContactsEvent != null
							&& message.getType() != null
							&& message.getType() != Message.Type.error) {
						Date newTime = new Date();
						Log.normal("Kick event firedddddddddddddddddddddddddddddddddddddddddd");
						chatListeners.onContactskicked(
								message.group.jid,
								message.group.sessionKeyId,
								kickContactsEvent.kickedContacts,
								message.getStanzaId(), newTime,
								message.isPrivate(),
								message.group.groupVersion);
					} else {
					LeaveGroupEvent leaveGroupEvent = (LeaveGroupEvent) message
							.getExtension("x",
									"http://jabber.org/protocol/muc#leave");
					if (leaveGroupEvent != null
							&& message.getType() != null
							&& message.getType() != Message.Type.error) {
						// The listener expects an int, so the boolean flag is mapped to 1 or 0.
						int isPrivate = 0;
						if (message.isPrivate())
							isPrivate = 1;
						Log.normal("leave event fired=>"
								+ message
										.getFrom()
								+ "  left contact =>"
								+ leaveGroupEvent.leftMember
								+ "  group jid => "
								+ message.group.jid);
						XmppGroupMember groupMember = new XmppGroupMember();
						groupMember.jid = leaveGroupEvent.leftMember;
						chatListeners.onContactLeft(
								message.group.jid,
								message.group.sessionKeyId,
								groupMember,
								leaveGroupEvent.admin,
								message.getStanzaId(),
								isPrivate,
								message.group.groupVersion);
					} else {
					AckPacketEvent ackPacketEvent = (AckPacketEvent) message
							.getExtension(
									"x",
									"http://jabber.org/protocol/packet_ack");
					// Unlike the other branches, there is no type check here: any stanza with the
					// packet_ack extension is treated as an ack.
					if (ackPacketEvent != null) {
						chatListeners.onReceiveAckpacket(message.getStanzaId());
						android.util.Log.d("dol","ack packet==>"+message.getStanzaId());
					} else {
					ContactProfilePictureEvent contactProfilePictureEvent = (ContactProfilePictureEvent) message
							.getExtension("x",
									"http://jabber.org/protocol/upload_profile_picture");
					if (contactProfilePictureEvent != null
							&& message.getType() != null
							&& message.getType() != Message.Type.error) {

						// Overwrites the parsed contact's jid with the full sender address,
						// including any resource.
						contactProfilePictureEvent.contact.jid = message
								.getFrom().toString();
						contactsListeners
								.onReceiveContactProfilePicture(contactProfilePictureEvent.contact);

					} else {
					ReceiveFileMessageEvent receiveFileMessageEvent = (ReceiveFileMessageEvent) message
							.getExtension(
									"x",
									"http://jabber.org/protocol/send_file");
					if (receiveFileMessageEvent != null
							&& message
							.getType() != null
							&& message
							.getType() != Message.Type.error
							) {

						// Private, unsynced file messages get an immediate delivered notification
						// before the file is handed to ChatController.
						if (message
								.getType() != Message.Type.groupchat
								&& message
								.getSync() == null)
							sendMessageEvent(from,
									message.getStanzaId());
						ChatController.getInstance()
								.onReceiveOnlineFileMessage(
										receiveFileMessageEvent,
										message,
										time);
					} else {
					SeenEvent seenMessages = (SeenEvent) message
							.getExtension(
									"x",
									"jabber:x:seen");
					if (seenMessages != null
							&& message
									.getType() != Message.Type.error) {

						// false marks seen events, while the delivery_seen branch below passes
						// true.
						chatListeners
								.onReceiveSeenMessages(
										seenMessages.xmppIds,
										time, false);
					} else {
					// delivery seen
					DeliverySeenEvent deliveredSeenMessages = (DeliverySeenEvent) message
							.getExtension(
									"x",
									"jabber:x:delivery_seen");
					if (deliveredSeenMessages != null
							&& message
									.getType() != Message.Type.error) {

						chatListeners
								.onReceiveSeenMessages(
										deliveredSeenMessages.xmppId,
										time, true);
					} else {
					LastMessagesEvent lastMessagesEvent = (LastMessagesEvent) message
							.getExtension(
									"x",
									"http://jabber.org/protocol/last_messages");
					if (lastMessagesEvent != null
							&& message
									.getType() != null
							&& message
									.getType() != Message.Type.error) {
						// last messages events are ignored
					} else {
					// archived messages carry their own time stamp
					Date newTime;
					// Archived copies use their archived stamp as the message time, and live
					// messages use the time of arrival.
					if (message
							.getType() == Message.Type.Archive)
						newTime = Utils
								.getFormatedDate(message
										.getArchivedMessage()
										.getStamp());
					else
						newTime = new Date();
					ArchiveMessageEvent archiveEvent = (ArchiveMessageEvent) message
							.getExtension(
									"x",
									"http://jabber.org/protocol/retrieve_archive");
					if (archiveEvent != null
							&& message
									.getType() != null
							&& message
									.getType() != Message.Type.error) {
						chatListeners
								.onReceiveArchivedMessage(
										archiveEvent,
										message.getType(),
										message.typeOfRetreiving,
										message.with);
					} else {
					StickerMessageEvent StickerEvent = (StickerMessageEvent) message
							.getExtension(
									"x",
									"http://jabber.org/protocol/sticker_message");
					if (StickerEvent != null
							&& message
									.getType() != null
							&& message
									.getType() != Message.Type.error
							&& message
									.getBody() != null) {

						String groupJid = "";
						if (message.group != null)
							groupJid = message.group.jid;
						chatListeners
								.onReceiveStickerMessage(message);

					} else {
					PersonalMessageEvent PersonalMessageEvent = (PersonalMessageEvent) message
							.getExtension(
									"x",
									"http://jabber.org/protocol/change_personal_message");
					// This check sits outside the else chain, so a personal-message stanza still
					// goes on to the group-status, expiry and ack/body checks below.
					if (PersonalMessageEvent != null
							&& message
									.getType() != null
							&& message
									.getType() != Message.Type.error
							&& PersonalMessageEvent.personalMessage != null
							&& !PersonalMessageEvent.personalMessage
									.isEmpty())

						ContactsController
								.getInstance()
								.onPersonalMessageChanged(
										fromNumber,
										PersonalMessageEvent.personalMessage);

					// ChatState.valueOf throws for an unknown value; the outer catch then logs it
					// and the rest of this stanza is skipped.
					GroupChatStatus groupStatudsEvent = (GroupChatStatus) message
							.getExtension(
									"x",
									"jabber:group:chatstates");
					if (groupStatudsEvent != null
							&& message
									.getType() != null
							&& message
									.getType() != Message.Type.error
							&& groupStatudsEvent.value != null
							&& !groupStatudsEvent.value
									.trim()
									.equals(""))
						ChatController
								.getInstance()
								.onReceiveGroupChatStatus(
										message.group.jid,
										ChatState.valueOf(groupStatudsEvent.value),
										fromNumber);

					SingleMessageExpiredEvent singleMessageExpiredEvent = (SingleMessageExpiredEvent) message
							.getExtension(
									"x",
									"send_message_error");
					if (singleMessageExpiredEvent != null
							&& message
									.getType() != null
							&& message
									.getType() != Message.Type.error) {

						ChatController.getInstance()
								.onReceiveExpiredEvent(message
										.getXmppids());

					} else {

					// Acks are matched on the stanza id. A recorded broadcast is fanned out first,
					// and otherwise the ack type picks the status code.
					if (message
							.getType() == Message.Type.Ack) {
						int type = 0;
						String messageId = message
								.getStanzaId();
						// Example: broadcast "b1" with recorded ids "x" and "y" produces two
						// onReceiveAckMessage calls with type 1; the entry is then removed, so a
						// second ack for "b1" takes the single-ack path.
						if (broadCastMessagesIds
								.get(messageId) != null) {
							android.util.Log.d("dol",
									"ack message broadCast==>"
											+ message.getAckType());
							android.util.Log.d("dol",
									" the main ID==>"
											+ messageId);
							android.util.Log.d("dol",
									" //////////////////////////////////////");

							ArrayList<String> ids = broadCastMessagesIds
									.get(messageId);
							for (int i = 0; i < ids
									.size(); i++) {
								chatListeners
										.onReceiveAckMessage(
												ids.get(i),
												fromNumber,
												1);
								android.util.Log.d("dol",
										" internal IDs==>"
												+ ids.get(i));
							}
							broadCastMessagesIds
									.remove(messageId);

						} else {

							// "message" maps to 1, "delivery" to 2, "seen" to 3 and
							// "delivery_seen" to 4; seen and delivery_seen report xmppids instead
							// of the stanza id. Other values keep type 0.
							if (message
									.getAckType()
									.equals("message"))
								type = 1;

							else if (message
									.getAckType()
									.equals("seen")) {
								messageId = message
										.getXmppids();
								type = 3;

							} else if (message
									.getAckType()
									.equals("delivery_seen")) {
								messageId = message
										.getXmppids();
								type = 4;

							} else if (message
									.getAckType()
									.equals("delivery"))

								type = 2;
							android.util.Log.d("dol",
									"ack mesage==>"
											+ message.getAckType());
							android.util.Log.d("dol",
									" mesagexmppids==>"
											+ messageId);
							android.util.Log.d("dol",
									" //////////////////////////////////////");

							chatListeners
									.onReceiveAckMessage(
											messageId,
											fromNumber,
											type);
						}
					} else {

						// Only messages with a body reach the chat listener as online messages;
						// everything else ends here unhandled.
						String body = message
								.getBody();
						if (body != null)
							chatListeners.onReceiveOnlineMessage(message, newTime);
					}
					}
					}
					}
					}
					}
					}
					}
					}
					}
					}
					}
					}
					}
					}
					}
					}
					}
					}
					}
					}
					}
					}
					}
					}
					}
					}
					}
					}
					}
					}
					}
					}
					}
					}
					}
					}
					}
					}
					}
					}
					}
					}
				}
			} else if (packet.getClass().toString().equals("class org.jivesoftware.smack.packet.DeliveryPacket")) {

				// Items are forwarded only when present; a packet without items produces no
				// callback.
				DeliveryPacket deliveryPacket = (DeliveryPacket) packet;
				ArrayList<DeliveryItem> deliveryItems = new ArrayList<>();
				if (deliveryPacket.getItems() != null) {
					deliveryItems = deliveryPacket.getItems();
					chatListeners.onReceiveMessageStatusResponse(deliveryItems);
				}
			} else if (packet.getClass().toString()
					.equals("class org.jivesoftware.smackx.FilesModule.GetContactsImagesEvent")) {
				// Answer to getContactsImages.
				GetContactsImagesEvent getContactsImagesEvent = (GetContactsImagesEvent) packet;
				contactsListeners.onReceiveContactsImages(getContactsImagesEvent.contacts);
			} else if (packet.getClass().toString()
					.equals("class org.jivesoftware.smackx.FilesModule.GetContactsImagesWithJidsEvent")) {
				GetContactsImagesWithJidsEvent getContactsImagesWithJidsEvent = (GetContactsImagesWithJidsEvent) packet;
				// Answer to getContactsImagesWithJids.
				contactsListeners.onReceiveContactsImagesWithJids(getContactsImagesWithJidsEvent.contacts);
			} else if (packet.getClass().toString().equals("class org.jivesoftware.smackx.roster.GetRosterEvent")) {
				GetRosterEvent getRosterEvent = (GetRosterEvent) packet;
				// Answer to reFetchRoster.
				ContactsController.getInstance().onReceiveRoster(getRosterEvent.roster);
			} else if (packet.getClass().toString()
					.equals("class org.jivesoftware.smackx.messageDetails.MessageDetailsEvent")) {
				MessageDetailsEvent messageDetailsEvent = (MessageDetailsEvent) packet;
				chatListeners.onReceiveMessageDetails(messageDetailsEvent);
			} else if (packet.getClass().toString().equals("class org.jivesoftware.smackx.LastSeen.LastSeenEvent")) {
				LastSeenEvent lastSeenEvent = (LastSeenEvent) packet;
				// Null, empty or "null" last-seen text is reported as a null date, and anything
				// else is parsed through Utils.getFormatedDate.
				if(lastSeenEvent.lastSeen!=null&&!lastSeenEvent.lastSeen.equals("null")&&!lastSeenEvent.lastSeen.equals(""))
					chatListeners.onReceiveLastSeen(lastSeenEvent.userName, Utils.getFormatedDate(lastSeenEvent.lastSeen));
				else
					chatListeners.onReceiveLastSeen(lastSeenEvent.userName,null);

			} else if (packet.getClass().toString()
					.equals("class org.jivesoftware.smackx.EndToEndPackets.GetPublicKeyEvent")) {
				// security module
				GetPublicKeyEvent event = (GetPublicKeyEvent) packet;
				// Iterates over a copy so that a callback removing itself does not disturb this
				// loop.
				for (GetPublicKeyCallBack callBack : new ArrayList<>(getPublicKeyCallBacks)) {
					callBack.OnReceiveGetPublicKey(
							event.userJid, event.publicKey, event.getStanzaId());
				}
			}
			else if (packet instanceof GetSessionKeyEvent) {

				GetSessionKeyEvent getSessionKey = (GetSessionKeyEvent) packet;
				ArrayList<SessionKeyCallBack> callBacks;
				// The copy is taken under the same lock as add and remove, and the callbacks run
				// outside it.
				synchronized (sessionKeyCallBacks) {
					callBacks = new ArrayList<>(sessionKeyCallBacks);
				}

				for (SessionKeyCallBack callBack : callBacks) {
					callBack.onReceiveSessionKey(getSessionKey);
				}

			} else if (packet instanceof GetGroupGeneratedSessionKeyIdEvent) {

				GetGroupGeneratedSessionKeyIdEvent getGroupGeneratedId = (GetGroupGeneratedSessionKeyIdEvent) packet;
				// Group responses pass the group jid as the first argument.
				for (SessionKeyIDCallBack callBack : new ArrayList<>(sessionKeyIDCallBacks)) {
					callBack.onReceiveGeneratedKey(getGroupGeneratedId.groupJid,
							getGroupGeneratedId.generatedId, getGroupGeneratedId.getStanzaId());
				}

			} else if (packet instanceof GetSingleGeneratedSessionKeyIdEvent) {

				GetSingleGeneratedSessionKeyIdEvent getSingleGeneratedId = (GetSingleGeneratedSessionKeyIdEvent) packet;
				// Single-chat responses pass the contact jid.
				for (SessionKeyIDCallBack callBack : new ArrayList<>(sessionKeyIDCallBacks)) {
					callBack.onReceiveGeneratedKey(getSingleGeneratedId.contactJid,
							getSingleGeneratedId.generatedId, getSingleGeneratedId.getStanzaId());
				}

			}

			else if (packet instanceof GetForwardGeneratedSessionKeyIdEvent) {

				GetForwardGeneratedSessionKeyIdEvent getForwardGeneratedId = (GetForwardGeneratedSessionKeyIdEvent) packet;
				// Forward responses have no single jid, so "" is passed.
				for (SessionKeyIDCallBack callBack : new ArrayList<>(sessionKeyIDCallBacks)) {
					callBack.onReceiveGeneratedKey("", getForwardGeneratedId.generatedId,
							getForwardGeneratedId.getStanzaId());
				}
			}

		} catch (Exception exc) {
			Log.exception(exc);
		}
	}

	@Override
	public boolean accept(Stanza stanza) {
		// Accepting everything makes this object receive every stanza the connection gets.
		return true;
	}

}
