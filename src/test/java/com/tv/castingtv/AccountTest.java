/*
 * Drives the account flows through the real screens under Robolectric. It covers sign-up with its
 * field checks, the mobile number step, the uas details form with its gender and date-of-birth
 * rules and terms dialog, manual login, Facebook login and sign-out. Tests start from launch, move
 * on by clicking buttons and taking the started activity with next, and read stored state with
 * pref. Sign-up waits on a server, so later checks use waitFor until an activity or alert appears,
 * and one test stops that server. Random addresses give each sign-up an e-mail not used before.
 */
package com.tv.castingtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.Profile;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tv.castingtv.Activities.CastingTV;
import com.tv.castingtv.Activities.LoginActivity;
import com.tv.castingtv.Activities.SignupActivity;
import com.tv.castingtv.Activities.otp_registration;
import com.tv.castingtv.Activities.uas;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

    /**
     * Sets the text directly rather than typing keys, which is enough for screens that read
     * getText on click.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Null means the screen set no error on that field.
     */
    private static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    /**
     * Reaches sign-up through the login screen's link, the same path a user takes.
     */
    private SignupActivity openSignup() throws Exception {
        launch().findViewById(R.id.link_signup).performClick();
        return next(SignupActivity.class);
    }

    /**
     * Fills all four fields, the repeated password included, then submits.
     */
    private void submitSignup(SignupActivity signup, String name, String email, String password, String again) {
        type(signup, R.id.input_name, name);
        type(signup, R.id.input_email, email);
        type(signup, R.id.input_password, password);
        type(signup, R.id.input_passwordAgain, again);
        signup.findViewById(R.id.btn_signup).performClick();
    }

    @Test
    public void signUpMarksBadFieldsThenRegistersAndOpensMobileStep() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        SignupActivity signup = openSignup();
        // An empty name, a malformed e-mail and mismatched passwords each mark their own field,
        // and no activity starts, so validation runs before any request.
        submitSignup(signup, "", "not-an-email", "secret1", "secret2");
        assertNotNull(error(signup, R.id.input_name));
        assertNotNull(error(signup, R.id.input_email));
        assertNotNull(error(signup, R.id.input_passwordAgain));
        assertNull(shadowOf(app).peekNextStartedActivity());

        submitSignup(signup, "Asha Rao", email, "secret1", "secret1");
        // A valid submit completes asynchronously, so the test waits until the mobile step has
        // been started.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent mobileStep = shadowOf(app).peekNextStartedActivity();
        assertEquals(otp_registration.class.getName(), mobileStep.getComponent().getClassName());
        assertEquals(email, mobileStep.getStringExtra("email"));
        // Only the md5 of the password travels in the extras and is stored under "pwd", the form
        // LoginActivity compares against.
        assertEquals(SignupActivity.md5("secret1"), mobileStep.getStringExtra("pwd"));
        assertEquals(imei, mobileStep.getStringExtra("imei"));
        assertTrue(mobileStep.getBooleanExtra("manual", false));
        // Only the "user" prefix of the upload directory name is fixed.
        assertEquals("user", pref("uploadDir").substring(0, 4));
        assertEquals("Asha Rao", pref("name"));
        assertEquals(email, pref("email"));
        assertEquals(SignupActivity.md5("secret1"), pref("pwd"));
        assertEquals(imei, pref("imei"));

        // Signing up again with the same e-mail is refused with an alert instead of opening a new
        // screen.
        SignupActivity second = openSignup();
        submitSignup(second, "Asha Rao", email, "secret1", "secret1");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("You are already registered with us with this email."));
    }

    /** Signs up a new user through the app's screens and returns the mobile number step. */
    private otp_registration signUp(String email) throws Exception {
        submitSignup(openSignup(), "Asha Rao", email, "secret1", "secret1");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return next(otp_registration.class);
    }

    private static void fillDetails(uas details, int yearOfBirth) {
        // Day and month stay fixed, so the year alone sets the age: today's year minus 12 gives 11
        // or 12 depending on whether day 7 of month 3 has passed, under thirteen either way.
        type(details, R.id.dd, "7");
        type(details, R.id.mm, "3");
        type(details, R.id.yyyy, String.valueOf(yearOfBirth));
        details.findViewById(R.id.radioFemale).performClick();
        type(details, R.id.pcode, "560001");
        // The e-mail field is editable only for a Facebook account; after a manual sign-up it is
        // disabled and already holds the sign-up address.
        if (details.findViewById(R.id.email).isEnabled()) {
            type(details, R.id.email, "fan@example.com");
        }
        details.findViewById(R.id.nxt).performClick();
    }

    private static void agree() {
        // The terms dialog appears only once the details pass validation, and its positive button
        // is what completes the registration.
        MaterialDialog terms = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please agree to below T&Cs before proceeding further", terms.getTitleView().getText().toString());
        terms.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void mobileStepMarksEmptyNumberThenStoresItAndOpensDetails() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        otp_registration mobile = signUp(email);
        mobile.findViewById(R.id.btn_next).performClick();
        assertNotNull(error(mobile, R.id.input_mobile));
        assertNull(shadowOf(app).peekNextStartedActivity());

        type(mobile, R.id.input_mobile, "9876543210");
        mobile.findViewById(R.id.btn_next).performClick();
        assertEquals("9876543210", pref("mobile"));
        uas details = next(uas.class);
        // The details come from the sign-up extras passed through the mobile step: the e-mail is
        // shown locked, and the name is filled in.
        assertEquals(email, ((TextView) details.findViewById(R.id.email)).getText().toString());
        assertFalse(details.findViewById(R.id.email).isEnabled());
        assertEquals("Asha Rao", ((TextView) details.findViewById(R.id.uname)).getText().toString());
    }

    @Test
    public void detailsRejectUnderThirteenThenRegisterAndOpenMainScreen() throws Exception {
        otp_registration mobile = signUp(UUID.randomUUID() + "@example.com");
        type(mobile, R.id.input_mobile, "9876543210");
        mobile.findViewById(R.id.btn_next).performClick();
        uas details = next(uas.class);

        fillDetails(details, Calendar.getInstance().get(Calendar.YEAR) - 12);
        AlertDialog dobError = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("DOB Error", shadowOf(dobError).getTitle().toString());
        // No MaterialDialog among the shown dialogs proves the terms step was never reached.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof MaterialDialog));

        fillDetails(details, 2000);
        agree();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        next(CastingTV.class);
        assertEquals("1", pref("registration"));
        assertEquals("1", pref("manualLoginSession"));
        assertEquals("Female", pref("gender"));
        // State and city are stored together with the pincode typed into the form.
        assertEquals("Delhi", pref("state"));
        assertEquals("Bengaluru", pref("city"));
        assertEquals("560001", pref("pincode"));
    }

    @Test
    public void facebookLoginFillsDetailsOpensMainScreenAndSignsOut() throws Exception {
        LoginActivity login = (LoginActivity) launch();
        // The button starts Facebook's own activity for a result, and the test then plays that
        // activity's part instead of showing it.
        login.findViewById(R.id.login_button).performClick();
        ShadowActivity.IntentForResult toFacebook = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(64206, toFacebook.requestCode);
        assertEquals(FacebookActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Facebook's part: the profile, and the SDK's own result for the request it was sent.
        Parcelable request = toFacebook.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        Profile.setCurrentProfile(new Profile("4242", "Ravi", null, "Kumar", "Ravi Kumar", null));
        AccessToken token = new AccessToken("token-4242", app.getString(R.string.facebook_app_id), "4242",
                Collections.singleton("public_profile"), null, null, null, null);
        // The factory for a token result is not public, so reflection reaches it; its Parcelable
        // goes under the result extra the SDK reads.
        Method createTokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        createTokenResult.setAccessible(true);
        // Delivering the result runs the login screen's onActivityResult, which passes it through
        // the callback manager to onSuccess.
        shadowOf(login).receiveResult(toFacebook.intent, Activity.RESULT_OK, new Intent()
                .putExtra("com.facebook.LoginFragment:Result", (Parcelable) createTokenResult.invoke(null, request, token)));

        uas details = next(uas.class);
        assertEquals("Ravi Kumar", ((TextView) details.findViewById(R.id.uname)).getText().toString());
        assertTrue(details.findViewById(R.id.email).isEnabled());
        fillDetails(details, 1990);
        agree();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        CastingTV main = next(CastingTV.class);
        assertEquals("Ravi Kumar", ((TextView) main.findViewById(R.id.profileName)).getText().toString());
        assertEquals("fan@example.com", ((TextView) main.findViewById(R.id.profileEmail)).getText().toString());
        // With the access token present and registration "1", a new launch goes straight to the
        // main screen.
        launch();
        next(CastingTV.class);

        ((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_logout, 0);
        // Sign-out also ends the Facebook session, so the next launch shows the login screen
        // again.
        assertNull(AccessToken.getCurrentAccessToken());
        next(LoginActivity.class);
        assertTrue(launch() instanceof LoginActivity);
    }

    @Test
    public void logInChecksPasswordAndOpensMainScreenWithNameAndEmail() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        signUp(email);
        // A sign-up stopped at the mobile step has already stored e-mail and pwd, which is all a
        // manual login needs.
        LoginActivity login = (LoginActivity) launch();
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Please enter your email and password", ShadowToast.getTextOfLatestToast());
        type(login, R.id.input_email, email);
        type(login, R.id.input_password, "wrong1");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
        // Neither failed attempt starts an activity.
        assertNull(shadowOf(app).peekNextStartedActivity());

        type(login, R.id.input_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        // A successful login writes the session flag that the next launch checks.
        assertEquals("1", pref("manualLoginSession"));
        CastingTV main = next(CastingTV.class);
        assertEquals("Asha Rao", ((TextView) main.findViewById(R.id.profileName)).getText().toString());
        assertEquals(email, ((TextView) main.findViewById(R.id.profileEmail)).getText().toString());
    }

    @Test
    public void signOutEndsSessionAndReturnsToLogin() throws Exception {
        CastingTV main = openMainScreen();
        ((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_logout, 0);
        // Sign-out sets the manual session to "0" and EULA to "false", but leaves registration at
        // "1".
        assertEquals("0", pref("manualLoginSession"));
        assertEquals("false", pref("EULA"));
        assertEquals("1", pref("registration"));
        assertTrue(main.isFinishing());
        Intent toLogin = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // Both flags clear the task, so going back from the login screen cannot reach the main
        // screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, toLogin.getFlags());
        assertTrue(launch() instanceof LoginActivity);
        // The relaunch stays on the login screen and starts nothing, since the session flag is no
        // longer "1".
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void signUpRefusesAUsedDeviceAndReportsAnUnreachableServer() throws Exception {
        // After one sign-up from this device, a second one with a different e-mail is refused with
        // the device-in-use alert.
        signUp(UUID.randomUUID() + "@example.com");
        submitSignup(openSignup(), "Asha Rao", UUID.randomUUID() + "@example.com", "secret1", "secret1");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("Your device is already in use"));

        stopServer();
        // Cleared so the wait below sees only the new alert, not the earlier refusal.
        ShadowAlertDialog.reset();
        submitSignup(openSignup(), "Asha Rao", UUID.randomUUID() + "@example.com", "secret1", "secret1");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Looks like something went wrong, please try again in a while.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void detailsRejectNoGenderAndImpossibleFutureAndThirteenYearOldDates() throws Exception {
        launch();
        // Opens the details screen directly with the extras a manual sign-up would pass.
        Intent manual = new Intent(app, uas.class).putExtra("manual", true).putExtra("name", "Asha Rao")
                .putExtra("email", "asha@example.com").putExtra("pwd", "x").putExtra("imei", imei);
        uas details = org.robolectric.Robolectric.buildActivity(uas.class, manual).setup().get();
        // Next with no gender chosen is refused first.
        details.findViewById(R.id.nxt).performClick();
        assertEquals("Gender Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        details.findViewById(R.id.radioMale).performClick();
        Calendar today = Calendar.getInstance();
        int day = today.get(Calendar.DAY_OF_MONTH);
        int month = today.get(Calendar.MONTH) + 1;
        int year = today.get(Calendar.YEAR);
        // Each row is refused: day 32, an empty day, a year after this one, and a birthday exactly
        // thirteen years ago today, so an age of exactly thirteen still fails.
        String[][] refused = {{"32", "1", "2000"}, {"", "1", "2000"}, {"1", "1", String.valueOf(year + 1)},
            {String.valueOf(day), String.valueOf(month), String.valueOf(year - 13)}};
        for (String[] dob : refused) {
            // Cleared each round so the assertion reads only this attempt's alert.
            ShadowAlertDialog.reset();
            type(details, R.id.dd, dob[0]);
            type(details, R.id.mm, dob[1]);
            type(details, R.id.yyyy, dob[2]);
            details.findViewById(R.id.nxt).performClick();
            assertEquals("DOB Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        }
        type(details, R.id.dd, "1");
        type(details, R.id.mm, "1");
        // The first day of the first month fourteen years back gives an age of fourteen, which
        // passes, so the terms dialog appears.
        type(details, R.id.yyyy, String.valueOf(year - 14));
        details.findViewById(R.id.nxt).performClick();
        agree();
    }
}
