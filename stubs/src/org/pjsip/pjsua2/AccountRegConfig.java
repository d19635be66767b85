// Stand-in for pjsua2, the PJSIP SIP engine's Java binding (native), which no registry here serves:
// registration settings; the stand-in Account registers with the registrar named here.
package org.pjsip.pjsua2;

public class AccountRegConfig {
    String registrarUri = "";

    public void setRegistrarUri(String registrarUri) {
        this.registrarUri = registrarUri;
    }
}
