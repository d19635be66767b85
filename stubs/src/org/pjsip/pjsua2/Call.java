// Stand-in for pjsua2, the PJSIP SIP engine's Java binding (native), which no registry here serves:
// a call, subclassed by the app. There is no SIP server here, so a call can't connect:
// makeCall gives it an id and then reports, on the worker thread, DISCONNECTED with
// 480 Temporarily Unavailable. It never has media; hold, re-invite, DTMF and hang-up do nothing.
package org.pjsip.pjsua2;

import java.util.concurrent.atomic.AtomicInteger;

public class Call {
    private static final AtomicInteger nextId = new AtomicInteger();
    private final Account account;
    private int id;
    private pjsip_inv_state state;
    private pjsip_status_code lastStatusCode;

    public Call(Account account, int callId) {
        this.account = account;
        this.id = callId;
    }

    public void makeCall(String destUri, CallOpParam prm) throws Exception {
        if (account == null || account.getId() < 0) {
            throw new Exception("makeCall: no account");
        }
        id = nextId.getAndIncrement();
        state = pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
        lastStatusCode = pjsip_status_code.PJSIP_SC_TEMPORARILY_UNAVAILABLE;
        Endpoint.events.execute(() -> onCallState(new OnCallStateParam()));
    }

    public CallInfo getInfo() throws Exception {
        if (state == null) {
            throw new Exception("getInfo: the call was not made");
        }
        return new CallInfo(state, lastStatusCode);
    }

    public int getId() {
        return id;
    }

    public Media getMedia(long index) {
        return null;
    }

    public StreamStat getStreamStat(long index) throws Exception {
        throw new Exception("getStreamStat: the call has no media stream");
    }

    public void hangup(CallOpParam prm) throws Exception {
    }

    public void setHold(CallOpParam prm) throws Exception {
    }

    public void reinvite(CallOpParam prm) throws Exception {
    }

    public void dialDtmf(String digits) throws Exception {
    }

    public void delete() {
    }

    public void onCallState(OnCallStateParam prm) {
    }

    public void onCallMediaState(OnCallMediaStateParam prm) {
    }
}
