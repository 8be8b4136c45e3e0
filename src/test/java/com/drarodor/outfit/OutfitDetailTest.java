/*
 * Opens OutfitDetailActivity with an article id in EXTRA_ARTICLE_ID, then checks the title, the
 * description, the HTML body, the images and the like count. setUp waits for the backend, and open
 * waits until the title holds text, because the article is filled in asynchronously. The text
 * helper reads a TextView, and html reads the data string of the WebView's last
 * loadDataWithBaseURL call. Three cases are covered: an article with a picture carousel, one with
 * only a cover, and an id the backend does not know, which shows built-in fallback text.
 */
package com.drarodor.outfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 8: OutfitDetailActivity, started by its intent as Home and Discovery start it. */
@RunWith(RobolectricTestRunner.class)
public class OutfitDetailTest {

    @Before
    public void backend() {
        AppTestSupport.awaitBackend();
    }

    private static OutfitDetailActivity open(String id) {
        Intent intent = new Intent(AppTestSupport.context(), OutfitDetailActivity.class)
                .putExtra(OutfitDetailActivity.EXTRA_ARTICLE_ID, id);
        OutfitDetailActivity activity = Robolectric.buildActivity(OutfitDetailActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.tv_outfit_title);
        // TextView.length() counts the title's characters. A non-empty title marks the loaded
        // article, with a wait of up to 20000 ms.
        AppTestSupport.waitFor("detail " + id, () -> title.length() > 0, 20000);
        return activity;
    }

    private static String text(OutfitDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String html(OutfitDetailActivity a) {
        // Only the most recent loadDataWithBaseURL call is inspected.
        return shadowOf((WebView) a.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void articleWithImagesShowsCarouselDotsAndLikeToggles() {
        OutfitDetailActivity activity = open("1");
        assertEquals("春日通勤穿搭：风衣的五种搭配", text(activity, R.id.tv_outfit_title));
        assertEquals("一件卡其色风衣，从周一穿到周五也不重样。", text(activity, R.id.tv_outfit_description));
        assertTrue(html(activity).startsWith("<p>春天的早晚温差大，一件<strong>卡其色风衣</strong>"));
        assertEquals("128", text(activity, R.id.tv_like_count));

        ViewPager2 pager = activity.findViewById(R.id.vp_images);
        LinearLayout dots = activity.findViewById(R.id.ll_indicators);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_cover_image).getVisibility());
        // Article "1" has three images, so the pager shows three pages and three dots while the
        // cover stays hidden.
        assertEquals(3, pager.getAdapter().getItemCount());
        assertEquals(3, dots.getChildCount());
        // ViewPager2 keeps its pages in an internal RecyclerView as its first child, and view
        // holders are looked up there.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        AppTestSupport.waitFor("page laid out", () -> pages.findViewHolderForAdapterPosition(0) != null, 5000);
        ImageView firstImage = pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_pager_image);
        // The page's ImageView loads through Glide; glideLoaded is polled for up to 20000 ms.
        AppTestSupport.waitFor("carousel image", () -> AppTestSupport.glideLoaded(firstImage), 20000);

        // false jumps straight to the third page, with no smooth scroll to wait for.
        pager.setCurrentItem(2, false);
        AppTestSupport.waitFor("page 3", () -> true, 0);
        // The current dot is opaque white (0xFFFFFFFF); the others are the same white at alpha
        // 0x80.
        assertEquals(0xFFFFFFFF, ((android.graphics.drawable.ColorDrawable) dots.getChildAt(2).getBackground()).getColor());
        assertEquals(0x80FFFFFF, ((android.graphics.drawable.ColorDrawable) dots.getChildAt(0).getBackground()).getColor());

        // Each tap toggles the like: 128 becomes 129, and a second tap returns it to 128.
        activity.findViewById(R.id.iv_like).performClick();
        assertEquals("129", text(activity, R.id.tv_like_count));
        activity.findViewById(R.id.iv_like).performClick();
        assertEquals("128", text(activity, R.id.tv_like_count));
    }

    @Test
    public void articleWithoutImagesShowsCover() {
        OutfitDetailActivity activity = open("5");
        assertEquals("极简胶囊衣橱入门", text(activity, R.id.tv_outfit_title));
        // Article "5" has no image list, so both the pager and its dots are gone and only the
        // cover shows.
        assertEquals(View.GONE, activity.findViewById(R.id.vp_images).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_indicators).getVisibility());
        ImageView cover = activity.findViewById(R.id.iv_cover_image);
        assertEquals(View.VISIBLE, cover.getVisibility());
        AppTestSupport.waitFor("cover image", () -> AppTestSupport.glideLoaded(cover), 20000);
    }

    @Test
    public void unknownIdShowsFallbackText() {
        OutfitDetailActivity activity = open("999");
        // Id "999" yields the fallback article, whose title, top item, HTML and like count of 1
        // are all checked.
        assertTrue(text(activity, R.id.tv_outfit_title).startsWith("☀️好喜欢太阳｜把阳光穿在身上的治愈系穿搭"));
        assertEquals("■ 上衣：镂空勾花短上衣 （像被阳光穿透的树叶影子）", text(activity, R.id.tv_top_item));
        assertTrue(html(activity).startsWith("<p>春天已经悄悄地来到了我们的身边"));
        assertEquals(View.GONE, activity.findViewById(R.id.iv_cover_image).getVisibility());
        assertEquals("1", text(activity, R.id.tv_like_count));
        activity.findViewById(R.id.iv_like).performClick();
        // The fallback's like count toggles too, from 1 to 2.
        assertEquals("2", text(activity, R.id.tv_like_count));
    }
}
