// Stand-in for pjsua2, the PJSIP SIP engine's Java binding (native), which no registry here serves:
// transport settings (there is no SIP stack to apply them to).
package org.pjsip.pjsua2;

public class TransportConfig {
    public void setPort(long port) {
    }
}
