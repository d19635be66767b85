// Stand-in for pjsua2, the PJSIP SIP engine's Java binding (native), which no registry here serves:
// call media states.
package org.pjsip.pjsua2;

public enum pjsua_call_media_status {
    PJSUA_CALL_MEDIA_ACTIVE,
    PJSUA_CALL_MEDIA_REMOTE_HOLD
}
