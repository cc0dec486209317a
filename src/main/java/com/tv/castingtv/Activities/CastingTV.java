/*
 * Runs the app's main screen: a drawer activity whose five fragment pages sit in a ViewPager
 * behind a hidden TabLayout with unclickable tabs, so only code changes the page by selecting
 * tabs. CurrentTab records which page is meant to be showing, and onBackPressed uses it to step
 * back through the pages. The "redirectHome" preference is set to "true" when the profile or
 * pending pages are opened directly, from the drawer or a "section" intent extra, and decides
 * where back from the profile page lands. Fragments report through the listener interfaces to
 * update CurrentTab, store the chosen category, or start recording after terms are agreed.
 */
package com.tv.castingtv.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.thefinestartist.finestwebview.FinestWebView;
import com.tv.castingtv.Config.Config;
import com.tv.castingtv.Fragments.Form;
import com.tv.castingtv.Fragments.PendingVids;
import com.tv.castingtv.Fragments.defaultScreen;
import com.tv.castingtv.Fragments.myprofile;
import com.tv.castingtv.Fragments.userProfile;
import com.tv.castingtv.GlobalSharedPref.PrefSingleton;
import com.tv.castingtv.R;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Implements each fragment's callback interface so that fragments can move the shared pager and
 * keep CurrentTab in step.
 */
public class CastingTV extends AppCompatActivity
        implements
        NavigationView.OnNavigationItemSelectedListener,
        defaultScreen.Listener,
        defaultScreen.tabListenerDefaultScreen,
        Form.tabListenerFormScreen,
        Form.TabChangeOnTCAgree,
        myprofile.tabListenerMyProfile {

    private ViewPager viewPager;
    public TextView profileName;
    public TextView profileEmail;
    public ImageView profilePic;
    View hView;
    private Boolean reRecord = false;
    private TabLayout tabLayout;
    boolean loggedIn = false;

    /**
     * Page index 0 to 4 of the ViewPager. It is updated by hand next to each programmatic tab
     * selection or through fragment callbacks, and onBackPressed relies on it matching the visible
     * page.
     */
    public Integer CurrentTab = 0;

    protected DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_casting_tv);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);

        // open the profile tab when the launching intent asks for it; a missing extra lands in the catch
        try {
            // A "myprofile" section opens page 2 and marks redirectHome "true", so back from the
            // profile returns to page 0 instead of page 1.
            if(this.getIntent().getExtras().getString("section").equals("myprofile")){
                PrefSingleton.getInstance().writePreference("redirectHome", "true");
                CurrentTab = 2;
                TabLayout upperHostView = ((TabLayout) findViewById(R.id.tabs));
                upperHostView.getTabAt(2).select();
            }else{
                PrefSingleton.getInstance().writePreference("redirectHome", "false");
            }
        }catch (Exception e){
            PrefSingleton.getInstance().writePreference("redirectHome", "false");
        }

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter must be attached before setupWithViewPager so that the tabs are created from
        // its pages.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // The tabs stay hidden and only act as the selector that the code drives through
        // getTabAt(n).select().
        tabLayout.setVisibility(View.GONE);

        hView =  navigationView.getHeaderView(0);

        profilePic = (ImageView)hView.findViewById(R.id.profilePicture);
        profileName = (TextView)hView.findViewById(R.id.profileName);
        profileEmail = (TextView)hView.findViewById(R.id.profileEmail);

        LinearLayout tabStrip = ((LinearLayout)tabLayout.getChildAt(0));
        // Each tab view is made unclickable so that tapping a tab header cannot change the page
        // behind CurrentTab's back.
        tabStrip.setEnabled(false);
        for(int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setClickable(false);
        }

        // initialize the sharedPreference singleton
        PrefSingleton.getInstance().Initialize(getApplicationContext());

        // a missing Facebook token throws and falls back to the manual login session
        try {
            if(AccessToken.getCurrentAccessToken().getToken() != null){
                profileName.setText(PrefSingleton.getInstance().readPreference("name"));
                profileEmail.setText(PrefSingleton.getInstance().readPreference("email"));
            }
        } catch (NullPointerException e) {
            try{
                // The value "1" marks a manual, non-Facebook login. Any exception here leaves the
                // header text as it is.
                if(PrefSingleton.getInstance().readPreference("manualLoginSession").equals("1")){
                    profileName.setText(PrefSingleton.getInstance().readPreference("name"));
                    profileEmail.setText(PrefSingleton.getInstance().readPreference("email"));
                }
            }catch (Exception ex){
                //do nothing
            }
        }
    }

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START))
        {drawer.closeDrawer(GravityCompat.START);}
        else{
            // Back only leaves the activity from page 0; pages 1 to 4 step to an earlier page, and
            // pending videos (4), reached from the drawer, return home.
            if (CurrentTab == 0){
                super.onBackPressed();
            }else if (CurrentTab == 1 || CurrentTab == 4){
                TabLayout upperHostView = ((TabLayout) findViewById(R.id.tabs));
                upperHostView.getTabAt(0).select();
                CurrentTab = 0;
            }else if (CurrentTab == 2){
                // Trace: on page 2 with redirectHome "true", val becomes 0 and back goes home.
                // With any other value, or if the read throws, val stays 1 and back goes to the
                // form page.
                int val = 1;
                try{
                    if(PrefSingleton.getInstance().readPreference("redirectHome").equals("true")){
                        val = 0;
                    }
                }catch (Exception e){

                }
                TabLayout upperHostView = ((TabLayout) findViewById(R.id.tabs));
                upperHostView.getTabAt(val).select();
                CurrentTab = val;
            }else if (CurrentTab == 3){
                // The user profile page (3) is entered from the profile page, so back returns
                // there.
                TabLayout upperHostView = ((TabLayout) findViewById(R.id.tabs));
                upperHostView.getTabAt(2).select();
                CurrentTab = 2;
            }
        }

    }

    /**
     * Add fragments to tab host
     */
    private void setupViewPager(ViewPager viewPager) {
        // The order of addFragment calls fixes the page indices used throughout: 0 defaultScreen,
        // 1 Form, 2 myprofile, 3 userProfile, 4 PendingVids.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new defaultScreen(), "");
        adapter.addFragment(new Form(), "");
        adapter.addFragment(new myprofile(), "");
        adapter.addFragment(new userProfile(), "");
        adapter.addFragment(new PendingVids(), "");
        // The support ViewPager treats limits below 1 as its default of 1, so neighbouring pages
        // are still created ahead of time.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragment instances and their titles in two parallel lists that share each index.
     * FragmentPagerAdapter then hands the fragments to the FragmentManager by position.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The titles are all empty strings, so the hidden tabs carry no text.
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.casting_tv, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_home) {
            Intent in = new Intent(this, CastingTV.class);
            // This starts a new CastingTV on top of the current one without finishing it, so back
            // can return to the earlier instance.
            startActivity(in);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_pending) {
            // Pending videos get redirectHome "true" and page 4. From page 4, onBackPressed always
            // returns to page 0.
            PrefSingleton.getInstance().writePreference("redirectHome", "true");
            CurrentTab = 4;
            TabLayout upperHostView = ((TabLayout) findViewById(R.id.tabs));
            upperHostView.getTabAt(4).select();
        } else if (id == R.id.nav_home) {
            Intent in = new Intent(this, CastingTV.class);
            startActivity(in);
        }else if (id == R.id.nav_myprofile) {
            // Mirrors the "section" extra handling: the profile page is opened directly, so back
            // from it goes home.
            PrefSingleton.getInstance().writePreference("redirectHome", "true");
            CurrentTab = 2;
            TabLayout upperHostView = ((TabLayout) findViewById(R.id.tabs));
            upperHostView.getTabAt(2).select();
        } else if (id == R.id.nav_tandc) {
            new FinestWebView.Builder(CastingTV.this).show("http://www.company.example/castingtv/legal/Terms_Conditions/tc.html");
        }else if (id == R.id.nav_pp) {
            new FinestWebView.Builder(CastingTV.this).show("http://www.company.example/castingtv/legal/Privacy_Policy/pp.html");
        }else if (id == R.id.nav_panel) {
            android.widget.Toast.makeText(CastingTV.this, "Coming Soon",
                    android.widget.Toast.LENGTH_LONG).show();
        }else if (id == R.id.nav_share) {
            String[] message = new String[5];
            message[0] = "Hi there. I am using this amazing app that has helped me share my talent " +
                    "with the world. I think you should try it out. Check it out: https://share.example/app";
            message[1] = "Hi there. I just found a way to fame and fortune with this awesome app, try it out: https://share.example/app";
            message[2] = "I am auditioning for TV shows from my smartphone, check this awesome app to do the same. Check it out: https://share.example/app";
            message[3] = "I have taken my first step to being Famous, you too can join me. Check it out: https://share.example/app";
            message[4] = "You will see me soon on TV, here is how am going to make it. Check it out: https://share.example/app";

            Random rand = new Random();
            // nextInt(5) yields 0 to 4, so one of the five messages is picked at random for each
            // share.
            int  n = rand.nextInt(message.length);
            String messageBody = message[n];

            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, "Casting TV");
            i.putExtra(Intent.EXTRA_TEXT, messageBody);
            startActivity(Intent.createChooser(i, "Share via"));
        }else if (id == R.id.nav_logout) {
            signout();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer closes after every item. Returning true marks the item as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    // Resets the session preferences, logs out of Facebook and returns to the login screen.
    private void signout() {

            try {
                // With a Facebook token, this also logs out of Facebook. When there is no current
                // token, the null access throws and the catch performs the same resets and
                // navigation without the Facebook logout. A token object whose getToken() is null
                // does neither.
                if(AccessToken.getCurrentAccessToken().getToken() != null) {

                    // The SDK is initialized before LoginManager is used for logout.
                    FacebookSdk.sdkInitialize(getApplicationContext());

                    PrefSingleton.getInstance().writePreference("EULA", "false");
                    PrefSingleton.getInstance().writePreference("registration", "1");
                    PrefSingleton.getInstance().writePreference("manualLoginSession", "0");
                    LoginManager.getInstance().logOut();
                    Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the back stack, so back from the login
                    // screen cannot return to this activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                }
            }catch (Exception ex){
                ex.printStackTrace();
                PrefSingleton.getInstance().writePreference("EULA", "false");
                PrefSingleton.getInstance().writePreference("registration", "1");
                PrefSingleton.getInstance().writePreference("manualLoginSession", "0");
                Intent i = new Intent(this, LoginActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }

    }

    @Override
    public void onResume() {

        try {
            // This repeats the onCreate check on every resume. Because getIntent() keeps the
            // launching intent, a "myprofile" extra reselects page 2 each time the activity
            // returns to the foreground.
            if (this.getIntent().getExtras().getString("section").equals("myprofile")) {
                PrefSingleton.getInstance().writePreference("redirectHome", "true");
                CurrentTab = 2;
                TabLayout upperHostView = ((TabLayout) findViewById(R.id.tabs));
                upperHostView.getTabAt(2).select();
            } else {
                PrefSingleton.getInstance().writePreference("redirectHome", "false");
            }
        }catch (Exception e){
            PrefSingleton.getInstance().writePreference("redirectHome", "false");
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // Interface Implementation
    // Compulsory methods for using fragments inside fragment needs to be defined in parent activity
    @Override
    public void clickEventType(String type) {
        // Stores the picked category for the form page and switches to page 1. Unlike
        // callFormFragment, it leaves CurrentTab unchanged.
        Log.e("clickEventType Is", type);
        PrefSingleton.getInstance().writePreference("redirectHome", "false");
        PrefSingleton.getInstance().writePreference("selectedCategory",type);
        TabLayout upperHostView = ((TabLayout) findViewById(R.id.tabs));
        upperHostView.getTabAt(1).select();
    }

    /**
     * Same as clickEventType, but the caller supplies the page number to record in CurrentTab.
     */
    public void callFormFragment(String title, int tab) {
        Log.e("callFromCardView", title);
        CurrentTab = tab;
        PrefSingleton.getInstance().writePreference("redirectHome", "false");
        PrefSingleton.getInstance().writePreference("selectedCategory",title);
        TabLayout upperHostView = ((TabLayout) findViewById(R.id.tabs));
        upperHostView.getTabAt(1).select();
    }

    @Override
    public void TCAgreed(Boolean agreed) {
        if (agreed){
            // "false".equals also handles a missing preference: a null "recorded" value takes the
            // else branch and deletes the old files first.
            if ("false".equals(PrefSingleton.getInstance().readPreference("recorded"))){
                reRecord = true;
                Intent in = new Intent(this, camera.class);
                startActivity(in);
            }else {
                try{
                    // If either stored path is null, new File(null) throws NullPointerException.
                    // The remaining resets are then skipped, but the camera still starts below.
                    File file = new File(PrefSingleton.getInstance().readPreference("inputFile"));
                    file.delete();
                    File file2 = new File(PrefSingleton.getInstance().readPreference("outputFile"));
                    file2.delete();
                    PrefSingleton.getInstance().writePreference("recorded","false");
                    // The fresh input and output paths are built under external storage, so the
                    // next recording does not reuse the files just deleted.
                    PrefSingleton.getInstance().writePreference("inputFile", Environment.getExternalStorageDirectory() + Config.generateFileName());
                    PrefSingleton.getInstance().writePreference("outputFile", Environment.getExternalStorageDirectory() + Config.generateCompressedFileName());
                }catch (NullPointerException e){
                    Log.d("NPEX", e.toString());
                }

                Intent in = new Intent(this, camera.class);
                startActivity(in);
            }
        }
    }

    @Override
    public void currentTabB(Integer tab) {
        CurrentTab = tab;
    }

    @Override
    public void currentTabC(Integer tab) {
        CurrentTab = tab;
    }

    @Override
    public void currentTabD(Integer tab) {
        CurrentTab = tab;
        TabLayout upperHostView = ((TabLayout) findViewById(R.id.tabs));
        upperHostView.getTabAt(3).select();
    }

    // Loads a Facebook profile picture into the navigation header.
    private void setDisplayPic(){
        // Fetches a profile picture on a background thread while a progress dialog blocks the
        // screen. onPreExecute and onPostExecute run on the UI thread, and doInBackground runs off
        // it.
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            ProgressDialog progressDialog;
            private Context mcontext;
            Bitmap mIcon1;
            private String serverResponse;
            private ImageView imageViewHolder;
            private URL img_value = null;

            public SendPostReqAsyncTask(Context context) {
                this.mcontext = context;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                imageViewHolder = (ImageView) hView.findViewById(R.id.profilePicture);

                progressDialog = new ProgressDialog(mcontext, 0);
                progressDialog.setIndeterminate(true);
                progressDialog.setTitle("Profiler");
                progressDialog.setMessage("Please wait while we set your profile....");
                progressDialog.show();

            }

            @Override
            protected String doInBackground(String... params) {

                try {
                    img_value = new URL("http://graph.facebook.com/1000000000/picture?type=large");
                    // Network and URL errors are swallowed, leaving mIcon1 null. onPostExecute
                    // then sets a null bitmap, which clears the header image.
                    mIcon1 = BitmapFactory.decodeStream(img_value.openConnection().getInputStream());
                } catch (MalformedURLException e) {

                } catch (IOException e) {

                }

                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // The dialog is dismissed whether or not the download succeeded.
                progressDialog.dismiss();
                imageViewHolder.setImageBitmap(mIcon1);
            }
        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask(CastingTV.this);
        sendPostReqAsyncTask.execute();

    }
}
