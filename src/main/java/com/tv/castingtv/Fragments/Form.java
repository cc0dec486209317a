/*
 * Shows an application form shaped by the category stored under "selectedCategory", checks it,
 * posts the answers to a web server and then asks the user to accept terms. Each spinner writes
 * its chosen item text into the shared PrefSingleton store, and both validate() and the submit
 * handler read those stored values rather than the spinners. When the page is made visible,
 * setMenuVisibility wipes the fields and reshapes the form for the current category. On a valid
 * submit the answers are encoded into query, the host activity is handed tab 2, and an AsyncTask
 * sends query as a POST body. The reply decides which dialog appears, and the user's choice goes
 * back to the activity through TCAgreed.
 */
package com.tv.castingtv.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tv.castingtv.GlobalSharedPref.PrefSingleton;
import com.tv.castingtv.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The host activity must implement both nested interfaces, or onAttach throws. The view fields
 * stay null until onCreateView runs, and setMenuVisibility relies on its catch block when it is
 * called before that.
 */
public class Form extends Fragment {

    /**
     * Rebuilt on every valid submit by whichever category block matches. Its encoded query is
     * copied into query straight after, so the builder itself is not read anywhere else.
     */
    public Uri.Builder builder;
    /**
     * POST body read by the background task when doInBackground runs. The click handler assigns it
     * before calling sendPostRequest, so each request carries the answers of the submit that
     * started it, in the form "mode=dtrx&type=man&name=..." with values percent-encoded by
     * Uri.Builder.
     */
    public String query;
    /**
     * Each spinner's listener stores its chosen item text in PrefSingleton under its own key: age,
     * category, genre, language, experience or training. The rest of the class reads those keys
     * instead of asking the spinners for their selection.
     */
    private Spinner age, cat, gen, lang, exp, train;

    /**
     * Free-text answers read directly by validate() and by the submit handler. vs is shown,
     * checked and sent only for the CASTING category; the other categories hide it.
     */
    public EditText wrsa, qsa, yra, vs;

    /**
     * Its hint doubles as a live count of characters left in vs, out of 160, updated by the text
     * watcher set up in onCreateView.
     */
    private TextInputLayout vslabel;
    /**
     * Changed per category in setMenuVisibility: fashionGenreLabel switches between "Genre:" and
     * "Height:", and fashionLanguage is hidden or shown together with the lang spinner.
     */
    private TextView fashionGenreLabel, fashionLanguage;
    TextView formHeader;
    /**
     * Scrolled to the top after a failed check and each time the form is shown, so the error marks
     * and first fields are in view.
     */
    public ScrollView sv;
    HashMap<String, String> formData;
    Boolean agreed = false;

    /**
     * Both refer to the host activity and are set in onAttach. tListener receives the tab change
     * on submit; tcaListener receives the outcome of the terms dialog.
     */
    tabListenerFormScreen tListener;
    TabChangeOnTCAgree tcaListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {

            // The same activity object is cast to both interfaces. If it implements only one of
            // them, the second cast fails and control goes to the catch below.
            tListener = (tabListenerFormScreen) activity;
            tcaListener = (TabChangeOnTCAgree) activity;

        } catch (ClassCastException e) {
            // Rethrowing replaces the runtime message with one that includes activity.toString(),
            // so the crash names the host that lacks the listeners.
            throw new ClassCastException(activity.toString()
                    + " must implement Listener");
        }
    }

    @Override
    public void onCreate(Bundle savedBundleInstanceState) {
        super.onCreate(savedBundleInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.form, container, false);

        // Keeps the soft keyboard hidden when the window gains focus, so the form opens with its
        // fields in view rather than covered.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        formData = new HashMap<String, String>();

        sv = (ScrollView) rootView.findViewById(R.id.scrollvw);

        // Resets five stored selections to the literal "Select One", the exact text validate()
        // treats as "no choice". The "age" key is not reset here, so it keeps any earlier value
        // until the age listener overwrites it.
        PrefSingleton.getInstance().writePreference("category", "Select One");
        PrefSingleton.getInstance().writePreference("genre", "Select One");
        PrefSingleton.getInstance().writePreference("language", "Select One");
        PrefSingleton.getInstance().writePreference("experience", "Select One");
        PrefSingleton.getInstance().writePreference("training", "Select One");

        formHeader = (TextView) rootView.findViewById(R.id.formHeader);
        vslabel = (TextInputLayout) rootView.findViewById(R.id.vsLabel);
        vs = (EditText) rootView.findViewById(R.id.vs);
        wrsa = (EditText) rootView.findViewById(R.id.wrsa);
        qsa = (EditText) rootView.findViewById(R.id.qsa);
        yra = (EditText) rootView.findViewById(R.id.yra);
        // No adapter is set on age here; its items come from setMenuVisibility, which picks the
        // array by category. gen below is handled the same way.
        age = (Spinner) rootView.findViewById(R.id.age);

        cat = (Spinner) rootView.findViewById(R.id.cat);
        // These adapters are built again in setMenuVisibility each time the form is shown. Setting
        // a new adapter puts a spinner back at its first item.
        ArrayAdapter<CharSequence> adapterState1 = ArrayAdapter.createFromResource(getActivity().getApplicationContext(), R.array.categories, R.layout.spinner_item);
        cat.setPrompt("Select One!");
        cat.setAdapter(adapterState1);
        gen = (Spinner) rootView.findViewById(R.id.gen);
        fashionGenreLabel = (TextView) rootView.findViewById(R.id.genre);
        fashionLanguage = (TextView) rootView.findViewById(R.id.language);
        lang = (Spinner) rootView.findViewById(R.id.lang);

        ArrayAdapter<CharSequence> adapterState3 = ArrayAdapter.createFromResource(getActivity().getApplicationContext(), R.array.languages, R.layout.spinner_item);
        lang.setPrompt("Select One!");
        lang.setAdapter(adapterState3);

        exp = (Spinner) rootView.findViewById(R.id.exp);

        ArrayAdapter<CharSequence> adapterState4 = ArrayAdapter.createFromResource(getActivity().getApplicationContext(), R.array.experiences, R.layout.spinner_item);
        exp.setPrompt("Select One!");
        exp.setAdapter(adapterState4);

        train = (Spinner) rootView.findViewById(R.id.train);

        ArrayAdapter<CharSequence> adapterState5 = ArrayAdapter.createFromResource(getActivity().getApplicationContext(), R.array.trainings, R.layout.spinner_item);
        train.setPrompt("Select One!");
        train.setAdapter(adapterState5);

        // Each listener below stores the text of the picked item, not its position. validate() and
        // the query therefore carry whatever words the string array resource holds, and a check
        // against "Select One" only matches an item whose text is exactly that.
        try {
            age.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> adapter, View v,
                                           int position, long id) {

                    String item = adapter.getItemAtPosition(position).toString();
                    // Stored under "age" and sent as the age parameter for every category.
                    // validate() never checks it, so whatever was last written here is what gets
                    // sent.
                    PrefSingleton.getInstance().writePreference("age", item);

                }

                // With nothing selected, the stored value keeps whatever was last written for this
                // key.
                public void onNothingSelected(AdapterView<?> arg) {
                }

            });
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(getActivity().getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
        }

        try {
            cat.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> adapter, View v,
                                           int position, long id) {
                    // On selecting a spinner item
                    String item = adapter.getItemAtPosition(position).toString();
                    PrefSingleton.getInstance().writePreference("category", item);
                }

                public void onNothingSelected(AdapterView<?> arg) {
                }

            });
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(getActivity().getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
        }

        try {
            gen.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> adapter, View v,
                                           int position, long id) {
                    // On selecting a spinner item
                    String item = adapter.getItemAtPosition(position).toString();
                    PrefSingleton.getInstance().writePreference("genre", item);
                }

                public void onNothingSelected(AdapterView<?> arg) {
                }

            });
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(getActivity().getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
        }

        try {
            lang.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> adapter, View v,
                                           int position, long id) {
                    // On selecting a spinner item
                    String item = adapter.getItemAtPosition(position).toString();
                    PrefSingleton.getInstance().writePreference("language", item);
                }

                public void onNothingSelected(AdapterView<?> arg) {
                }

            });
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(getActivity().getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
        }

        try {
            exp.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> adapter, View v,
                                           int position, long id) {
                    // On selecting a spinner item
                    String item = adapter.getItemAtPosition(position).toString();
                    PrefSingleton.getInstance().writePreference("experience", item);
                }

                public void onNothingSelected(AdapterView<?> arg) {
                }

            });
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(getActivity().getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
        }

        try {
            train.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> adapter, View v,
                                           int position, long id) {
                    // On selecting a spinner item
                    String item = adapter.getItemAtPosition(position).toString();
                    PrefSingleton.getInstance().writePreference("training", item);
                }

                public void onNothingSelected(AdapterView<?> arg) {
                }

            });
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(getActivity().getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
        }

        vs.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // length is the text length after the change. Typing 40 characters gives 160 − 40
                // = 120, so the hint reads "Vital Stats (120 Characters left.)". The 160 matches
                // the LengthFilter set for CASTING, so the count cannot drop below zero while that
                // filter is in place.
                int length = s.length();

                vslabel.setHint("Vital Stats (" + (160 - length) + " Characters left.)");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }


        });

        Button submit = (Button) rootView.findViewById(R.id.frm_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // validate() marks every missing answer before it returns. A false result skips
                // the whole send path and only scrolls the form back to the top.
                if (validate()) {
                    // Takes the text before the first space as the category key. For example, a
                    // stored value of "CASTING CALL" gives "CASTING". A newline is not a space, so
                    // a value that starts with "SINGING\n(Kids " gives the token "SINGING\n(Kids".
                    String catt = PrefSingleton.getInstance().readPreference("selectedCategory").split(" ")[0];
                    // Reset to "false" on every valid submit, before the request is sent.
                    PrefSingleton.getInstance().writePreference("recorded","false");

                    // Comparing from the literal means a missing "manual" value, read as null,
                    // takes the else branch instead of throwing. Only the exact text "true"
                    // selects type "man".
                    if("true".equals(PrefSingleton.getInstance().readPreference("manual"))){

                        // SINGING, DANCING, SPECIAL and STANDUP share one parameter set, with
                        // genre and language sent under their own names. For DANCING the lang
                        // spinner is hidden, so the language value sent is whatever was last
                        // stored under that key.
                        if (catt.equals("SINGING\n(Kids") || catt.equals("DANCING\n(Kids") || catt.equals("SPECIAL")|| catt.equals("STANDUP"))
                            builder = new Uri.Builder()
                                    .appendQueryParameter("mode", "dtrx")
                                    .appendQueryParameter("type", "man")
                                    .appendQueryParameter("name", PrefSingleton
                                            .getInstance().readPreference("name"))
                                    .appendQueryParameter("email", PrefSingleton.getInstance().readPreference("email"))
                                    .appendQueryParameter("imei", PrefSingleton.getInstance().readPreference("imei"))
                                    .appendQueryParameter("age", PrefSingleton.getInstance().readPreference("age"))
                                    .appendQueryParameter("selectedCategory", PrefSingleton.getInstance().readPreference("selectedCategory"))
                                    .appendQueryParameter("category", PrefSingleton.getInstance().readPreference("category"))
                                    .appendQueryParameter("genre", PrefSingleton.getInstance().readPreference("genre"))
                                    .appendQueryParameter("language", PrefSingleton.getInstance().readPreference("language"))
                                    .appendQueryParameter("experience", PrefSingleton.getInstance().readPreference("experience"))
                                    .appendQueryParameter("training", PrefSingleton.getInstance().readPreference("training"))
                                    .appendQueryParameter("wrsa", wrsa.getText().toString())
                                    .appendQueryParameter("qsa", qsa.getText().toString())
                                    .appendQueryParameter("yra", yra.getText().toString());

                        // CASTING sends the gen spinner's value under "height", because that
                        // spinner is relabelled "Height:" and filled from fmgenres for this
                        // category. It adds vital_stats from vs and sends no language.
                        if (catt.equals("CASTING"))
                            builder = new Uri.Builder()
                                    .appendQueryParameter("mode", "dtrx")
                                    .appendQueryParameter("type", "man")
                                    .appendQueryParameter("name", PrefSingleton
                                            .getInstance().readPreference("name"))
                                    .appendQueryParameter("email", PrefSingleton.getInstance().readPreference("email"))
                                    .appendQueryParameter("imei", PrefSingleton.getInstance().readPreference("imei"))
                                    .appendQueryParameter("age", PrefSingleton.getInstance().readPreference("age"))
                                    .appendQueryParameter("selectedCategory", PrefSingleton.getInstance().readPreference("selectedCategory"))
                                    .appendQueryParameter("category", PrefSingleton.getInstance().readPreference("category"))
                                    .appendQueryParameter("height", PrefSingleton.getInstance().readPreference("genre"))
                                    .appendQueryParameter("vital_stats", vs.getText().toString())
                                    .appendQueryParameter("experience", PrefSingleton.getInstance().readPreference("experience"))
                                    .appendQueryParameter("training", PrefSingleton.getInstance().readPreference("training"))
                                    .appendQueryParameter("wrsa", wrsa.getText().toString())
                                    .appendQueryParameter("qsa", qsa.getText().toString())
                                    .appendQueryParameter("yra", yra.getText().toString());

                        // Matches only when the whole stored value is exactly "ANCHORING\n", with
                        // nothing after the newline. It sends height from the genre key and also
                        // includes language.
                        if (PrefSingleton.getInstance().readPreference("selectedCategory").equals("ANCHORING\n"))
                            builder = new Uri.Builder()
                                    .appendQueryParameter("mode", "dtrx")
                                    .appendQueryParameter("type", "man")
                                    .appendQueryParameter("name", PrefSingleton
                                            .getInstance().readPreference("name"))
                                    .appendQueryParameter("email", PrefSingleton.getInstance().readPreference("email"))
                                    .appendQueryParameter("imei", PrefSingleton.getInstance().readPreference("imei"))
                                    .appendQueryParameter("age", PrefSingleton.getInstance().readPreference("age"))
                                    .appendQueryParameter("selectedCategory", PrefSingleton.getInstance().readPreference("selectedCategory"))
                                    .appendQueryParameter("category", PrefSingleton.getInstance().readPreference("category"))
                                    .appendQueryParameter("height", PrefSingleton.getInstance().readPreference("genre"))
                                    .appendQueryParameter("language", PrefSingleton.getInstance().readPreference("language"))
                                    .appendQueryParameter("experience", PrefSingleton.getInstance().readPreference("experience"))
                                    .appendQueryParameter("training", PrefSingleton.getInstance().readPreference("training"))
                                    .appendQueryParameter("wrsa", wrsa.getText().toString())
                                    .appendQueryParameter("qsa", qsa.getText().toString())
                                    .appendQueryParameter("yra", yra.getText().toString());

                        // The three if statements are independent, so builder keeps the last
                        // assignment that matched. getEncodedQuery joins the parameters with & in
                        // the order they were appended, each name and value already encoded.
                        query = builder.build().getEncodedQuery();

                        // The tab change is requested before the request has started. The progress
                        // dialog and the reply dialogs then appear on the activity, whichever page
                        // it is showing.
                        tListener.currentTabC(2);

                    }

                    else{

                        // This branch mirrors the one above, except that type is "fb". It is taken
                        // whenever the "manual" preference is not "true".
                        if (catt.equals("SINGING\n(Kids") || catt.equals("DANCING\n(Kids") || catt.equals("SPECIAL") || catt.equals("STANDUP"))
                            builder = new Uri.Builder()
                                    .appendQueryParameter("mode", "dtrx")
                                    .appendQueryParameter("type", "fb")
                                    .appendQueryParameter("name", PrefSingleton
                                            .getInstance().readPreference("name"))
                                    .appendQueryParameter("email", PrefSingleton.getInstance().readPreference("email"))
                                    .appendQueryParameter("imei", PrefSingleton.getInstance().readPreference("imei"))
                                    .appendQueryParameter("age", PrefSingleton.getInstance().readPreference("age"))
                                    .appendQueryParameter("selectedCategory", PrefSingleton.getInstance().readPreference("selectedCategory"))
                                    .appendQueryParameter("category", PrefSingleton.getInstance().readPreference("category"))
                                    .appendQueryParameter("genre", PrefSingleton.getInstance().readPreference("genre"))
                                    .appendQueryParameter("language", PrefSingleton.getInstance().readPreference("language"))
                                    .appendQueryParameter("experience", PrefSingleton.getInstance().readPreference("experience"))
                                    .appendQueryParameter("training", PrefSingleton.getInstance().readPreference("training"))
                                    .appendQueryParameter("wrsa", wrsa.getText().toString())
                                    .appendQueryParameter("qsa", qsa.getText().toString())
                                    .appendQueryParameter("yra", yra.getText().toString());

                        if (catt.equals("CASTING"))
                            builder = new Uri.Builder()
                                    .appendQueryParameter("mode", "dtrx")
                                    .appendQueryParameter("type", "fb")
                                    .appendQueryParameter("name", PrefSingleton
                                            .getInstance().readPreference("name"))
                                    .appendQueryParameter("email", PrefSingleton.getInstance().readPreference("email"))
                                    .appendQueryParameter("imei", PrefSingleton.getInstance().readPreference("imei"))
                                    .appendQueryParameter("age", PrefSingleton.getInstance().readPreference("age"))
                                    .appendQueryParameter("selectedCategory", PrefSingleton.getInstance().readPreference("selectedCategory"))
                                    .appendQueryParameter("category", PrefSingleton.getInstance().readPreference("category"))
                                    .appendQueryParameter("height", PrefSingleton.getInstance().readPreference("genre"))
                                    .appendQueryParameter("vital_stats", vs.getText().toString())
                                    .appendQueryParameter("experience", PrefSingleton.getInstance().readPreference("experience"))
                                    .appendQueryParameter("training", PrefSingleton.getInstance().readPreference("training"))
                                    .appendQueryParameter("wrsa", wrsa.getText().toString())
                                    .appendQueryParameter("qsa", qsa.getText().toString())
                                    .appendQueryParameter("yra", yra.getText().toString());

                        if (PrefSingleton.getInstance().readPreference("selectedCategory").equals("ANCHORING\n"))
                            builder = new Uri.Builder()
                                    .appendQueryParameter("mode", "dtrx")
                                    .appendQueryParameter("type", "fb")
                                    .appendQueryParameter("name", PrefSingleton
                                            .getInstance().readPreference("name"))
                                    .appendQueryParameter("email", PrefSingleton.getInstance().readPreference("email"))
                                    .appendQueryParameter("imei", PrefSingleton.getInstance().readPreference("imei"))
                                    .appendQueryParameter("age", PrefSingleton.getInstance().readPreference("age"))
                                    .appendQueryParameter("selectedCategory", PrefSingleton.getInstance().readPreference("selectedCategory"))
                                    .appendQueryParameter("category", PrefSingleton.getInstance().readPreference("category"))
                                    .appendQueryParameter("height", PrefSingleton.getInstance().readPreference("genre"))
                                    .appendQueryParameter("language", PrefSingleton.getInstance().readPreference("language"))
                                    .appendQueryParameter("experience", PrefSingleton.getInstance().readPreference("experience"))
                                    .appendQueryParameter("training", PrefSingleton.getInstance().readPreference("training"))
                                    .appendQueryParameter("wrsa", wrsa.getText().toString())
                                    .appendQueryParameter("qsa", qsa.getText().toString())
                                    .appendQueryParameter("yra", yra.getText().toString());

                        query = builder.build().getEncodedQuery();

                        tListener.currentTabC(2);
                    }
                    // The request runs on an AsyncTask. Its dialogs are built on getActivity()
                    // when it finishes, if the fragment is still attached at that point.
                    sendPostRequest();

                }
                else {
                    // A failed check jumps back to the top so the user sees the fields that were
                    // marked.
                    sv.fullScroll(ScrollView.FOCUS_UP);
                }
            }
        });
        return rootView;
    }


    /**
     * Builds a form-urlencoded string from a map. For example, {"name":"A B"} gives "name=A+B",
     * and a value "1&2" becomes "1%262". With two or more entries the order follows HashMap
     * iteration, which is not defined. An empty map gives the empty string.
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The first flag keeps a leading "&" out of the result, so separators appear only
            // between pairs.
            if (first)
                first = false;
            else
                result.append("&");
            // UTF-8 is a charset every Java platform must support, so the
            // UnsupportedEncodingException in the signature does not arise for this name.
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");

            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Defines a local AsyncTask and starts it at once with the current activity as its context.
     * The task reads the query field on its worker thread, so query has to be set before this
     * method is called.
     */
    private void sendPostRequest() {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            private Context mcontext;
            /**
             * Created inside doInBackground, so each run builds its own URL object for the fixed
             * form endpoint.
             */
            private URL webhttp;
            /**
             * Serves as both the body accumulator and the outcome flag read in onPostExecute.
             * doInBackground returns null, so the result parameter carries nothing and the outcome
             * travels only through this field.
             */
            private String serverResponse;
            ProgressDialog progressDialog;

            public SendPostReqAsyncTask(Context context) {
                this.mcontext = context;
            }

            @Override
            protected void onPreExecute() {

                super.onPreExecute();
                // Runs on the UI thread before the background work starts. Theme id 0 uses the
                // context's default dialog theme. The dialog is indeterminate because the task
                // reports no progress.
                progressDialog = new ProgressDialog(mcontext, 0);
                progressDialog.setIndeterminate(true);
                progressDialog.setTitle("Casting TV");
                progressDialog.setMessage("Please wait....");
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                // Runs on a worker thread. Each step below can throw; the catch blocks end the
                // method without touching serverResponse, so a failure anywhere leaves it null.
                try {
                    webhttp = new URL("https://www.formserver.example/castingtv/appFormSubmit.php");
                    HttpURLConnection conn = (HttpURLConnection) webhttp.openConnection();
                    // 15000 ms gives 15 seconds each to connect and to wait for data. A server
                    // that stalls past either limit causes an IOException, which ends in the
                    // network error dialog.
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    // setDoOutput(true) is needed before getOutputStream, which sends query as the
                    // request body.
                    conn.setDoOutput(true);
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    // query is already percent-encoded by Uri.Builder, so it is written without
                    // further encoding.
                    writer.write(query);
                    writer.flush();
                    // Closing the writer also closes the underlying stream. This completes the
                    // upload before getResponseCode waits for the status line.
                    writer.close();
                    os.close();
                    int responseCode = conn.getResponseCode();

                    // Only a 200 status leads to the body being read; any other code goes to the
                    // else branch.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // InputStreamReader without a charset uses the platform default, which is
                        // UTF-8 on Android.
                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        // serverResponse starts out null, so the server's reply is read as "null" + body
                        String line;
                        // readLine strips line endings, and the lines are joined with nothing
                        // between them. A body of "200\nOK" therefore ends up as "null200OK".
                        while ((line = br.readLine()) != null) {
                            serverResponse += line;
                        }
                        br.close();
                        // The connection is released here only on the 200 path.
                        conn.disconnect();

                    } else {
                        // Left null, so onPostExecute shows the network error dialog.
                        serverResponse = null;
                    }
                } catch (MalformedURLException ex) {

                } catch (ProtocolException ex) {

                } catch (UnsupportedEncodingException ex) {

                } catch (IOException e) {

                }
                return null;
            }

            @Override
            protected void onPostExecute(final String result) {
                // Dismissed first, so the progress dialog closes whatever the outcome, even when
                // no activity remains to show a reply on.
                progressDialog.dismiss();
                // A screen that was left meanwhile has no activity to show a dialog on.
                if (getActivity() == null) {
                    return;
                }
                try {
                    // The reply is compared with "null200OK" and "null100OK" because the body is
                    // appended to a field that starts as null. If the request failed or threw,
                    // serverResponse is still null, so this call throws and the catch below shows
                    // the network error dialog. A non-200 status leaves it null too.
                    if (serverResponse.equals("null200OK")) {
                        // cancelable(false) stops back presses and outside touches from closing
                        // it. The dialog ends only through Agree or Disagree, and each calls
                        // TCAgreed exactly once.
                        new MaterialDialog.Builder(getActivity())
                                .title("Please agree to below T&Cs before proceeding further")
                                .content(R.string.terms)
                                .positiveText("Agree")
                                .negativeText("Disagree")
                                .cancelable(false)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // Agree reports true to the host activity.
                                        tcaListener.TCAgreed(true);
                                        dialog.dismiss();
                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // Disagree reports false, just like CANCEL on the alert
                                        // below.
                                        tcaListener.TCAgreed(false);
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }

                    // Checked independently of the first test. The two strings cannot both match,
                    // so at most one of these dialogs opens. Any other non-null reply matches
                    // neither, and no dialog is shown.
                    if (serverResponse.equals("null100OK")) {
                        // Two-step flow: OK opens the same terms dialog as above, and only its
                        // Agree reports true. CANCEL reports false without showing the terms.
                        new MaterialDialog.Builder(getActivity())
                                .title("Alert")
                                .content("As you have already applied earlier for auditions, recording and uploading new content will replace your old submission(s) you had done earlier. Proceed further?")
                                .positiveText("OK")
                                .negativeText("CANCEL")
                                .cancelable(false)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // getActivity() is read when OK is pressed, not when the
                                        // alert was built.
                                        new MaterialDialog.Builder(getActivity())
                                                .title("Please agree to below T&Cs before proceeding further")
                                                .content(R.string.terms)
                                                .positiveText("Agree")
                                                .negativeText("Disagree")
                                                .cancelable(false)
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        tcaListener.TCAgreed(true);
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        tcaListener.TCAgreed(false);
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        tcaListener.TCAgreed(false);
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }catch(Exception e){
                    // No callbacks are attached, so TCAgreed is not called on this path. The user
                    // stays on whatever tab currentTabC selected.
                    new MaterialDialog.Builder(getActivity())
                            .title("Network Error")
                            .content("Something went wrong. Please check your network and try again in sometime.")
                            .positiveText("OK")
                            .cancelable(false)
                            .show();
                }

            }
        }
        // Created and started from the click handler on the UI thread, which AsyncTask.execute
        // requires. Each submit starts a new task.
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask(getActivity());
        sendPostReqAsyncTask.execute();
    }

    /**
     * This clears the error marks on the four text fields.
     */
    public void invalidate() {

        // Called from setMenuVisibility before the fields are emptied, so marks from an earlier
        // attempt do not show on a fresh form.
        wrsa.setError(null);
        qsa.setError(null);
        yra.setError(null);
        vs.setError(null);

    }

    /**
     * Returns false if any required answer is missing for the current category, marking each
     * missing one at once. If the category token matches none of the four blocks, nothing is
     * checked and it returns true.
     */
    public boolean validate() {

        // valid starts true and is only ever set to false, so a later check can never undo an
        // earlier failure. Every check still runs, so all marks appear together.
        boolean valid = true;

        // Uses the same first-token rule as the submit handler, so both agree on which fields
        // count for a category.
        String catt = PrefSingleton.getInstance().readPreference("selectedCategory").split(" ")[0];
        // SINGING, SPECIAL and STANDUP require all three text fields and all five spinners except
        // age.
        if (catt.equals("SINGING\n(Kids") || catt.equals("SPECIAL") || catt.equals("STANDUP") ) {

            String a = wrsa.getText().toString();
            String b = qsa.getText().toString();
            String c = yra.getText().toString();

            // isEmpty only catches zero-length text, so a field holding just spaces passes.
            if (a.isEmpty()) {
                wrsa.setError("Don't leave this field blank");
                valid = false;
            }

            if (b.isEmpty()) {
                qsa.setError("Don't leave this field blank");
                valid = false;
            }

            if (c.isEmpty()) {
                yra.setError("Don't leave this field blank");
                valid = false;
            }

            // A Spinner cannot show an error itself, so the mark goes on the view shown for the
            // selected item. The cast needs that view, built from R.layout.spinner_item, to be a
            // TextView and not null.
            if (PrefSingleton.getInstance().readPreference("category").equals("Select One")) {

                ((TextView)cat.getSelectedView()).setError("Please select an appropriate option");
                valid = false;

            }

            if (PrefSingleton.getInstance().readPreference("genre").equals("Select One")) {

                ((TextView)gen.getSelectedView()).setError("Please select an appropriate option");
                valid = false;

            }

            if (PrefSingleton.getInstance().readPreference("language").equals("Select One")) {

                ((TextView)lang.getSelectedView()).setError("Please select an appropriate option");
                valid = false;

            }

            if (PrefSingleton.getInstance().readPreference("experience").equals("Select One")) {

                ((TextView)exp.getSelectedView()).setError("Please select an appropriate option");
                valid = false;

            }

            if (PrefSingleton.getInstance().readPreference("training").equals("Select One")) {

                ((TextView)train.getSelectedView()).setError("Please select an appropriate option");
                valid = false;

            }


        }

        // DANCING skips the language check, matching setMenuVisibility, which hides lang for this
        // category.
        if(catt.equals("DANCING\n(Kids") ){

            String a = wrsa.getText().toString();
            String b = qsa.getText().toString();
            String c = yra.getText().toString();


            if(a.isEmpty()){
                wrsa.setError("Don't leave this field blank");
                valid = false;
            }

            if(b.isEmpty()){
                qsa.setError("Don't leave this field blank");
                valid = false;
            }

            if(c.isEmpty()){
                yra.setError("Don't leave this field blank");
                valid = false;
            }

            if(PrefSingleton.getInstance().readPreference("category").equals("Select One")){

                ((TextView)cat.getSelectedView()).setError("Please select an appropriate option");
                valid = false;

            }

            if(PrefSingleton.getInstance().readPreference("genre").equals("Select One")){

                ((TextView)gen.getSelectedView()).setError("Please select an appropriate option");
                valid = false;

            }

            if(PrefSingleton.getInstance().readPreference("experience").equals("Select One")){

                ((TextView)exp.getSelectedView()).setError("Please select an appropriate option");
                valid = false;

            }

            if(PrefSingleton.getInstance().readPreference("training").equals("Select One")){

                ((TextView)train.getSelectedView()).setError("Please select an appropriate option");
                valid = false;

            }

        }

        // CASTING checks vs and skips language. The gen spinner here holds the height choice.
        if(catt.equals("CASTING")){

            String a = wrsa.getText().toString();
            String b = qsa.getText().toString();
            String c = yra.getText().toString();
            String d = vs.getText().toString();

            if(a.isEmpty()){
                wrsa.setError("Don't leave this field blank");
                valid = false;
            }

            if(b.isEmpty()){
                qsa.setError("Don't leave this field blank");
                valid = false;
            }

            if(c.isEmpty()){
                yra.setError("Don't leave this field blank");
                valid = false;
            }

            if(PrefSingleton.getInstance().readPreference("category").equals("Select One")){

                ((TextView)cat.getSelectedView()).setError("Please select an appropriate option");
                valid = false;

            }

            if(PrefSingleton.getInstance().readPreference("genre").equals("Select One")){

                ((TextView)gen.getSelectedView()).setError("Please select an appropriate option");
                valid = false;

            }

            // vs is the only field checked just for CASTING; its length is already capped at 160
            // by the filter.
            if(d.isEmpty()){
                vs.setError("Don't leave this field blank");
                valid = false;
            }

            if(PrefSingleton.getInstance().readPreference("experience").equals("Select One")){

                ((TextView)exp.getSelectedView()).setError("Please select an appropriate option");
                valid = false;

            }

            if(PrefSingleton.getInstance().readPreference("training").equals("Select One")){

                ((TextView)train.getSelectedView()).setError("Please select an appropriate option");
                valid = false;

            }
        }

        // ANCHORING is matched on the whole stored value, as in the submit handler. It checks the
        // same five spinners as the first block.
        if(PrefSingleton.getInstance().readPreference("selectedCategory").equals("ANCHORING\n")){

            String a = wrsa.getText().toString();
            String b = qsa.getText().toString();
            String c = yra.getText().toString();


            if(a.isEmpty()){
                wrsa.setError("Don't leave this field blank");
                valid = false;
            }

            if(b.isEmpty()){
                qsa.setError("Don't leave this field blank");
                valid = false;
            }

            if(c.isEmpty()){
                yra.setError("Don't leave this field blank");
                valid = false;
            }

            if(PrefSingleton.getInstance().readPreference("category").equals("Select One")){

                ((TextView)cat.getSelectedView()).setError("Please select an appropriate option");
                valid = false;

            }

            if(PrefSingleton.getInstance().readPreference("genre").equals("Select One")){

                ((TextView)gen.getSelectedView()).setError("Please select an appropriate option");
                valid = false;

            }

            if(PrefSingleton.getInstance().readPreference("language").equals("Select One")){

                ((TextView)lang.getSelectedView()).setError("Please select an appropriate option");
                valid = false;

            }

            if(PrefSingleton.getInstance().readPreference("experience").equals("Select One")){

                ((TextView)exp.getSelectedView()).setError("Please select an appropriate option");
                valid = false;

            }

            if(PrefSingleton.getInstance().readPreference("training").equals("Select One")){

                ((TextView)train.getSelectedView()).setError("Please select an appropriate option");
                valid = false;

            }

        }

        return valid;
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }


    /**
     * Serves as the hook for the page becoming current. Each call with true wipes the form and
     * rebuilds it for the stored category; calls with false do nothing beyond the base behaviour.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);

        if (visible) {

            // If the views do not exist yet, because this runs before onCreateView, the first use
            // of a null field throws. The catch then prints the trace and the form is left as it
            // was.
            try {

                // Errors are cleared first, then the default layout is set, and finally the
                // category blocks below change only what differs. Reordering these steps would let
                // defaults overwrite category settings.
                invalidate();
                sv.fullScroll(ScrollView.FOCUS_UP);
                // Defaults: language shown, vs and its label hidden, and the genre label reading
                // "Genre:". CASTING and ANCHORING change these below.
                fashionLanguage.setVisibility(View.VISIBLE);
                lang.setVisibility(View.VISIBLE);
                vslabel.setVisibility(View.GONE);
                vs.setVisibility(View.GONE);
                fashionGenreLabel.setText("Genre:");


                // New adapters put each spinner back at its first item, so earlier choices are not
                // shown on the fresh form.
                ArrayAdapter<CharSequence> adapterState1 = ArrayAdapter.createFromResource(getActivity().getApplicationContext(), R.array.categories, R.layout.spinner_item);
                cat.setPrompt("Select One!");
                cat.setAdapter(adapterState1);

                ArrayAdapter<CharSequence> adapterState3 = ArrayAdapter.createFromResource(getActivity().getApplicationContext(), R.array.languages, R.layout.spinner_item);
                lang.setPrompt("Select One!");
                lang.setAdapter(adapterState3);

                ArrayAdapter<CharSequence> adapterState4 = ArrayAdapter.createFromResource(getActivity().getApplicationContext(), R.array.experiences, R.layout.spinner_item);
                exp.setPrompt("Select One!");
                exp.setAdapter(adapterState4);

                ArrayAdapter<CharSequence> adapterState5 = ArrayAdapter.createFromResource(getActivity().getApplicationContext(), R.array.trainings, R.layout.spinner_item);
                train.setPrompt("Select One!");
                train.setAdapter(adapterState5);

                wrsa.setText("");
                qsa.setText("");
                yra.setText("");
                // Clearing vs fires the text watcher with length 0, resetting its hint to "Vital
                // Stats (160 Characters left.)".
                vs.setText("");

                // This local String named cat hides the cat spinner field for the rest of the
                // method. Any later use of cat here refers to the category token, not the spinner.
                String cat = PrefSingleton.getInstance()
                        .readPreference("selectedCategory").split(" ")[0];

                Log.e("cat", cat);

                // The header shows the full stored value, including any newline, not just the
                // first token.
                formHeader.setText(PrefSingleton.getInstance()
                        .readPreference("selectedCategory"));

                // SINGING fills age from R.array.age and the genre spinner from genres.
                if (cat.equals("SINGING\n(Kids")) {

                    ArrayAdapter<CharSequence> adapterState0 = ArrayAdapter.createFromResource(getActivity().getApplicationContext(), R.array.age, R.layout.spinner_item);
                    age.setPrompt("Select One!");
                    age.setAdapter(adapterState0);

                    ArrayAdapter<CharSequence> adapterState2 = ArrayAdapter.createFromResource(getActivity().getApplicationContext(), R.array.genres, R.layout.spinner_item);
                    gen.setPrompt("Select One!");
                    gen.setAdapter(adapterState2);

                }

                // DANCING uses dgenres for the genre spinner and hides the language row, which
                // validate() also skips.
                if (cat.equals("DANCING\n(Kids")) {

                    ArrayAdapter<CharSequence> adapterState0 = ArrayAdapter.createFromResource(getActivity().getApplicationContext(), R.array.age, R.layout.spinner_item);
                    age.setPrompt("Select One!");
                    age.setAdapter(adapterState0);

                    ArrayAdapter<CharSequence> adapterState2 = ArrayAdapter.createFromResource(getActivity().getApplicationContext(), R.array.dgenres, R.layout.spinner_item);
                    gen.setPrompt("Select One!");
                    gen.setAdapter(adapterState2);

                    fashionLanguage.setVisibility(View.GONE);
                    lang.setVisibility(View.GONE);

                }


                // SPECIAL uses stcsgenres for the genre spinner and keeps the default language
                // row.
                if (cat.equals("SPECIAL")) {

                    ArrayAdapter<CharSequence> adapterState0 = ArrayAdapter.createFromResource(getActivity().getApplicationContext(), R.array.age, R.layout.spinner_item);
                    age.setPrompt("Select One!");
                    age.setAdapter(adapterState0);

                    ArrayAdapter<CharSequence> adapterState2 = ArrayAdapter.createFromResource(getActivity().getApplicationContext(), R.array.stcsgenres, R.layout.spinner_item);
                    gen.setPrompt("Select One!");
                    gen.setAdapter(adapterState2);

                }

                // STANDUP uses scgenres for the genre spinner and keeps the default language row.
                if (cat.equals("STANDUP")) {

                    ArrayAdapter<CharSequence> adapterState0 = ArrayAdapter.createFromResource(getActivity().getApplicationContext(), R.array.age, R.layout.spinner_item);
                    age.setPrompt("Select One!");
                    age.setAdapter(adapterState0);

                    ArrayAdapter<CharSequence> adapterState2 = ArrayAdapter.createFromResource(getActivity().getApplicationContext(), R.array.scgenres, R.layout.spinner_item);
                    gen.setPrompt("Select One!");
                    gen.setAdapter(adapterState2);

                }

                // CASTING hides language and shows vs with its counter label. The gen spinner
                // becomes a height picker.
                if (cat.equals("CASTING")) {

                    fashionLanguage.setVisibility(View.GONE);
                    lang.setVisibility(View.GONE);

                    vslabel.setVisibility(View.VISIBLE);
                    vs.setVisibility(View.VISIBLE);

                    // LengthFilter rejects input past 160 characters, matching the watcher's 160.
                    // setFilters replaces any filters vs had before.
                    InputFilter[] filterArray = new InputFilter[1];
                    filterArray[0] = new InputFilter.LengthFilter(160);
                    vs.setFilters(filterArray);

                    ArrayAdapter<CharSequence> adapterState0 = ArrayAdapter.createFromResource(getActivity().getApplicationContext(), R.array.age, R.layout.spinner_item);
                    age.setPrompt("Select One!");
                    age.setAdapter(adapterState0);
                    // gen is relabelled "Height:" and filled from fmgenres; the submit handler
                    // sends its value as "height".
                    fashionGenreLabel.setText("Height:");
                    ArrayAdapter<CharSequence> adapterState2 = ArrayAdapter.createFromResource(getActivity().getApplicationContext(), R.array.fmgenres, R.layout.spinner_item);
                    gen.setPrompt("Select One!");
                    gen.setAdapter(adapterState2);

                }


                // ANCHORING keeps the default language row and hidden vs. It uses fmgenres as
                // height and anchoringAgeRange for age.
                if (PrefSingleton.getInstance()
                        .readPreference("selectedCategory").equals("ANCHORING\n")) {

                    fashionGenreLabel.setText("Height:");
                    ArrayAdapter<CharSequence> adapterState2 = ArrayAdapter.createFromResource(getActivity().getApplicationContext(), R.array.fmgenres, R.layout.spinner_item);
                    gen.setPrompt("Select One!");
                    gen.setAdapter(adapterState2);

                    fashionGenreLabel.setText("Height:");
                    ArrayAdapter<CharSequence> adapterState0 = ArrayAdapter.createFromResource(getActivity().getApplicationContext(), R.array.anchoringAgeRange, R.layout.spinner_item);
                    age.setPrompt("Select One!");
                    age.setAdapter(adapterState0);

                }

            } catch (Exception ex) {

                ex.printStackTrace();
            }

        }
    }

    /**
     * Implemented by the host activity. The form calls it with 2 after a valid submit.
     */
    public interface tabListenerFormScreen {
        void currentTabC(Integer tab);
    }

    /**
     * Implemented by the host activity. It receives true only from an Agree press, and false from
     * Disagree or from CANCEL on the resubmission alert.
     */
    public interface TabChangeOnTCAgree {
        void TCAgreed(Boolean agreed);
    }
}
