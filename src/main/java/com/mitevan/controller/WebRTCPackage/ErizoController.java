/*
 * Drives one Socket.IO session with a media server whose host comes from a Base64 JSON token.
 * connect opens the socket, registers the three event handlers, then sends the token. A successful
 * token acknowledgement fills the remote stream list and the static ICE server list and triggers
 * sendPublish. The publish acknowledgement sets loggedInUserStream, and a later "ready" signal for
 * that stream subscribes to every known remote stream. Offers, candidates and server answers pass
 * between this class and ModifiedWebRTCController by stream id, and all methods share the
 * singleton's socket, stream list and local stream.
 */
package com.mitevan.controller.WebRTCPackage;

import android.util.Base64;

import com.mitevan.controller.CallController;
import com.mitevan.controller.Conference.ConferenceController;
import com.mitevan.model.UserProfile;
import com.mitevan.utilities.Log;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.socketio.Acknowledge;
import com.koushikdutta.async.http.socketio.ConnectCallback;
import com.koushikdutta.async.http.socketio.EventCallback;
import com.koushikdutta.async.http.socketio.SocketIOClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.PeerConnection;

public class ErizoController {

    /**
     * Holder class: the JVM creates INSTANCE once, when getInstance first touches Loader, so the
     * singleton needs no explicit locking.
     */
    private static class Loader {
        static ErizoController INSTANCE = new ErizoController();
    }

    private ErizoController() {

    }

    public static ErizoController getInstance() {
        return Loader.INSTANCE;
    }

    /**
     * Static, and appended to by each successful token acknowledgement in sendToken.
     */
    public static ArrayList<PeerConnection.IceServer> iceServers = new ArrayList<>();

    /**
     * Null until a connect succeeds and again after disConnect; sendErizoPacket uses it directly,
     * so every send method expects a live connection.
     */
    private SocketIOClient socketIOClient;

    /**
     * Remote streams only: both sendToken and onAddStream skip the local user's own stream before
     * adding.
     */
    public ArrayList<UserStream> streams = new ArrayList<>();
    /**
     * Set from the publish acknowledgement; getStream, onAddStream and the "ready" branch compare
     * ids against it, so those paths expect publish to have completed.
     */
    public UserStream loggedInUserStream;

    public final String ERIZO_TAG = "ERIZO";

    public void connect(String encodedToken) {
        String decodedToken = decodeToken(encodedToken);
        JSONObject jsonToken = createJsonObject(decodedToken);
        final String url;
        if (getStringValueFromJson(jsonToken, "host").contains("8080")) {
            url = "http://" + getStringValueFromJson(jsonToken, "host");
        } else {
            url = "https://" + getStringValueFromJson(jsonToken, "host");
        }
        // Runs asynchronously; a connection error ends the conference instead of retrying.
        SocketIOClient.connect(AsyncHttpClient.getDefaultInstance(), url, new ConnectCallback() {
            @Override
            public void onConnectCompleted(Exception ex, SocketIOClient socket) {
                if (ex != null) {
                    Log.exception(ex);
                    ConferenceController.getInstance().end();
                } else {
                    socketIOClient = socket;
                    // Clearing here drops streams left over from an earlier session before the
                    // token reply repopulates the list.
                    streams.clear();
                    socket.on("onAddStream", onAddStream);
                    socket.on("signaling_message_erizo", onReceiveErizoSignal);
                    socket.on("onRemoveStream", onRemoveStream);
                    // Handlers are registered before the token is sent, so events the server emits
                    // in response already have listeners.
                    sendToken(jsonToken);
                }
            }
        });
    }

    /**
     * The acknowledgement array holds a status string at index 0 and, on success, a data object at
     * index 1 with "streams" and "iceServers" arrays.
     */
    public void sendToken(JSONObject jsonObject) {
        sendErizoPacket("token", jsonObject, false, new Acknowledge() {
            @Override
            public void acknowledge(JSONArray jsonArray) {
                try {
                    // only the status is logged, the rest carries ICE server credentials
                    Log.normal(ERIZO_TAG, jsonArray.optString(0));
                    // Any status other than "success", compared case-insensitively, ends the
                    // conference and skips publishing.
                    if (!jsonArray.getString(0).equalsIgnoreCase("success")) {
                        ConferenceController.getInstance().end();
                    } else {
                        JSONObject data = jsonArray.getJSONObject(1);
                        JSONArray streams = data.getJSONArray("streams");
                        // Stream parsing has its own try, so a malformed entry stops the remaining
                        // stream entries but ICE servers are still read and publish still runs.
                        try {
                            int length = streams.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject obj = streams.getJSONObject(i);
                                // The numeric id is read as a long and turned into a string, e.g.
                                // 42 becomes "42", the same form the event handlers produce, so
                                // ids compare with equals.
                                String id = String.valueOf(obj.getLong("id"));
                                String userName = obj.getString("username").replace("sf", "");
                                // Both names have every "sf" removed before comparing, so the
                                // user's own stream is not added as a remote one.
                                if (!userName.equals(UserProfile.loggedInAccount.userNumber.replace("sf", ""))) {
                                    UserStream userStream = new UserStream(id, userName);
                                    ErizoController.getInstance().streams.add(userStream);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        JSONArray iceServerJSONArray = data.getJSONArray("iceServers");
                        try {
                            int length = iceServerJSONArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject obj = iceServerJSONArray.getJSONObject(i);
                                String url    = obj.getString("url");
                                String pass   = "";
                                String user   = "";
                                // isNull is true both for a missing key and for a JSON null, and
                                // either case leaves the empty string.
                                if (!obj.isNull("credential")){
                                    pass = obj.getString("credential");
                                }
                                if (!obj.isNull("username")){
                                    user = obj.getString("username");
                                }
                                iceServers.add(new PeerConnection.IceServer(url, user, pass));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Publishing happens only after a successful token reply, which makes the
                        // publish acknowledgement, and so loggedInUserStream, depend on the token
                        // step.
                        ErizoController.getInstance().sendPublish();
                    }
                } catch (Exception ex) {
                    Log.exception(ex);
                }
            }
        });
    }

    /**
     * Asks for an audio and data stream without video; the acknowledgement's first element is the
     * id the server gives the local stream.
     */
    public void sendPublish() {
        JSONObject streamJSONObject = new JSONObject();
        try {
            streamJSONObject.put("data", true);
            streamJSONObject.put("video", false);
            streamJSONObject.put("audio", true);
            streamJSONObject.put("state", "erizo");
            streamJSONObject.put("minVideoBW", 0);
            streamJSONObject.put("minVideoBW", 0);

            sendErizoPacket("publish", streamJSONObject, true, new Acknowledge() {
                @Override
                public void acknowledge(JSONArray jsonArray) {
                    try {
                        Log.normal(ERIZO_TAG, jsonArray.toString());
                        // The local user id is the account number with its first two characters
                        // dropped.
                        ErizoController.getInstance().loggedInUserStream = new UserStream(jsonArray.getString(0), UserProfile.loggedInAccount.userNumber.substring(2));
                    } catch (Exception ex) {
                        Log.exception(ex);
                    }
                }
            });
        } catch (Exception ex) {
            Log.exception(ex);
        }
    }

    /**
     * Fire-and-forget: no acknowledgement is requested, and the server's later "started" signal
     * for that stream drives the offer.
     */
    public void sendSubscribe(UserStream userStream) {
        try {
            JSONObject streamJSONObject = new JSONObject();
            streamJSONObject.put("streamId", userStream.streamId);
            sendErizoPacket("subscribe", streamJSONObject, true, null);
        } catch (Exception ex) {
            Log.exception(ex);
        }
    }

    /**
     * Wraps the SDP as a {type:"offer", sdp} message inside {streamId, msg}, the same envelope
     * sendCandidate uses.
     */
    public void sendOffer(String offer, String streamId) {
        try {
            JSONObject offerJson = new JSONObject();
            offerJson.put("type", "offer");
            offerJson.put("sdp", offer);
            JSONObject erizoPacket = new JSONObject();
            erizoPacket.put("streamId", streamId);
            erizoPacket.put("msg", offerJson);
            sendErizoPacket("signaling_message", erizoPacket, true, null);
        } catch (Exception ex) {
            Log.exception(ex);
        }
    }

    public void sendCandidate(JSONObject candidateJSONObject, String streamId) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", "candidate");
            obj.put("candidate", candidateJSONObject);
            JSONObject erizoPacket = new JSONObject();
            erizoPacket.put("streamId", streamId);
            erizoPacket.put("msg", obj);
            sendErizoPacket("signaling_message", erizoPacket, true, null);
        } catch (Exception ex) {
            Log.exception(ex);
        }
    }

    /**
     * Signals end of candidates with sdpMLineIndex -1 and "end" as both mid and candidate; unlike
     * the other signalling sends, no trailing null is added.
     */
    public void sendEndCandidate(String streamId) {
        try {
            JSONObject obj = new JSONObject();
            JSONObject erizoPacket = new JSONObject();
            JSONObject candidate = new JSONObject();
            candidate.put("sdpMLineIndex", -1);
            candidate.put("sdpMid", "end");
            candidate.put("candidate", "end");
            obj.put("type", "candidate");
            obj.put("candidate", candidate);
            erizoPacket.put("streamId", streamId);
            erizoPacket.put("msg", obj);
            sendErizoPacket("signaling_message", erizoPacket, false, null);
        } catch (Exception ex) {
            Log.exception(ex);
        }
    }

    public void disConnect() {
        // Does nothing unless the socket and the local stream id are both set, so a session that
        // never got its publish acknowledgement keeps its socket and stream list.
        if (socketIOClient != null && loggedInUserStream != null && loggedInUserStream.streamId != null) {
            socketIOClient.disconnect();
            socketIOClient = null;
            // The local call is ended first, then each remote stream that has an id, and the list
            // is cleared last.
            ModifiedWebRTCController.getInstance().endCall(loggedInUserStream.streamId, null);
            for (UserStream user : streams) {
                if (user.streamId != null) {
                    ModifiedWebRTCController.getInstance().endCall(user.streamId, null);
                }
            }
            streams.clear();
        }
    }

    /**
     * Builds the emit arguments as [packet] or, when addNull is set, [packet, null], and uses the
     * acknowledging emit only when a callback is given.
     */
    public void sendErizoPacket(String emitMessage, JSONObject packet, boolean addNull, Acknowledge ack) {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(packet);
        if (addNull) jsonArray.put(null);
        // the token packet is not logged in full since it carries the session token
        Log.normal(ERIZO_TAG, "token".equals(emitMessage) ? emitMessage : jsonArray.toString());
        if (ack == null) {
            socketIOClient.emit(emitMessage, jsonArray);
        }else{
            socketIOClient.emit(emitMessage, jsonArray, ack);
        }
    }

    /**
     * Decodes standard Base64 and reads the bytes as UTF-8; on an encoding exception it logs and
     * returns null.
     */
    private final String decodeToken(String token) {
        String decodedToken = null;
        try {
            String base64Coded = token;
            byte[] data = Base64.decode(base64Coded.getBytes(), Base64.DEFAULT);
            decodedToken = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.normal("exc", "Failed to decode token: " + e.getMessage());
        }
        return decodedToken;
    }

    /**
     * Returns null after logging if the text is not a JSON object, including when it is null.
     */
    private final JSONObject createJsonObject(String result) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(result);
        } catch (Exception e) {
            Log.exception(e);
        }
        return obj;
    }

    /**
     * Catching Exception also covers a null obj, so a missing key or missing object both give null
     * rather than throwing.
     */
    private final String getStringValueFromJson(JSONObject obj, String key) {
        String result = null;
        try {
            result = obj.getString(key);
        } catch (Exception e) {
            Log.exception(e);
        }
        return result;
    }

    /**
     * The first element carries the stream's numeric "id" and "username". A stream whose id
     * differs from the local one is recorded and subscribed to at once. The conference is told the
     * user answered whether or not the stream is the local one.
     */
    EventCallback onAddStream = new EventCallback() {
        @Override
        public void onEvent(JSONArray jsonArray, Acknowledge acknowledge) {
            try {
                Log.normal(ERIZO_TAG, "onAddStream=> " + jsonArray.toString());
                String streamId = String.valueOf(((JSONObject) jsonArray.get(0)).getLong("id"));
                String userJid = ((JSONObject) jsonArray.get(0)).getString("username").replace("sf", "");
                if (!streamId.equals(loggedInUserStream.streamId)) {
                    UserStream newStream = new UserStream(streamId, userJid);
                    streams.add(newStream);
                    sendSubscribe(newStream);
                }
                ConferenceController.getInstance().OnReceiveConferenceAnswerEvent(userJid, CallController.getInstance().currentCall.callId, "audio");
            } catch (Exception ex) {
                Log.exception(ex);
            }
        }
    };

    /**
     * The payload's "mess" object holds the signal type. The stream is identified by a numeric
     * "streamId" when present, otherwise by the "peerId" string. Payloads without a type are
     * ignored.
     */
    EventCallback onReceiveErizoSignal = new EventCallback() {
        @Override
        public void onEvent(JSONArray jsonArray, Acknowledge acknowledge) {
            try {
                Log.normal(ERIZO_TAG, "onReceiveErizoSignal=> " + jsonArray.toString());
                JSONObject parentObject = new JSONObject(jsonArray.get(0).toString());
                JSONObject object = parentObject.getJSONObject("mess");
                if (object.has("type")) {
                    String type = object.getString("type");
                    String streamId;
                    if (parentObject.has("streamId")) {
                        streamId = String.valueOf(parentObject.getLong("streamId"));
                    } else {
                        streamId = parentObject.getString("peerId");
                    }
                    if (type.equals("started")) {
                        // "started" may refer to the local published stream or a subscribed remote
                        // one; getStream resolves either and the controller creates the offer for
                        // it.
                        ModifiedWebRTCController.getInstance().createOffer(true, getStream(streamId));
                    } else if (type.equals("answer")) {
                        ModifiedWebRTCController.getInstance().OnReceiveErizoAnswer(object.getString("sdp"), streamId);
                    } else if (type.equals("ready")) {
                        // Only the local stream's "ready" triggers subscriptions, so remote
                        // streams are subscribed once the local publish is ready.
                        if (streamId.equals(loggedInUserStream.streamId)) {
                            for (int i = 0; i < streams.size(); i++) {
                                sendSubscribe(streams.get(i));
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                Log.exception(ex);
            }
        }
    };

    EventCallback onRemoveStream = new EventCallback() {
        @Override
        public void onEvent(JSONArray jsonArray, Acknowledge acknowledge) {
            try {
                Log.normal(ERIZO_TAG, "onRemoveStream=> " + jsonArray.toString());
                JSONObject object = jsonArray.getJSONObject(0);
                // getString also accepts a numeric id and returns it as text, so it matches the
                // string ids stored in streams.
                String streamId = object.getString("id");
                ModifiedWebRTCController.getInstance().OnReceiveErizoStreamRemoved(streamId);
                // The conference is notified only for a known remote stream or the local one. The
                // WebRTC controller is told in every case before the entry is removed.
                if (getStream(streamId) != null)
                    ConferenceController.getInstance().OnReceiveConferenceMemberEndedCall(getStream(streamId).userJid, CallController.getInstance().currentCall.callId, "audio");
                removeStream(streamId);
            } catch (Exception ex) {
                Log.exception(ex);
            }
        }
    };

    /**
     * Returns loggedInUserStream for the local id, otherwise the first remote stream with a
     * matching id, or null if none matches.
     */
    public UserStream getStream(String streamId) {
        if (!streamId.equals(loggedInUserStream.streamId)) {
            for (UserStream stream : streams) {
                if (stream.streamId.equals(streamId)) {
                    return stream;
                }
            }
        } else {
            return loggedInUserStream;
        }
        return null;
    }

    /**
     * Returns the first remote stream with a matching id, or null. The list itself is not
     * modified.
     */
    public UserStream checkAndRemoveIfFound(String streamId) {
        for (UserStream stream : streams) {
            if (stream.streamId.equals(streamId)) {
                return stream;
            }
        }
        return null;
    }

    /**
     * Finds the index first and removes after the loop, so the list is not changed while being
     * iterated. An unknown id leaves it unchanged.
     */
    public void removeStream(String streamId) {
        int index = -1;
        for (int i = 0; i < streams.size(); i++) {
            if (streams.get(i).streamId.equals(streamId)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            streams.remove(index);
        }
    }

    /**
     * Pairs a server stream id with the user id it belongs to. Both fields are package-private and
     * set only by the constructor.
     */
    public static class UserStream {
        String streamId;
        String userJid;

        public UserStream(String streamId, String userJid) {
            this.streamId = streamId;
            this.userJid = userJid;
        }
    }

}
