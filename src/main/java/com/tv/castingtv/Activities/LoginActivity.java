/*
 * Decides at launch whether this screen is needed at all, and otherwise offers two ways in. A
 * manual login compares the typed e-mail and the md5 of the typed password with the "email" and
 * "pwd" preferences that sign-up wrote, and on a match it opens a session. A Facebook login stores
 * the profile name and device id, then passes them to the uas details form. onActivityResult must
 * forward every result to callbackManager, or the Facebook button's callback never runs.
 */
package com.tv.castingtv.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.tv.castingtv.GlobalSharedPref.PrefSingleton;
import com.tv.castingtv.R;

import java.util.Locale;

/**
 * The app's start: goes straight to CastingTV while a manual login session is open or a Facebook
 * login has finished its details, otherwise logs in with the e-mail and password stored at sign-up
 * or with Facebook.
 */
public class LoginActivity extends AppCompatActivity {
    EditText _emailText;
    EditText _passwordText;
    /**
     * Created in onCreate before the login button's callback is registered; it stays unset when
     * onCreate leaves early through the session check.
     */
    CallbackManager callbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any preference read or write, since PrefSingleton holds no preferences
        // until Initialize hands it a context.
        PrefSingleton.getInstance().Initialize(getApplicationContext());
        FacebookSdk.sdkInitialize(getApplicationContext());
        // uas sends the country and the profile page shows it.
        PrefSingleton.getInstance().writePreference("country", Locale.getDefault().getDisplayCountry());

        // A stored manualLoginSession of "1" is enough by itself, but a live Facebook access token
        // counts only together with registration "1", so a Facebook user who has not finished the
        // details form still gets this screen. Calling equals on the literal "1" means a key that
        // was never written, which reads as null, just fails the test.
        if ("1".equals(PrefSingleton.getInstance().readPreference("manualLoginSession"))
                || (AccessToken.getCurrentAccessToken() != null
                && "1".equals(PrefSingleton.getInstance().readPreference("registration")))) {
            startActivity(new Intent(getApplicationContext(), CastingTV.class));
            finish();
            // Returning here skips setContentView, so none of the fields or listeners below are
            // set up for this instance.
            return;
        }

        setContentView(R.layout.activity_login);
        _emailText = (EditText) findViewById(R.id.input_email);
        _passwordText = (EditText) findViewById(R.id.input_password);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.link_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), SignupActivity.class));
            }
        });
        callbackManager = CallbackManager.Factory.create();
        ((LoginButton) findViewById(R.id.login_button)).registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                String name = Profile.getCurrentProfile().getName();
                String IMEI = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                PrefSingleton.getInstance().writePreference("name", name);
                PrefSingleton.getInstance().writePreference("imei", IMEI);
                // Marks the account as a Facebook one both in the preferences and in the "manual"
                // extra that uas receives.
                PrefSingleton.getInstance().writePreference("manual", "false");
                Intent intent = new Intent(getApplicationContext(), uas.class);
                intent.putExtra("manual", false);
                intent.putExtra("fbuname", name);
                // The Facebook user id is taken from the result's access token, not from the
                // profile.
                intent.putExtra("fbid", loginResult.getAccessToken().getUserId());
                intent.putExtra("imei", IMEI);
                // This activity is not finished here, unlike after a manual login, so going back
                // from uas returns to this screen.
                startActivity(intent);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(getBaseContext(), "Facebook login failed", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result of Facebook's own login activity to the SDK, which then calls the
        // onSuccess, onCancel or onError registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void login() {
        String email = _emailText.getText().toString();
        String password = _passwordText.getText().toString();
        // Empty fields stop here before any preference lookup; input made only of spaces is not
        // trimmed and goes on to the comparison.
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(getBaseContext(), "Please enter your email and password", Toast.LENGTH_LONG).show();
            return;
        }
        // The typed e-mail must match the stored "email" exactly, case included. The password is
        // hashed with the same md5 under which sign-up stored "pwd", so only the hashes are
        // compared. Before any sign-up both preferences read null, and the check fails.
        if (email.equals(PrefSingleton.getInstance().readPreference("email"))
                && SignupActivity.md5(password).equals(PrefSingleton.getInstance().readPreference("pwd"))) {
            // This flag is what lets the next launch skip this screen through the check in
            // onCreate.
            PrefSingleton.getInstance().writePreference("manualLoginSession", "1");
            Intent intent = new Intent(getApplicationContext(), CastingTV.class);
            // NEW_TASK together with CLEAR_TASK drops this activity and any sign-up screens from
            // the back stack, so going back from CastingTV leaves the app instead of returning
            // here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(getBaseContext(), "Invalid email or password", Toast.LENGTH_LONG).show();
        }
    }
}
