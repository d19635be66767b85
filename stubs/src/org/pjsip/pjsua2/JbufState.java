// Stand-in for pjsua2, the PJSIP SIP engine's Java binding (native), which no registry here serves:
// jitter-buffer state.
package org.pjsip.pjsua2;

public class JbufState {
    /**
     * Always 0 here; pjsua2 gives the device delay.
     */
    public long getDevDelayMsec() {
        return 0;
    }
}
