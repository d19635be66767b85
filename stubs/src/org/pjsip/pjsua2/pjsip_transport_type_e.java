// Stand-in for pjsua2, the PJSIP SIP engine's Java binding (native), which no registry here serves:
// transport types.
package org.pjsip.pjsua2;

public enum pjsip_transport_type_e {
    PJSIP_TRANSPORT_TCP,
    PJSIP_TRANSPORT_TLS
}
