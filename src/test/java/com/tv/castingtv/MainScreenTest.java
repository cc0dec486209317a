/*
 * Drives the app's main screen under Robolectric, opened through openMainScreen, and checks what
 * its drawer, options menu, home cards, dashboard tiles, profile page and application form do.
 * Small helpers read the pager's current page, fire drawer items, scroll the card list until a
 * holder is bound and click grid tiles, each idling the main looper so posted work runs before the
 * test asserts. Started activities come off the application shadow's queue in order, so each check
 * consumes the intent that the step before it launched. Form tests submit to the local server and
 * read back the last application stored for the test's device id.
 */
package com.tv.castingtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.slider.library.SliderLayout;
import com.tv.castingtv.Activities.camera;
import com.tv.castingtv.Activities.CastingTV;
import com.tv.castingtv.GlobalSharedPref.PrefSingleton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {

    /**
     * Page numbers as these tests use them: 0 home cards, 1 form, 2 dashboard, 3 profile details,
     * 4 pending list.
     */
    private static int page(CastingTV main) {
        return ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem();
    }

    /**
     * performIdentifierAction runs the menu item's action without opening the drawer; idling the
     * main looper afterwards lets work the handler posted, such as page changes or toasts, finish
     * before the caller asserts.
     */
    private static void drawer(CastingTV main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Consumes the oldest queued started intent; if nothing was started the call fails with a
     * NullPointerException, which fails the test.
     */
    private String startedComponent() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, so both layers are checked; only
     * the end of the text is compared, leaving any leading message free to change.
     */
    private void assertShareChooser() {
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Casting TV", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://share.example/app"));
    }

    /**
     * RecyclerView binds holders lazily, so a card below the first screen has no holder until it
     * is scrolled to; waiting until one is bound makes every position reachable, and waitFor fails
     * after 20 seconds if it never is.
     */
    private static RecyclerView.ViewHolder card(CastingTV main, int position) {
        RecyclerView cards = (RecyclerView) main.findViewById(R.id.users_list);
        cards.scrollToPosition(position);
        waitFor(() -> cards.findViewHolderForAdapterPosition(position) != null);
        return cards.findViewHolderForAdapterPosition(position);
    }

    /**
     * Passing the child at the same index as the position relies on the grid being unscrolled, so
     * child i is item i. A condition that is already true makes waitFor idle the main looper just
     * once.
     */
    private static void tile(CastingTV main, int position) {
        GridView tiles = (GridView) main.findViewById(R.id.dashboard_grid2);
        tiles.performItemClick(tiles.getChildAt(position), position, position);
        waitFor(() -> true);
    }

    /**
     * Pending and profile switch pages in place; home and the options menu's home item start
     * CastingTV again; the legal items open view intents; the panel item only toasts.
     */
    @Test
    public void drawerItemsAndOptionsMenu() throws Exception {
        CastingTV main = openMainScreen();
        drawer(main, R.id.nav_pending);
        assertEquals(4, page(main));
        // With nothing stored as pending, the pending list is expected to have no adapter at all.
        assertNull(((ListView) main.findViewById(R.id.list)).getAdapter());
        drawer(main, R.id.nav_myprofile);
        assertEquals(2, page(main));
        drawer(main, R.id.nav_home);
        assertEquals(CastingTV.class.getName(), startedComponent());
        drawer(main, R.id.nav_tandc);
        assertEquals("http://www.company.example/castingtv/legal/Terms_Conditions/tc.html",
                shadowOf(app).getNextStartedActivity().getDataString());
        drawer(main, R.id.nav_pp);
        Intent privacy = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://www.company.example/castingtv/legal/Privacy_Policy/pp.html", privacy.getDataString());
        drawer(main, R.id.nav_panel);
        assertEquals("Coming Soon", ShadowToast.getTextOfLatestToast());
        drawer(main, R.id.nav_share);
        assertShareChooser();

        shadowOf(main).clickMenuItem(R.id.action_home);
        assertEquals(CastingTV.class.getName(), startedComponent());
    }

    /**
     * Back from the form, pending or dashboard page leads home by default; the later steps change
     * that with redirectHome.
     */
    @Test
    public void backWalksThePagesAsOnBackPressedSays() throws Exception {
        CastingTV main = openMainScreen();
        card(main, 0).itemView.performClick();
        assertEquals(1, page(main));
        main.onBackPressed();
        assertEquals(0, page(main));

        drawer(main, R.id.nav_pending);
        main.onBackPressed();
        assertEquals(0, page(main));

        drawer(main, R.id.nav_myprofile);
        main.onBackPressed();
        assertEquals(0, page(main));

        drawer(main, R.id.nav_myprofile);
        // With redirectHome stored as "false", back from the dashboard leads to the form instead
        // of home; the value stays set for the rest of this test.
        PrefSingleton.getInstance().writePreference("redirectHome", "false");
        main.onBackPressed();
        assertEquals(1, page(main));

        drawer(main, R.id.nav_myprofile);
        tile(main, 0);
        assertEquals(3, page(main));
        main.onBackPressed();
        assertEquals(2, page(main));
        // From profile, back goes to the dashboard, then to the form (redirectHome is still
        // "false"), then home; one more back on home finishes the activity.
        main.onBackPressed();
        main.onBackPressed();
        assertEquals(0, page(main));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * An empty expected subtitle means the subtitle view must be GONE rather than show an empty
     * line.
     */
    @Test
    public void homeCardsOpenTheFormForTheirCategory() throws Exception {
        CastingTV main = openMainScreen();
        String[] titles = {"SINGING", "DANCING", "SPECIAL TALENT\nCHALLENGE SHOWS", "STANDUP COMEDY", "CASTING FOR", "ANCHORING"};
        String[] subtitles = {"(Kids & Seniors)", "(Kids & Seniors)", "", "", "FASHION/MOVIES/TV SHOWS", ""};
        for (int i = 0; i < 6; i++) {
            View card = card(main, i).itemView;
            assertEquals(titles[i], ((TextView) card.findViewById(R.id.title_entry)).getText().toString());
            TextView subtitle = (TextView) card.findViewById(R.id.subtitle_entry);
            assertEquals(subtitles[i].isEmpty() ? View.GONE : View.VISIBLE, subtitle.getVisibility());
            if (!subtitles[i].isEmpty()) {
                assertEquals(subtitles[i], subtitle.getText().toString());
            }
        }
        card(main, 4).itemView.performClick();
        // The card's title and subtitle are stored joined by a newline, and the same text becomes
        // the form header.
        assertEquals("CASTING FOR\nFASHION/MOVIES/TV SHOWS", pref("selectedCategory"));
        assertEquals(1, page(main));
        assertEquals("CASTING FOR\nFASHION/MOVIES/TV SHOWS", ((TextView) main.findViewById(R.id.formHeader)).getText().toString());

        // The current slide carries its link in its bundle under "extra".
        SliderLayout slider = (SliderLayout) main.findViewById(R.id.slider);
        assertEquals("https://play.google.com/store/apps/details?id=com.tv.castingtv",
                slider.getCurrentSlider().getBundle().getString("extra"));
    }

    /**
     * Each toast check starts from ShadowToast.reset so a toast left from an earlier step can't
     * satisfy it; tiles 1 to 3 must toast and stay on the dashboard.
     */
    @Test
    public void dashboardTilesVideoAreaAndShare() throws Exception {
        CastingTV main = openMainScreen();
        drawer(main, R.id.nav_myprofile);
        for (int tile = 1; tile < 4; tile++) {
            ShadowToast.reset();
            tile(main, tile);
            assertEquals("Feature coming soon", ShadowToast.getTextOfLatestToast());
            assertEquals(2, page(main));
        }
        ShadowToast.reset();
        long now = SystemClock.uptimeMillis();
        // The video player is reached with a raw ACTION_DOWN event rather than a click.
        main.findViewById(R.id.profileVideoPlayer).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals("Feature coming soon", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.shareApp).performClick();
        assertShareChooser();
        tile(main, 0);
        assertEquals(3, page(main));
    }

    /**
     * The details are written after the main screen is already open, so the profile page must read
     * them when it is shown, not when the activity starts.
     */
    @Test
    public void profilePageShowsTheStoredDetails() throws Exception {
        CastingTV main = openMainScreen();
        String[][] stored = {{"name", "Asha Rao"}, {"email", "asha@example.com"}, {"gender", "Female"}, {"state", "Karnataka"},
            {"city", "Bengaluru"}, {"pincode", "560001"}, {"mobile", "9876543210"}};
        for (String[] entry : stored) {
            PrefSingleton.getInstance().writePreference(entry[0], entry[1]);
        }
        drawer(main, R.id.nav_myprofile);
        tile(main, 0);
        // The view ids are in the same order as the stored pairs, so entry i is compared with view
        // i.
        int[] views = {R.id.uuname, R.id.uuemail, R.id.uugndr, R.id.uust, R.id.uucty, R.id.uupn, R.id.uumno};
        for (int i = 0; i < views.length; i++) {
            assertEquals(stored[i][1], ((TextView) main.findViewById(views[i])).getText().toString());
        }
        // The test never writes country; it expects this text shown and a country preference
        // present afterward.
        assertEquals("United States", ((TextView) main.findViewById(R.id.uucntry)).getText().toString());
        assertNotNull(pref("country"));
    }

    /**
     * The dialog may come from background work, so this polls until the newest dialog is a
     * MaterialDialog with exactly this title; earlier dialogs with other titles never match.
     */
    private static MaterialDialog dialogTitled(String title) {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && title.equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void fillForm(CastingTV main) {
        // Only visible spinners are set, because which ones are hidden depends on the category;
        // index 1 is the first entry after the prompt at 0.
        for (int id : new int[] {R.id.age, R.id.cat, R.id.gen, R.id.lang, R.id.exp, R.id.train}) {
            Spinner spinner = (Spinner) main.findViewById(id);
            if (spinner.getVisibility() == View.VISIBLE) {
                spinner.setSelection(1);
            }
        }
        // Selection listeners run only once the looper idles; the training preference leaving
        // "Select One" shows they have stored the choices.
        waitFor(() -> !"Select One".equals(pref("training")));
        for (int id : new int[] {R.id.wrsa, R.id.qsa, R.id.yra, R.id.vs}) {
            ((EditText) main.findViewById(id)).setText("Five years on stage");
        }
    }

    /**
     * Categories 1 and 4 hide the language spinner and its label, only category 4 shows the vs
     * field, and categories 4 and 5 label the genre field Height. Back returns home before the
     * next card is opened.
     */
    @Test
    public void formShowsTheFieldsOfEachCategory() throws Exception {
        CastingTV main = openMainScreen();
        for (int category = 0; category < 6; category++) {
            card(main, category).itemView.performClick();
            boolean noLanguage = category == 1 || category == 4;
            assertEquals(noLanguage ? View.GONE : View.VISIBLE, main.findViewById(R.id.lang).getVisibility());
            assertEquals(noLanguage ? View.GONE : View.VISIBLE, main.findViewById(R.id.language).getVisibility());
            assertEquals(category == 4 ? View.VISIBLE : View.GONE, main.findViewById(R.id.vs).getVisibility());
            assertEquals(category >= 4 ? "Height:" : "Genre:", ((TextView) main.findViewById(R.id.genre)).getText().toString());
            main.onBackPressed();
        }
    }

    /**
     * For each checked category, submitting an empty form must flag every required field shown.
     */
    @Test
    public void formMarksWhatIsMissingForItsCategoryAndSendsNothing() throws Exception {
        CastingTV main = openMainScreen();
        for (int category : new int[] {0, 1, 4}) {
            card(main, category).itemView.performClick();
            waitFor(() -> true);
            main.findViewById(R.id.frm_submit).performClick();
            for (int id : new int[] {R.id.wrsa, R.id.qsa, R.id.yra}) {
                assertNotNull(((EditText) main.findViewById(id)).getError());
            }
            for (int id : new int[] {R.id.cat, R.id.gen, R.id.exp, R.id.train}) {
                assertNotNull(((TextView) ((Spinner) main.findViewById(id)).getSelectedView()).getError());
            }
            // The language spinner is checked only for category 0, since it is hidden for 1 and 4.
            if (category == 0) {
                assertNotNull(((TextView) ((Spinner) main.findViewById(R.id.lang)).getSelectedView()).getError());
            }
            // The vs field carries an error exactly when it is shown, which is only for category
            // 4.
            assertEquals(category == 4, ((EditText) main.findViewById(R.id.vs)).getError() != null);
            main.onBackPressed();
        }
        // Nothing recorded and no dialog shown means validation stopped the submission before any
        // request or T&C step.
        assertNull(pref("recorded"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * With manual set, category 4 goes straight to the T&C dialog; agreeing starts the camera, and
     * the server's stored application has type "man".
     */
    @Test
    public void formPostsTheApplicationThenTermsOpenTheCamera() throws Exception {
        CastingTV main = openMainScreen();
        card(main, 4).itemView.performClick();
        fillForm(main);
        // "true" as read back from storage after a restart: an equal string, not the same object.
        PrefSingleton.getInstance().writePreference("manual", new String("true"));
        main.findViewById(R.id.frm_submit).performClick();
        dialogTitled("Please agree to below T&Cs before proceeding further").getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(camera.class.getName(), startedComponent());
        assertEquals("man", server.lastApplication(imei).get("type"));

        // Two backs are expected to leave the pager on the home page before the next card.
        main.onBackPressed();
        main.onBackPressed();
        assertEquals(0, page(main));
        card(main, 0).itemView.performClick();
        fillForm(main);
        main.findViewById(R.id.frm_submit).performClick();
        // Category 0 shows an "Alert" dialog that must be confirmed before the T&C dialog appears.
        dialogTitled("Alert").getActionButton(DialogAction.POSITIVE).performClick();
        dialogTitled("Please agree to below T&Cs before proceeding further").getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(camera.class.getName(), startedComponent());
    }

    /**
     * AsyncTask work is captured in a list instead of run, the screen is destroyed, and only then
     * does the request run, so its reply arrives after the activity is gone; the server must still
     * have the application.
     */
    @Test
    public void formReplyAfterTheScreenIsLeftShowsNothing() throws Exception {
        CastingTV main = openMainScreen();
        card(main, 2).itemView.performClick();
        fillForm(main);
        List<Runnable> request = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(request::add);
        main.findViewById(R.id.frm_submit).performClick();
        screen.pause().stop().destroy();
        request.forEach(Runnable::run);
        waitFor(() -> true);
        // The stored category is the card's title with its words, so only the first
        // space-separated word is compared.
        assertEquals("SPECIAL", server.lastApplication(imei).get("selectedCategory").split(" ")[0]);
    }

    /**
     * Stopping the server makes the request fail; a Network Error dialog must appear and no
     * activity may start. stopServer clears the server, so the next test's setup starts a fresh
     * one.
     */
    @Test
    public void formShowsNetworkErrorWhenTheServerCannotBeReached() throws Exception {
        CastingTV main = openMainScreen();
        card(main, 5).itemView.performClick();
        fillForm(main);
        stopServer();
        main.findViewById(R.id.frm_submit).performClick();
        dialogTitled("Network Error");
        assertNull(shadowOf(app).peekNextStartedActivity());
    }
}
