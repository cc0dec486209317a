// Replacement for the upload-service library (the served 3.3 calls its delegate with other
// arguments): one multipart POST on a background thread, retried, its result handed to the
// delegate on the main thread.
package net.gotev.uploadservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class MultipartUploadRequest {
    private final String serverUrl;
    private final UploadInfo info;
    private final Map<String, String> files = new LinkedHashMap<>();
    private final Map<String, String> parameters = new LinkedHashMap<>();
    private int maxRetries;
    private UploadStatusDelegate delegate;

    public MultipartUploadRequest(Context context, String uploadId, String serverUrl) {
        this.serverUrl = serverUrl;
        this.info = new UploadInfo(uploadId);
    }

    public MultipartUploadRequest addFileToUpload(String path, String parameterName) {
        files.put(parameterName, path);
        return this;
    }

    public MultipartUploadRequest addParameter(String paramName, String paramValue) {
        parameters.put(paramName, paramValue);
        return this;
    }

    public MultipartUploadRequest setNotificationConfig(UploadNotificationConfig config) {
        return this;
    }

    public MultipartUploadRequest setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }

    public MultipartUploadRequest setDelegate(UploadStatusDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    /**
     * Only onCompleted or onError is ever called here. The library also calls onProgress while the
     * request body is being sent.
     */
    public String startUpload() {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            IOException failure = null;
            for (int attempt = 0; attempt <= maxRetries; attempt++) {
                try {
                    final ServerResponse response = new ServerResponse(post());
                    mainThread.post(() -> delegate.onCompleted(info, response));
                    return;
                } catch (IOException e) {
                    failure = e;
                }
            }
            final IOException error = failure;
            mainThread.post(() -> delegate.onError(info, error));
        }).start();
        return info.getUploadId();
    }

    private String post() throws IOException {
        String boundary = "upload" + info.getUploadId();
        HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setChunkedStreamingMode(0);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (DataOutputStream out = new DataOutputStream(conn.getOutputStream())) {
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + parameter.getKey() + "\"\r\n\r\n");
                out.write(parameter.getValue().getBytes("UTF-8"));
                out.writeBytes("\r\n");
            }
            for (Map.Entry<String, String> file : files.entrySet()) {
                out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                        + "\"; filename=\"" + new File(file.getValue()).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                copy(new FileInputStream(file.getValue()), out);
                out.writeBytes("\r\n");
            }
            out.writeBytes("--" + boundary + "--\r\n");
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        copy(conn.getInputStream(), reply);
        return reply.toString("UTF-8");
    }

    private static void copy(InputStream in, java.io.OutputStream out) throws IOException {
        try (InputStream source = in) {
            byte[] buffer = new byte[8192];
            for (int n; (n = source.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
