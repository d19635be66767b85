// Stand-in for pjsua2, the PJSIP SIP engine's Java binding (native), which no registry here serves:
// the library version.
package org.pjsip.pjsua2;

public class Version {
    /**
     * A fixed text here; pjsua2 gives the library's full version string.
     */
    public String getFull() {
        return "stand-in";
    }
}
