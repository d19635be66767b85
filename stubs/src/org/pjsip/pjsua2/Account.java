// Stand-in for pjsua2, the PJSIP SIP engine's Java binding (native), which no registry here serves:
// a SIP account, subclassed by the app. No network here: create() with a registrar address reports,
// on the worker thread, a registration answered 200 OK for 300 seconds; with none it doesn't register.
package org.pjsip.pjsua2;

import java.util.concurrent.atomic.AtomicInteger;

public class Account {
    private static final AtomicInteger nextId = new AtomicInteger();
    private int id = -1;

    public void create(AccountConfig config) throws Exception {
        id = nextId.getAndIncrement();
        if (!config.getRegConfig().registrarUri.isEmpty()) {
            Endpoint.events.execute(() -> onRegState(new OnRegStateParam(pjsip_status_code.PJSIP_SC_OK, "OK", 300)));
        }
    }

    public int getId() {
        return id;
    }

    /**
     * The body is empty here; in pjsua2, delete() frees the account's native object.
     */
    public void delete() {
    }

    public void onRegState(OnRegStateParam prm) {
    }
}
