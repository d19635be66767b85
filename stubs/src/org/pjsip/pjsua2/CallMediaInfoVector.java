// Stand-in for pjsua2, the PJSIP SIP engine's Java binding (native), which no registry here serves:
// the media of a call (always empty here).
package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.List;

public class CallMediaInfoVector {
    private final List<CallMediaInfo> items = new ArrayList<>();

    public int size() {
        return items.size();
    }

    public CallMediaInfo get(int index) {
        return items.get(index);
    }
}
