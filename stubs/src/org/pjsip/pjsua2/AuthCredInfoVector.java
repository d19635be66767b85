// Stand-in for pjsua2, the PJSIP SIP engine's Java binding (native), which no registry here serves:
// a list of credentials (there is no registrar to send them to).
package org.pjsip.pjsua2;

public class AuthCredInfoVector {
    public void clear() {
    }

    /**
     * Stores nothing, unlike the pjsua2 vector, which keeps each item added.
     */
    public void add(AuthCredInfo item) {
    }
}
