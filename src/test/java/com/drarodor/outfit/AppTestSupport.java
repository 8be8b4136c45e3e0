package com.drarodor.outfit;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarodor.outfit.utils.UserManager;
import com.drarodor.outfit.utils.WeChatApiClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/** Shared waiting and view walking for the tests: the app's callbacks come through the main looper. */
public final class AppTestSupport {
    private AppTestSupport() {}

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Robolectric gives each test a new application but keeps static fields between tests: the
     * app's singletons would keep the previous test's preferences, and a login report still under
     * way would bring them back. Call from @Before.
     */
    public static void resetSingletons() {
        settleRequests();
        for (Class<?> c : new Class<?>[] {UserManager.class, WeChatApiClient.class, CheckinDataManager.class,
                com.drarodor.outfit.utils.AdCountResetManager.class, com.drarodor.outfit.utils.TodayMoneyResetManager.class,
                com.drarodor.outfit.utils.AdCountdownManager.class}) {
            String field = c == com.drarodor.outfit.utils.AdCountdownManager.class ? "INSTANCE" : "instance";
            ReflectionHelpers.setStaticField(c, field, null);
        }
    }

    /** Waits until WeChatApiClient's requests under way are answered. */
    public static void settleRequests() {
        java.util.concurrent.ThreadPoolExecutor requests = ReflectionHelpers.getStaticField(WeChatApiClient.class, "executor");
        waitFor("WeChatApiClient requests done", () -> requests.getActiveCount() == 0, 20000);
    }

    /** Runs the main looper until the condition holds, failing after timeoutMs. */
    public static void waitFor(String what, BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the backend stand-in that Maven started answers on its address. */
    public static void awaitBackend() {
        File ready = new File(System.getProperty("stub.dir", "target/stub"), "ready");
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            if (ready.exists()) {
                try (Socket s = new Socket()) {
                    s.connect(new InetSocketAddress("app.example", 443), 1000);
                    return;
                } catch (Exception ignored) {
                    // not listening yet
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("backend stand-in not ready");
    }

    /**
     * Logs in as the stand-in's user openid_NAME through the calls WXEntryActivity makes once WeChat
     * answers with code_NAME: code exchange, user info and login report, each kept by UserManager.
     */
    public static void loginThroughStandIn(String name) {
        awaitBackend();
        Context context = context();
        AtomicBoolean done = new AtomicBoolean();
        AtomicReference<String> error = new AtomicReference<>();
        WeChatApiClient.getInstance().getAccessToken("code_" + name, new WeChatApiClient.AccessTokenCallback() {
            @Override
            public void onSuccess(String accessToken, String openId, String unionId) {
                UserManager.getInstance(context).saveLoginInfo(accessToken, openId, unionId);
                WeChatApiClient.getInstance().getUserInfo(accessToken, openId, new WeChatApiClient.UserInfoCallback() {
                    @Override
                    public void onSuccess(String nickname, String avatar, String gender, String country, String province, String city) {
                        UserManager.getInstance(context).saveUserInfo(nickname, avatar, gender, country, province, city);
                        WeChatApiClient.reportWeChatLogin(openId, new WeChatApiClient.LoginReportCallback() {
                            @Override
                            public void onSuccess(JSONObject data) {
                                UserManager.getInstance(context).saveLoginReportData(data);
                                done.set(true);
                            }

                            @Override
                            public void onError(String message) {
                                error.set(message);
                            }
                        });
                    }

                    @Override
                    public void onError(String message) {
                        error.set(message);
                    }
                });
            }

            @Override
            public void onError(String message) {
                error.set(message);
            }
        });
        waitFor("login of " + name, () -> done.get() || error.get() != null, 20000);
        if (error.get() != null) throw new AssertionError("login failed: " + error.get());
    }

    /** Whether Glide's request on this ImageView has completed: the image came and is shown. */
    public static boolean glideLoaded(android.widget.ImageView view) {
        Object request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        return request instanceof com.bumptech.glide.request.Request
                && ((com.bumptech.glide.request.Request) request).isComplete()
                && view.getDrawable() != null;
    }

    /** The texts of the shown TextViews below root, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
