/*
 * Streams one file to the upload server over a plain HttpURLConnection wrapped in an Observable.
 * Percentage progress goes to the same observer that later gets the result or the failure.
 */
package cn.veldera.lib.wozapi;

import android.net.Uri;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.veldera.lib.wozapi.model.FileUploadObserver;
import cn.veldera.lib.wozapi.model.UploadFileResult;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Uploads files to the preview server (setting upload.url).
 */
public class RxUploadFileClient {
    private static final int TIMEOUT_MS = 30000;

    /**
     * Sends the file's bytes, on an IO thread, as the body of POST {upload.url}?name=NAME. The
     * observer hears the sent share in onProgress, then the server's {"fileName":..} in
     * onUploadSuccess, or the failure in onUploadFail.
     */
    public void upLoadFile(File file, FileUploadObserver<UploadFileResult> observer) {
        // subscribeOn is used without observeOn, so progress and the observer's other callbacks
        // all arrive on the IO thread; a UI observer must switch threads itself.
        Observable.fromCallable(() -> upload(file, observer))
                .subscribeOn(Schedulers.io())
                .subscribe(observer);
    }

    private UploadFileResult upload(File file, FileUploadObserver<UploadFileResult> observer) throws Exception {
        String url = Uri.parse(Endpoints.get("upload.url")).buildUpon()
                .appendQueryParameter("name", file.getName()).build().toString();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            long total = file.length();
            // Fixed-length streaming sends the body without buffering the whole file, with the
            // file length as Content-Length.
            conn.setFixedLengthStreamingMode(total);

            try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                byte[] chunk = new byte[8192];
                long sent = 0;
                // Starts at -1 so the first chunk always reports, even at 0%, and each percentage
                // is reported at most once. For example, a 1 MB file in full 8 KB chunks takes 128
                // reads but gives 101 calls, 0 through 100.
                int lastProgress = -1;
                int n;
                while ((n = in.read(chunk)) != -1) {
                    out.write(chunk, 0, n);
                    sent += n;
                    // sent * 100 is computed as a long before the cast, so large files don't
                    // overflow. An empty file never enters the loop, so it reports no progress and
                    // never divides by a zero total.
                    int progress = (int) (sent * 100 / total);
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        observer.onProgress(progress);
                    }
                }
            }

            // The response is read only after try-with-resources has closed the output stream,
            // which finishes the request body.
            WozHttp answer = WozHttp.read(conn);
            if (answer.code != 200) {
                throw new IOException("上传失败: HTTP " + answer.code + " " + answer.body);
            }
            // A 200 reply without fileName, or one that is not JSON, throws and reaches the
            // observer as a failure.
            return new UploadFileResult(new JSONObject(answer.body).getString("fileName"));
        } finally {
            // disconnect runs on every path, including thrown errors, which releases the
            // connection.
            conn.disconnect();
        }
    }
}
