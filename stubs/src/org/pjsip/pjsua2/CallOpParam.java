// Stand-in for pjsua2, the PJSIP SIP engine's Java binding (native), which no registry here serves:
// call operation options; the stand-in Call reads only the status code of a hang-up.
package org.pjsip.pjsua2;

public class CallOpParam {
    pjsip_status_code statusCode;
    private final CallSetting opt = new CallSetting();

    public CallOpParam() {
    }

    /**
     * The flag is ignored; in pjsua2, true fills opt with the default call settings.
     */
    public CallOpParam(boolean useDefaultCallSetting) {
    }

    public CallSetting getOpt() {
        return opt;
    }

    public void setStatusCode(pjsip_status_code statusCode) {
        this.statusCode = statusCode;
    }
}
