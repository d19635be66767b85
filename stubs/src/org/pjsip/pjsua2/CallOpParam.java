// Stand-in for pjsua2, the PJSIP SIP engine's Java binding (native), which no registry here serves:
// call operation options (the stand-in Call does not read them).
package org.pjsip.pjsua2;

public class CallOpParam {
    public CallOpParam() {
    }

    public CallOpParam(boolean useDefaultCallSetting) {
    }

    public void setStatusCode(pjsip_status_code statusCode) {
    }
}
