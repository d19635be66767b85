/*
 * Stand-in for the app's peer connection client, its wrapper around the WebRTC engine (missing from
 * the first commit; WebRTC isn't served, see org.webrtc): with no engine there is no connection to
 * make, so it reports through the events that the engine is not there when a connection, an offer or
 * an answer is asked for, and the rest does nothing.
 */
package com.mitevan.controller.WebRTCPackage;

import android.content.Context;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

public class ModiPeerConnectionClient {

    private static final String NO_ENGINE = "WebRTC is not available";

    private final PeerConnectionEvents events;

    public ModiPeerConnectionClient(PeerConnectionEvents events) {
        this.events = events;
    }

    public void createPeerConnectionFactory(Context context, PeerConnectionParameters parameters, PeerConnectionEvents events) {
    }

    public void createPeerConnection(Object eglContext, Object localRender, Object remoteRender,
                                     AppRTCClient.SignalingParameters signalingParameters) {
        events.onPeerConnectionError(NO_ENGINE);
    }

    public void setRemoteDescription(SessionDescription sdp) {
    }

    public void addRemoteIceCandidate(IceCandidate candidate) {
    }

    public void createOffer() {
        events.onPeerConnectionError(NO_ENGINE);
    }

    public void createAnswer() {
        events.onPeerConnectionError(NO_ENGINE);
    }

    public void close() {
    }

    public void closeFactory() {
    }

    /** The media settings of a connection: video, loopback, tracing, video size, rate, codecs, audio processing. */
    public static class PeerConnectionParameters {
        public final boolean videoCallEnabled;
        public final boolean loopback;
        public final boolean tracing;
        public final int videoWidth;
        public final int videoHeight;
        public final int videoFps;
        public final int videoStartBitrate;
        public final String videoCodec;
        public final boolean videoCodecHwAcceleration;
        public final boolean captureToTexture;
        public final int audioStartBitrate;
        public final String audioCodec;
        public final boolean noAudioProcessing;
        public final boolean aecDump;
        public final boolean useOpenSLES;

        public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean tracing, int videoWidth,
                                        int videoHeight, int videoFps, int videoStartBitrate, String videoCodec,
                                        boolean videoCodecHwAcceleration, boolean captureToTexture, int audioStartBitrate,
                                        String audioCodec, boolean noAudioProcessing, boolean aecDump, boolean useOpenSLES) {
            this.videoCallEnabled = videoCallEnabled;
            this.loopback = loopback;
            this.tracing = tracing;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoStartBitrate = videoStartBitrate;
            this.videoCodec = videoCodec;
            this.videoCodecHwAcceleration = videoCodecHwAcceleration;
            this.captureToTexture = captureToTexture;
            this.audioStartBitrate = audioStartBitrate;
            this.audioCodec = audioCodec;
            this.noAudioProcessing = noAudioProcessing;
            this.aecDump = aecDump;
            this.useOpenSLES = useOpenSLES;
        }
    }

    /** What a connection reports to the call code. */
    public interface PeerConnectionEvents {
        void onLocalDescription(SessionDescription sdp, boolean isInitiator);

        void onIceCandidate(IceCandidate candidate);

        void onIceConnected();

        void onIceDisconnected();

        void onPeerConnectionClosed();

        void onPeerConnectionStatsReady(StatsReport[] reports);

        void onPeerConnectionError(String description);

        void onSetSuccess(boolean isInitiator);
    }
}
