package com.drarodor.outfit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays WeChat (package com.tencent.mm), the host app of the WeChat SDK, which is not on this machine.
 * install() puts it into Robolectric's package manager the way the real SDK (wechat-sdk-android 6.8.0)
 * checks it: signed with WeChat's certificate (isWXAppInstalled, registerApp and sendReq compare it),
 * with its launcher, its SDK entry activity, the pay entry named in its metadata, and the SDK's content
 * provider (token for sendReq, openBusinessView requests). Requests the app sends come out as started
 * activities (takeRequest); WeChat's answers go back through the SDK's own channel, MMessageActV2,
 * sent from WeChat's package with the token key the SDK's handleIntent asks for (answer, deliver).
 */
public final class WeChatPlayer {
    public static final String PACKAGE = "com.tencent.mm";
    public static final String LAUNCHER = "com.tencent.mm.ui.LauncherUI";
    public static final String SDK_ENTRY = "com.tencent.mm.plugin.base.stub.WXEntryActivity";
    public static final String PAY_ENTRY = "com.tencent.mm.plugin.base.stub.WXPayEntryActivity";
    /** The token WeChat's provider hands to sendReq; it comes back in the request's _message_token. */
    public static final String TOKEN = "wechat_player_token";

    /** WeChat's signing certificate, the one the SDK compares (WXApiImplComm). */
    private static final String SIGNATURE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /** Selection args of each openBusinessView query: appId, businessType, query, extInfo, transaction, openId. */
    private static final List<String[]> businessViewRequests = new ArrayList<>();

    private WeChatPlayer() {}

    /** Installs WeChat for the current test (Robolectric forgets it before the next one). */
    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[] {new Signature(SIGNATURE)};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PAY_ENTRY);
        shadowOf(app.getPackageManager()).installPackage(info);

        ComponentName launcher = new ComponentName(PACKAGE, LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(PACKAGE, SDK_ENTRY));
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(PACKAGE, PAY_ENTRY));

        businessViewRequests.clear();
        Robolectric.setupContentProvider(Provider.class, "com.tencent.mm.sdk.comm.provider");
    }

    /**
     * The next activity start the app aimed at WeChat (its SDK entry, pay entry or launcher), or null.
     * Starts aimed elsewhere that come before it are dropped.
     */
    public static Intent takeRequest() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && PACKAGE.equals(intent.getComponent().getPackageName())) {
                return intent;
            }
        }
        return null;
    }

    /** The openBusinessView requests the app made through WeChat's provider since install(). */
    public static List<String[]> businessViewRequests() {
        return businessViewRequests;
    }

    /**
     * WeChat answers: resp goes to the app's entry class (".wxapi.WXEntryActivity" or
     * ".wxapi.WXPayEntryActivity") through MMessageActV2 from WeChat's package. Returns the intent
     * that the system hands to that activity.
     */
    public static Intent answer(BaseResp resp, String entryClass) {
        Application app = RuntimeEnvironment.getApplication();
        Context weChat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return PACKAGE;
            }
        };
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + entryClass;
        args.content = "weixin://sendresp?appid=" + BuildConfig.WECHAT_APP_ID;
        args.bundle = bundle;
        if (!MMessageActV2.send(weChat, args)) {
            throw new AssertionError("MMessageActV2.send failed");
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && args.targetClassName.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError("WeChat's answer was not started");
    }

    /** answer() and the system starting the app's entry activity with it. */
    public static <T extends Activity> ActivityController<T> deliver(BaseResp resp, Class<T> entryActivity) {
        String entryClass = entryActivity.getName().substring(RuntimeEnvironment.getApplication().getPackageName().length());
        return Robolectric.buildActivity(entryActivity, answer(resp, entryClass)).setup();
    }

    /** WeChat's provider com.tencent.mm.sdk.comm.provider as the SDK queries it. */
    public static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"value"});
            if ("genTokenForOpenSdk".equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[] {TOKEN});
            } else if ("openBusinessView".equals(uri.getLastPathSegment())) {
                businessViewRequests.add(selectionArgs);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
