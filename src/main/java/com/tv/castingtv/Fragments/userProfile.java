/*
 * Shows the user's stored details: on each view creation, eight text fields are looked up and each
 * is filled with the string PrefSingleton returns for its key.
 */
package com.tv.castingtv.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tv.castingtv.GlobalSharedPref.PrefSingleton;
import com.tv.castingtv.R;

public class userProfile extends Fragment {
    public View rootView;
    public TextView name,email,gender,state,city,pincode, country, number;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.user_profile, container, false);
        name = (TextView) rootView.findViewById(R.id.uuname);
        gender = (TextView) rootView.findViewById(R.id.uugndr);
        email = (TextView) rootView.findViewById(R.id.uuemail);
        state = (TextView) rootView.findViewById(R.id.uust);
        city = (TextView) rootView.findViewById(R.id.uucty);
        pincode = (TextView) rootView.findViewById(R.id.uupn);
        country = (TextView) rootView.findViewById(R.id.uucntry);
        number = (TextView) rootView.findViewById(R.id.uumno);
        // Values are read only when the view is created, so later changes to the stored
        // preferences appear only after the view is rebuilt. The number field is filled from the
        // key mobile.
        name.setText(PrefSingleton.getInstance().readPreference("name"));
        email.setText(PrefSingleton.getInstance().readPreference("email"));
        gender.setText(PrefSingleton.getInstance().readPreference("gender"));
        state.setText(PrefSingleton.getInstance().readPreference("state"));
        city.setText(PrefSingleton.getInstance().readPreference("city"));
        pincode.setText(PrefSingleton.getInstance().readPreference("pincode"));
        country.setText(PrefSingleton.getInstance().readPreference("country"));
        number.setText(PrefSingleton.getInstance().readPreference("mobile"));
        return rootView;
    }
}
