/*
 * Exercises the Me tab inside MainActivity: the user menu with logout and account deletion, the
 * counts and the balance refreshed on resume, cache clearing and the contact dialog. Before each
 * test, the singletons are reset and the backend is awaited, because the balance refresh and the
 * deletion wait on its replies. startOnMeTab and text come from MeLoginTest. After every login,
 * reopenMeTab is called so the tab redraws in the logged-in state before anything is asserted.
 * assertLoggedOut checks the login flag in UserManager and in a new UserDataManager, as well as
 * the zeroed texts on screen.
 */
package com.drarodor.outfit;

import static com.drarodor.outfit.MeLoginTest.startOnMeTab;
import static com.drarodor.outfit.MeLoginTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.drarodor.outfit.utils.UserManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

/** Jobs 17 to 20: the user menu, counts and balance on resume, clear cache, contact us. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    @Before
    public void setUp() {
        // Each test logs in or out itself, so the login state must not carry over from another
        // test.
        AppTestSupport.resetSingletons();
        AppTestSupport.awaitBackend();
    }

    /** Shows the Me tab anew (as a tab switch does) and waits for its refresh from the backend. */
    private static void reopenMeTab(MainActivity activity) {
        // A lambda can only capture effectively final locals, so the listener signals through this
        // holder.
        AtomicBoolean refreshed = new AtomicBoolean();
        UserDataManager.BalanceUpdateListener listener = balance -> refreshed.set(true);
        // Registering before the tab switch ensures that a refresh arriving quickly is not missed.
        UserDataManager.addBalanceUpdateListener(listener);
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        // Selecting Home first makes the following Me selection a real tab switch, which starts
        // the refresh.
        nav.setSelectedItemId(R.id.navigation_home);
        nav.setSelectedItemId(R.id.navigation_me);
        // The balance listener firing marks the end of the backend round trip; the wait gives it
        // up to 20000 ms.
        AppTestSupport.waitFor("refresh on resume", refreshed::get, 20000);
        // Removing the listener keeps it from firing in later steps or tests.
        UserDataManager.removeBalanceUpdateListener(listener);
    }

    private static Dialog openUserMenu(MainActivity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // The delete button is only in the user menu, so this confirms that the click opened that
        // menu and not the login dialog.
        assertNotNull(menu.findViewById(R.id.btn_delete_account));
        return menu;
    }

    private static void assertLoggedOut(MainActivity activity) {
        assertFalse(UserManager.getInstance(activity).isLoggedIn());
        // Logout has to clear both stores; each could report a login on its own.
        assertFalse(new UserDataManager(activity).isLoggedIn());
        assertEquals("点击登录", text(activity, R.id.login_text));
        assertEquals("0.00", text(activity, R.id.tv_balance));
        assertEquals("0", text(activity, R.id.tv_my_clothes_count));
    }

    @Test
    public void userMenu_cancelLogoutAndDeleteAccount() {
        // This item is stored before the activity starts. The count shows "1" only after the
        // login, which the assertions below rely on.
        new ClothingDataManager(AppTestSupport.context())
                .addClothingItem(new ClothingAdapter.ClothingItem("白衬衫", R.drawable.ic_add, "上衣"));
        MainActivity activity = startOnMeTab().get();
        AppTestSupport.loginThroughStandIn("me_menu");
        reopenMeTab(activity);
        assertEquals("欢迎，me_menu", text(activity, R.id.login_text));
        assertEquals("1", text(activity, R.id.tv_my_clothes_count));

        Dialog menu = openUserMenu(activity, R.id.login_card);
        assertEquals("微信用户: me_menu", text(menu, R.id.tv_user_account));
        // Cancel only closes the menu and leaves the user logged in.
        menu.findViewById(R.id.btn_cancel).performClick();
        assertFalse(menu.isShowing());
        assertTrue(UserManager.getInstance(activity).isLoggedIn());

        // The avatar opens the same menu as the login card.
        menu = openUserMenu(activity, R.id.user_avatar);
        menu.findViewById(R.id.btn_logout).performClick();
        assertFalse(menu.isShowing());
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        assertLoggedOut(activity);

        // Logs in again so that the deletion path starts from a logged-in menu.
        AppTestSupport.loginThroughStandIn("me_menu");
        reopenMeTab(activity);
        menu = openUserMenu(activity, R.id.login_card);
        menu.findViewById(R.id.btn_delete_account).performClick();
        assertFalse(menu.isShowing());
        // The delete button closes the menu and opens a confirmation AlertDialog in its place.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定注销吗？", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion completes only after the backend answers. showedToast matches any toast shown
        // so far, not just the latest, and the wait polls for up to 5000 ms.
        AppTestSupport.waitFor("account deleted", () -> ShadowToast.showedToast("注销成功"), 5000);
        assertLoggedOut(activity);
    }

    @Test
    public void countsOnlyWhenLoggedIn_resumeRefreshesBalanceAndTodayCoins() {
        Context context = AppTestSupport.context();
        ClothingDataManager clothes = new ClothingDataManager(context);
        clothes.addClothingItem(new ClothingAdapter.ClothingItem("白衬衫", R.drawable.ic_add, "上衣"));
        clothes.addClothingItem(new ClothingAdapter.ClothingItem("牛仔裤", R.drawable.ic_add, "裤子"));
        new OutfitDataManager(context).addOutfitItem(new OutfitItem("通勤", "工作", R.drawable.ic_add));

        MainActivity activity = startOnMeTab().get();
        // Two clothes and one outfit are stored, yet the counts stay "0" while nobody is logged
        // in.
        assertEquals("0", text(activity, R.id.tv_my_clothes_count));
        assertEquals("0", text(activity, R.id.tv_my_outfits_count));

        AppTestSupport.loginThroughStandIn("alice");
        // the copy kept on the phone is out of date; the backend's answer on resume replaces it
        new UserDataManager(context).updateMoneyInfo("0.00", null, "3.00");
        reopenMeTab(activity);
        assertEquals("2", text(activity, R.id.tv_my_clothes_count));
        assertEquals("1", text(activity, R.id.tv_my_outfits_count));
        assertEquals("12.50", text(activity, R.id.tv_balance));
        assertEquals("0.30", text(activity, R.id.tv_my_today_coins));
    }

    @Test
    public void clearCacheReportsFreedSize_rowsShowTheirNames() throws IOException {
        // The controller is kept so that the activity can be recreated during the second cleanup.
        ActivityController<MainActivity> controller = startOnMeTab();
        MainActivity activity = controller.get();
        File cache = activity.getCacheDir();
        File sub = new File(cache, "me_tab");
        sub.mkdirs();
        // Writes 2 × 1024 × 1024 bytes at the cache root and 1 × 1024 × 1024 bytes in a subfolder.
        // The freed size of 3 × 1024 × 1024 bytes must be reported as "3.00 MB", so nested files
        // are counted and 1 MB is 1024 × 1024 bytes.
        File big = write(new File(cache, "big.bin"), 2 * 1024 * 1024);
        File small = write(new File(sub, "small.bin"), 1024 * 1024);

        activity.findViewById(R.id.ll_clear_cache).performClick();
        // The cleanup runs in the background behind a progress dialog; the dialog closing marks
        // its end.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        AppTestSupport.waitFor("cache cleared", () -> !progress.isShowing(), 10000);
        assertEquals("缓存已清理，释放了 3.00 MB 空间", ShadowToast.getTextOfLatestToast());
        assertFalse(big.exists());
        assertFalse(small.exists());
        // Only the files are deleted; the subfolder itself stays.
        assertTrue(sub.isDirectory());

        int[] rows = {R.id.my_clothes_layout, R.id.my_outfits_layout, R.id.my_favorites_layout};
        String[] names = {"我的衣物", "我的搭配", "我的收藏"};
        for (int i = 0; i < rows.length; i++) {
            // Each row's click just toasts that row's name.
            activity.findViewById(rows[i]).performClick();
            assertEquals(names[i], ShadowToast.getTextOfLatestToast());
        }

        // the screen rotates during the cleanup: the page is gone, nothing to show and no crash
        activity.findViewById(R.id.ll_clear_cache).performClick();
        // Recreating while the cleanup runs destroys the page the cleanup would report to; the
        // test passes if nothing throws.
        controller.recreate();
        // The cleanup runs on AsyncTask's shared pool, so zero active tasks means that it has
        // finished.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        AppTestSupport.waitFor("cleanup done", () -> tasks.getActiveCount() == 0, 10000);
        // Runs the callbacks the finished task posted to the main thread, so a crash in them would
        // surface inside this test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes size zero bytes and returns the same file, so the caller can keep it and check later
     * that it was deleted.
     */
    private static File write(File file, int size) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    @Test
    public void contactUsCopiesQqAndWeChatId_opensWeChatOnlyWhenInstalled() {
        MainActivity activity = startOnMeTab().get();
        // as on a phone: starting an app that is not installed fails
        shadowOf(activity.getApplication()).checkActivities(true);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        activity.findViewById(R.id.ll_contact_us).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_contact_qq).performClick();
        // The QQ row copies "10000" as the clipboard's first item.
        assertEquals("10000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("QQ号已复制到剪贴板", ShadowToast.getTextOfLatestToast());

        dialog.findViewById(R.id.tv_contact_wechat).performClick();
        assertEquals("example_wechat_id", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("微信号已复制到剪贴板", ShadowToast.getTextOfLatestToast());
        // Without the install, the WeChat tap only copies the id, and WeChatPlayer records no
        // launch request.
        assertNull(WeChatPlayer.takeRequest());

        // After install, the same tap both copies and launches: an ACTION_MAIN intent aimed at
        // WeChatPlayer.LAUNCHER.
        WeChatPlayer.install();
        dialog.findViewById(R.id.tv_contact_wechat).performClick();
        Intent launch = WeChatPlayer.takeRequest();
        assertEquals(WeChatPlayer.LAUNCHER, launch.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, launch.getAction());

        dialog.findViewById(R.id.iv_contact_close).performClick();
        assertFalse(dialog.isShowing());
    }
}
