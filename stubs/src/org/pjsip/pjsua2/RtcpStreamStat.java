// Stand-in for pjsua2, the PJSIP SIP engine's Java binding (native), which no registry here serves:
// packet counts and jitter of one direction.
package org.pjsip.pjsua2;

public class RtcpStreamStat {
    private final MathStat jitterUsec = new MathStat();

    /**
     * Fixed at 0 here, like the loss count; pjsua2 counts them per stream.
     */
    public long getPkt() {
        return 0;
    }

    public long getLoss() {
        return 0;
    }

    public MathStat getJitterUsec() {
        return jitterUsec;
    }
}
