/*
 * Stand-in for the barcodescanner library's ZBarScannerView (the device's camera and the ZBar
 * decoder): once its camera is started it "sees" the text of the system property camara.codigo;
 * a code it sees goes to the result handler on the main thread, as the real view does, and the
 * preview then waits for resumeCameraPreview before it reads another.
 */
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class ZBarScannerView extends FrameLayout {

    private static final long FRAME_MS = 200;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile ResultHandler handler;
    private volatile Thread frames;

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    public ZBarScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler handler) {
        this.handler = handler;
    }

    public void startCamera() {
        frames = new Thread("camara") {
            @Override
            public void run() {
                while (frames == this) {
                    final String seen = System.getProperty("camara.codigo", "");
                    final ResultHandler target = handler;
                    if (target != null && !seen.isEmpty()) {
                        handler = null;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                target.handleResult(new Result(seen));
                            }
                        });
                    }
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
    }

    public void stopCamera() {
        frames = null;
    }

    public void resumeCameraPreview(ResultHandler handler) {
        this.handler = handler;
    }
}
