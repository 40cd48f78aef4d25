/*
 * Ties the camera preview of MainActivity.currentCall to a surface's lifecycle: each surface
 * change starts or stops the preview in that surface by videoPreviewActive, and destroying the
 * surface stops it. With no current call, or one whose media gave no preview, every callback
 * returns without effect.
 */
package org.pjsip.pjsua2.app;

import android.view.SurfaceHolder;

import com.CyviTor.main.Logger;

import org.pjsip.pjsua2.VideoPreviewOpParam;
import org.pjsip.pjsua2.VideoWindowHandle;

/**
 * Shows the current call's camera preview on a surface while videoPreviewActive is set.
 */
public class VideoPreviewHandler implements SurfaceHolder.Callback {
    /**
     * Read only at the next updateVideoPreview, so setting it alone changes nothing on screen.
     */
    public boolean videoPreviewActive = false;

    public void updateVideoPreview(SurfaceHolder holder) {
        MyCall call = MainActivity.currentCall;
        if (call == null || call.vidPrev == null)
            return;
        try {
            if (videoPreviewActive) {
                VideoWindowHandle handle = new VideoWindowHandle();
                handle.getHandle().setWindow(holder.getSurface());
                VideoPreviewOpParam param = new VideoPreviewOpParam();
                param.setWindow(handle);
                call.vidPrev.start(param);
            } else {
                call.vidPrev.stop();
            }
        } catch (Exception e) {
            Logger.e(this, e);
        }
    }

    /**
     * Nothing happens here; surfaceChanged follows with the size and starts the preview.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        updateVideoPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        MyCall call = MainActivity.currentCall;
        if (call == null || call.vidPrev == null)
            return;
        try {
            call.vidPrev.stop();
        } catch (Exception e) {
            Logger.e(this, e);
        }
    }
}
