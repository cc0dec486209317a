package com.tv.castingtv.Utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the device's ffmpeg program in the app's root folder to convert one clip into another.
 */
public class FfmpegController {
    private final File fileAppRoot;
    private Process process;

    public FfmpegController(Context context, File fileAppRoot) {
        this.fileAppRoot = fileAppRoot;
    }

    /**
     * Converts in to out with out's settings, feeding each line ffmpeg prints to the callback and
     * then its exit value. Blocks until ffmpeg ends.
     */
    public void processVideo(Clip in, Clip out, boolean enableExperimental, ShellUtils.ShellCallback sc)
            throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        // -y overwrites out.path without asking, so ffmpeg never waits for an answer.
        cmd.add("-y");
        cmd.add("-i");
        cmd.add(in.path);
        if (enableExperimental) {
            cmd.add("-strict");
            cmd.add("experimental");
        }
        if (out.videoFps != null) {
            cmd.add("-r");
            cmd.add(out.videoFps);
        }
        // Both must be positive; for example, 640 and 360 become "-s 640x360".
        if (out.width > 0 && out.height > 0) {
            cmd.add("-s");
            cmd.add(out.width + "x" + out.height);
        }
        if (out.videoCodec != null) {
            cmd.add("-vcodec");
            cmd.add(out.videoCodec);
        }
        if (out.audioCodec != null) {
            cmd.add("-acodec");
            cmd.add(out.audioCodec);
        }
        // The output path comes last, so every option above applies to the output.
        cmd.add(out.path);

        // ffmpeg writes its progress to stderr. Merging it lets one reader see everything and
        // keeps an unread stream from filling up and stalling the process.
        process = new ProcessBuilder(cmd).directory(fileAppRoot).redirectErrorStream(true).start();
        // ffmpeg ends its progress lines with a carriage return, so each one is passed on by itself.
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = reader.readLine()) != null) {
            sc.shellOut(line);
        }
        // The exit value is reported only after all output has been read.
        sc.processComplete(process.waitFor());
    }

    /**
     * Stops a running conversion; ffmpeg then ends with a non-zero exit value.
     */
    public void killVideoProcessor(boolean asRoot, boolean waitFor) throws IOException {
        // Only the process from the latest processVideo call is stopped. Before the first
        // conversion this does nothing.
        if (process != null) {
            process.destroy();
        }
    }
}
