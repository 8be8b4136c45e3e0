/*
 * Checks Home's four discovery cards in MainActivity: they fill from the backend's list, switch to
 * the next four articles after the rotation interval, and a tapped card opens OutfitDetailActivity
 * for its article. The second test feeds HomeFragment's private parseDiscoveryData an answer with
 * an empty list and checks that the cards keep their earlier articles through the next rotation.
 * Both tests measure rotation against elapsed real time while idling the main looper, and both
 * destroy the activity at the end to stop the rotation timer.
 */
package com.drarodor.outfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

/** Job 4: Home's four discovery cards from getList, rotating every 10 s, a tap opening the article. */
@RunWith(RobolectricTestRunner.class)
public class HomeArticlesTest {

    @Before
    public void agreePrivacy() {
        // The cards are filled from the backend's list, so it must be answering before
        // MainActivity is built.
        AppTestSupport.awaitBackend();
        AppTestSupport.context().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("privacy_agreed", true).commit();
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void cardsShowArticlesRotateAndOpenDetail() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The fourth title starts empty, so waiting until it has text means the list answer has
        // been applied to the cards.
        AppTestSupport.waitFor("cards filled", () -> !text(activity, R.id.tv_discovery_title4).isEmpty(), 20000);
        long filled = System.currentTimeMillis();
        assertEquals("春日通勤穿搭：风衣的五种搭配", text(activity, R.id.tv_discovery_title1));
        assertEquals("小白鞋的十种打开方式", text(activity, R.id.tv_discovery_title2));
        assertEquals("夏季清凉穿搭指南", text(activity, R.id.tv_discovery_title3));
        assertEquals("秋冬大衣怎么选", text(activity, R.id.tv_discovery_title4));
        // For this article the first card's description is expected to stay empty.
        assertEquals("", text(activity, R.id.tv_discovery_desc1));
        ImageView image1 = activity.findViewById(R.id.iv_discovery_image1);
        AppTestSupport.waitFor("card image", () -> AppTestSupport.glideLoaded(image1), 20000);

        // 10 s later the cards show the next group of four (articles 5 to 8).
        AppTestSupport.waitFor("rotation", () -> text(activity, R.id.tv_discovery_title1).equals("极简胶囊衣橱入门"), 15000);
        // Rotation must not come early: more than 9 s after filling leaves room for the time taken
        // to notice the filled cards within the 10 s interval.
        assertTrue(System.currentTimeMillis() - filled > 9000);
        assertEquals("运动风日常穿搭", text(activity, R.id.tv_discovery_title4));

        activity.findViewById(R.id.cv_discovery_card2).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OutfitDetailActivity.class.getName(), started.getComponent().getClassName());
        // The second group holds articles 5 to 8, so the second card is article 6, sent as a
        // string extra.
        assertEquals("6", started.getStringExtra(OutfitDetailActivity.EXTRA_ARTICLE_ID));
        OutfitDetailActivity detail = Robolectric.buildActivity(OutfitDetailActivity.class, started).setup().get();
        TextView title = detail.findViewById(R.id.tv_outfit_title);
        // The detail page loads the article from the backend, so its title is awaited rather than
        // read at once.
        AppTestSupport.waitFor("detail", () -> title.getText().toString().equals("约会穿搭：温柔又不失个性"), 20000);
        controller.pause().stop().destroy(); // ends the rotation timer
    }

    /** A successful answer with no articles leaves the cards as they were, through the next rotation too. */
    @Test
    public void emptyAnswerKeepsCardsThroughTheNextRotation() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        AppTestSupport.waitFor("cards filled", () -> !text(activity, R.id.tv_discovery_title4).isEmpty(), 20000);
        // Invoked directly on the fragment in the container, so the empty answer reaches the
        // instance that owns the cards.
        Method parse = HomeFragment.class.getDeclaredMethod("parseDiscoveryData", String.class);
        parse.setAccessible(true);
        parse.invoke(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container),
                "{\"code\":1,\"msg\":\"获取成功\",\"data\":{\"data\":[]}}");
        // Eleven seconds is longer than one 10 s interval, so a rotation falls inside this window,
        // and the first card must still show the first article.
        long end = System.currentTimeMillis() + 11000;
        AppTestSupport.waitFor("a rotation interval", () -> System.currentTimeMillis() > end, 15000);
        assertEquals("春日通勤穿搭：风衣的五种搭配", text(activity, R.id.tv_discovery_title1));
        controller.pause().stop().destroy();
    }
}
