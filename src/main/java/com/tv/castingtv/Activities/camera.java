/*
 * Records the audition with the system video capture intent, which writes to the path stored under
 * "inputFile". On success it sets "recorded" and opens previewPlayer. Names are generated only
 * when "inputFile" is missing or holds the text "null", so a later visit records over the same
 * file. "outputFile" is set in the same step, so both names always appear together.
 */
package com.tv.castingtv.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

import com.tv.castingtv.Config.Config;
import com.tv.castingtv.GlobalSharedPref.PrefSingleton;

import java.io.File;

/**
 * Asks the device's camera app to record the audition into "inputFile", naming the recording and
 * its compressed copy first when there is none, then opens the preview.
 */
public class camera extends AppCompatActivity {
    /**
     * Tells this capture's result apart from any other; any value works as long as
     * onActivityResult checks the same one.
     */
    private static final int CAPTURE_VIDEO_REQUEST = 200;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefSingleton.getInstance().Initialize(getApplicationContext());
        String inputFile = PrefSingleton.getInstance().readPreference("inputFile");
        if (inputFile == null || inputFile.equals("null")) {
            PrefSingleton.getInstance().writePreference("inputFile", Environment.getExternalStorageDirectory() + Config.generateFileName());
            PrefSingleton.getInstance().writePreference("outputFile", Environment.getExternalStorageDirectory() + Config.generateCompressedFileName());
        }
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Reads the key back, so a name generated just above is the one used on the first run.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(PrefSingleton.getInstance().readPreference("inputFile"))));
        startActivityForResult(intent, CAPTURE_VIDEO_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAPTURE_VIDEO_REQUEST && resultCode == RESULT_OK) {
            PrefSingleton.getInstance().writePreference("recorded", "true");
            startActivity(new Intent(this, previewPlayer.class));
        }
        // Finishes on every result, cancel included, so this activity, which sets no layout, never
        // stays on the back stack.
        finish();
    }
}
