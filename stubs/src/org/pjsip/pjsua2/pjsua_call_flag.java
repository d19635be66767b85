// Stand-in for pjsua2, the PJSIP SIP engine's Java binding (native), which no registry here serves:
// the call flags that callers name, with their native bit values.
package org.pjsip.pjsua2;

public enum pjsua_call_flag {
    PJSUA_CALL_UNHOLD(1);

    private final int value;

    pjsua_call_flag(int value) {
        this.value = value;
    }

    public int swigValue() {
        return value;
    }
}
