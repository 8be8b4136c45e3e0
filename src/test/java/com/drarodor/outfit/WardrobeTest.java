/*
 * Exercises the Wardrobe tab, the Home shortcuts, today's outfit, occasion matching, the outfit
 * list, the DIY canvas and AI fitting, plus the data managers' rules, with native graphics so
 * bitmaps hold real pixels. Each test resets the singletons and stores privacy consent, so no
 * consent dialog appears. The helpers stand in for the system and the user. tab selects a bottom
 * tab and idles. shortcut and follow start the activity that the previous one asked for. pick
 * answers the pending gallery request with a PNG that png writes. row scrolls a RecyclerView so
 * that the row's holder exists. Data moves between steps through the stores, which the tests also
 * read directly through ctx.
 */
package com.drarodor.outfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.drarodor.outfit.ui.dashboard.GridSpacingItemDecoration;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Issue 4, jobs 5, 6 and 9 to 15: wardrobe, occasions, outfit list, DIY, AI fitting and today's outfit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WardrobeTest {
    /**
     * The application context set in agreed. Stores created with it read and write the same data
     * as the activities.
     */
    private Context ctx;

    @Before
    public void agreed() {
        AppTestSupport.resetSingletons();
        ctx = AppTestSupport.context();
        // commit writes synchronously, so the MainActivity started next already sees the consent.
        ctx.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putBoolean("privacy_agreed", true).commit();
    }

    // ---- helpers ----

    private static void idle() {
        // Runs every task queued on the main looper, so clicks' posted work and layouts are done
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static View tab(MainActivity main, int navId) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(navId);
        idle();
        // Returns the current fragment's root view; requireView throws if that fragment has no
        // view.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).requireView();
    }

    /** Opens a Home shortcut and starts the activity it asked for, as the system would. */
    private <T extends Activity> T shortcut(MainActivity main, int viewId, Class<T> expected) {
        tab(main, R.id.navigation_home).findViewById(viewId).performClick();
        return follow(main, expected);
    }

    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Consumes the intent that the previous screen started and checks its target class. The
        // activity is then built with that same intent, so its extras arrive.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Answers the gallery pick the activity asked for with a small PNG, as the system would. */
    private void pick(Activity activity, String name, int color) throws IOException {
        // Consumes the pending request for a result. receiveResult answers that intent with
        // RESULT_OK and a file URI as data.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(png(name, color)));
        idle();
    }

    private Uri png(String name, int color) throws IOException {
        File file = new File(ctx.getCacheDir(), name + ".png");
        // A 40 × 60 bitmap filled with one colour, written as name.png in the cache folder;
        // reusing a name overwrites the file.
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The row at position, scrolled into view as a user would. */
    private static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        idle();
        // Without the scroll and idle, an off-screen row has no holder, and this would throw a
        // NullPointerException.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static List<String> texts(RecyclerView rv, int id) {
        idle();
        List<String> out = new ArrayList<>();
        // Collects the text of every row in adapter order, scrolling each into view first.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) out.add(text(row(rv, i), id));
        return out;
    }

    private void clothes(String category, String... names) {
        ClothingDataManager store = new ClothingDataManager(ctx);
        // Each name becomes a stored item of the given category with the placeholder T-shirt
        // drawable.
        for (String name : names) store.addClothingItem(new ClothingAdapter.ClothingItem(name, R.drawable.placeholder_tshirt, category));
    }

    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event whose down and event times are both now, with no meta state.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /**
     * Builds an event with pointer ids 0 and 1 at the same y and at x0 and x1, each with pressure
     * and size 1.
     */
    private static MotionEvent twoFingers(int action, float x0, float x1, float y) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // After the pointers come meta and button state 0, x and y precision 1, and device, edge
        // flags, source and flags all 0.
        return MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    // ---- jobs ----

    /** Job 5: Home's counts are read from the stores only when logged in, and again on return to Home. */
    @Test
    public void homeCountsReflectAddedItemsWhenLoggedIn() {
        // Stored before login, so Home shows 0 until the user logs in.
        clothes("上衣", "白T");
        new OutfitDataManager(ctx).addOutfitItem(new OutfitItem("通勤", "工作", R.drawable.outfit));
        MainActivity main = start();
        View home = tab(main, R.id.navigation_home);
        assertEquals("0", text(home, R.id.tv_clothes_count));

        AppTestSupport.loginThroughStandIn("wardrobe_user");
        View wardrobe = tab(main, R.id.navigation_wardrobe);
        wardrobe.findViewById(R.id.fab_add).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        // Confirming the add dialog without input still stores an item, so the count is 2: the
        // stored one plus this one.
        add.findViewById(R.id.btn_confirm).performClick();
        home = tab(main, R.id.navigation_home);
        assertEquals("2", text(home, R.id.tv_clothes_count));
        assertEquals("1", text(home, R.id.tv_outfit_count));
    }

    /** Job 6: each wardrobe shortcut on Home opens its screen. */
    @Test
    public void homeShortcutsOpenTheirScreens() {
        MainActivity main = start();
        int[] ids = {R.id.cv_today_outfit, R.id.ll_outfit_history, R.id.cv_diy_matching, R.id.ll_diy_matching,
                R.id.ll_occasion_matching, R.id.ll_ai_fitting};
        Class<?>[] screens = {WeatherOutfitActivity.class, WeatherOutfitActivity.class, DiyMatchingActivity.class,
                DiyMatchingActivity.class, MatchingActivity.class, AiFittingActivity.class};
        for (int i = 0; i < ids.length; i++) {
            // Each shortcut's screen is built and shown. asSubclass types the class so that
            // shortcut accepts it.
            assertTrue(shortcut(main, ids[i], screens[i].asSubclass(Activity.class)).getWindow().getDecorView().isShown());
        }
    }

    /** Job 9: this week's dates with today in place, photos from the gallery shown and paged with dots. */
    @Test
    public void todaysOutfitShowsWeekAndPagesUploadedPhotos() throws IOException {
        WeatherOutfitActivity weather = shortcut(start(), R.id.cv_today_outfit, WeatherOutfitActivity.class);
        Calendar today = Calendar.getInstance();
        int[] dates = {R.id.tv_date_1, R.id.tv_date_2, R.id.tv_date_3, R.id.tv_date_4, R.id.tv_date_5, R.id.tv_date_6, R.id.tv_date_7};
        // Calendar numbers Sunday 1 through Saturday 7. (d + 5) % 7 maps Monday (2) to 0 and
        // Sunday (1) to 6, so the row of dates starts on Monday.
        int todayIndex = (today.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        assertEquals(String.valueOf(today.get(Calendar.DAY_OF_MONTH)), text(weather, dates[todayIndex]));
        // The photo card stays hidden until the first pick.
        assertEquals(View.GONE, weather.findViewById(R.id.cv_uploaded_image).getVisibility());

        ViewPager2 pager = weather.findViewById(R.id.vp_outfit_images);
        ViewGroup dots = weather.findViewById(R.id.ll_indicators);
        weather.findViewById(R.id.cv_upload_photo).performClick();
        pick(weather, "look1", Color.RED);
        assertEquals(View.VISIBLE, weather.findViewById(R.id.cv_uploaded_image).getVisibility());
        assertEquals(1, pager.getAdapter().getItemCount());
        // One photo gives one page and hides the dots.
        assertEquals(View.GONE, dots.getVisibility());

        weather.findViewById(R.id.cv_upload_photo).performClick();
        pick(weather, "look2", Color.BLUE);
        assertEquals(2, pager.getAdapter().getItemCount());
        // The second pick adds a page and jumps to it, at index 1, and two dots appear.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, dots.getVisibility());
        assertEquals(2, dots.getChildCount());

        weather.findViewById(R.id.iv_back).performClick();
        assertTrue(weather.isFinishing());
    }

    /** Job 10: the eight categories, the grid filtered by the tapped one, the placeholder row that adds. */
    @Test
    public void wardrobeTabFiltersByCategoryAndShowsPlaceholder() {
        clothes("上衣", "白T", "条纹衫");
        clothes("裤子", "牛仔裤");
        View wardrobe = tab(start(), R.id.navigation_wardrobe);
        RecyclerView categories = wardrobe.findViewById(R.id.category_recycler_view);
        RecyclerView grid = wardrobe.findViewById(R.id.clothing_recycler_view);
        // All eight categories are listed, and the grid starts filtered to the first one, 上衣.
        assertEquals(List.of("上衣", "裤子", "裙子", "鞋子", "配饰", "外套", "内衣", "套装"), texts(categories, R.id.category_name));
        assertEquals(List.of("白T", "条纹衫"), texts(grid, R.id.clothing_name));

        row(categories, 1).performClick();
        assertEquals(List.of("牛仔裤"), texts(grid, R.id.clothing_name));

        // 裙子 has no items, so the grid holds one placeholder row without a name view. Tapping that
        // row opens the add dialog.
        row(categories, 2).performClick();
        idle();
        assertEquals(1, grid.getAdapter().getItemCount());
        assertNull(row(grid, 0).findViewById(R.id.clothing_name));
        row(grid, 0).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.et_clothing_name));
    }

    /** The first item added to an empty grid takes the placeholder row's place. */
    @Test
    public void firstClothingItemReplacesThePlaceholderRow() {
        // With no clothes stored, the first category still shows the placeholder row.
        RecyclerView grid = tab(start(), R.id.navigation_wardrobe).findViewById(R.id.clothing_recycler_view);
        assertNull(row(grid, 0).findViewById(R.id.clothing_name));
        ((ClothingAdapter) grid.getAdapter()).addClothingItem(new ClothingAdapter.ClothingItem("白T", R.drawable.placeholder_tshirt, "上衣"));
        assertEquals(List.of("白T"), texts(grid, R.id.clothing_name));
    }

    /** Job 11: add clothing with a gallery image once the media permission is granted; an empty name gets the default. */
    @Test
    public void addClothingWithGalleryImageAndDefaultName() throws IOException {
        MainActivity main = start();
        View wardrobe = tab(main, R.id.navigation_wardrobe);
        wardrobe.findViewById(R.id.fab_add).performClick();
        Dialog add = ShadowDialog.getLatestDialog();

        add.findViewById(R.id.fl_image_upload).performClick();
        // The permission is not granted yet, so the upload area shows a guide dialog. Its positive
        // button opens the app's details page in the system settings.
        androidx.appcompat.app.AlertDialog guide = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        guide.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // Once the permission is granted, the same tap goes straight to the gallery pick.
        shadowOf((Application) ctx).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        add.findViewById(R.id.fl_image_upload).performClick();
        pick(main, "shirt", Color.WHITE);
        assertEquals(View.VISIBLE, add.findViewById(R.id.iv_selected_image).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.ll_upload_placeholder).getVisibility());
        ((EditText) add.findViewById(R.id.et_clothing_name)).setText("白衬衫");
        add.findViewById(R.id.btn_confirm).performClick();
        assertFalse(add.isShowing());

        wardrobe.findViewById(R.id.fab_add).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        ((Spinner) second.findViewById(R.id.spinner_category)).setSelection(1);
        second.findViewById(R.id.btn_confirm).performClick();

        RecyclerView grid = wardrobe.findViewById(R.id.clothing_recycler_view);
        // The grid still filters on 上衣, so only 白衬衫 shows, although two items are stored.
        assertEquals(List.of("白衬衫"), texts(grid, R.id.clothing_name));
        List<ClothingAdapter.ClothingItem> saved = new ClothingDataManager(ctx).loadClothingItems();
        // The saved image URI is the file URI that the pick returned.
        assertEquals(Uri.fromFile(new File(ctx.getCacheDir(), "shirt.png")), saved.get(0).getImageUri());
        assertEquals("裤子1", saved.get(1).getName());
        assertEquals("裤子", saved.get(1).getCategory());
    }

    /** Home's 场合穿搭 entry, opened as the app opens it. */
    private ActivityController<MatchingActivity> openMatching() {
        MainActivity main = start();
        tab(main, R.id.navigation_home).findViewById(R.id.ll_occasion_matching).performClick();
        // Builds MatchingActivity from the intent that Home started, keeping its controller for
        // later lifecycle steps.
        return Robolectric.buildActivity(MatchingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** Job 12: occasions with counts, add an occasion (empty refused), the "+" menu, counts after a DIY save, the count opening the list. */
    @Test
    public void matchingAddsOccasionsImportsOutfitsAndOpensScreens() throws IOException {
        ActivityController<MatchingActivity> controller = openMatching();
        MatchingActivity matching = controller.get();
        RecyclerView occasions = matching.findViewById(R.id.occasion_recycler_view);
        // The occasions sit in two columns, with a GridSpacingItemDecoration as their first
        // decoration.
        assertEquals(2, ((GridLayoutManager) occasions.getLayoutManager()).getSpanCount());
        assertTrue(occasions.getItemDecorationAt(0) instanceof GridSpacingItemDecoration);
        assertEquals(List.of("工作", "休闲", "聚会", "正式", "度假", "运动", "居家"), texts(occasions, R.id.occasion_name));
        // A first load seeds seven default occasions, each showing "0个".
        assertEquals("0个", text(row(occasions, 0), R.id.occasion_count));

        matching.findViewById(R.id.fab_add_category).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        // An empty name is refused with a toast, and the dialog stays open.
        add.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入场景名称", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());
        ((EditText) add.findViewById(R.id.et_category_name)).setText("约会");
        add.findViewById(R.id.btn_confirm).performClick();
        assertFalse(add.isShowing());
        // The new occasion is appended at index 7, after the seven defaults.
        assertEquals("约会", texts(occasions, R.id.occasion_name).get(7));

        row(occasions, 0).findViewById(R.id.occasion_icon).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.btnImportFromGallery).performClick();
        // The icon menu's gallery import stores the picked image as an outfit of 工作, raising that
        // count to "1个".
        pick(matching, "work", Color.GRAY);
        assertEquals("1个", text(row(occasions, 0), R.id.occasion_count));
        assertEquals(1, new OutfitDataManager(ctx).getOutfitCountByOccasion("工作"));

        clothes("上衣", "白T");
        row(occasions, 1).findViewById(R.id.occasion_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCustomOutfit).performClick();
        // Matching goes to the background as it would when DIY opens. The later restart().resume()
        // then lets it refresh its counts on return.
        controller.pause().stop();
        DiyMatchingActivity diy = follow(matching, DiyMatchingActivity.class);
        // Tapping the first clothing row places that item on the canvas, so the save is accepted.
        row(diy.findViewById(R.id.rv_clothing_items), 0).performClick();
        idle();
        diy.findViewById(R.id.btn_save_outfit).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 休闲
        diy.findViewById(R.id.btn_back).performClick();
        assertTrue(diy.isFinishing());
        // On return, the recomputed counts show DIY's saved outfit under 休闲.
        controller.restart().resume();
        assertEquals("1个", text(row(occasions, 1), R.id.occasion_count));

        row(occasions, 1).findViewById(R.id.occasion_icon).performClick();
        Dialog cancelled = ShadowDialog.getLatestDialog();
        cancelled.findViewById(R.id.btnCancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(cancelled.isShowing());

        // peek leaves the intent in place. Comparing references then proves that the tap on "0个"
        // started nothing new.
        Intent last = shadowOf(matching).peekNextStartedActivity();
        row(occasions, 2).findViewById(R.id.occasion_count).performClick();
        assertTrue(last == shadowOf(matching).peekNextStartedActivity()); // "0个" opens nothing
        row(occasions, 1).findViewById(R.id.occasion_count).performClick();
        // A non-zero count opens the outfit list, titled after its occasion.
        OutfitListActivity list = follow(matching, OutfitListActivity.class);
        assertEquals("休闲搭配列表", text(list, R.id.tv_title));
    }

    /** The occasion chosen before the gallery opened still takes the picture when Matching was recreated meanwhile. */
    @Test
    public void matchingKeepsTheOccasionWhenRecreatedDuringThePick() throws IOException {
        ActivityController<MatchingActivity> controller = openMatching();
        row(controller.get().findViewById(R.id.occasion_recycler_view), 0).findViewById(R.id.occasion_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnImportFromGallery).performClick();
        // The request is captured before recreation and then answered on the new instance by its
        // request code. The occasion chosen before the pick must survive the recreation to receive
        // the picture.
        ShadowActivity.IntentForResult asked = shadowOf(controller.get()).getNextStartedActivityForResult();
        controller.recreate();
        shadowOf(controller.get()).callOnActivityResult(asked.requestCode, Activity.RESULT_OK, new Intent().setData(png("work", Color.GRAY)));
        idle();
        assertEquals(1, new OutfitDataManager(ctx).getOutfitCountByOccasion("工作"));
        assertEquals("1个", text(row(controller.get().findViewById(R.id.occasion_recycler_view), 0), R.id.occasion_count));
    }

    /** An outfit whose image is a content URI: each row bound closes the stream it opened. */
    @Test
    public void outfitListClosesContentUriStreams() throws IOException {
        // No provider serves this URI; the shadow resolver's supplier below answers it with the
        // PNG's bytes.
        Uri uri = Uri.parse("content://media/external/images/media/7");
        byte[] image = Files.readAllBytes(new File(png("content", Color.MAGENTA).getPath()).toPath());
        AtomicInteger opened = new AtomicInteger();
        AtomicInteger closed = new AtomicInteger();
        // Each open counts once, and each returned stream counts its own close.
        shadowOf(ctx.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            opened.incrementAndGet();
            return new ByteArrayInputStream(image) {
                @Override
                public void close() {
                    closed.incrementAndGet();
                }
            };
        });
        new OutfitDataManager(ctx).addOutfitItem(new OutfitItem("搭配_1", "工作", uri));
        MatchingActivity matching = shortcut(start(), R.id.ll_occasion_matching, MatchingActivity.class);
        row(matching.findViewById(R.id.occasion_recycler_view), 0).findViewById(R.id.occasion_count).performClick();
        RecyclerView rv = follow(matching, OutfitListActivity.class).findViewById(R.id.rv_outfit_list);
        assertEquals(List.of("搭配_1"), texts(rv, R.id.tv_outfit_name));
        assertTrue(opened.get() > 0);
        // Equal counts mean that every stream a row opened while binding was closed again.
        assertEquals(opened.get(), closed.get());
    }

    /** Job 13: an occasion's outfits, deletion after confirmation (gallery imports too), empty state, result to Matching. */
    @Test
    public void outfitListDeletesWithConfirmationIncludingGalleryImports() throws IOException {
        // The DIY outfit's image is a PNG moved into the files folder. The second outfit uses a
        // cache file URI, as a gallery import does.
        File diyPng = new File(ctx.getFilesDir(), "diy_outfit_1.png");
        assertTrue(new File(png("diy", Color.GREEN).getPath()).renameTo(diyPng));
        OutfitDataManager outfits = new OutfitDataManager(ctx);
        outfits.addOutfitItem(new OutfitItem("DIY搭配_1", "工作", diyPng.getAbsolutePath()));
        outfits.addOutfitItem(new OutfitItem("搭配_2", "工作", png("imported", Color.CYAN)));

        MatchingActivity matching = shortcut(start(), R.id.ll_occasion_matching, MatchingActivity.class);
        RecyclerView occasions = matching.findViewById(R.id.occasion_recycler_view);
        row(occasions, 0).findViewById(R.id.occasion_count).performClick();
        // The list intent is kept so that Matching can later be answered as the list's caller.
        Intent listIntent = shadowOf(matching).peekNextStartedActivity();
        OutfitListActivity list = follow(matching, OutfitListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv_outfit_list);
        assertEquals(List.of("DIY搭配_1", "搭配_2"), texts(rv, R.id.tv_outfit_name));

        row(rv, 1).findViewById(R.id.btn_delete).performClick();
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button keeps both outfits.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, outfits.getOutfitCountByOccasion("工作"));
        row(rv, 1).findViewById(R.id.btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("搭配已删除", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("DIY搭配_1"), texts(rv, R.id.tv_outfit_name));

        row(rv, 0).findViewById(R.id.btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Deleting the DIY outfit also removes its PNG from the files folder.
        assertFalse(diyPng.exists());
        assertEquals(View.VISIBLE, list.findViewById(R.id.layout_empty).getVisibility());
        assertEquals(0, outfits.getOutfitCountByOccasion("工作"));
        // After the deletions, the list reports RESULT_OK to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

        // Feeding that result to Matching refreshes the 工作 count to "0个".
        shadowOf(matching).receiveResult(listIntent, Activity.RESULT_OK, null);
        assertEquals("0个", text(row(occasions, 0), R.id.occasion_count));
    }

    /** Job 14: category filter, at most five on the canvas, drag, pinch, rotate, scale, remove, save as a PNG outfit. */
    @Test
    public void diyComposesCanvasAndSavesPngOutfit() throws IOException {
        clothes("上衣", "白T", "条纹衫");
        DiyMatchingActivity diy = shortcut(start(), R.id.cv_diy_matching, DiyMatchingActivity.class);
        RecyclerView items = diy.findViewById(R.id.rv_clothing_items);
        FrameLayout canvas = diy.findViewById(R.id.fl_edit_canvas);
        diy.findViewById(R.id.category_skirts).performClick();
        // 裙子 holds no clothes, so the empty hint shows.
        assertEquals(View.VISIBLE, diy.findViewById(R.id.tv_empty_hint).getVisibility());
        diy.findViewById(R.id.category_tops).performClick();
        assertEquals(2, items.getAdapter().getItemCount());

        // Saving an empty canvas is refused with a toast, and no occasion chooser opens.
        diy.findViewById(R.id.btn_save_outfit).performClick();
        assertEquals("请先添加服装图片", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Six taps alternate between rows 0 and 1. The sixth is refused, so the canvas holds the
        // hint view plus five images.
        for (int i = 0; i < 6; i++) row(items, i % 2).performClick();
        assertEquals(6, canvas.getChildCount()); // the hint and five images
        assertEquals("最多只能添加5张图片", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, diy.findViewById(R.id.tv_canvas_hint).getVisibility());
        idle();

        // Child 0 is the hint, so child 1 is the first image's container.
        FrameLayout first = (FrameLayout) canvas.getChildAt(1);
        View image = first.findViewById(R.id.image_view);
        first.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 150, 150));
        first.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 190, 170));
        first.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 190, 170));
        FrameLayout.LayoutParams moved = (FrameLayout.LayoutParams) first.getLayoutParams();
        assertEquals(90, moved.leftMargin);
        // The drag moves by (40, 20): from (150, 150) to (190, 170). Margins of 90 and 70
        // therefore mean that the container started at (50, 50).
        assertEquals(70, moved.topMargin);

        first.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 40, 150));
        // Second finger down: pointer index 1 goes into the action's index bits, with the fingers
        // 220 px apart at x 40 and 260.
        first.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 260, 150));
        for (int step = 1; step <= 4; step++) {
            // Each step widens the gap by 20. After four steps it is 300 px, about 1.36 times the
            // start, while only more than 1.1 is asserted.
            first.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 40 - step * 10, 260 + step * 10, 150));
        }
        assertTrue(first.getScaleX() > 1.1f);

        first.getChildAt(2).performClick(); // rotate
        // One click turns the inner image, not its container, to 90°.
        assertEquals(90f, image.getRotation(), 0.01f);
        View scale = first.getChildAt(3);
        scale.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 30, 30));
        scale.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 30 + 100));
        // Child 3 is the scale handle; dragging it 100 px down brings the image's scale to 1.5.
        assertEquals(1.5f, image.getScaleX(), 0.01f);

        ((FrameLayout) canvas.getChildAt(5)).getChildAt(1).performClick(); // remove the last one
        // Removing the last image leaves the hint plus four.
        assertEquals(5, canvas.getChildCount());

        diy.findViewById(R.id.btn_save_outfit).performClick();
        // Item 1 of the occasion chooser stores the outfit under 休闲.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        List<OutfitItem> saved = new OutfitDataManager(ctx).getOutfitsByOccasion("休闲");
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).getName().startsWith("DIY搭配_"));
        File file = new File(saved.get(0).getImagePath());
        assertEquals(ctx.getFilesDir(), file.getParentFile());
        // The image is a file in the files folder that decodes as a bitmap.
        assertNotNull(BitmapFactory.decodeStream(new FileInputStream(file)));
    }

    /** Job 15: one model, the category tabs, the defaults for an empty wardrobe, else the wardrobe's clothing. */
    @Test
    public void aiFittingShowsModelsTabsAndClothing() {
        MainActivity main = start();
        AiFittingActivity fitting = shortcut(main, R.id.ll_ai_fitting, AiFittingActivity.class);
        RecyclerView models = fitting.findViewById(R.id.rv_model_list);
        RecyclerView tabs = fitting.findViewById(R.id.rv_category_tabs);
        RecyclerView clothing = fitting.findViewById(R.id.rv_clothing_list);
        idle();
        // One model is listed. The seven tabs leave out 配饰, which the Wardrobe's eight categories
        // include.
        assertEquals(1, models.getAdapter().getItemCount());
        assertEquals(List.of("上衣", "裤子", "裙子", "鞋子", "外套", "内衣", "套装"), texts(tabs, R.id.tv_category_name));
        // With no clothes stored, the list shows a single default item.
        assertEquals(1, clothing.getAdapter().getItemCount()); // the default top
        // The toolbar's home item finishes the screen.
        shadowOf(fitting).clickMenuItem(android.R.id.home);
        assertTrue(fitting.isFinishing());

        clothes("上衣", "白T", "条纹衫");
        fitting = shortcut(main, R.id.ll_ai_fitting, AiFittingActivity.class);
        tabs = fitting.findViewById(R.id.rv_category_tabs);
        clothing = fitting.findViewById(R.id.rv_clothing_list);
        idle();
        assertEquals(2, clothing.getAdapter().getItemCount());
        // With clothes stored, the first tab lists the two stored tops; 裤子 has none, so its list
        // is empty.
        row(tabs, 1).performClick();
        assertEquals(0, clothing.getAdapter().getItemCount());
    }

    // ---- rules ----

    /** RotateTouchListener turns an image about its centre, in a second gesture too, and fits its container to the image's size. */
    @Test
    public void rotateListenerTurnsAboutTheCentreAndFitsTheImage() {
        // A plain activity hosts a 100 × 100 image in a 100 × 100 container, so the centre is
        // exactly 50 px in from each edge.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        ImageView image = new ImageView(activity);
        container.addView(image, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(container, new ViewGroup.LayoutParams(100, 100));
        idle();
        RotateTouchListener listener = new RotateTouchListener(image);
        int[] at = new int[2];
        image.getLocationOnScreen(at);
        // Screen coordinates of the image's centre, the point the angles are measured around.
        float cx = at[0] + 50, cy = at[1] + 50;

        listener.onTouch(image, touch(MotionEvent.ACTION_DOWN, cx + 80, cy));
        // Pressing 80 px right of the centre and moving to (+60, +60) turns the image 45°. The
        // container's new size, about 141.4 px, is stored as 141.
        listener.onTouch(image, touch(MotionEvent.ACTION_MOVE, cx + 60, cy + 60));
        assertEquals(45f, image.getRotation(), 0.01f);
        assertEquals(141, container.getLayoutParams().width); // 100 * (cos 45° + sin 45°)
        assertEquals(141, container.getLayoutParams().height);
        idle();

        listener.onTouch(image, touch(MotionEvent.ACTION_DOWN, cx + 80, cy));
        // The second gesture also starts at 0° and ends straight below the centre, at 90°, adding
        // 90 to the 45 already set, for 135.
        listener.onTouch(image, touch(MotionEvent.ACTION_MOVE, cx, cy + 80));
        assertEquals(135f, image.getRotation(), 0.01f);
    }

    /** Occasion counts come from the outfits, never from the stored count; a first load seeds the seven defaults. */
    @Test
    public void occasionCountsAreRecomputedFromOutfits() {
        OutfitDataManager outfits = new OutfitDataManager(ctx);
        outfits.addOutfitItem(new OutfitItem("a", "工作", R.drawable.outfit));
        outfits.addOutfitItem(new OutfitItem("b", "工作", R.drawable.outfit));
        outfits.addOutfitItem(new OutfitItem("c", "度假", R.drawable.outfit));
        OccasionDataManager occasions = new OccasionDataManager(ctx, outfits);
        // The first load seeds the seven defaults. Counts come from the outfits: 工作 at index 0 has
        // 2, and 度假 at index 4 has 1.
        List<OccasionAdapter.OccasionItem> seeded = occasions.loadOccasionItems();
        assertEquals(7, seeded.size());
        assertEquals(2, seeded.get(0).getCount());
        assertEquals(1, seeded.get(4).getCount());

        // The stored counts of 9 and 5 are ignored on load and recomputed as 2 and 0.
        occasions.saveOccasionItems(List.of(new OccasionAdapter.OccasionItem("工作", 9), new OccasionAdapter.OccasionItem("约会", 5)));
        List<OccasionAdapter.OccasionItem> loaded = occasions.loadOccasionItems();
        assertEquals(2, loaded.size());
        assertEquals(2, loaded.get(0).getCount());
        assertEquals(0, loaded.get(1).getCount());
    }

    /** An outfit is removed only where name, occasion and timestamp all match; the timestamp survives a reload. */
    @Test
    public void outfitRemovalMatchesNameCategoryAndTimestamp() {
        OutfitDataManager outfits = new OutfitDataManager(ctx);
        // Each row holds a name, an occasion and a timestamp. The first loaded row (look, 工作, 1)
        // becomes the target.
        String[][] rows = {{"look", "工作", "1"}, {"look", "工作", "2"}, {"look", "休闲", "1"}, {"other", "工作", "1"}};
        for (String[] r : rows) {
            OutfitItem item = new OutfitItem(r[0], r[1], R.drawable.outfit);
            item.setTimestamp(Long.parseLong(r[2]));
            outfits.addOutfitItem(item);
        }
        OutfitItem target = outfits.loadOutfitItems().get(0);
        outfits.removeOutfitFromOccasion("休闲", target);
        List<OutfitItem> left = outfits.loadOutfitItems();
        // Only the row equal to the target in name, occasion and timestamp is gone; the three rows
        // that differ in just one field remain.
        assertEquals(3, left.size());
        // The remaining first row reads back timestamp 2, so timestamps survive the store's
        // reload.
        assertEquals(2, left.get(0).getTimestamp());
        assertEquals("休闲", left.get(1).getOccasionCategory());
        assertEquals("other", left.get(2).getName());
    }
}
