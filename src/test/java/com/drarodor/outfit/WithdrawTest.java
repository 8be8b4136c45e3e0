/*
 * Robolectric tests take a logged-in user from Me's withdraw button to WithdrawActivity, built
 * from the intent that button records. They then drive a transfer through the apply, a confirm
 * page played by WeChatPlayer and an answer delivered to WXPayEntryActivity. Checks cover toasts,
 * dialogs, balance, tier labels, the server's login data and the transfer query. Much of the work
 * runs on background calls, so the tests count ShadowLog lines before an action and wait for the
 * count to grow. The last test sends transfer notifications into WeChatCallbackService,
 * WeChatCallbackActivity and the receiver, then checks from the logs that the verifier refuses
 * each of them and that no transfer result is broadcast.
 */
package com.drarodor.outfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.drarodor.outfit.service.WeChatCallbackService;
import com.drarodor.outfit.test.HttpCallbackTester;
import com.drarodor.outfit.utils.UserManager;
import com.drarodor.outfit.utils.WeChatApiClient;
import com.drarodor.outfit.utils.WeChatTransferManager;
import com.drarodor.outfit.wxapi.WXPayEntryActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Jobs 31-33: withdraw to WeChat from Me's withdraw button (tiers, wechat_apply, WeChat's confirm page
 * played by WeChatPlayer, WXPayEntryActivity's answer, the transfer report and query), and the
 * transfer notifications, which the verifier refuses with the merchant's placeholder certificate and key.
 */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

    @Before
    public void setUp() {
        // Clears singletons and waits for the backend before any login, then marks privacy as
        // agreed so the pages open normally.
        AppTestSupport.resetSingletons();
        AppTestSupport.awaitBackend();
        AppTestSupport.context().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("privacy_agreed", true).commit();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Counts this run's log lines for a tag that start with the prefix, so callers can compare a
     * count taken before an action with one taken after it.
     */
    private static int logCount(String tag, String prefix) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) n++;
        }
        return n;
    }

    /** Logs in, opens Me and taps its withdraw button; waits for the page's own login-report refresh. */
    private static ActivityController<WithdrawActivity> openWithdraw(String user) {
        AppTestSupport.loginThroughStandIn(user);
        // MainActivity is never made visible; only the intent fired by its withdraw button is
        // used.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_me);
        AppTestSupport.waitFor("Me", () -> main.findViewById(R.id.btn_withdraw) != null, 5000);
        main.findViewById(R.id.btn_withdraw).performClick();
        // Robolectric records the start without launching anything, so the page is built from this
        // intent below.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WithdrawActivity.class.getName(), intent.getComponent().getClassName());
        // Counted before the page exists, so the wait below only accepts the refresh this page
        // makes.
        int refreshed = logCount("WithdrawActivity", "余额和提现次数更新成功");
        ActivityController<WithdrawActivity> controller = Robolectric.buildActivity(WithdrawActivity.class, intent).setup();
        AppTestSupport.waitFor("refresh", () -> logCount("WithdrawActivity", "余额和提现次数更新成功") > refreshed, 15000);
        return controller;
    }

    /** The device's Android ID, which the app sends as oaid (the OAID service is absent here). */
    private static void deviceHasAndroidId() {
        // Sets a fixed Android ID, which the app sends in the oaid field.
        Settings.Secure.putString(AppTestSupport.context().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /** Installs the played WeChat in a version with merchant transfers (8.0.45's SDK level). */
    private static void installWeChat() {
        WeChatPlayer.install();
        // Writes the SDK level into the played WeChat's meta-data, where the app reads it.
        shadowOf(AppTestSupport.context().getPackageManager()).getInternalMutablePackageInfo(WeChatPlayer.PACKAGE)
                .applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 620889344);
    }

    /** Taps withdraw (or retry) and waits for the confirm page request; returns the transfer bill number in its package. */
    private static String toConfirmPage(android.view.View button) {
        // Remembers the count, so the new request is the one at index before.
        int before = WeChatPlayer.businessViewRequests().size();
        button.performClick();
        AppTestSupport.waitFor("confirm page", () -> WeChatPlayer.businessViewRequests().size() > before, 15000);
        // request[1] is the business type and request[2] is a query string carrying &package=.
        String[] request = WeChatPlayer.businessViewRequests().get(before);
        assertEquals("requestMerchantTransfer", request[1]);
        // Takes everything after "&package=" (9 characters), URL-decodes it and Base64-decodes it
        // into text of the form transfer_bill_no=X&...; the substring then returns X.
        String pkg = URLDecoder.decode(request[2].substring(request[2].indexOf("&package=") + 9), StandardCharsets.UTF_8);
        String info = new String(Base64.getDecoder().decode(pkg), StandardCharsets.UTF_8);
        return info.substring("transfer_bill_no=".length(), info.indexOf('&'));
    }

    /** WeChat's confirm page answers WXPayEntryActivity. */
    private static void weChatAnswers(int errCode) {
        // errCode 0 is treated as confirmed, -1 as failed and -2 as cancelled, as the tests below
        // show.
        WXOpenBusinessView.Resp resp = new WXOpenBusinessView.Resp();
        resp.errCode = errCode;
        resp.businessType = "requestMerchantTransfer";
        WeChatPlayer.deliver(resp, WXPayEntryActivity.class);
        AppTestSupport.waitFor("answer", () -> true, 0);
    }

    private static JSONObject nextLoginReport(String user) {
        AtomicReference<JSONObject> data = new AtomicReference<>();
        WeChatApiClient.reportWeChatLogin("openid_" + user, new WeChatApiClient.LoginReportCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                data.set(responseData);
            }

            @Override
            public void onError(String error) {
                // An empty object on error ends the wait, and the caller's getString or getInt
                // then throws instead of waiting for the timeout.
                data.set(new JSONObject());
            }
        });
        AppTestSupport.waitFor("login report", () -> data.get() != null, 15000);
        return data.get();
    }

    private static String query(String billNo) {
        AtomicReference<String> out = new AtomicReference<>();
        WeChatTransferManager.queryTransferResult(AppTestSupport.context(), billNo, new WeChatTransferManager.TransferQueryCallback() {
            @Override
            public void onQueryStart(String outBillNo) {
            }

            @Override
            public void onQuerySuccess(String outBillNo, String state, int amount, String failReason) {
                // Gives a line such as "WAIT_USER_CONFIRM 30 true": the state, the amount in fen,
                // and whether the bill number starts with OB.
                out.set(state + " " + amount + " " + outBillNo.startsWith("OB"));
            }

            @Override
            public void onQueryError(String errorMessage) {
                // Errors come back as "error " followed by the message, which callers match by
                // prefix.
                out.set("error " + errorMessage);
            }
        });
        AppTestSupport.waitFor("query", () -> out.get() != null, 15000);
        return out.get();
    }

    @Test
    public void withdrawConfirmedInWeChat_balanceAndTierCountDown_thenRefused() throws Exception {
        ActivityController<WithdrawActivity> controller = openWithdraw("alice");
        WithdrawActivity a = controller.get();
        // alice starts with 12.50 and one 0.30 withdrawal left, and the 0.50 tier is locked and
        // disabled.
        assertEquals("12.50", text(a, R.id.tv_cash_balance));
        assertEquals("0.30", text(a, R.id.tv_withdraw_today_coins));
        assertEquals("1次", text(a, R.id.btn_withdraw_030_count));
        assertEquals("待解锁", text(a, R.id.btn_withdraw_050_count));
        assertFalse(a.findViewById(R.id.btn_withdraw_050).isEnabled());

        installWeChat();
        deviceHasAndroidId();
        String billNo = toConfirmPage(a.findViewById(R.id.btn_immediate_withdraw));
        // 30 fen is the 0.30 tier, and the bill waits for the user's confirmation in WeChat.
        assertEquals("WAIT_USER_CONFIRM 30 true", query(billNo));
        // Paused and stopped, as the page is when the WeChat confirm page covers it.
        controller.pause().stop();

        // Counted before the answer, so the wait below sees this transfer's success report.
        int reported = logCount("WithdrawActivity", "转账成功上报完成");
        weChatAnswers(0);
        assertTrue(ShadowToast.showedToast("转账成功，资金已实时到账！"));
        // 12.50 - 0.30 = 12.20 once WeChat confirms.
        assertEquals("12.20", text(a, R.id.tv_cash_balance));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("转账已成功到账！\n金额: 0.30元", shadowOf(dialog).getMessage().toString());
        // The transfer notification for the same bill comes too: the balance goes down once.
        a.sendBroadcast(new Intent("com.drarodor.outfit.WECHAT_TRANSFER_CALLBACK").setPackage(a.getPackageName())
                .putExtra("success", true).putExtra("transfer_bill_no", billNo));
        // The balance is checked again after the notification; it stays at 12.20, so the same bill
        // is not deducted twice.
        AppTestSupport.waitFor("notification", () -> true, 0);
        assertEquals("12.20", text(a, R.id.tv_cash_balance));
        AppTestSupport.waitFor("report", () -> logCount("WithdrawActivity", "转账成功上报完成") > reported, 15000);
        // After the report, the query shows the bill as SUCCESS.
        assertEquals("SUCCESS 30 true", query(billNo));

        // Back on the page and tapping again before its refresh came: the stand-in refuses.
        controller.restart().resume();
        a.findViewById(R.id.btn_immediate_withdraw).performClick();
        // The server refuses the tier, and the page's counts refresh to mark the 0.30 tier as
        // done.
        AppTestSupport.waitFor("refusal", () -> ShadowToast.showedToast("该档位提现次数已用完"), 15000);
        AppTestSupport.waitFor("counts", () -> text(a, R.id.btn_withdraw_030_count).equals("已完成"), 15000);
        assertEquals("12.20", text(a, R.id.tv_cash_balance));
        // Using the 0.30 tier unlocks the 0.50 tier with two withdrawals.
        assertEquals("2次", text(a, R.id.btn_withdraw_050_count));
        a.findViewById(R.id.btn_immediate_withdraw).performClick();
        // Now that the tier shows as done, the page refuses locally, with a different toast and no
        // request.
        assertEquals("今日该金额提现次数已用完", ShadowToast.getTextOfLatestToast());

        JSONObject login = nextLoginReport("alice");
        assertEquals("12.20", login.getString("money"));
        // The server's total matches the page, and apply3 is 0.
        assertEquals(0, login.getInt("apply3"));
        // An unknown bill number returns an error that begins with the not-found message.
        assertTrue(query("1330000000").startsWith("error 转账单不存在"));

        // 15 s after the apply the page refreshes again by user id: the stand-in answers with code 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        AppTestSupport.waitFor("15 s refresh", () -> logCount("WithdrawActivity", "余额已更新: 12.2") == 1, 15000);
        assertEquals("12.20", text(a, R.id.tv_cash_balance));
    }

    @Test
    public void withdrawFailedRetriedThenCancelledInWeChat_leavesMoney() throws Exception {
        ActivityController<WithdrawActivity> controller = openWithdraw("carol");
        WithdrawActivity a = controller.get();
        // carol has 35.00, the 0.30 and 0.50 tiers are done, 1.00 has one withdrawal left and 2.00
        // is locked; the 1.00 button shows the selected background.
        assertEquals("35.00", text(a, R.id.tv_cash_balance));
        assertEquals("已完成", text(a, R.id.btn_withdraw_030_count));
        assertEquals("已完成", text(a, R.id.btn_withdraw_050_count));
        assertEquals("1次", text(a, R.id.btn_withdraw_100_count));
        assertEquals("待解锁", text(a, R.id.btn_withdraw_200_count));
        assertEquals(R.drawable.withdraw_button_clicked,
                shadowOf(a.findViewById(R.id.btn_withdraw_100).getBackground()).getCreatedFromResId());

        installWeChat();
        deviceHasAndroidId();
        String first = toConfirmPage(a.findViewById(R.id.btn_immediate_withdraw));
        // A failed answer shows an error toast and a retry dialog titled as a failed transfer.
        weChatAnswers(-1);
        assertEquals("转账发生错误: 收款确认失败", ShadowToast.getTextOfLatestToast());
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("转账失败", shadowOf(retry).getTitle().toString());
        // The retry dialog's positive button applies again and opens a new confirm page with a
        // second bill.
        String second = toConfirmPage(retry.getButton(AlertDialog.BUTTON_POSITIVE));

        weChatAnswers(-2);
        assertEquals("用户取消了转账确认", ShadowToast.getTextOfLatestToast());
        // A cancel opens no new dialog, so the retry dialog is still the latest one.
        assertSame(retry, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("35.00", text(a, R.id.tv_cash_balance));
        // The balance is unchanged and the first bill still waits, at 100 fen, which is the 1.00
        // tier.
        assertEquals("WAIT_USER_CONFIRM 100 true", query(first));
        JSONObject login = nextLoginReport("carol");
        assertEquals("35.00", login.getString("money"));
        // The server's total is unchanged, and apply1 is 1.
        assertEquals(1, login.getInt("apply1"));

        // A transfer notification as the callback service broadcasts it reaches the page.
        a.sendBroadcast(new Intent("com.drarodor.outfit.WECHAT_TRANSFER_CALLBACK").setPackage(a.getPackageName())
                .putExtra("success", false).putExtra("transfer_bill_no", second).putExtra("fail_reason", "用户未确认收款"));
        AppTestSupport.waitFor("notification", () -> true, 0);
        // A failure notification shows its fail_reason in a toast.
        assertEquals("转账失败: 用户未确认收款", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusals_balanceTooSmall_noDeviceId_weChatAbsent() throws Exception {
        WithdrawActivity zero = openWithdraw("i7_zero").get();
        assertEquals("0.00", text(zero, R.id.tv_cash_balance));
        zero.findViewById(R.id.btn_immediate_withdraw).performClick();
        // A 0.00 balance is refused locally before any request is sent.
        assertEquals("余额不足，无法提现", ShadowToast.getTextOfLatestToast());

        // This host has no Android ID (the app's fallback for the absent OAID): the parameter check refuses.
        WithdrawActivity a = openWithdraw("carol").get();
        a.findViewById(R.id.btn_immediate_withdraw).performClick();
        AppTestSupport.waitFor("check", () -> ShadowToast.showedToast("设备OAID不能为空"), 5000);
        // The button label does not change, so the apply never started.
        assertEquals("立即提现", text(a, R.id.btn_immediate_withdraw));

        // WeChat absent: the apply goes out, the confirm page cannot open, the button comes back.
        deviceHasAndroidId();
        a.findViewById(R.id.btn_immediate_withdraw).performClick();
        // The button shows its in-progress label while the apply is out.
        assertEquals("提现中...", text(a, R.id.btn_immediate_withdraw));
        AppTestSupport.waitFor("apply answered", () -> text(a, R.id.btn_immediate_withdraw).equals("立即提现"), 15000);
        // Exactly one log line reports WeChat as not installed, and no activity was started.
        assertEquals(1, logCount("WeChatTransferManager", "微信未安装"));
        assertNull(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("35.00", text(a, R.id.tv_cash_balance));
    }

    @Test
    public void transferNotifications_refusedByVerifierAndTimeWindow() throws Exception {
        Context context = AppTestSupport.context();
        String body = "{\"id\":\"EV-1\",\"create_time\":\"2025-01-01T10:00:00+08:00\",\"resource_type\":\"encrypt-resource\","
                + "\"event_type\":\"MCHTRANSFER.BILL.FINISHED\",\"summary\":\"商家转账单据终态通知\",\"resource\":{"
                + "\"original_type\":\"mch_payment\",\"algorithm\":\"AEAD_AES_256_GCM\",\"ciphertext\":\"AAAAAAAAAAAAAAAAAAAAAAAAAAAA\","
                + "\"associated_data\":\"mch_payment\",\"nonce\":\"n0nce0123456\"}}";
        // Unix time in seconds, the form the Wechatpay-Timestamp header uses.
        long now = System.currentTimeMillis() / 1000;

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Wechatpay-Timestamp", String.valueOf(now));
        headers.put("Wechatpay-Nonce", "abc123");
        // A 256-byte signature, Base64-encoded as the header expects.
        headers.put("Wechatpay-Signature", Base64.getEncoder().encodeToString(new byte[256]));
        headers.put("Wechatpay-Serial", "5157F09EFDC096DE15EBE81A47057A7232F1B8E1");
        Intent notify = new Intent("com.drarodor.outfit.PROCESS_WECHAT_CALLBACK").setPackage(context.getPackageName())
                .putExtra("callbackData", body).putExtra("headers", headers);
        // In time: the placeholder platform certificate gives no key, so the signature check refuses.
        Robolectric.buildService(WeChatCallbackService.class, notify).create().startCommand(0, 1);
        // The string to verify is the timestamp, the nonce and the body, each followed by a
        // newline, and it is logged exactly once.
        assertEquals(1, logCount("WeChatCallbackVerifier", "待验签字符串: " + now + "\nabc123\n" + body + "\n"));
        assertEquals(1, logCount("WeChatCallbackVerifier", "获取微信支付平台公钥失败"));
        assertEquals(1, logCount("WeChatCallbackVerifier", "回调通知签名验证失败"));

        // A timestamp 600 seconds old is rejected as expired.
        headers.put("Wechatpay-Timestamp", String.valueOf(now - 600));
        Robolectric.buildService(WeChatCallbackService.class, notify).create().startCommand(0, 2);
        assertEquals(1, logCount("WeChatCallbackVerifier", "回调通知已过期"));

        Bundle requestHeaders = new Bundle();
        // The same headers, copied into the Bundle form WeChatCallbackActivity reads.
        for (String key : headers.keySet()) requestHeaders.putString(key, headers.get(key));
        Intent page = new Intent(context, WeChatCallbackActivity.class).putExtra("POST_DATA", body)
                .putExtra("REQUEST_HEADERS", requestHeaders);
        WeChatCallbackActivity activity = Robolectric.buildActivity(WeChatCallbackActivity.class, page).setup().get();
        // The activity finishes at once with a failure toast; the expired count reaches 2 because
        // it got the same 600-second-old timestamp.
        assertTrue(activity.isFinishing());
        assertEquals("回调通知验证失败", ShadowToast.getTextOfLatestToast());
        assertEquals(2, logCount("WeChatCallbackVerifier", "回调通知已过期"));

        // The tester's notification reaches the receiver, which hands the verifier no Wechatpay-Serial.
        HttpCallbackTester.simulateCompleteCallback(context, true);
        AppTestSupport.waitFor("receiver", () -> logCount("WeChatCallbackReceiver", "回调处理失败") == 1, 5000);
        assertEquals(1, logCount("WeChatCallbackReceiver", "收到广播: com.drarodor.outfit.WECHAT_HTTP_CALLBACK"));
        assertEquals(1, logCount("WeChatCallbackVerifier", "回调通知HTTP头信息不完整"));

        // No path in this test broadcasts a transfer result to the page.
        for (Intent i : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertFalse("com.drarodor.outfit.WECHAT_TRANSFER_CALLBACK".equals(i.getAction()));
        }
    }
}
