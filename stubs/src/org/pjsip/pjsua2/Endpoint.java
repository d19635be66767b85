// Stand-in for pjsua2, the PJSIP SIP engine's Java binding (native), which no registry here serves:
// the library handle. There is no SIP stack here; the calls succeed and do nothing, and the
// account and call events come from one worker thread, as pjsua2 reports them off the caller's thread.
package org.pjsip.pjsua2;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class Endpoint {
    static final ScheduledExecutorService events = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "pjsua2-stand-in");
        t.setDaemon(true);
        return t;
    });
    private int transports;

    public void libCreate() throws Exception {
    }

    public void libInit(EpConfig config) throws Exception {
    }

    public void libStart() throws Exception {
    }

    public void libDestroy() throws Exception {
    }

    public Version libVersion() {
        return new Version();
    }

    public int transportCreate(pjsip_transport_type_e type, TransportConfig config) throws Exception {
        return transports++;
    }

    public void codecSetPriority(String codecId, short priority) throws Exception {
    }

    public AudDevManager audDevManager() {
        return new AudDevManager();
    }

    public void delete() {
    }
}
