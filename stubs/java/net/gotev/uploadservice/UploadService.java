// Part of the upload-service replacement (see MultipartUploadRequest): uploads run on their own
// thread, so no service runs them.
package net.gotev.uploadservice;

public class UploadService {
    public static String NAMESPACE;
}
