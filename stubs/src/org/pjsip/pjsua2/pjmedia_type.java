// Stand-in for pjsua2, the PJSIP SIP engine's Java binding (native), which no registry here serves:
// media types.
package org.pjsip.pjsua2;

/**
 * pjsua2 also has other types such as video; only audio is here.
 */
public enum pjmedia_type {
    PJMEDIA_TYPE_AUDIO
}
