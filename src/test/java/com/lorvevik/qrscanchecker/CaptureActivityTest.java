/*
 * Drives the capture screen under Robolectric through its life cycle and through synthetic preview
 * frames. It then checks the hint text, toasts, played tones, vibration, torch mode and whether
 * the screen finishes. Each test builds the screen from an intent carrying a fixed hint, a capture
 * type and a demo flag. Frames are fed through the Frames helper into the camera that the screen's
 * QRCodeReaderView holds. After each read the main looper is run, so work the screen posts from
 * the frame callback is done before the assertions.
 */
package com.lorvevik.qrscanchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.eldafen.inapp.PurchaseManager;
import com.eldafen.inapp.ResourceHelper;
import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Builds an unstarted controller, so each test can either step through create, start and
     * resume itself or call setup for the whole sequence.
     */
    private ActivityController<CaptureActivity> screen(int captureType, boolean isDemo) {
        Intent intent = new Intent(app, CaptureActivity.class).putExtra("hint", "Aim at a code")
                .putExtra("capture_type", captureType).putExtra("isDemo", isDemo);
        return Robolectric.buildActivity(CaptureActivity.class, intent);
    }

    private static void read(CaptureActivity activity, BarcodeFormat format, String text) throws Exception {
        Frames.show(activity, format, text);
        // Runs whatever handling of the frame was posted to the main thread, so the assertions see
        // its results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String hint(CaptureActivity activity) {
        return ((TextView) activity.findViewById(ResourceHelper.getViewId("capture_top_hint"))).getText().toString();
    }

    private static String flashMode(CaptureActivity activity) {
        // Clicks the flashlight button once and returns the mode the camera then has, so each call
        // both toggles and reads.
        activity.findViewById(ResourceHelper.getViewId("capture_flashlight")).performClick();
        return Frames.camera(activity).getParameters().getFlashMode();
    }

    private boolean vibrating() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    @Test public void resourceHelperFindsTheAppsResourcesByName() {
        ResourceHelper.initPackageName(app);
        assertEquals(R.layout.capture, ResourceHelper.getLayoutId("capture"));
        assertEquals(R.id.capture_flashlight, ResourceHelper.getViewId("capture_flashlight"));
        assertEquals(R.string.msg_fail, ResourceHelper.getStringId("msg_fail"));
        // Names with no matching resource give -1 rather than throwing.
        assertEquals(-1, ResourceHelper.getStringId("no_such_string"));
        assertEquals(-1, ResourceHelper.getArrayId("no_such_group"));
    }

    @Test public void startShowsTheHintAndOpensTheCameraOnce() {
        ActivityController<CaptureActivity> controller = screen(0, false).create();
        // The camera is already open after create alone; the lines below check that start and
        // resume keep this same instance rather than opening another.
        Camera opened = Frames.camera(controller.get());
        controller.start().resume();
        assertEquals("Aim at a code", hint(controller.get()));
        assertSame(opened, Frames.camera(controller.get()));
        assertTrue(shadowOf(opened).isPreviewing());

        // Pausing releases the camera and clears the view's field, and resuming opens a fresh one.
        controller.pause();
        assertTrue(shadowOf(opened).isReleased());
        assertNull(Frames.camera(controller.get()));
        controller.resume();
        assertNotNull(Frames.camera(controller.get()));
    }

    @Test public void qrCodeIsShownWithBeepAndVibration() throws Exception {
        CaptureActivity activity = screen(0, false).setup().get();
        read(activity, BarcodeFormat.QR_CODE, "hello");
        assertEquals("hello", hint(activity));
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertTrue(vibrating());
    }

    @Test public void readIsSilentWhenThePreferencesSaySo() throws Exception {
        // Committed before setup, so the screen finds them already stored when it loads its
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("play_beep", false).putBoolean("vibrate", false).commit();
        CaptureActivity activity = screen(0, false).setup().get();
        read(activity, BarcodeFormat.QR_CODE, "hello");
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
        assertFalse(vibrating());
    }

    @Test public void linearBarcodeIsRejectedAndBlankFrameChangesNothing() throws Exception {
        CaptureActivity activity = screen(0, false).setup().get();
        read(activity, BarcodeFormat.EAN_13, "5901234123457");
        assertEquals("Not a QR code: 5901234123457", ShadowToast.getTextOfLatestToast());
        assertEquals("Aim at a code", hint(activity));

        ShadowToast.reset();
        // A null text gives an all-white frame that decodes to nothing. The tone count staying at
        // 1 shows that the rejected EAN-13 read still beeped, while the blank frame added no tone.
        read(activity, null, null);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test public void flashlightTogglesAndStartsOffAfterResume() {
        ActivityController<CaptureActivity> controller = screen(0, false).setup();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(controller.get()));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(controller.get()));
        // The third click leaves the torch on before pausing; the next assertion then shows that
        // resuming restarted it off, since one click turns it on again.
        flashMode(controller.get());
        controller.pause().resume();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(controller.get()));
    }

    @Test public void refusedLicenceKeepsTheScreenScanning() throws Exception {
        CaptureActivity activity = screen(CaptureActivity.CAPTURE_LICENSE, true).setup().get();
        // The toast is reset on each pass so the check sees only this read's message. After each
        // refused text, the screen must still be open and previewing.
        for (String text : new String[] {"bGljZW5jZQ==", "not base64!"}) {
            ShadowToast.reset();
            read(activity, BarcodeFormat.QR_CODE, text);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Licence not saved: "));
            assertFalse(activity.isFinishing());
            assertTrue(shadowOf(Frames.camera(activity)).isPreviewing());
        }
    }

    @Test public void demoLicenceScreenClosesWithoutExiting() {
        ActivityController<CaptureActivity> controller = screen(CaptureActivity.CAPTURE_LICENSE, true).setup();
        controller.pause().stop().destroy();
        assertTrue(controller.get().isDestroyed());
    }

    @Test public void itemCodeReachesThePurchaseManagerAndCloses() throws Exception {
        CaptureActivity activity = screen(CaptureActivity.CAPTURE_ITEM, false).setup().get();
        read(activity, BarcodeFormat.QR_CODE, "item-42");
        assertEquals("item-42", hint(activity));
        // lastLicense is static, so it holds the text from the most recent updateLicense call.
        assertEquals("item-42", PurchaseManager.lastLicense);
        assertTrue(activity.isFinishing());
    }
}
