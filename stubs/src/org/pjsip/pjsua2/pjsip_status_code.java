// Stand-in for pjsua2, the PJSIP SIP engine's Java binding (native), which no registry here serves:
// the SIP status codes that callers name and the stand-in answers. pjsua2 gives them as constant objects
// compared with == and printed by name; an enum does the same.
package org.pjsip.pjsua2;

/**
 * pjsua2's codes carry their SIP number through swigValue; these carry none.
 */
public enum pjsip_status_code {
    PJSIP_SC_TRYING,
    PJSIP_SC_RINGING,
    PJSIP_SC_OK,
    PJSIP_SC_UNAUTHORIZED,
    PJSIP_SC_FORBIDDEN,
    PJSIP_SC_TEMPORARILY_UNAVAILABLE,
    PJSIP_SC_ADDRESS_INCOMPLETE,
    PJSIP_SC_BUSY_HERE,
    PJSIP_SC_INTERNAL_SERVER_ERROR,
    PJSIP_SC_BAD_GATEWAY,
    PJSIP_SC_DECLINE
}
