// Stand-in for pjsua2, the PJSIP SIP engine's Java binding (native), which no registry here serves:
// registration settings (there is no registrar here).
package org.pjsip.pjsua2;

public class AccountRegConfig {
    public void setRegistrarUri(String registrarUri) {
    }
}
