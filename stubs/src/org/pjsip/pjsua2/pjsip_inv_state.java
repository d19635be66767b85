// Stand-in for pjsua2, the PJSIP SIP engine's Java binding (native), which no registry here serves:
// call (INVITE session) states. pjsua2 gives them as constant objects
// compared with ==; an enum does the same.
package org.pjsip.pjsua2;

/**
 * pjsua2 also has NULL, INCOMING and CONNECTING states, which this enum lacks.
 */
public enum pjsip_inv_state {
    PJSIP_INV_STATE_CALLING,
    PJSIP_INV_STATE_EARLY,
    PJSIP_INV_STATE_CONFIRMED,
    PJSIP_INV_STATE_DISCONNECTED
}
