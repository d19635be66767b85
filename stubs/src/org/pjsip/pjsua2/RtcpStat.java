// Stand-in for pjsua2, the PJSIP SIP engine's Java binding (native), which no registry here serves:
// RTCP statistics of a stream, per direction.
package org.pjsip.pjsua2;

public class RtcpStat {
    private final RtcpStreamStat rxStat = new RtcpStreamStat();
    private final RtcpStreamStat txStat = new RtcpStreamStat();

    public RtcpStreamStat getRxStat() {
        return rxStat;
    }

    public RtcpStreamStat getTxStat() {
        return txStat;
    }
}
