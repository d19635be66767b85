// Stand-in for pjsua2, the PJSIP SIP engine's Java binding (native), which no registry here serves:
// a snapshot of a call: state, last SIP status and media (a stand-in call has none).
package org.pjsip.pjsua2;

public class CallInfo {
    private final pjsip_inv_state state;
    private final pjsip_status_code lastStatusCode;
    private final CallMediaInfoVector media = new CallMediaInfoVector();

    CallInfo(pjsip_inv_state state, pjsip_status_code lastStatusCode) {
        this.state = state;
        this.lastStatusCode = lastStatusCode;
    }

    public pjsip_inv_state getState() {
        return state;
    }

    public pjsip_status_code getLastStatusCode() {
        return lastStatusCode;
    }

    public CallMediaInfoVector getMedia() {
        return media;
    }
}
