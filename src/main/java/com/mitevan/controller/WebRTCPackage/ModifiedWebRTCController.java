/*
 * Routes WebRTC call signalling between the XMPP layer and per-peer WebRTC connections, for both
 * one-to-one calls and conference streams. Incoming offers, answers and ICE candidates are
 * decrypted with a session key found by the call's generated id, and when that key is not held
 * locally it is first requested from the server. Each decrypted message is then handed, on the UI
 * thread, to the matching PeerConnectionStream from a shared list keyed by user JID or stream id.
 * Each stream owns one ModiPeerConnectionClient and sends its local SDP and candidates back out,
 * either encrypted through XmppManager or in plain form through ErizoController. The static
 * callGeneratedId links an offer's key id to the answers and candidates that follow, so an offer,
 * incoming or sent, must set it before those arrive.
 */
package com.mitevan.controller.WebRTCPackage;

import com.mitevan.controller.CallController;
import com.mitevan.controller.ChatController.ChatController;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.XmppManager;
import com.mitevan.controller.security.EncryptionController;
import com.mitevan.data.room.model.Contact;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.BlaBlaPreferences;
import com.mitevan.utilities.Log;
import com.mitevan.view.BlaBlaApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.jivesoftware.smack.packet.id.StanzaIdUtil;
import org.jivesoftware.smackx.SessionKeysId.GetSessionKeyEvent;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

/**
 * Process-wide singleton that receives the WebRTCEventsListener callbacks and owns the list of
 * live peer streams; obtain it only through getInstance.
 */
public class ModifiedWebRTCController implements WebRTCEventsListener {

    /**
     * Key id shared by every stream. It is reset and then set by each incoming offer, set by
     * sendOfferAction and cleared by endCall. While it is null, incoming answers and candidates
     * are treated as plaintext SDP.
     */
    public static String callGeneratedId;

    /**
     * One entry per remote peer or conference stream. createOffer and respondToIncomingOffer add
     * entries, and disconnect removes them through removePeerConnection. disconnect also reads the
     * list's size to decide whether the shared factory may be closed.
     */
    private ArrayList<PeerConnectionStream> peerConnectionStreams = new ArrayList<>();

    /**
     * The Loader holder class is initialised on the first call, and JVM class initialisation
     * guarantees the instance is built exactly once without explicit locking.
     */
    public static ModifiedWebRTCController getInstance() {
        return ModifiedWebRTCController.Loader.INSTANCE;
    }

    private ModifiedWebRTCController() {

    }

    /**
     * Nothing happens unless the write-settings preference is granted; when it is not, the offer
     * is dropped with no busy or ringing reply. There are three paths: with no generatedId the
     * packet is already SDP; with a locally known key it is decrypted at once; otherwise the key
     * is fetched and processing continues in the callback.
     */
    @Override
    public void OnReceiveWebRTCOffer(String webRTCPacket, final String participant, final String callId, final String generatedId) {
        if (BlaBlaPreferences.getInstance().getWriteSettingsPermission()) {
            // Cleared first so that a previous call's id cannot be used to decrypt this call's
            // answer and candidates; a plaintext offer leaves it null.
            callGeneratedId = null;
            if (generatedId != null) {
                callGeneratedId = generatedId;
                EncryptionController.EncryptionContent encryptionContent = EncryptionController.getInstance().getMessageKeyFromGid(generatedId, participant);
                if (encryptionContent.messageKey == null) {
                    // The callback can receive other session-key replies, so a fresh stanza id is
                    // used to pick out the reply to this request.
                    final String myPacketId = StanzaIdUtil.newStanzaId();
                    ArrayList<String> ids = new ArrayList<>();
                    ids.add(generatedId);
                    XmppManager.getInstance().getSessionKey(myPacketId, ids, new XmppManager.SessionKeyCallBack() {
                        @Override
                        public void onReceiveSessionKey(GetSessionKeyEvent sessionKeysObject) {
                            if (myPacketId.equals(sessionKeysObject.getStanzaId())) {
                                // Unregisters itself so that this one-shot callback does not keep
                                // receiving later key events.
                                XmppManager.getInstance().removeSessionKeyCallback(this);
                                HashMap<String, Boolean> results = EncryptionController.getInstance().onReceiveSessionKey(sessionKeysObject);
                                // The map tells, per requested id, whether a key was stored. Only
                                // when it was stored is the key looked up again and used.
                                if (results.get(generatedId)) {
                                    EncryptionController.EncryptionContent newEncryptionContent = EncryptionController.getInstance().getMessageKeyFromGid(generatedId, participant);
                                    String encryptedWebRTCPacket = EncryptionController.getInstance().decryptMessage(webRTCPacket, newEncryptionContent.messageKey);
                                    // A failed decryption is signalled by null, an empty string or
                                    // the "AES_ERROR" marker; in that case the offer is silently
                                    // dropped.
                                    if (encryptedWebRTCPacket == null || encryptedWebRTCPacket.isEmpty() || encryptedWebRTCPacket.equals("AES_ERROR")) {
                                        return;
                                    }
                                    // The decrypted text is the whole SDP body, wrapped as an
                                    // offer-type description.
                                    SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm("offer"), encryptedWebRTCPacket);
                                    respondToIncomingOffer(participant, callId, sdp);
                                }
                            }
                        }
                    });
                }else {
                    String encryptedWebRTCPacket = EncryptionController.getInstance().decryptMessage(webRTCPacket, encryptionContent.messageKey);
                    if (encryptedWebRTCPacket == null || encryptedWebRTCPacket.isEmpty() || encryptedWebRTCPacket.equals("AES_ERROR")) {
                        return;
                    }
                    SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm("offer"), encryptedWebRTCPacket);
                    respondToIncomingOffer(participant, callId, sdp);
                }
            } else {
                // Plaintext offers get the same rejection checks as decrypted ones before being
                // wrapped.
                if (webRTCPacket == null || webRTCPacket.isEmpty() || webRTCPacket.equals("AES_ERROR")) {
                    return;
                }
                SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm("offer"), webRTCPacket);
                respondToIncomingOffer(participant, callId, sdp);
            }
        }
    }

    /**
     * Runs on the CallController executor, because onIncomingCall decides whether to accept. When
     * it accepts, the peer connection is prepared on the UI thread and the remote offer is applied
     * there. When it declines, a busy reply is sent instead. No local answer is created here;
     * answerCall does that later.
     */
    private void respondToIncomingOffer(final String participant, final String callId, final SessionDescription sdp) {
        CallController.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean sendRinging = CallController.getInstance().onIncomingCall(participant, callId);
                if (sendRinging) {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                PeerConnectionStream peerConnectionStream = getPeerConnection(participant);
                                if (peerConnectionStream == null) {
                                    // The stream id is null, so getPeerConnection can find this
                                    // stream only by the participant's JID. isConference false
                                    // selects the one-to-one ICE servers and XMPP signalling.
                                    ErizoController.UserStream userStream = new ErizoController.UserStream(null, participant);
                                    peerConnectionStream = new PeerConnectionStream(false, userStream);
                                    peerConnectionStreams.add(peerConnectionStream);
                                }
                                // Ringing is queued on the executor before the connection is
                                // initialised, so the caller is notified without waiting for
                                // WebRTC setup.
                                peerConnectionStream.sendRinging(callId, participant);
                                // An existing client for the same participant is reused, so a
                                // repeated offer replaces the remote description on the same
                                // connection.
                                if (peerConnectionStream.peerConnectionClient == null) {
                                    peerConnectionStream.initPeerConnection();
                                }
                                peerConnectionStream.peerConnectionClient.setRemoteDescription(sdp);
                            } catch (Exception exe) {
                                Log.exception(exe);
                            }
                        }
                    });
                } else {
                    // The busy reply is queued as its own task on the same executor instead of
                    // being sent inline.
                    CallController.getInstance().executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            XmppManager.getInstance().webRTCBusy(callId, participant);
                        }
                    });
                }
            }
        });
    }

    /**
     * The JSON payload carries "sdp", "sdpMid" and "sdpMLineIndex". Only the "sdp" field is
     * encrypted, and it is decrypted with the key for callGeneratedId, which was set by the offer.
     */
    @Override
    public void OnReceiveWebRTCCandidate(String webRTCPacket, final String participant, final String generatedId) {
        try {
            final JSONObject json = new JSONObject(webRTCPacket);
            String candidateSDP = json.getString("sdp");
            // A null callGeneratedId means the call was set up without encryption, so the
            // candidate text is used as it arrived.
            if (callGeneratedId != null){
                EncryptionController.EncryptionContent encryptionContent = EncryptionController.getInstance().getMessageKeyFromGid(callGeneratedId, participant);
                if (encryptionContent.messageKey == null) {
                    final String myPacketId = StanzaIdUtil.newStanzaId();
                    ArrayList<String> ids = new ArrayList<>();
                    ids.add(callGeneratedId);
                    XmppManager.getInstance().getSessionKey(myPacketId, ids, new XmppManager.SessionKeyCallBack() {
                        @Override
                        public void onReceiveSessionKey(GetSessionKeyEvent sessionKeysObject) {
                            if (myPacketId.equals(sessionKeysObject.getStanzaId())) {
                                // The callback runs outside the outer try block, so any JSON error
                                // raised while reading "sdp" again has to be caught here.
                                try {
                                    XmppManager.getInstance().removeSessionKeyCallback(this);
                                    HashMap<String, Boolean> results = EncryptionController.getInstance().onReceiveSessionKey(sessionKeysObject);
                                    if (results.get(callGeneratedId)) {
                                        EncryptionController.EncryptionContent newEncryptionContent = EncryptionController.getInstance().getMessageKeyFromGid(callGeneratedId, participant);
                                        // The captured JSON object is read again inside the
                                        // callback; candidateSDP from the outer scope holds the
                                        // same value.
                                        String encryptedCandidateSDP = EncryptionController.getInstance().decryptMessage(json.getString("sdp"), newEncryptionContent.messageKey);
                                        if (encryptedCandidateSDP == null || encryptedCandidateSDP.isEmpty() || encryptedCandidateSDP.equals("AES_ERROR")) {
                                            return;
                                        }
                                        respondToIncomingCandidate(participant, json, encryptedCandidateSDP);
                                    }
                                } catch (JSONException exe) {
                                    Log.exception(exe);
                                }
                            }
                        }
                    });
                }else{
                    String encryptedCandidateSDP = EncryptionController.getInstance().decryptMessage(json.getString("sdp"), encryptionContent.messageKey);
                    if (encryptedCandidateSDP == null || encryptedCandidateSDP.isEmpty() || encryptedCandidateSDP.equals("AES_ERROR")) {
                        return;
                    }
                    respondToIncomingCandidate(participant, json, encryptedCandidateSDP);
                }
            }else{
                // Plaintext candidates are rejected by the same null, empty and "AES_ERROR" checks
                // as decrypted ones.
                if (candidateSDP == null || candidateSDP.isEmpty() || candidateSDP.equals("AES_ERROR")) {
                    return;
                }
                respondToIncomingCandidate(participant, json, candidateSDP);
            }
        } catch (Exception exe) {
            Log.exception(exe);
        }
    }

    /**
     * The IceCandidate is built on the calling thread, so a bad sdpMid or sdpMLineIndex is logged
     * here before any UI work. Candidates for an unknown participant are dropped silently.
     */
    private void respondToIncomingCandidate(final String participant, final JSONObject json, final String candidateSDP) {
        try {
            final IceCandidate candidate = new IceCandidate(json.getString("sdpMid"), json.getInt("sdpMLineIndex"), candidateSDP);
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    PeerConnectionStream peerConnectionStream = getPeerConnection(participant);
                    if (peerConnectionStream != null) {
                        if (peerConnectionStream.peerConnectionClient == null) {
                            Log.normal("Received ICE candidate for non-initilized peer connection.");
                            return;
                        }
                        // The candidate is applied now and also kept in receivedCandidate.
                        // setReceivedCandidate replays and clears that list once onSetSuccess
                        // reports that a description has been set.
                        peerConnectionStream.receivedCandidate.add(candidate);
                        peerConnectionStream.peerConnectionClient.addRemoteIceCandidate(candidate);
                    }
                }
            });
        } catch (JSONException exc) {
            Log.exception(exc);
        }
    }

    /**
     * CallController is told on the calling thread, while the stream is torn down on the UI
     * thread, where the other stream mutations run.
     */
    @Override
    public void OnReceiveWebRTCBusy(String participant, final String callId) {
        CallController.getInstance().onCallBusy(callId);
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                PeerConnectionStream peerConnectionStream = getPeerConnection(participant);
                if (peerConnectionStream != null) {
                    peerConnectionStream.disconnect();
                }
            }
        });
    }

    /**
     * Follows the same decryption paths as an incoming offer, but always keyed by callGeneratedId,
     * which sendOfferAction sets when this side sent the offer. With no id the answer is taken as
     * plaintext.
     */
    @Override
    public void OnReceiveWebRTCAnswer(String webRTCPacket, final String participant, final String callId, final String id) {
        if (callGeneratedId != null){
            EncryptionController.EncryptionContent encryptionContent = EncryptionController.getInstance().getMessageKeyFromGid(callGeneratedId, participant);
            if (encryptionContent.messageKey == null) {
                final String myPacketId = StanzaIdUtil.newStanzaId();
                ArrayList<String> ids = new ArrayList<>();
                ids.add(callGeneratedId);
                XmppManager.getInstance().getSessionKey(myPacketId, ids, new XmppManager.SessionKeyCallBack() {
                    @Override
                    public void onReceiveSessionKey(GetSessionKeyEvent sessionKeysObject) {
                        if (myPacketId.equals(sessionKeysObject.getStanzaId())) {
                            XmppManager.getInstance().removeSessionKeyCallback(this);
                            HashMap<String, Boolean> results = EncryptionController.getInstance().onReceiveSessionKey(sessionKeysObject);
                            if (results.get(callGeneratedId)) {
                                EncryptionController.EncryptionContent newEncryptionContent = EncryptionController.getInstance().getMessageKeyFromGid(callGeneratedId, participant);
                                String encryptedWebRTCPacket = EncryptionController.getInstance().decryptMessage(webRTCPacket, newEncryptionContent.messageKey);
                                if (encryptedWebRTCPacket == null || encryptedWebRTCPacket.isEmpty() || encryptedWebRTCPacket.equals("AES_ERROR")) {
                                    return;
                                }
                                respondToIncomingAnswer(encryptedWebRTCPacket, participant, callId);
                            }
                        }
                    }
                });
            }else{
                String encryptedWebRTCPacket = EncryptionController.getInstance().decryptMessage(webRTCPacket, encryptionContent.messageKey);
                if (encryptedWebRTCPacket == null || encryptedWebRTCPacket.isEmpty() || encryptedWebRTCPacket.equals("AES_ERROR")) {
                    return;
                }
                respondToIncomingAnswer(encryptedWebRTCPacket, participant, callId);
            }
        }else{
            if (webRTCPacket == null || webRTCPacket.isEmpty() || webRTCPacket.equals("AES_ERROR")) {
                return;
            }
            respondToIncomingAnswer(webRTCPacket, participant, callId);
        }
    }

    /**
     * The call is marked answered in CallController only after setRemoteDescription returns
     * without throwing. An answer for an unknown participant, or for a stream with no client, is
     * dropped.
     */
    private void respondToIncomingAnswer(String webRTCPacket, final String participant, final String callId) {
        final SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm("answer"), webRTCPacket);
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    PeerConnectionStream peerConnectionStream = getPeerConnection(participant);
                    if (peerConnectionStream != null) {
                        if (peerConnectionStream.peerConnectionClient == null) {
                            Log.normal("Received remote SDP for non-initialized peer connection.");
                            return;
                        }
                        peerConnectionStream.peerConnectionClient.setRemoteDescription(sdp);
                        CallController.getInstance().onCallAnswered(callId);
                    }
                } catch (Exception exe) {
                    Log.exception(exe);
                }
            }
        });
    }

    /**
     * Unlike the busy handler, this disconnects on the calling thread rather than posting to the
     * UI thread.
     */
    @Override
    public void OnReceiveWebRTCEnd(String webRTCPacket, final String participant, final String callId, String status) {
        CallController.getInstance().onCallEnded(callId, status);
        PeerConnectionStream peerConnectionStream = getPeerConnection(participant);
        if (peerConnectionStream != null){
            peerConnectionStream.disconnect();
        }
    }

    @Override
    public void OnReceiveWebRTCRinging(String participant, String callId) {
        CallController.getInstance().onCallRinging(callId);
    }

    /**
     * Hold state is only forwarded to CallController; the peer connection itself is not changed
     * here.
     */
    @Override
    public void OnReceiveWebRTCHold(String participant, String callId, boolean hold) {
        CallController.getInstance().onReceiveCallHold(callId, hold);
    }

    /**
     * Conference answers arrive as plain SDP keyed by stream id. They are applied without
     * decryption and without notifying CallController.
     */
    public void OnReceiveErizoAnswer(String webRTCPacket, final String streamId) {
        final SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm("answer"), webRTCPacket);
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    PeerConnectionStream peerConnectionStream = getPeerConnection(streamId);
                    if (peerConnectionStream != null) {
                        if (peerConnectionStream.peerConnectionClient == null) {
                            Log.normal("Received remote SDP for non-initialized peer connection.");
                            return;
                        }
                        peerConnectionStream.peerConnectionClient.setRemoteDescription(sdp);
                    }
                } catch (Exception exe) {
                    Log.exception(exe);
                }
            }
        });
    }

    /**
     * Tears down the conference stream on the UI thread; disconnect also removes it from the list.
     */
    public void OnReceiveErizoStreamRemoved(final String streamId) {
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    PeerConnectionStream peerConnectionStream = getPeerConnection(streamId);
                    if (peerConnectionStream != null) {
                        peerConnectionStream.disconnect();
                    }
                } catch (Exception exe) {
                    Log.exception(exe);
                }
            }
        });
    }

    /**
     * The lookup key is the stream id for a conference and the JID otherwise. This matches the key
     * disconnect later uses for removal. The stream's createOffer initialises a new client on the
     * UI thread before offering.
     */
    public void createOffer(boolean isConference, ErizoController.UserStream userStream) {
        PeerConnectionStream peerConnectionStream;
        if (isConference) {
            peerConnectionStream = getPeerConnection(userStream.streamId);
        } else {
            peerConnectionStream = getPeerConnection(userStream.userJid);
        }
        if (peerConnectionStream == null) {
            peerConnectionStream = new PeerConnectionStream(isConference, userStream);
            peerConnectionStreams.add(peerConnectionStream);
        }
        peerConnectionStream.createOffer();
    }

    /**
     * callGeneratedId is cleared even when no stream matches the tag, so the next call starts
     * without a stale key id.
     */
    public void endCall(String tag, String callId) {
        PeerConnectionStream peerConnectionStream = getPeerConnection(tag);
        callGeneratedId = null;
        if (peerConnectionStream != null) {
            peerConnectionStream.endCall(tag, callId);
        }
    }

    /**
     * Has no effect when no stream matches the tag, and the stream's createAnswer also has no
     * effect when its client is null.
     */
    public void answerCall(String tag) {
        PeerConnectionStream peerConnectionStream = getPeerConnection(tag);
        if (peerConnectionStream != null) {
            peerConnectionStream.createAnswer();
        }
    }

    /**
     * Wraps the checked JSONException as an unchecked RuntimeException, so callers such as
     * sendLocalAction can build JSON without try blocks.
     */
    public static void jsonPut(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Linear scan in which the first stream whose userJid or streamId equals the tag wins, so
     * either identifier finds a stream. tag must be non-null because equals is called on it.
     */
    public PeerConnectionStream getPeerConnection(String tag) {
        for (int counter = 0; counter < peerConnectionStreams.size(); counter++) {
            if (tag.equals(peerConnectionStreams.get(counter).userStream.userJid) || tag.equals(peerConnectionStreams.get(counter).userStream.streamId)) {
                return peerConnectionStreams.get(counter);
            }
        }
        return null;
    }

    /**
     * Removes only the first match and does nothing when none is found. It does not close the
     * connection; disconnect closes it before calling this.
     */
    public void removePeerConnection(String tag) {
        int connectionIndex = -1;
        for (int counter = 0; counter < peerConnectionStreams.size(); counter++) {
            if (tag.equals(peerConnectionStreams.get(counter).userStream.userJid) || tag.equals(peerConnectionStreams.get(counter).userStream.streamId)) {
                connectionIndex = counter;
                break;
            }
        }
        if (connectionIndex != -1){
            peerConnectionStreams.remove(connectionIndex);
        }
    }

    /**
     * Holds one peer connection to a single remote user or conference stream. It receives
     * ModiPeerConnectionClient events and keeps candidate queues in both directions until a
     * description has been applied.
     */
    public static class PeerConnectionStream implements ModiPeerConnectionClient.PeerConnectionEvents {
        /**
         * Shared by all streams. The first initPeerConnection creates the factory, and disconnect
         * resets this flag when the last stream in the list closes.
         */
        public static boolean factoryCreated = false;
        /**
         * Null until initPeerConnection and null again after disconnect, which is why most
         * handlers check it before use.
         */
        private ModiPeerConnectionClient peerConnectionClient = null;
        /**
         * Set only by the stream that actually created the factory; other streams leave it null.
         */
        ModiPeerConnectionClient.PeerConnectionParameters peerConnectionParameters;
        /**
         * Local candidates already serialised to JSON that have not been sent yet, because the
         * call was not yet answered or an XMPP send failed.
         */
        ArrayList<JSONObject> pendingCandidate = new ArrayList<>();
        /**
         * Remote candidates that setReceivedCandidate replays into the client after onSetSuccess.
         */
        ArrayList<IceCandidate> receivedCandidate = new ArrayList<>();

        ErizoController.UserStream userStream;
        boolean isConference;
        /**
         * Set by onSetSuccess and cleared by disconnect. sendLocalAction uses it to choose between
         * sending at once and queueing.
         */
        boolean callAnswered = false;

        public PeerConnectionStream(boolean isConference, ErizoController.UserStream userStream) {
            this.userStream = userStream;
            this.isConference = isConference;
        }

        /**
         * In the shown code this is called from UI-thread runnables. Every call builds a new
         * client, but the factory is created only while factoryCreated is false. When the
         * preference is not granted nothing is built and peerConnectionClient stays as it was.
         */
        public void initPeerConnection() {
            if (BlaBlaPreferences.getInstance().getWriteSettingsPermission()) {
                peerConnectionClient = new ModiPeerConnectionClient(this);
                if (!factoryCreated) {
                    factoryCreated = true;
                    int videoWidth = 0;
                    int videoHeight = 0;
                    peerConnectionParameters = new ModiPeerConnectionClient.PeerConnectionParameters(
                            false, false, false,
                            videoWidth, videoHeight, 0, 0, null, true,
                            false, 32, "opus", false,
                            false, true);
                    peerConnectionClient.createPeerConnectionFactory(
                            BlaBlaApplication.blablaApplication.getApplicationContext(), peerConnectionParameters, this);
                }
                // Conference streams copy the ICE servers ErizoController holds; one-to-one calls
                // use a fixed STUN and TURN pair.
                ArrayList<PeerConnection.IceServer> iceServers = new ArrayList<>();
                if (isConference) {
                    for (PeerConnection.IceServer iceServer : ErizoController.iceServers) {
                        iceServers.add(iceServer);
                    }
                } else {
                    iceServers.add(new PeerConnection.IceServer("stun:203.0.113.10:80?transport=udp",
                            "",
                            ""));
                    iceServers.add(new PeerConnection.IceServer("turn:203.0.113.10:80?transport=udp",
                            "TURN_USERNAME",
                            "TURN_PASSWORD"));
                }

                AppRTCClient.SignalingParameters signalingParameters = new AppRTCClient.SignalingParameters(
                        iceServers, true, null, null, null, null, new ArrayList<>());
                peerConnectionClient.createPeerConnection(null, null, null, signalingParameters);
            }
        }

        /**
         * Called once a local or remote description has been applied. It opens the way for direct
         * candidate sending, then flushes queued local candidates on the executor and replays
         * stored remote ones, the same in either role.
         */
        @Override
        public void onSetSuccess(final boolean isInitiator) {
            callAnswered = true;
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (isInitiator) {
                        sendPendingCandidate();
                        setReceivedCandidate();
                    } else {
                        sendPendingCandidate();
                        setReceivedCandidate();
                    }
                }
            });
        }

        /**
         * callId and contact come from CallController's current call, not from this stream's
         * userStream. With no current call the stream is torn down instead of sending anything.
         */
        @Override
        public void onLocalDescription(SessionDescription sdp, boolean isInitiator) {
            if (CallController.getInstance().currentCall == null) {
                disconnect();
            } else {
                if (isInitiator) {
                    sendOfferSdp(CallController.getInstance().currentCall.callId, sdp, CallController.getInstance().currentCall.contact);
                } else {
                    sendAnswerSdp(CallController.getInstance().currentCall.callId, sdp, CallController.getInstance().currentCall.contact);
                }
            }
        }

        /**
         * Local candidates produced when there is no current call are discarded rather than
         * queued.
         */
        @Override
        public void onIceCandidate(IceCandidate candidate) {
            if (CallController.getInstance().currentCall != null) {
                sendLocalIceCandidate(CallController.getInstance().currentCall.callId, candidate, CallController.getInstance().currentCall.contact);
            }
        }

        /**
         * ICE connectivity is what marks the call as started in CallController, not the exchange
         * of SDP.
         */
        @Override
        public void onIceConnected() {
            if (CallController.getInstance().currentCall != null) {
                CallController.getInstance().onCallStarted(CallController.getInstance().currentCall.callId);
            }
        }

        @Override
        public void onIceDisconnected() {

        }

        /**
         * Posted to the UI thread so that the client and list changes happen on the same thread as
         * the other stream handlers.
         */
        @Override
        public void onPeerConnectionClosed() {
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    disconnect();
                }
            });

        }

        @Override
        public void onPeerConnectionStatsReady(StatsReport[] reports) {
            Log.normal("onPeerConnectionStatsReady  " + reports.toString());
        }

        @Override
        public void onPeerConnectionError(String description) {

        }

        /**
         * If the client is null, it returns before clearing, so stored candidates stay queued for
         * a later replay.
         */
        public void setReceivedCandidate() {
            for (int counter = 0; counter < receivedCandidate.size(); counter++) {
                if (peerConnectionClient == null) {
                    Log.normal("Received ICE candidate for non-initilized peer connection.");
                    return;
                }
                peerConnectionClient.addRemoteIceCandidate(receivedCandidate.get(counter));
            }
            receivedCandidate.clear();
        }

        /**
         * Always initialises a fresh client before offering, so calling this again replaces any
         * existing client.
         */
        public void createOffer() {
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    PeerConnectionStream.this.initPeerConnection();
                    peerConnectionClient.createOffer();
                }
            });
        }

        /**
         * The end message goes out for one-to-one calls even when there is no client. Disconnect
         * runs only when a client exists, so a stream with a null client is left in the list.
         */
        public void endCall(final String participant, final String callId) {
            if (!isConference) {
                sendEnd(callId, participant);
            }
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (peerConnectionClient != null) {
                        Log.normal("End CALL...");
                        disconnect();
                    }
                }
            });
        }

        /**
         * Has no effect when the client is null, so the remote offer must already have initialised
         * it.
         */
        public void createAnswer() {
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (peerConnectionClient != null) {
                        Log.normal("Creating ANSWER...");
                        peerConnectionClient.createAnswer();
                    }
                }
            });
        }

        /**
         * The factory is closed only when this is the sole entry, because the size is checked
         * before removal. Example: with two streams, the first disconnect sees size 2 and keeps
         * the factory; the second sees size 1 and closes it. Removal uses the stream id for a
         * conference and the JID otherwise.
         */
        public void disconnect() {
            Log.normal("Remote end hung up; dropping PeerConnection");
            if (peerConnectionClient != null){
                peerConnectionClient.close();
                if (ModifiedWebRTCController.getInstance().peerConnectionStreams.size() == 1){
                    peerConnectionClient.closeFactory();
                    factoryCreated = false;
                }
                peerConnectionClient = null;
                callAnswered = false;
            }
            ModifiedWebRTCController.getInstance().removePeerConnection(isConference ? userStream.streamId : userStream.userJid);
        }

        /**
         * For one-to-one calls the contact's public key must be known before the offer is
         * encrypted, so a missing key is fetched first and sending resumes in the callback.
         * Conference offers go to ErizoController as plain SDP.
         */
        public void sendOfferSdp(final String callId, final SessionDescription sdp, final String participant) {
            CallController.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!isConference) {
                        Contact contact = ContactsController.getInstance().getContactFromLocalArray(participant);
                        if (contact == null || contact.publicKey == null) {
                            final String myPacketId = StanzaIdUtil.newStanzaId();
                            XmppManager.getInstance().getContactPublicKey(participant, myPacketId, new XmppManager.GetPublicKeyCallBack() {
                                @Override
                                public void OnReceiveGetPublicKey(String from, String publicKey, String packetId) {
                                    if (myPacketId.equals(packetId)) {
                                        XmppManager.getInstance().removeGetPublicKeyCallBack(this);
                                        EncryptionController.getInstance().OnReceiveGetPublicKeyEvent(from, publicKey);
                                        sendOfferAction(callId, sdp, participant);
                                    }
                                }
                            });
                        } else {
                            sendOfferAction(callId, sdp, participant);
                        }
                    } else {
                        ErizoController.getInstance().sendOffer(sdp.description, userStream.streamId);
                    }
                }
            });
        }

        /**
         * The SDP is encrypted with the participant's session key before a generated id is known.
         * A non-zero encryption state means the server must assign an id, which the callback
         * stores in callGeneratedId before sending. A zero state reuses the holder's existing id.
         * Either way, callGeneratedId ends up as the id that answers and candidates will be
         * decrypted with.
         */
        private void sendOfferAction(final String callId, final SessionDescription sdp, final String participant) {
            final EncryptionController.EncryptionContent messageKeyHolder = EncryptionController.getInstance().checkParticipantSessionKey(participant, 1, null);
            final String encryptedSDP = EncryptionController.getInstance().encryptSDP(sdp.description, messageKeyHolder.messageKey);
            int EncryptionStatus = ChatController.getInstance().getEncryptionStates(messageKeyHolder);
            if (EncryptionStatus != 0) {
                final String myPacketId = StanzaIdUtil.newStanzaId();
                XmppManager.getInstance().addGeneratedId(messageKeyHolder.myMessionKey, messageKeyHolder.jid, messageKeyHolder.sessionKey, EncryptionController.singleChat, myPacketId, 1, null, new XmppManager.SessionKeyIDCallBack() {
                    @Override
                    public void onReceiveGeneratedKey(String particapantJid, String generatedId, String packetId) {
                        if (myPacketId.equals(packetId)) {
                            callGeneratedId = generatedId;
                            XmppManager.getInstance().removeSessionKeyIDCallback(this);
                            EncryptionController.getInstance().onReceiveGeneratedKey(particapantJid, generatedId, 1, EncryptionController.broadCast, messageKeyHolder.messageKey);
                            XmppManager.getInstance().webRTCSendOffer(callId, encryptedSDP, participant, generatedId);
                        }
                    }
                });
            } else {
                callGeneratedId = messageKeyHolder.generatedID;
                XmppManager.getInstance().webRTCSendOffer(callId, encryptedSDP, participant, messageKeyHolder.generatedID);
            }
        }

        /**
         * Same key handling as sendOfferAction, but callGeneratedId is left untouched because the
         * incoming offer already set it, and no public-key check is made first.
         */
        public void sendAnswerSdp(final String callId, final SessionDescription sdp, final String participant) {
            CallController.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    final EncryptionController.EncryptionContent messageKeyHolder = EncryptionController.getInstance().checkParticipantSessionKey(participant, 1, null);
                    final String encryptedSDP = EncryptionController.getInstance().encryptSDP(sdp.description, messageKeyHolder.messageKey);
                    int EncryptionStatus = ChatController.getInstance().getEncryptionStates(messageKeyHolder);
                    if (EncryptionStatus != 0) {
                        final String myPacketId = StanzaIdUtil.newStanzaId();
                        XmppManager.getInstance().addGeneratedId(messageKeyHolder.myMessionKey, messageKeyHolder.jid, messageKeyHolder.sessionKey, EncryptionController.singleChat, myPacketId, 1, null, new XmppManager.SessionKeyIDCallBack() {
                            @Override
                            public void onReceiveGeneratedKey(String particapantJid, String generatedId, String packetId) {
                                if (myPacketId.equals(packetId)) {
                                    XmppManager.getInstance().removeSessionKeyIDCallback(this);
                                    EncryptionController.getInstance().onReceiveGeneratedKey(particapantJid, generatedId, 1, EncryptionController.broadCast, messageKeyHolder.messageKey);
                                    XmppManager.getInstance().webRTCAnswerOffer(encryptedSDP, callId, participant, generatedId);
                                }
                            }
                        });
                    } else {
                        XmppManager.getInstance().webRTCAnswerOffer(encryptedSDP, callId, participant, messageKeyHolder.generatedID);
                    }
                }
            });
        }

        /**
         * Makes sure the contact's public key is present, fetching it if needed, before the
         * candidate is encrypted and sent. This check runs for conference streams too.
         */
        public void sendLocalIceCandidate(final String callId, final IceCandidate candidate, final String participant) {
            CallController.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    Contact contact = ContactsController.getInstance().getContactFromLocalArray(participant);
                    if (contact == null || contact.publicKey == null) {
                        final String myPacketId = StanzaIdUtil.newStanzaId();
                        XmppManager.getInstance().getContactPublicKey(participant, myPacketId, new XmppManager.GetPublicKeyCallBack() {
                            @Override
                            public void OnReceiveGetPublicKey(String from, String publicKey, String packetId) {
                                if (myPacketId.equals(packetId)) {
                                    XmppManager.getInstance().removeGetPublicKeyCallBack(this);
                                    EncryptionController.getInstance().OnReceiveGetPublicKeyEvent(from, publicKey);
                                    sendLocalAction(candidate, participant, callId);
                                }
                            }
                        });
                    } else {
                        sendLocalAction(candidate, participant, callId);
                    }
                }
            });
        }

        /**
         * Conference candidates carry plain text under "candidate" with an "a=" prefix, while
         * one-to-one candidates carry encrypted text under "sdp". Example: a candidate found
         * before onSetSuccess goes to pendingCandidate and is flushed by sendPendingCandidate;
         * after that it is sent directly and queued again only if the XMPP send reports failure.
         */
        private void sendLocalAction(final IceCandidate candidate, String participant, String callId) {
            final EncryptionController.EncryptionContent messageKeyHolder = EncryptionController.getInstance().checkParticipantSessionKey(participant, 1, null);
            JSONObject json = new JSONObject();
            jsonPut(json, "sdpMLineIndex", candidate.sdpMLineIndex);
            jsonPut(json, "sdpMid", candidate.sdpMid);
            if (isConference) {
                jsonPut(json, "candidate", "a=" + candidate.sdp);
            } else {
                String encryptedCandidateSDP = EncryptionController.getInstance().encryptSDP(candidate.sdp, messageKeyHolder.messageKey);
                jsonPut(json, "sdp", encryptedCandidateSDP);
            }
            if (callAnswered) {
                if (isConference) {
                    ErizoController.getInstance().sendCandidate(json, userStream.streamId);
                } else {
                    boolean candidateSent = XmppManager.getInstance().webRTCCandidate(json.toString(), participant, callId, messageKeyHolder.generatedID);
                    if (!candidateSent) {
                        pendingCandidate.add(json);
                    }
                }
            } else {
                pendingCandidate.add(json);
            }
        }

        /**
         * Does nothing while there is no current call, which leaves the queue intact. Conference
         * candidates are all sent and followed by an end-of-candidates marker. For one-to-one
         * calls the failures are collected into a new list that replaces the queue. Example: three
         * pending, one fails, and the queue becomes that one.
         */
        public void sendPendingCandidate() {
            CallController.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (CallController.getInstance().currentCall != null) {
                        ArrayList<JSONObject> candidates = new ArrayList<>();
                        for (int counter = 0; counter < pendingCandidate.size(); counter++) {
                            if (isConference) {
                                ErizoController.getInstance().sendCandidate(pendingCandidate.get(counter), userStream.streamId);
                            } else {
                                EncryptionController.EncryptionContent messageKeyHolder = EncryptionController.getInstance().checkParticipantSessionKey(CallController.getInstance().currentCall.contact, 1, null);
                                boolean candidateSent = XmppManager.getInstance().webRTCCandidate(pendingCandidate.get(counter).toString(), CallController.getInstance().currentCall.contact, CallController.getInstance().currentCall.callId, messageKeyHolder.generatedID);
                                if (!candidateSent) {
                                    candidates.add(pendingCandidate.get(counter));
                                }
                            }
                        }
                        if (isConference) {
                            ErizoController.getInstance().sendEndCandidate(userStream.streamId);
                        }
                        pendingCandidate = candidates;
                    }
                }
            });
        }

        /**
         * This and the helpers below each queue a single XMPP signalling message on the
         * CallController executor, so callers on the UI thread do not block on the network.
         */
        public void sendEnd(final String callId, final String participant) {
            CallController.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    XmppManager.getInstance().webRTCEndOffer(callId, participant);
                }
            });
        }

        public void sendBusy(final String callId, final String participant) {
            CallController.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    XmppManager.getInstance().webRTCBusy(callId, participant);
                }
            });
        }

        /**
         * Called from respondToIncomingOffer before the peer connection exists, so ringing does
         * not depend on WebRTC setup.
         */
        public void sendRinging(final String callId, final String participant) {
            CallController.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    XmppManager.getInstance().webRTCRinging(callId, participant);
                }
            });
        }

        /**
         * Only sends the hold flag to the peer; local media is not changed here.
         */
        public void sendHold(final String callId, final String participant, final boolean hold) {
            CallController.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    XmppManager.getInstance().webRTCHold(hold, callId, participant);
                }
            });
        }
    }

    /**
     * Holder class for lazy, thread-safe creation of the singleton on first access.
     */
    private static class Loader {
        static ModifiedWebRTCController INSTANCE = new ModifiedWebRTCController();
    }
}
