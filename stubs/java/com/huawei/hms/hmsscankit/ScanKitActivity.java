// Stand-in for the scan kit's camera scanner screen (com.huawei.hms.hmsscankit.ScanKitActivity). The camera is a
// device that isn't here: the text "seen" comes from the intent extra EXTRA_SCAN_TEXT or the static nextScanText
// (only tests set them) and is returned at once; otherwise the screen takes it typed into a field. It goes back to
// the caller as an HmsScan under ScanUtil.RESULT with RESULT_OK; back without a code gives RESULT_CANCELED.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.huawei.hms.ml.scan.HmsScan;

public class ScanKitActivity extends Activity {

    public static final String EXTRA_SCAN_TEXT = "scan_text";

    /** Text the stand-in camera sees on its next start; consumed by that start. */
    public static volatile String nextScanText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra(EXTRA_SCAN_TEXT);
        if (text == null) {
            text = nextScanText;
        }
        nextScanText = null;
        if (text != null) {
            deliver(text);
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText input = new EditText(this);
        input.setHint("QR code text");
        Button scan = new Button(this);
        scan.setText("Scan");
        scan.setOnClickListener(v -> deliver(input.getText().toString()));
        root.addView(input);
        root.addView(scan);
        setContentView(root);
    }

    private void deliver(String text) {
        Intent data = new Intent();
        data.putExtra(ScanUtil.RESULT, new HmsScan(text, HmsScan.QRCODE_SCAN_TYPE));
        setResult(RESULT_OK, data);
        finish();
    }
}
