// Stand-in for the native SIP library pjsua2 (org.pjsip.pjsua2): plain Java, only what the app calls.
package org.pjsip.pjsua2;

public class VideoPreview {
    private boolean started;

    public VideoPreview(int dev_id) {
    }

    public void start(VideoPreviewOpParam param) throws Exception {
        started = true;
    }

    public void stop() throws Exception {
        started = false;
    }
}
