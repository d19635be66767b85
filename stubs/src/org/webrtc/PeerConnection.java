/*
 * Stand-in for org.webrtc.PeerConnection (WebRTC isn't served): only its ICE server description,
 * which the call code collects for a connection.
 */
package org.webrtc;

public class PeerConnection {

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }
}
