/*
 * Sits between sign-up and the uas details form. An empty entry marks the field with an error and
 * stays on this screen. Otherwise the trimmed number is saved under "mobile", and every extra of
 * the incoming intent is copied to uas, so the sign-up data passes through unchanged. Finishing
 * keeps this step off the back stack.
 */
package com.tv.castingtv.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.tv.castingtv.GlobalSharedPref.PrefSingleton;
import com.tv.castingtv.R;

/**
 * Sign-up's mobile number step: stores the number under "mobile", then hands the sign-up extras
 * (manual, name, email, pwd, imei) on to the details form.
 */
public class otp_registration extends AppCompatActivity {
    EditText _mobileText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otp_registration);
        PrefSingleton.getInstance().Initialize(getApplicationContext());
        _mobileText = (EditText) findViewById(R.id.input_mobile);
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means a number made only of spaces counts as empty.
                String mobile = _mobileText.getText().toString().trim();
                if (mobile.isEmpty()) {
                    _mobileText.setError("enter your mobile number");
                    return;
                }
                PrefSingleton.getInstance().writePreference("mobile", mobile);
                Intent intent = new Intent(getApplicationContext(), uas.class);
                intent.putExtras(getIntent());
                startActivity(intent);
                finish();
            }
        });
    }
}
