// Stand-in for pjsua2, the PJSIP SIP engine's Java binding (native), which no registry here serves:
// one set of credentials (there is no registrar to send them to).
package org.pjsip.pjsua2;

public class AuthCredInfo {
    /**
     * Drops all five arguments, which pjsua2 keeps for authenticating.
     */
    public AuthCredInfo(String scheme, String realm, String username, int dataType, String data) {
    }
}
