// Stand-in for the scan kit's entry point (com.huawei.hms.hmsscankit.ScanUtil): buildBitmap draws a real QR code
// with ZXing core; startScan opens the stand-in scanner ScanKitActivity, whose HmsScan comes back under RESULT.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.util.EnumMap;
import java.util.Map;

public class ScanUtil {

    /** Result-intent key of the scanned HmsScan. */
    public static final String RESULT = "SCAN_RESULT";

    /**
     * The options argument is never read, unlike the scan kit, where it limits which code types
     * the scanner recognises.
     */
    public static void startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        // The stand-in scanner reads QR codes only, the one type the app asks for.
        activity.startActivityForResult(new Intent(activity, ScanKitActivity.class), requestCode);
    }

    public static Bitmap buildBitmap(String content, int type, int width, int height, HmsBuildBitmapOption option)
            throws WriterException {
        if (type != HmsScan.QRCODE_SCAN_TYPE) {
            throw new IllegalArgumentException("unsupported code type " + type);
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        if (option != null) {
            hints.put(EncodeHintType.MARGIN, option.bitmapMargin);
        }
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The code is always black on white, while the scan kit's option can also set both
                // colours.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
