/*
 * Offers a recorded video whose upload has not finished, then uploads it and confirms the
 * submission. onCreateView checks the path stored under the pendingForUpload preference and, when
 * that file exists, shows a list row whose dialog uploads, deletes or previews it. Uploading
 * copies that path into outputFile and sends the file through the gotev upload service. A response
 * body of exactly "1" triggers sendPostRequest, which posts the file name to a form endpoint and,
 * on "201OK", deletes the local files and resets the recording flags. These steps share state only
 * through PrefSingleton preferences, so outputFile must be written before any upload or retry.
 */
package com.tv.castingtv.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.postman.droid.DroidPostMan;
import com.tv.castingtv.Activities.CastingTV;
import com.tv.castingtv.Activities.CustomList;
import com.tv.castingtv.Activities.videoPlayer;
import com.tv.castingtv.Config.Config;
import com.tv.castingtv.GlobalSharedPref.PrefSingleton;
import com.tv.castingtv.R;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadStatusDelegate;

public class PendingVids extends Fragment{

    /**
     * One-element label array, given to the list adapter together with imageId; its empty entry is
     * replaced in onCreateView when a pending file exists.
     */
    public String[] values = {


            ""};

    Integer[] imageId = {
            R.drawable.rec_64,

    };

    ListView list;
    public View rootView;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.pending_vid_layout, container, false);
        // The upload service namespace is set here, before the user can start any upload from this
        // screen.
        UploadService.NAMESPACE = "com.tv.castingtv";
        try {
            // new File throws NullPointerException on a null path, so a missing preference ends in
            // the catch below and the list is left without an adapter.
            if (new File(PrefSingleton.getInstance().readPreference("pendingForUpload")).exists()) {
                values[0]="A video is pending to be uploaded.\r\nClick to view and upload or discard";
                CustomList adapter = new
                        CustomList(getActivity(), values, imageId);
                list = (ListView) rootView.findViewById(R.id.list);
                list.setAdapter(adapter);

                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view,
                                            int position, long id) {
                        new MaterialDialog.Builder(PendingVids.this.getActivity())
                                .title("Action")
                                .content("What would you like to do?")
                                .positiveText("Upload")
                                .negativeText("Discard")
                                .neutralText("Preview")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // The pending path is copied to outputFile so that the
                                        // retry in onError and the file name sent by
                                        // sendPostRequest both refer to this video.
                                        PrefSingleton.getInstance().writePreference("outputFile", PrefSingleton.getInstance().readPreference("pendingForUpload"));
                                        uploadMultipart(getActivity(), Config.FILE_UPLOAD_URL, PrefSingleton.getInstance().readPreference("outputFile"));




                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // The existence check is repeated because the file may be
                                        // gone by the time the dialog is answered; CastingTV is
                                        // reopened only when delete returns true.
                                        if (new File(PrefSingleton.getInstance().readPreference("pendingForUpload")).exists()) {
                                            File file = new File(PrefSingleton.getInstance().readPreference("pendingForUpload"));
                                            boolean deleted = file.delete();
                                            Toast.makeText(getActivity(), "Video deleted successfully!", Toast.LENGTH_LONG).show();
                                            if (deleted) {
                                                Intent in = new Intent(PendingVids.this.getActivity(), CastingTV.class);
                                                startActivity(in);


                                            }
                                        }
                                    }
                                }).onNeutral(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // videoPlayer plays "outputFile", so the
                                // pending path is copied there first.
                                PrefSingleton.getInstance().writePreference("outputFile", PrefSingleton.getInstance().readPreference("pendingForUpload"));
                                Intent in = new Intent(PendingVids.this.getActivity(), videoPlayer.class);
                                startActivity(in);
                            }
                        }).show();
                    }
                });
            }
        } catch (NullPointerException e)
        {

        }
        return rootView;
    }



    public void uploadMultipart(Context context, String webUrl, String filePathAndName) {
        try {
            // Each call creates a fresh random id and saves it under the "Upload ID" preference; a
            // retry from onError calls this method again and so gets a new id.
            String uploadId = UUID.randomUUID().toString();

            PrefSingleton.getInstance().writePreference("Upload ID", uploadId);

            // The file is sent in the multipart field "myFile", and the service retries up to 2
            // times before onError runs.
            new MultipartUploadRequest(context, uploadId, webUrl)

                    .addFileToUpload(filePathAndName, "myFile")

                    .setNotificationConfig(new UploadNotificationConfig())
                    .setMaxRetries(2)
                    .setDelegate(new UploadStatusDelegate() {
                        @Override
                        public void onProgress(UploadInfo uploadInfo) {
                        }

                        @Override
                        public void onError(UploadInfo uploadInfo, Exception exception) {
                            //handle the exception
                            // A screen that was left meanwhile has no activity to show the dialog on.
                            if (getActivity() == null) {
                                return;
                            }
                            new MaterialDialog.Builder(PendingVids.this.getActivity())
                                    .title("Upload Error")
                                    .content("There was some error while trying to upload. Please check your network. Click OK to try again or CANCEL to exit.")
                                    .positiveText("OK")
                                    .negativeText("CANCEL")
                                    .cancelable(false)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                            // The retry rereads outputFile instead of reusing
                                            // filePathAndName; these are the same path when the
                                            // upload came from the Upload button.
                                            uploadMultipart(getActivity(), Config.FILE_UPLOAD_URL, PrefSingleton.getInstance().readPreference("outputFile"));


                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                            Intent in = new Intent(PendingVids.this.getActivity(), CastingTV.class);
                                            startActivity(in);

                                        }
                                    }).show();

                        }

                        @Override
                        public void onCompleted(UploadInfo uploadInfo, ServerResponse serverResponse) {

                            // Only a body of exactly "1" counts as success; any other text,
                            // including "1" with surrounding whitespace, leaves the video pending.
                            if (serverResponse.getBodyAsString().equals("1")) {
                                sendPostRequest();
                            } else {
                                if (getActivity() != null) {
                                    new MaterialDialog.Builder(PendingVids.this.getActivity())
                                            .title("Casting TV")
                                            .content("There was an error uploading the file, please try again!")
                                            .negativeText("Ok")
                                            .show();
                                }
                                // Writing outputFile back as pendingForUpload keeps the file on
                                // offer the next time this screen is opened.
                                PrefSingleton.getInstance().writePreference("pendingForUpload", PrefSingleton.getInstance().readPreference("outputFile"));
                            }
                        }

                        @Override
                        public void onCancelled(UploadInfo uploadInfo) {

                            Intent in = new Intent(PendingVids.this.getActivity(), CastingTV.class);
                            startActivity(in);
                        }


                    })
                    .startUpload(); //Starting the upload

        } catch (Exception exc) {

        }

    }

    /**
     * Posts the uploaded file's name to the form endpoint on a background thread, then finishes
     * the submission on the UI thread.
     */
    private void sendPostRequest() {

        // Declared locally so it can reach the enclosing fragment's getActivity; the request map
        // is built in onPreExecute, sent in doInBackground and cleared in onPostExecute.
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            private HashMap<String, String> videoHandle;
            /**
             * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on
             * the UI thread.
             */
            private String serverResponse;
            ProgressDialog progressDialog;

            private Context mcontext;
            public SendPostReqAsyncTask(Context context){
                mcontext = context;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                videoHandle = new HashMap<>();
                videoHandle.put("mode","vhrx");
                videoHandle.put("imei", PrefSingleton.getInstance().readPreference("imei"));
                // The handle is the last segment of outputFile split on "/": for
                // "/dir/VID_stamp.mp4" the parts are "", "dir" and "VID_stamp.mp4", so
                // "VID_stamp.mp4" is sent; a path without "/" is sent whole.
                String[] tempFileName = PrefSingleton.getInstance().readPreference("outputFile").split("/");
                videoHandle.put("videoHandle",tempFileName[tempFileName.length-1]);
                // Without an activity (the screen was left) the request is sent with no dialog.
                if (mcontext != null) {
                    progressDialog = new ProgressDialog(mcontext,0);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setTitle("Finalizing");
                    progressDialog.setMessage("Please wait while we finalize your video submission....");
                    progressDialog.show();
                }
            }

            @Override
            protected String doInBackground(String... strings) {

                // The reply is kept in the field instead of being returned, so the null result
                // passed to onPostExecute goes unused.
                serverResponse = DroidPostMan.sendDataToServer("https://www.media-host.example/castingtv/appFormSubmit.php",videoHandle);
                return null;
            }

            @Override
            protected void onPostExecute(String result) {

                videoHandle.clear();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // Only the exact reply "201OK" completes the submission; any other reply just
                // closes the progress dialog and leaves the files and flags unchanged.
                if (serverResponse.equals("201OK")) {
                    if(new File(PrefSingleton.getInstance().readPreference("inputFile")).exists()){
                        File file = new File(PrefSingleton.getInstance().readPreference("inputFile"));
                        file.delete();
                    }
                    if(new File(PrefSingleton.getInstance().readPreference("outputFile")).exists()){
                        new File(PrefSingleton.getInstance().readPreference("outputFile")).delete();
                    }
                    // Resets the recording state: inputFile becomes the text "null", and recorded,
                    // isCompressing and isUploading become "false".
                    PrefSingleton.getInstance().writePreference("inputFile","null");
                    PrefSingleton.getInstance().writePreference("recorded","false");
                    PrefSingleton.getInstance().writePreference("isCompressing","false");
                    PrefSingleton.getInstance().writePreference("isUploading","false");
                    // A screen that was left meanwhile has no activity to show the dialog on.
                    if (getActivity() == null) {
                        return;
                    }
                    new MaterialDialog.Builder(PendingVids.this.getActivity())
                            .title("Casting TV")
                            .content("Thank You! Your video has been successfully submitted.")
                            .positiveText("Ok")

                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    Intent in = new Intent(PendingVids.this.getActivity(), CastingTV.class);
                                    // Passes section=myprofile to CastingTV as an intent extra.
                                    in.putExtra("section","myprofile");
                                    startActivity(in);

                                }
                            })

                            .show();

                }
            }
        }
        // getActivity may already be null here if the screen was left during the upload, which is
        // why onPreExecute checks mcontext before showing its dialog.
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask(getActivity());
        sendPostReqAsyncTask.execute();

    }
}
