// Stand-in for pjsua2, the PJSIP SIP engine's Java binding (native), which no registry here serves:
// a registration result: SIP code and reason, status (0: a response came),
// and the granted expiration.
package org.pjsip.pjsua2;

public class OnRegStateParam {
    private final pjsip_status_code code;
    private final String reason;
    private final long expiration;

    OnRegStateParam(pjsip_status_code code, String reason, long expiration) {
        this.code = code;
        this.reason = reason;
        this.expiration = expiration;
    }

    public pjsip_status_code getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }

    public long getExpiration() {
        return expiration;
    }

    /**
     * Always 0 here; pjsua2 gives a nonzero status when no response was received.
     */
    public int getStatus() {
        return 0;
    }
}
