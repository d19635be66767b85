// Stand-in for pjsua2, the PJSIP SIP engine's Java binding (native), which no registry here serves:
// SIP settings of an account.
package org.pjsip.pjsua2;

public class AccountSipConfig {
    private final AuthCredInfoVector authCreds = new AuthCredInfoVector();

    public AuthCredInfoVector getAuthCreds() {
        return authCreds;
    }
}
