/*
 * Drives the profile screen, the settings screen and MainActivity's first start through real
 * clicks. Each test then checks the texts shown, the toasts, the intents started and the stored
 * preferences. setUp resets the singletons, so every test begins logged out. The text helper
 * imported from MeLoginTest reads a view's text by id. Each test is one ordered story in which
 * later steps depend on earlier ones. In the profile test, the intent that logout started is
 * handed to a new MainActivity, so the Me tab is checked in exactly the state that logout left.
 */
package com.drarodor.outfit;

import static com.drarodor.outfit.MeLoginTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.Switch;

import com.drarodor.outfit.utils.UserManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 22 and 23: UserInfoActivity, SettingsActivity and the first start's photo permission request. */
@RunWith(RobolectricTestRunner.class)
public class MeScreensTest {

    @Before
    public void setUp() {
        // Without this reset, a login from another test could survive in UserManager, and the
        // first check below would no longer see a logged-out profile screen.
        AppTestSupport.resetSingletons();
    }

    @Test
    public void userInfoShowsProfile_logoutBackToMainLoggedOut_closesWhenLoggedOut() {
        // With nobody logged in, setup alone makes the screen toast and finish; this must run
        // before the login that follows.
        UserInfoActivity closed = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertTrue(closed.isFinishing());
        assertEquals("用户未登录", ShadowToast.getTextOfLatestToast());

        // Logs in as "alice". The nickname, sex and region asserted next come from that account's
        // profile, not from the login name.
        AppTestSupport.loginThroughStandIn("alice");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("衣橱达人小美", text(info, R.id.tv_nickname));
        assertEquals("性别: 女", text(info, R.id.tv_sex));
        assertEquals("地区: 中国 广东 深圳", text(info, R.id.tv_location));
        ImageView avatar = info.findViewById(R.id.iv_avatar);
        // The avatar loads asynchronously. The wait polls for up to 20000 ms until the drawable is
        // a BitmapDrawable, so a placeholder drawable of another type does not pass.
        AppTestSupport.waitFor("avatar", () -> avatar.getDrawable() instanceof BitmapDrawable, 20000);

        info.findViewById(R.id.btn_logout).performClick();
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        assertTrue(info.isFinishing());
        // getNextStartedActivity consumes the intent that logout started; the same intent then
        // builds MainActivity below, so Main starts exactly as logout asked.
        Intent home = shadowOf(info).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The flags are compared as the whole bit set, so any extra flag set on the intent fails
        // this check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
        assertFalse(UserManager.getInstance(info).isLoggedIn());

        // the Me tab then offers the login, not the account menu, and no balance
        AppTestSupport.context().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("privacy_agreed", true).commit();
        // The privacy_agreed flag committed just before keeps the consent dialog away, so the
        // latest dialog checked below is the one the login card opens.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_me);
        // The fragment switch does not finish within the click, so this waits up to 5000 ms for
        // the Me tab's login card to exist.
        AppTestSupport.waitFor("Me tab", () -> main.findViewById(R.id.login_card) != null, 5000);
        assertEquals("点击登录", text(main, R.id.login_text));
        assertEquals("0.00", text(main, R.id.tv_balance));
        main.findViewById(R.id.login_card).performClick();
        // While logged out, tapping the card opens the login dialog with its WeChat button rather
        // than the account menu.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_wechat_login));
    }

    @Test
    public void settingsSwitchesKeptInOutfitSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("设置", settings.getSupportActionBar().getTitle().toString());
        // The four arrays are parallel: index i pairs a switch, its key in "OutfitSettings", its
        // default and the toast shown after one click. For example, i = 1 is auto backup: it
        // starts false, one click stores true and toasts "自动备份已开启".
        int[] ids = {R.id.switch_notifications, R.id.switch_auto_backup, R.id.switch_dark_mode, R.id.switch_sound_effects};
        String[] keys = {"notifications_enabled", "auto_backup_enabled", "dark_mode_enabled", "sound_effects_enabled"};
        boolean[] defaults = {true, false, false, true};
        String[] toasts = {"通知已关闭", "自动备份已开启", "深色模式已开启", "音效已关闭"};
        SharedPreferences prefs = settings.getSharedPreferences("OutfitSettings", Context.MODE_PRIVATE);
        for (int i = 0; i < ids.length; i++) {
            Switch s = settings.findViewById(ids[i]);
            // The key is the failure message, so a mismatch names the switch.
            assertEquals(keys[i], defaults[i], s.isChecked());
            s.performClick();
            // The read uses the same default, so a click that wrote nothing would read back the
            // default and fail here.
            assertEquals(!defaults[i], prefs.getBoolean(keys[i], defaults[i]));
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }

        // A fresh activity must load the stored values, so every switch now shows the opposite of
        // its default.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        for (int i = 0; i < ids.length; i++) {
            assertEquals(keys[i], !defaults[i], ((Switch) again.findViewById(ids[i])).isChecked());
        }
    }

    @Test
    public void firstStartExplainsThenRequestsPhotoPermission_denyRequestsNothing_grantedWardrobePicks() {
        // app_prefs holds no consent yet, so the privacy dialog comes first. Agreeing to it is
        // what opens the media permission explanation.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
        Dialog media = ShadowDialog.getLatestDialog();
        assertEquals("媒体权限申请", text(media, R.id.tv_permission_title));
        assertTrue(text(media, R.id.tv_permission_content).contains("读取图片权限"));
        // Back does not dismiss the explanation; only its buttons close it.
        media.onBackPressed();
        assertTrue(media.isShowing());
        // Allow closes the explanation and requests exactly one permission, READ_MEDIA_IMAGES.
        media.findViewById(R.id.btn_permission_allow).performClick();
        assertFalse(media.isShowing());
        assertArrayEquals(new String[] {Manifest.permission.READ_MEDIA_IMAGES},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);

        // another first start: 拒绝 closes the explanation and requests nothing
        SharedPreferences appPrefs = main.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        // Clearing app_prefs removes the consent flag, so the next MainActivity goes through the
        // first start again.
        appPrefs.edit().clear().commit();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
        Dialog denied = ShadowDialog.getLatestDialog();
        denied.findViewById(R.id.btn_permission_deny).performClick();
        assertFalse(denied.isShowing());
        // The deny button records no permission request at all on the new activity.
        assertNull(shadowOf(again).getLastRequestedPermission());

        // granted in the system's dialog: the Wardrobe's photo area opens the gallery, not the guide
        shadowOf((Application) main.getApplicationContext()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ((BottomNavigationView) again.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_wardrobe);
        // The Wardrobe fragment's view appears after the tab switch, so this waits up to 5000 ms
        // for its add button.
        AppTestSupport.waitFor("Wardrobe", () -> again.findViewById(R.id.fab_add) != null, 5000);
        again.findViewById(R.id.fab_add).performClick();
        // With the permission now granted, the upload area starts an ACTION_PICK for a result
        // instead of the guide dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_image_upload).performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(again).getNextStartedActivityForResult().intent.getAction());
    }
}
