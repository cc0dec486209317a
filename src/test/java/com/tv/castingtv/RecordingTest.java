/*
 * Follows a recording from the camera screen through preview, ffmpeg compression, upload and the
 * pending-upload list, running ffmpeg and ffprobe as real processes. cameraApp answers the capture
 * intent the camera screen started for a result by writing a real clip to the requested file and
 * returning the result code. record chains opening the camera through the main screen's T&C
 * agreement with that, then builds the preview. State passes between screens through preferences
 * such as inputFile, outputFile, recorded, isCompressing, isUploading and pendingForUpload, which
 * tests read to see what each step left behind.
 */
package com.tv.castingtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tv.castingtv.Activities.CastingTV;
import com.tv.castingtv.Activities.camera;
import com.tv.castingtv.Activities.previewPlayer;
import com.tv.castingtv.Activities.videoPlayer;
import com.tv.castingtv.GlobalSharedPref.PrefSingleton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RecordingTest extends AppTestBase {

    /**
     * Stderr is merged into stdout and only the first line is returned; any nonzero exit code
     * fails the test.
     */
    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        assertEquals(0, process.waitFor());
        return output;
    }

    /** A short real video with sound, made with Debian's ffmpeg from its test sources. */
    private static void makeVideo(String path) throws Exception {
        // One second of 160x120 test pattern at 10 fps with a sine tone; -shortest ends at the
        // shorter stream and -y overwrites an existing file.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=1:size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine=duration=1", "-shortest", path);
    }

    /** The device's camera app: records a short real video where the app asked, then answers. */
    private static void cameraApp(camera screen, int result) throws Exception {
        // getNextStartedActivityForResult consumes the entry, so each call answers one capture
        // request.
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        Uri target = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (result == Activity.RESULT_OK) {
            makeVideo(target.getPath());
        }
        // The result carries no data intent; the recording is only the file at the requested
        // output path.
        shadowOf(screen).receiveResult(capture, result, null);
    }

    private camera openCamera() throws Exception {
        // Calls the agreement handler directly, skipping the form and the T&C dialog.
        openMainScreen().TCAgreed(true);
        return next(camera.class);
    }

    private previewPlayer record() throws Exception {
        cameraApp(openCamera(), Activity.RESULT_OK);
        return next(previewPlayer.class);
    }

    /**
     * Matches on the start of the content, so messages with added detail after it still match.
     */
    private static MaterialDialog dialogSaying(String text) {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().startsWith(text));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Records as a signed-up user, presses upload and waits until ffmpeg's copy is ready. */
    private MaterialDialog compressRecording(String uploadDir) throws Exception {
        // Preferences must be initialized here because openMainScreen, which also does it, runs
        // only later inside record.
        PrefSingleton.getInstance().Initialize(app);
        PrefSingleton.getInstance().writePreference("uploadDir", uploadDir);
        record().findViewById(R.id.buttonUpload).performClick();
        return dialogSaying("Your video has been optimized");
    }

    @Test
    public void cameraRecordsIntoANewFileAndOpensThePreview() throws Exception {
        camera screen = openCamera();
        String input = pref("inputFile");
        // Cuts the 5 characters of "/VID_" and the 4 of ".mp4": ".../VID_123.mp4" gives "123",
        // which the compressed path must share.
        String stamp = input.substring(input.lastIndexOf("/VID_") + 5, input.length() - 4);
        assertEquals(Environment.getExternalStorageDirectory() + "/VID_" + stamp + ".mp4", input);
        assertEquals(Environment.getExternalStorageDirectory() + "/VID_" + stamp + "_compressed.mp4", pref("outputFile"));
        Intent capture = shadowOf(screen).peekNextStartedActivityForResult().intent;
        assertEquals(input, ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        cameraApp(screen, Activity.RESULT_OK);
        assertEquals("true", pref("recorded"));
        assertTrue(new File(input).length() > 0);
        next(previewPlayer.class);

        // A second camera screen is expected to keep the stored input path rather than make a new
        // file.
        camera again = Robolectric.buildActivity(camera.class).setup().get();
        assertEquals(input, pref("inputFile"));
        cameraApp(again, Activity.RESULT_CANCELED);
        assertTrue(again.isFinishing());
        // Cancelling finishes the screen; the capture intent it sent also shows on the
        // application's queue.
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void previewPlaysTheRecordingAndDiscardOrBackReturnToTheCamera() throws Exception {
        previewPlayer preview = record();
        String input = pref("inputFile");
        assertEquals(input, shadowOf((VideoView) preview.findViewById(R.id.previewRecording)).getVideoURIString());
        preview.onBackPressed();
        assertEquals(camera.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A fresh preview's discard deletes the recording, finishes, and opens the camera again.
        previewPlayer again = Robolectric.buildActivity(previewPlayer.class).setup().get();
        again.findViewById(R.id.buttonDiscard).performClick();
        assertFalse(new File(input).exists());
        assertTrue(again.isFinishing());
        assertEquals(camera.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Confirming the "optimized" dialog starts the upload; the progress dialog must have reached
     * 100, compression must be over and the original recording deleted.
     */
    @Test
    public void uploadCompressesTheRecordingUploadsAndFinalizes() throws Exception {
        MaterialDialog ready = compressRecording("user-upload");
        String input = pref("inputFile");
        String output = pref("outputFile");
        ready.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(ShadowDialog.getShownDialogs().stream()
                .anyMatch(dialog -> dialog instanceof ProgressDialog && ((ProgressDialog) dialog).getProgress() == 100));
        assertEquals("false", pref("isCompressing"));
        assertEquals("true", pref("isUploading"));
        assertFalse(new File(input).exists());
        // The compressed copy is expected as h264 at 720x480 and 15 fps, whatever the 160x120, 10
        // fps source was.
        assertEquals("h264,720,480,15/1", run("ffprobe", "-v", "error", "-select_streams", "v:0",
                "-show_entries", "stream=codec_name,width,height,r_frame_rate", "-of", "csv=p=0", output));

        // Confirming "Thank You!" finishes the upload: the file sits under the chosen upload
        // directory, the local copy and recording state are cleared, and CastingTV opens on its
        // profile section.
        dialogSaying("Thank You!").getActionButton(DialogAction.POSITIVE).performClick();
        String name = new File(output).getName();
        assertTrue(new File(new File(uploads, "user-upload"), name).exists());
        assertFalse(new File(output).exists());
        assertEquals("null", pref("inputFile"));
        assertEquals("false", pref("recorded"));
        assertEquals("false", pref("isUploading"));
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals(CastingTV.class.getName(), profile.getComponent().getClassName());
        assertEquals("myprofile", profile.getStringExtra("section"));
    }

    @Test
    public void cancelDuringCompressionReturnsToTheCameraWithoutAnError() throws Exception {
        previewPlayer preview = record();
        // A 60-second 320x240 clip replaces the short recording so compression lasts long enough
        // to be cancelled.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=60:size=320x240:rate=15",
                "-f", "lavfi", "-i", "sine=duration=60", "-shortest", pref("inputFile"));
        File output = new File(pref("outputFile"));
        // Deleting the old output first makes its reappearance the sign that ffmpeg has started
        // writing.
        output.delete();
        preview.findViewById(R.id.buttonUpload).performClick();
        waitFor(output::exists);
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(ProgressDialog.BUTTON_NEGATIVE).performClick();
        waitFor(preview::isFinishing);
        assertEquals(camera.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> "false".equals(pref("isCompressing")));
        // Cancelling must not be reported as a failure, so no MaterialDialog may have been shown.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof MaterialDialog));
    }

    @Test
    public void uploadWithoutARecordingSaysSo() throws Exception {
        previewPlayer preview = record();
        // With the recording deleted, upload must only toast and start nothing.
        new File(pref("inputFile")).delete();
        preview.findViewById(R.id.buttonUpload).performClick();
        assertEquals("Nothing to upload, Please record a video and try.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadableRecordingShowsTheFfmpegError() throws Exception {
        previewPlayer preview = record();
        // Text in place of video makes ffmpeg fail, which must show its error and reset both
        // flags.
        try (FileOutputStream broken = new FileOutputStream(pref("inputFile"))) {
            broken.write("not a video".getBytes());
        }
        preview.findViewById(R.id.buttonUpload).performClick();
        dialogSaying("There was an error while compressing the video: ffmpeg failed");
        assertEquals("false", pref("isCompressing"));
        assertEquals("false", pref("isUploading"));
    }

    @Test
    public void refusedUploadKeepsTheVideoPending() throws Exception {
        MaterialDialog ready = compressRecording("user-refused");
        // The compressed file is truncated to empty before upload; the failed upload must keep its
        // path as pendingForUpload.
        new FileOutputStream(pref("outputFile")).close();
        ready.getActionButton(DialogAction.POSITIVE).performClick();
        dialogSaying("There was an error uploading the file, please try again!");
        assertEquals(pref("outputFile"), pref("pendingForUpload"));
    }

    /** A video left pending by a refused upload; opens its entry on the pending page and returns its path. */
    private String openPendingEntry() throws Exception {
        // The random device id in the name keeps each test's pending file apart.
        String video = new File(Environment.getExternalStorageDirectory(), "VID_pending_" + imei + "_compressed.mp4").getPath();
        makeVideo(video);
        // Preferences are written before the main screen opens so the pending list is built from
        // them.
        PrefSingleton.getInstance().Initialize(app);
        PrefSingleton.getInstance().writePreference("pendingForUpload", video);
        PrefSingleton.getInstance().writePreference("inputFile", video.replace("_compressed", ""));
        CastingTV main = openMainScreen();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_pending, 0);
        ListView list = (ListView) main.findViewById(R.id.list);
        // The list must show exactly one row, the pending video, before it is clicked.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.txt)).getText().toString().startsWith("A video is pending"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        return video;
    }

    @Test
    public void pendingVideoUploads() throws Exception {
        String video = openPendingEntry();
        // The positive choice uploads the pending file, making it the output file; the upload then
        // clears recording state and deletes the local copy.
        dialogSaying("What would you like to do?").getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(video, pref("outputFile"));
        dialogSaying("Thank You!");
        assertTrue(new File(uploads, new File(video).getName()).exists());
        assertEquals("false", pref("recorded"));
        assertFalse(new File(video).exists());
    }

    @Test
    public void pendingUploadIsFinalizedAfterTheScreenIsLeft() throws Exception {
        String video = openPendingEntry();
        dialogSaying("What would you like to do?").getActionButton(DialogAction.POSITIVE).performClick();
        // Destroying the screen right after starting the upload must not stop its finalization.
        screen.pause().stop().destroy();
        waitFor(() -> "false".equals(pref("recorded")));
        assertFalse(new File(video).exists());
    }

    @Test
    public void pendingVideoDiscardsOrPreviews() throws Exception {
        String video = openPendingEntry();
        // The neutral choice plays the pending file in videoPlayer.
        dialogSaying("What would you like to do?").getActionButton(DialogAction.NEUTRAL).performClick();
        assertEquals(video, pref("outputFile"));
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(videoPlayer.class.getName(), play.getComponent().getClassName());
        videoPlayer player = Robolectric.buildActivity(videoPlayer.class, play).setup().get();
        assertEquals(video, shadowOf((VideoView) player.findViewById(R.id.previewRecording)).getVideoURIString());

        // The negative choice deletes the file, toasts and starts CastingTV again.
        dialogSaying("What would you like to do?").getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(new File(video).exists());
        assertEquals("Video deleted successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(CastingTV.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Agreeing to the T&Cs after a recording deletes it, clears recorded, makes new paths whose
     * compressed name matches the new input, and opens the camera.
     */
    @Test
    public void agreeingAfterARecordingStartsAFreshOne() throws Exception {
        record();
        File input = new File(pref("inputFile"));
        CastingTV main = Robolectric.buildActivity(CastingTV.class).setup().get();
        main.TCAgreed(true);
        assertFalse(input.exists());
        assertEquals("false", pref("recorded"));
        assertTrue(pref("outputFile").endsWith(new File(pref("inputFile")).getName().replace(".mp4", "_compressed.mp4")));
        assertEquals(camera.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedUploadOffersToTryAgain() throws Exception {
        MaterialDialog ready = compressRecording("user-retry");
        // Stopping the server makes the upload fail; declining the retry offer returns to the
        // camera.
        stopServer();
        ready.getActionButton(DialogAction.POSITIVE).performClick();
        dialogSaying("There was some error while trying to upload.").getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(camera.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
