/*
 * Runs a camera scanner screen whose handling of a decoded code depends on the "capture_type"
 * intent extra. onCreate sets ResourceHelper's package and builds the reader view, flashlight
 * button and optional hint. onResume and onPause start and stop the camera and beep manager. Reads
 * in one-dimensional barcode formats are rejected. For other reads, license captures base64-decode
 * the text and write it through a reflected ProductLicense.write2File, item captures pass it to a
 * reflected PurchaseManager.updateLicense, and any other type only shows it. onDestroy ends the
 * process when a non-demo license capture finishes without success.
 */
package com.lorvevik.qrscanchecker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.eldafen.inapp.ResourceHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;

import java.lang.reflect.Method;

public class CaptureActivity extends Activity implements
        QRCodeReaderView.OnQRCodeReadListener, View.OnClickListener {
    private BeepManager beepManager;
    private QRCodeReaderView qrCodeReaderView;
    /**
     * onPause resets this to false after stopping the camera, so the next tap asks to enable the
     * torch.
     */
    private boolean isFlashlightOpen;

    public String strResult = null;
    /**
     * Set only after a license write succeeds; onDestroy reads it to decide whether to exit.
     */
    public boolean isCaptured = false;

    public static final int CAPTURE_LICENSE = 0x55;
    public static final int CAPTURE_ITEM = 0x56;
    /**
     * Stays 0 when the extra is absent, which leads to the display-only branch in onQRCodeRead.
     */
    public int capture_type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before every ResourceHelper lookup below, or the layout and view IDs resolve
        // against the default package.
        ResourceHelper.initPackageName(this);
        setContentView(ResourceHelper.getLayoutId("capture"));
        this.beepManager = new BeepManager(this);

        Intent intent = getIntent();
        this.capture_type = intent.getIntExtra("capture_type", 0);

        initQRCodeReaderView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (qrCodeReaderView != null) {
            qrCodeReaderView.startCamera();
        }

        // Re-reads beep settings each time the screen returns to the foreground.
        this.beepManager.updatePrefs();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (qrCodeReaderView != null) {
            qrCodeReaderView.stopCamera();
            isFlashlightOpen = false;
        }

        this.beepManager.close();
    }

    protected void onDestroy() {
        if (this.capture_type == CAPTURE_LICENSE && !this.isCaptured) {
            Intent intent = getIntent();
            boolean isDemo = intent.getBooleanExtra("isDemo", false);
            if (!isDemo) {
                // without demo mode, the app needs license to work
                // exit the app, if there is no license
                this.finishAffinity();
                // The process ends here, so super.onDestroy below is not reached on this path.
                System.exit(0);
            }
        }
        super.onDestroy();
    }

    @Override public void onQRCodeRead(Result rawResult) {
        this.beepManager.playBeepSoundAndVibrate();

        // ResultParser turns the raw result into a typed parsed result; its toString text is what
        // every branch below uses.
        this.strResult = ResultParser.parseResult(rawResult).toString();

        TextView mResultView = findViewById(ResourceHelper.getViewId("capture_top_hint"));

        // These formats are one-dimensional barcodes; they only produce a toast, and the scanner
        // keeps running for another read.
        if (rawResult.getBarcodeFormat() == BarcodeFormat.UPC_A || // 条形码  UPC-A 码
                rawResult.getBarcodeFormat() == BarcodeFormat.UPC_E || // UPC-E 码
                rawResult.getBarcodeFormat() == BarcodeFormat.EAN_13 || // EAN-13 码
                rawResult.getBarcodeFormat() == BarcodeFormat.EAN_8 || // EAN-8 码
                rawResult.getBarcodeFormat() == BarcodeFormat.CODABAR || // CODABAR 码
                rawResult.getBarcodeFormat() == BarcodeFormat.CODE_39 || // CODE-39 码
                rawResult.getBarcodeFormat() == BarcodeFormat.CODE_93 || // CODE-93 码
                rawResult.getBarcodeFormat() == BarcodeFormat.CODE_128 || // CODE-128 码
                rawResult.getBarcodeFormat() == BarcodeFormat.ITF || // ITF （≤2-位） 码
                rawResult.getBarcodeFormat() == BarcodeFormat.RSS_14 || // 条形码  RSS 码
                rawResult.getBarcodeFormat() == BarcodeFormat.RSS_EXPANDED) // RSS-Expanded 码
        {
            Toast.makeText(this,
                getString(ResourceHelper.getStringId("msg_fail")) + " " + rawResult.getText(),
                Toast.LENGTH_LONG).show();
        } else {
            if (this.capture_type == CAPTURE_LICENSE) {
                boolean result_write_file = false;
                try {
                    Class PL_Class = Class.forName("com.lorvevik.license.ProductLicense");
                    Method writeMethod = PL_Class.getMethod("write2File", new Class[]{byte[].class});
                    // An invalid base64 string makes decode throw IllegalArgumentException, which
                    // the generic catch reports.
                    byte[] license_data = Base64.decode(strResult, Base64.DEFAULT);
                    // Invoked with a null receiver, so write2File must be static; a false result
                    // is turned into an exception to reuse the failure toast.
                    result_write_file = (Boolean) writeMethod.invoke(null, new Object[] { license_data });
                    if (!result_write_file) {
                        throw new Exception();
                    }
                } catch (ClassNotFoundException e1) {
                    Toast.makeText(this,
                            getString(ResourceHelper.getStringId("qr_file_fail")) + e1.toString(),
                            Toast.LENGTH_LONG).show();
                    // Returning leaves the screen open with isCaptured still false, so the user
                    // can scan again.
                    return;
                } catch (Exception e) {
                    Toast.makeText(this,
                            getString(ResourceHelper.getStringId("qr_file_fail")) + e.toString(),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                Toast.makeText(this,
                        getString(ResourceHelper.getStringId("qr_file_success")),
                        Toast.LENGTH_LONG).show();
                // Must be set before finish so onDestroy does not exit the process.
                this.isCaptured = true;
                finish();
            } else if (this.capture_type == CAPTURE_ITEM) {
                mResultView.setText(strResult);
                try {
                    Class PM_Class = Class.forName("com.eldafen.inapp.PurchaseManager");
                    Method updateMethod = PM_Class.getMethod("updateLicense", new Class[]{String.class});
                    // Static call with the scanned text; an exception thrown inside updateLicense
                    // arrives wrapped and is reported by the catch below.
                    updateMethod.invoke(null, new Object[] { strResult });
                } catch (Exception e) {
                    Toast.makeText(this,
                    getString(ResourceHelper.getStringId("qr_file_fail")) + e.toString(),
                        Toast.LENGTH_LONG).show();
                    return;
                }

                finish();
            } else {
                // For any other capture type the text is only shown, and the screen stays open.
                mResultView.setText(strResult);
            }
        }
    }

    private void initQRCodeReaderView() {
        qrCodeReaderView = findViewById(ResourceHelper.getViewId("capture_preview_view"));

        // Autofocus is triggered every 1000 ms.
        qrCodeReaderView.setAutofocusInterval(1000L);
        qrCodeReaderView.setOnQRCodeReadListener(this);
        qrCodeReaderView.setBackCamera();

        /**
         * 开始预览
         */
        qrCodeReaderView.startCamera();

        findViewById(ResourceHelper.getViewId("capture_flashlight")).setOnClickListener(this);

        Intent intent = getIntent();
        String hint = intent.getStringExtra("hint");
        // Without a hint extra, the layout's own hint text remains.
        if(hint != null) {
            TextView mHintView = findViewById(ResourceHelper.getViewId("capture_top_hint"));
            mHintView.setText(hint);
        }
    }

    @Override public void onClick(View v) {

        // The ID is resolved by name on each click and compared with the clicked view's ID.
        if (v.getId() == ResourceHelper.getViewId("capture_flashlight")) {

            if (isFlashlightOpen) {
                qrCodeReaderView.setTorchEnabled(false);
                isFlashlightOpen = false;
            } else {
                /**
                 * 设置闪光灯   参数为 true 或者 false
                 */
                qrCodeReaderView.setTorchEnabled(true);
                isFlashlightOpen = true;
            }
        }
    }
}
