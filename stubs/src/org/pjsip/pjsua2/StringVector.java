// Stand-in for pjsua2, the PJSIP SIP engine's Java binding (native), which no registry here serves:
// a list of strings (there is no SIP stack to read it).
package org.pjsip.pjsua2;

public class StringVector {
    public void add(String item) {
    }
}
