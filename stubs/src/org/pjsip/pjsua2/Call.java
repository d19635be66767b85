// Stand-in for pjsua2, the PJSIP SIP engine's Java binding (native), which no registry here serves:
// a call, subclassed by the app. No network and no audio here: makeCall on a registered account
// reports, on the worker thread, CALLING (100 Trying) and EARLY (180 Ringing), then CONFIRMED
// (200 OK) a second later, as if the far end answered; hangup reports DISCONNECTED with the
// hang-up's status code. It never has media; hold, re-invite and DTMF do nothing.
package org.pjsip.pjsua2;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class Call {
    private static final AtomicInteger nextId = new AtomicInteger();
    private static final long ANSWER_AFTER_MS = 1000;
    private final Account account;
    private int id;
    // Changed on the worker thread only, where the app's callbacks read it through getInfo().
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
        Endpoint.events.execute(() -> {
            report(pjsip_inv_state.PJSIP_INV_STATE_CALLING, pjsip_status_code.PJSIP_SC_TRYING);
            report(pjsip_inv_state.PJSIP_INV_STATE_EARLY, pjsip_status_code.PJSIP_SC_RINGING);
        });
        Endpoint.events.schedule(() -> report(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, pjsip_status_code.PJSIP_SC_OK),
                ANSWER_AFTER_MS, TimeUnit.MILLISECONDS);
    }

    /** Moves the call to this state and tells the app, unless it is already disconnected. */
    private void report(pjsip_inv_state next, pjsip_status_code code) {
        if (state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            return;
        }
        state = next;
        lastStatusCode = code == null ? lastStatusCode : code;
        onCallState(new OnCallStateParam());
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

    /**
     * Always null here; pjsua2 gives the call's media at this index once the call has some.
     */
    public Media getMedia(long index) {
        return null;
    }

    public StreamStat getStreamStat(long index) throws Exception {
        throw new Exception("getStreamStat: the call has no media stream");
    }

    public void hangup(CallOpParam prm) throws Exception {
        if (id < 0) {
            throw new Exception("hangup: the call was not made");
        }
        Endpoint.events.execute(() -> report(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, prm.statusCode));
    }

    public void setHold(CallOpParam prm) throws Exception {
    }

    public void reinvite(CallOpParam prm) throws Exception {
    }

    public void dialDtmf(String digits) throws Exception {
    }

    /**
     * Empty here; in pjsua2 it frees the native call object.
     */
    public void delete() {
    }

    public void onCallState(OnCallStateParam prm) {
    }

    /**
     * Never called in this stub; pjsua2 calls it when the call's media state changes.
     */
    public void onCallMediaState(OnCallMediaStateParam prm) {
    }
}
