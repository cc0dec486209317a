/*
 * Plays back the recording whose path is stored under the "inputFile" preference, and lets the
 * user either delete it or compress and upload it. Upload runs as a chain.
 * compressAndOptimizeVideo transcodes on a worker thread with FfmpegController, feeds progress
 * into compressDialogue and posts code 200 or 500 to messageHandler. On 200 the user confirms and
 * uploadMultipart sends the "outputFile" path, and a server body of "1" then triggers
 * sendPostRequest to register the video by its file name. State passes between steps through
 * PrefSingleton keys such as inputFile, outputFile, isCompressing and isUploading, and through
 * fields written by the worker thread's shell callback.
 */
package com.tv.castingtv.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.postman.droid.DroidPostMan;
import com.tv.castingtv.GlobalSharedPref.PrefSingleton;
import com.tv.castingtv.Methods.Methods;
import com.tv.castingtv.R;
import com.tv.castingtv.Utils.Clip;
import com.tv.castingtv.Utils.FfmpegController;
import com.tv.castingtv.Utils.ShellUtils;
import com.tv.castingtv.Utils.uploader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadStatusDelegate;

public class previewPlayer extends AppCompatActivity {
    public VideoView videoView;
    public MediaController mediaController;
    /**
     * Gate for progress parsing in the shell callback: when it is -1, the current ffmpeg line
     * gives no progress update.
     */
    public int searchIndex = 0;
    public String time;
    /**
     * Length of the recording in milliseconds, set only in onPrepared. It stays 0 until then,
     * which makes the formatted total in compressAndOptimizeVideo "00:00:00".
     */
    public long duration;
    public int start = 0;
    public int end = 0;
    /**
     * Created on the worker thread in compressAndOptimizeVideo and read by the Cancel button of
     * compressDialogue to stop the running ffmpeg process.
     */
    public FfmpegController fc;
    public int currentProgressPercentage;
    public String total_time_frame;
    public String current_time_frame;
    /**
     * False until the first ffmpeg line has been parsed into a progress value. Until then only
     * lines containing "time=00:00:00" pass the gate.
     */
    public Boolean firstPass = false;
    public RelativeLayout baseControlView;
    /**
     * Built anew on each Upload tap, and dismissed by messageHandler whatever result code arrives.
     */
    private ProgressDialog compressDialogue;
    public ImageView upload,trash;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_recording);


        // Sets the namespace that the upload service library uses for its requests; it has to be
        // in place before uploadMultipart builds any MultipartUploadRequest.
        UploadService.NAMESPACE = "com.tv.castingtv";
        trash = (ImageView) findViewById(R.id.buttonDiscard);
        upload = (ImageView) findViewById(R.id.buttonUpload);
        videoView = (VideoView) findViewById(R.id.previewRecording);
        videoView.bringToFront();
        baseControlView = (RelativeLayout) findViewById(R.id.record_preview_base_control);
        // Make sure the toolbar will be drawn on top of the MediaPlayer surface
        baseControlView.bringToFront();
        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        mediaController.setVisibility(View.VISIBLE);
        videoView.setMediaController(mediaController);
        // The preference holds the recording's path, and the same string is later used as a File
        // path to check, delete or compress it.
        videoView.setVideoURI(Uri.parse(PrefSingleton.getInstance().readPreference("inputFile")));

        videoView.requestFocus();
        videoView.start();
        videoView.stopPlayback();
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d("videoView Error" ,"setOnErrorListener ");
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own.
                return true;
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // getDuration gives milliseconds here; compressAndOptimizeVideo turns this value
                // into an hh:mm:ss string for the progress percentage.
                duration = videoView.getDuration();
            }
        });
        trash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is stopped before the file under it is deleted.
                videoView.stopPlayback();
                // First check for files if they exists or not
                if (new File(PrefSingleton.getInstance().readPreference("inputFile")).exists()) {
                    File file = new File(PrefSingleton.getInstance().readPreference("inputFile"));
                    file.delete();
                }
                // onBackPressed starts the camera screen and finishes this one, so discarding
                // always returns to recording.
                onBackPressed();
            }
        });
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.stopPlayback();
                // Create Dialogue for compressing video
                compressDialogue = new ProgressDialog(previewPlayer.this);
                compressDialogue.setTitle("Casting TV");
                compressDialogue.setMessage("Please wait while we optimize your video for final upload. This will take few minutes, Please don't close the app.");
                compressDialogue.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                compressDialogue.setMax(100);
                compressDialogue.setCancelable(false);
                compressDialogue.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        compressDialogue.dismiss();
                        try {
                            // Stops the running ffmpeg process. The worker thread still sends its
                            // result message afterwards, and messageHandler receives it while this
                            // activity is finishing.
                            fc.killVideoProcessor(false,false);
                        } catch (IOException e) {
                        }
                        Intent in = new Intent(previewPlayer.this, camera.class);
                        startActivity(in);
                        finish();
                    }
                });
                compressDialogue.setCanceledOnTouchOutside(false);
                /////////////////COMPRESS VIDEO/////////////////////
                try {
                    File rc = new File(PrefSingleton.getInstance().readPreference("inputFile"));
                    if (!rc.exists()) {  // Check if recording exists?
                        // A missing recording is routed to the NullPointerException catch below.
                        // That catch has to stay ahead of the RuntimeException one, since
                        // NullPointerException is its subclass and Java rejects the reverse order.
                        throw new NullPointerException("empty fileUri");
                    }
                    compressAndOptimizeVideo();
                } catch (NullPointerException e) {
                    Toast.makeText(previewPlayer.this, "Nothing to upload, Please record a video and try.", Toast.LENGTH_LONG).show();
                } catch (RuntimeException e) {
                    Toast.makeText(previewPlayer.this, "Nothing to upload, Please record a video and try.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Receives the worker thread's result code and does the UI work for it. 200 means ffmpeg
     * exited with 0 and the output file exists; 500 covers every other outcome, since no other
     * code is ever sent.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress dialog is closed before either code is handled, so it never stays on
            // screen after a result.
            compressDialogue.dismiss();
            if (msg.what == 200) {
                // Marks that an upload is about to start. The 500 branch and the uploader helper's
                // onPostExecute set it back to false.
                PrefSingleton.getInstance().writePreference("isUploading", "true");
                // Ask for upload
                new MaterialDialog.Builder(previewPlayer.this)
                        .title("Video Optimization Completed")
                        .content("Your video has been optimized and is ready to be uploaded. Start uploading video?")
                        .positiveText("OK")
                        .negativeText("CANCEL")
                        .cancelable(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                // Uploads the compressed file; "outputFile" still holds the
                                // destination path the worker thread read.
                                uploadMultipart(previewPlayer.this, "https://www.videoportal.example/castingtv/upload.php", PrefSingleton.getInstance().readPreference("outputFile"));
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                // Declining keeps the compressed file on disk and opens the main
                                // screen on its profile section.
                                Intent in = new Intent(previewPlayer.this, CastingTV.class);
                                in.putExtra("section", "myprofile");
                                startActivity(in);
                                finish();

                            }
                        })
                        .show();

            }
            if (msg.what == 500) {
                // After Cancel the activity is finishing, and its window can't show a dialog.
                if (!isFinishing()) {
                    new MaterialDialog.Builder(previewPlayer.this)
                            .title("Casting TV")
                            .content("There was an error while compressing the video: ffmpeg failed")
                            .negativeText("Ok")
                            .show();
                }
                // Both flags are cleared, so screens that read them see no compression or upload
                // in progress.
                PrefSingleton.getInstance().writePreference("isCompressing","false");
                PrefSingleton.getInstance().writePreference("isUploading","false");
            }

        }

    };

    /**
     * Shows the progress dialog and flags compression in PrefSingleton, then runs ffmpeg on a new
     * thread so the UI thread stays free. The dialog must already have been built by the Upload
     * click handler, since show() is called on it first.
     */
    protected void compressAndOptimizeVideo() {
        compressDialogue.show();
        PrefSingleton.getInstance().writePreference("isCompressing","true");
        final Thread thread = new Thread() {
                // Result code for messageHandler. It stays null unless processComplete reports a
                // non-zero exit or a successful output file.
                Integer msgCode;
                @Override
                public void run() {
                    final String sourceRecordedFile = PrefSingleton.getInstance().readPreference("inputFile");
                    final String destinationOutputFile = PrefSingleton.getInstance().readPreference("outputFile");
                    // Writes back the value just read, leaving "outputFile" unchanged.
                    PrefSingleton.getInstance().writePreference("outputFile",destinationOutputFile);
                    Clip clip_in = new Clip(sourceRecordedFile);
                    Clip clip_out = new Clip(destinationOutputFile);

                    // The video is re-encoded with libx264 at 15 fps and 720x480, while the audio
                    // stream is copied without re-encoding.
                    clip_out.videoFps = "15";
                    clip_out.width = 720;
                    clip_out.height = 480;
                    clip_out.videoCodec = "libx264";
                    clip_out.audioCodec = "copy";

                    // The app's private data directory is given to FfmpegController as its working
                    // root.
                    File fileAppRoot = new File(getApplicationInfo().dataDir);

                    //SET OUTPUT FILE AND VALUES NEEDED//
                    File output = new File(Environment.getExternalStorageDirectory() + "/forCastingTV.mp4");

                    // Example: a duration of 125000 ms gives hours 0, minutes 2 − 0 = 2 and
                    // seconds 125 − 120 = 5, so the formatted total is "00:02:05". That string
                    // goes to Methods.getDuration, and its int result is kept as text in
                    // total_time_frame for the percentage.
                    try

                    {

                        //Get total duration of video
                        String total_duration = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(duration),
                                TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
                                TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
                        //GET TOTAL DURATION IN SECONDS FROM THE DURATION STRING//
                        total_time_frame = Integer.toString(Methods.getDuration(total_duration));
                        // Stored in the field so the Cancel button reaches this same instance.
                        fc = new FfmpegController(previewPlayer.this, fileAppRoot);
                        fc.processVideo(clip_in, clip_out, false, new ShellUtils.ShellCallback() {

                            @Override
                            public void shellOut(String shellLine) {
                                // Each ffmpeg output line is scanned for the text between " time="
                                // and " bitrate=". When a line has no match, group(1) below throws
                                // and the catch sets the bar to 100.
                                Pattern p = Pattern.compile("\\ time=(.*?)\\ bitrate=");
                                Matcher m = p.matcher(shellLine);
                                m.find();

                                // Before the first parsed value, only a line containing
                                // "time=00:00:00" opens the gate. After that, the gate keeps the
                                // index found at the end of the previous successful parse.
                                if (!firstPass) {
                                    searchIndex = shellLine.indexOf("time=00:00:00");
                                }
                                if (searchIndex != -1) {
                                    try {
                                        // Example: a captured "00:01:02.50" loses its last three
                                        // characters to become "00:01:02", which
                                        // Methods.getDuration turns into the current position.
                                        // Position and total are both parsed as doubles to get the
                                        // percentage.
                                        current_time_frame = Integer.toString(Methods.getDuration(m.group(1).substring(0, m.group(1).length() - 3)));
                                        currentProgressPercentage = Methods.safeLongToInt(Methods.getConversionPercentage(Double.parseDouble(current_time_frame), Double.parseDouble(total_time_frame)));
                                        compressDialogue.setProgress(currentProgressPercentage);
                                        firstPass = true;
                                        // Looked up in this line but only tested on the next call;
                                        // a -1 there skips that line's update.
                                        searchIndex = shellLine.indexOf("time=00:");
                                    } catch (Exception e) {
                                        // Any parsing failure, including a line with no time
                                        // match, sets the bar to 100 instead of ending the
                                        // callback.
                                        compressDialogue.setProgress(100);
                                        Log.d("shellLine_Exceptn", e.toString());
                                    }
                                }


                            }

                            @Override
                            public void processComplete(int exitValue) {
                                // Only a zero exit with the output file present yields 200. A zero
                                // exit without the file leaves msgCode null, which becomes 500
                                // when the message is sent.
                                if ((exitValue) != 0) {
                                    System.err.println("concat non-zero exit: " + (exitValue));
                                    msgCode = 500;
                                    PrefSingleton.getInstance().writePreference("isCompressing","true");
                                } else if (new File(destinationOutputFile).exists()) {  // EVERYTHING IS FINE, YOU MAY PROCEED UPLOADING NOW
                                    msgCode = 200;
                                    PrefSingleton.getInstance().writePreference("isCompressing","false");
                                    // The original recording is deleted once the compressed copy
                                    // exists, so after success only the output file remains.
                                    File file = new File(PrefSingleton.getInstance().readPreference("inputFile"));
                                    file.delete();
                                }
                            }
                        });

                    } catch (
                            FileNotFoundException e
                            )

                    {
                        // Each of these failures is only logged. msgCode stays as processComplete
                        // left it, and the result message below still goes out.
                        e.printStackTrace();
                    } catch (
                            IOException e
                            )

                    {
                        e.printStackTrace();
                    } catch (
                            InterruptedException e
                            )

                    {
                        e.printStackTrace();
                    } catch (
                            Exception e
                            )

                    {
                        e.printStackTrace();
                    }
                    // No result code means compression did not finish properly
                    messageHandler.sendEmptyMessage(msgCode != null ? msgCode : 500);
                }
        };
        thread.start();

    }

    // Upload video file multipart
    public void uploadMultipart(final Context context, String webUrl, String filePathAndName) {
        // A fresh UUID identifies each attempt and is saved under "Upload ID". A retry from
        // onError calls this method again and overwrites it.
        try {
            String uploadId = UUID.randomUUID().toString();
            PrefSingleton.getInstance().writePreference("Upload ID", uploadId);
            // The file goes in the "myFile" multipart field, with the "uploadDir" preference as a
            // form parameter. The library retries a failed request up to 2 times before onError
            // runs.
            new MultipartUploadRequest(context, uploadId, webUrl)
                    .addFileToUpload(filePathAndName, "myFile") //Adding file
                    .addParameter("uploadDir", PrefSingleton.getInstance().readPreference("uploadDir"))
                    .setNotificationConfig(new UploadNotificationConfig())
                    .setMaxRetries(2)
                    .setDelegate(new UploadStatusDelegate() {
                        @Override
                        public void onProgress(UploadInfo uploadInfo) {
                        }

                        @Override
                        public void onError(UploadInfo uploadInfo, Exception exception) {
                            // OK repeats the whole upload with the same output path; CANCEL
                            // returns to the camera screen.
                            new MaterialDialog.Builder(previewPlayer.this)
                                    .title("Upload Error")
                                    .content("There was some error while trying to upload. Please check your network. Click OK to try again or CANCEL to exit.")
                                    .positiveText("OK")
                                    .negativeText("CANCEL")
                                    .cancelable(false)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                            uploadMultipart(previewPlayer.this, "https://www.videoportal.example/castingtv/upload.php", PrefSingleton.getInstance().readPreference("outputFile"));
                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                            Intent in = new Intent(previewPlayer.this, camera.class);
                                            startActivity(in);
                                            finish();
                                        }
                                    })
                                    .show();
                        }

                        @Override
                        public void onCompleted(UploadInfo uploadInfo, ServerResponse serverResponse) {
                            // The upload only counts when the server's body is exactly "1". Any
                            // other body records the output path under "pendingForUpload".
                            if (serverResponse.getBodyAsString().equals("1")) {
                                sendPostRequest();
                            } else {
                                new MaterialDialog.Builder(previewPlayer.this)
                                        .title("Casting TV")
                                        .content("There was an error uploading the file, please try again!")
                                        .negativeText("Ok")
                                        .show();
                                PrefSingleton.getInstance().writePreference("pendingForUpload", PrefSingleton.getInstance().readPreference("outputFile"));
                            }
                        }

                        @Override
                        public void onCancelled(UploadInfo uploadInfo) {
                            // Upload cancelled, return to the main screen
                            Intent in = new Intent(previewPlayer.this, CastingTV.class);
                            startActivity(in);
                            finish();
                        }
                    }).startUpload();
        } catch (Exception exc) {
        }
    }

    // Upload video file through the uploader helper
    private void uploadVideo() {

        // Alternative upload path: it sends the output file through the uploader helper on a
        // background thread and applies the same "1" success rule as onCompleted in
        // uploadMultipart.
        class UploadVideo extends AsyncTask<Void, Void, String> {

            ProgressDialog uploading;
            /**
             * Read when the task object is built, before execute, so the path is fixed for this
             * run.
             */
            String destinationFile = PrefSingleton.getInstance().readPreference("outputFile");

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                uploading = ProgressDialog.show(previewPlayer.this, "Casting TV", "Now uploading, Please wait while we are uploading your video... This will take several minutes depending on your network speed(2-8 minutes)", false, false);
                uploading.setCancelable(false);
                uploading.setCanceledOnTouchOutside(false);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                uploading.dismiss();
                PrefSingleton.getInstance().writePreference("isUploading", "false");
                // On success inputFile is reset to the literal text "null", the same reset the
                // submission step applies.
                if (s.equals("1")) {
                    sendPostRequest();
                    PrefSingleton.getInstance().writePreference("inputFile", "null");
                } else {
                    new MaterialDialog.Builder(previewPlayer.this)
                            .title("Casting TV")
                            .content("There was an error uploading the file, please try again!")
                            .negativeText("Ok")
                            .show();
                    PrefSingleton.getInstance().writePreference("pendingForUpload", PrefSingleton.getInstance().readPreference("outputFile"));
                }

            }

            @Override
            protected String doInBackground(Void... params) {
                uploader u = new uploader();
                String msg = u.uploadVideo(destinationFile);
                return msg;
            }
        }

        UploadVideo uv = new UploadVideo();
        uv.execute();
    }


    /**
     * Registers the uploaded video with the server by its file name. On a "201OK" reply it deletes
     * the local files and resets the recording flags.
     */
    private void sendPostRequest() {

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            ProgressDialog progressDialog;
            private String serverResponse;
            private HashMap<String, String> videoHandle;
            private Context mcontext;
            public SendPostReqAsyncTask(Context context) {
                mcontext = context;
            }
                @Override
            protected void onPreExecute() {
                super.onPreExecute();
                videoHandle = new HashMap<String, String>();
                videoHandle.put("mode", "vhrx");
                videoHandle.put("imei", PrefSingleton.getInstance().readPreference("imei"));
                // Only the last path segment is sent. For "/sdcard/abc.mp4" the split yields "",
                // "sdcard" and "abc.mp4", so videoHandle is "abc.mp4".
                String[] tempFileName = PrefSingleton.getInstance().readPreference("outputFile").split("/");
                videoHandle.put("videoHandle", tempFileName[tempFileName.length - 1]);

                progressDialog = new ProgressDialog(mcontext,ProgressDialog.STYLE_SPINNER);
                progressDialog.setIndeterminate(true);
                progressDialog.setTitle("Finalizing");
                progressDialog.setMessage("Please wait while we finalize your video submission....");
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                // The reply is kept in a field and null is returned, so onPostExecute reads
                // serverResponse rather than its result argument.
                serverResponse = DroidPostMan.sendDataToServer("https://www.videoportal.example/castingtv/appFormSubmit.php", videoHandle);
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                videoHandle.clear();
                progressDialog.dismiss();
                // Any reply other than "201OK" only closes the spinner; the files and flags are
                // left as they are.
                if (serverResponse.equals("201OK")) {  // VIDEO SUBMITTED SUCCESSFULLY
                    // First check for files if they exists or not
                    if (new File(PrefSingleton.getInstance().readPreference("inputFile")).exists()) {
                        File file = new File(PrefSingleton.getInstance().readPreference("inputFile"));
                        file.delete();
                    }
                    if(new File(PrefSingleton.getInstance().readPreference("outputFile")).exists()){
                        new File(PrefSingleton.getInstance().readPreference("outputFile")).delete();
                    }
                    // Resetting these keys marks that no recording is pending, compressing or
                    // uploading.
                    PrefSingleton.getInstance().writePreference("inputFile", "null");
                    PrefSingleton.getInstance().writePreference("recorded", "false");
                    PrefSingleton.getInstance().writePreference("isCompressing","false");
                    PrefSingleton.getInstance().writePreference("isUploading","false");
                    new MaterialDialog.Builder(previewPlayer.this)
                            .title("Casting TV")
                            .content("Thank You! Your video has been successfully submitted.")
                            .positiveText("Ok")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    Intent in = new Intent(previewPlayer.this, CastingTV.class);
                                    in.putExtra("section", "myprofile");
                                    startActivity(in);
                                    finish();
                                }
                            })
                            .show();

                }

            }
        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask(this);
        sendPostReqAsyncTask.execute();
    }

    @Override
    public void onBackPressed() {
        // Always routes back to the camera screen and finishes this activity before the default
        // back handling runs.
        Intent in = new Intent(this, camera.class);
        startActivity(in);
        finish();
        super.onBackPressed();
    }
}
