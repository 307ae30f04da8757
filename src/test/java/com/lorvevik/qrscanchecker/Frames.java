/*
 * Builds a synthetic preview frame for the screen's camera. The text is encoded at the preview
 * size, drawn into the luminance plane of an NV21 buffer, and passed to the preview callback the
 * view registered.
 */
package com.lorvevik.qrscanchecker;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.eldafen.inapp.ResourceHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

/** Shows the screen's camera one NV21 preview frame; a null text gives a frame with no code. */
final class Frames {
    static Camera camera(CaptureActivity activity) {
        // Reads the package-private camera field, which is null while the view's camera is
        // stopped.
        return ((QRCodeReaderView) activity.findViewById(ResourceHelper.getViewId("capture_preview_view"))).camera;
    }

    static void show(CaptureActivity activity, BarcodeFormat format, String text) throws Exception {
        Camera camera = camera(activity);
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = text == null ? null
                : new MultiFormatWriter().encode(text, format, size.width, size.height);
        // NV21 holds a full luminance plane plus half as many chroma bytes, so a 640 by 480
        // preview gives 307200 + 153600 = 460800 bytes. Only the luminance plane is written; the
        // chroma bytes stay 0 and the luminance source does not read them.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules become 0 and everything else 255, so a null code gives a uniformly
                // white frame.
                frame[y * size.width + x] = code != null && code.get(x, y) ? 0 : (byte) 255;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }
}
