// Stand-in for pjsua2, the PJSIP SIP engine's Java binding (native), which no registry here serves:
// endpoint settings.
package org.pjsip.pjsua2;

public class EpConfig {
    private final UaConfig uaConfig = new UaConfig();

    public UaConfig getUaConfig() {
        return uaConfig;
    }
}
