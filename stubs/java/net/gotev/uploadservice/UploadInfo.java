// Part of the upload-service replacement (see MultipartUploadRequest).
package net.gotev.uploadservice;

public class UploadInfo {
    private final String uploadId;

    public UploadInfo(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getUploadId() {
        return uploadId;
    }
}
