/*
 * Robolectric tests drive MainActivity's Welfare tab through its bottom navigation, tapping its
 * buttons and answering its dialogs, then compare the tab's texts, toasts and dialogs with the
 * money the login API reports back. Most tests log in first, open the tab and confirm the daily
 * check-in dialog, because tapAd and awaitIncome rely on that dialog being out of the way. tapAd
 * passes the security dialog, and awaitIncome waits for the credit dialog while the main looper
 * clock moves on. State carries between steps through SharedPreferences files (app_prefs,
 * welfare_prefs, ad_prefs, checkin_data) and static fields, which setUp and tearDown set and
 * restore.
 */
package com.drarodor.outfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.drarodor.outfit.utils.WeChatApiClient;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.natives.WMNativeAdData;
import com.windmill.sdk.reward.WMRewardAd;
import com.windmill.sdk.reward.WMRewardAdListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/** Issue 6, jobs 24-30: the Welfare tab, its check-in, security check, the four ads and their credit. */
@RunWith(RobolectricTestRunner.class)
public class WelfareTest {

    /**
     * Host value of Build.CPU_ABI, kept so tearDown can put it back for later test classes.
     */
    private String savedAbi;
    /**
     * Set only by openWelfare; selectWelfare, reopenWelfare, text and button all read it, so
     * openWelfare must run first in each test.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        // Runs before any preference is written, so nothing from an earlier test leaks into this
        // one.
        AppTestSupport.resetSingletons();
        // commit() writes synchronously, so the flag is in place before any activity is built.
        prefs("app_prefs").edit().putBoolean("privacy_agreed", true).commit();
        // An x86_64 device: SecurityCheckUtil flags non-standard hardware on Arm and x86 hosts alike.
        savedAbi = Build.CPU_ABI;
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86_64");
    }

    @After
    public void tearDown() {
        AppTestSupport.settleRequests();
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", savedAbi);
        // Static flag that nativeAdCreditsTemplateAndSelfRenderAds turns off to get a self-render
        // ad; it is reset here so later tests get template ads again.
        WMNativeAdData.expressAds = true;
    }

    // --- helpers ---

    private static SharedPreferences prefs(String name) {
        // Opens the same named preference files the app uses, so tests can seed or read its stored
        // state.
        return AppTestSupport.context().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private WelfareFragment openWelfare() {
        // setup() takes the activity through create, start and resume, and visible() attaches its
        // window so clicks and dialogs behave as on a device.
        activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        return selectWelfare();
    }

    /** Home, then Welfare again: a new Welfare fragment, as a user looking around makes. */
    private WelfareFragment reopenWelfare() {
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_home);
        return selectWelfare();
    }

    private WelfareFragment selectWelfare() {
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_welfare);
        // The fragment swap may not have committed when the tab is selected, so the container is
        // polled for up to 5 s.
        AppTestSupport.waitFor("welfare tab", () -> fragment() instanceof WelfareFragment, 5000);
        return (WelfareFragment) fragment();
    }

    private static void passTime(Duration d) {
        // Moves the paused main looper's clock forward by d and runs every task that falls due in
        // that span, so cooldown timers and delayed work fire without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private Fragment fragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Button button(int id) {
        return activity.findViewById(id);
    }

    /** The check-in dialog a logged-in user meets on the tab, confirmed. */
    private void confirmCheckin() {
        // The latest dialog Robolectric saw; the assertion requires it to be a showing
        // CheckinDialog, so this only works right after a logged-in user opens the tab.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof CheckinDialog && d.isShowing());
        d.findViewById(R.id.btn_confirm).performClick();
    }

    private DialogFragment dialogFragment(String tag) {
        // Returns null while no fragment with that tag is attached.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps an ad button and answers the security report: continue or cancel. */
    private void tapAd(int buttonId, boolean proceed) {
        // Precondition: the button is enabled, meaning no cooldown is running.
        assertTrue(button(buttonId).isEnabled());
        button(buttonId).performClick();
        AppTestSupport.waitFor("security dialog", () -> dialogFragment("SecurityCheckDialog") != null, 5000);
        AlertDialog d = (AlertDialog) dialogFragment("SecurityCheckDialog").getDialog();
        // The positive button lets the ad go ahead, and the negative one cancels it (see
        // securityReportCancelStopsTheAd).
        d.getButton(proceed ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
    }

    /** Like AppTestSupport.waitFor, but the clock moves on too (the code waits 500 ms after an ad closes). */
    private static void waitWhileTimePasses(String what, java.util.function.BooleanSupplier condition) {
        AppTestSupport.waitFor(what, () -> {
            // Each check first moves the clock 100 ms, so after a few checks the code's 500 ms
            // wait after an ad closes has fallen due.
            passTime(Duration.ofMillis(100));
            return condition.getAsBoolean();
        }, 10000);
    }

    private String awaitIncome() {
        // Both are required because the fragment can be found under its tag before its Dialog has
        // been created.
        waitWhileTimePasses("income dialog", () -> dialogFragment("IncomeDiaFragment") != null
                && dialogFragment("IncomeDiaFragment").getDialog() != null);
        DialogFragment income = dialogFragment("IncomeDiaFragment");
        return ((TextView) income.getDialog().findViewById(R.id.tv_dialog_title)).getText().toString();
    }

    /** The user's data as the stand-in's /api/wechat_login/index gives it now. */
    private static JSONObject server(String name) {
        // Holds the login data from onSuccess and stays null until it arrives, which the wait
        // below polls.
        AtomicReference<JSONObject> data = new AtomicReference<>();
        WeChatApiClient.reportWeChatLogin("openid_" + name, new WeChatApiClient.LoginReportCallback() {
            @Override
            public void onSuccess(JSONObject d) {
                data.set(d);
            }

            @Override
            public void onError(String error) {
                throw new AssertionError(error);
            }
        });
        AppTestSupport.waitFor("login data", () -> data.get() != null, 10000);
        return data.get();
    }

    private static void awaitServerMoney(String name, String money) {
        // Each poll sends a new login report, so this waits until the server-side total has caught
        // up with the local credit. The value is compared as a string, so "0.02" must match
        // exactly.
        AppTestSupport.waitFor("server money " + money, () -> money.equals(server(name).optString("money")), 10000);
    }

    private void assertCooldownOnButtons() {
        // Each of the four ad buttons is checked, because one credited ad puts all of them on
        // cooldown.
        for (int id : new int[] {R.id.btn_watch_ad, R.id.btn_complete_task, R.id.btn_show_interstitial, R.id.btn_watch_video}) {
            // Matches an mm:ss countdown from 00:00 to 05:59, for example "04:59" while a
            // five-minute cooldown runs. The button text is the failure message.
            assertTrue(button(id).getText().toString(), button(id).getText().toString().matches("0[0-5]:[0-5][0-9]"));
            assertFalse(button(id).isEnabled());
        }
    }

    /** One ad from its button to its credit for a new user: 0.02 yuan (eCPM 5000, ratio 0.40). */
    private void watchFirstAd(String name, int buttonId, int counterId, String counter) {
        // Worked credit for a new user: 5000 * 0.40 / 100000 = 0.02 yuan. It shows in the dialog,
        // the balance and today's coins, each of which starts at 0.00.
        AppTestSupport.loginThroughStandIn(name);
        openWelfare();
        confirmCheckin();
        tapAd(buttonId, true);
        assertEquals("恭喜获得0.02元", awaitIncome());
        assertEquals("0.02", text(R.id.tv_welfare_balance));
        assertEquals("0.02", text(R.id.tv_welfare_today_coins));
        assertEquals(counter, text(counterId));
        assertCooldownOnButtons();
        // Checked last because the server total can lag behind the local display.
        awaitServerMoney(name, "0.02");
    }

    // --- job 24: the screen ---

    @Test
    public void welfareScreenShowsBalanceCountersAndOpensWithdraw() {
        // Opened before login: every counter shows 0/0 and the balance shows 0.00.
        openWelfare();
        // Not logged in: the maxima are still numbers.
        assertEquals("0/0", text(R.id.tv_ad_count));
        assertEquals("0.00", text(R.id.tv_welfare_balance));

        AppTestSupport.loginThroughStandIn("welfare_screen");
        // Reselecting the tab on the same activity builds a new fragment, which now sees the
        // logged-in user.
        selectWelfare();
        confirmCheckin();
        assertEquals("0.00", text(R.id.tv_welfare_balance));
        assertEquals("0.00", text(R.id.tv_welfare_today_coins));
        // A new user's daily maxima: 10 banner, 10 native and 10 interstitial ads, and 5 reward
        // videos.
        assertEquals("0/10", text(R.id.tv_ad_count));
        assertEquals("0/10", text(R.id.tv_task_count));
        assertEquals("0/10", text(R.id.tv_interstitial_count));
        assertEquals("0/5", text(R.id.tv_video_coin_count));

        button(R.id.btn_welfare_withdraw).performClick();
        // Robolectric records the started intent without launching it, so only the target class is
        // checked.
        assertEquals(WithdrawActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // --- jobs 27-30: the four ads ---

    @Test
    public void bannerAdCreditsAndStartsCooldown() {
        watchFirstAd("welfare_banner", R.id.btn_watch_ad, R.id.tv_ad_count, "1/10");
        FrameLayout container = activity.findViewById(R.id.banner_ad_container);
        // The banner ad's view stays in the container after the credit.
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void nativeAdCreditsTemplateAndSelfRenderAds() {
        watchFirstAd("welfare_native", R.id.btn_complete_task, R.id.tv_task_count, "1/10");
        FrameLayout container = activity.findViewById(R.id.native_ad_container);
        assertEquals(1, container.getChildCount());
        // After the cooldown, a self-render ad: NativeAdRender fills native_ad_item_small.
        dialogFragment("IncomeDiaFragment").dismiss();
        // Six minutes is more than the five-minute cooldown, so the task button is ready again.
        passTime(Duration.ofMinutes(6));
        WMNativeAdData.expressAds = false;
        tapAd(R.id.btn_complete_task, true);
        assertEquals("恭喜获得0.02元", awaitIncome());
        assertEquals("2/10", text(R.id.tv_task_count));
        assertEquals("替身原生广告", ((TextView) container.findViewById(R.id.text_title)).getText().toString());
        // Two native ads at 0.02 each add up to 0.04 on the server.
        awaitServerMoney("welfare_native", "0.04");
    }

    @Test
    public void interstitialAdCreditsAndStartsCooldown() {
        watchFirstAd("welfare_inter", R.id.btn_show_interstitial, R.id.tv_interstitial_count, "1/10");
    }

    @Test
    public void rewardVideoCreditsAfterRewardAndClose() {
        watchFirstAd("welfare_reward", R.id.btn_watch_video, R.id.tv_video_coin_count, "1/5");
    }

    // --- job 25: check-in ---

    @Test
    public void checkinDialogOnceADay() {
        AppTestSupport.loginThroughStandIn("welfare_checkin");
        openWelfare();
        // Shown as soon as the tab opens, before any confirm: a first check-in gives +10 for a
        // one-day streak.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("+10", ((TextView) d.findViewById(R.id.tv_reward_amount)).getText().toString());
        assertEquals("连续签到1天", ((TextView) d.findViewById(R.id.tv_continuous_days)).getText().toString());
        confirmCheckin();
        assertFalse(d.isShowing());
        assertEquals("签到成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("已签到", button(R.id.btn_checkin).getText().toString());
        assertFalse(button(R.id.btn_checkin).isEnabled());

        reopenWelfare();
        // Still the same dialog instance: reopening the tab on the same day shows no new check-in
        // dialog.
        assertTrue(ShadowDialog.getLatestDialog() == d);
        assertEquals("已签到", button(R.id.btn_checkin).getText().toString());
    }

    /** Reopens the tab on "the next day": the last check-in moves back one day. */
    private Dialog nextDayCheckin(int daysSinceLast) {
        // Falls back to today when no date is stored, then shifts the stored date back. With
        // daysSinceLast 2, the last check-in becomes two days ago, so one day is missed.
        String last = prefs("checkin_data").getString("last_checkin_date", LocalDate.now().toString());
        // Committed before the reopen, so the new fragment reads the shifted date.
        prefs("checkin_data").edit().putString("last_checkin_date",
                LocalDate.parse(last).minusDays(daysSinceLast).toString()).commit();
        reopenWelfare();
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogText(Dialog d) {
        return ((TextView) d.findViewById(R.id.tv_reward_amount)).getText() + " "
                + ((TextView) d.findViewById(R.id.tv_continuous_days)).getText();
    }

    @Test
    public void checkinStreakTiersAndMissedDay() {
        // Yesterday's check-in ended a six-day streak.
        prefs("checkin_data").edit().putString("last_checkin_date", LocalDate.now().minusDays(1).toString())
                .putInt("continuous_days", 6).commit();
        AppTestSupport.loginThroughStandIn("welfare_streak");
        openWelfare();
        // Six days ending yesterday plus today make a seven-day streak, and the dialog shows +15;
        // day eight below shows +20.
        assertEquals("+15 连续签到7天", dialogText(ShadowDialog.getLatestDialog()));
        confirmCheckin();
        assertEquals("+20 连续签到8天", dialogText(nextDayCheckin(1)));
        confirmCheckin();
        // A day left out: the dialog and the next check-in start the streak again.
        assertEquals("+10 连续签到1天", dialogText(nextDayCheckin(2)));
        confirmCheckin();
        // After a reset, the second day still gives +10.
        assertEquals("+10 连续签到2天", dialogText(nextDayCheckin(1)));
    }

    // --- job 26: security check ---

    @Test
    public void securityReportCancelStopsTheAd() {
        AppTestSupport.loginThroughStandIn("welfare_secure");
        openWelfare();
        confirmCheckin();
        // Tapped directly rather than through tapAd, so the report can be read before the dialog
        // is answered.
        button(R.id.btn_watch_ad).performClick();
        AppTestSupport.waitFor("security dialog", () -> dialogFragment("SecurityCheckDialog") != null, 5000);
        AlertDialog d = (AlertDialog) dialogFragment("SecurityCheckDialog").getDialog();
        String report = ((TextView) d.findViewById(R.id.tv_security_report)).getText().toString();
        // The hardware line fails because setUp made the CPU ABI x86_64.
        assertTrue(report, report.contains("8. 非标准硬件检测: ❌ 已启用"));
        // The summary heading is followed straight away by the failing mark.
        assertTrue(report, report.contains("=== 检测总结 ===\n❌"));
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The clock has to move before the dismissal and its toast go through.
        waitWhileTimePasses("dialog closed", () -> dialogFragment("SecurityCheckDialog") == null);
        assertEquals("操作已取消", ShadowToast.getTextOfLatestToast());
        // Cancelling leaves no ad view, no credit dialog, the same count and the ready label on
        // the button.
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.banner_ad_container)).getChildCount());
        assertNull(dialogFragment("IncomeDiaFragment"));
        assertEquals("0/10", text(R.id.tv_ad_count));
        assertEquals("去观看", button(R.id.btn_watch_ad).getText().toString());
    }

    // --- issue job 5: no fill ---

    @Test
    public void noFillStartsCooldownWithMessage() {
        AppTestSupport.loginThroughStandIn("welfare_nofill");
        WelfareFragment welfare = openWelfare();
        confirmCheckin();
        tapAd(R.id.btn_watch_video, true);
        // Step the main looper until the code has asked the SDK for a video, then answer its listener
        // as a network without fill does, in place of the stand-in's success.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // A real-time deadline is needed because this loop steps the looper itself instead of
        // going through waitFor.
        long end = System.currentTimeMillis() + 10000;
        // The fragment's rewardVideoAd field is set once the code has created its reward ad.
        while (ReflectionHelpers.getField(welfare, "rewardVideoAd") == null) {
            assertTrue("video requested", System.currentTimeMillis() < end);
            // When the looper is idle, the loop yields to other threads. Otherwise it runs one
            // task at a time, so it stops as soon as the ad exists and before any queued success
            // can run.
            if (main.isIdle()) {
                Thread.yield();
            } else {
                main.runOneTask();
            }
        }
        WMRewardAd ad = ReflectionHelpers.getField(welfare, "rewardVideoAd");
        ((Handler) ReflectionHelpers.getField(ad, "mainHandler")).removeCallbacksAndMessages(null);
        WMRewardAdListener listener = ReflectionHelpers.getField(ad, "listener");
        // Calls the listener the code registered directly, in the same way the SDK reports a
        // failed load.
        listener.onVideoAdLoadError(new WindMillError(300101, "no ad fill"), "YOUR_REWARD_PLACEMENT_ID");
        // Runs whatever the listener posted, including the toast and the cooldown start.
        main.idle();
        assertEquals("暂无广告，请稍后再试", ShadowToast.getTextOfLatestToast());
        // Having no ad still starts the cooldown, but it leaves the count, the credit and the
        // balance untouched.
        assertCooldownOnButtons();
        assertEquals("0/5", text(R.id.tv_video_coin_count));
        assertNull(dialogFragment("IncomeDiaFragment"));
        assertEquals("0.00", text(R.id.tv_welfare_balance));
    }

    // --- the rules the ads rest on ---

    @Test
    public void cooldownBlocksTheNextAdForFiveMinutes() {
        watchFirstAd("welfare_cooldown", R.id.btn_show_interstitial, R.id.tv_interstitial_count, "1/10");
        dialogFragment("IncomeDiaFragment").dismiss();
        // Away and back: the new tab still shows the time left.
        reopenWelfare();
        // Four minutes into the cooldown it is still running; another 65 s brings the total to
        // 5:05, which is past the five minutes.
        passTime(Duration.ofMinutes(4));
        assertCooldownOnButtons();
        passTime(Duration.ofSeconds(65));
        assertEquals("去观看", button(R.id.btn_show_interstitial).getText().toString());
        tapAd(R.id.btn_show_interstitial, true);
        awaitIncome();
        assertEquals("2/10", text(R.id.tv_interstitial_count));
        // Two interstitials at 0.02 each add up to 0.04.
        awaitServerMoney("welfare_cooldown", "0.04");
    }

    @Test
    public void serverRefusesWithoutLoginAndAtTheDailyMaximum() {
        openWelfare();
        // With no user logged in, the ad passes the security dialog and the server then refuses
        // the credit with its user-not-found toast.
        tapAd(R.id.btn_watch_ad, true);
        AppTestSupport.waitFor("refusal", () -> "用户不存在，请先登录".equals(ShadowToast.getTextOfLatestToast()), 10000);

        // bob may watch one banner a day.
        AppTestSupport.loginThroughStandIn("bob");
        selectWelfare();
        confirmCheckin();
        // bob's banner maximum comes from the server as 1.
        assertEquals("0/1", text(R.id.tv_ad_count));
        tapAd(R.id.btn_watch_ad, true);
        awaitIncome();
        assertEquals("1/1", text(R.id.tv_ad_count));
        dialogFragment("IncomeDiaFragment").dismiss();
        // The cooldown is over, so the refusal below comes from the daily maximum alone.
        passTime(Duration.ofMinutes(6));
        tapAd(R.id.btn_watch_ad, true);
        AppTestSupport.waitFor("refusal", () -> "当前类型的广告已达到最大观看次数，请明天再尝试"
                .equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("1/1", text(R.id.tv_ad_count));
        // The refused ad gives no credit dialog, and the count stays at 1/1.
        assertNull(dialogFragment("IncomeDiaFragment"));
    }

    @Test
    public void newDayStartsTheCountersAgain() {
        // Yesterday: three ads of each kind (the code keeps the interstitial count in ad_prefs too).
        prefs("welfare_prefs").edit().putString("last_reset_date", LocalDate.now().minusDays(1).toString())
                .putInt("banner_ad_count", 3).putInt("native_ad_count", 3)
                .putInt("interstitial_ad_count", 3).putInt("reward_ad_count", 3).commit();
        prefs("ad_prefs").edit().putInt("interstitial_ad_count", 3).commit();
        watchFirstAd("welfare_newday", R.id.btn_show_interstitial, R.id.tv_interstitial_count, "1/10");
        // The other kinds show 0, not 3, so every counter was reset, not only the one just
        // watched.
        assertEquals("0/10", text(R.id.tv_ad_count));
        assertEquals("0/10", text(R.id.tv_task_count));
        assertEquals("0/5", text(R.id.tv_video_coin_count));
    }

    @Test
    public void midnightStartsTheCountersAgainWhileTheTabIsOpen() {
        AppTestSupport.loginThroughStandIn("welfare_midnight");
        openWelfare();
        confirmCheckin();
        // Three banners earlier today; the user looks at Home and comes back.
        prefs("welfare_prefs").edit().putInt("banner_ad_count", 3).commit();
        reopenWelfare();
        assertEquals("3/10", text(R.id.tv_ad_count));
        // Midnight: the stored day becomes yesterday and the clock reaches the next 00:00.
        prefs("welfare_prefs").edit().putString("last_reset_date", LocalDate.now().minusDays(1).toString()).commit();
        LocalDateTime now = LocalDateTime.now();
        // The time from now to the next 00:00, plus one minute (for example, 31 minutes at 23:30),
        // so any task scheduled for midnight runs.
        passTime(Duration.between(now, now.toLocalDate().plusDays(1).atStartOfDay()).plusMinutes(1));
        tapAd(R.id.btn_watch_ad, true);
        awaitIncome();
        // 1/10 rather than 4/10 shows that the counters restarted at midnight.
        assertEquals("1/10", text(R.id.tv_ad_count));
    }

    @Test
    public void creditsAddUpUnderACommaDecimalLocale() {
        Locale saved = Locale.getDefault();
        // The German locale writes decimals with a comma; the credits must still add up and be
        // stored with a point.
        Locale.setDefault(Locale.GERMANY);
        try {
            // Built directly on the app context, with no activity involved.
            UserDataManager data = new UserDataManager(AppTestSupport.context());
            data.addRevenue(0.02);
            data.addRevenue(0.02);
            // 0.02 + 0.02 is kept with three decimals as "0.040", in both the total and today's
            // money.
            assertEquals("0.040", data.getMoney());
            assertEquals("0.040", data.getTodayMoney());
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void wholeCentCreditReachesTheServerUncut() {
        // welfare_ratio's sharing ratio is 0.60: 5000 * 0.60 / 100000 = 0.03 yuan an ad.
        AppTestSupport.loginThroughStandIn("welfare_ratio");
        openWelfare();
        confirmCheckin();
        tapAd(R.id.btn_watch_ad, true);
        // Worked credit at this user's ratio: 5000 * 0.60 / 100000 = 0.03.
        assertEquals("恭喜获得0.03元", awaitIncome());
        assertEquals("0.03", text(R.id.tv_welfare_balance));
        awaitServerMoney("welfare_ratio", "0.03");
        dialogFragment("IncomeDiaFragment").dismiss();
        passTime(Duration.ofMinutes(6));
        // A reward video after the cooldown earns the same 0.03, and the server total becomes 0.06
        // with no rounding.
        tapAd(R.id.btn_watch_video, true);
        assertEquals("恭喜获得0.03元", awaitIncome());
        awaitServerMoney("welfare_ratio", "0.06");
    }
}
