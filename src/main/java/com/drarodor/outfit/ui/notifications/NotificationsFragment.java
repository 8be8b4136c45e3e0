/*
 * Runs the profile tab: it shows login state, avatar, balance, today's coins and clothing and
 * outfit counts, and offers login, logout, cache clearing, contact and withdraw actions. Two login
 * stores are read side by side: the singleton UserManager holding WeChat data and a per-view
 * UserDataManager holding server-returned user and money data, and checkLoginStatus prefers the
 * former. onCreateView creates both managers before any view helper runs, because those helpers
 * read them straight away. The balance reaches the screen by three routes: the static listener
 * registered at creation, the server refresh sent on every onResume, and onWeChatLoginSuccess. All
 * three end in updateBalanceDisplay on the UI thread, and the network callbacks check getActivity
 * before posting there.
 */
package com.drarodor.outfit.ui.notifications;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.drarodor.outfit.AboutActivity;
import com.drarodor.outfit.ClothingDataManager;
import com.drarodor.outfit.OutfitDataManager;
import com.drarodor.outfit.PrivacyPolicyActivity;
import com.drarodor.outfit.R;
import com.drarodor.outfit.UserDataManager;
import com.drarodor.outfit.WithdrawActivity;
import com.drarodor.outfit.databinding.FragmentNotificationsBinding;
import com.drarodor.outfit.utils.UserManager;
import com.drarodor.outfit.utils.WeChatApiClient;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class NotificationsFragment extends Fragment {

    private static final String TAG = "NotificationsFragment";

    /**
     * Set to null in onDestroyView; only updateLoginStatus reads it, and it checks for null first,
     * because network replies can arrive after the view is gone.
     */
    private FragmentNotificationsBinding binding;
    /**
     * Filled by findViewById in initUIComponents and null-checked wherever it is used, since a
     * missing id yields null rather than an exception.
     */
    private ImageView userAvatar;
    private TextView loginText;
    /**
     * A new instance is created in every onCreateView, while its listener registry is static and
     * shared across instances.
     */
    private UserDataManager userDataManager;
    private UserManager userManager;
    private TextView tvBalance;
    private TextView tvMyTodayCoins;
    /**
     * Kept in a field so onDestroyView can remove this exact object from UserDataManager's static
     * listener list.
     */
    private UserDataManager.BalanceUpdateListener balanceUpdateListener;


    // 我的页面相关控件
    private TextView tvMyClothesCount;
    private TextView tvMyOutfitsCount;

    // 微信API
    private IWXAPI api;

    /**
     * The order of steps matters: the managers must exist before initUIComponents, because
     * initBalanceListener and updateMyPageData read userDataManager at once, and checkLoginStatus
     * runs last so every view field it writes is already bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        NotificationsViewModel notificationsViewModel =
                new ViewModelProvider(this).get(NotificationsViewModel.class);

        binding = FragmentNotificationsBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        // 初始化数据管理器
        userDataManager = new UserDataManager(getContext());
        userManager = UserManager.getInstance(getContext());

        // 初始化微信API
        api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID", true);
        // Runs on every view creation, so a recreated view gets its own IWXAPI instance registered
        // with the same app id.
        api.registerApp("YOUR_WECHAT_APP_ID");

        // Must run before initMyPageViews only for the header views; the count views are bound
        // separately but are read by checkLoginStatus afterwards.
        initUIComponents(root);
        setupClickListeners(root);
        initMyPageViews(root);

        // 检查登录状态
        checkLoginStatus();

        return root;
    }

    /**
     * The four lookups come before initBalanceListener because that call immediately runs
     * updateBalanceDisplay, which writes tvBalance and tvMyTodayCoins.
     */
    private void initUIComponents(View root) {
        // 初始化UI组件引用
        userAvatar = root.findViewById(R.id.user_avatar);
        loginText = root.findViewById(R.id.login_text);
        tvBalance = root.findViewById(R.id.tv_balance);
        tvMyTodayCoins = root.findViewById(R.id.tv_my_today_coins);

        // 设置默认头像
        if (userAvatar != null) {
            // Stays until checkLoginStatus or a WeChat login replaces it with a network image or a
            // generated initial.
            userAvatar.setImageResource(R.drawable.default_avatar);
        }

        // 初始化余额监听器
        initBalanceListener();
    }

    /**
     * The root.findViewById results are used without null checks, so the layout must contain
     * login_card, ll_clear_cache, ll_about, ll_privacy, ll_contact_us, the three my_*_layout ids
     * and btn_withdraw, or setup throws a NullPointerException.
     */
    private void setupClickListeners(View root) {
        // 用户头像点击
        if (userAvatar != null) {
            userAvatar.setOnClickListener(v -> {
                // Avatar taps branch on userManager, while the login card below branches on
                // userDataManager.
                handleAvatarClick();
            });
        }

        // 登录卡片点击
        root.findViewById(R.id.login_card).setOnClickListener(v -> {
            handleLoginCardClick();
        });

        // 清除缓存
        root.findViewById(R.id.ll_clear_cache).setOnClickListener(v -> {
            clearAppCache();
        });

        // 关于应用
        root.findViewById(R.id.ll_about).setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), AboutActivity.class);
            startActivity(intent);
        });

        // 隐私政策
        root.findViewById(R.id.ll_privacy).setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), PrivacyPolicyActivity.class);
            startActivity(intent);
        });

        // 联系我们
        root.findViewById(R.id.ll_contact_us).setOnClickListener(v -> {
            showContactUsDialog();
        });

        // 我的页面快捷功能
        root.findViewById(R.id.my_clothes_layout).setOnClickListener(v -> {
            // These three rows only show a toast with the section name; nothing is opened.
            Toast.makeText(getContext(), "我的衣物", Toast.LENGTH_SHORT).show();
        });

        root.findViewById(R.id.my_outfits_layout).setOnClickListener(v -> {
            Toast.makeText(getContext(), "我的搭配", Toast.LENGTH_SHORT).show();
        });

        root.findViewById(R.id.my_favorites_layout).setOnClickListener(v -> {
            Toast.makeText(getContext(), "我的收藏", Toast.LENGTH_SHORT).show();
        });

        // 提现按钮
        root.findViewById(R.id.btn_withdraw).setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), WithdrawActivity.class);
            startActivity(intent);
        });
    }

    /**
     * Must run after userDataManager is assigned, because updateMyPageData reads it to decide
     * between real counts and zeros.
     */
    private void initMyPageViews(View root) {
        tvMyClothesCount = root.findViewById(R.id.tv_my_clothes_count);
        tvMyOutfitsCount = root.findViewById(R.id.tv_my_outfits_count);

        // 更新我的页面数据
        updateMyPageData();
    }

    /**
     * Login is judged only by userDataManager, so a logged-out state shows 0 whatever items are
     * stored. Real counts come from new ClothingDataManager and OutfitDataManager instances built
     * on each call. It is reached from initMyPageViews, checkLoginStatus, updateLoginStatus and
     * updateUIAfterWeChatLogin.
     */
    private void updateMyPageData() {
        // 只有在用户登录时才更新数据
        if (userDataManager != null && userDataManager.isLoggedIn()) {
            // 获取真实数据
            ClothingDataManager clothingDataManager = new ClothingDataManager(getContext());
            OutfitDataManager outfitDataManager = new OutfitDataManager(getContext());

            int totalClothes = clothingDataManager.getTotalClothingCount();
            int totalOutfits = outfitDataManager.getTotalOutfitCount();

            if (tvMyClothesCount != null) {
                tvMyClothesCount.setText(String.valueOf(totalClothes));
            }
            if (tvMyOutfitsCount != null) {
                tvMyOutfitsCount.setText(String.valueOf(totalOutfits));
            }
        } else {
            // 未登录时显示默认值 0
            if (tvMyClothesCount != null) {
                tvMyClothesCount.setText("0");
            }
            if (tvMyOutfitsCount != null) {
                tvMyOutfitsCount.setText("0");
            }
        }
    }

    /**
     * A logged-in WeChat user gets the account menu; anyone else goes straight to sendReq,
     * skipping the intermediate dialog that the login card shows.
     */
    private void handleAvatarClick() {
        if (userManager.isLoggedIn()) {
            // 已登录，显示用户菜单
            showUserMenu();
        } else {
            // 未登录，直接发起微信登录
            startWeChatLogin();
        }
    }

    private void showLogoutConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("退出登录");
        builder.setMessage("确定要退出登录吗？");
        builder.setPositiveButton("确定", (dialog, which) -> {
            logout();
        });
        builder.setNegativeButton("取消", (dialog, which) -> {
            dialog.dismiss();
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * A logged-out user first sees showWeChatLoginDialog, whose button then calls
     * startWeChatLogin.
     */
    private void handleLoginCardClick() {
        if (userDataManager.isLoggedIn()) {
            // 已登录，显示用户菜单
            showUserMenu();
        } else {
            // 未登录，显示微信登录对话框
            showWeChatLoginDialog();
        }
    }

    /**
     * The account line prefers the WeChat nickname. Otherwise it falls back to UserInfo, trying
     * userName, then alipayAccount, then a fixed unknown label. The dialog is created before the
     * listeners are attached so each lambda can capture it to dismiss.
     */
    private void showUserMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_user_menu, null);
        builder.setView(dialogView);

        MaterialButton btnLogout = dialogView.findViewById(R.id.btn_logout);
        MaterialButton btnCancel = dialogView.findViewById(R.id.btn_cancel);
        MaterialButton btnDeleteAccount = dialogView.findViewById(R.id.btn_delete_account);
        TextView tvUserAccount = dialogView.findViewById(R.id.tv_user_account);
        ImageView ivMenuAvatar = dialogView.findViewById(R.id.iv_user_menu_avatar);

        // 设置用户信息
        if (userManager.isLoggedIn()) {
            // 微信登录用户
            String nickname = userManager.getNickname();
            String headImgUrl = userManager.getHeadImgUrl();

            if (nickname != null && !nickname.isEmpty()) {
                tvUserAccount.setText("微信用户: " + nickname);
            } else {
                tvUserAccount.setText("微信用户: 已登录");
            }

            // 加载用户头像
            updateDialogUserAvatar(ivMenuAvatar, headImgUrl, nickname);
        } else {
            // 普通登录用户
            UserDataManager.UserInfo userInfo = userDataManager.getUserInfo();
            // userName and alipayAccount are dereferenced with no null check, so UserInfo must
            // supply non-null strings.
            if (userInfo != null && !userInfo.userName.isEmpty()) {
                tvUserAccount.setText("用户名: " + userInfo.userName);
            } else if (userInfo != null && !userInfo.alipayAccount.isEmpty()) {
                tvUserAccount.setText("账号: " + userInfo.alipayAccount);
            } else {
                tvUserAccount.setText("账号: 未知用户");
            }

            // 使用默认头像
            ivMenuAvatar.setImageResource(R.drawable.ic_person);
        }

        AlertDialog dialog = builder.create();

        // logout refreshes this fragment's own header views, not the dialog, so the order of the
        // two calls has no visible effect.
        btnLogout.setOnClickListener(v -> {
            logout();
            dialog.dismiss();
        });

        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

        // Dismissing first keeps the confirmation dialog from stacking over this menu.
        btnDeleteAccount.setOnClickListener(v -> {
            dialog.dismiss();
            showDeleteAccountConfirmDialog();
        });

        dialog.show();
    }

    /**
     * Both stores are cleared before checkLoginStatus runs, so it sees the logged-out state and
     * resets the avatar, text and counts. The balance is then forced to 0.00.
     */
    private void logout() {
        userManager.logout();
        userDataManager.clearUserData();
        checkLoginStatus();
        updateBalanceDisplay("0.00");
        Toast.makeText(getContext(), "已退出登录", Toast.LENGTH_SHORT).show();
    }

    /**
     * Confirming runs deleteAccount; a null negative listener makes the button simply close the
     * dialog.
     */
    private void showDeleteAccountConfirmDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
        builder.setTitle("确定注销吗？");
        builder.setMessage("注销后该账户将不再支持登录，此操作不可撤销。\n\n确定要注销当前账户吗？");
        builder.setPositiveButton("确定注销", (dialog, which) -> deleteAccount());
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * A non-empty URL is loaded through Glide with a circle crop, showing ic_person while it loads
     * and on failure. The nickname branch and the empty branch both set ic_person and differ only
     * in the log line.
     */
    private void updateDialogUserAvatar(ImageView imageView, String headImgUrl, String nickname) {
        Log.d(TAG, "updateDialogUserAvatar - headImgUrl: " + headImgUrl + ", nickname: " + nickname);

        if (headImgUrl != null && !headImgUrl.isEmpty()) {
            Log.d(TAG, "对话框加载网络头像: " + headImgUrl);

            // 使用 Glide 加载网络头像
            Glide.with(this)
                    .load(headImgUrl)
                    .circleCrop()
                    .placeholder(R.drawable.ic_person)
                    .error(R.drawable.ic_person)
                    .into(imageView);
        } else if (nickname != null && !nickname.isEmpty()) {
            Log.d(TAG, "对话框生成文字头像: " + nickname);
            imageView.setImageResource(R.drawable.ic_person);
        } else {
            Log.d(TAG, "对话框使用默认头像");
            imageView.setImageResource(R.drawable.ic_person);
        }
    }

    /**
     * Shows its own toast and then reuses logout, so both stores are cleared and logout's toast
     * follows this one.
     */
    private void deleteAccount() {
        Toast.makeText(getContext(), "注销成功", Toast.LENGTH_SHORT).show();
        logout();
    }

    /**
     * Only the account field is required here; loginUser receives an empty name, so the request
     * carries no real_name field.
     */
    private void showLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_login, null);
        builder.setView(dialogView);

        EditText etAlipayAccount = dialogView.findViewById(R.id.et_alipay_account);
        Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
        Button btnLoginRegister = dialogView.findViewById(R.id.btn_login_register);
        Button btnRegister = dialogView.findViewById(R.id.btn_register);

        AlertDialog dialog = builder.create();

        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

        btnLoginRegister.setOnClickListener(v -> {
            String alipayAccount = etAlipayAccount.getText().toString().trim();

            // The text is trimmed first, so whitespace-only input counts as empty.
            if (alipayAccount.isEmpty()) {
                Toast.makeText(getContext(), "请输入支付宝账号", Toast.LENGTH_SHORT).show();
                return;
            }

            // 同时登录和注册
            loginUser(alipayAccount, "", dialog);
        });

        // This dialog is dismissed first so only the registration dialog stays on screen.
        btnRegister.setOnClickListener(v -> {
            dialog.dismiss();
            showRegisterDialog();
        });

        dialog.show();
    }

    /**
     * Both fields are required after trimming, so registerUser's optional real_name branch is
     * taken every time on this path.
     */
    private void showRegisterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_register, null);
        builder.setView(dialogView);

        EditText etAlipayAccount = dialogView.findViewById(R.id.et_alipay_account);
        EditText etName = dialogView.findViewById(R.id.et_name);
        Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
        Button btnRegister = dialogView.findViewById(R.id.btn_register);

        AlertDialog dialog = builder.create();

        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

        btnRegister.setOnClickListener(v -> {
            String alipayAccount = etAlipayAccount.getText().toString().trim();
            String name = etName.getText().toString().trim();

            if (alipayAccount.isEmpty()) {
                Toast.makeText(getContext(), "请输入支付宝账号", Toast.LENGTH_SHORT).show();
                return;
            }

            if (name.isEmpty()) {
                Toast.makeText(getContext(), "请输入姓名", Toast.LENGTH_SHORT).show();
                return;
            }

            // 注册逻辑
            registerUser(alipayAccount, name, dialog);
        });

        dialog.show();
    }

    /**
     * Shows a non-cancelable progress dialog, posts the form asynchronously and handles the reply
     * on the UI thread. Success means a JSON object whose code reads as integer 1; that object is
     * stored through saveUserLoginData before the header is refreshed. Any other code shows msg if
     * present, else a fixed failure text.
     */
    private void registerUser(String alipayAccount, String name, AlertDialog dialog) {
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("注册中...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // 创建带超时的OkHttpClient
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        // 使用表单提交数据，姓名为空时不提交
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("alipay_account", alipayAccount);
        // When the name is empty the key is left out entirely rather than sent blank.
        if (!name.isEmpty()) {
            formBuilder.add("real_name", name);
        }
        FormBody formBody = formBuilder.build();

        Request request = new Request.Builder()
                .url("https://service.example/api/collect_login/register")
                .post(formBody)
                .build();

        // enqueue runs the call on OkHttp's dispatcher thread, so both callbacks post back with
        // runOnUiThread before touching dialogs or toasts.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        progressDialog.dismiss();
                        Toast.makeText(getContext(), "网络请求失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        progressDialog.dismiss();

                        try {
                            if (response.body() == null) {
                                Toast.makeText(getContext(), "服务器响应为空", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // string() consumes the body, so responseData is the only copy used
                            // below.
                            String responseData = response.body().string();

                            if (responseData == null || responseData.trim().isEmpty()) {
                                Toast.makeText(getContext(), "服务器返回数据为空", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // 解析JSON响应
                            Gson gson = new Gson();
                            // Malformed JSON makes fromJson throw; the catch below reports it as a
                            // parse failure.
                            JsonObject jsonObject = gson.fromJson(responseData, JsonObject.class);

                            if (jsonObject == null || !jsonObject.has("code")) {
                                Toast.makeText(getContext(), "服务器返回数据格式错误", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // getAsInt accepts a JSON number or a numeric string such as "1";
                            // anything else throws into the catch.
                            int code = jsonObject.get("code").getAsInt();

                            if (code == 1) {
                                // 注册成功，保存用户数据
                                userDataManager.saveUserLoginData(jsonObject);

                                // 显示成功消息
                                Toast.makeText(getContext(), "注册成功", Toast.LENGTH_SHORT).show();

                                // 关闭对话框并更新UI
                                dialog.dismiss();
                                // updateLoginStatus reads back the user info that
                                // saveUserLoginData has just stored.
                                updateLoginStatus();
                            } else {
                                // 注册失败
                                String msg = "注册失败";
                                if (jsonObject.has("msg")) {
                                    msg = jsonObject.get("msg").getAsString();
                                }
                                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(getContext(), "数据解析失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Follows registerUser step for step and posts to the same path. It differs only in the
     * progress, success and fallback failure texts.
     */
    private void loginUser(String alipayAccount, String name, AlertDialog dialog) {
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("登录中...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // 创建带超时的OkHttpClient
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        // 使用表单提交数据，姓名为空时不提交
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("alipay_account", alipayAccount);
        // The only shown caller, showLoginDialog, passes an empty name, so only alipay_account is
        // sent on that path.
        if (!name.isEmpty()) {
            formBuilder.add("real_name", name);
        }
        FormBody formBody = formBuilder.build();

        Request request = new Request.Builder()
                .url("https://service.example/api/collect_login/register")
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        progressDialog.dismiss();
                        Toast.makeText(getContext(), "网络请求失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        progressDialog.dismiss();

                        try {
                            if (response.body() == null) {
                                Toast.makeText(getContext(), "服务器响应为空", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            String responseData = response.body().string();

                            if (responseData == null || responseData.trim().isEmpty()) {
                                Toast.makeText(getContext(), "服务器返回数据为空", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // 解析JSON响应
                            Gson gson = new Gson();
                            // A reply that is not valid JSON throws here and lands in the catch
                            // with the parse-failure toast.
                            JsonObject jsonObject = gson.fromJson(responseData, JsonObject.class);

                            if (jsonObject == null || !jsonObject.has("code")) {
                                Toast.makeText(getContext(), "服务器返回数据格式错误", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            int code = jsonObject.get("code").getAsInt();

                            // On success the same saveUserLoginData and updateLoginStatus pair
                            // runs as in registerUser, so both paths leave the stores in the same
                            // shape.
                            if (code == 1) {
                                // 登录成功，保存用户数据
                                userDataManager.saveUserLoginData(jsonObject);

                                // 显示成功消息
                                Toast.makeText(getContext(), "登录成功", Toast.LENGTH_SHORT).show();

                                // 关闭对话框并更新UI
                                dialog.dismiss();
                                updateLoginStatus();
                            } else {
                                // 登录失败
                                String msg = "登录失败";
                                if (jsonObject.has("msg")) {
                                    msg = jsonObject.get("msg").getAsString();
                                }
                                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(getContext(), "数据解析失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * 检查登录状态
     */
    private void checkLoginStatus() {
        // WeChat state wins over userDataManager state. When neither store reports a login, the
        // header is reset and updateMyPageData zeroes the counts.
        Log.d(TAG, "检查登录状态");

        // 先检查微信登录，再检查普通登录
        if (userManager != null && userManager.isLoggedIn()) {
            Log.d(TAG, "微信已登录，更新UI");
            updateUIAfterWeChatLogin();
        } else if (userDataManager.isLoggedIn()) {
            Log.d(TAG, "普通登录已登录，更新UI");
            updateLoginStatus();
        } else {
            Log.d(TAG, "未登录状态，显示默认头像");
            // 未登录状态，显示默认头像
            if (userAvatar != null) {
                userAvatar.setImageResource(R.drawable.default_avatar);
            }
            if (loginText != null) {
                loginText.setText("点击登录");
            }
            updateMyPageData();
        }
    }

    /**
     * Writes through binding.loginText rather than the loginText field, and the binding check
     * covers replies that land after onDestroyView. An empty userName leaves the previous header
     * text in place.
     */
    private void updateLoginStatus() {
        UserDataManager.UserInfo userInfo = userDataManager.getUserInfo();
        if (userInfo != null && !userInfo.userName.isEmpty()) {
            // 检查绑定对象是否为null
            if (binding != null && binding.loginText != null) {
                binding.loginText.setText("欢迎，" + userInfo.userName);
            }
        }

        // 更新我的页面数据
        updateMyPageData();
    }

    /**
     * The progress dialog is shown on the main thread, the files are deleted on an AsyncTask
     * worker after a fixed one-second pause, and the result is reported back on the main thread.
     * An interrupted pause returns 0, which shows the plain completion text.
     */
    private void clearAppCache() {
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("正在清理缓存...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... voids) {
                try {
                    // 模拟清理过程
                    Thread.sleep(1000);

                    // 清理缓存并统计释放的大小
                    return clearCache();
                } catch (InterruptedException e) {
                    return 0L;
                }
            }

            @Override
            protected void onPostExecute(Long cacheSize) {
                // 页面已随Activity销毁（如旋转屏幕）时，对话框已一并关闭，也无处显示提示
                if (getContext() == null) {
                    return;
                }
                progressDialog.dismiss();

                String message;
                if (cacheSize > 0) {
                    // Converts bytes to MB. Example: 1,572,864 / 1,048,576 = 1.5, which %.2f
                    // prints as 1.50.
                    double sizeInMB = cacheSize / (1024.0 * 1024.0);
                    message = String.format("缓存已清理，释放了 %.2f MB 空间", sizeInMB);
                } else {
                    message = "缓存清理完成";
                }

                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        }.execute();
    }

    /**
     * Runs on the worker thread and sums the internal cache and, when getExternalCacheDir returns
     * non-null, the external cache. The directories themselves are kept; only their contents are
     * visited.
     */
    private long clearCache() {
        long totalSize = 0;

        if (getContext() != null) {
            // 清理内部缓存
            File cacheDir = getContext().getCacheDir();
            totalSize += deleteDir(cacheDir);

            // 清理外部缓存
            File externalCacheDir = getContext().getExternalCacheDir();
            if (externalCacheDir != null) {
                totalSize += deleteDir(externalCacheDir);
            }
        }

        return totalSize;
    }

    /**
     * Recurses depth-first, adding each file's length before deleting it; subdirectories are
     * emptied but not removed. The return value of delete is not checked, so the total is the size
     * of files found. A null or non-directory argument, or a list() that returns null, adds 0.
     */
    private long deleteDir(File dir) {
        long totalSize = 0;
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    File file = new File(dir, child);
                    if (file.isDirectory()) {
                        totalSize += deleteDir(file);
                    } else {
                        totalSize += file.length();
                        file.delete();
                    }
                }
            }
        }
        return totalSize;
    }

    /**
     * The transparent window background lets the inflated layout's own shape show. Each contact
     * row copies a fixed value to the clipboard; the WeChat row then also tries to open the WeChat
     * app.
     */
    private void showContactUsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_contact_us, null);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // 设置关闭按钮
        View closeButton = dialogView.findViewById(R.id.iv_contact_close);
        closeButton.setOnClickListener(v -> dialog.dismiss());

        // 设置QQ点击事件
        View tvQQ = dialogView.findViewById(R.id.tv_contact_qq);
        tvQQ.setOnClickListener(v -> {
            copyToClipboard("QQ号", "10000");
            Toast.makeText(getContext(), "QQ号已复制到剪贴板", Toast.LENGTH_SHORT).show();
        });

        // 设置微信点击事件
        View tvWechat = dialogView.findViewById(R.id.tv_contact_wechat);
        tvWechat.setOnClickListener(v -> {
            copyToClipboard("微信号", "example_wechat_id");
            Toast.makeText(getContext(), "微信号已复制到剪贴板", Toast.LENGTH_SHORT).show();

            // 打开微信
            openWechat();
        });

        dialog.show();
    }

    /**
     * Uses getContext without a check, so it must only run while the fragment is attached, as it
     * does from dialog clicks.
     */
    private void copyToClipboard(String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Targets the launcher activity by explicit class name. When that component is absent
     * startActivity throws, and the empty catch leaves the copy toast as the only feedback.
     */
    private void openWechat() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            startActivity(intent);
        } catch (Exception e) {
            // 如果微信未安装，不提示错误
        }
    }

    /**
     * Sends a SendAuth request for the snsapi_userinfo scope. The reply is not handled in this
     * class; onWeChatLoginSuccess is the public hook for refreshing afterwards. A false result
     * from sendReq means the request was not handed over.
     */
    private void startWeChatLogin() {
        Log.d("WeChatLogin", "直接启动微信登录");

        if (api == null) {
            Log.e("WeChatLogin", "微信API未初始化");
            Toast.makeText(getContext(), "微信登录初始化失败", Toast.LENGTH_SHORT).show();
            return;
        }

        if (api.isWXAppInstalled()) {
            Log.d("WeChatLogin", "微信已安装，发起登录请求");
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // Appending the current epoch milliseconds gives each request its own state value.
            req.state = "wechat_login_" + System.currentTimeMillis();

            boolean result = api.sendReq(req);
            Log.d("WeChatLogin", "发送登录请求结果: " + result);

            if (!result) {
                Toast.makeText(getContext(), "微信登录请求发送失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.w("WeChatLogin", "微信未安装");
            Toast.makeText(getContext(), "请先安装微信客户端", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dismissal follows startWeChatLogin, so a failure toast from that call still shows while this
     * dialog closes.
     */
    private void showWeChatLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_wechat_login, null);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // 设置微信登录按钮
        Button btnWechatLogin = dialogView.findViewById(R.id.btn_wechat_login);
        btnWechatLogin.setOnClickListener(v -> {
            Log.d("WeChatLogin", "微信登录按钮被点击");
            startWeChatLogin();
            dialog.dismiss();
        });

        // 设置取消按钮
        Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialog.show();
    }

    // 微信登录成功后的处理
    private void updateUIAfterWeChatLogin() {
        if (userManager.isLoggedIn()) {
            String nickname = userManager.getNickname();
            String headImgUrl = userManager.getHeadImgUrl();

            Log.d(TAG, "微信登录信息 - 昵称: " + nickname + ", 头像URL: " + headImgUrl);

            // 更新登录文本
            if (loginText != null) {
                loginText.setText("欢迎，" + nickname);
            }

            // 加载用户头像
            if (userAvatar != null) {
                if (!headImgUrl.isEmpty()) {
                    Log.d(TAG, "开始加载微信头像: " + headImgUrl);
                    loadUserAvatar(headImgUrl);
                } else {
                    Log.d(TAG, "头像URL为空，生成基于昵称的头像");
                    generateNicknameAvatar(nickname);
                }
            }

            // 更新其他UI元素
            updateMyPageData();
            // Shows the money already stored in userDataManager; fresher values come from the
            // request that onResume sends.
            updateBalanceDisplay(userDataManager.getMoney());
        }
    }

    /**
     * Glide is bound to the Context rather than the fragment, and default_avatar covers both the
     * loading and error states. The catch only sees exceptions thrown while the request is built;
     * failures during the asynchronous load show the error drawable instead.
     */
    private void loadUserAvatar(String avatarUrl) {
        if (getContext() == null || userAvatar == null || avatarUrl.isEmpty()) {
            return;
        }

        try {
            Glide.with(getContext())
                    .load(avatarUrl)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .into(userAvatar);
        } catch (Exception e) {
            Log.e(TAG, "加载头像失败: " + e.getMessage());
            // 加载失败时使用默认头像
            userAvatar.setImageResource(R.drawable.default_avatar);
        }
    }

    /**
     * Draws a 200x200 ARGB bitmap: a filled circle of radius 100 centred at (100,100) in one of
     * eight colours, with the first character uppercased and drawn in white at text size 80. A
     * null or empty nickname gets default_avatar instead.
     */
    private void generateNicknameAvatar(String nickname) {
        if (userAvatar == null || nickname == null || nickname.isEmpty()) {
            if (userAvatar != null) {
                userAvatar.setImageResource(R.drawable.default_avatar);
            }
            return;
        }

        try {
            // 取昵称首字符
            String initial = nickname.substring(0, 1).toUpperCase();

            // 创建一个彩色背景的头像
            Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // 根据昵称生成颜色（简单的哈希）
            int colorIndex = Math.abs(nickname.hashCode()) % 8;
            int[] colors = {
                    0xFF4CAF50, 0xFF2196F3, 0xFFFF9800, 0xFF9C27B0,
                    0xFFF44336, 0xFF607D8B, 0xFF795548, 0xFF3F51B5
            };

            Paint bgPaint = new Paint();
            bgPaint.setColor(colors[colorIndex]);
            bgPaint.setAntiAlias(true);
            canvas.drawCircle(100, 100, 100, bgPaint);

            // 绘制文字
            Paint textPaint = new Paint();
            textPaint.setColor(0xFFFFFFFF);
            textPaint.setTextSize(80);
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Paint.Align.CENTER);

            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Ascent is negative and descent positive, so subtracting their average from 100
            // places the glyph's middle on y=100. Example: ascent -74 and descent 20 give 100 -
            // (-54 / 2) = 127.
            float textY = 100 - (fm.ascent + fm.descent) / 2;

            canvas.drawText(initial, 100, textY, textPaint);

            userAvatar.setImageBitmap(bitmap);
            Log.d(TAG, "生成昵称头像成功: " + initial);

        } catch (Exception e) {
            Log.e(TAG, "生成昵称头像失败: " + e.getMessage());
            userAvatar.setImageResource(R.drawable.default_avatar);
        }
    }

    /**
     * Posts to the UI thread so a caller on any thread can use it, and does nothing once the
     * fragment is detached.
     */
    public void onWeChatLoginSuccess() {
        // 这个方法会在微信登录成功后被调用
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUIAfterWeChatLogin();
                }
            });
        }
    }

    /**
     * Runs on every return to the tab, including the first display, so the balance is re-fetched
     * each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 每次页面显示时更新余额
        updateBalanceFromLoginAPI();
    }

    /**
     * Without an openId from userManager nothing is sent, so only WeChat-logged-in users get this
     * refresh. On success the reply is saved to both stores and its money field, defaulting to
     * "0", is shown.
     */
    private void updateBalanceFromLoginAPI() {
        // 获取用户openId
        String openId = userManager.getOpenId();
        if (openId == null || openId.isEmpty()) {
            Log.d(TAG, "用户openId为空，跳过余额更新");
            return;
        }

        Log.d(TAG, "开始调用wechat_login/index接口更新余额");

        // 调用微信登录API更新余额
        WeChatApiClient.reportWeChatLogin(openId, new WeChatApiClient.LoginReportCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                try {
                    Log.d(TAG, "wechat_login/index接口返回成功: " + responseData.toString());

                    // 保存返回的数据
                    userManager.saveLoginReportData(responseData);

                    // 同时保存到 UserDataManager 以保持兼容性
                    JsonParser jsonParser = new JsonParser();
                    // The org.json reply is turned into a Gson tree by re-parsing its string form.
                    // It is then wrapped as {code: 1, data: reply}, the shape registerUser and
                    // loginUser pass to saveUserLoginData.
                    JsonObject compatibleJson = new JsonObject();
                    compatibleJson.addProperty("code", 1);
                    compatibleJson.add("data", jsonParser.parse(responseData.toString()));
                    userDataManager.saveUserLoginData(compatibleJson);

                    // 解析返回的数据，更新余额
                    String balance = responseData.optString("money", "0");
                    // todayMoney is only logged here; the today-coins view is refilled inside
                    // updateBalanceDisplay from userDataManager.getTodayMoney.
                    String todayMoney = responseData.optString("today_money", "0");

                    // 在主线程更新UI
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateBalanceDisplay(balance);
                            }
                        });
                    }

                    Log.d(TAG, "余额已通过接口更新为: " + balance + "，今日金币: " + todayMoney);

                } catch (Exception e) {
                    // Parse or save errors are only logged, and the displayed balance keeps its
                    // previous value.
                    Log.e(TAG, "处理余额更新响应异常", e);
                }
            }

            @Override
            public void onError(String error) {
                // Failures are logged only; the user sees no toast.
                Log.e(TAG, "更新余额失败: " + error);
            }
        });
    }

    /**
     * The listener goes into UserDataManager's static registry, so it outlives this fragment's
     * userDataManager and has to be removed in onDestroyView. Each update is posted to the UI
     * thread and skipped once the fragment is detached.
     */
    private void initBalanceListener() {
        if (userDataManager != null) {
            // 创建余额更新监听器
            balanceUpdateListener = new UserDataManager.BalanceUpdateListener() {
                @Override
                public void onBalanceUpdated(String newBalance) {
                    // 在主线程更新UI
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateBalanceDisplay(newBalance);
                            }
                        });
                    }
                }
            };

            // 添加监听器
            UserDataManager.addBalanceUpdateListener(balanceUpdateListener);

            // 初始显示余额
            updateBalanceDisplay(userDataManager.getMoney());
        }
    }

    /**
     * 更新余额显示
     * @param balance 要显示的余额
     */
    private void updateBalanceDisplay(String balance) {
        // 更新首页余额显示
        if (tvBalance != null) {
            // Parses and reformats to two decimals: "12.5" becomes 12.50 and "3" becomes 3.00.
            // Null, empty or non-numeric input falls back to 0.00.
            if (balance != null && !balance.isEmpty()) {
                try {
                    double amount = Double.parseDouble(balance);
                    String formattedBalance = String.format("%.2f", amount);
                    tvBalance.setText(formattedBalance);
                } catch (Exception e) {
                    tvBalance.setText("0.00");
                }
            } else {
                tvBalance.setText("0.00");
            }
        }

        // 更新今日金币显示
        if ( tvMyTodayCoins != null && userDataManager != null) {

            // Today's coins ignore the balance argument and are read from userDataManager, so
            // logout's "0.00" call shows whatever getTodayMoney returns after clearUserData.
            String todayMoney = userDataManager.getTodayMoney();
            Log.d(TAG, "我的页面今日金币原始值: " + todayMoney);

            if (todayMoney != null && !todayMoney.isEmpty()) {
                try {
                    double amount = Double.parseDouble(todayMoney);
                    String formattedMoney = String.format("%.2f", amount);
                    Log.d(TAG, "我的页面今日金币格式化值: " + formattedMoney);
                    tvMyTodayCoins.setText(formattedMoney);
                } catch (Exception e) {
                    Log.e(TAG, "我的页面今日金币解析失败: " + e.getMessage());
                    tvMyTodayCoins.setText("0.00");
                }
            } else {
                tvMyTodayCoins.setText("0.00");
            }
        }
    }

    /**
     * The static listener is removed before binding is cleared; the view fields set by
     * findViewById keep their values until the next onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // 移除余额更新监听器，避免内存泄漏
        if (balanceUpdateListener != null) {
            UserDataManager.removeBalanceUpdateListener(balanceUpdateListener);
        }

        // Later network callbacks now see null here and skip the header write in
        // updateLoginStatus.
        binding = null;
    }
}
