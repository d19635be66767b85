// Stand-in for pjsua2, the PJSIP SIP engine's Java binding (native), which no registry here serves:
// statistics of a media stream (a stand-in call has no stream, so none is made).
package org.pjsip.pjsua2;

public class StreamStat {
    private final RtcpStat rtcp = new RtcpStat();
    private final JbufState jbuf = new JbufState();

    StreamStat() {
    }

    public RtcpStat getRtcp() {
        return rtcp;
    }

    public JbufState getJbuf() {
        return jbuf;
    }
}
