/*
 * Stand-in for QRCodeReaderView 1.x (com.dlazaro66.qrcodereaderview; only 2.x, with another API, is
 * served): the camera view with the 1.x members QRScanActivity calls. This host has no camera, so the
 * preview shows nothing and no frame ever reaches the listener.
 */
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class QRCodeReaderView extends SurfaceView {

    private final CameraManager cameraManager = new CameraManager();
    private OnQRCodeReadListener listener;

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);

        void cameraNotFound();

        void QRCodeNotFoundOnCamImage();
    }

    /** The preview switch; without a camera starting it tells the listener so. */
    public class CameraManager {

        public void startPreview() {
            if (listener != null) {
                listener.cameraNotFound();
            }
        }

        public void stopPreview() {
        }
    }
}
