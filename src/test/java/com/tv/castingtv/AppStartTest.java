/*
 * Checks the launch decision. With no session, the first screen is login with its button. Once
 * manualLoginSession is "1", a new launch finishes at once and opens the main screen, whose view
 * pager has five pages.
 */
package com.tv.castingtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.tv.castingtv.Activities.CastingTV;
import com.tv.castingtv.Activities.LoginActivity;
import com.tv.castingtv.GlobalSharedPref.PrefSingleton;

import org.junit.Test;

public class AppStartTest extends AppTestBase {

    @Test
    public void startsOnLoginScreenAndOpensMainScreenWhileSessionIsOpen() throws Exception {
        Activity first = launch();
        assertTrue(first instanceof LoginActivity);
        assertNotNull(first.findViewById(R.id.btn_login));

        PrefSingleton.getInstance().writePreference("manualLoginSession", "1");
        Activity again = launch();
        assertTrue(again.isFinishing());
        CastingTV main = next(CastingTV.class);
        assertEquals(5, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
    }
}
