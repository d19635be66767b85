// Stand-in for pjsua2, the PJSIP SIP engine's Java binding (native), which no registry here serves:
// the sound device ports (there is no sound device here).
package org.pjsip.pjsua2;

/**
 * Each getter returns a new AudioMedia tied to no device; pjsua2 returns the sound device's
 * capture or playback port.
 */
public class AudDevManager {
    public AudioMedia getCaptureDevMedia() throws Exception {
        return new AudioMedia();
    }

    public AudioMedia getPlaybackDevMedia() throws Exception {
        return new AudioMedia();
    }
}
