/*
 * Covers MainActivity's start. The bottom bar has four tabs, with Home selected and HomeFragment
 * shown, and the welfare tab's label is red. The first start shows the privacy dialog. Agreeing
 * stores privacy_agreed in app_prefs, and only after that does the ad SDK start. Disagreeing
 * finishes the activity and stores nothing, so the next start asks again. Once consent is stored,
 * selecting each tab swaps the fragment in fragment_container. After destruction, no posted work
 * changes the welfare label any more. setUp resets the singletons before each test.
 */
package com.drarodor.outfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 1 and 2: the start with its four tabs, and the privacy consent of a first start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        AppTestSupport.resetSingletons();
    }

    private SharedPreferences appPrefs() {
        return AppTestSupport.context().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    @Test
    public void firstStartShowsTabsAndPrivacyDialog_agreeSavesConsent() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        // The menu must hold exactly four items.
        assertEquals(4, nav.getMenu().size());
        assertEquals(R.id.navigation_home, nav.getSelectedItemId());
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof HomeFragment);

        AppTestSupport.waitFor("welfare tab red", () -> true, 0);
        int red = activity.getColor(android.R.color.holo_red_dark);
        assertTrue(AppTestSupport.visibleTexts(nav).contains("福利"));
        // The welfare label matches holo_red_dark while the wardrobe label does not, so the red
        // applies to that one tab only.
        assertEquals(red, textColorOf(nav, "福利"));
        assertTrue(textColorOf(nav, "衣橱") != red);

        OutfitApplication app = (OutfitApplication) activity.getApplication();
        // The ad SDK must stay uninitialised until the user agrees.
        assertFalse(app.isAdSdkInitialized());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.webview_privacy));
        dialog.findViewById(R.id.btn_agree).performClick();
        AppTestSupport.waitFor("dialog closed", () -> !dialog.isShowing(), 5000);
        // The consent flag is written by the time the dialog has closed.
        assertTrue(appPrefs().getBoolean("privacy_agreed", false));
        // Advances the main looper's clock by 600 ms so that work delayed after the agree click
        // can run; the ad SDK start is then awaited for up to 5000 ms.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        AppTestSupport.waitFor("ad SDK started", app::isAdSdkInitialized, 5000);
        assertFalse(activity.isFinishing());
    }

    private static int textColorOf(android.view.View root, String text) {
        // Returns the label's colour as it is currently drawn.
        return textView(root, text).getCurrentTextColor();
    }

    private static android.widget.TextView textView(android.view.View root, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the search string, ignoring case.
        root.findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        // Takes the first match. When nothing matches, get(0) throws IndexOutOfBoundsException.
        return (android.widget.TextView) found.get(0);
    }

    @Test
    public void disagreeClosesAppAndAsksAgain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_disagree).performClick();
        assertTrue(activity.isFinishing());
        // Disagreeing leaves no key at all, not even a false one.
        assertFalse(appPrefs().contains("privacy_agreed"));

        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog again = ShadowDialog.getLatestDialog();
        // The new start shows a new dialog instance, and it is showing.
        assertTrue(again != dialog && again.isShowing());
    }

    @Test
    public void tabsSwitchFragments() {
        // Consent is stored before the start, so no privacy dialog covers the tabs.
        appPrefs().edit().putBoolean("privacy_agreed", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        // The order ends on Home, which checks that switching back to the first tab works too.
        int[] tabs = {R.id.navigation_wardrobe, R.id.navigation_welfare, R.id.navigation_me, R.id.navigation_home};
        Class<?>[] expected = {WardrobeFragment.class, WelfareFragment.class,
                com.drarodor.outfit.ui.notifications.NotificationsFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            nav.setSelectedItemId(tabs[i]);
            AppTestSupport.waitFor("fragment", () -> true, 0);
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            assertEquals(expected[i], shown.getClass());
        }

        // once the activity is destroyed, nothing keeps recolouring its welfare tab
        android.widget.TextView welfare = textView(nav, "福利");
        // Runs the full teardown so that anything tied to the activity's lifecycle is stopped.
        controller.pause().stop().destroy();
        // The label is set to black after the destruction. Idling a full second must then leave it
        // black, so no recolouring is still scheduled.
        welfare.setTextColor(android.graphics.Color.BLACK);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(android.graphics.Color.BLACK, welfare.getCurrentTextColor());
    }
}
