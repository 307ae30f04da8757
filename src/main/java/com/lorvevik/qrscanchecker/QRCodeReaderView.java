/*
 * Runs a camera preview on this surface and tries to decode every preview frame. startCamera opens
 * the camera chosen by setBackCamera, records its preview size, and starts both the frame callback
 * and a self-reposting autofocus loop; stopCamera undoes all of it. Each frame is decoded in full
 * by one reused MultiFormatReader, and only successful reads reach the listener. The interval
 * should be set before startCamera, because the first autofocus is posted with the interval
 * current at that moment.
 */
package com.lorvevik.qrscanchecker;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * Camera preview that decodes each frame with ZXing and hands what it reads to a listener.
 */
public class QRCodeReaderView extends SurfaceView implements Camera.PreviewCallback {

    public interface OnQRCodeReadListener {
        void onQRCodeRead(Result result);
    }

    private final MultiFormatReader reader = new MultiFormatReader();
    private OnQRCodeReadListener listener;
    private int cameraId;
    private long autofocusInterval;
    private Camera.Size previewSize;
    Camera camera;

    /**
     * Reposts itself after each focus request, so focusing repeats every autofocusInterval ms
     * until stopCamera removes it. With the field's default of 0, it reruns on each pass of the
     * message queue.
     */
    private final Runnable autofocus = new Runnable() {
        @Override public void run() {
            camera.autoFocus(null);
            postDelayed(this, autofocusInterval);
        }
    };

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutofocusInterval(long autofocusInterval) {
        this.autofocusInterval = autofocusInterval;
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the first back-facing camera found; if there is none, the id stays 0.
     */
    public void setBackCamera() {
        cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                return;
            }
        }
    }

    public void startCamera() {
        // A second call while the camera is open does nothing, so the same Camera stays in use.
        if (camera != null) {
            return;
        }
        camera = Camera.open(cameraId);
        // Read once here, and every later frame is decoded with this width and height.
        previewSize = camera.getParameters().getPreviewSize();
        try {
            camera.setPreviewDisplay(getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
        postDelayed(autofocus, autofocusInterval);
    }

    public void stopCamera() {
        if (camera == null) {
            return;
        }
        // Removing the loop first keeps it from calling autoFocus on a released camera.
        removeCallbacks(autofocus);
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    public void setTorchEnabled(boolean enabled) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(enabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    @Override public void onPreviewFrame(byte[] data, Camera camera) {
        // Treats the first width times height bytes as luminance, with the crop set to the whole
        // frame and no mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width,
                previewSize.height, 0, 0, previewSize.width, previewSize.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            if (listener != null) {
                listener.onQRCodeRead(result);
            }
        } catch (NotFoundException e) {
            // no code in this frame
        } finally {
            // Resets the reader after every attempt, whether a code was found or not.
            reader.reset();
        }
    }
}
