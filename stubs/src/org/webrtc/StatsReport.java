/*
 * Stand-in for org.webrtc.StatsReport (WebRTC isn't served): a connection's statistics report, which
 * the call code only logs.
 */
package org.webrtc;

/**
 * Empty here; the WebRTC class carries id, type, timestamp and values.
 */
public class StatsReport {
}
