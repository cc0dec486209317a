/*
 * Plays back the recording whose URI is stored under the "outputFile" preference, in a VideoView
 * with an anchored MediaController and a control bar brought to the front. onCreate loads the URI,
 * starts and then stops playback, and registers two listeners. Playback errors are logged and
 * reported as handled, and once the media is prepared its length is stored in duration.
 */
package com.tv.castingtv.Activities;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.tv.castingtv.GlobalSharedPref.PrefSingleton;
import com.tv.castingtv.R;
import com.tv.castingtv.Utils.FfmpegController;

public class videoPlayer extends AppCompatActivity {
    private ProgressDialog compressDialogue;
    public VideoView videoView;
    public RelativeLayout baseControlView;
    public MediaController mediaController;
    public ImageView upload, trash;
    public String time, current_time_frame, total_time_frame;
    public int currentProgressPercentage;
    public long duration;
    public FfmpegController fc;

    public int searchIndex = 0;
    public int start = 0;
    public int end = 0;

    public Boolean firstPass = false;

    @Override
    public void onCreate(Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);
        setContentView(R.layout.preview_recording);

        videoView = (VideoView) findViewById(R.id.previewRecording);
        videoView.bringToFront();
        baseControlView = (RelativeLayout)findViewById(R.id.record_preview_base_control);
        baseControlView.bringToFront();


            mediaController = new MediaController(videoPlayer.this);
            mediaController.setAnchorView(videoView);
            mediaController.setVisibility(View.VISIBLE);
            try {
                videoView.setMediaController(mediaController);
                // The URI comes straight from the preference. Any exception while setting up
                // playback is only logged, and the activity stays open.
                videoView.setVideoURI(Uri.parse(PrefSingleton.getInstance().readPreference("outputFile")));
                videoView.requestFocus();
                videoView.start();
                videoView.stopPlayback();

            } catch (Exception e) {
                Log.v("ErrorBaby", e.toString());
            }


        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d("videoView Error", "setOnErrorListener ");
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and does not go on to call a completion listener.
                return true;
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Read only after preparation, when getDuration returns the length in
                // milliseconds.
                duration = videoView.getDuration();

            }
        });
    }
}
