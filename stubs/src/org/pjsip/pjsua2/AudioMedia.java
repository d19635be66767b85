// Stand-in for pjsua2, the PJSIP SIP engine's Java binding (native), which no registry here serves:
// an audio port; connecting ports moves no audio here.
package org.pjsip.pjsua2;

public class AudioMedia extends Media {
    public static AudioMedia typecastFromMedia(Media media) {
        return media instanceof AudioMedia ? (AudioMedia) media : null;
    }

    public void startTransmit(AudioMedia sink) throws Exception {
    }
}
