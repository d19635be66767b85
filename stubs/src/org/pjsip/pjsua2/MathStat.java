// Stand-in for pjsua2, the PJSIP SIP engine's Java binding (native), which no registry here serves:
// a running statistic.
package org.pjsip.pjsua2;

public class MathStat {
    /**
     * Both always give 0 here, where pjsua2 gives the count and mean of its samples.
     */
    public int getN() {
        return 0;
    }

    public int getMean() {
        return 0;
    }
}
