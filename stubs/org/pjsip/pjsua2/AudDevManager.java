// Stand-in for the native SIP library pjsua2 (org.pjsip.pjsua2): plain Java, only what the app calls.
package org.pjsip.pjsua2;

public class AudDevManager {
    private final AudioMedia playback = new AudioMedia();
    private final AudioMedia capture = new AudioMedia();

    public AudioMedia getPlaybackDevMedia() throws Exception {
        return playback;
    }

    public AudioMedia getCaptureDevMedia() throws Exception {
        return capture;
    }
}
