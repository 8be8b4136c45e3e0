/*
 * Drives the WeChat login from the Me tab end to end: WeChatPlayer records the intent the app
 * sends to WeChat and delivers a SendAuth response to WXEntryActivity, whose code is then
 * exchanged with the backend. Each test starts with resetSingletons, because UserManager and the
 * other singletons are static and outlive a test, and then waits for the backend. The success
 * paths check the Me tab's greeting, toast, balance and avatar; the failure test checks the
 * toasts, the WECHAT_LOGIN_RESULT broadcasts and that no login is stored. The last test checks
 * that UserDataExample saves a login answer without writing its token or payment account to the
 * log.
 */
package com.drarodor.outfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarodor.outfit.ui.notifications.NotificationsFragment;
import com.drarodor.outfit.utils.UserManager;
import com.drarodor.outfit.wxapi.WXEntryActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job 16: WeChat login from the Me tab, WeChat played by WeChatPlayer, the OAuth and backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeLoginTest {

    @Before
    public void setUp() {
        // Clears the static singletons first, so preferences and pending requests from the
        // previous test cannot come back.
        AppTestSupport.resetSingletons();
        AppTestSupport.awaitBackend();
    }

    /** MainActivity after the privacy consent, switched to the Me tab. */
    static ActivityController<MainActivity> startOnMeTab() {
        // Set before the activity is built so no consent dialog opens; otherwise getLatestDialog
        // would return it in the tests that check for dialogs.
        AppTestSupport.context().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("privacy_agreed", true).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) main.get().findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_me);
        // login_card exists only while the Me fragment is shown, so its presence shows the tab
        // switch has finished.
        AppTestSupport.waitFor("Me tab", () -> main.get().findViewById(R.id.login_card) != null, 5000);
        return main;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The request WeChat got: a SendAuth for the user's profile, with the token WeChat handed out. */
    private static SendAuth.Req takeAuthRequest() {
        Intent request = WeChatPlayer.takeRequest();
        assertNotNull("no request reached WeChat", request);
        assertEquals(WeChatPlayer.SDK_ENTRY, request.getComponent().getClassName());
        // The message content names the app id from BuildConfig, so a request sent with any other
        // id fails here.
        assertEquals("weixin://sendreq?appid=" + BuildConfig.WECHAT_APP_ID, request.getStringExtra("_mmessage_content"));
        // The token must equal the one WeChatPlayer handed out.
        assertEquals(WeChatPlayer.TOKEN, request.getStringExtra("_message_token"));
        // Rebuilds the request from the intent's extras so that its scope and state can be
        // checked.
        SendAuth.Req req = new SendAuth.Req(request.getExtras());
        assertEquals("snsapi_userinfo", req.scope);
        assertTrue(req.state.startsWith("wechat_login_"));
        return req;
    }

    private static ActivityController<WXEntryActivity> answer(SendAuth.Req req, int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        // The answer carries the request's state back, as an answer from WeChat would.
        resp.state = req.state;
        return WeChatPlayer.deliver(resp, WXEntryActivity.class);
    }

    @Test
    public void loginCardDialogToWeChatAndBack_meTabShowsUser() {
        WeChatPlayer.install();
        ActivityController<MainActivity> main = startOnMeTab();
        MainActivity activity = main.get();
        assertEquals("点击登录", text(activity, R.id.login_text));

        activity.findViewById(R.id.login_card).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.btn_cancel));
        dialog.findViewById(R.id.btn_wechat_login).performClick();
        // Choosing WeChat closes the dialog before the request goes out.
        assertFalse(dialog.isShowing());
        SendAuth.Req req = takeAuthRequest();

        main.pause().stop(); // WeChat is in front while the user confirms
        ActivityController<WXEntryActivity> entry = answer(req, BaseResp.ErrCode.ERR_OK, "code_me_card");
        // The entry activity finishes right after the answer; the code exchange still completes
        // afterwards, as the wait below shows.
        assertTrue(entry.get().isFinishing());
        main.restart().resume();

        // code_me_card logs in as openid_me_card, whose nickname is me_card.
        AppTestSupport.waitFor("Me tab with the user", () -> "欢迎，me_card".equals(text(activity, R.id.login_text)), 20000);
        assertEquals("登录成功，欢迎 me_card", ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.navigation_me, ((BottomNavigationView) activity.findViewById(R.id.nav_view)).getSelectedItemId());
        UserManager userManager = UserManager.getInstance(activity);
        assertEquals("openid_me_card", userManager.getOpenId());
        assertTrue(new UserDataManager(activity).isLoggedIn());
        // A new user's balance is zero, formatted with two decimals.
        assertEquals("0.00", text(activity, R.id.tv_balance));
        // no avatar URL from WeChat: the nickname's initial drawn by the app
        assertTrue(((ImageView) activity.findViewById(R.id.user_avatar)).getDrawable() instanceof BitmapDrawable);
    }

    /** The avatar starts the login without the dialog; WeChat answers after the user went to Home. */
    @Test
    public void avatarLogin_answerWhileOnHomeSwitchesToMeTab() {
        WeChatPlayer.install();
        MainActivity activity = startOnMeTab().get();
        activity.findViewById(R.id.user_avatar).performClick();
        // The avatar path sends the request directly, so no dialog may have been shown.
        assertNull(ShadowDialog.getLatestDialog());
        SendAuth.Req req = takeAuthRequest();

        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        nav.setSelectedItemId(R.id.navigation_home);
        // Home's fragment has no login_card, so its absence shows the switch to Home happened
        // before the answer arrives.
        AppTestSupport.waitFor("Home", () -> activity.findViewById(R.id.login_card) == null, 5000);
        // The user behind code_alice has a nickname, money and an avatar URL on the backend, so
        // the values checked below differ from the first test.
        answer(req, BaseResp.ErrCode.ERR_OK, "code_alice");

        AppTestSupport.waitFor("Me tab after login", () -> nav.getSelectedItemId() == R.id.navigation_me
                && activity.findViewById(R.id.login_text) != null
                && "欢迎，衣橱达人小美".equals(text(activity, R.id.login_text)), 20000);
        // The answer switches the tab back to Me, so the container must hold
        // NotificationsFragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof NotificationsFragment);
        assertEquals("12.50", text(activity, R.id.tv_balance));
        assertEquals("0.30", text(activity, R.id.tv_my_today_coins));
        ImageView avatar = activity.findViewById(R.id.user_avatar);
        AppTestSupport.waitFor("WeChat avatar", () -> AppTestSupport.glideLoaded(avatar), 20000);
    }

    @Test
    public void weChatAbsent_cancelDeniedAndFailedCodeExchange_leaveUserLoggedOut() {
        MainActivity activity = startOnMeTab().get();
        activity.findViewById(R.id.user_avatar).performClick();
        // Before install, WeChat counts as absent, so the avatar click only shows a toast and
        // sends nothing.
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertNull(WeChatPlayer.takeRequest());

        WeChatPlayer.install();
        // Three answers in turn: cancelled, denied, and an OK whose code the exchange rejects,
        // each with its own expected toast.
        int[] errCodes = {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_OK};
        String[] messages = {"用户取消授权", "授权被拒绝", "登录失败: invalid code (40029)"};
        for (int i = 0; i < errCodes.length; i++) {
            activity.findViewById(R.id.user_avatar).performClick();
            // the last answer carries a code the OAuth server refuses
            answer(takeAuthRequest(), errCodes[i], errCodes[i] == BaseResp.ErrCode.ERR_OK ? "expired" : null);
            String message = messages[i];
            // Waiting for each toast before the next click keeps the broadcasts in the same order
            // as the answers.
            AppTestSupport.waitFor(message, () -> message.equals(ShadowToast.getTextOfLatestToast()), 20000);
        }

        List<String> results = new ArrayList<>();
        for (Intent sent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            if ("com.drarodor.outfit.WECHAT_LOGIN_RESULT".equals(sent.getAction())) {
                // A default of true makes a broadcast that lacks the extra count as success, so
                // the all-false expectation catches it.
                results.add(sent.getBooleanExtra("success", true) + " " + sent.getStringExtra("message"));
            }
        }
        // The third broadcast carries the server's message without the toast's prefix.
        assertEquals(List.of("false 用户取消授权", "false 授权被拒绝", "false invalid code (40029)"), results);
        // Both user stores must stay empty, including after the OK answer.
        assertFalse(UserManager.getInstance(activity).isLoggedIn());
        assertFalse(new UserDataManager(activity).isLoggedIn());
        assertEquals("点击登录", text(activity, R.id.login_text));
    }

    /** A login answer handled by UserDataExample is saved; its token and payment account stay out of the log. */
    @Test
    public void loginAnswerSaved_tokenAndAccountNotLogged() {
        // Called directly without an activity; the token and account values are distinct markers
        // to search the log for.
        UserDataExample.handleLoginSuccess(AppTestSupport.context(), "{\"code\":1,\"data\":{\"id\":\"7\","
                + "\"user_name\":\"amy\",\"token\":\"tok_secret\",\"alipay_account\":\"acct_secret\"}}");
        assertEquals("tok_secret", new UserDataManager(AppTestSupport.context()).getUserInfo().token);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Every log line captured during the test is scanned, whatever its tag or level.
            assertFalse(item.msg, item.msg.contains("tok_secret") || item.msg.contains("acct_secret"));
        }
    }
}
