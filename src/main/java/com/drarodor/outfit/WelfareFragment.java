/*
 * Runs a rewards screen where a signed-in user checks in once a day and earns balance by viewing
 * banner, native, interstitial and rewarded-video ads. Each ad button passes an environment check,
 * then a server quota check over OkHttp, and only then loads the ad through the ad SDK. A shown,
 * exposed, closed or rewarded ad is counted per type, reported to the server with an amount
 * derived from eCPM and the user's sharing ratio, and starts one shared "all_ads" countdown that
 * disables every ad button until it ends. Per-type counts live in AdCountResetManager, falling
 * back to welfare_prefs, and are shown against maxima from UserManager. onCreateView builds
 * managers and views, onResume resets counts across days, resumes the countdown and refreshes the
 * balance, onPause pauses the countdown, and onDestroy releases listeners and ad objects.
 */
package com.drarodor.outfit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.windmill.sdk.WindMillError;
import com.windmill.sdk.banner.WMBannerAdListener;
import com.windmill.sdk.banner.WMBannerAdRequest;
import com.windmill.sdk.banner.WMBannerView;
import com.windmill.sdk.interstitial.WMInterstitialAd;
import com.windmill.sdk.interstitial.WMInterstitialAdListener;
import com.windmill.sdk.interstitial.WMInterstitialAdRequest;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.natives.WMNativeAd;
import com.windmill.sdk.natives.WMNativeAdContainer;
import com.windmill.sdk.natives.WMNativeAdData;
import com.windmill.sdk.natives.WMNativeAdRequest;
import com.windmill.sdk.reward.WMRewardAd;
import com.windmill.sdk.reward.WMRewardAdListener;
import com.windmill.sdk.reward.WMRewardAdRequest;
import com.windmill.sdk.reward.WMRewardInfo;
import com.drarodor.outfit.bean.AdInfoBean;
import com.drarodor.outfit.dialogs.RewardIncomeDialog;
import com.drarodor.outfit.fragment.IncomeDiaFragment;
import com.drarodor.outfit.fragment.SecurityCheckDialogFragment;
import com.drarodor.outfit.http.CheckApi;
import com.drarodor.outfit.http.UploadAdInfoApi;
import com.drarodor.outfit.utils.AdCountResetManager;
import com.drarodor.outfit.utils.AdCountdownManager;
import com.drarodor.outfit.utils.OaidHelper;
import com.drarodor.outfit.utils.SecurityCheckUtil;
import com.drarodor.outfit.utils.UserManager;
import com.drarodor.outfit.utils.WeChatApiClient;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 福利Fragment - 每日签到、任务奖励系统
 */
public class WelfareFragment extends Fragment {

    private static final String TAG = "WelfareFragment";
    /**
     * SharedPreferences file that holds the fallback per-type ad counters, the shared show and
     * click statistics, and the interstitial counter that saveBean writes directly.
     */
    private static final String PREFS_NAME = "welfare_prefs";

    /**
     * Singleton with the daily check-in state. It decides the check-in button's label and whether
     * the check-in dialog pops up on resume.
     */
    private CheckinDataManager checkinDataManager;
    private UserDataManager userDataManager;
    /**
     * Owns the shared countdown under the key all_ads. While it runs, every guarded ad entry point
     * refuses to start a new ad, and its tick and finish callbacks drive the button text.
     */
    private AdCountdownManager adCountdownManager;
    /**
     * Primary store for per-type ad counts. While it is non-null, it is used instead of the
     * welfare_prefs fallback, and onResume also asks it to reset counts when the day changes.
     */
    private AdCountResetManager adCountResetManager;
    /**
     * Set once the check-in dialog has actually been requested, so neither onResume nor
     * setUserVisibleHint shows it again for this fragment instance.
     */
    private boolean hasShownCheckinDialog = false;
    /**
     * True while a banner view is attached, or from the moment the fallback loader starts. Load
     * errors and close clear it.
     */
    private boolean isCheckBannerAd = false;
    /**
     * Makes banner accounting run only once per banner. onAdShown may fire more than once for one
     * view, and only the first call after this flag is cleared records, reports, counts and starts
     * the countdown. A new watch-ad click or a banner close clears it.
     */
    private boolean isBannerShowed = false;
    /**
     * Set when a native load returns at least one ad item, and cleared by hideNativeAd.
     */
    private boolean isNativeAdLoaded = false;

    private TextView tvWelfareBalance, tvWelfareTodayCoins;
    private TextView tvTaskCount, tvAdCount, tvInterstitialCount, tvVideoCoinCount;

    private Button btnCheckin, btnWatchAd, btnCompleteTask, btnShowInterstitial, btnWatchVideo;
    private Button btnWelfareWithdraw;

    /**
     * Full-screen loading overlay and its message. showLoading makes it visible and hideLoading
     * hides it, and both also switch the enabled state of all four ad buttons.
     */
    private FrameLayout loadingContainer;
    private TextView tvLoadingText;

    private WMBannerView bannerView;
    /**
     * bannerAdContainer receives the loaded banner view and nativeAdContainer the rendered or
     * self-rendered native ad. Both are hidden and emptied when their ad closes or is destroyed.
     */
    private FrameLayout bannerAdContainer, nativeAdContainer, adBannerContainer;

    /**
     * A new instance is built for every interstitial request in initInterstitialAd. It is
     * destroyed and nulled in onDestroy.
     */
    private WMInterstitialAd interstitialAd;

    /**
     * A new instance is built for every rewarded-video request in initRewardVideoAd, replacing the
     * previous one.
     */
    private WMRewardAd rewardVideoAd;

    // 余额更新监听器
    private UserDataManager.BalanceUpdateListener balanceUpdateListener;

    /**
     * Created on the first native load only. Later calls reuse this instance and call loadAd on it
     * again. hideNativeAd destroys and nulls it, so the next load builds a fresh one.
     */
    private WMNativeAd nativeAd;

    /**
     * Inflates the layout and wires things in a fixed order. Managers come first because
     * updateWelfareData and updateCheckinButtonState read them. Views are bound before listeners
     * because setupClickListeners dereferences the buttons. The initial counters and check-in
     * state are painted last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welfare, container, false);

        initManagers();
        initViews(view);
        setupClickListeners();
        updateWelfareData();
        updateCheckinButtonState();

        return view;
    }


    /**
     * Obtains the shared singletons and a fresh UserDataManager, then registers a balance listener
     * through UserDataManager's static methods. The registration is static, so any listener left
     * from an earlier view is removed first; otherwise each view rebuild would add another
     * listener calling into this fragment.
     */
    private void initManagers() {
        checkinDataManager = CheckinDataManager.getInstance(getContext());
        userDataManager = new UserDataManager(getContext());
        adCountdownManager = AdCountdownManager.getInstance(getContext());
        adCountResetManager = AdCountResetManager.getInstance(getContext());

        // 注册余额更新监听器（视图重建时先移除上一个）
        if (balanceUpdateListener != null) {
            UserDataManager.removeBalanceUpdateListener(balanceUpdateListener);
        }
        balanceUpdateListener = new UserDataManager.BalanceUpdateListener() {
            @Override
            public void onBalanceUpdated(String newBalance) {
                // The repaint is posted to the UI thread, so it works whichever thread sends the
                // notification. Nothing happens once the fragment has no activity.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> updateWelfareBalance());
                }
            }
        };
        UserDataManager.addBalanceUpdateListener(balanceUpdateListener);
    }

    /**
     * Binds every view field used later. It must run before setupClickListeners and
     * updateWelfareData, which dereference these fields without null checks. The banner view
     * itself is not in the layout; loadBannerAd creates it.
     */
    private void initViews(View view) {
        // 初始化TextView
        tvWelfareBalance = view.findViewById(R.id.tv_welfare_balance);
        tvWelfareTodayCoins = view.findViewById(R.id.tv_welfare_today_coins);

        // 初始化Button
        btnCheckin = view.findViewById(R.id.btn_checkin);
        btnWatchAd = view.findViewById(R.id.btn_watch_ad);
        btnCompleteTask = view.findViewById(R.id.btn_complete_task);
        btnShowInterstitial = view.findViewById(R.id.btn_show_interstitial);
        btnWatchVideo = view.findViewById(R.id.btn_watch_video);
        btnWelfareWithdraw = view.findViewById(R.id.btn_welfare_withdraw);

        // 初始化计数TextView
        tvTaskCount = view.findViewById(R.id.tv_task_count);
        tvAdCount = view.findViewById(R.id.tv_ad_count);
        tvInterstitialCount = view.findViewById(R.id.tv_interstitial_count);
        tvVideoCoinCount = view.findViewById(R.id.tv_video_coin_count);

        // 初始化容器
        bannerAdContainer = view.findViewById(R.id.banner_ad_container);
        nativeAdContainer = view.findViewById(R.id.native_ad_container);
        loadingContainer = view.findViewById(R.id.loading_container);
        tvLoadingText = view.findViewById(R.id.tv_loading_text);
    }

    /**
     * 执行安全环境检测(带UI提示)
     */
    private void performSecurityCheck(final String adType) {
        SecurityCheckUtil.SecurityCheckResult result =
                SecurityCheckUtil.performSecurityCheck(getContext());

        if (result.isSecure) {
            // 环境安全,直接执行操作
            switch (adType) {
                case "banner":
                    checkAdTimes("banner");
                    break;
                case "task":
                    handleCompleteTaskClick();
                    break;
                case "interstitial":
                    checkAdTimes("interstitial");
                    break;
                case "reward":
                    checkAdTimes("reward");
                    break;
            }
        } else {
            // 环境不安全,显示弹窗提示
            SecurityCheckDialogFragment dialog =
                    SecurityCheckDialogFragment.newInstance(result);

            // Repeats the routing of the secure branch, so choosing to continue in the dialog
            // behaves exactly like a passing check. Dismissing the dialog without a choice does
            // nothing.
            dialog.setSecurityCheckListener(new SecurityCheckDialogFragment.SecurityCheckListener() {
                @Override
                public void onSecurityCheckPassed() {
                    // 用户选择继续,执行后续操作
                    switch (adType) {
                        case "banner":
                            checkAdTimes("banner");
                            break;
                        case "task":
                            handleCompleteTaskClick();
                            break;
                        case "interstitial":
                            checkAdTimes("interstitial");
                            break;
                        case "reward":
                            checkAdTimes("reward");
                            break;
                    }
                }

                @Override
                public void onSecurityCheckFailed() {
                    // 用户取消操作
                    Toast.makeText(getContext(), "操作已取消", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSecurityCheckDismissed() {
                    // 弹窗关闭
                }
            });

            // Shown through the parent fragment manager. The ad flow resumes only from the
            // listener callbacks above.
            dialog.show(getParentFragmentManager(), "SecurityCheckDialog");
        }
    }

    // 点击事件
    private void setupClickListeners() {

        // 签到按钮点击事件
        btnCheckin.setOnClickListener(v -> handleCheckinClick());

        // 看广告按钮点击事件
        btnWatchAd.setOnClickListener(v -> {
            // Rejects the click while the shared countdown runs. It then clears isBannerShowed, so
            // the banner about to load is counted on its first onAdShown even if the previous
            // banner never reported close, and hands off to the environment check.
            Log.d(TAG, "点击看广告按钮");

            // 检查是否处于倒计时状态
            if (adCountdownManager != null && adCountdownManager.isCountdownRunning("all_ads")) {
                Toast.makeText(getContext(), "请等待倒计时结束", Toast.LENGTH_SHORT).show();
                return;
            }

            // 重置广告显示标志，允许重新加载
            isBannerShowed = false;

            // 先执行环境检测
            performSecurityCheck("banner");
        });

        // 完成任务按钮点击事件
        btnCompleteTask.setOnClickListener(v -> {
            Log.d(TAG, "点击完成任务按钮");
            // The task and reward keys check the shared countdown later in their flows. The
            // interstitial key does not check it here; during the countdown it relies on every
            // tick keeping the buttons disabled.
            performSecurityCheck("task");
        });

        // 插屏广告按钮点击事件
        btnShowInterstitial.setOnClickListener(v -> {
            Log.d(TAG, "点击插屏广告按钮");
            performSecurityCheck("interstitial");
        });

        // 观看视频按钮点击事件
        btnWatchVideo.setOnClickListener(v -> {
            Log.d(TAG, "点击激励视频按钮");
            performSecurityCheck("reward");
        });

        // 插屏广告按钮长按事件 - 用于测试计数功能
        btnShowInterstitial.setOnLongClickListener(v -> {
            // Long press raises the INTERSTITIAL count by one without showing an ad, then runs
            // handleInterstitialAdReward. That method repaints the counter and shows a revenue
            // dialog only if an interstitial AdInfo is held; otherwise it shows a completion
            // toast. Returning true consumes the long press, so no regular click follows it.
            Log.d(TAG, "长按插屏广告按钮 - 测试计数功能");
            // 模拟广告展示成功，增加计数
            int currentCount = getCurrentAdCount("INTERSTITIAL");
            updateAdCount(currentCount + 1, "INTERSTITIAL");
            // 同时调用handleInterstitialAdReward进行测试
            handleInterstitialAdReward();
            return true; // 消费长按事件
        });

        // 提现按钮点击事件
        btnWelfareWithdraw.setOnClickListener(v -> handleWithdrawClick());

    }

    // 更新福利数据
    private void updateWelfareData() {

        // 更新余额显示
        updateWelfareBalance();

        // Paints each counter as count/max. Banner uses getHfMax, the task button's native count
        // uses getYsMax, interstitial uses getCpMax and reward uses getJlMax. The maxima arrive as
        // strings and are parsed with Integer.parseInt, so an empty or non-numeric value throws
        // NumberFormatException out of onCreateView or onResume. Example: 3 stored banner views
        // with a max of "10" show 3/10.
        int adCount = getCurrentAdCount("BANNER");
        int adTotal = Integer.parseInt(UserManager.getInstance(getContext()).getHfMax());
        tvAdCount.setText(adCount + "/" + adTotal);

        int taskCount = getCurrentAdCount("NATIVE");
        int taskTotal = Integer.parseInt(UserManager.getInstance(getContext()).getYsMax());
        tvTaskCount.setText(taskCount + "/" + taskTotal);

        int interstitialCount = getCurrentAdCount("INTERSTITIAL");
        int interstitialTotal = Integer.parseInt(UserManager.getInstance(getContext()).getCpMax());
        tvInterstitialCount.setText(interstitialCount + "/" + interstitialTotal);
        Log.d(TAG, "初始化时插屏广告计数: " + interstitialCount + "/" + interstitialTotal);

        // 初始化激励广告计数
        int videoCount = getCurrentAdCount("REWARD");
        int videoTotal = Integer.parseInt(UserManager.getInstance(getContext()).getJlMax());
        tvVideoCoinCount.setText(videoCount + "/" + videoTotal);
        Log.d(TAG, "初始化时激励广告计数: " + videoCount + "/" + videoTotal);
    }

    /**
     * Covers hosts that toggle the visibility hint, such as pagers. The check-in dialog is offered
     * only when the page becomes visible after the fragment has resumed. onResume covers the case
     * where the page was already visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            // Fragment变为可见且已resumed，检查签到弹窗
            if (!hasShownCheckinDialog) {
                checkAndShowCheckinDialog();
            }
        }
    }


    /**
     * Order matters. The cross-day reset runs first, so the counts painted later belong to today.
     * The check-in dialog is offered only when visible and not yet shown. The paused countdown is
     * resumed with fresh callbacks. Counts and balance are then repainted from local state before
     * the asynchronous login call refreshes the balance. When a reset happened, updateWelfareData
     * simply runs twice.
     */
    @Override
    public void onResume() {
        super.onResume();

        // 检查跨天重置
        if (adCountResetManager != null && adCountResetManager.checkAndResetAdCounts()) {
            // 如果发生了重置，更新UI
            updateWelfareData();
        }

        // 只在Fragment可见时检查签到弹窗
        if (getUserVisibleHint() && !hasShownCheckinDialog) {
            checkAndShowCheckinDialog();
        }

        // 恢复倒计时并同步UI显示
        if (adCountdownManager != null) {
            // Re-binds countdown callbacks to this fragment after onPause paused the timer. Ticks
            // deliver the remaining time in milliseconds, which becomes mm:ss on all four ad
            // buttons; finish restores and enables them.
            adCountdownManager.resumeCountdown("all_ads", new AdCountdownManager.AdCountdownCallback() {
                @Override
                public void onCountdownTick(String timerKey, long remainingTime, long remainingSeconds) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            updateButtonCountdownDisplay(remainingTime);
                        });
                    }
                }

                @Override
                public void onCountdownFinish(String timerKey) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            restoreButtonState();
                        });
                    }
                }
            });
        }

        // 更新福利数据
        updateWelfareData();

        // 从登录接口获取最新余额
        updateBalanceFromLoginAPI();
    }

    /**
     * 从登录接口获取最新余额
     */
    private void updateBalanceFromLoginAPI() {
        // Without an openId it logs and returns, leaving the shown balance untouched. Otherwise it
        // re-sends the login report through WeChatApiClient, stores the returned JSON through
        // UserManager, and repaints the balance on the UI thread. Errors from the call are only
        // logged.
        String openId = UserManager.getInstance(getContext()).getOpenId();
        if (openId == null || openId.isEmpty()) {
            Log.w(TAG, "openId为空，无法更新余额");
            return;
        }

        WeChatApiClient.reportWeChatLogin(openId, new WeChatApiClient.LoginReportCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                try {

                    // If saving the returned data throws, the exception is caught and logged, and
                    // the balance is not repainted.
                    UserManager.getInstance(getContext()).saveLoginReportData(data);

                    // 更新UI
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            updateWelfareBalance();
                            Log.d(TAG, "余额更新成功");
                        });
                    }
                } catch (Exception e) {
                    Log.e(TAG, "处理登录数据失败: " + e.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "更新余额失败: " + error);
            }
        });
    }



    /**
     * Pauses the shared countdown while the fragment is off screen. onResume resumes it and
     * attaches new callbacks.
     */
    @Override
    public void onPause() {
        super.onPause();

        // 暂停倒计时
        if (adCountdownManager != null) {
            adCountdownManager.pauseCountdown();
        }
    }

    /**
     * 检查并显示签到弹窗
     */
    private void checkAndShowCheckinDialog() {
        // 检查用户是否已登录
        if (!userDataManager.isLoggedIn()) {
            return;
        }

        // 检查今天是否已签到
        if (checkinDataManager.hasCheckedInToday()) {
            return;
        }

        // 显示签到弹窗
        showCheckinDialog();
        // The flag is set only after a dialog was actually requested. A logged-out user, or one
        // who already checked in today, is therefore checked again on the next resume or
        // visibility change.
        hasShownCheckinDialog = true;
    }

    /**
     * 显示签到弹窗
     */
    private void showCheckinDialog() {
        // CheckinDialog performs the check-in itself. Its success callback switches the button to
        // its disabled checked-in state and shows a toast. Any exception while building or showing
        // the dialog is printed and swallowed, leaving the button as it was.
        try {
            CheckinDialog dialog = new CheckinDialog(getContext(), new CheckinDialog.OnCheckinSuccessListener() {
                @Override
                public void onCheckinSuccess() {
                    // 签到成功后更新UI
                    updateCheckinButtonState();
                    Toast.makeText(getContext(), "签到成功！", Toast.LENGTH_SHORT).show();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新签到按钮状态
     */
    private void updateCheckinButtonState() {
        // Derived only from hasCheckedInToday, so it can be called at any time to resync the
        // button. The checked-in state is disabled and dimmed to alpha 0.6; otherwise the button
        // is enabled at full alpha.
        if (checkinDataManager.hasCheckedInToday()) {
            // 已签到
            btnCheckin.setText("已签到");
            btnCheckin.setEnabled(false);
            btnCheckin.setAlpha(0.6f);
        } else {
            // 未签到
            btnCheckin.setText("签到");
            btnCheckin.setEnabled(true);
            btnCheckin.setAlpha(1.0f);
        }
    }

    /**
     * 处理签到按钮点击
     */
    private void handleCheckinClick() {
        // Manual counterpart of checkAndShowCheckinDialog with the same two guards, but each
        // refusal is reported with a toast and hasShownCheckinDialog is left unchanged.
        if (!userDataManager.isLoggedIn()) {
            Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        if (checkinDataManager.hasCheckedInToday()) {
            Toast.makeText(getContext(), "今天已经签到过了", Toast.LENGTH_SHORT).show();
            return;
        }

        showCheckinDialog();
    }

    // 完成任务按钮
    private void handleCompleteTaskClick() {
        // Reached from performSecurityCheck with the key task. During the countdown it refuses
        // with a toast; otherwise it continues the quota check under the native key, which also
        // selects the task button for the loading indicator.
        Log.d(TAG, "点击完成任务按钮 - 检查原生广告");

        // 检查是否处于倒计时状态
        if (adCountdownManager != null && adCountdownManager.isCountdownRunning("all_ads")) {
            Toast.makeText(getContext(), "请等待倒计时结束", Toast.LENGTH_SHORT).show();
            return;
        }

        // 检查广告观看次数
        checkAdTimes("native");
    }

    /**
     * Goes through onShowAd, which passes the upper-case INTERSTITIAL key to checkAdTimes.
     * getAdTypeCode and proceedWithAdLoading normalize case, so this ends on the same interstitial
     * path as the lower-case key from the click listener.
     */
    private void handleShowInterstitialClick() {
        Log.d(TAG, "点击插屏广告按钮");

        // 检查是否处于倒计时状态
        if (adCountdownManager != null && adCountdownManager.isCountdownRunning("all_ads")) {
            Toast.makeText(getContext(), "请等待倒计时结束", Toast.LENGTH_SHORT).show();
            return;
        }

        onShowAd("INTERSTITIAL");
    }

    // 点击开盲盒
    private void onShowAd(String adType) {
        // Thin wrapper that enters the quota check directly, without the environment check.
        Log.d(TAG, "onShowAd: adType = " + adType);
        checkAdTimes(adType);
    }

    // 显示广告
    private void showAd(String adType) {
        // Only INTERSTITIAL is handled. It loads and shows the interstitial without the
        // environment or quota check, and every other key is ignored.
        Log.d(TAG, "showAd: tag = " + adType);

        switch (adType) {
            case "INTERSTITIAL":
                initInterstitialAd(adType);
                break;

        }

    }

    /**
     * Besides the countdown, a disabled video button also blocks the request. The button is
     * disabled during countdown ticks, while the loading overlay shows, and once updateAdCount has
     * reached the reward max.
     */
    private void handleWatchVideoClick() {
        Log.d(TAG, "点击开宝箱按钮");

        // 检查是否处于倒计时状态
        if (adCountdownManager != null && adCountdownManager.isCountdownRunning("all_ads")) {
            Toast.makeText(getContext(), "请等待倒计时结束", Toast.LENGTH_SHORT).show();
            return;
        }

        // 检查按钮是否可用
        if (!btnWatchVideo.isEnabled()) {
            Toast.makeText(getContext(), "当前倒计时未结束，请稍后再试！", Toast.LENGTH_SHORT).show();
            return;
        }

        // 检查广告观看次数
        checkAdTimes("REWARD");
    }


    /**
     * 环境检测通过后处理视频广告点击
     */
    private void handleWatchVideoClickAfterSecurityCheck() {
        // Final gate for rewarded video, reached from proceedWithAdLoading after the quota check.
        // Each refusal calls hideLoading, which hides the overlay and enables the ad buttons; if
        // the countdown is still running, its next tick disables them again.
        Log.d(TAG, "环境检测通过，执行激励视频点击处理");

        // 检查是否处于倒计时状态
        if (adCountdownManager != null && adCountdownManager.isCountdownRunning("all_ads")) {
            Toast.makeText(getContext(), "请等待倒计时结束", Toast.LENGTH_SHORT).show();
            hideLoading();
            return;
        }

        // 检查按钮是否可用
        if (!btnWatchVideo.isEnabled()) {
            Toast.makeText(getContext(), "当前倒计时未结束，请稍后再试！", Toast.LENGTH_SHORT).show();
            hideLoading();
            return;
        }

        // 初始化激励视频广告
        initRewardVideoAd("REWARD");
    }

    /**
     * Builds a new rewarded-video object per request and loads it; onVideoAdLoadSuccess shows it.
     * The reward is handled in two steps: onVideoRewarded only records the AdInfo and key, and
     * onVideoAdClosed does the accounting. A video closed before the reward callback is therefore
     * neither counted nor reported. With no activity it returns before the overlay is shown.
     */
    private void initRewardVideoAd(String adType) {

        try {
            Log.d(TAG, "开始初始化激励视频广告");

            if (getActivity() == null) {
                Log.w(TAG, "Activity为空，无法初始化激励视频广告");
                return;
            }

            // 显示loading
            showLoading("激励视频加载中...");

            WMRewardAdRequest request;
            Map<String, Object> options = new HashMap<>();
            // A logged-out user is sent as "0". The same id goes into the request and into the
            // options map under user_id.
            String userId = "0";
            if (userDataManager.isLoggedIn()) {
                userId = userDataManager.getUserId();
            }
            options.put("user_id", userId);
            request = new WMRewardAdRequest("YOUR_REWARD_PLACEMENT_ID", userId, options);

            rewardVideoAd = new WMRewardAd(getActivity(), request);
            rewardVideoAd.setRewardedAdListener(new WMRewardAdListener() {
                @Override
                public void onVideoAdLoadSuccess(String placementId) {
                    // Shows the video as soon as it is loaded. The overlay is hidden first, which
                    // also re-enables the ad buttons.
                    Log.d(TAG, "------onVideoAdLoadSuccess------" + placementId);

                    // 隐藏loading
                    hideLoading();

                    // 广告加载成功，显示广告
                    showRewardVideoAd();
                }

                @Override
                public void onVideoAdPlayEnd(AdInfo adInfo) {
                    // AdInfo adInfo：返回的广告
                    Log.d(TAG, "------onVideoAdPlayEnd------" + adInfo.toString());
                }

                @Override
                public void onVideoAdPlayStart(AdInfo adInfo) {
                    // AdInfo adInfo：返回的广告
                    Log.d(TAG, "------onVideoAdPlayStart------" + adInfo.toString());
                }

                @Override
                public void onVideoAdClicked(AdInfo adInfo) {
                    // AdInfo adInfo：返回的广告
                    Log.d(TAG, "------onVideoAdClicked------" + adInfo);
                }

                @Override
                public void onVideoAdClosed(AdInfo adInfo) {
                    Log.d(TAG, "------onVideoAdClosed------" + adInfo);

                    // Nothing is credited unless onVideoRewarded has already fired for this video
                    // and stored its AdInfo.
                    if (rewardReceived && rewardAdInfo != null) {
                        Log.d(TAG, "------Showing reward dialog on ad closed with delay------");

                        // Accounting waits 500 ms, and the flags are checked again inside, so
                        // cleared state or a missing activity skips it. saveBean then reports the
                        // ad and shows the revenue, the REWARD count goes up by one, the shared
                        // countdown starts, and the flags are cleared so the next video starts
                        // clean.
                        new Handler().postDelayed(() -> {
                            if (rewardReceived && rewardAdInfo != null && getActivity() != null) {
                                getActivity().runOnUiThread(() -> {

                                    saveBean(rewardAdInfo, rewardAdType);

                                    // 增加广告计数，更新UI显示
                                    int videoCount = getCurrentAdCount("REWARD");
                                    updateAdCount(videoCount + 1, "REWARD");

                                    // 启动倒计时
                                    startAllAdCountdown();

                                    // 重置标志
                                    rewardReceived = false;
                                    rewardAdInfo = null;
                                    rewardAdType = null;
                                });
                            }
                        }, 500);
                    }
                }

                @Override
                public void onVideoRewarded(AdInfo adInfo, WMRewardInfo reward) {
                    Log.d(TAG, "------onVideoRewarded------" + reward.toString());

                    // Runs before close. The captured key is the one passed to initRewardVideoAd,
                    // REWARD on the flows in this class, and saveBean later stamps it on the saved
                    // bean.
                    rewardReceived = true;
                    rewardAdInfo = adInfo;
                    rewardAdType = adType;
                    Log.d(TAG, "------Reward marked, waiting for ad to close------");
                }

                @Override
                public void onVideoAdLoadError(WindMillError windMillError, String str) {
                    Log.d(TAG, "------onVideoAdLoadError------" + windMillError.toString());

                    // 隐藏loading
                    hideLoading();

                    // An error whose text contains error_code is treated like an empty result: the
                    // shared countdown starts, so the user cannot retry at once, and a generic
                    // toast appears. Any other error shows its raw text and starts no countdown.
                    if (windMillError.toString().contains("error_code")) {
                        Log.d(TAG, "检测到error_code，启动倒计时");
                        startAllAdCountdown();
                        Toast.makeText(getContext(), "暂无广告，请稍后再试", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), windMillError.toString(), Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onVideoAdPlayError(WindMillError windMillError, String str) {
                    Log.d(TAG, "------onVideoAdPlayError------" + windMillError.toString());
                }

            });

            if (null != rewardVideoAd) {
                //开始加载广告:load
                rewardVideoAd.loadAd();
            }
        } catch (Exception e) {
            // Any exception while constructing or loading hides the overlay and shows a toast. No
            // countdown starts, so the user can retry at once.
            Log.e(TAG, "初始化激励视频广告异常: " + e.getMessage());
            e.printStackTrace();

            // 隐藏loading
            hideLoading();

            Toast.makeText(getContext(), "广告初始化失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示激励视频广告
     */
    private void showRewardVideoAd() {
        // Shows the video only when the SDK reports it ready. Otherwise it shows a toast, and no
        // reward flag is set, so nothing is credited.
        try {
            Log.d(TAG, "准备显示激励视频广告");

            if (rewardVideoAd != null && rewardVideoAd.isReady()) {
                Log.d(TAG, "显示已准备好的激励视频广告");
                rewardVideoAd.show(getActivity(), new HashMap<>());
            } else {
                Log.d(TAG, "激励视频广告未准备好");
                Toast.makeText(getContext(), "广告未准备好", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e(TAG, "显示激励视频广告异常: " + e.getMessage());
            e.printStackTrace();
            Toast.makeText(getContext(), "广告显示失败", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 处理提现按钮点击
     * 跳转到提现页面
     */
    private void handleWithdrawClick() {
        startActivity(new Intent(getActivity(), WithdrawActivity.class));
    }

    /**
     * Overload that reads the banner counter.
     */
    private int getCurrentAdCount() {
        return getCurrentAdCount("BANNER");
    }

    /**
     * Reads a per-type counter by upper-case key: BANNER, NATIVE, INTERSTITIAL or REWARD. The
     * manager answers whenever it exists. The welfare_prefs branch runs only when the manager
     * reference is null; there getContext must be non-null, and an unknown key returns 0.
     */
    private int getCurrentAdCount(String adType) {
        if (adCountResetManager != null) {
            return adCountResetManager.getAdCount(adType);
        }
        // 回退到本地存储
        Context context = getContext();
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if ("BANNER".equals(adType)) {
            return prefs.getInt("banner_ad_count", 0);
        } else if ("NATIVE".equals(adType)) {
            return prefs.getInt("native_ad_count", 0);
        } else if ("INTERSTITIAL".equals(adType)) {
            return prefs.getInt("interstitial_ad_count", 0);
        } else if ("REWARD".equals(adType)) {
            return prefs.getInt("reward_ad_count", 0);
        }
        return 0;
    }

    /**
     * Overload that writes the banner counter.
     */
    private void updateAdCount(int count) {
        updateAdCount(count, "BANNER");
    }

    /**
     * Stores an absolute count (callers pass current+1) and repaints that type's counter, so
     * callers never touch the counter TextViews themselves. When the count reaches or passes the
     * server max, the matching button is marked 已完成, disabled and dimmed. Example: with getCpMax
     * "5", storing 5 for INTERSTITIAL turns that button off. Keys other than the four known ones
     * repaint nothing.
     */
    private void updateAdCount(int count, String adType) {
        if (adCountResetManager != null) {
            adCountResetManager.updateAdCount(adType, count);
        } else {
            // 回退到本地存储
            Context context = getContext();
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            if ("BANNER".equals(adType)) {
                prefs.edit().putInt("banner_ad_count", count).apply();
            } else if ("NATIVE".equals(adType)) {
                prefs.edit().putInt("native_ad_count", count).apply();
            } else if ("INTERSTITIAL".equals(adType)) {
                prefs.edit().putInt("interstitial_ad_count", count).apply();
            } else if ("REWARD".equals(adType)) {
                prefs.edit().putInt("reward_ad_count", count).apply();
            }
        }

        // 更新UI显示
        UserManager userManager = UserManager.getInstance(getContext());
        // The maxima are read and parsed again on every call, so a changed server max shows on the
        // next update. A non-numeric value throws NumberFormatException to the caller after the
        // count has already been stored.
        if ("BANNER".equals(adType)) {
            int maxCount = Integer.parseInt(userManager.getHfMax());
            tvAdCount.setText(count + "/" + maxCount);
            if (count >= maxCount) {
                // 横幅广告观看完成，获得金币奖励
                Log.d(TAG, "横幅广告观看完成，获得金币奖励");
                btnWatchAd.setText("已完成");
                btnWatchAd.setEnabled(false);
                btnWatchAd.setAlpha(0.6f);
            }
        } else if ("NATIVE".equals(adType)) {
            int maxCount = Integer.parseInt(userManager.getYsMax());
            tvTaskCount.setText(count + "/" + maxCount);
            if (count >= maxCount) {
                // 原生广告观看完成，获得金币奖励
                Log.d(TAG, "原生广告观看完成，获得金币奖励");
                btnCompleteTask.setText("已完成");
                btnCompleteTask.setEnabled(false);
                btnCompleteTask.setAlpha(0.6f);
            }
        } else if ("INTERSTITIAL".equals(adType)) {
            int maxCount = Integer.parseInt(userManager.getCpMax());
            tvInterstitialCount.setText(count + "/" + maxCount);
            if (count >= maxCount) {
                // 插屏广告观看完成，获得金币奖励
                Log.d(TAG, "插屏广告观看完成，获得金币奖励");
                btnShowInterstitial.setText("已完成");
                btnShowInterstitial.setEnabled(false);
                btnShowInterstitial.setAlpha(0.6f);
            }
        } else if ("REWARD".equals(adType)) {
            int maxCount = Integer.parseInt(userManager.getJlMax());
            tvVideoCoinCount.setText(count + "/" + maxCount);
            Log.d(TAG, "激励广告计数更新: " + count + "/" + maxCount);
            if (count >= maxCount) {
                // 激励广告观看完成，获得金币奖励
                Log.d(TAG, "激励广告观看完成，获得金币奖励");
                btnWatchVideo.setText("已完成");
                btnWatchVideo.setEnabled(false);
                btnWatchVideo.setAlpha(0.6f);
            }
        }
    }

    /**
     * Passes null, which makes calculateRewardAmount fall back to its default eCPM of 10.
     */
    private void showAdSuccessDialog() {
        showAdSuccessDialog(null);
    }

    /**
     * 显示广告成功弹窗（底部弹窗）
     * 当广告成功展示时显示收益弹窗
     */
    private void showAdSuccessDialog(AdInfo adInfo) {
        // Computes the amount as a two-decimal string, shows it in the bottom IncomeDiaFragment,
        // and credits it locally through addRevenue only when it is positive. Nothing is shown or
        // credited when the activity is missing or finishing. The credited value is the formatted
        // string parsed back, so an amount that formats to 0.00 is not credited.
        try {
            // 计算收益
            String revenueAmount = calculateRewardAmount(adInfo);

            // 显示底部弹窗
            if (getActivity() != null && !getActivity().isFinishing()) {
                // 使用 IncomeDiaFragment 显示底部弹窗
                IncomeDiaFragment dialogFragment = IncomeDiaFragment.newInstance(revenueAmount + "元");
                dialogFragment.show(getActivity().getSupportFragmentManager(), "IncomeDiaFragment");
                Log.d(TAG, "显示收益弹窗: " + revenueAmount + "元");

                // 记录收益到数据管理器
                try {
                    double revenue = Double.parseDouble(revenueAmount);
                    if (revenue > 0) {
                        new UserDataManager(getContext()).addRevenue(revenue);
                    }
                } catch (NumberFormatException e) {
                    Log.e(TAG, "解析收益金额失败: " + e.getMessage());
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "显示广告成功弹窗失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 计算收益金额
     * 计算公式：eCPM * sharing_ratio / 100000
     * 例如：eCPM = 0.75, sharing_ratio = 50, 则收益 = 0.75 * 50 / 100000 = 0.00375
     */
    private String calculateRewardAmount(AdInfo adInfo) {
        // Computes eCPM × sharing ratio ÷ 100000, formatted with two decimals in Locale.US, so the
        // decimal separator is always a dot and showAdSuccessDialog can parse the string back.
        // eCPM is 10 when adInfo is null, or its eCPM is blank or unparsable. Example: eCPM 300
        // with ratio 50 gives 15000 ÷ 100000 = 0.15, returned as "0.15". An unparsable sharing
        // ratio makes the method return "0.00".
        try {
            UserDataManager userDataManager = new UserDataManager(getContext());
            
            // 获取分成比例
            double sharingRatio = Double.parseDouble(userDataManager.getSharingRatio());
            
            // 获取eCPM，为空时使用默认值
            double eCpm = 10;
            if (adInfo != null) {
                try {
                    String eCpmStr = adInfo.geteCPM();
                    if (eCpmStr != null && !eCpmStr.isEmpty()) {
                        eCpm = Double.parseDouble(eCpmStr);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "获取eCPM失败，使用默认值: " + e.getMessage());
                }
            }

            // 计算收益 = eCPM * sharing_ratio / 100000
            double revenue = (eCpm * sharingRatio) / 100000.0;
            
            // 格式化收益，保留2位小数
            String formattedRevenue = String.format(java.util.Locale.US, "%.2f", revenue);

            
            Log.d(TAG, "收益计算 - eCPM: " + eCpm + ", sharing_ratio: " + sharingRatio + ", 收益: " + formattedRevenue);
            return formattedRevenue;
            
        } catch (Exception e) {
            Log.e(TAG, "计算收益失败: " + e.getMessage());
            return "0.00";
        }
    }

    /**
     * 开始广告倒计时
     *
     * @param adType 广告类型
     */
    private void startAdCountdown(String adType) {
        // Same callbacks as startAllAdCountdown, but under a timer key chosen by the caller. Every
        // click guard checks only the all_ads key, so a countdown started here does not block
        // them.
        try {
            AdCountdownManager.AdCountdownCallback callback = new AdCountdownManager.AdCountdownCallback() {
                @Override
                public void onCountdownTick(String timerKey, long remainingTime, long remainingSeconds) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            updateButtonCountdownDisplay(remainingTime);
                        });
                    }
                }

                @Override
                public void onCountdownFinish(String timerKey) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            restoreButtonState();
                        });
                    }
                }
            };

            adCountdownManager.startCountdown(adType, callback);
            Log.d(TAG, "启动广告倒计时: " + adType);

        } catch (Exception e) {
            Log.e(TAG, "启动广告倒计时失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 开始所有广告按钮的倒计时
     */
    private void startAllAdCountdown() {
        // Starts the single timer that all ad paths share. Its duration is not passed here, so it
        // comes from AdCountdownManager. Ticks repaint all four buttons with mm:ss and keep them
        // disabled. Finish restores their default labels and enables them. Each callback hops to
        // the UI thread and is dropped once the activity is gone.
        try {
            AdCountdownManager.AdCountdownCallback callback = new AdCountdownManager.AdCountdownCallback() {
                @Override
                public void onCountdownTick(String timerKey, long remainingTime, long remainingSeconds) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            updateButtonCountdownDisplay(remainingTime);
                        });
                    }
                }

                @Override
                public void onCountdownFinish(String timerKey) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            restoreButtonState();
                        });
                    }
                }
            };

            adCountdownManager.startCountdown("all_ads", callback);
            Log.d(TAG, "启动所有广告按钮倒计时: all_ads");

        } catch (Exception e) {
            Log.e(TAG, "启动所有广告按钮倒计时失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 更新按钮显示倒计时时间
     *
     * @param remainingTimeMs 剩余时间（毫秒）
     */
    private void updateButtonCountdownDisplay(long remainingTimeMs) {
        // Integer division truncates, so 125900 ms shows as 02:05: 125900 ÷ 1000 = 125 s, 125 ÷ 60
        // = 2 min, 125 mod 60 = 5 s. Minutes are not capped, so long countdowns just widen the
        // text. The fragment-state check keeps late ticks away from detached views.
        try {
            // 检查Fragment是否仍然附加到Activity
            if (!isAdded() || isDetached() || getActivity() == null) {
                Log.w(TAG, "Fragment不在活跃状态，跳过UI更新");
                return;
            }

            long remainingSeconds = remainingTimeMs / 1000;
            long minutes = remainingSeconds / 60;
            long seconds = remainingSeconds % 60;

            String countdownText = String.format("%02d:%02d", minutes, seconds);
            setAllAdButtonsCountdown(countdownText, false);
        } catch (Exception e) {
            Log.e(TAG, "更新按钮倒计时显示失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 恢复按钮状态（倒计时结束）
     */
    private void restoreButtonState() {
        // Runs when the countdown finishes. It enables all four ad buttons and sets their default
        // labels again, skipping all of this when the fragment is no longer attached.
        try {
            // 检查Fragment是否仍然附加到Activity
            if (!isAdded() || isDetached() || getActivity() == null) {
                return;
            }

            setAllAdButtonsEnabled(true);
        } catch (Exception e) {
            Log.e(TAG, "恢复按钮状态失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 设置所有广告按钮的启用状态
     *
     * @param enabled 是否启用
     */
    private void setAllAdButtonsEnabled(boolean enabled) {
        // Enabling also sets each label again: 去观看, or 去完成 for the task button. Disabling keeps
        // the current label and only dims to 0.6. Each button is null-checked, so a call that
        // arrives before initViews has bound them skips that button.
        try {
            // 检查Fragment是否仍然附加到Activity
            if (!isAdded() || isDetached() || getActivity() == null) {
                return;
            }

            float alpha = enabled ? 1.0f : 0.6f;

            if (btnWatchAd != null) {
                btnWatchAd.setText(enabled ? "去观看" : btnWatchAd.getText());
                btnWatchAd.setEnabled(enabled);
                btnWatchAd.setAlpha(alpha);
            }

            if (btnCompleteTask != null) {
                btnCompleteTask.setText(enabled ? "去完成" : btnCompleteTask.getText());
                btnCompleteTask.setEnabled(enabled);
                btnCompleteTask.setAlpha(alpha);
            }

            if (btnWatchVideo != null) {
                btnWatchVideo.setText(enabled ? "去观看" : btnWatchVideo.getText());
                btnWatchVideo.setEnabled(enabled);
                btnWatchVideo.setAlpha(alpha);
            }

            if (btnShowInterstitial != null) {
                btnShowInterstitial.setText(enabled ? "去观看" : btnShowInterstitial.getText());
                btnShowInterstitial.setEnabled(enabled);
                btnShowInterstitial.setAlpha(alpha);
            }

        } catch (Exception e) {
            Log.e(TAG, "设置广告按钮状态失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 设置所有广告按钮的倒计时显示
     *
     * @param countdownText 倒计时文本
     * @param enabled       是否启用按钮
     */
    private void setAllAdButtonsCountdown(String countdownText, boolean enabled) {
        // Puts the same timer text on all four ad buttons. Every tick calls it with enabled false,
        // so the buttons stay disabled and dimmed until restoreButtonState runs at finish.
        try {
            // 检查Fragment是否仍然附加到Activity
            if (!isAdded() || isDetached() || getActivity() == null) {
                return;
            }

            float alpha = enabled ? 1.0f : 0.6f;

            if (btnWatchAd != null) {
                btnWatchAd.setText(countdownText);
                btnWatchAd.setEnabled(enabled);
                btnWatchAd.setAlpha(alpha);
            }

            if (btnCompleteTask != null) {
                btnCompleteTask.setText(countdownText);
                btnCompleteTask.setEnabled(enabled);
                btnCompleteTask.setAlpha(alpha);
            }

            if (btnWatchVideo != null) {
                btnWatchVideo.setText(countdownText);
                btnWatchVideo.setEnabled(enabled);
                btnWatchVideo.setAlpha(alpha);
            }

            if (btnShowInterstitial != null) {
                btnShowInterstitial.setText(countdownText);
                btnShowInterstitial.setEnabled(enabled);
                btnShowInterstitial.setAlpha(alpha);
            }

        } catch (Exception e) {
            Log.e(TAG, "设置广告按钮倒计时显示失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 显示loading弹窗
     *
     * @param message 提示消息
     */
    private void showLoading(String message) {
        // Posted to the UI thread, so any thread can call it. It shows the overlay with the given
        // text, keeping the previous text when message is null, and disables every ad button.
        // hideLoading reverses both.
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    if (loadingContainer != null) {
                        loadingContainer.setVisibility(View.VISIBLE);
                    }

                    if (tvLoadingText != null && message != null) {
                        tvLoadingText.setText(message);
                    }

                    // 禁用所有广告按钮
                    disableAllButtons();
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "显示loading异常: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 隐藏loading弹窗
     */
    private void hideLoading() {
        // Hides the overlay and enables all four ad buttons. If the countdown is still running,
        // its next tick disables them again.
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    if (loadingContainer != null) {
                        loadingContainer.setVisibility(View.GONE);
                    }

                    // 启用所有广告按钮
                    enableAllButtons();
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "隐藏loading异常: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 禁用所有广告按钮
     */
    private void disableAllButtons() {
        // Switches only the enabled state. Labels and alpha are left alone, unlike the countdown
        // helpers, which also set text and dim.
        try {
            if (btnWatchAd != null) {
                btnWatchAd.setEnabled(false);
            }
            if (btnCompleteTask != null) {
                btnCompleteTask.setEnabled(false);
            }
            if (btnWatchVideo != null) {
                btnWatchVideo.setEnabled(false);
            }
            if (btnShowInterstitial != null) {
                btnShowInterstitial.setEnabled(false);
            }

            Log.d(TAG, "所有广告按钮已禁用");
        } catch (Exception e) {
            Log.e(TAG, "禁用按钮异常: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 启用所有广告按钮
     */
    private void enableAllButtons() {
        // Like disableAllButtons, it changes only the enabled flag, so any dimmed alpha and any
        // 已完成 label stay as they were.
        try {
            if (btnWatchAd != null) {
                btnWatchAd.setEnabled(true);
            }
            if (btnCompleteTask != null) {
                btnCompleteTask.setEnabled(true);
            }
            if (btnWatchVideo != null) {
                btnWatchVideo.setEnabled(true);
            }
            if (btnShowInterstitial != null) {
                btnShowInterstitial.setEnabled(true);
            }

            Log.d(TAG, "所有广告按钮已启用");
        } catch (Exception e) {
            Log.e(TAG, "启用按钮异常: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 更新福利Fragment中的余额显示
     */
    private void updateWelfareBalance() {
        // Both values come from UserDataManager as strings and are shown with two decimals in the
        // default locale; for example "12.3" becomes 12.30. A null or non-numeric value throws
        // inside the try and is logged, and the old text stays. If the balance fails, the today
        // figure is skipped as well.
        try {
            // 更新账号余额
            if (userDataManager != null && tvWelfareBalance != null) {
                double money = Double.parseDouble(userDataManager.getMoney());
                tvWelfareBalance.setText(String.format("%.2f", money));
            }

            // 更新今日金币余额
            if (userDataManager != null && tvWelfareTodayCoins != null) {
                String todayMoneyStr = userDataManager.getTodayMoney();
                Log.d(TAG, "福利页今日金币原始值: " + todayMoneyStr);
                double todayMoney = Double.parseDouble(todayMoneyStr);
                String formattedTodayMoney = String.format("%.2f", todayMoney);
                Log.d(TAG, "福利页今日金币格式化值: " + formattedTodayMoney);
                tvWelfareTodayCoins.setText(formattedTodayMoney);
            }

        } catch (Exception e) {
            Log.e(TAG, "更新余额显示失败: " + e.getMessage());
        }
    }

    /**
     * 显示收益弹窗
     *
     * @param amount 收益金额
     */
    private void showRevenueDialog(double amount) {
        // Shows the amount with two decimals through RewardIncomeDialog and repaints the balance
        // when the user confirms.
        try {
            String formattedAmount = String.format("%.2f", amount);

            RewardIncomeDialog.show(getContext(), formattedAmount, () -> {
                Log.d(TAG, "收益弹窗确认");
                // 更新余额显示
                updateWelfareBalance();
            });

        } catch (Exception e) {
            Log.e(TAG, "显示收益弹窗失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 加载横幅广告
     */
    private void loadBannerAd() {
        // Replaces any previous banner view with a new one, attaches the listener and starts
        // loading; onAdLoadSuccess shows the banner through showBanner. Accounting happens in
        // onAdShown rather than on load, and isBannerShowed limits it to once per banner: it
        // records the show, reports revenue through saveAdInfo, adds one to BANNER, starts the
        // shared countdown and shows the revenue dialog.
        try {
            // 检查Activity状态
            if (getActivity() == null || bannerAdContainer == null) {
                Log.w(TAG, "Activity或广告容器为空，无法加载横幅广告");
                return;
            }

            Log.d(TAG, "------loadBannerAd------");



            // 显示loading指示器
            showLoadingIndicator(true);

            // 创建自定义广告请求参数
            Map<String, Object> customData = new HashMap<>();
            customData.put("user_id", userDataManager.isLoggedIn() ? userDataManager.getUserId() : "0");

            // 创建横幅广告视图（先销毁上一个）
            if (bannerView != null) {
                // The old view is destroyed before the field is replaced, so only one banner view
                // is held at a time.
                bannerView.destroy();
            }
            bannerView = new WMBannerView(getActivity());

            // 设置广告加载监听器
            bannerView.setAdListener(new WMBannerAdListener() {
                @Override
                public void onAdLoadSuccess(String placementId) {
                    Log.d(TAG, "------onAdLoadSuccess------" + placementId);

                    // 隐藏loading指示器
                    showLoadingIndicator(false);

                    // 广告加载成功，显示广告
                    showBanner();
                }

                @Override
                public void onAdLoadError(WindMillError error, String placementId) {
                    Log.e(TAG, "------onAdLoadError------" + error.toString() + ":" + placementId);

                    // 隐藏loading指示器
                    showLoadingIndicator(false);
                    // Both the button indicator and the full overlay are reset, because
                    // proceedWithAdLoading showed the overlay before calling this loader.
                    hideLoading();

                    isCheckBannerAd = false;

                    // 隐藏广告容器
                    if (getActivity() != null && bannerAdContainer != null) {
                        getActivity().runOnUiThread(() -> {

                            // As with the other ad types, error text containing error_code starts
                            // the shared countdown and shows a no-ad toast; other errors show the
                            // raw text. The container is hidden either way.
                            if (error.toString().contains("error_code")) {
                                Log.d(TAG, "检测到error_code，启动倒计时");
                                startAllAdCountdown();
                                showToast("暂无广告，请稍后再试");
                            } else {
                                // 显示错误提示
                                showToast("横幅广告加载失败: " + error.toString());
                            }

                            bannerAdContainer.setVisibility(View.GONE);
                        });
                    }
                }

                @Override
                public void onAdShown(AdInfo adInfo) {
                    Log.d(TAG, "------onAdShown------" + adInfo + ";isBannerShowed=" + isBannerShowed);

                    // 隐藏loading指示器
                    hideLoading();

                    // Repeated onAdShown calls for the same banner are ignored until onAdClosed,
                    // destroyBannerAd or a new watch-ad click clears the flag.
                    if (!isBannerShowed) {
                        isBannerShowed = true;

                        // 广告展示成功，记录展示统计
                        recordAdShow(adInfo, "BANNER");

                        // 广告展示成功，保存广告信息
                        saveAdInfo(adInfo, "BANNER");

                        // 增加广告计数，更新UI显示
                        int currentCount = getCurrentAdCount("BANNER");
                        updateAdCount(currentCount + 1, "BANNER");

                        // 启动倒计时
                        startAllAdCountdown();

                        // 显示广告成功弹窗
                        showAdSuccessDialog(adInfo);
                    }
                }

                @Override
                public void onAdClicked(AdInfo adInfo) {
                    Log.d(TAG, "------onAdClicked------" + adInfo.getPlacementId());

                    // 广告被点击，记录点击统计
                    recordAdClick(adInfo, "BANNER");
                }

                @Override
                public void onAdClosed(AdInfo adInfo) {
                    Log.d(TAG, "------onAdClosed------" + adInfo.getPlacementId());

                    // Clears both flags so the next banner is counted, then hides and empties the
                    // container.
                    isCheckBannerAd = false;
                    isBannerShowed = false;

                    // 隐藏广告容器
                    if (bannerAdContainer != null) {
                        bannerAdContainer.setVisibility(View.GONE);
                        bannerAdContainer.removeAllViews();
                    }
                }

                @Override
                public void onAdAutoRefreshed(AdInfo adInfo) {
                    Log.d(TAG, "------onAdAutoRefreshed------" + adInfo.getPlacementId());
                }

                @Override
                public void onAdAutoRefreshFail(WindMillError error, String placementId) {
                    Log.e(TAG, "------onAdAutoRefreshFail------" + error.toString() + ":" + placementId);
                }
            });

            // 设置动画
            bannerView.setAutoAnimation(true);

            // 加载广告
            String userId = "0";
            if (userDataManager.isLoggedIn()) {
                userId = userDataManager.getUserId();
            }
            // The user id is passed both to the request and inside customData under user_id;
            // logged-out users are sent as "0".
            WMBannerAdRequest request = new WMBannerAdRequest("YOUR_BANNER_PLACEMENT_ID", userId, customData);

            bannerView.loadAd(request);

            Log.d(TAG, "开始加载横幅广告，广告ID: YOUR_BANNER_PLACEMENT_ID");

        } catch (Exception e) {
            Log.e(TAG, "加载横幅广告异常: " + e.getMessage());
            e.printStackTrace();

            // 隐藏loading指示器
            showLoadingIndicator(false);

            hideLoading();
        }
    }

    /**
     * 展示横幅广告
     */
    private void showBanner() {
        // Moves the loaded view into bannerAdContainer. The container is cleared first, and the
        // view is detached from any earlier parent, because adding a view that already has a
        // parent throws IllegalStateException. Without a ready view it only logs.
        try {
            if (bannerView != null && bannerView.isReady()) {
                Log.d(TAG, "显示横幅广告");

                // 确保广告容器存在
                if (bannerAdContainer == null) {
                    Log.e(TAG, "横幅广告容器为空");
                    return;
                }

                // 清空容器并添加广告视图
                bannerAdContainer.removeAllViews();

                // 确保广告视图没有父视图
                ViewGroup parent = (ViewGroup) bannerView.getParent();
                if (parent != null) {
                    parent.removeView(bannerView);
                }

                bannerAdContainer.addView(bannerView);
                bannerAdContainer.setVisibility(View.VISIBLE);

                isCheckBannerAd = true;

                Log.d(TAG, "横幅广告显示成功");
            } else {
                Log.w(TAG, "横幅广告未准备好或为空");
            }
        } catch (Exception e) {
            Log.e(TAG, "显示横幅广告异常: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 显示/隐藏广告加载指示器
     */
    private void showLoadingIndicator(boolean show) {
        // Overload that uses the banner key, which switches the watch-ad button.
        showLoadingIndicator(show, "banner");
    }

    /**
     * 显示/隐藏广告加载指示器
     */
    private void showLoadingIndicator(boolean show, String adType) {
        // Switches one button only: the banner key enables or disables the watch-ad button, and
        // the native key the task button; any other key only logs. checkAdTimes passes banner for
        // every non-native type, so the interstitial and reward flows switch the watch-ad button
        // too.
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    if (show) {
                        // 显示loading状态
                        Log.d(TAG, "显示广告加载指示器，类型: " + adType);

                        // 禁用对应的广告按钮
                        if ("banner".equals(adType)) {
                            if (btnWatchAd != null) {
                                btnWatchAd.setEnabled(false);
                            }
                        } else if ("native".equals(adType)) {
                            if (btnCompleteTask != null) {
                                btnCompleteTask.setEnabled(false);
                            }
                        }
                    } else {
                        // 隐藏loading状态
                        Log.d(TAG, "隐藏广告加载指示器，类型: " + adType);

                        // 启用对应的广告按钮
                        if ("banner".equals(adType)) {
                            if (btnWatchAd != null) {
                                btnWatchAd.setEnabled(true);
                            }
                        } else if ("native".equals(adType)) {
                            if (btnCompleteTask != null) {
                                btnCompleteTask.setEnabled(true);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "显示加载指示器异常: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 显示Toast消息
     */
    private void showToast(String message) {
        // Posts the toast to the UI thread, so OkHttp callbacks can use it. It does nothing once
        // the fragment has no activity.
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "显示Toast异常: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 检查用户是否可以观看广告
     */
    private boolean canWatchAd() {
        // Overload that checks the banner limit.
        return canWatchAd("BANNER");
    }

    /**
     * 检查用户是否可以观看广告
     *
     * @param adType 广告类型
     */
    private boolean canWatchAd(String adType) {
        // Uses fixed limits, 10 for BANNER and 5 for any other key, against the stored count. With
        // 4 stored native views, 4 < 5 returns true. These limits are separate from the server
        // maxima used for display, and any exception returns false.
        try {
            // 根据广告类型使用不同的最大次数
            int maxCount = "BANNER".equals(adType) ? 10 : 5;
            return getCurrentAdCount(adType) < maxCount;
        } catch (Exception e) {
            Log.e(TAG, "检查广告观看状态异常: " + e.getMessage());
        }
        return false;
    }

    /**
     * 重置广告状态
     */
    private void resetAdState() {
        // Clears both banner flags, so the next banner onAdShown is counted again.
        try {
            isBannerShowed = false;
            isCheckBannerAd = false;

            Log.d(TAG, "广告状态已重置");
        } catch (Exception e) {
            Log.e(TAG, "重置广告状态异常: " + e.getMessage());
        }
    }

    /**
     * 记录广告展示统计
     */
    private void recordAdShow(AdInfo adInfo, String adType) {
        // Increments one ad_show_count in welfare_prefs that all types share; adType appears only
        // in the log. A null adInfo throws in the log line before counting, the catch swallows it,
        // and nothing is counted.
        try {
            Log.d(TAG, "记录广告展示: " + adType + ", placementId: " + adInfo.getPlacementId());

            // 使用SharedPreferences记录展示统计
            Context context = getContext();
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            int showCount = prefs.getInt("ad_show_count", 0);
            prefs.edit().putInt("ad_show_count", showCount + 1).apply();

        } catch (Exception e) {
            Log.e(TAG, "记录广告展示异常: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 记录广告点击统计
     */
    private void recordAdClick(AdInfo adInfo, String adType) {
        // Increments one shared ad_click_count in welfare_prefs. As in recordAdShow, a null adInfo
        // fails in the log line and nothing is counted.
        try {
            Log.d(TAG, "记录广告点击: " + adType + ", placementId: " + adInfo.getPlacementId());

            // 使用SharedPreferences记录点击统计
            Context context = getContext();
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            int clickCount = prefs.getInt("ad_click_count", 0);
            prefs.edit().putInt("ad_click_count", clickCount + 1).apply();

        } catch (Exception e) {
            Log.e(TAG, "记录广告点击异常: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 获取广告统计数据
     */
    private Map<String, Integer> getAdStatistics() {
        // Returns both counters under show_count and click_count. If reading fails, for example
        // with no context, it returns an empty map.
        try {
            Context context = getContext();
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            Map<String, Integer> stats = new HashMap<>();
            stats.put("show_count", prefs.getInt("ad_show_count", 0));
            stats.put("click_count", prefs.getInt("ad_click_count", 0));
            return stats;
        } catch (Exception e) {
            Log.e(TAG, "获取广告统计数据异常: " + e.getMessage());
        }
        return new HashMap<>();
    }

    /**
     * 销毁横幅广告
     */
    private void destroyBannerAd() {
        // Destroys and drops the banner view, empties and hides its container, and clears
        // isBannerShowed so a later load is counted again. isCheckBannerAd is not touched.
        try {
            if (bannerView != null) {
                bannerView.destroy();
                bannerView = null;
                Log.d(TAG, "横幅广告已销毁");
            }

            // 清空容器
            if (bannerAdContainer != null) {
                bannerAdContainer.removeAllViews();
                bannerAdContainer.setVisibility(View.GONE);
            }

            isBannerShowed = false;

        } catch (Exception e) {
            Log.e(TAG, "销毁横幅广告异常: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 优先级加载横幅广告
     */
    private void loadBannerAdWithPriority() {
        // Enters the quota check with the upper-case BANNER key, skipping the environment check.
        // proceedWithAdLoading lower-cases the key, so this ends in loadBannerAd like the button
        // path.
        try {
            Log.d(TAG, "开始优先级加载横幅广告");

            // 检查广告观看次数
            checkAdTimes("BANNER");

        } catch (Exception e) {
            Log.e(TAG, "优先级加载横幅广告异常: " + e.getMessage());
            e.printStackTrace();
            hideLoading();
        }
    }

    /**
     * 检查广告观看次数
     * 根据广告类型调用不同的接口
     */
    private void checkAdTimes(String adType) {
        // Second step of every ad request. It disables the relevant button (task for native,
        // watch-ad for everything else), gathers package name, saved OAID, numeric type code and
        // user id, and sends them to the check endpoint. Any exception while preparing, such as
        // requireActivity on a detached fragment, skips the server check and goes straight to
        // loading the ad.
        try {
            Log.d(TAG, "开始检查广告观看次数，类型: " + adType);

            showLoadingIndicator(true, "native".equals(adType) ? "native" : "banner");

            // 获取用户信息
            String packageName = requireActivity().getPackageName();
            String oaid = getOAID();

            // The code ignores case: banner 4, reward 1, interstitial 3, native 5, and any
            // unrecognized key also 4.
            String typeCode = getAdTypeCode(adType);

            String userId = "0";
            if (userDataManager.isLoggedIn()) {
                userId = userDataManager.getUserId();
            }

            Log.d(TAG, "检查参数 - packageName: " + packageName + ", oaid: " + oaid +
                    ", type: " + typeCode + ", userId: " + userId);

            // 创建CheckApi请求
            CheckApi checkApi = new CheckApi()
                    .setPackagename(packageName)
                    .setOaid(oaid)
                    .setType(typeCode)
                    .setUser_id(userId);

            // 执行网络请求
            executeCheckRequest(checkApi, adType);

        } catch (Exception e) {
            Log.e(TAG, "检查广告观看次数异常: " + e.getMessage());
            e.printStackTrace();
            showLoadingIndicator(false, "native".equals(adType) ? "native" : "banner");

            proceedWithAdLoading(adType);

        }
    }

    /**
     * 执行检查请求
     */
    private void executeCheckRequest(CheckApi checkApi, String adType) {
        // Posts a form with user_id, oaid, type and packagename, using a new OkHttpClient per
        // request with 10-second connect, read and write timeouts. Outcomes: code 0 stops and
        // shows msg; code 1 with data.is_done equal to 1 stops with the daily-limit toast;
        // everything else, including network failure, missing fields, other codes or unparsable
        // JSON, goes on to load the ad. Each branch first resets the button indicator on the UI
        // thread.
        try {
            // 创建OkHttpClient
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, java.util.concurrent.TimeUnit.SECONDS)
                    .readTimeout(10, java.util.concurrent.TimeUnit.SECONDS)
                    .writeTimeout(10, java.util.concurrent.TimeUnit.SECONDS)
                    .build();

            // 构建完整的请求URL
            String url = checkApi.getBaseUrl() + checkApi.getApiEndpoint();

            // 构建表单参数
            FormBody.Builder formBuilder = new FormBody.Builder();
            // FormBody.Builder.add throws on a null value. The outer catch turns that into loading
            // without the check, which is one reason getOAID returns an empty string instead of
            // null.
            formBuilder.add("user_id", checkApi.getUser_id());
            formBuilder.add("oaid", checkApi.getOaid());
            formBuilder.add("type", checkApi.getType());
            formBuilder.add("packagename", checkApi.getPackagename());

            FormBody formBody = formBuilder.build();

            // 打印请求详情
            Log.d(TAG, "=== 检查请求详情 ===");
            Log.d(TAG, "请求URL: " + url);
            Log.d(TAG, "请求方式: POST");
            Log.d(TAG, "请求参数 - user_id: " + checkApi.getUser_id());
            Log.d(TAG, "请求参数 - oaid: " + checkApi.getOaid());
            Log.d(TAG, "请求参数 - type: " + checkApi.getType());
            Log.d(TAG, "请求参数 - packagename: " + checkApi.getPackagename());

            // 构建请求
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            // 执行请求
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // OkHttp delivers enqueue callbacks on a background thread, so every UI step
                    // is posted. A network failure still loads the ad.
                    Log.e(TAG, "检查请求失败: " + e.getMessage());

                    // 在UI线程中处理失败
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {

                            String loadingType = "native".equals(adType) ? "native" : "banner";
                            showLoadingIndicator(false, loadingType);

                            // 请求失败，继续加载广告
                            proceedWithAdLoading(adType);
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // The body is read once as a string. A non-JSON body, or an empty one for
                        // which Gson returns null, ends in the catch below, and the ad is still
                        // loaded.
                        String responseBody = response.body().string();
                        Log.d(TAG, "检查请求响应: " + responseBody);

                        // 解析响应
                        com.google.gson.JsonObject jsonResponse = new com.google.gson.Gson().fromJson(responseBody, com.google.gson.JsonObject.class);

                        // 检查code字段
                        if (jsonResponse.has("code")) {
                            // getAsInt throws for a non-numeric code, which also lands in the
                            // catch and loads the ad.
                            int code = jsonResponse.get("code").getAsInt();

                            if (code == 0) {
                                // code=0，不请求广告
                                String msg = jsonResponse.has("msg") ? jsonResponse.get("msg").getAsString() : "检查请求返回code=0";
                                Log.d(TAG, "code=0，不请求广告: " + msg);

                                // 在UI线程中显示消息
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> {

                                        String loadingType = "native".equals(adType) ? "native" : "banner";
                                        showLoadingIndicator(false, loadingType);

                                        showToast(msg);
                                    });
                                }
                            } else if (code == 1) {
                                // code=1，检查data.is_done
                                if (jsonResponse.has("data")) {
                                    com.google.gson.JsonObject data = jsonResponse.getAsJsonObject("data");
                                    Log.d(TAG, "解析到data对象: " + data.toString());

                                    if (data.has("is_done")) {
                                        int isDone = data.get("is_done").getAsInt();

                                        Log.d(TAG, "is_done值: " + isDone);

                                        // 在UI线程中处理is_done，检查成功后关闭loading
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(() -> {

                                                String loadingType = "native".equals(adType) ? "native" : "banner";
                                                showLoadingIndicator(false, loadingType);

                                                // Only is_done equal to 1 blocks. Any other number
                                                // goes on; is_done 2, for example, still loads the
                                                // ad.
                                                if (isDone == 1) {
                                                    // is_done=1，不请求广告
                                                    Log.d(TAG, "is_done=1，不请求广告");
                                                    showToast("当前类型的广告已达到最大观看次数，请明天再尝试");
                                                } else {
                                                    // is_done不为1，继续请求广告
                                                    Log.d(TAG, "is_done=" + isDone + "，继续请求广告");
                                                    proceedWithAdLoading(adType);
                                                }
                                            });
                                        }
                                    } else {
                                        // 没有is_done字段，继续加载广告
                                        Log.w(TAG, "响应中没有is_done字段，继续加载广告");

                                        // 在UI线程中处理，检查成功后关闭loading
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(() -> {

                                                String loadingType = "native".equals(adType) ? "native" : "banner";
                                                showLoadingIndicator(false, loadingType);

                                                proceedWithAdLoading(adType);
                                            });
                                        }
                                    }
                                } else {
                                    // 没有data字段，继续加载广告
                                    Log.w(TAG, "响应中没有data字段，继续加载广告");

                                    // 在UI线程中处理，检查成功后关闭loading
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(() -> {

                                            String loadingType = "native".equals(adType) ? "native" : "banner";
                                            showLoadingIndicator(false, loadingType);

                                            proceedWithAdLoading(adType);
                                        });
                                    }
                                }
                            } else {
                                // 其他code值，继续加载广告
                                String msg = jsonResponse.has("msg") ? jsonResponse.get("msg").getAsString() : "检查请求失败";
                                Log.w(TAG, "检查请求返回code=" + code + ": " + msg + "，继续加载广告");

                                // 在UI线程中处理，检查成功后关闭loading
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> {

                                        String loadingType = "native".equals(adType) ? "native" : "banner";
                                        showLoadingIndicator(false, loadingType);

                                        proceedWithAdLoading(adType);
                                    });
                                }
                            }
                        } else {
                            // 没有code字段，继续加载广告
                            Log.w(TAG, "响应中没有code字段，继续加载广告");

                            // 在UI线程中处理，检查成功后关闭loading
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> {

                                    String loadingType = "native".equals(adType) ? "native" : "banner";
                                    showLoadingIndicator(false, loadingType);

                                    proceedWithAdLoading(adType);
                                });
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "解析检查响应异常: " + e.getMessage());
                        e.printStackTrace();

                        // 解析失败，继续加载广告
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {

                                // Uses the banner default of showLoadingIndicator whatever type
                                // was requested, so for native requests the task button is
                                // re-enabled only later, by hideLoading.
                                showLoadingIndicator(false);

                                proceedWithAdLoading(adType);
                            });
                        }
                    }
                }
            });

        } catch (Exception e) {
            // Runs on the calling thread, so the indicator reset and ad loading happen directly
            // rather than posted.
            Log.e(TAG, "执行检查请求异常: " + e.getMessage());
            showLoadingIndicator(false);

            // 请求异常，继续加载广告
            proceedWithAdLoading(adType);
        }
    }

    /**
     * 继续加载广告
     */
    private void proceedWithAdLoading(String adType) {
        // Third step: lower-cases the key and starts the matching loader. banner and native show
        // the overlay first. interstitial shows it inside initInterstitialAd. reward passes the
        // last countdown and button check before initRewardVideoAd shows it. An unknown key hides
        // the overlay, and a null key throws on toLowerCase and is caught the same way.
        try {
            Log.d(TAG, "继续执行广告加载，类型: " + adType);

            switch (adType.toLowerCase()) {
                case "banner": {
                    // 显示loading
                    showLoading("广告加载中...");
                    // 继续加载横幅广告
                    loadBannerAd();
                    break;
                }
                case "native":{
                    // 显示loading
                    showLoading("广告加载中...");
                    // 继续加载原生广告
                    loadNativeAd();
                    break;
                }
                case "interstitial": {
                    // 继续加载插屏广告
                    initInterstitialAd("INTERSTITIAL");
                    break;
                }
                case "reward": {
                    // 继续加载激励广告，loading在initRewardVideoAd中显示
                    handleWatchVideoClickAfterSecurityCheck();
                    break;
                }
                default:
                    Log.w(TAG, "未知的广告类型: " + adType);
                    hideLoading();
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "继续执行广告加载异常: " + e.getMessage());
            e.printStackTrace();
            hideLoading();
        }
    }

    /**
     * 加载横幅广告
     */
    private void loadBannerAdWithFallback() {
        // Alternative banner loader with the same view replacement and display path as
        // loadBannerAd. It differs in four ways: onAdShown does not start the shared countdown,
        // load errors without error_code show no message, the close handling is posted to the UI
        // thread, and isCheckBannerAd is set as soon as loading starts.
        try {
            if (getActivity() == null || bannerAdContainer == null) {
                Log.w(TAG, "Activity或广告容器为空，无法加载广告");
                hideLoading();
                return;
            }

            // 使用WindMill横幅广告加载
            Log.d(TAG, "------loadBannerAdWithFallback------");

            // 显示loading指示器
            showLoadingIndicator(true);

            // 创建自定义广告请求参数
            Map<String, Object> customData = new HashMap<>();
            customData.put("user_id", userDataManager.isLoggedIn() ? userDataManager.getUserId() : "0");

            // 创建横幅广告视图（先销毁上一个）
            if (bannerView != null) {
                bannerView.destroy();
            }
            bannerView = new WMBannerView(getActivity());

            // 设置广告加载监听器
            bannerView.setAdListener(new WMBannerAdListener() {
                @Override
                public void onAdLoadSuccess(String placementId) {
                    Log.d(TAG, "------WindMill广告加载成功------" + placementId);
                    showLoadingIndicator(false);
                    showBanner();
                }

                @Override
                public void onAdLoadError(WindMillError error, String placementId) {
                    Log.e(TAG, "------WindMill广告加载失败------" + error.toString() + ":" + placementId);
                    showLoadingIndicator(false);
                    isCheckBannerAd = false;
                    hideLoading();

                    if (error.toString().contains("error_code")) {
                        Log.d(TAG, "检测到error_code，启动倒计时");
                        startAllAdCountdown();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                Toast.makeText(getContext(), "暂无广告，请稍后再试", Toast.LENGTH_SHORT).show();
                            });
                        }
                    }

                }

                @Override
                public void onAdShown(AdInfo adInfo) {
                    Log.d(TAG, "------WindMill广告显示------" + adInfo + ";isBannerShowed=" + isBannerShowed);
                    hideLoading();
                    if (!isBannerShowed) {
                        isBannerShowed = true;
                        recordAdShow(adInfo, "BANNER");
                        saveAdInfo(adInfo, "BANNER");
                        // 增加广告计数，更新UI显示
                        int currentCount = getCurrentAdCount("BANNER");
                        updateAdCount(currentCount + 1, "BANNER");

                        showAdSuccessDialog(adInfo);
                    }
                }

                @Override
                public void onAdClicked(AdInfo adInfo) {
                    Log.d(TAG, "------WindMill广告点击------" + adInfo.getPlacementId());
                    recordAdClick(adInfo, "BANNER");
                }

                @Override
                public void onAdClosed(AdInfo adInfo) {
                    Log.d(TAG, "------WindMill广告关闭------" + adInfo.getPlacementId());
                    // 广告关闭后清理广告容器
                    isCheckBannerAd = false;
                    isBannerShowed = false;

                    if (getActivity() != null && bannerAdContainer != null) {
                        getActivity().runOnUiThread(() -> {
                            bannerAdContainer.removeAllViews();
                            bannerAdContainer.setVisibility(View.GONE);
                        });
                    }
                }

                @Override
                public void onAdAutoRefreshed(AdInfo adInfo) {
                    Log.d(TAG, "------WindMill广告自动刷新------" + adInfo.getPlacementId());
                }

                @Override
                public void onAdAutoRefreshFail(WindMillError error, String placementId) {
                    Log.e(TAG, "------WindMill广告自动刷新失败------" + error.toString() + ":" + placementId);
                }
            });

            // 加载WindMill横幅广告
            String userId = "0";
            if (userDataManager.isLoggedIn()) {
                userId = userDataManager.getUserId();
            }
            WMBannerAdRequest request = new WMBannerAdRequest("YOUR_BANNER_PLACEMENT_ID", userId, customData);
            bannerView.loadAd(request);

            isCheckBannerAd = true;

        } catch (Exception e) {
            Log.e(TAG, "WindMill广告加载异常: " + e.getMessage());
            e.printStackTrace();

            // 隐藏loading指示器
            showLoadingIndicator(false);
            hideLoading();
        }
    }


    /**
     * Reports one shown ad to the server. money = eCPM × sharing ratio ÷ 100000, rounded down to
     * two decimals; eCPM 250 with ratio 50 gives 0.125, reported as "0.12". A missing or
     * unparsable eCPM counts as 0. A null adInfo returns before anything is sent. Any other
     * failure, such as an unparsable ratio or requireActivity on a detached fragment, is logged
     * and nothing is sent. The callbacks only log.
     */
    private void saveAdInfo(AdInfo adInfo, String adType) {
        if (adInfo == null) {
            Log.e(TAG, "AdInfo is null, cannot save ad info");
            return;
        }

        try {
            Log.d(TAG, "开始保存广告信息: " + adInfo.toString() + ", 类型: " + adType);

            // 获取eCPM值（处理null情况）
            String eCpmString = adInfo.geteCPM();
            if (eCpmString == null || eCpmString.isEmpty()) {
                eCpmString = "0"; // 设置默认值
            }

            Log.d(TAG, "原始eCPM值: " + eCpmString);

            double eCPMValue = 0.0;
            try {
                eCPMValue = Double.valueOf(eCpmString);
            } catch (NumberFormatException e) {
                Log.e(TAG, "Invalid eCPM value: " + eCpmString);
                eCPMValue = 0.0;
            }

            // 获取分成比例
            UserDataManager userDataManager = new UserDataManager(getContext());
            double sharingRatio = Double.parseDouble(userDataManager.getSharingRatio());
            double reportMoney = (eCPMValue * sharingRatio) / 100000.0;
            // BigDecimal.valueOf uses the double's decimal text, so the rounding-down sees 0.125
            // rather than a binary approximation. String.valueOf of the resulting double drops
            // trailing zeros, so 0.10 is sent as "0.1" and 0 as "0.0".
            String moneyStr = String.valueOf(BigDecimal.valueOf(reportMoney).setScale(2, BigDecimal.ROUND_DOWN).doubleValue());

            String typeCode = getAdTypeCode(adType);
            String oaid = getOAID();

            String channel = OutfitApplication.getAdChannel();
            String userId = "0";
            if (userDataManager.isLoggedIn()) {
                userId = userDataManager.getUserId();
            }

            Log.d(TAG, "广告上报参数详情:");
            Log.d(TAG, "  - eCPMValue: " + eCPMValue);
            Log.d(TAG, "  - sharingRatio: " + sharingRatio);
            Log.d(TAG, "  - reportMoney: " + reportMoney);
            Log.d(TAG, "  - moneyStr: " + moneyStr);
            Log.d(TAG, "  - typeCode: " + typeCode);
            Log.d(TAG, "  - oaid: " + oaid);
            Log.d(TAG, "  - channel: " + channel);
            Log.d(TAG, "  - userId: " + userId);
            Log.d(TAG, "  - packageName: " + requireActivity().getPackageName());
            Log.d(TAG, "  - appName: " + getString(R.string.app_name));

            // 创建广告上报数据
            UploadAdInfoApi uploadAdInfoApi = new UploadAdInfoApi()
                    .setPackagename(requireActivity().getPackageName())
                    .setApp_name(getString(R.string.app_name))
                    .setType(typeCode)
                    .setOaid(oaid)
                    .setChannel(channel)
                    .setMoney(moneyStr)
                    .setUser_id(userId);

            Log.d(TAG, "开始执行广告数据上报请求...");

            // 执行网络请求
            uploadAdInfoApi.execute(new UploadAdInfoApi.UploadCallback() {
                @Override
                public void onSuccess(UploadAdInfoApi.Bean result) {
                    Log.d(TAG, "广告数据上报成功: " + result.getIsSuccess());
                    Log.d(TAG, "上报结果详情: " + result.toString());
                }

                @Override
                public void onFailure(Throwable e) {
                    Log.e(TAG, "广告数据上报失败: " + e.getMessage());
                    e.printStackTrace();
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "保存广告信息异常: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Upper-cases the key first, so banner and BANNER map the same way. Any unrecognized key falls
     * back to the banner code, and a null key throws NullPointerException.
     */
    private String getAdTypeCode(String adType) {
        String typeUpper = adType.toUpperCase();
        switch (typeUpper) {
            case "BANNER":
                return "4"; // 横幅广告
            case "REWARD":
                return "1"; // 激励广告
            case "SPLASH":
                return "2"; // 开屏广告
            case "INTERSTITIAL":
                return "3"; // 插屏广告
            case "NATIVE":
                return "5"; // 原生广告
            default:
                return "4"; // 默认横幅广告
        }
    }

    /**
     * 获取屏幕宽度（dp）
     */
    private int getScreenWidthInDp() {
        // Divides pixel width by density and truncates: 1080 px at density 3.0 gives 360 dp.
        // Returns 350 when resources cannot be read, such as when the fragment is detached.
        try {
            android.util.DisplayMetrics metrics = getResources().getDisplayMetrics();
            int widthPixels = metrics.widthPixels;
            float density = metrics.density;
            return (int) (widthPixels / density);
        } catch (Exception e) {
            Log.e(TAG, "获取屏幕宽度失败: " + e.getMessage());
            return 350; // 默认宽度
        }
    }

    /**
     * 获取OAID（Open Anonymous Device Identifier）
     * 用于广告上报
     */
    private String getOAID() {
        // Returns the OAID saved by OaidHelper, or an empty string when none is saved or
        // requireContext throws. It never returns null, which executeCheckRequest relies on for
        // its form fields.
        try {
            // 获取保存的OAID
            String oaid = OaidHelper.getSavedOaid(requireContext());
            if (oaid != null && !oaid.isEmpty()) {
                return oaid;
            }

            return "";
        } catch (Exception e) {
            Log.e(TAG, "获取OAID失败: " + e.getMessage());
            return "";
        }
    }

    /**
     * 获取Android ID
     */
    private String getAndroidID() {
        // Reads Settings.Secure.ANDROID_ID. A null value becomes an empty string, and any
        // exception, such as from requireContext on a detached fragment, also returns empty.
        try {
            String androidId = Settings.Secure.getString(
                    requireContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID
            );
            Log.d(TAG, "获取Android ID: " + androidId);
            return androidId != null ? androidId : "";
        } catch (Exception e) {
            Log.e(TAG, "获取Android ID失败: " + e.getMessage());
            return "";
        }
    }

    /**
     * 加载原生广告
     */
    private void loadNativeAd() {
        // Requests a template ad as wide as the screen in dp with height 0, sending ANDROID_ID as
        // the user id in both the options and the request. The ad object is built only on the
        // first call; later calls reuse it, and the request built on those calls is not applied. A
        // non-empty result goes to showNativeAd. An empty list or an error hides the overlay and
        // shows a toast, and error_code errors also start the shared countdown.
        Log.d(TAG, "开始加载原生广告");
        
        // 获取屏幕宽度（dp）
        int screenWidth = getScreenWidthInDp();
        
        // 申明模板宽高（dp）及用户ID
        Map<String, Object> options = new HashMap<>();
        options.put("ad_key_width", screenWidth);
        // 模板广告高度传0
        options.put("ad_key_height", 0);
        options.put("user_id", getAndroidID()); 
        
        // 创建广告请求
        WMNativeAdRequest request = new WMNativeAdRequest(
                "YOUR_NATIVE_PLACEMENT_ID",
                getAndroidID(),                    // 用户ID（Android ID）
                3,
                options
        );

        // 创建原生广告对象
        if (nativeAd == null) {
            nativeAd = new WMNativeAd(getContext(), request);
        }

        // 设置广告加载监听器
        nativeAd.loadAd(new WMNativeAd.NativeAdLoadListener() {
            @Override
            public void onError(WindMillError error, String placementId) {
                Log.e(TAG, "原生广告加载失败: " + error.toString() + ", placementId: " + placementId);
                hideLoading();
                if (error.toString().contains("error_code")) {
                    Log.d(TAG, "检测到error_code，启动倒计时");
                    startAllAdCountdown();
                    Toast.makeText(getContext(), "暂无广告，请稍后再试", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(getContext(), "广告加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFeedAdLoad(String placementId) {
                Log.d(TAG, "原生广告加载成功, placementId: " + placementId);
                List<WMNativeAdData> adDataList = nativeAd.getNativeADDataList();
                if (adDataList != null && adDataList.size() > 0) {
                    Log.d(TAG, "获取到广告数据，数量: " + adDataList.size());
                    isNativeAdLoaded = true;
                    hideLoading();
                    showNativeAd();
                } else {
                    Log.e(TAG, "广告数据为空");
                    hideLoading();
                    Toast.makeText(getContext(), "广告数据为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 展示原生广告
     */
    private void showNativeAd() {
        // Uses only the first ad in the list. Listeners are bound before render() is called,
        // because a template ad reports its rendered view through onADRenderSuccess. Template ads
        // are placed in the container from that callback; self-rendered ads are connected to a new
        // WMNativeAdContainer through NativeAdRender and added at once.
        if (nativeAd == null || nativeAdContainer == null) {
            Log.e(TAG, "原生广告或容器为空，无法显示");
            return;
        }

        Log.d(TAG, "显示原生广告");

        // 获取广告数据
        List<WMNativeAdData> adDataList = nativeAd.getNativeADDataList();
        if (adDataList == null || adDataList.size() <= 0) {
            Log.e(TAG, "广告数据列表为空");
            return;
        }

        WMNativeAdData adData = adDataList.get(0);
        
        // 绑定广告交互监听器
        bindNativeAdListeners(adData);

        // 检查是否为模板广告
        boolean isExpressAd = adData.isExpressAd();
        Log.d(TAG, "广告类型 - isExpressAd: " + isExpressAd);

        if (isExpressAd) {
            // 模板广告渲染
            adData.render();
        } else {
            // 自渲染广告处理
            WMNativeAdContainer adViewContainer = new WMNativeAdContainer(getContext()); // view容器，和普通View使用方法一样
            NativeAdRender nativeAdRender = new NativeAdRender(); // 渲染类，创建view ，绑定view，绑定具体数据 setData
            adData.connectAdToView(getActivity(), adViewContainer, nativeAdRender);

            // 将广告容器添加到视图中
            nativeAdContainer.removeAllViews();
            nativeAdContainer.addView(adViewContainer);
            nativeAdContainer.setVisibility(View.VISIBLE);
            
            Log.d(TAG, "自渲染原生广告显示完成");
        }
    }

    /**
     * 绑定原生广告交互监听器
     *
     * @param data 广告数据对象
     */
    private void bindNativeAdListeners(WMNativeAdData data) {
        // Native accounting happens on exposure, not on load. Each onADExposed with a non-null
        // AdInfo records the show, reports revenue through saveAdInfo, adds one to NATIVE, starts
        // the shared countdown and shows the revenue dialog. There is no once-only flag here, so
        // every exposure callback counts.
        if (data == null) {
            return;
        }

        Log.d(TAG, "bindNativeAdListeners, AdPatternType=" + data.getAdPatternType());
        
        data.setInteractionListener(new WMNativeAdData.NativeAdInteractionListener() {
            @Override
            public void onADExposed(AdInfo adInfo) {
                // 广告曝光回调
                Log.d(TAG, "原生广告曝光, adInfo=" + adInfo);
                
                if (adInfo != null) {
                    // 记录广告展示
                    recordAdShow(adInfo, "NATIVE");

                    // 广告曝光成功，保存广告信息
                    saveAdInfo(adInfo, "NATIVE");


                    // 增加广告计数，更新UI显示
                    int currentCount = getCurrentAdCount("NATIVE");
                    updateAdCount(currentCount + 1, "NATIVE");

                    // 启动倒计时
                    startAllAdCountdown();

                    // 显示广告成功弹窗
                    showAdSuccessDialog(adInfo);
                }
            }

            @Override
            public void onADClicked(AdInfo adInfo) {
                // 广告点击回调
                Log.d(TAG, "原生广告被点击");
            }

            @Override
            public void onADRenderSuccess(AdInfo adInfo, View view, float width, float height) {
                // 模板广告渲染成功回调
                Log.d(TAG, "模版广告渲染成功");
                
                // The rendered template view replaces whatever the container held. hideLoading
                // then re-enables the buttons unless the countdown tick disables them again.
                if (nativeAdContainer != null) {
                    nativeAdContainer.removeAllViews();
                    nativeAdContainer.addView(view);
                    nativeAdContainer.setVisibility(View.VISIBLE);
                }
                
                hideLoading();
            }

            @Override
            public void onADError(AdInfo adInfo, WindMillError error) {
                // 广告错误回调
                Log.e(TAG, "原生广告错误: " + error.toString());
                hideLoading();
                Toast.makeText(getContext(), "广告显示失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 隐藏原生广告
     */
    private void hideNativeAd() {
        // Empties and hides the container, then destroys and nulls the ad object, so the next
        // loadNativeAd builds a fresh one with its new request.
        if (nativeAdContainer != null) {
            nativeAdContainer.setVisibility(View.GONE);
            nativeAdContainer.removeAllViews();
        }

        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }

        isNativeAdLoaded = false;

        Log.d(TAG, "原生广告已隐藏");
    }

    /**
     * The loading and loaded flags follow the interstitial load callbacks. interstitialReceived
     * with its AdInfo and key carries a closed interstitial into the delayed accounting; the
     * reward trio does the same between onVideoRewarded and onVideoAdClosed.
     */
    private boolean isInterstitialAdLoaded = false;
    private boolean isInterstitialAdLoading = false;
    private boolean interstitialReceived = false;
    private boolean rewardReceived = false;
    /**
     * latestInterstitialAdInfo is read by getLatestAdInfo and saveBean to choose how the revenue
     * dialog computes its amount.
     */
    private AdInfo interstitialAdInfo, rewardAdInfo, latestInterstitialAdInfo;
    private String interstitialAdType, rewardAdType;

    /**
     * Builds a new interstitial object per request, shows the overlay and loads; on load success
     * the ad is shown at once. Accounting happens on close, not on display: a non-null AdInfo on
     * close is stored and, 500 ms later, passed to saveBean, which also adds one to the
     * interstitial count, and the shared countdown starts. Load errors clear the flags, and
     * error_code errors also start the countdown.
     */
    private void initInterstitialAd(String adType) {
        try {
            Log.d(TAG, "开始初始化插屏广告");

            if (getActivity() == null) {
                Log.w(TAG, "Activity为空，无法初始化插屏广告");
                return;
            }

            // 显示loading
            showLoading("插屏广告加载中...");

            WMInterstitialAdRequest request;
            String userId = "0";
            if (userDataManager.isLoggedIn()) {
                userId = userDataManager.getUserId();
            }
            Map<String, Object> options = new HashMap<>();
            options.put("user_id", userId);
            request = new WMInterstitialAdRequest("YOUR_INTERSTITIAL_PLACEMENT_ID", userId, options);
            interstitialAd = new WMInterstitialAd(getActivity(), request);
            interstitialAd.setInterstitialAdListener(new WMInterstitialAdListener() {
                @Override
                public void onInterstitialAdLoadSuccess(String placementId) {
                    Log.d(TAG, "插屏广告加载成功: " + placementId);
                    isInterstitialAdLoaded = true;
                    isInterstitialAdLoading = false;

                    // 隐藏loading
                    hideLoading();

                    // 广告加载成功后立即展示
                    showInterstitialAd();
                }

                @Override
                public void onInterstitialAdLoadError(WindMillError windMillError, String placementId) {
                    Log.e(TAG, "插屏广告加载失败: " + windMillError.toString());
                    isInterstitialAdLoaded = false;
                    isInterstitialAdLoading = false;

                    // 隐藏loading
                    hideLoading();

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {

                            if (windMillError.toString().contains("error_code")) {
                                Log.d(TAG, "检测到error_code，启动倒计时");
                                startAllAdCountdown();

                                Toast.makeText(getContext(), "暂无广告，请稍后再试", Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(getContext(), "广告加载失败", Toast.LENGTH_SHORT).show();
                            }

                        });
                    }
                }

                @Override
                public void onInterstitialAdPlayStart(AdInfo adInfo) {
                    Log.d(TAG, "插屏广告开始播放: " + adInfo);
                }

                @Override
                public void onInterstitialAdClicked(AdInfo adInfo) {
                    Log.d(TAG, "插屏广告被点击: " + adInfo);
                }

                @Override
                public void onInterstitialAdClosed(AdInfo adInfo) {
                    Log.d(TAG, "插屏广告关闭: " + adInfo);

                    // 隐藏loading
                    hideLoading();

                    if (adInfo != null) {
                        interstitialReceived = true;
                        interstitialAdInfo = adInfo;
                        interstitialAdType = adType;
                        Log.d(TAG, "------Interstitial ad closed, showing reward dialog with delay------");

                        // 广告关闭后显示奖励弹窗
                        new Handler().postDelayed(() -> {
                            // Checked again after the delay, so a missing activity or cleared
                            // state skips the accounting.
                            if (interstitialReceived && interstitialAdInfo != null && getActivity() != null) {
                                getActivity().runOnUiThread(() -> {

                                    saveBean(interstitialAdInfo, interstitialAdType);
                                    // 启动倒计时
                                    startAllAdCountdown();

                                    // 重置标志
                                    interstitialReceived = false;
                                    interstitialAdInfo = null;
                                    interstitialAdType = null;
                                });
                            }
                        }, 500);
                    }

                }

                @Override
                public void onInterstitialAdPlayEnd(AdInfo adInfo) {
                    Log.d(TAG, "插屏广告播放结束: " + adInfo);
                }

                @Override
                public void onInterstitialAdPlayError(WindMillError windMillError, String str) {
                    Log.e(TAG, "插屏广告播放错误: " + windMillError.toString() + ", str: " + str);
                    isInterstitialAdLoading = false;

                    // 隐藏loading
                    hideLoading();
                }
            });

            isInterstitialAdLoading = true;
            //开始加载广告:load
            interstitialAd.loadAd();

            Log.d(TAG, "插屏广告初始化完成，开始加载");

        } catch (Exception e) {
            Log.e(TAG, "初始化插屏广告异常: " + e.getMessage());
            e.printStackTrace();
            isInterstitialAdLoading = false;
        }
    }

    /**
     * 显示插屏广告
     */
    private void showInterstitialAd() {
        // Shows the ad only when ready and clears isInterstitialAdLoaded after showing it.
        // Otherwise it shows a toast, and no close callback follows, so nothing is counted.
        try {
            Log.d(TAG, "准备显示插屏广告");

            if (interstitialAd != null && interstitialAd.isReady()) {
                Log.d(TAG, "显示已准备好的插屏广告");
                interstitialAd.show(getActivity(), new HashMap<String, Object>());
                isInterstitialAdLoaded = false;
            } else {
                Log.d(TAG, "插屏广告未准备好");
                Toast.makeText(getContext(), "广告未准备好", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e(TAG, "显示插屏广告异常: " + e.getMessage());
            e.printStackTrace();
            Toast.makeText(getContext(), "广告显示失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取最新的广告信息
     *
     * @param adType 广告类型
     * @return AdInfo 广告信息，如果没有则返回null
     */
    private AdInfo getLatestAdInfo(String adType) {
        // Only INTERSTITIAL has a stored AdInfo; every other key returns null.
        if ("INTERSTITIAL".equals(adType)) {
            return latestInterstitialAdInfo;
        }
        return null;
    }

    /**
     * 处理插屏广告收益
     */
    private void handleInterstitialAdReward() {
        // Repaints the interstitial counter from storage and disables the button at its max,
        // without changing the count. The revenue dialog needs a stored interstitial AdInfo;
        // without one only a completion toast appears and nothing is credited.
        try {
            Log.d(TAG, "处理插屏广告收益");

            // 更新插屏广告计数显示
            int interstitialCount = getCurrentAdCount("INTERSTITIAL");
            int interstitialTotal = Integer.parseInt(UserManager.getInstance(getContext()).getCpMax());
            Log.d(TAG, "获取到的插屏广告计数: " + interstitialCount);
            tvInterstitialCount.setText(interstitialCount + "/" + interstitialTotal);
            Log.d(TAG, "更新插屏广告计数显示: " + interstitialCount + "/" + interstitialTotal);

            if (interstitialCount >= interstitialTotal) {
                // 插屏广告观看完成，获得金币奖励
                Log.d(TAG, "插屏广告观看完成，获得金币奖励");
                btnShowInterstitial.setText("已完成");
                btnShowInterstitial.setEnabled(false);
                btnShowInterstitial.setAlpha(0.6f);
            }

            // 显示收益弹窗
            AdInfo adInfo = getLatestAdInfo("INTERSTITIAL");
            if (adInfo != null) {
                showAdSuccessDialog(adInfo);
            } else {
                Log.w(TAG, "未找到插屏广告信息，使用默认收益");
                Toast.makeText(getContext(), "观看广告完成！", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Log.e(TAG, "处理插屏广告收益异常: " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Default-locale date such as 2024-01-31 format, stored on each AdInfoBean as its day; the
     * next method adds the time of day.
     */
    private String getCurrentDate() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(new java.util.Date());
    }

    private String getCurrentDateHHMMSS() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault()).format(new java.util.Date());
    }

    /**
     * Reads sharing_ratio as a float from the user_data preferences, defaulting to 50. The revenue
     * paths in this class read the ratio from UserDataManager.getSharingRatio. getActivity must be
     * non-null.
     */
    private double getSharingRatioDouble() {
        android.content.SharedPreferences prefs = getActivity().getSharedPreferences("user_data", android.content.Context.MODE_PRIVATE);
        return prefs.getFloat("sharing_ratio", 50.0f);
    }

    /**
     * Maps the upper-case keys to display names. The match is case-sensitive, so a lower-case key
     * gets the unknown label.
     */
    private String getAdTypeName(String adType) {
        switch (adType) {
            case "BANNER":
                return "横幅广告";
            case "INTERSTITIAL":
                return "插屏广告";
            case "NATIVE":
                return "原生广告";
            case "REWARD":
                return "激励广告";
            default:
                return "未知广告";
        }
    }

    /**
     * 更新数据方法
     */
    private void updateData() {
        Log.d(TAG, "updateData called");
    }

    /**
     * 上报广告信息方法
     */
    private void uploadAdInfo(String adType, double eCPM) {
        // Sends the same report as saveAdInfo, but from a raw eCPM: money = eCPM × ratio ÷ 100000,
        // rounded down to two decimals, so eCPM 80 with ratio 50 gives 4000 ÷ 100000 = 0.04.
        // saveBean calls it with the unscaled eCPM, not the value divided by ten that it stores on
        // the bean.
        Log.d(TAG, "uploadAdInfo called - adType: " + adType + ", ecpm: " + eCPM);

        try {
            // 获取用户数据管理器
            UserDataManager userDataManager = new UserDataManager(getContext());

            // 计算金额：ecpm × sharing_ratio / 100000
            double sharingRatio = Double.parseDouble(userDataManager.getSharingRatio());
            double money = (eCPM * sharingRatio) / 100000.0;
            String moneyStr = String.valueOf(BigDecimal.valueOf(money).setScale(2, BigDecimal.ROUND_DOWN).doubleValue());

            // 获取广告类型代码
            String typeCode = getAdTypeCode(adType);

            // 获取OAID
            String oaid = getOAID();

            String channel = OutfitApplication.getAdChannel();

            String userId = "0";
            if (userDataManager.isLoggedIn()) {
                userId = userDataManager.getUserId();
            }

            Log.d(TAG, "广告上报参数: typeCode=" + typeCode +
                    ", money=" + moneyStr +
                    ", oaid=" + oaid +
                    ", sharingRatio=" + sharingRatio +
                    ", ecpm=" + eCPM);

            new UploadAdInfoApi()
                    .setPackagename(requireActivity().getPackageName())
                    .setApp_name(getString(R.string.app_name))
                    .setType(typeCode)
                    .setOaid(oaid)
                    .setChannel(channel)
                    .setMoney(moneyStr)
                    .setUser_id(userId)
                    .execute(new UploadAdInfoApi.UploadCallback() {
                        @Override
                        public void onSuccess(UploadAdInfoApi.Bean data) {
                            Log.d(TAG, "广告数据上报成功: " + data.getIsSuccess());
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            Log.e(TAG, "广告数据上报失败: " + e.getMessage());
                        }
                    });

        } catch (Exception e) {
            Log.e(TAG, "uploadAdInfo异常: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 显示Tips弹窗
     * 在Activity未finish时显示
     *
     * @param message 弹窗消息内容
     */
    private void showTipsDialog(String message) {
        // Returns without showing anything when the activity is missing or finishing. The dialog
        // is cancellable and its one button dismisses it; errors while building or showing it are
        // only logged.
        if (getActivity() == null || getActivity().isFinishing()) {
            Log.d(TAG, "Activity is finishing, skip showing dialog");
            return;
        }

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("广告收益")
                    .setMessage(message)
                    .setPositiveButton("确定", (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .setCancelable(true);

            AlertDialog dialog = builder.create();
            dialog.show();

            Log.d(TAG, "Showing revenue dialog: " + message);

        } catch (Exception e) {
            Log.e(TAG, "Error showing tips dialog: " + e.getMessage());
        }
    }

    /**
     * Accounting for rewarded and interstitial ads after close. It stamps the current time under
     * adType in ad_prefs and copies the AdInfo into an AdInfoBean, whose eCPM is divided by ten
     * and rounded down (eCPM 125 is stored as "12.5"). It then saves the bean, reports the
     * unscaled eCPM through uploadAdInfo, raises the interstitial counter for INTERSTITIAL, and
     * shows the revenue dialog. getActivity is dereferenced before any null check, so an activity
     * must be attached.
     */
    public void saveBean(AdInfo adInfo, String adType) {
        if (adInfo == null) {
            Log.e(TAG, "AdInfo is null, cannot save bean");
            return;
        }

        // 获取 SharedPreferences
        android.content.SharedPreferences adPrefs = getActivity().getSharedPreferences("ad_prefs", android.content.Context.MODE_PRIVATE);
        adPrefs.edit().putLong(adType, System.currentTimeMillis()).apply();  // 保存时间戳
        // 创建 AdInfoBean 对象
        AdInfoBean bean = new AdInfoBean();

        // 设置广告位ID
        bean.setPlacementId(adInfo.getPlacementId());

        // 设置网络广告位ID
        bean.setNetworkPlacementId(adInfo.getNetworkPlacementId());

        // 设置网络ID
        bean.setNetworkId(adInfo.getNetworkId());

        // 设置网络名称
        bean.setNetworkName(adInfo.getNetworkName());

        // 设置广告组ID
        bean.setGroupId(adInfo.getGroupId());

        // 设置广告类型
        bean.setAdType(adInfo.getAdType());

        // 设置AB测试组
        bean.setAbFlag(adInfo.getAbFlag());

        // 获取eCPM值（处理null情况）
        String eCpmString = adInfo.geteCPM();
        if (eCpmString == null || eCpmString.isEmpty()) {
            eCpmString = "0"; // 设置默认值
        }

        double eCPMValue = 0.0;
        try {
            eCPMValue = Double.valueOf(eCpmString);
            eCPMValue += (0);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Invalid eCPM value: " + eCpmString);
            eCPMValue = 0.0;
        }
        // new BigDecimal(double) takes the exact binary value, so truncating to two decimals can
        // land one cent below the decimal value expected.
        bean.setECPM(String.valueOf(new BigDecimal(eCPMValue / 10).setScale(2, BigDecimal.ROUND_DOWN).doubleValue()));
        Log.d(TAG, "updateData====> ecpm=" + Double.valueOf(bean.getECPM()));

        // 设置货币类型
        bean.setCurrency(adInfo.getCurrency());

        // 设置用户ID
        bean.setUserId(adInfo.getUserId());

        // 设置加载ID
        bean.setLoadId(adInfo.getLoadId());
        bean.setDate(getCurrentDate());
        bean.setTime(getCurrentDateHHMMSS()); // 保存到数据库
        bean.setUiType(adType);
        bean.save();
        updateData();

        // 上报广告数据到服务器
        uploadAdInfo(adType, eCPMValue);

        // 如果是插屏广告，需要更新计数
        if ("INTERSTITIAL".equals(adType)) {
            SharedPreferences welfarePrefs = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // Raises interstitial_ad_count in welfare_prefs directly, then hands the new value to
            // updateAdCount. That call stores it again through the manager when one exists and
            // repaints the counter against getCpMax.
            int currentCount = welfarePrefs.getInt("interstitial_ad_count", 0) + 1; // 增加一次
            welfarePrefs.edit().putInt("interstitial_ad_count", currentCount).apply();

            // 更新UI显示
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    updateAdCount(currentCount, "INTERSTITIAL");
                    Log.d(TAG, "插屏广告计数已更新: " + currentCount + "/" + Integer.parseInt(UserManager.getInstance(getContext()).getCpMax()));
                });
            }
        }

        // 在UI线程中显示收益弹窗
        if (getActivity() != null) {
            final double finalEcpm = eCPMValue;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 对于插屏广告，使用AdInfo显示收益弹窗
                        AdInfo latestAdInfo = latestInterstitialAdInfo;
                        // When latestInterstitialAdInfo is set, the dialog uses
                        // calculateRewardAmount. Otherwise the amount comes from this ad's eCPM:
                        // eCPM 300 with ratio 50 gives 0.15, shown as 0.15元. The money > 0 test
                        // uses the unrounded value, so 0.004 is credited through addRevenue even
                        // though it displays as 0.00.
                        if (latestAdInfo != null) {
                            showAdSuccessDialog(latestAdInfo);
                            Log.d(TAG, "插屏广告使用AdInfo显示收益弹窗");
                        } else {
                            // 根据eCPM计算并显示收益
                            double sharingRatio = Double.parseDouble(new UserDataManager(getContext()).getSharingRatio());
                            double money = (finalEcpm * sharingRatio) / 100000.0;
                            String moneyStr = String.format("%.2f", money);

                            // 使用底部弹窗显示收益
                            IncomeDiaFragment.newInstance(moneyStr + "元")
                                    .show(getActivity().getSupportFragmentManager(), "IncomeDiaFragment");

                            // 记录收益到数据管理器
                            if (money > 0) {
                                new UserDataManager(getContext()).addRevenue(money);
                            }
                            Log.d(TAG, "插屏广告显示收益弹窗，eCPM: " + finalEcpm + ", 收益: " + moneyStr);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error showing revenue dialog: " + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Removes the static balance listener registered in initManagers, then releases the banner
     * view and container, the native ad object, and the interstitial object, nulling each so later
     * callbacks find nothing to use.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // 移除余额更新监听器
        if (balanceUpdateListener != null) {
            UserDataManager.removeBalanceUpdateListener(balanceUpdateListener);
        }

        // 清理横幅广告资源
        destroyBannerAd();

        // 清理原生广告资源
        hideNativeAd();

        // 清理插屏广告资源
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }
}
