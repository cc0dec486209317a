/*
 * Holds the upload endpoint and the image directory name, and builds timestamped video file names
 * in shared static fields.
 */
package com.tv.castingtv.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Config {

    public static final  String FILE_UPLOAD_URL = "https://www.media-host.example/castingtv/upload.php";
    public static final String IMAGE_DIRECTORY_NAME = "CastingTV";
    public static String fileName;
    public static String timeStamp;


    /**
     * Writes the current local time in yyyyMMdd_HHmmss form to the shared timeStamp and builds
     * "/VID_<stamp>.mp4" from it.
     */
    public static String generateFileName() {
        timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        fileName = "/VID_" + timeStamp + ".mp4";
        return fileName;
    }
    /**
     * Reuses the stamp from the last generateFileName call so the compressed name pairs with the
     * original; if called first, timeStamp is null and the name becomes
     * "/VID_null_compressed.mp4".
     */
    public static String generateCompressedFileName() {
        fileName = "/VID_" + timeStamp +"_compressed.mp4";
        return fileName;
    }

}
