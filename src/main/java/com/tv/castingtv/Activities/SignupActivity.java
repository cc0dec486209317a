/*
 * Collects a name, an email and a password typed twice, checks them, and posts a registration
 * request from a background task. A button tap calls signup, which runs validate. If the input is
 * valid, signup stores the name, email, device id and an MD5 hex digest of the password in fields.
 * The task's onPreExecute reads those fields into the request map, so the setters must run before
 * the task is executed. onPostExecute splits the server reply at ':' and, by its first part,
 * either stores the details through PrefSingleton and starts otp_registration, starts
 * LoginActivity, or shows an alert.
 */
package com.tv.castingtv.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.postman.droid.DroidPostMan;
import com.tv.castingtv.GlobalSharedPref.PrefSingleton;
import com.tv.castingtv.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class SignupActivity extends AppCompatActivity {
    private static final String TAG = "SignupActivity";
    /**
     * Handle on the "manualSignupStatus" preferences file, opened in onCreate in private mode (0).
     * The editor beside it is created at the same time.
     */
    public SharedPreferences manualSignupPrefs;
    public SharedPreferences.Editor manualSignupPrefsEditor;
    @Bind(R.id.input_name) EditText _nameText;
    @Bind(R.id.input_email) EditText _emailText;
    @Bind(R.id.input_password) EditText _passwordText;
    @Bind(R.id.input_passwordAgain) EditText _passwordTextAgain;
    @Bind(R.id.btn_signup) Button _signupButton;
    /**
     * Request address, set by doInBackground from the task's first argument and read back through
     * getURL.
     */
    private String url;
    private String uemail;
    private String uname;
    /**
     * Hex MD5 digest of the password, set in signup and sent as the "pwd" request value.
     */
    private String hash;
    /**
     * Device id. The IMEI locals in signup and onSignupSuccess shadow this field, so it changes
     * only through setIMEI.
     */
    private String IMEI;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // Must run before the listener below is set, because _signupButton stays null until
        // ButterKnife binds it.
        ButterKnife.bind(this);
        manualSignupPrefs = getApplicationContext().getSharedPreferences("manualSignupStatus",0);
        manualSignupPrefsEditor = manualSignupPrefs.edit();
        // Initialises the singleton with the application context before the task's onPostExecute
        // writes preferences through it.
        PrefSingleton.getInstance().Initialize(getApplicationContext());
        _signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signup();
            }
        });
    }
    public void signup() {
        Log.d(TAG, "Signup");
        // When validate fails it has already put error messages on the failing fields, so
        // onSignupFailed only adds a toast and re-enables the button.
        if (!validate()) {
            onSignupFailed();
        } else {
            _signupButton.setEnabled(false);

            // This dialog is shown and dismissed within this one call, because sendPostRequest
            // only starts the task and returns at once. The task shows its own dialog while the
            // request runs.
            final ProgressDialog progressDialog = new ProgressDialog(SignupActivity.this,
                    R.style.AppTheme_Dark_Dialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Creating Account...");
            progressDialog.show();

            _signupButton.setEnabled(true);
            // The device id read here is stored through setIMEI, and onPreExecute reads it again
            // and overwrites it.
            TelephonyManager mngr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            String IMEI = mngr.getDeviceId();
            setUsername(_nameText.getText().toString());
            setIMEI(IMEI);
            setEmail(_emailText.getText().toString());
            // Only the digest of the password is kept in a field, and that digest is what goes
            // into the "pwd" request value.
            setHash(md5(_passwordText.getText().toString()));
            sendPostRequest("https://www.signup-server.example/castingtv/fb_reg_1.php");
            // RESULT_OK is set as soon as the request is launched, before the server has answered.
            setResult(RESULT_OK, null);
            progressDialog.dismiss();
        }
    }
    /**
     * Repeats signup's field setup and request but does not recompute the hash, so "pwd" carries
     * whatever digest was stored last.
     */
    public void onSignupSuccess() {
        _signupButton.setEnabled(true);
        TelephonyManager mngr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        String IMEI = mngr.getDeviceId();
        setUsername(_nameText.getText().toString());
        setIMEI(IMEI);
        setEmail(_emailText.getText().toString());
        sendPostRequest("https://www.signup-server.example/castingtv/fb_reg_1.php");
        setResult(RESULT_OK, null);
    }
    public void onSignupFailed() {
        Toast.makeText(getBaseContext(), "Login failed", Toast.LENGTH_LONG).show();
        _signupButton.setEnabled(true);
    }
    /**
     * Checks every field instead of stopping at the first failure, so all errors show together.
     * Each field that passes has its error cleared with setError(null).
     */
    public boolean validate() {
        boolean valid = true;
        String name = _nameText.getText().toString();
        String email = _emailText.getText().toString();
        String password = _passwordText.getText().toString();
        String reEnterPassword = _passwordTextAgain.getText().toString();

        // For example, "Al" (2 characters) fails and "Ali" passes.
        if (name.isEmpty() || name.length() < 3) {
            _nameText.setError("at least 3 characters");
            valid = false;
        } else {
            _nameText.setError(null);
        }

        if (email.isEmpty() || !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            _emailText.setError("enter a valid email address");
            valid = false;
        } else {
            _emailText.setError(null);
        }

        // Accepts lengths from 5 to 10 inclusive: "abcd" fails, "abcdefghij" passes, and 11
        // characters fail.
        if (password.isEmpty() || password.length() < 5 || password.length() > 10) {
            _passwordText.setError("between 5 and 10 alphanumeric characters");
            valid = false;
        } else {
            _passwordText.setError(null);
        }
        // The confirmation passes only when it equals the password and is 5 to 10 characters long.
        // If the password is 4 characters and the confirmation matches it, both fields are
        // flagged.
        if (reEnterPassword.isEmpty() ||
                reEnterPassword.length() < password.length() ||
                reEnterPassword.length() > password.length() ||
                reEnterPassword.length()<5 ||
                reEnterPassword.length()>10 ||
                !reEnterPassword.equals(password)) {
            _passwordTextAgain.setError("Password didn't match.");
            valid = false;
        } else {
            _passwordTextAgain.setError(null);
        }
        return valid;
    }
    /**
     * Returns the lowercase hex of the MD5 digest of s's bytes in the platform default charset,
     * two digits per byte, which makes 32 characters. If MD5 is unavailable it logs the error and
     * returns "".
     */
    public static final String md5(final String s) {
        final String MD5 = "MD5";
        try {
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns a negative byte into its unsigned value: byte -1 becomes
                // 255 and gives "ff", not "ffffffff".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // Pads a single digit to two, so byte 0x0A gives "0a" instead of "a" and every
                // byte keeps its place in the string.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
    private void sendPostRequest(String url) {
        // The local task class reads and writes the activity's fields and views directly.
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            private ProgressDialog Dialog = new ProgressDialog(SignupActivity.this);
            HashMap<String, String> map = new HashMap<String, String>();
            private String Content;
            @Override
            protected void onPreExecute() {
                Dialog.setMessage("Wait..");
                Dialog.show();
                TelephonyManager mngrt = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                String IMEIT = mngrt.getDeviceId();
                setIMEI(IMEIT);
                map.put("manual","true");
                map.put("name",getUsername());
                map.put("imei",getIMEI());
                map.put("email",getEmail());
                map.put("pwd",getHash());
                // The same fixed "screen" value is written to preferences on the success paths.
                map.put("screen","2.1M");
            }
            @Override
            protected String doInBackground(String... params) {
                // params[0] is the URL passed to execute.
                setURL(params[0]);
                // The worker thread cannot touch views, so the dialog's message is changed through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Dialog.setMessage("Please wait while we are authenticating you.");
                        Dialog.show();
                    }
                });
                try {
                    // The reply is kept in the Content field instead of being returned, and
                    // doInBackground returns null. If sendDataToServer throws, the exception is
                    // only logged and Content stays null, which onPostExecute treats as failure.
                    Content = DroidPostMan.sendDataToServer(getURL(), map);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(String result) {
                Dialog.dismiss();
                // No response when the request failed
                if (Content == null) {
                    showAlertDialog(SignupActivity.this, "Error!", "Looks like something went wrong, please try again in a while.", false);
                    return;
                }
                // The reply has the form "code:dir". For example, "working:abc" gives the code
                // "working" and dir "abc", while a bare "working" gives dir null. Any parts after
                // the second are ignored.
                String tempContent[] = Content.split(":");
                Content = tempContent[0];
                String dir = tempContent.length > 1 ? tempContent[1] : null;
                // The codes are tested in separate if statements, not else-if, so each test runs
                // against the same code. "sgnpFault1" matches the next two tests, so two alerts
                // are shown.
                if (Content.equals("working")) {
                    // Written before the try, so uploadDir is stored, possibly as null, even if a
                    // later write fails.
                    PrefSingleton.getInstance().writePreference("uploadDir", dir);
                    try {
                        PrefSingleton.getInstance().writePreference("registration", "0");
                        PrefSingleton.getInstance().writePreference("screen", "2.1M");
                        PrefSingleton.getInstance().writePreference("manual", "true");
                        PrefSingleton.getInstance().writePreference("name", _nameText.getText().toString());
                        PrefSingleton.getInstance().writePreference("email", _emailText.getText().toString());
                        PrefSingleton.getInstance().writePreference("pwd", md5(_passwordText.getText().toString()));
                        // IMEI here is the field last set by onPreExecute.
                        PrefSingleton.getInstance().writePreference("imei", IMEI);
                        Intent intent = new Intent(getApplicationContext(), otp_registration.class);
                        intent.putExtra("manual", true);
                        intent.putExtra("name", _nameText.getText().toString());
                        intent.putExtra("email", _emailText.getText().toString());
                        intent.putExtra("pwd", md5(_passwordText.getText().toString()));
                        intent.putExtra("imei", IMEI);
                        // CLEAR_TASK together with NEW_TASK clears the existing task, so Back does
                        // not return to this screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } catch (NullPointerException npe) {
                        showAlertDialog(SignupActivity.this, "Error!", "Looks like something went wrong, please try again in a while.", false);
                    } catch (Exception e) {
                        showAlertDialog(SignupActivity.this, "Error!", "Looks like something went wrong, please try again in a while.", false);
                    }
                }
                if (Content.equals("sgnpFault0") || Content.equals("sgnpFault1")) {
                    showAlertDialog(SignupActivity.this, "Error!", "You are already registered with us with this email. Forgot your password? You may want to try resetting your password or register using a new email id, perhaps?", false);
                }
                if (Content.equals("sgnpFault1")) {
                    showAlertDialog(SignupActivity.this, "Error!", "sgnpFault1.", false);
                }
                if (Content.equals("sgnpFaultEmail")) {
                    showAlertDialog(SignupActivity.this, "Error!", "You are already registered with us. Forgot your password? You may want to try resetting your password, perhaps.", false);
                }
                if (Content.equals("notworking0")) {
                    showAlertDialog(SignupActivity.this, "Error!", "Looks like something went wrong, please try again in a while.", false);
                }
                if (Content.equals("notworking1")) {
                    showAlertDialog(SignupActivity.this, "Error!", "Your device is already in use, please register using some other email address on a new device. If you wish to change your Email ID, please change it under settings of the App after loging in.", false);
                }
                if (Content.equals("1UE")) {
                    try {
                        // Any exception thrown in either branch lands in the catch below, which
                        // repeats the else branch's writes and starts otp_registration.
                        if (PrefSingleton.getInstance().readPreference("registration").equals("1")) {
                            showAlertDialog(SignupActivity.this, "Error!", "You are already registered with us. Forgot your password? You may want to try resetting your password or register using a new email id, perhaps?", false);
                            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        } else {
                            // Unlike the "working" path, this path writes neither "manual" nor
                            // "uploadDir".
                            PrefSingleton.getInstance().writePreference("registration", "0");
                            PrefSingleton.getInstance().writePreference("screen", "2.1M");
                            PrefSingleton.getInstance().writePreference("name", _nameText.getText().toString());
                            PrefSingleton.getInstance().writePreference("email", _emailText.getText().toString());
                            PrefSingleton.getInstance().writePreference("pwd", md5(_passwordText.getText().toString()));
                            PrefSingleton.getInstance().writePreference("imei", IMEI);
                            Intent i = new Intent(getApplicationContext(), otp_registration.class);
                            i.putExtra("manual", true);
                            i.putExtra("name", _nameText.getText().toString());
                            i.putExtra("email", _emailText.getText().toString());
                            i.putExtra("pwd", md5(_passwordText.getText().toString()));
                            i.putExtra("imei", IMEI);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        }
                    } catch (Exception e) {
                        PrefSingleton.getInstance().writePreference("registration", "0");
                        PrefSingleton.getInstance().writePreference("screen", "2.1M");
                        PrefSingleton.getInstance().writePreference("name", _nameText.getText().toString());
                        PrefSingleton.getInstance().writePreference("email", _emailText.getText().toString());
                        PrefSingleton.getInstance().writePreference("pwd", md5(_passwordText.getText().toString()));
                        PrefSingleton.getInstance().writePreference("imei", IMEI);
                        Intent i = new Intent(getApplicationContext(), otp_registration.class);
                        i.putExtra("manual", true);
                        i.putExtra("name", _nameText.getText().toString());
                        i.putExtra("email", _emailText.getText().toString());
                        i.putExtra("pwd", md5(_passwordText.getText().toString()));
                        i.putExtra("imei", IMEI);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }
                }
                // Starts LoginActivity without the task-clearing flags, so this activity stays on
                // the back stack.
                if(Content.equals("1MS"))
                {
                    Toast.makeText(getApplicationContext(), "Great! You are already registered with us through Facebook. Please login using your email and the password you just registered yourself with.", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
                    startActivity(intent);
                }
            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        // execute returns at once. The request then runs in the background, and onPostExecute
        // handles the reply later on the UI thread.
        sendPostReqAsyncTask.execute(url);
    }
    /**
     * status selects the success or fail icon, and every call in this class passes false. The OK
     * button's empty listener leaves the dialog to close on its own when tapped.
     */
    public void showAlertDialog(Context context, String title, String message, Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }
    /**
     * These plain accessors pass values from signup to the task's request map.
     */
    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }
    public void setUsername(String userFBUsername) {
        this.uname = userFBUsername;
    }
    public void setURL(String url) {
        this.url = url;
    }
    public void setHash(String hash) {
        this.hash = hash;
    }
    public String getUsername() {
        return uname;
    }
    public String getIMEI() {
        return IMEI;
    }
    public String getURL() {
        return url;
    }
    public void setEmail(String uemail) {
        this.uemail = uemail;
    }
    public String getEmail() {
        return uemail;
    }
    public String getHash() {
        return hash;
    }


}
