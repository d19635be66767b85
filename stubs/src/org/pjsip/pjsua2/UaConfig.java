// Stand-in for pjsua2, the PJSIP SIP engine's Java binding (native), which no registry here serves:
// user-agent settings (there is no SIP stack to apply them to).
package org.pjsip.pjsua2;

public class UaConfig {
    public void setUserAgent(String userAgent) {
    }

    public void setStunServer(StringVector stunServer) {
    }

    public void setThreadCnt(long threadCnt) {
    }

    public void setMainThreadOnly(boolean mainThreadOnly) {
    }
}
