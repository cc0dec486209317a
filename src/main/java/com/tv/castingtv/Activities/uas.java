/*
 * Collects the rest of a user's sign-up profile, checks gender and age on the device, and posts
 * the profile to the registration server. onCreate copies the intent extras into fields, fills the
 * state and city spinners from string arrays, and wires the Next button. Next checks gender and
 * date of birth, then shows a terms dialog whose Agree button calls registerUser. registerUser
 * queues a Volley POST whose getParams rereads the extras and spinners, builds the body and saves
 * several values to PrefSingleton; a "working" reply marks registration done and opens CastingTV.
 */
package com.tv.castingtv.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tv.castingtv.GlobalSharedPref.PrefSingleton;
import com.tv.castingtv.Methods.Methods;
import com.tv.castingtv.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class uas extends FragmentActivity {

    public EditText txt;
    public EditText dd, mm, yyyy, em;

    private TextView dobField;
    private TextView email;
    private TextView dateView;
    public Button setDOB;
    public int month;
    public int year;
    public int day;
    private TextView pcode;

    private DatePicker datePicker;
    private Calendar calendar;

    private Spinner stateSpinner, citySpinner;

    /**
     * Filled from the intent extras and the form; getParams reads them through the getters only
     * when Volley builds the request body.
     */
    public String gender, fbuname, fbid, IMEIT, pwdHash, country, ucity, ustate, uemail, url;
    public String dobdate, mail, loca, pincode;
    private static final String REGISTER_URL = "https://www.appserver.example/castingtv/UAS.php";
    public String value, IMEI;
    /**
     * Copied from the "manual" extra; getBoolean yields false when the extra is absent, so a
     * missing flag takes the non-manual path. getParams sets it again from the extras.
     */
    public Boolean manual;
    public Button next;
    /**
     * Created on the first registerUser call and reused after that.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uas);
        // PrefSingleton needs the application context before writePreference or readPreference is
        // called, both here and in the request callbacks.
        PrefSingleton.getInstance().Initialize(this.getApplicationContext());

        Bundle extras = getIntent().getExtras();
        this.manual = extras.getBoolean("manual");

        try {
            // The manual path also carries a password hash and an email. The email field is filled
            // with that address and disabled, so the user cannot change the address that is sent.
            if(extras.getBoolean("manual")) {
                setFBUsername(extras.getString("name"));
                setEmail(extras.getString("email"));
                setPwdHash(extras.getString("pwd"));
                setIMEI(extras.getString("imei"));

                em = (EditText) findViewById(R.id.email);
                em.setText(extras.getString("email"));
                em.setEnabled(false);

            } else {
                // The non-manual path carries an ID in place of a password hash, and the email
                // field stays editable.
                setFBUsername(extras.getString("fbuname"));
                setFBID(extras.getString("fbid"));
                setIMEI(extras.getString("imei"));
            }

            txt = (EditText) findViewById(R.id.uname);
            txt.setText(getFBUsername());

            dd = (EditText)findViewById(R.id.dd);
            mm = (EditText)findViewById(R.id.mm);
            yyyy = (EditText)findViewById(R.id.yyyy);
            // Reset to "0" each time this screen opens; it becomes "1" only after the server
            // replies "working".
            PrefSingleton.getInstance().writePreference("registration", "0");

            // The view is cast to EditText but held as a TextView; getText works the same either
            // way.
            email = (EditText) findViewById(R.id.email);
            stateSpinner = (Spinner) findViewById(R.id.state);
            citySpinner = (Spinner) findViewById(R.id.city);
            pcode = (EditText) findViewById(R.id.pcode);


            ArrayAdapter<CharSequence> adapterState = ArrayAdapter.createFromResource(this,
                    R.array.indian_states, android.R.layout.simple_spinner_item);
            stateSpinner.setAdapter(adapterState);

            ArrayAdapter<CharSequence> adapterCity = ArrayAdapter.createFromResource(this,
                    R.array.indian_cities, android.R.layout.simple_spinner_item);
            citySpinner.setAdapter(adapterCity);

            try {
                stateSpinner.setOnItemSelectedListener(new AdapterView.
                        OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(AdapterView<?> adapter, View v, int
                                    position, long id) {


                                // Keeps a running copy of the chosen state. getParams reads the
                                // spinners again, so the value sent does not depend on this
                                // callback.
                                String item = adapter.getItemAtPosition(position).toString();
                                setState(item);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> arg0) {
                            }
                        });
            } catch (Exception ex) {
                // A failure here is shown as a toast, and the rest of the setup still runs.
                ex.printStackTrace();
                Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
            }

            try {
                citySpinner.setOnItemSelectedListener(new AdapterView.
                        OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(AdapterView<?> adapter, View v, int
                                    position, long id) {

                                String item = adapter.getItemAtPosition(position).toString();
                                setCity(item);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> arg0) {
                            }
                        });
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
            }

            next= (Button)findViewById(R.id.nxt);
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    RadioGroup rg = (RadioGroup) findViewById(R.id.radioSex);
                    // getCheckedRadioButtonId() returns -1 when no gender is chosen.
                    if (rg.getCheckedRadioButtonId() == -1) {
                        showAlertDialog(uas.this, "Gender Error", "Please select your gender.", false);
                        return;
                    }
                    // The gender stored and sent is the label text of the checked radio button.
                    setGender(((RadioButton) findViewById(rg.getCheckedRadioButtonId())).getText().toString());

                    // Built from the raw field text with no padding or checks: day 5 and month 7
                    // give "5/7/" followed by the year text.
                    setDOBDate(dd.getText()+"/"+mm.getText()+"/"+yyyy.getText());
                    setMail(email.getText().toString());

                    setPin(pcode.getText().toString());

                    // getAge expects (year, zero-based month, day); a future date counts as invalid
                    boolean oldEnough;
                    // validate runs first and && stops early, so getAge is reached only when day
                    // and month are in range. An empty or non-numeric field makes parseInt throw
                    // NumberFormatException, a subclass of IllegalArgumentException, so it lands
                    // in this catch together with getAge's future-date exception. "> 13" needs an
                    // age of at least 14: a birthday exactly 13 years ago gives 13 and is refused.
                    try {
                        oldEnough = validate() && getAge(Integer.parseInt(yyyy.getText().toString()),
                                Integer.parseInt(mm.getText().toString()) - 1,
                                Integer.parseInt(dd.getText().toString())) > 13;
                    } catch (IllegalArgumentException e) {
                        oldEnough = false;
                    }

                    if (oldEnough) {

                        // The dialog cannot be cancelled, so the user has to choose. Disagree only
                        // closes it and leaves the form as it was.
                        MaterialDialog dialog = new MaterialDialog.Builder(uas.this)
                                .title("Please agree to below T&Cs before proceeding further")
                                .content(R.string.terms)
                                .positiveText("Agree")
                                .negativeText("Disagree")
                                .cancelable(false)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // The request is sent asynchronously, so the dialog closes
                                        // straight away while the POST is still pending.
                                        registerUser();
                                        dialog.dismiss();
                                    }
                                })
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();

                    } else {
                        showAlertDialog(uas.this, "DOB Error", "Please enter valid Date of Birth. You must be above 13 to register.", false);
                    }

                }
            });
        } catch (Exception e) {
            // Any exception during the setup above ends up here with a generic message.
            showAlertDialog(uas.this, "Oopsie Dazzie!", "Looks like something went wrong, please try again in a while.", false);
        }

        // Runs after the try, even if it failed, and gives each spinner a new adapter from the
        // same array. The selection listeners stay in place because they belong to the spinners,
        // not the adapters.
        ArrayAdapter<CharSequence> adapterState = ArrayAdapter.createFromResource(this,
                R.array.indian_states, android.R.layout.simple_spinner_item);
        stateSpinner.setAdapter(adapterState);

        ArrayAdapter<CharSequence> adapterCity = ArrayAdapter.createFromResource(this,
                R.array.indian_cities, android.R.layout.simple_spinner_item);
        citySpinner.setAdapter(adapterCity);

    }

    /**
     * Only upper bounds are checked: day up to 31, month up to 12, year text up to 4 characters.
     * Day 31 with month 2 passes, and getAge's lenient calendar then rolls that date into the next
     * month. An empty day or month field throws here, and the caller catches it.
     */
    private Boolean validate() {
        if(Integer.parseInt(dd.getText().toString()) <=31 && Integer.parseInt(mm.getText().toString()) <=12 && yyyy.getText().length() <=4) {
            return true;
        } else {
            return false;
        }
    }

    private void registerUser() {
        // The reply is handled on the main thread, so it can update prefs, show dialogs and start
        // an activity directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The reply is matched exactly against four known strings; any other text,
                        // including one with extra whitespace, does nothing.
                        if(response.equals("working")) {
                            PrefSingleton.getInstance().writePreference("screen", "CastingTV");
                            PrefSingleton.getInstance().writePreference("GCMRegistered", "true");
                            if(manual) {
                                PrefSingleton.getInstance().writePreference("manualLoginSession", "1");
                            }
                            PrefSingleton.getInstance().writePreference("registration", "1");
                            PrefSingleton.getInstance().writePreference("installed", "true");
                            PrefSingleton.getInstance().writePreference("points", "0");

                            Intent in = new Intent(getApplicationContext(), CastingTV.class);
                            // Clearing the task means Back from CastingTV cannot return to this
                            // form.
                            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(in);
                        }
                        if(response.equals("notworking0")) {
                            showAlertDialog(uas.this, "Oopsie Dazzie!", "Looks like something went wrong, please try again in a while.", false);
                        }
                        if(response.equals("invalid_age")) {
                            showAlertDialog(uas.this, "Oopsie Dazzie!", "Really sorry but you must be 13 or above to use this app.", false);
                        }

                        if(response.equals("notworking1")) {
                            showAlertDialog(uas.this, "Oopsie Dazzie!", "Looks like something went wrong, please try again in a while.", false);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and server errors only show a toast. The preferences already
                        // written in getParams stay in place.
                        Toast.makeText(uas.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // The spinners are read directly, overwriting whatever the selection listeners
                // stored.
                setState(stateSpinner.getSelectedItem().toString());
                setCity(citySpinner.getSelectedItem().toString());
                Bundle extras = getIntent().getExtras();
                manual = extras.getBoolean("manual");

                if(extras.getBoolean("manual")) {
                    // Boolean.toString sends "true" in this branch and "false" in the other.
                    params.put("manual", manual.toString());
                    params.put("imei", getIMEI());
                    params.put("hash", getPwdHash());
                    params.put("name", txt.getText().toString());
                    params.put("gender", getGender());
                    params.put("dob", getDOBDate());
                    params.put("email", getMail());
                    // Country comes from the stored preference; the country field of this class is
                    // not sent.
                    params.put("country", PrefSingleton.getInstance().readPreference("country"));
                    params.put("city", getCity());
                    params.put("state", getState());
                    params.put("pincode", getPin());
                    // The two branches differ only in sending "hash" or "fbUserID" and in the
                    // "screen" value, "4M" or "4F".
                    params.put("screen", "4M");
                    params.put("reg", "1");
                    // Saved whether or not the server later accepts the registration.
                    PrefSingleton.getInstance().writePreference("email", getMail());
                    PrefSingleton.getInstance().writePreference("gender", getGender());
                    PrefSingleton.getInstance().writePreference("city", getCity());
                    PrefSingleton.getInstance().writePreference("state", getState());
                    PrefSingleton.getInstance().writePreference("pincode", getPin());
                }

                else {
                    params.put("manual", manual.toString());
                    params.put("imei", getIMEI());
                    params.put("fbUserID", getFBID());
                    params.put("name", txt.getText().toString());
                    params.put("gender", getGender());
                    params.put("dob", getDOBDate());
                    params.put("email", getMail());
                    params.put("country", PrefSingleton.getInstance().readPreference("country"));
                    params.put("city", getCity());
                    params.put("state", getState());
                    params.put("pincode", getPin());
                    params.put("screen", "4F");
                    params.put("reg", "1");
                    PrefSingleton.getInstance().writePreference("email", getMail());
                    PrefSingleton.getInstance().writePreference("gender", getGender());
                    PrefSingleton.getInstance().writePreference("city", getCity());
                    PrefSingleton.getInstance().writePreference("state", getState());
                    PrefSingleton.getInstance().writePreference("pincode", getPin());
                }

                return params;
            }
        };

        // The first call creates the request queue; later presses of Agree reuse it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
    }

    /**
     * status only picks the success or fail icon; every call in this class passes false.
     */
    public void showAlertDialog(Context context, String title, String message,
                                Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        // Set Dialog Title
        alertDialog.setTitle(title);

        // Set Dialog Message
        alertDialog.setMessage(message);

        alertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);

        // Set OK Button
        alertDialog.setButton("OK",
                new DialogInterface.OnClickListener() {
                    // Empty on purpose in effect: AlertDialog buttons close the dialog by default,
                    // so OK just closes it.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        // Show Alert Message
        alertDialog.show();
    }


    public void setDate(View view) {
        showDialog(999);
    }

    /**
     * Expects a zero-based month, as Calendar uses. The result is the difference in years, lowered
     * by one if the birthday has not come yet this year. For example, if today is day 10 of month
     * index 5 and the birth date is day 15 of month index 5 fourteen years ago, the difference is
     * 14, and because 10 < 15 the result is 13.
     */
    public int getAge(int year, int month, int day) {
        GregorianCalendar cal = new GregorianCalendar();
        int y, m, d, a;

        y = cal.get( Calendar.YEAR );
        m = cal.get(Calendar.MONTH );
        d = cal.get( Calendar.DAY_OF_MONTH );
        // Reuses the calendar that holds "now", after its year, month and day have been read out.
        // The calendar is lenient, so out-of-range values such as day 31 of month index 1 roll
        // forward instead of throwing.
        cal.set( year, month, day );
        a = y - cal.get(Calendar.YEAR);
        if ( (m < cal.get(Calendar.MONTH ))
                || ((m == cal.get(Calendar.MONTH ) )
                && (d < cal.get(Calendar.DAY_OF_MONTH))) ) {
            --a;
        }
        // A birth date in the future gives a negative result, and this exception is thrown
        // instead; the Next handler treats it as an invalid date.
        if(a < 0)
            throw new IllegalArgumentException("Age < 0");
        return a;
    }

    public void setFBUsername(String u){
        this.fbuname = u;
    }
    public void setURL(String u){
        this.url = u;
    }
    public String getFBUsername(){
        return this.fbuname;
    }

    public void setGender(String g){ this.gender = g; }

    public String getGender() { return this.gender; }

    public void setDOBDate(String a){
        this.dobdate = a;
    }

    public void setMail(String a){
        this.mail = a;
    }

    public String getMail() { return this.mail; }

    public void setLocatn(String l){
        this.loca = l;
    }

    public String getLocatn() { return this.loca; }

    public void setPin(String s){
        this.pincode = s;
    }

    public String getPin(){
        return this.pincode;
    }

    public String getDOBDate(){
        return this.dobdate;
    }
    public void setFBID(String s){
        this.fbid = s;
    }

    public String getFBID(){
        return this.fbid;
    }

    public String getURL(){
        return this.url;
    }

    public void setIMEI(String i){
        this.IMEIT = i;
    }

    public String getIMEI(){
        return this.IMEIT;
    }

    /**
     * Holds the email from the manual extras. getParams sends mail, the form text, not this value.
     */
    public void setEmail(String e){this.uemail = e;}

    public String getEmail(){
        return this.uemail;
    }

    public void setPwdHash(String h){ this.pwdHash = h; }

    public String getPwdHash(){ return this.pwdHash; }

    public void setCountry(String str){
        this.country = str;
    }

    public String getCountry(){
        return this.country;
    }

    public void setState(String s){ this.ustate = s; }

    public String getState(){ return this.ustate; }

    public void setCity(String c){ this.ucity = c; }

    public String getCity(){ return this.ucity; }
}
