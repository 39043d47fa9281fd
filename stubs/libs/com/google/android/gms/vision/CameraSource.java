/*
 * Stand-in for Google Play services' CameraSource (the device's camera): once started, every
 * frame it "sees" the text of the system property camara.codigo and hands it to its detector on
 * its own thread, as the real one does, until it is stopped.
 */
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraSource {

    private static final long FRAME_MS = 200;
    private final Detector<?> detector;
    private volatile Thread frames;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public CameraSource start(SurfaceHolder holder) throws IOException {
        // The holder is ignored, so no preview is drawn, unlike the real CameraSource, which shows
        // the camera's frames on it.
        frames = new Thread("camara") {
            @Override
            public void run() {
                while (frames == this) {
                    detector.receiveFrame(System.getProperty("camara.codigo", ""));
                    try {
                        Thread.sleep(FRAME_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        frames.setDaemon(true);
        frames.start();
        return this;
    }

    public void stop() {
        frames = null;
    }

    public void release() {
        stop();
    }

    public static class Builder {
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
