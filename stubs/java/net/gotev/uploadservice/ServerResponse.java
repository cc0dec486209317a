// Part of the upload-service replacement (see MultipartUploadRequest).
package net.gotev.uploadservice;

public class ServerResponse {
    private final String body;

    public ServerResponse(String body) {
        this.body = body;
    }

    public String getBodyAsString() {
        return body;
    }
}
