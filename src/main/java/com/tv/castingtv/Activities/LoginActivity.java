package com.tv.castingtv.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.tv.castingtv.GlobalSharedPref.PrefSingleton;
import com.tv.castingtv.R;

import java.util.Locale;

/**
 * The app's start: goes straight to CastingTV while a manual login session is open, otherwise
 * logs in with the e-mail and password stored at sign-up.
 */
public class LoginActivity extends AppCompatActivity {
    EditText _emailText;
    EditText _passwordText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefSingleton.getInstance().Initialize(getApplicationContext());
        FacebookSdk.sdkInitialize(getApplicationContext());
        // uas sends the country and the profile page shows it.
        PrefSingleton.getInstance().writePreference("country", Locale.getDefault().getDisplayCountry());

        if ("1".equals(PrefSingleton.getInstance().readPreference("manualLoginSession"))) {
            startActivity(new Intent(getApplicationContext(), CastingTV.class));
            finish();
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
    }

    public void login() {
        String email = _emailText.getText().toString();
        String password = _passwordText.getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(getBaseContext(), "Please enter your email and password", Toast.LENGTH_LONG).show();
            return;
        }
        if (email.equals(PrefSingleton.getInstance().readPreference("email"))
                && SignupActivity.md5(password).equals(PrefSingleton.getInstance().readPreference("pwd"))) {
            PrefSingleton.getInstance().writePreference("manualLoginSession", "1");
            Intent intent = new Intent(getApplicationContext(), CastingTV.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(getBaseContext(), "Invalid email or password", Toast.LENGTH_LONG).show();
        }
    }
}
