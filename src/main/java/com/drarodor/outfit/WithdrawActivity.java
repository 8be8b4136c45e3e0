/*
 * Shows the cash balance and seven fixed withdrawal amounts, and runs one withdrawal through the
 * backend and the WeChat transfer flow. Tapping an amount only selects it. The withdraw button
 * fetches a device id, posts the request, and hands the reply to WeChatTransferManager, whose
 * callbacks report success, an error, or a need for the user to confirm in WeChat. Later results
 * arrive as broadcasts caught by a receiver registered in onCreate, and from a poll of the
 * transfer state on the main thread. The balance lives in two stores, the UserDataManager money
 * string that the screen shows and a float in SharedPreferences, and several methods refresh them
 * from the backend.
 */
package com.drarodor.outfit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.drarodor.outfit.http.TransferReportApi;
import com.drarodor.outfit.utils.OaidHelper;
import com.drarodor.outfit.utils.UserManager;
import com.drarodor.outfit.utils.WeChatApiClient;
import com.drarodor.outfit.utils.WeChatTransferManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The receiver, the main-thread handler and the static balance listener are created in onCreate
 * and released in onDestroy. The isBalanceDeducted flag is read by deductSelectedAmountOnce and
 * handleTransferFinalFailure, so the broadcast success paths do not deduct twice and a refund only
 * follows a recorded deduction.
 */
public class WithdrawActivity extends Activity {
    private static final String TAG = "WithdrawActivity";
    /**
     * Preferences file and key for a float copy of the balance, written by the success, refund and
     * refresh paths and by setUserBalance. The label reads UserDataManager instead, which is why
     * most paths write both stores.
     */
    private static final String PREFS_NAME = "outfit_prefs";
    private static final String KEY_BALANCE = "user_balance";

    private TextView tvCashBalance;
    private TextView tvWithdrawTodayCoins;
    /**
     * Each amount has two views: the amount button, which selects it, and the count view beside
     * it, which shows the remaining count or a status. selectWithdrawAmount, resetAllButtonStates
     * and updateButtonText always style the two views together.
     */
    private TextView btnWithdraw030, btnWithdraw030Count;
    private TextView btnWithdraw050, btnWithdraw050Count;
    private TextView btnWithdraw100, btnWithdraw100Count;
    private TextView btnWithdraw200, btnWithdraw200Count;
    private TextView btnWithdraw500, btnWithdraw500Count;
    private TextView btnWithdraw1000, btnWithdraw1000Count;
    private TextView btnWithdraw2000, btnWithdraw2000Count;
    /**
     * Its enabled state also marks a request in flight. performWithdraw disables it,
     * resetWithdrawButton enables it again, and selectWithdrawAmount refuses to change the amount
     * while it is disabled.
     */
    private TextView btnImmediateWithdraw;
    private TextView tvWithdrawTip;

    /**
     * Amount in yuan used by the next withdrawal. Only the seven literals from initListeners and
     * selectDefaultAmount are assigned to it, so the float == tests in the unlock checks match,
     * and the conversion to cents gives whole numbers for these values.
     */
    private float selectedAmount = 0.30f;
    /**
     * Parsed copy of the displayed balance. updateBalanceInfo reloads it from UserDataManager, so
     * a direct change here is replaced on the next refresh unless the same value was also written
     * there.
     */
    private float currentBalance = 0.0f; // 当前余额
    /**
     * Source of the money and today-money strings that updateBalanceInfo shows. The refund,
     * refresh and deduction paths write the new balance here as a string.
     */
    private UserDataManager userDataManager;
    /**
     * Kept in a field so that onDestroy can unregister the same instance that
     * registerPaymentResultReceiver registered.
     */
    private BroadcastReceiver paymentResultReceiver;
    
    // 余额更新监听器
    private UserDataManager.BalanceUpdateListener balanceUpdateListener;
    
    // 转账结果查询相关
    private String currentTransferBillNo; // 当前转账单号
    /**
     * Bound to the main looper, so the poll task and its reschedules run on the UI thread and may
     * touch views. It is created in onCreate, so no poll can start before then.
     */
    private Handler queryHandler;
    /**
     * The poll task that is currently scheduled. Null means no poll is pending. scheduleNextQuery
     * posts whatever this field holds at that moment.
     */
    private Runnable queryRunnable;
    
    // 微信支付回调相关
    private boolean isWaitingForWeChatPayment = false; // 是否等待微信支付结果
    /**
     * Set by handleTransferSuccess and handleTransferCallbackSuccess, and cleared when a withdrawal
     * starts, on refund, on a non-OK WeChat result, and in onDestroy.
     */
    private boolean isBalanceDeducted = false; // 是否已经减扣过余额
    
    // 微信支付结果请求码
    private static final int WECHAT_PAY_REQUEST_CODE = 1001;
    
    // 用户信息
    private String currentUserId;
    /**
     * Device id from OaidHelper, or the ANDROID_ID fallback. performWeChatWithdraw saves it
     * together with currentUserId. reportTransferSuccess sends no report while either of the two
     * is null.
     */
    private String currentOaid;
    /**
     * Merchant bill number. It is set only when the backend reply needs user confirmation.
     * Otherwise reportTransferSuccess sends an empty string in its place.
     */
    private String currentOutBillNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);

        // Created before updateBalanceInfo and before the listener, because both read it.
        userDataManager = new UserDataManager(this);
        // The view fields must be bound here, before initListeners and any refresh dereferences
        // them.
        initViews();
        initListeners();
        updateBalanceInfo();
        // The receiver is registered for the whole life of the activity, not only while it is in
        // the foreground. It is unregistered in onDestroy.
        registerPaymentResultReceiver();
        queryHandler = new Handler(Looper.getMainLooper());
        // Sets enabled state, alpha and colours for each amount. selectDefaultAmount then calls
        // resetAllButtonStates, which sets the text colour of every amount button to text_primary
        // and keeps the enabled state and alpha set here.
        updateWithdrawButtonsText(); // 更新按钮文本（包含提现次数）
        
        // 重置微信支付状态
        isWaitingForWeChatPayment = false;
        
        // 默认选中第一个可用额度
        selectDefaultAmount();
        
        // 注册余额更新监听器
        balanceUpdateListener = new UserDataManager.BalanceUpdateListener() {
            @Override
            public void onBalanceUpdated(String newBalance) {
                // 在主线程中更新UI
                runOnUiThread(() -> {
                    // The listener is registered through a static method and may be called from
                    // any thread, so the refresh is posted to the UI thread.
                    Log.d(TAG, "收到余额更新通知，更新UI显示");
                    updateBalanceInfo();
                });
            }
        };
        // Removed in onDestroy with this same object, which is why the listener is kept in a field
        // and not passed as a fresh lambda.
        UserDataManager.addBalanceUpdateListener(balanceUpdateListener);
    }

    private void initViews() {
        tvCashBalance = findViewById(R.id.tv_cash_balance);
        tvWithdrawTodayCoins = findViewById(R.id.tv_withdraw_today_coins);
        btnWithdraw030 = findViewById(R.id.btn_withdraw_030);
        btnWithdraw030Count = findViewById(R.id.btn_withdraw_030_count);
        btnWithdraw050 = findViewById(R.id.btn_withdraw_050);
        btnWithdraw050Count = findViewById(R.id.btn_withdraw_050_count);
        btnWithdraw100 = findViewById(R.id.btn_withdraw_100);
        btnWithdraw100Count = findViewById(R.id.btn_withdraw_100_count);
        btnWithdraw200 = findViewById(R.id.btn_withdraw_200);
        btnWithdraw200Count = findViewById(R.id.btn_withdraw_200_count);
        btnWithdraw500 = findViewById(R.id.btn_withdraw_500);
        btnWithdraw500Count = findViewById(R.id.btn_withdraw_500_count);
        btnWithdraw1000 = findViewById(R.id.btn_withdraw_1000);
        btnWithdraw1000Count = findViewById(R.id.btn_withdraw_1000_count);
        btnWithdraw2000 = findViewById(R.id.btn_withdraw_2000);
        btnWithdraw2000Count = findViewById(R.id.btn_withdraw_2000_count);
        btnImmediateWithdraw = findViewById(R.id.btn_immediate_withdraw);
        tvWithdrawTip = findViewById(R.id.tv_withdraw_tip);
    }

    private void initListeners() {
        // Each button passes a literal that is also compared with == in isWithdrawAmountUnlocked
        // and getNextUnlockRequirement. A new amount needs the same literal in every one of those
        // places.
        btnWithdraw030.setOnClickListener(v -> selectWithdrawAmount(0.30f));
        btnWithdraw050.setOnClickListener(v -> selectWithdrawAmount(0.50f));
        btnWithdraw100.setOnClickListener(v -> selectWithdrawAmount(1.00f));
        btnWithdraw200.setOnClickListener(v -> selectWithdrawAmount(2.00f));
        btnWithdraw500.setOnClickListener(v -> selectWithdrawAmount(5.00f));
        btnWithdraw1000.setOnClickListener(v -> selectWithdrawAmount(10.00f));
        btnWithdraw2000.setOnClickListener(v -> selectWithdrawAmount(20.00f));
        // Only starts a withdrawal for the amount already selected. All checks on balance, count
        // and login happen inside performWithdraw.
        btnImmediateWithdraw.setOnClickListener(v -> performWithdraw());
    }

    private void updateBalanceInfo() {
        // A missing money string counts as zero, so the label shows 0.00 and not an error.
        String moneyStr = userDataManager.getMoney();
        if (moneyStr == null) moneyStr = "0.0";
        
        try {
            // A value that cannot be parsed also gives 0, which makes performWithdraw refuse any
            // amount as beyond the balance.
            currentBalance = Float.parseFloat(moneyStr);
        } catch (NumberFormatException e) {
            currentBalance = 0.0f;
        }
        
        // Two decimals, formatted in the default locale. For example, a stored "12.5" shows as
        // 12.50.
        tvCashBalance.setText(String.format("%.2f", currentBalance));
        
        // The today figure is skipped when the layout has no such view. Its parse failure shows
        // 0.00, the same as a missing value.
        if (tvWithdrawTodayCoins != null) {
            String todayMoneyStr = userDataManager.getTodayMoney();
            if (todayMoneyStr == null) todayMoneyStr = "0.0";
            
            try {
                float todayMoney = Float.parseFloat(todayMoneyStr);
                tvWithdrawTodayCoins.setText(String.format("%.2f", todayMoney));
            } catch (NumberFormatException e) {
                tvWithdrawTodayCoins.setText("0.00");
            }
        }
    }
    
    /**
     * 更新余额UI显示
     * 供外部调用，用于更新余额显示
     */
    public void updateBalanceUI() {
        // Refreshes the balance and the amount buttons from local stores only, with no network
        // call, and then shows a toast. It touches views, so callers must be on the main thread.
        Log.d(TAG, "更新余额UI显示");
        updateBalanceInfo();
        updateWithdrawButtonsText(); // 更新按钮文本和提现次数
        showToast("余额已更新");
    }
    
    /**
     * 记录提现成功
     * 供外部调用，用于记录提现成功并更新UI
     */
    public void recordWithdrawSuccess() {
        // Only redraws the amount buttons from the counts UserManager already holds. It stores
        // nothing itself.
        updateWithdrawButtonsText(); // 更新按钮文本和提现次数
    }

    private void selectWithdrawAmount(float amount) {
        // 提现请求进行中不换档位，请求和之后的扣款都用已校验的金额
        if (!btnImmediateWithdraw.isEnabled()) {
            return;
        }
        // 检查提现额度是否解锁
        if (!isWithdrawAmountUnlocked(amount)) {
            // A locked amount leaves the selection and the highlight unchanged. The toast names
            // the earlier amount that must be used up first.
            showToast(getNextUnlockRequirement(amount));
            return;
        }
        
        // Stored before the restyle, so a locked or in-flight click never reaches here and the
        // previous selection stays valid.
        selectedAmount = amount;
        // Clears every highlight first, so exactly one pair of views is highlighted after a valid
        // selection.
        resetAllButtonStates();
        
        TextView selectedButton = null;
        TextView selectedCountButton = null;
        
        // Converts yuan to cents by truncation. For example, 0.30f times 100 gives a float just
        // above 30, which truncates to 30. An amount outside the seven leaves both views null, and
        // nothing is highlighted.
        switch ((int)(amount * 100)) {
            case 30:
                selectedButton = btnWithdraw030;
                selectedCountButton = btnWithdraw030Count;
                break;
            case 50:
                selectedButton = btnWithdraw050;
                selectedCountButton = btnWithdraw050Count;
                break;
            case 100:
                selectedButton = btnWithdraw100;
                selectedCountButton = btnWithdraw100Count;
                break;
            case 200:
                selectedButton = btnWithdraw200;
                selectedCountButton = btnWithdraw200Count;
                break;
            case 500:
                selectedButton = btnWithdraw500;
                selectedCountButton = btnWithdraw500Count;
                break;
            case 1000:
                selectedButton = btnWithdraw1000;
                selectedCountButton = btnWithdraw1000Count;
                break;
            case 2000:
                selectedButton = btnWithdraw2000;
                selectedCountButton = btnWithdraw2000Count;
                break;
        }
        
        // These null checks only matter for an unlisted amount, since every listed case assigns
        // both views.
        if (selectedButton != null) {
            selectedButton.setBackgroundResource(R.drawable.withdraw_button_clicked);
            selectedButton.setTextColor(getResources().getColor(R.color.white));
        }
        
        if (selectedCountButton != null) {
            selectedCountButton.setBackgroundResource(R.drawable.withdraw_count_selected);
            selectedCountButton.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private void resetAllButtonStates() {
        // Both arrays list the amounts in the same order as the layout fields, and every entry is
        // restyled, whether or not it is enabled.
        TextView[] allButtons = {
            btnWithdraw030, btnWithdraw050, btnWithdraw100, btnWithdraw200,
            btnWithdraw500, btnWithdraw1000, btnWithdraw2000
        };
        
        TextView[] allCountButtons = {
            btnWithdraw030Count, btnWithdraw050Count, btnWithdraw100Count, btnWithdraw200Count,
            btnWithdraw500Count, btnWithdraw1000Count, btnWithdraw2000Count
        };
        
        for (TextView button : allButtons) {
            button.setBackgroundResource(R.drawable.withdraw_button_unclicked);
            button.setTextColor(getResources().getColor(R.color.text_primary));
        }
        
        for (TextView button : allCountButtons) {
            button.setBackgroundResource(R.drawable.withdraw_count_normal);
            button.setTextColor(getResources().getColor(R.color.text_primary));
        }
    }
    
    /**
     * 默认选中第一个可用额度
     */
    private void selectDefaultAmount() {
        // The order follows the unlock chain. The first amount with a count above zero has a zero
        // count before it, so when logged in it is unlocked and the selection succeeds. For
        // example, with apply3 at 0 and apply5 at 2, the loop skips 0.30 and selects 0.50.
        float[] amounts = {0.30f, 0.50f, 1.00f, 2.00f, 5.00f, 10.00f, 20.00f};
        
        for (float amount : amounts) {
            int remainingCount = getRemainingWithdrawCount(amount);
            if (remainingCount > 0) {
                selectWithdrawAmount(amount);
                Log.d(TAG, "默认选中金额: " + amount + "元，剩余次数: " + remainingCount);
                return;
            }
        }
        
        // 如果所有金额都已完成，默认选中第一个
        selectWithdrawAmount(0.30f);
        // Reached when no count is above zero. 0.30f is always unlocked, so it is still
        // highlighted, but performWithdraw will refuse it because no count remains.
        Log.d(TAG, "所有金额今日提现次数已用完，默认选中0.3元");
    }
    
    /**
     * 获取指定额度的剩余提现次数
     */
    private int getRemainingWithdrawCount(float amount) {
        // The UserManager field for each amount is fixed only by this switch.
        // isWithdrawAmountUnlocked and getNextUnlockRequirement repeat the same pairing, so a
        // change to the mapping must be made in all three places.
        UserManager userManager = UserManager.getInstance(this);
        
        switch ((int) (amount * 100)) {
            case 30: return userManager.getApply3(); // 0.30元对应apply3
            case 50: return userManager.getApply5(); // 0.50元对应apply5
            case 100: return userManager.getApply1(); // 1.00元对应apply1
            case 200: return userManager.getApply2(); // 2.00元对应apply2
            case 500: return userManager.getApply50(); // 5.00元对应apply50
            case 1000: return userManager.getApply100(); // 10.00元对应apply100
            case 2000: return userManager.getApply200(); // 20.00元对应apply200
            // An unknown amount reports zero, so performWithdraw and updateButtonText treat it as
            // used up.
            default: return 0;
        }
    }
    
    /**
     * 检查提现额度是否解锁
     */
    private boolean isWithdrawAmountUnlocked(float amount) {
        UserManager userManager = UserManager.getInstance(this);
        
        // When logged out, every amount is selectable. performWithdraw still refuses later without
        // a user id.
        if (!userManager.isLoggedIn()) {
            return true; // 未登录时允许选择
        }
        
        // 0.30元默认解锁
        if (amount == 0.30f) {
            return true;
        }
        
        // 检查前一个额度是否完成
        if (amount == 0.50f) {
            // Each amount opens once the previous amount's remaining count reaches zero. For
            // example, apply3 of 1 keeps 0.50 locked, and apply3 of 0 unlocks it.
            return userManager.getApply3() == 0; // 0.3元提现完成后解锁
        }
        if (amount == 1.00f) {
            return userManager.getApply5() == 0; // 0.5元提现完成后解锁
        }
        if (amount == 2.00f) {
            return userManager.getApply1() == 0; // 1元提现完成后解锁
        }
        if (amount == 5.00f) {
            return userManager.getApply2() == 0; // 2元提现完成后解锁
        }
        if (amount == 10.00f) {
            return userManager.getApply50() == 0; // 5元提现完成后解锁
        }
        if (amount == 20.00f) {
            return userManager.getApply100() == 0; // 10元提现完成后解锁
        }
        
        // Any other amount counts as locked.
        return false;
    }
    
    /**
     * 获取下一个解锁要求的提示信息
     */
    private String getNextUnlockRequirement(float amount) {
        UserManager userManager = UserManager.getInstance(this);
        
        if (amount == 0.50f) {
            // The text ends with the previous amount's remaining count and the unit for times. For
            // example, apply3 of 2 asks for two more 0.3 withdrawals.
            return "需要先完成0.3元提现" + userManager.getApply3() + "次";
        }
        if (amount == 1.00f) {
            return "需要先完成0.5元提现" + userManager.getApply5() + "次";
        }
        if (amount == 2.00f) {
            return "需要先完成1元提现" + userManager.getApply1() + "次";
        }
        if (amount == 5.00f) {
            return "需要先完成2元提现" + userManager.getApply2() + "次";
        }
        if (amount == 10.00f) {
            return "需要先完成5元提现" + userManager.getApply50() + "次";
        }
        if (amount == 20.00f) {
            return "需要先完成10元提现" + userManager.getApply100() + "次";
        }
        
        // Returned for 0.30 and for unlisted amounts. selectWithdrawAmount never shows it for
        // 0.30, because that amount is always unlocked.
        return "";
    }

    private void updateWithdrawButtonsText() {
        // Called at creation, from updateBalanceUI and recordWithdrawSuccess, and after each login
        // refresh, so the counts always come from the latest data saved in UserManager.
        updateButtonText(btnWithdraw030, btnWithdraw030Count, 0.30f);
        updateButtonText(btnWithdraw050, btnWithdraw050Count, 0.50f);
        updateButtonText(btnWithdraw100, btnWithdraw100Count, 1.00f);
        updateButtonText(btnWithdraw200, btnWithdraw200Count, 2.00f);
        updateButtonText(btnWithdraw500, btnWithdraw500Count, 5.00f);
        updateButtonText(btnWithdraw1000, btnWithdraw1000Count, 10.00f);
        updateButtonText(btnWithdraw2000, btnWithdraw2000Count, 20.00f);
    }
    
    private void updateButtonText(TextView button, TextView countButton, float amount) {
        // Three outcomes. A locked amount shows the pending-unlock text at alpha 0.5. An unlocked
        // amount with a count above zero shows the count and is enabled. An unlocked amount with
        // zero or fewer left shows done at alpha 0.6.
        boolean isUnlocked = isWithdrawAmountUnlocked(amount);
        int remainingCount = getRemainingWithdrawCount(amount);
        
        // 更新金额按钮
        button.setText(String.format("%.2f元", amount));
        
        // Disabled views receive no clicks, so a locked or finished amount cannot call
        // selectWithdrawAmount. Its own unlock check only covers the enabled case.
        if (isUnlocked) {
            if (remainingCount > 0) {
                // 可提现状态
                countButton.setText(String.format("%d次", remainingCount));
                button.setEnabled(true);
                countButton.setEnabled(true);
                button.setAlpha(1.0f);
                countButton.setAlpha(1.0f);
                button.setTextColor(getResources().getColor(android.R.color.black));
                countButton.setTextColor(getResources().getColor(android.R.color.white));
            } else {
                // 今日已完成
                countButton.setText("已完成");
                button.setEnabled(false);
                countButton.setEnabled(false);
                button.setAlpha(0.6f);
                countButton.setAlpha(0.6f);
                button.setTextColor(getResources().getColor(android.R.color.darker_gray));
                countButton.setTextColor(getResources().getColor(android.R.color.darker_gray));
            }
        } else {
            // 不可选择
            countButton.setText("待解锁");
            button.setEnabled(false);
            countButton.setEnabled(false);
            button.setAlpha(0.5f);
            countButton.setAlpha(0.5f);
            button.setTextColor(getResources().getColor(android.R.color.darker_gray));
            countButton.setTextColor(getResources().getColor(android.R.color.darker_gray));
        }
    }

    private void performWithdraw() {
        // Compared against the value last parsed into currentBalance. For example, a balance of
        // 0.25 with 0.30 selected is refused before any network call.
        if (currentBalance < selectedAmount) {
            showToast("余额不足，无法提现");
            return;
        }

        // Checked again here because the selection can be the 0.30 fallback with no count left, or
        // the counts may have changed since the amount was chosen.
        int remainingCount = getRemainingWithdrawCount(selectedAmount);
        if (remainingCount <= 0) {
            showToast("今日该金额提现次数已用完");
            return;
        }

        // The user id comes from UserManager at click time and is passed on, so later steps do not
        // read it again.
        String userId = UserManager.getInstance(this).getUserId();
        if (userId == null || userId.isEmpty()) {
            showToast("请先登录账号");
            return;
        }

        // 更新按钮状态
        btnImmediateWithdraw.setText("提现中...");
        // From here on, every failure path calls resetWithdrawButton, which re-enables the button
        // and amount selection.
        btnImmediateWithdraw.setEnabled(false);

        // 获取OAID
        OaidHelper.getOaid(this, new OaidHelper.OaidCallback() {
            @Override
            public void onSuccess(String oaid) {
                performWeChatWithdraw(userId, oaid);
            }

            @Override
            public void onFailure(String error) {
                // OAID获取失败时使用Android ID作为备用
                String androidId = android.provider.Settings.Secure.getString(
                    WithdrawActivity.this.getContentResolver(), 
                    android.provider.Settings.Secure.ANDROID_ID
                );
                // The ANDROID_ID secure setting stands in for the OAID, so the request still
                // carries a device id.
                performWeChatWithdraw(userId, androidId);
            }
        });
    }
    
    /**
     * 执行微信提现
     * 调用payment/wechat_apply接口
     */
    private void performWeChatWithdraw(String userId, String oaid) {
        // 保存用户信息用于后续上报
        currentUserId = userId;
        // Saved for reportTransferSuccess, which runs later from the transfer callbacks and
        // broadcasts when these arguments are no longer in scope.
        currentOaid = oaid;
        
        // 设置微信支付状态
        isWaitingForWeChatPayment = true;
        isBalanceDeducted = false; // 新的提现尚未减扣
        
        // 获取包名
        String packageName = getPackageName();
        
        // 验证转账参数
        int money = (int) (selectedAmount * 100); // 转换为分
        // Money is in cents. For example, 0.30 yuan gives 30. A null result means the parameters
        // passed, and any other value is the message shown to the user.
        String validationError = WeChatTransferManager.validateTransferParams(userId, money, oaid, packageName);
        // On a validation failure nothing is sent, and the button and the waiting flag return to
        // idle.
        if (validationError != null) {
            showToast(validationError);
            resetWithdrawButton();
            isWaitingForWeChatPayment = false;
            return;
        }
        
        // 使用AsyncTask进行网络请求
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                HttpURLConnection connection = null;
                try {
                    String apiUrl = "https://backend.example/api/payment/wechat_apply";
                    
                    URL url = new URL(apiUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    // A form-encoded POST, run on the AsyncTask background thread, with 10-second
                    // connect and read timeouts.
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);

                    // 构建请求参数
                    int money = (int) (selectedAmount * 100); // 转换为分
                    String packageName = getPackageName();
                    // Sent with every request. These fixed values are URL-encoded like the other
                    // text fields, while money goes as a plain integer.
                    String transferSceneId = "1000"; // 固定值
                    String userRecvPerception = "现金奖励"; // 固定值
                    String transferRemark = "应用提现"; // 固定值
                    
                    // For example, user u1 withdrawing 0.30 gives a body starting
                    // "user_id=u1&money=30&oaid=". The remaining fields follow in the same
                    // key=value form.
                    String postData = "user_id=" + URLEncoder.encode(userId, "UTF-8") +
                                    "&money=" + money +
                                    "&oaid=" + URLEncoder.encode(oaid, "UTF-8") +
                                    "&packagename=" + URLEncoder.encode(packageName, "UTF-8") +
                                    "&transfer_scene_id=" + URLEncoder.encode(transferSceneId, "UTF-8") +
                                    "&user_recv_perception=" + URLEncoder.encode(userRecvPerception, "UTF-8") +
                                    "&transfer_remark=" + URLEncoder.encode(transferRemark, "UTF-8");

                    Log.d(TAG, "提现请求参数: " + postData);

                    // The stream is closed by try-with-resources before the response code is read,
                    // which completes the request body.
                    try (OutputStream os = connection.getOutputStream()) {
                        os.write(postData.getBytes("UTF-8"));
                        os.flush();
                    }

                    int responseCode = connection.getResponseCode();
                    Log.d(TAG, "提现接口响应码: " + responseCode);

                    StringBuilder response = new StringBuilder();
                    // For a status of 400 or more, HttpURLConnection.getInputStream throws an
                    // IOException. Server errors therefore end in the catch as an ERROR: result
                    // instead of being parsed.
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // Lines are joined without separators, which does not matter for a
                            // JSON reply.
                            response.append(line);
                        }
                    }

                    String responseStr = response.toString();
                    Log.d(TAG, "提现接口响应: " + responseStr);
                    return responseStr;

                } catch (Exception e) {
                    Log.e(TAG, "提现请求失败", e);
                    // The ERROR: prefix is how onPostExecute tells a failure from a reply. A null
                    // exception message gives "ERROR:null".
                    return "ERROR:" + e.getMessage();
                } finally {
                    if (connection != null) {
                        // Runs on both the success and the failure path, so the connection is
                        // released either way.
                        connection.disconnect();
                    }
                }
            }

            @Override
            protected void onPostExecute(String response) {
                // onPostExecute runs on the main thread. substring(6) drops the six-character
                // ERROR: prefix before showing the text.
                if (response.startsWith("ERROR:")) {
                    String errorMsg = response.substring(6);
                    showToast("提现失败: " + errorMsg);
                    resetWithdrawButton();
                } else {
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        // A reply without an integer code throws here, and the catch below turns
                        // that into a toast and a reset.
                        int code = responseObj.getInt("code");
                        // Only code 1 counts as accepted. Any other code shows the server's msg,
                        // or a default text when msg is absent.
                        if (code == 1) {
                            // 成功发起提现，安排15秒后请求wechat_login/index更新余额
                            scheduleBalanceUpdate();
                            
                            // 使用统一的微信打款管理器处理响应
                            WeChatTransferManager.handleTransferResponse(WithdrawActivity.this, responseObj, new WeChatTransferManager.TransferCallback() {
                                // The 15-second balance refresh is already scheduled above, so it
                                // runs whichever of the three callbacks the manager invokes.
                                @Override
                                public void onSuccess(String transferBillNo, String message) {
                                    // The success path deducts locally, reports to the server,
                                    // starts polling and then finishes the activity.
                                    handleWeChatTransferSuccess(transferBillNo, message);
                                }
                                
                                @Override
                                public void onError(String error) {
                                    // No balance change on error. The button is re-enabled so the
                                    // user can try again.
                                    resetWithdrawButton();
                                    showToast("转账失败: " + error);
                                }
                                
                                @Override
                                public void onUserConfirmRequired(String packageInfo) {
                                    // Saved so that later callback broadcasts can be matched
                                    // against currentTransferBillNo, and so reports carry the
                                    // merchant bill number.
                                    currentTransferBillNo = responseObj.optJSONObject("data").optString("transfer_bill_no");
                                    currentOutBillNo = responseObj.optJSONObject("data").optString("out_bill_no");
                                    // The button is re-enabled before WeChat opens, because the
                                    // outcome arrives later through broadcasts or
                                    // onActivityResult, not through this task.
                                    resetWithdrawButton();
                                    WeChatTransferManager.launchWeChatConfirmPage(WithdrawActivity.this, packageInfo);
                                }
                            });
                        } else {
                            // When msg is absent, a generic failure text is shown.
                            String errorMsg = responseObj.optString("msg", "提现失败");
                            showToast(errorMsg);
                            resetWithdrawButton();
                        }
                    } catch (Exception e) {
                        // Covers malformed JSON and errors thrown while the manager handles the
                        // reply. Both show the exception message and reset the button.
                        Log.e(TAG, "解析提现响应失败", e);
                        showToast("提现异常: " + e.getMessage());
                        resetWithdrawButton();
                    }
                }
            }
        }.execute();
    }
    
    /**
     * 安排余额更新
     * 15秒后请求wechat_login/index接口
     */
    private void scheduleBalanceUpdate() {
        // A Handler created with no argument uses the calling thread's looper. The only caller
        // here is onPostExecute on the main thread. The post is not removed in onDestroy, so it
        // can run after the activity has finished.
        Log.d(TAG, "安排15秒后请求wechat_login/index更新余额");
        
        // 使用Handler延迟执行
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs once, 15 seconds after the request was accepted.
                updateBalanceAfterWithdraw();
            }
        }, 15000); // 15秒延迟
    }
    
    /**
     * 提现成功后更新余额
     * 调用wechat_login/index接口更新余额，但不处理其他数据
     */
    private void updateBalanceAfterWithdraw() {
        // Fetches the balance with a second POST and writes it to currentBalance, the preferences
        // float and UserDataManager.
        Log.d(TAG, "开始调用wechat_login/index接口更新余额");
        
        // 使用AsyncTask进行网络请求
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    // 获取用户ID（作为openid提交）
                    UserManager userManager = UserManager.getInstance(WithdrawActivity.this);
                    // The user id is sent as the openid. updateBalanceFromLoginAPI sends
                    // UserManager.getOpenId through WeChatApiClient instead.
                    String userId = userManager.getUserId();
                    
                    if (TextUtils.isEmpty(userId)) {
                        // Uses the same ERROR: prefix as the other tasks, so onPostExecute only
                        // logs it.
                        return "ERROR:用户ID为空";
                    }
                    
                    // 构建URL和参数
                    String apiUrl = "https://backend.example/api/wechat_login/index";
                    URL url = new URL(apiUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // Same form-encoded POST and timeouts as the withdrawal request.
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    
                    // 构建请求参数
                    String packageName = getPackageName();
                    // Two fields. For example, openid=u1 and packagename set to this app's package
                    // name.
                    String postData = "openid=" + URLEncoder.encode(userId, "UTF-8") +
                                    "&packagename=" + URLEncoder.encode(packageName, "UTF-8");
                    
                    // 发送请求
                    OutputStream os = connection.getOutputStream();
                    os.write(postData.getBytes("UTF-8"));
                    os.flush();
                    os.close();
                    
                    // 获取响应
                    int responseCode = connection.getResponseCode();
                    // A status of 400 or more throws here and ends in the catch as an ERROR:
                    // result.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    reader.close();
                    
                    String responseStr = response.toString();
                    Log.d(TAG, "wechat_login/index接口返回: " + responseStr);
                    return responseStr;
                    
                } catch (Exception e) {
                    Log.e(TAG, "更新余额请求失败", e);
                    return "ERROR:" + e.getMessage();
                }
            }
            
            @Override
            protected void onPostExecute(String result) {
                // Failures are only logged, because this refresh runs in the background after the
                // user has moved on.
                if (result.startsWith("ERROR:")) {
                    Log.e(TAG, "更新余额失败: " + result);
                    // 不显示错误提示
                    return;
                }
                
                try {
                    JSONObject responseObj = new JSONObject(result);
                    // Only code 1 with a data object changes any state. Other codes are logged
                    // with the server's msg.
                    if (responseObj.getInt("code") == 1) {
                        // 获取余额信息
                        JSONObject data = responseObj.optJSONObject("data");
                        if (data != null) {
                            // The backend sends the balance as money. A missing or non-numeric
                            // value keeps currentBalance.
                            float balance = (float) data.optDouble("money", currentBalance);
                            
                            // 更新本地余额
                            currentBalance = balance;
                            
                            // 更新SharedPreferences中的余额
                            SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                            // Written before UserDataManager. Both stores end up with the same
                            // figure, rounded to two decimals in the string.
                            prefs.edit().putFloat(KEY_BALANCE, currentBalance).apply();
                            // updateBalanceInfo reads UserDataManager, so the fetched balance goes
                            // there too.
                            userDataManager.updateBalance(String.format(Locale.US, "%.2f", currentBalance));
                            
                            // 更新UI显示（只更新余额相关信息）
                            if (!isFinishing()) {
                                // The delayed post can arrive after finish(). The stores are still
                                // updated then, and only the view refresh is skipped.
                                updateBalanceInfo();
                            }
                            
                            Log.d(TAG, "余额已更新: " + currentBalance);
                        }
                    } else {
                        Log.e(TAG, "更新余额失败，接口返回错误: " + responseObj.optString("msg"));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "解析更新余额响应失败", e);
                }
            }
        }.execute();
    }
    
    /**
     * 处理微信打款成功
     */
    private void handleWeChatTransferSuccess(String transferBillNo, String message) {
        // Records the bill number, lowers currentBalance by selectedAmount and writes that to the
        // preferences float. It then reports to the server, starts polling and finishes the
        // activity.
        try {
            // 保存转账单号用于后续查询和上报
            currentTransferBillNo = transferBillNo;
            
            // 减扣余额（转账单发起成功后立即减扣）
            currentBalance -= selectedAmount;
            
            // 更新SharedPreferences中的余额
            SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            // updateBalanceInfo, called next, reloads currentBalance and the label from
            // UserDataManager, which this method does not write.
            prefs.edit().putFloat(KEY_BALANCE, currentBalance).apply();
            
            // 更新UI显示
            updateBalanceInfo();
            
            // 重置按钮状态
            resetWithdrawButton();
            
            // 上报转账成功信息到服务器
            reportTransferSuccess(transferBillNo);
            
            // 开始轮询查询转账结果
            startTransferResultQuery(transferBillNo);
            
            // 直接返回上一页面
            finish();
            
        } catch (Exception e) {
            // Only the toast and the button reset run here. A deduction made before the exception
            // stays in place.
            Log.e(TAG, "处理转账成功响应失败", e);
            showToast("提现处理异常: " + e.getMessage());
            resetWithdrawButton();
        }
    }
    
    
    /**
     * 重置提现按钮状态
     */
    private void resetWithdrawButton() {
        // Restores the idle label and re-enables the button, which also lets selectWithdrawAmount
        // change the amount again.
        btnImmediateWithdraw.setText("立即提现");
        btnImmediateWithdraw.setEnabled(true);
    }
    
    /**
     * 显示Toast消息
     */
    private void showToast(String message) {
        // Short toast. Callers in this class run on the main thread: click handlers,
        // onPostExecute, broadcasts and main-looper posts.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * 上报转账成功信息
     */
    private void reportTransferSuccess(String transferBillNo) {
        // Both values are set only by performWeChatWithdraw, so a success broadcast that arrives
        // before any withdrawal in this activity is not reported.
        if (currentUserId == null || currentOaid == null) {
            Log.w(TAG, "用户ID或OAID为空，无法上报转账成功");
            return;
        }
        
        Log.d(TAG, "开始上报转账成功: transferBillNo=" + transferBillNo + 
              ", userId=" + currentUserId + ", amount=" + selectedAmount);
        
        // 使用TransferReportApi上报转账成功信息
        new TransferReportApi()
            .setUserId(currentUserId)           // user_id
            .setTransferBillNo(transferBillNo)  // transfer_bill_no
            .setOutBillNo(currentOutBillNo != null ? currentOutBillNo : "") // out_bill_no
            .setAmount(String.valueOf((int) (selectedAmount * 100))) // amount（分）
            .setOaid(currentOaid)               // oaid
            .setPackageName(getPackageName())   // packagename
            .execute(new TransferReportApi.ReportCallback() {
                @Override
                public void onSuccess(TransferReportApi.ReportResult result) {
                    // Both report outcomes are only logged. No retry and no state change follow.
                    Log.d(TAG, "转账成功上报完成: " + result.getMsg());
                }
                
                @Override
                public void onFailure(Throwable e) {
                    Log.e(TAG, "转账成功上报失败: " + e.getMessage());
                }
            });
    }
    
    /**
     * 更新用户余额
     */
    public static void setUserBalance(Activity activity, float balance) {
        // Writes only the preferences float. UserDataManager and the label are not touched, so the
        // screen keeps its old figure until a refresh writes that store.
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        prefs.edit().putFloat(KEY_BALANCE, balance).apply();
    }

    public static float getUserBalance(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Returns 0.0f when the key has never been written.
        return prefs.getFloat(KEY_BALANCE, 0.0f);
    }

    /**
     * 注册微信支付结果广播接收器
     */
    private void registerPaymentResultReceiver() {
        // Dispatches three actions to their handlers. onReceive runs on the main thread, so the
        // handlers may update views and show dialogs directly.
        paymentResultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                
                // A transfer result. success=true leads to deduction and a report. Anything else
                // goes to handleTransferFailure with the error code.
                if ("com.drarodor.outfit.WECHAT_TRANSFER_RESULT".equals(action)) {
                    // 处理微信转账结果
                    boolean success = intent.getBooleanExtra("success", false);
                    String message = intent.getStringExtra("message");
                    String extraInfo = intent.getStringExtra("extraInfo");
                    // The default of -1 selects the error branch in handleTransferFailure when the
                    // extra is missing.
                    int errorCode = intent.getIntExtra("errorCode", -1);
                    
                    Log.d(TAG, "收到微信转账结果: success=" + success + 
                          ", message=" + message + ", extraInfo=" + extraInfo + 
                          ", errorCode=" + errorCode);
                    
                    if (success) {
                        handleTransferSuccess(message);
                    } else {
                        handleTransferFailure(message, errorCode);
                    }
                } else if ("com.drarodor.outfit.WECHAT_TRANSFER_CALLBACK".equals(action)) {
                    // 处理微信转账回调通知
                    boolean success = intent.getBooleanExtra("success", false);
                    // A callback carries the transfer bill number. Both callback handlers ignore
                    // it unless it equals currentTransferBillNo.
                    String transferBillNo = intent.getStringExtra("transfer_bill_no");
                    String outBillNo = intent.getStringExtra("out_bill_no");
                    String message = intent.getStringExtra("message");
                    String failReason = intent.getStringExtra("fail_reason");
                    
                    Log.d(TAG, "收到微信转账回调通知: success=" + success + 
                          ", transferBillNo=" + transferBillNo + 
                          ", outBillNo=" + outBillNo + 
                          ", message=" + message);
                    
                    if (success) {
                        handleTransferCallbackSuccess(transferBillNo, outBillNo, message);
                    } else {
                        handleTransferCallbackFailure(transferBillNo, outBillNo, failReason);
                    }
                } else if ("com.drarodor.outfit.WECHAT_PAYMENT_RESULT".equals(action)) {
                    // 处理微信支付结果
                    boolean success = intent.getBooleanExtra("success", false);
                    // A payment result only refreshes the balance from the server on success. On
                    // failure it shows a toast.
                    String message = intent.getStringExtra("message");
                    
                    Log.d(TAG, "收到微信支付结果: success=" + success + ", message=" + message);
                    
                    if (success) {
                        handlePaymentSuccess(message);
                    } else {
                        handlePaymentFailure(message);
                    }
                }
            }
        };

        // The filter must list the same three actions that onReceive checks.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.drarodor.outfit.WECHAT_TRANSFER_RESULT");
        filter.addAction("com.drarodor.outfit.WECHAT_PAYMENT_RESULT");
        filter.addAction("com.drarodor.outfit.WECHAT_TRANSFER_CALLBACK");
        
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, which keeps out
        // broadcasts from other apps. Older versions register without that flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(paymentResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(paymentResultReceiver, filter);
        }
    }

    /**
     * 处理微信商家转账成功
     */
    private void handleTransferSuccess(String message) {
        // Stops the poll, deducts at most once through deductSelectedAmountOnce, reports when a
        // bill number is known, then shows a dialog. For example, selectedAmount 0.5 shows 0.50.
        Log.d(TAG, "微信商家转账成功，用户已确认收款");
        showToast("转账成功，资金已实时到账！");
        
        // 停止定时查询
        stopTransferResultQuery();
        
        // 更新余额（转账回调已减扣过的不再减扣）
        deductSelectedAmountOnce();
        
        // 上报转账成功信息到服务器
        if (currentTransferBillNo != null) {
            // currentTransferBillNo is null until a success callback or a confirm-required reply
            // sets it, so no report goes out before then.
            reportTransferSuccess(currentTransferBillNo);
        }
        
        // 显示成功提示
        new AlertDialog.Builder(this)
                .setTitle("转账成功")
                .setMessage("转账已成功到账！\n金额: " + String.format("%.2f", selectedAmount) + "元")
                .setPositiveButton("确定", (dialog, which) -> {
                    // The dialog only closes. The balance was already updated above.
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * 处理微信商家转账失败或用户取消
     */
    private void handleTransferFailure(String message, int errorCode) {
        // Shows a message chosen by error code, and offers a retry except when the user cancelled.
        Log.d(TAG, "微信商家转账失败或用户取消: " + message + ", errorCode: " + errorCode);
        
        // 停止定时查询
        stopTransferResultQuery();
        
        // 根据错误码提供具体的提示信息
        String displayMessage;
        // -2 is a cancel, -1 an error with the message appended, and other codes show the message
        // or a default. For example, a broadcast without an errorCode extra arrives as -1.
        switch (errorCode) {
            case -2: // 用户取消
                displayMessage = "用户取消了转账确认";
                break;
            case -1: // 转账出错
                displayMessage = "转账发生错误: " + (message != null ? message : "未知错误");
                break;
            default:
                displayMessage = message != null ? message : "转账失败";
                break;
        }
        
        showToast(displayMessage);
        
        // 如果不是用户取消，显示重试选项
        if (errorCode != -2) {
            // Offered for every code except -2.
            new AlertDialog.Builder(this)
                    .setTitle("转账失败")
                    .setMessage(displayMessage + "\n\n是否重新尝试转账？")
                    .setPositiveButton("重试", (dialog, which) -> {
                        // Retry re-runs every check in performWithdraw. For example, if the
                        // balance now falls below selectedAmount, only a toast appears.
                        dialog.dismiss();
                        // 重新尝试转账
                        performWithdraw();
                    })
                    .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                    .show();
        }
    }

    /**
     * 处理用户确认收款成功
     */
    private void handlePaymentSuccess(String message) {
        // No local deduction here. The balance comes from the server through
        // updateBalanceFromServerImmediately.
        Log.d(TAG, "用户确认收款成功");
        showToast("转账成功，资金已实时到账！");
        
        // 直接调用接口更新余额
        updateBalanceFromServerImmediately();
    }

    /**
     * 处理用户取消收款确认或支付失败
     */
    private void handlePaymentFailure(String message) {
        // Shows a toast only. The flags and the balance stay as they are.
        Log.d(TAG, "用户取消收款确认或支付失败: " + message);
        showToast(message != null ? message : "收款确认失败");
    }
    
    /**
     * 启动定时查询转账结果
     */
    private void startTransferResultQuery(String transferBillNo) {
        // Nothing can be queried without a bill number, so no poll starts.
        if (transferBillNo == null || transferBillNo.isEmpty()) {
            Log.w(TAG, "转账单号为空，无法查询结果");
            return;
        }
        
        // The first query runs 5 seconds after this call, through the main-thread handler.
        Log.d(TAG, "开始定时查询转账结果，单号: " + transferBillNo);
        
        // 停止之前的查询（如果有的话）
        stopTransferResultQuery();
        
        // 创建新的查询任务
        queryRunnable = new Runnable() {
            // The counter belongs to this task instance, so each new start counts again from 0.
            private int queryCount = 0;
            private final int maxQueryCount = 10; // 最多查询10次
            // After the first query at 5 seconds, each continuing result waits 3 seconds before
            // the next query. For example, the tenth query runs no earlier than 5 + 9 × 3 = 32
            // seconds after the start.
            private final long queryInterval = 3000; // 每3秒查询一次
            
            @Override
            public void run() {
                // Incremented before querying, so scheduleNextQuery counts the current query.
                // After the tenth query, the count is 10 and no further query is posted.
                queryCount++;
                Log.d(TAG, "执行第" + queryCount + "次转账结果查询");
                
                // The result comes back through the callback below, and only the callback decides
                // whether to post again.
                WeChatTransferManager.queryTransferResult(WithdrawActivity.this, transferBillNo, 
                    new WeChatTransferManager.TransferQueryCallback() {
                        @Override
                        public void onQueryStart(String queryInfo) {
                            Log.d(TAG, "开始查询转账结果: " + queryInfo);
                        }
                        
                        @Override
                        public void onQuerySuccess(String finalBillNo, String state, int amount, String failReason) {
                            Log.d(TAG, "查询转账结果成功 - state: " + state + ", amount: " + amount);
                            
                            // 根据转账状态进行相应处理
                            if ("SUCCESS".equals(state)) {
                                // A final success only shows a toast and stops. The balance is not
                                // changed on this path.
                                Log.d(TAG, "转账最终确认成功");
                                showToast("转账已确认到账！");
                                stopTransferResultQuery(); // 成功后停止查询
                            } else if ("FAILED".equals(state)) {
                                Log.w(TAG, "转账最终失败: " + failReason);
                                // A final failure refunds through handleTransferFinalFailure, but
                                // only if a deduction was recorded.
                                handleTransferFinalFailure(failReason);
                                stopTransferResultQuery(); // 失败后停止查询
                            } else if ("PROCESSING".equals(state)) {
                                // Still processing, so the poll continues until it reaches the
                                // limit.
                                Log.d(TAG, "转账仍在处理中，继续查询");
                                // 继续查询，不停止
                                scheduleNextQuery();
                            } else {
                                // An unknown state is treated like processing.
                                Log.d(TAG, "转账状态: " + state + "，继续查询");
                                scheduleNextQuery();
                            }
                        }
                        
                        @Override
                        public void onQueryError(String error) {
                            // A failed query also counts toward the ten.
                            Log.e(TAG, "查询转账结果失败: " + error);
                            // 查询失败时继续尝试
                            scheduleNextQuery();
                        }
                        
                        // Posts the field, not this instance, so after stopTransferResultQuery or
                        // a new start it uses whatever the field now holds.
                        private void scheduleNextQuery() {
                            if (queryCount < maxQueryCount) {
                                queryHandler.postDelayed(queryRunnable, queryInterval);
                            } else {
                                Log.w(TAG, "达到最大查询次数，停止查询转账结果");
                                // At the limit the poll stops without a final outcome, and the
                                // balance stays as it is.
                                stopTransferResultQuery();
                            }
                        }
                    });
            }
        };
        
        // 延迟5秒后开始第一次查询
        queryHandler.postDelayed(queryRunnable, 5000);
    }
    
    /**
     * 停止定时查询转账结果
     */
    private void stopTransferResultQuery() {
        // Removes only pending posts. A query already handed to the manager still calls back. With
        // no task in the field, the call does nothing, so it may be called repeatedly.
        if (queryHandler != null && queryRunnable != null) {
            queryHandler.removeCallbacks(queryRunnable);
            queryRunnable = null;
            Log.d(TAG, "已停止转账结果查询");
        }
    }
    
    /**
     * 处理转账最终失败
     */
    private void handleTransferFinalFailure(String failReason) {
        // Refunds selectedAmount only when a deduction was recorded, then shows a dialog that the
        // user must dismiss with its button.
        try {
            Log.w(TAG, "转账最终失败，退还金额: " + selectedAmount + "元，原因: " + failReason);
            
            // 只有在余额被减扣过的情况下才退还
            if (isBalanceDeducted) {
                // A refund happens only when isBalanceDeducted is set, by handleTransferSuccess or
                // handleTransferCallbackSuccess.
                currentBalance += selectedAmount;
                // The refund is written to both stores. For example, a balance of 0.70 plus 0.30
                // gives 1.00 in the preferences float and "1.00" in UserDataManager.
                SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                prefs.edit().putFloat(KEY_BALANCE, currentBalance).apply();
                
                // 同时更新UserDataManager中的余额（updateBalanceInfo从中读取）
                String balanceStr = String.format(Locale.US, "%.2f", currentBalance);
                userDataManager.updateBalance(balanceStr);
                // Reloads currentBalance from the string just written, so the field and the label
                // agree.
                updateBalanceInfo();
                Log.d(TAG, "已退还金额，余额已更新");
                
                // 重置扣款标志
                isBalanceDeducted = false;
            } else {
                Log.d(TAG, "余额未被减扣，无需退还");
            }
            
            // 显示失败提示
            String displayMessage = "转账失败，金额已退还到您的账户\n" +
                                  "失败原因: " + (failReason != null ? failReason : "未知原因") + "\n" +
                                  "如有疑问，请联系客服。";
            
            // setCancelable(false) means only the button closes this dialog.
            new AlertDialog.Builder(this)
                    .setTitle("转账失败")
                    .setMessage(displayMessage)
                    .setPositiveButton("确定", (dialog, which) -> dialog.dismiss())
                    .setCancelable(false)
                    .show();
            
        } catch (Exception e) {
            // A failure while building the dialog or writing the stores ends in a toast with the
            // exception message.
            Log.e(TAG, "处理转账失败异常", e);
            showToast("处理转账失败异常: " + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown follows super: the receiver is unregistered, the poll stopped, the flags
        // cleared and the static listener removed.
        super.onDestroy();
        if (paymentResultReceiver != null) {
            // Pairs with the registration in onCreate. The null check covers a creation that
            // failed before the receiver was made.
            unregisterReceiver(paymentResultReceiver);
        }
        
        // 清理资源
        stopTransferResultQuery();
        
        // 重置微信支付状态
        isWaitingForWeChatPayment = false;
        // Clears the flags together with the waiting state, so nothing carries over on this
        // instance.
        isBalanceDeducted = false;
        
        // 移除余额更新监听器
        if (balanceUpdateListener != null) {
            // Removes the same instance that onCreate added.
            UserDataManager.removeBalanceUpdateListener(balanceUpdateListener);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs every result before acting on it.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult - requestCode: " + requestCode + ", resultCode: " + resultCode);
        Log.d(TAG, "onActivityResult - data: " + (data != null ? data.toString() : "null"));
        Log.d(TAG, "WECHAT_PAY_REQUEST_CODE: " + WECHAT_PAY_REQUEST_CODE + ", 请求码匹配: " + (requestCode == WECHAT_PAY_REQUEST_CODE));
        
        // Only request code 1001 is handled here. The balance itself is refreshed in onResume,
        // which runs on every return to this screen.
        if (requestCode == WECHAT_PAY_REQUEST_CODE) {
            // 这里只记录日志和提示，不直接更新余额
            if (resultCode == RESULT_OK) {
                // RESULT_OK only shows a toast. The balance arrives through the login refresh in
                // onResume.
                Log.d(TAG, "微信支付成功，将在onResume中通过接口更新余额");
                showToast("支付成功，正在更新余额...");
            } else {
                Log.d(TAG, "微信支付未成功完成，resultCode: " + resultCode);
                showToast("转账未完成");
                // Any other result code clears both flags, so a later success path can deduct
                // again.
                isWaitingForWeChatPayment = false;
                isBalanceDeducted = false;
            }
        }
        
        // 处理其他微信相关返回
        WeChatTransferManager.handleWeChatResult(requestCode, resultCode, data, this);
        // Every result, whatever its request code, is also passed to
        // WeChatTransferManager.handleWeChatResult.
        Log.d(TAG, "微信返回结果已同时通过WeChatTransferManager处理");
    }
    
    @Override
    protected void onResume() {
        // Also runs right after onCreate, so the first load triggers a server refresh too.
        super.onResume();
        Log.d(TAG, "onResume - isWaitingForWeChatPayment: " + isWaitingForWeChatPayment + ", isBalanceDeducted: " + isBalanceDeducted);
        
        // 每次回到页面都通过登录上报接口更新余额，确保显示最新数据
        Log.d(TAG, "WithdrawActivity onResume - 调用登录接口更新余额");
        // Refreshes the balance and the amount counts from the server each time the screen is
        // shown.
        updateBalanceFromLoginAPI();
        
        // 如果是从微信支付页面返回，只记录日志
        if (isWaitingForWeChatPayment && !isBalanceDeducted) {
            // Only logs. The refresh above already covers a return from WeChat.
            Log.d(TAG, "从微信支付页面返回，处理微信支付结果");
        }
    }
    
    /**
     * 从服务器更新余额
     * 调用wechat_login/index接口获取最新余额
     */
    private void updateBalanceFromServer() {
        // Fetches the login data by openId, saves it to UserManager, writes the money to
        // UserDataManager and then marks the balance as deducted.
        Log.d(TAG, "开始调用wechat_login/index接口更新余额");
        
        // 获取用户openId
        String openId = UserManager.getInstance(this).getOpenId();
        // Without an openId, no request is made.
        if (openId == null || openId.isEmpty()) {
            Log.e(TAG, "用户openId为空，无法更新余额");
            return;
        }
        
        // 调用wechat_login/index接口
        WeChatApiClient.reportWeChatLogin(openId, new WeChatApiClient.LoginReportCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                // UserDataManager is written inside the callback, while the view update is posted
                // with runOnUiThread.
                try {
                    Log.d(TAG, "wechat_login/index接口返回成功: " + responseData.toString());
                    
                    // 保存登录上报数据到本地
                    UserManager.getInstance(WithdrawActivity.this).saveLoginReportData(responseData);
                    
                    // 获取最新余额并更新
                    String moneyStr = responseData.optString("money", "0");
                    try {
                        // A missing money field reads as "0", so a reply without it sets the
                        // balance to zero.
                        float newBalance = Float.parseFloat(moneyStr);
                        Log.d(TAG, "从服务器获取的新余额: " + newBalance);
                        
                        // 更新UserDataManager中的余额
                        userDataManager.updateBalance(String.format(Locale.US, "%.2f", newBalance));
                        
                        // 在主线程中更新UI
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 更新余额
                                currentBalance = newBalance;
                                updateBalanceInfo();
                            }
                        });
                        
                        // 设置已减扣标志
                        isBalanceDeducted = true;
                        
                        // Sets isBalanceDeducted after a server refresh, so a later
                        // deductSelectedAmountOnce skips and handleTransferFinalFailure may
                        // refund.
                        Log.d(TAG, "余额已通过接口更新为: " + newBalance);
                        
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "解析余额数值异常", e);
                    }
                    
                } catch (Exception e) {
                    Log.e(TAG, "处理余额更新响应异常", e);
                }
            }
            
            @Override
            public void onError(String error) {
                Log.e(TAG, "更新余额失败: " + error);
            }
        });
    }
    
    /**
     * 通过登录上报接口更新余额和提现次数
     */
    private void updateBalanceFromLoginAPI() {
        // Same request as updateBalanceFromServer, but it does not touch isBalanceDeducted and it
        // also redraws the amount buttons.
        String openId = UserManager.getInstance(this).getOpenId();
        if (openId != null && !openId.isEmpty()) {
            WeChatApiClient.reportWeChatLogin(openId, new WeChatApiClient.LoginReportCallback() {
                @Override
                public void onSuccess(JSONObject responseData) {
                    try {
                        // 保存登录上报数据到本地
                        UserManager.getInstance(WithdrawActivity.this).saveLoginReportData(responseData);
                        
                        // 获取最新余额并更新
                        String moneyStr = responseData.optString("money", "0");
                        try {
                            // A missing money field reads as "0". A non-numeric value is only
                            // logged, and the saved login data stays.
                            float newBalance = Float.parseFloat(moneyStr);
                            Log.d(TAG, "从登录接口获取的新余额: " + newBalance);
                            
                            // 更新UserDataManager中的余额
                            userDataManager.updateBalance(String.format(Locale.US, "%.2f", newBalance));
                            
                            // 在主线程中更新UI
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 更新余额
                                    currentBalance = newBalance;
                                    updateBalanceInfo();
                                    
                                    // 同时更新提现次数
                                    updateWithdrawButtonsText();
                                    
                                    Log.d(TAG, "余额和提现次数更新成功");
                                }
                            });
                            
                        } catch (NumberFormatException e) {
                            Log.e(TAG, "解析余额数值异常", e);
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
        } else {
            // Without an openId, nothing is refreshed and the local values stay.
            Log.w(TAG, "openId为空，无法更新余额");
        }
    }
    
    /**
     * 立即减扣余额
     */
    public void deductBalanceImmediately() {
        // Deducts from the stored string, not from currentBalance, and writes the result back to
        // UserDataManager.
        Log.d(TAG, "立即减扣余额: " + selectedAmount);
        
        try {
            // 获取当前余额
            String currentMoneyStr = userDataManager.getMoney();
            // The field currentBalance changes only through updateBalanceInfo, which reads
            // UserDataManager again.
            float storedBalance = Float.parseFloat(currentMoneyStr);
            
            // 计算新余额
            float newBalance = storedBalance - selectedAmount;
            
            // 确保余额不为负数
            if (newBalance < 0) {
                // The result is clamped at zero. For example, 0.20 minus 0.30 stores "0.000".
                newBalance = 0;
            }
            
            // 更新余额
            String newBalanceStr = String.format(Locale.US, "%.3f", newBalance);
            // Three decimals in US locale. For example, 1.20 minus 0.30 stores "0.900", which the
            // label shows as 0.90.
            userDataManager.updateBalance(newBalanceStr);
            
            // 更新UI
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The refresh is posted, so the method may be called from any thread.
                    updateBalanceInfo();
                }
            });
            
            Log.d(TAG, "余额已成功减扣: " + selectedAmount + "，当前余额: " + newBalanceStr);
            
        } catch (NumberFormatException e) {
            Log.e(TAG, "解析余额数值异常", e);
        }
    }
    
    /**
     * 提现成功后立即更新余额
     * 调用wechat_login/index接口获取最新余额
     */
    private void updateBalanceFromServerImmediately() {
        // Posts to the login endpoint right away and copies the returned money into
        // UserDataManager and currentBalance.
        Log.d(TAG, "提现成功，立即调用wechat_login/index接口更新余额");
        
        // 获取用户ID
        String userId = UserManager.getInstance(this).getUserId();
        // The user id is sent as the openid, as in updateBalanceAfterWithdraw.
        if (userId == null || userId.isEmpty()) {
            Log.e(TAG, "用户ID为空，无法更新余额");
            return;
        }
        
        // 使用AsyncTask进行网络请求
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    // 构建URL和参数
                    String apiUrl = "https://backend.example/api/wechat_login/index";
                    URL url = new URL(apiUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    
                    // 构建请求参数
                    String packageName = getPackageName();
                    String postData = "openid=" + URLEncoder.encode(userId, "UTF-8") +
                                    "&packagename=" + URLEncoder.encode(packageName, "UTF-8");
                    
                    // 发送请求
                    OutputStream os = connection.getOutputStream();
                    os.write(postData.getBytes("UTF-8"));
                    os.flush();
                    os.close();
                    
                    // 获取响应
                    int responseCode = connection.getResponseCode();
                    // Only status 200 is read. Any other status becomes, for example, "ERROR:HTTP
                    // 500" and is logged.
                    if (responseCode == 200) {
                        // No charset is named here, so the platform default is used to decode the
                        // reply.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        StringBuilder response = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }
                        reader.close();
                        
                        return response.toString();
                    } else {
                        return "ERROR:HTTP " + responseCode;
                    }
                    
                } catch (Exception e) {
                    Log.e(TAG, "调用wechat_login/index接口异常", e);
                    return "ERROR:" + e.getMessage();
                }
            }
            
            @Override
            protected void onPostExecute(String result) {
                if (result.startsWith("ERROR:")) {
                    Log.e(TAG, "立即更新余额失败: " + result);
                } else {
                    try {
                        JSONObject jsonResponse = new JSONObject(result);
                        // Only code 1 with a data object updates anything. Other codes are logged
                        // with the server's msg.
                        if (jsonResponse.getInt("code") == 1) {
                            JSONObject data = jsonResponse.optJSONObject("data");
                            if (data != null) {
                                // The money string is stored as received, with no reformatting.
                                // For example, "12.5" is saved as "12.5" and shown as 12.50.
                                String balanceStr = data.optString("money", "0.0");
                                
                                // 更新UserDataManager中的余额
                                userDataManager.updateBalance(balanceStr);
                                
                                // 更新本地余额变量
                                try {
                                    // A value that cannot be parsed is still stored in
                                    // UserDataManager. updateBalanceInfo below then parses it
                                    // again and falls back to 0.
                                    currentBalance = Float.parseFloat(balanceStr);
                                } catch (NumberFormatException e) {
                                    Log.e(TAG, "解析余额数值异常", e);
                                }
                                
                                // 更新UI
                                updateBalanceInfo();
                                
                                Log.d(TAG, "提现成功后余额已立即更新为: " + balanceStr);
                            }
                        } else {
                            Log.e(TAG, "立即更新余额失败，接口返回错误: " + jsonResponse.optString("msg"));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "解析立即更新余额响应失败", e);
                    }
                }
            }
        }.execute();
    }
    
    /**
     * Lowers the balance by selectedAmount unless this withdrawal has already been deducted, then
     * marks it deducted, so a second success report does not lower it again.
     * @return whether the balance was lowered now
     */
    private boolean deductSelectedAmountOnce() {
        if (isBalanceDeducted) {
            return false;
        }
        // For example, a balance of 1.00 and 0.30 selected gives 0.70.
        currentBalance -= selectedAmount;
        String balanceStr = String.format(Locale.US, "%.2f", currentBalance);
        // US locale keeps the dot decimal that Float.parseFloat in updateBalanceInfo expects.
        userDataManager.updateBalance(balanceStr);
        // Reloads currentBalance from the string just written, so the field matches the rounded
        // value.
        updateBalanceInfo();
        // Set only after the deduction completes, so a failed deduction leaves the next caller
        // free to try again.
        isBalanceDeducted = true;
        return true;
    }

    /**
     * 处理转账回调 - 转账成功
     */
    private void handleTransferCallbackSuccess(String transferBillNo, String outBillNo, String message) {
        // Only a bill number equal to currentTransferBillNo counts. That field is set by
        // handleWeChatTransferSuccess or by a confirm-required reply.
        Log.d(TAG, "收到转账成功回调通知: transferBillNo=" + transferBillNo + ", outBillNo=" + outBillNo + ", message=" + message);
        
        // 验证转账单号是否匹配
        if (currentTransferBillNo != null && currentTransferBillNo.equals(transferBillNo)) {
            // 停止查询定时器
            stopTransferResultQuery();
            
            // 显示成功消息
            showToast("转账成功，资金已实时到账！");
            
            // 只有在尚未减扣时才减扣余额，避免重复减扣
            if (deductSelectedAmountOnce()) {
                // True when this call lowered the balance. False when a deduction was already
                // recorded for this withdrawal.
                Log.d(TAG, "转账回调中减扣余额完成");
            } else {
                Log.d(TAG, "余额已在其他地方减扣，不重复处理");
            }
            
            // 重置提现按钮状态
            resetWithdrawButton();
            
            // The button is re-enabled in both the deducted and the skipped case.
            Log.d(TAG, "转账回调处理完成，余额已更新");
        } else {
            // Also reached when no bill number is stored yet. For example, a callback that arrives
            // before any withdrawal in this activity is ignored.
            Log.w(TAG, "收到的转账单号与当前转账单号不匹配: received=" + transferBillNo + ", current=" + currentTransferBillNo);
        }
    }
    
    /**
     * 处理转账回调 - 转账失败
     */
    private void handleTransferCallbackFailure(String transferBillNo, String outBillNo, String failReason) {
        // Stops the poll and shows the reason. No refund happens on this path, and only
        // handleTransferFinalFailure adds the amount back.
        Log.d(TAG, "收到转账失败回调通知: transferBillNo=" + transferBillNo + ", outBillNo=" + outBillNo + ", failReason=" + failReason);
        
        // 验证转账单号是否匹配
        if (currentTransferBillNo != null && currentTransferBillNo.equals(transferBillNo)) {
            // 停止查询定时器
            stopTransferResultQuery();
            
            // 显示失败消息
            String displayMessage = failReason != null && !failReason.isEmpty() ? 
                "转账失败: " + failReason : "转账失败";
            // An empty or missing reason shows the plain failure text.
            showToast(displayMessage);
            
            // 重置提现按钮状态
            resetWithdrawButton();
            
            Log.d(TAG, "转账失败回调处理完成");
        } else {
            // A mismatched callback changes nothing, and any poll keeps running.
            Log.w(TAG, "收到的转账单号与当前转账单号不匹配: received=" + transferBillNo + ", current=" + currentTransferBillNo);
        }
    }
}
