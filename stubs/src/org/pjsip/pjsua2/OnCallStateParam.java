// Stand-in for pjsua2, the PJSIP SIP engine's Java binding (native), which no registry here serves:
// the argument of Call.onCallState.
package org.pjsip.pjsua2;

public class OnCallStateParam {
}
