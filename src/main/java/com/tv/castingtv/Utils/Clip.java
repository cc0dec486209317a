package com.tv.castingtv.Utils;

/**
 * A video file and the settings ffmpeg should give it; unset settings are left to ffmpeg.
 */
public class Clip {
    public String path;
    public String videoFps;
    /**
     * Size is passed only when both width and height are above 0.
     */
    public int width;
    public int height;
    public String videoCodec;
    public String audioCodec;

    public Clip(String path) {
        this.path = path;
    }
}
