// Stand-in for pjsua2, the PJSIP SIP engine's Java binding (native), which no registry here serves:
// NAT traversal (ICE/TURN) settings (there is no SIP stack to apply them to).
package org.pjsip.pjsua2;

/**
 * Every setter here drops its argument; pjsua2's AccountNatConfig stores each value in its
 * matching field.
 */
public class AccountNatConfig {
    public void setIceEnabled(boolean iceEnabled) {
    }

    public void setTurnEnabled(boolean turnEnabled) {
    }

    public void setTurnServer(String turnServer) {
    }

    public void setTurnUserName(String turnUserName) {
    }

    public void setTurnPassword(String turnPassword) {
    }
}
