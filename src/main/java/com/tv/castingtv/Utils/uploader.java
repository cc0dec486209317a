/*
 * Builds the multipart/form-data body by hand and streams it in chunks. The body is one part
 * headed with the file's name and type video/mp4, followed by the raw bytes and then the closing
 * boundary. uploadVideo drives the request, and copy moves bytes both for the upload and for
 * reading the reply.
 */
package com.tv.castingtv.Utils;

import com.tv.castingtv.Config.Config;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a video to Config.FILE_UPLOAD_URL as the multipart field "myFile".
 */
public class uploader {
    /**
     * Opens and closes the single part of the body.
     */
    private static final String BOUNDARY = "castingtvUpload";

    /**
     * Returns the server's reply body, "1" for a stored file; a failed request returns its error
     * text instead.
     */
    public String uploadVideo(String file) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(Config.FILE_UPLOAD_URL).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // A chunk length of 0 picks the default size, so the body is sent as it is written
            // instead of the whole video being buffered first.
            conn.setChunkedStreamingMode(0);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            try (DataOutputStream out = new DataOutputStream(conn.getOutputStream())) {
                out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"myFile\"; filename=\""
                        + new File(file).getName() + "\"\r\nContent-Type: video/mp4\r\n\r\n");
                copy(new FileInputStream(file), out);
                // The closing delimiter ends the form, and closing the stream completes the
                // request body before the reply is read.
                out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            copy(conn.getInputStream(), reply);
            return reply.toString("UTF-8");
        } catch (IOException e) {
            // A missing file, a failed connection and an error status all land here, so the
            // returned text is the exception's description, never "1".
            return e.toString();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // The source is closed when copying ends, even if it fails, while out is left for the
        // caller to close.
        try (InputStream source = in) {
            byte[] buffer = new byte[8192];
            for (int n; (n = source.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
