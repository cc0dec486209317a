// Part of the upload-service replacement (see MultipartUploadRequest): there is no notification.
package net.gotev.uploadservice;

public class UploadNotificationConfig {
}
