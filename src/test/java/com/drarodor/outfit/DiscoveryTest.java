/*
 * Exercises DiscoveryActivity as opened from Home's more link: paged loading of ten items per page
 * from the backend, the four built-in items shown when the first request fails, and the rules its
 * private parseApiResponse applies. Network failure is produced two ways: goOffline replaces the
 * JVM's default ProxySelector so new connections go to a closed local port, and one test swaps the
 * activity's OkHttp client by reflection for one whose interceptor throws. The ProxySelector is
 * process-wide, so it is saved when the instance is created and restored after every test. Results
 * arrive as main-looper callbacks, so every wait goes through AppTestSupport.waitFor.
 */
package com.drarodor.outfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarodor.outfit.model.DiscoveryItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;

/** Job 7: DiscoveryActivity from Home's "more": pages, built-in items when offline, tap, and its list rules. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    /**
     * Captured when JUnit creates the instance, before any test can call goOffline, so
     * restoreNetwork puts back the real selector.
     */
    private final ProxySelector system = ProxySelector.getDefault();

    @Before
    public void agreePrivacy() {
        // The tests that stay online need the backend answering before MainActivity sends its
        // first request.
        AppTestSupport.awaitBackend();
        AppTestSupport.context().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("privacy_agreed", true).commit();
    }

    @After
    public void restoreNetwork() {
        // Without this, the unusable proxy would stay installed for every later test class in the
        // same JVM.
        ProxySelector.setDefault(system);
    }

    /** Cuts the network off for new connections: every route goes through a port nobody listens on. */
    private static void goOffline() {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // OkHttp clients built without an explicit proxy consult the default selector, so
                // the activity's requests take this route.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    private static DiscoveryActivity openFromHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_discovery_more).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DiscoveryActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(DiscoveryActivity.class, started).setup().get();
    }

    private static int count(RecyclerView rv) {
        return rv.getAdapter().getItemCount();
    }

    private static void scrollToEnd(RecyclerView rv) {
        // Brings the last adapter position on screen, which is how the tests reach the end of the
        // list and set off a load-more.
        rv.scrollToPosition(count(rv) - 1);
        // A zero timeout with an always-true condition idles the main looper exactly once, letting
        // the scroll lay out and its listeners run.
        AppTestSupport.waitFor("layout", () -> true, 0);
    }

    @Test
    public void pagesOnScrollAndTapOpensDetail() {
        DiscoveryActivity activity = openFromHome();
        RecyclerView rv = activity.findViewById(R.id.rv_discovery);
        // The first page holds ten items; the second holds only four, for 14 in all.
        AppTestSupport.waitFor("first page", () -> count(rv) == 10, 20000);
        RecyclerView.ViewHolder first = rv.findViewHolderForAdapterPosition(0);
        assertEquals("春日通勤穿搭：风衣的五种搭配", ((TextView) first.itemView.findViewById(R.id.tv_title)).getText().toString());
        AppTestSupport.waitFor("grid image", () -> AppTestSupport.glideLoaded(first.itemView.findViewById(R.id.iv_image)), 20000);

        scrollToEnd(rv);
        AppTestSupport.waitFor("second page", () -> count(rv) == 14, 20000);
        // A page shorter than ten ends paging, so a second scroll to the end must request nothing
        // more.
        scrollToEnd(rv); // the short second page was the last
        AppTestSupport.waitFor("no third page", () -> true, 0);
        assertEquals(14, count(rv));

        rv.findViewHolderForAdapterPosition(13).itemView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(OutfitDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Position 13 is the last item of the second page, and its article id is passed on as a
        // string extra.
        assertEquals("14", detail.getStringExtra(OutfitDetailActivity.EXTRA_ARTICLE_ID));
    }

    @Test
    public void firstPageFailureShowsBuiltInItemsWithoutPaging() {
        goOffline();
        DiscoveryActivity activity = openFromHome();
        RecyclerView rv = activity.findViewById(R.id.rv_discovery);
        // When the first request fails, the list falls back to four built-in items, and scrolling
        // must not start paging.
        AppTestSupport.waitFor("built-in items", () -> count(rv) == 4, 20000);
        TextView title = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title);
        assertEquals("🌿光落在绿意里｜森系穿搭指南", title.getText().toString());
        scrollToEnd(rv);
        AppTestSupport.waitFor("no paging", () -> true, 0);
        assertEquals(4, count(rv));
    }

    /** A load-more that fails (the network drops) asks for the same page on the next scroll. */
    @Test
    public void failedLoadMoreAsksForTheSamePageAgain() throws Exception {
        DiscoveryActivity activity = openFromHome();
        RecyclerView rv = activity.findViewById(R.id.rv_discovery);
        AppTestSupport.waitFor("first page", () -> count(rv) == 10, 20000);
        // Keeps the working client for later; newBuilder keeps its settings while the added
        // interceptor fails every call before it reaches the network.
        OkHttpClient online = ReflectionHelpers.getField(activity, "httpClient");
        AtomicBoolean dropped = new AtomicBoolean();
        ReflectionHelpers.setField(activity, "httpClient", online.newBuilder().addInterceptor(chain -> {
            dropped.set(true);
            throw new IOException("network dropped");
        }).build());
        scrollToEnd(rv);
        // isLoading returning to false shows the failure path has run; the count stays at ten
        // because nothing was appended.
        AppTestSupport.waitFor("failed load-more", () -> dropped.get() && !(boolean) ReflectionHelpers.getField(activity, "isLoading"), 20000);
        assertEquals(10, count(rv));

        ReflectionHelpers.setField(activity, "httpClient", online);
        // RecyclerView only reports a scroll when the position changes, so going back to the top
        // lets the next scroll to the end fire again.
        rv.scrollToPosition(0);
        AppTestSupport.waitFor("layout", () -> true, 0);
        scrollToEnd(rv);
        AppTestSupport.waitFor("second page", () -> count(rv) == 14, 20000);
        rv.scrollToPosition(10);
        AppTestSupport.waitFor("layout", () -> true, 0);
        TextView title = rv.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.tv_title);
        // Position 10 is the first item of the second page, showing the page number was not
        // advanced by the failed attempt.
        assertEquals("旅行穿搭打包清单", title.getText().toString());
    }

    /** The list rules of parseApiResponse: tags stripped, text cut at 50, first image made absolute, a short page ends paging. */
    @Test
    public void pageParsingRules() throws Exception {
        goOffline(); // no answer of the stand-in comes in between
        DiscoveryActivity activity = openFromHome();
        RecyclerView rv = activity.findViewById(R.id.rv_discovery);
        AppTestSupport.waitFor("built-in items", () -> count(rv) == 4, 20000);
        // parseApiResponse(String, boolean) is private; false replaces the list (4 built-in items
        // become 10), true appends (10 become 11).
        Method parse = DiscoveryActivity.class.getDeclaredMethod("parseApiResponse", String.class, boolean.class);
        parse.setAccessible(true);
        Field items = DiscoveryActivity.class.getDeclaredField("discoveryItems");
        items.setAccessible(true);
        Field hasMore = DiscoveryActivity.class.getDeclaredField("hasMoreData");
        hasMore.setAccessible(true);
        // Sixty characters, a run of ten repeated six times, so the description must be cut to its
        // first 50 plus an ellipsis.
        String sixty = "一二三四五六七八九十".repeat(6);

        StringBuilder page = new StringBuilder("{\"code\":1,\"data\":{\"data\":[");
        page.append("{\"id\":7,\"title\":\"A\",\"images\":\"/a.png,/b.png\",\"content\":\"<p>Hi &amp; <b>you</b></p> \"}");
        page.append(",{\"id\":8,\"title\":\"B\",\"content\":\"<div>").append(sixty).append("</div>\"}");
        // Eight filler items bring the page to exactly ten, the size that keeps hasMoreData true.
        for (int i = 0; i < 8; i++) page.append(",{\"id\":9,\"title\":\"C\",\"images\":\"\",\"content\":\"\"}");
        parse.invoke(activity, page + "]}}", false);
        AppTestSupport.waitFor("full page", () -> count(rv) == 10, 5000);
        @SuppressWarnings("unchecked")
        List<DiscoveryItem> list = (List<DiscoveryItem>) items.get(activity);
        // Tags are removed but the entity stays encoded, and the trailing space is trimmed.
        assertEquals("Hi &amp; you", list.get(0).getDescription());
        // Only the first of the comma-separated paths is kept, prefixed with the site's base URL.
        assertEquals("https://wardrobe.example/a.png", list.get(0).getImages());
        assertEquals(sixty.substring(0, 50) + "...", list.get(1).getDescription());
        // An item without an images field gets an empty string rather than null.
        assertEquals("", list.get(1).getImages());
        assertTrue((boolean) hasMore.get(activity)); // a full page of 10: there may be more

        // A page with one item is appended, and because 1 is below the page size of 10, paging
        // stops.
        parse.invoke(activity, "{\"code\":1,\"data\":{\"data\":[{\"id\":11,\"title\":\"D\"}]}}", true);
        AppTestSupport.waitFor("appended", () -> count(rv) == 11, 5000);
        assertFalse((boolean) hasMore.get(activity)); // 1 < 10: paging ends
    }
}
