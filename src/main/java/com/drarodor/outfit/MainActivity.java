/*
 * Hosts the bottom navigation, swapping a new fragment into the container for each selected tab,
 * and runs several start-up steps from onCreate: a first-launch privacy dialog that gates ad SDK
 * start and a photo permission request, OAID logging, a receiver for WeChat login results, a login
 * log line and an ad count check. currentFragment records the shown fragment so the receiver can
 * notify it after a login. The welfare tab is recolored by walking the navigation view's children
 * on every tab change and every 500 ms; onDestroy stops that loop, closes the dialog and
 * unregisters the receiver.
 */
package com.drarodor.outfit;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.drarodor.outfit.ui.notifications.NotificationsFragment;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";
    /**
     * Request code sent with the photo permission request.
     */
    private static final int PERMISSION_REQUEST_PHOTOS = 1001;
    
    /**
     * Set on the default home tab and on every tab switch; read when a WeChat login result
     * arrives.
     */
    private Fragment currentFragment;
    private BroadcastReceiver wechatLoginReceiver;
    private AlertDialog privacyDialog;
    private android.os.Handler welfareTabHandler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // 检查并显示隐私协议对话框
        checkAndShowPrivacyDialog();
        
        // 测试OAID功能
        testOaidFunction();
        
        // 注册微信登录结果监听
        registerWeChatLoginReceiver();
        
        // 检查用户登录状态
        checkUserLoginStatus();
        
        // 检查并重置广告计数
        com.drarodor.outfit.utils.AdCountResetManager.getInstance(this).checkAndResetAdCounts();
        
        // dialog.show does not block, so the navigation setup below runs while the privacy dialog
        // is still open.
        BottomNavigationView navView = findViewById(R.id.nav_view);

        // 设置“福利”tab强制高亮颜色
        setWelfareTabAlwaysRed(navView);

        navView.setOnItemSelectedListener(item -> {
            int id = item.getItemId();
            Fragment selectedFragment = null;

            // Each selection builds a new fragment instance, so a tab's earlier state is not kept
            // between switches.
            if (id == R.id.navigation_home) {
                selectedFragment = new HomeFragment();
            } else if (id == R.id.navigation_wardrobe) {
                selectedFragment = new WardrobeFragment();
            } else if (id == R.id.navigation_welfare) {
                selectedFragment = new WelfareFragment();
            } else if (id == R.id.navigation_me) {
                selectedFragment = new NotificationsFragment();
            }

            if (selectedFragment != null) {
                currentFragment = selectedFragment;
                // replace removes whatever fragment is in the container before adding the new one.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, selectedFragment)
                        .commit();
            }
            // 每次切tab都强制刷新福利tab高亮
            navView.post(() -> ensureWelfareTabRed(navView));
            return true;
        });

        // 默认显示首页
        if (savedInstanceState == null) {
            // Only on a fresh start; after recreation the FragmentManager restores the fragment
            // that was showing.
            currentFragment = new HomeFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, currentFragment)
                    .commit();
            navView.setSelectedItemId(R.id.navigation_home);
        }
    }
    
    /**
     * 检查并显示隐私协议对话框
     */
    private void checkAndShowPrivacyDialog() {
        android.content.SharedPreferences prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
        // The flag is written only by the agree button, so until the user agrees the dialog
        // appears on every creation of this activity.
        boolean isAgreed = prefs.getBoolean("privacy_agreed", false);
        
        if (!isAgreed) {
            showPrivacyDialog();
        }
    }
    
    /**
     * 显示隐私协议对话框
     */
    private void showPrivacyDialog() {
        // 创建对话框布局
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_privacy_policy, null);
        
        // 配置WebView
        WebView webView = dialogView.findViewById(R.id.webview_privacy);
        // Setting a WebViewClient keeps page navigation inside this WebView rather than handing
        // links to another app.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        
        // 加载隐私协议内容
        webView.loadUrl("https://app.example/privacy.html");
        
        // 创建对话框
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setCancelable(false)
                .create();
        // Kept so onDestroy can dismiss a dialog still showing; setCancelable(false) leaves the
        // two buttons as the only way to close it.
        privacyDialog = dialog;
        
        // 设置按钮点击事件
        Button btnAgree = dialogView.findViewById(R.id.btn_agree);
        Button btnDisagree = dialogView.findViewById(R.id.btn_disagree);
        
        // Order on agreement: persist the flag, close the dialog, start the ad SDK if the
        // application is an OutfitApplication, then ask for photo access.
        btnAgree.setOnClickListener(v -> {
            // 保存用户同意状态
            getSharedPreferences("app_prefs", MODE_PRIVATE)
                    .edit()
                    .putBoolean("privacy_agreed", true)
                    .apply();
            dialog.dismiss();
            
            // 用户同意后初始化广告SDK
            if (getApplication() instanceof OutfitApplication) {
                ((OutfitApplication) getApplication()).initAdSDK();
            }
            requestPhotoPermissionOnFirstStart();
        });
        
        // The flag stays false, so the dialog returns next time.
        btnDisagree.setOnClickListener(v -> {
            // 用户不同意，退出应用
            finish();
        });
        
        // 显示对话框
        dialog.show();
    }

    /**
     * 首次启动同意隐私协议后，先说明再统一申请读取图片权限；拒绝时由衣橱页的引导弹窗兜底
     */
    private void requestPhotoPermissionOnFirstStart() {
        // On API 33 and above the image permission is READ_MEDIA_IMAGES, below it
        // READ_EXTERNAL_STORAGE, and the matching explanation dialog is chosen by the same test.
        boolean media = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU;
        String permission = media ? android.Manifest.permission.READ_MEDIA_IMAGES
                : android.Manifest.permission.READ_EXTERNAL_STORAGE;
        PermissionExplanationDialog.OnPermissionExplanationListener listener =
                new PermissionExplanationDialog.OnPermissionExplanationListener() {
            @Override
            public void onPermissionAllow() {
                // The system request is made only after the user allows it in the explanation
                // dialog; denying there requests nothing.
                androidx.core.app.ActivityCompat.requestPermissions(
                        MainActivity.this, new String[] { permission }, PERMISSION_REQUEST_PHOTOS);
            }

            @Override
            public void onPermissionDeny() {
            }
        };
        if (media) {
            PermissionExplanationDialog.showMediaPermissionDialog(this, listener);
        } else {
            PermissionExplanationDialog.showStoragePermissionDialog(this, listener);
        }
    }
 
    // 强制设置“福利”tab为红色
    private void setWelfareTabAlwaysRed(BottomNavigationView navView) {
        // The variable red holds colorPrimary and applies to every checked tab, with gray for
        // unchecked ones; the welfare tab alone is later painted with holo_red_dark directly on
        // its child views.
        int red = getResources().getColor(R.color.colorPrimary);
        // 设置选中和未选中状态的颜色
        int[][] states = new int[][] {
            new int[] { android.R.attr.state_checked },
            new int[] { -android.R.attr.state_checked }
        };
        int[] colors = new int[] {
            red,                    // 选中状态：主题色
            getResources().getColor(android.R.color.darker_gray) // 未选中状态：灰色
        };
                ColorStateList colorStateList = new ColorStateList(states, colors);
                navView.setItemIconTintList(colorStateList);
        navView.setItemTextColor(colorStateList);
        
        // 延迟设置，确保视图已经创建
        navView.post(() -> {
            ensureWelfareTabRed(navView);
            
            // 使用Handler定期检查和设置福利按钮颜色
            final android.os.Handler handler = new android.os.Handler();
            // Stored so onDestroy can remove the repeating task.
            welfareTabHandler = handler;
            // Re-posts itself every 500 ms, reapplying the red whenever anything resets it, until
            // onDestroy removes it.
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    ensureWelfareTabRed(navView);
                    handler.postDelayed(this, 500); // 每500ms检查一次
                }
            };
            handler.post(runnable);
        });
    }
    
    // 确保福利tab为红色的方法
    private void ensureWelfareTabRed(BottomNavigationView navView) {
        try {
            // Any exception from the color lookup or the tree walk is logged and ignored, so one
            // failed pass does not stop the 500 ms loop.
            int redColor = getResources().getColor(android.R.color.holo_red_dark);
            
            // 遍历BottomNavigationView内部的视图设置颜色
            findAndColorWelfareTab(navView, redColor, 0);
            
                } catch (Exception e) {
            android.util.Log.e("MainActivity", "Failed to set welfare tab color", e);
        }
    }
    
    /**
     * Walks at most six levels, depths 0 to 5. Children of the navigation view are scanned at
     * depth 0; inside each child group, the child group at index 2 (depth 1) is painted, and the
     * walk still descends into it.
     */
    private void findAndColorWelfareTab(ViewGroup parent, int color, int depth) {
        // 防止无限递归
        if (depth > 5) return;
        
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) child;
                
                // 第二层的第三个子视图视为福利按钮
                if (depth == 1 && i == 2) {
                    colorTabViews(viewGroup, color);
                }
                
                findAndColorWelfareTab(viewGroup, color, depth + 1);
            }
        }
    }
    
    private void colorTabViews(ViewGroup tabView, int color) {
        for (int i = 0; i < tabView.getChildCount(); i++) {
            View child = tabView.getChildAt(i);
            
            // Icons get a color filter and labels a direct text color, set per view over what the
            // tint list gave them; nested groups are searched too.
            if (child instanceof ImageView) {
                // 设置图标颜色
                ((ImageView) child).setColorFilter(color);
            } else if (child instanceof android.widget.TextView) {
                // 设置文字颜色
                ((android.widget.TextView) child).setTextColor(color);
            } else if (child instanceof ViewGroup) {
                // 递归处理子容器
                colorTabViews((ViewGroup) child, color);
            }
        }
    }
 
    /**
     * 测试OAID功能
     */
    private void testOaidFunction() {
        // Reads the OAID now and again 3000 ms later on the main thread, through a Handler made in
        // onCreate; both values are only logged.
        android.util.Log.d("MainActivity", "开始测试OAID功能...");
        
        // 从Application获取OAID
        String oaid = com.drarodor.outfit.OutfitApplication.getDeviceOaid();
        android.util.Log.d("MainActivity", "从Application获取的OAID: " + oaid);
        
        // 3秒后再次获取，看看是否获取到了
        new android.os.Handler().postDelayed(() -> {
            String laterOaid = com.drarodor.outfit.OutfitApplication.getDeviceOaid();
            android.util.Log.d("MainActivity", "3秒后再次获取的OAID: " + laterOaid);
        }, 3000);
    }
    
    /**
     * 注册微信登录结果广播接收器
     */
    private void registerWeChatLoginReceiver() {
        wechatLoginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the login-result action is handled; a missing success extra counts as
                // failure, and on failure nothing but the log happens.
                if ("com.drarodor.outfit.WECHAT_LOGIN_RESULT".equals(intent.getAction())) {
                    boolean success = intent.getBooleanExtra("success", false);
                    String message = intent.getStringExtra("message");
                    
                    android.util.Log.d("MainActivity", "收到微信登录结果: success=" + success + ", message=" + message);
                    
                    // The shown fragment is told first, then the me tab is selected.
                    if (success) {
                        // 登录成功，更新NotificationsFragment的UI
                        updateNotificationsFragmentUI();
                        
                        BottomNavigationView navView = findViewById(R.id.nav_view);
                        if (navView != null) {
                            navView.setSelectedItemId(R.id.navigation_me);
                        }
                    }
                }
            }
        };
        
        IntentFilter filter = new IntentFilter("com.drarodor.outfit.WECHAT_LOGIN_RESULT");
        // On API 33 and later it is registered as not exported. Below that the flag is ignored, so
        // the sender must hold a signature permission that only this app has.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wechatLoginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wechatLoginReceiver, filter,
                    getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }
    
    /**
     * 更新NotificationsFragment的UI显示
     */
    private void updateNotificationsFragmentUI() {
        // Only reaches the fragment if it is the one now shown; any exception from it is logged by
        // message only.
        try {
            // 如果当前显示的是NotificationsFragment，调用其WeChat登录成功回调
            if (currentFragment instanceof NotificationsFragment) {
                ((NotificationsFragment) currentFragment).onWeChatLoginSuccess();
            }
        } catch (Exception e) {
            android.util.Log.e("MainActivity", "更新NotificationsFragment UI失败: " + e.getMessage());
        }
    }
    
    /**
     * 检查用户登录状态
     */
    private void checkUserLoginStatus() {
        com.drarodor.outfit.utils.UserManager userManager = com.drarodor.outfit.utils.UserManager.getInstance(this);
        // Only logs the state; nothing else here depends on it.
        if (userManager.isLoggedIn()) {
            android.util.Log.d("MainActivity", "用户已登录: " + userManager.getNickname());
        } else {
            android.util.Log.d("MainActivity", "用户未登录");
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog's window from staying attached to a finished activity.
        if (privacyDialog != null) {
            privacyDialog.dismiss();
        }
        if (welfareTabHandler != null) {
            // A null token removes every pending callback and message, which stops the 500 ms
            // repaint loop.
            welfareTabHandler.removeCallbacksAndMessages(null);
        }
        // 取消注册广播接收器
        if (wechatLoginReceiver != null) {
            // Pairs with registerReceiver in onCreate, so no login result reaches a destroyed
            // activity.
            unregisterReceiver(wechatLoginReceiver);
        }
    }
}
