/*
 * Checks that the About and Privacy policy rows of the Me tab each start their own activity, that
 * each shows its expected content, and that the toolbar's home item finishes it. Both tests go
 * through openFromMe, which builds MainActivity, selects the Me tab, idles the main looper until
 * the row is inflated, clicks it and builds the started activity from the captured intent. The
 * privacy test clears app_prefs before opening so the consent dialog appears, then compares the
 * URL that dialog's WebView loaded with the policy page's URL and downloads it.
 */
package com.drarodor.outfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Job 21: About and Privacy policy from the Me tab's rows, each with its back button. */
@RunWith(RobolectricTestRunner.class)
public class AboutPrivacyTest {

    /**
     * Stores the consent flag before any activity is built, so MainActivity starts as it does
     * after consent was given; the privacy test clears it again.
     */
    @Before
    public void agreePrivacy() {
        AppTestSupport.context().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("privacy_agreed", true).commit();
    }

    /** Taps the Me tab's row and starts the activity it asks for. */
    private static <T extends Activity> T openFromMe(int row, Class<T> expected) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_me);
        // Selecting a tab swaps in its fragment through the main looper, so the row can only be
        // found after idling; the wait is bounded at 5000 ms.
        AppTestSupport.waitFor("Me tab", () -> main.findViewById(row) != null, 5000);
        main.findViewById(row).performClick();
        // Robolectric only records the started intent and does not launch it, so the test builds
        // the activity itself from that intent, keeping its extras.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    @Test
    public void aboutShowsNameAndVersion_backCloses() {
        AboutActivity about = openFromMe(R.id.ll_about, AboutActivity.class);
        assertTrue(AppTestSupport.visibleTexts(about.getWindow().getDecorView()).contains("元素衣橱"));
        assertTrue(AppTestSupport.visibleTexts(about.getWindow().getDecorView()).contains("版本 " + BuildConfig.VERSION_NAME));
        // Simulates the toolbar's up button; isFinishing is true only if the activity's handler
        // called finish.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    /** The page of the first start's consent dialog, served by the stand-in, is the one the Me row shows. */
    @Test
    public void privacyShowsTheDialogsPage_backCloses() throws Exception {
        // The policy page is fetched over the network below, so the backend must be answering
        // first.
        AppTestSupport.awaitBackend();
        // Clearing every preference drops privacy_agreed, so the MainActivity built inside
        // openFromMe shows the consent dialog that is read back afterwards.
        AppTestSupport.context().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        PrivacyPolicyActivity privacy = openFromMe(R.id.ll_privacy, PrivacyPolicyActivity.class);
        String url = shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl();
        WebView dialogPage = ShadowDialog.getLatestDialog().findViewById(R.id.webview_privacy);
        assertEquals(shadowOf(dialogPage).getLastLoadedUrl(), url);
        // Fetches the page over the network and checks its text, so a URL that loads nothing fails
        // here.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("隐私政策"));
        }
        shadowOf(privacy).clickMenuItem(android.R.id.home);
        assertTrue(privacy.isFinishing());
    }
}
