/*
 * Runs the scan screen by hand. It builds the intent from system properties, sets the screen up
 * fully and prints the hint. Then, for each listed code, it shows one frame, runs the main looper,
 * and prints the hint, the latest toast and whether the screen is finishing.
 */
package com.lorvevik.qrscanchecker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.eldafen.inapp.ResourceHelper;
import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the scan screen as Android would and shows its camera the codes in -Dcodes
 * (FORMAT:text,...), with -Dcapture_type and -Dhint as the intent's extras. Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test public void start() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class)
                .putExtra("capture_type", Integer.decode(System.getProperty("capture_type", "0")))
                .putExtra("hint", System.getProperty("hint"));
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        TextView hint = activity.findViewById(ResourceHelper.getViewId("capture_top_hint"));
        System.out.println("hint: " + hint.getText());
        for (String code : System.getProperty("codes", "").split(",")) {
            // Skips empty entries, such as the single one the default empty property gives, or one
            // left by a doubled comma.
            if (code.isEmpty()) {
                continue;
            }
            // The limit of 2 keeps colons inside the text, so QR_CODE:a:b shows the text a:b. An
            // entry with no colon has no second part and throws, and an unknown format name makes
            // valueOf throw.
            String[] formatAndText = code.split(":", 2);
            Frames.show(activity, BarcodeFormat.valueOf(formatAndText[0]), formatAndText[1]);
            shadowOf(Looper.getMainLooper()).idle();
            // The toast is never reset, so a read that shows no toast prints the previous read's
            // toast again.
            System.out.println(code + " -> hint: " + hint.getText() + "; toast: "
                    + ShadowToast.getTextOfLatestToast() + "; finishing: " + activity.isFinishing());
        }
    }
}
