/*
 * Wraps one SIP call and forwards its state and media events to the app observer. On a media
 * change it walks the call's media slots, joins each active audio stream to the sound device, and
 * for active video with an incoming window sets the window and preview objects kept on the call.
 */
package org.pjsip.pjsua2.app;

import com.CyviTor.main.Logger;

import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.VideoPreview;
import org.pjsip.pjsua2.VideoWindow;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsua_call_media_status;

/**
 * A call of MyAccount. When its media starts, the audio is joined to the sound device and a video
 * stream gets its window (vidWin) and the camera preview (vidPrev).
 */
public class MyCall extends Call {
    public VideoWindow vidWin;
    public VideoPreview vidPrev;

    public MyCall(MyAccount acc, int call_id) {
        super(acc, call_id);
    }

    @Override
    public void onCallState(OnCallStateParam prm) {
        MyApp.observer.notifyCallState(this);
    }

    @Override
    public void onCallMediaState(OnCallMediaStateParam prm) {
        try {
            CallInfo ci = getInfo();
            for (int i = 0; i < ci.getMedia().size(); i++) {
                CallMediaInfo mi = ci.getMedia().get(i);
                // Inactive media is skipped, and earlier vidWin and vidPrev are kept.
                if (mi.getStatus() != pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE)
                    continue;
                if (mi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO) {
                    AudioMedia am = AudioMedia.typecastFromMedia(getMedia(i));
                    // Capture device into the call, then the call into playback, giving audio both
                    // ways.
                    MyApp.ep.audDevManager().getCaptureDevMedia().startTransmit(am);
                    am.startTransmit(MyApp.ep.audDevManager().getPlaybackDevMedia());
                } else if (mi.getType() == pjmedia_type.PJMEDIA_TYPE_VIDEO && mi.getVideoIncomingWindowId() >= 0) {
                    vidWin = new VideoWindow(mi.getVideoIncomingWindowId());
                    vidPrev = new VideoPreview(mi.getVideoCapDev());
                }
            }
        } catch (Exception e) {
            Logger.e(this, e);
        }
        // Reached even when reading the media failed, so the observer still hears of the change.
        MyApp.observer.notifyCallMediaState(this);
    }
}
