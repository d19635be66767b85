// Stand-in for pjsua2, the PJSIP SIP engine's Java binding (native), which no registry here serves:
// a SIP account, subclassed by the app. There is no registrar here: create() reports,
// on the worker thread, a registration answered 480 Temporarily Unavailable.
package org.pjsip.pjsua2;

import java.util.concurrent.atomic.AtomicInteger;

public class Account {
    private static final AtomicInteger nextId = new AtomicInteger();
    private int id = -1;

    public void create(AccountConfig config) throws Exception {
        id = nextId.getAndIncrement();
        Endpoint.events.execute(() -> onRegState(new OnRegStateParam(
                pjsip_status_code.PJSIP_SC_TEMPORARILY_UNAVAILABLE, "Temporarily Unavailable", 0)));
    }

    public int getId() {
        return id;
    }

    public void delete() {
    }

    public void onRegState(OnRegStateParam prm) {
    }
}
