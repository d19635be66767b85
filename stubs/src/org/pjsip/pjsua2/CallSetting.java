// Stand-in for pjsua2, the PJSIP SIP engine's Java binding (native), which no registry here serves:
// a call's settings; the stand-in Call reads none of them.
package org.pjsip.pjsua2;

public class CallSetting {
    public void setFlag(long flag) {
    }
}
