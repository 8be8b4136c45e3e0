/*
 * Keeps the WeChat login state and the server's per-user data in one private SharedPreferences
 * file, behind a process-wide singleton. The login flow calls saveLoginInfo with the OAuth result,
 * then saveUserInfo with the profile, then saveLoginReportData with the backend reply. That last
 * step also forwards the same data to UserDataManager, and logout clears both stores. The getters
 * read straight from the file and fall back to empty strings, 0 or "未知" when a value was never
 * saved.
 */
package com.drarodor.outfit.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.drarodor.outfit.Constants;
import com.drarodor.outfit.UserDataManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;

/**
 * 微信登录用户管理器
 * 保存微信授权信息（access_token、openid）、微信用户资料，以及 wechat_login/index 返回的
 * 用户数据（用户ID、渠道、分成比例、各档位剩余提现次数、各类广告每日上限）。
 * 与 UserDataManager 是两个独立的存储；saveLoginReportData 会把余额等数据同步给 UserDataManager。
 */
public class UserManager {

    private static final String TAG = "UserManager";
    /**
     * All keys below live in this one preferences file. The user ID, channel and sharing-ratio
     * keys come from Constants but are stored here too.
     */
    private static final String PREFS_NAME = "wechat_user_info";

    private static final String KEY_IS_LOGGED_IN = "is_logged_in";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_OPENID = "openid";
    private static final String KEY_UNIONID = "unionid";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_HEAD_IMG_URL = "headimgurl";
    private static final String KEY_SEX = "sex";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_PROVINCE = "province";
    private static final String KEY_CITY = "city";

    // 各档位剩余提现次数（键名与 wechat_login/index 返回的 data 字段一致）
    private static final String KEY_APPLY1 = "apply1";
    /**
     * Each tier key is also the field name read from the login reply, so renaming one breaks that
     * tier's saving.
     */
    private static final String KEY_APPLY2 = "apply2";
    private static final String KEY_APPLY3 = "apply3";
    private static final String KEY_APPLY5 = "apply5";
    private static final String KEY_APPLY50 = "apply50";
    private static final String KEY_APPLY100 = "apply100";
    private static final String KEY_APPLY200 = "apply200";

    // 各类广告每日上限：横幅、原生、插屏、激励
    private static final String KEY_HF_MAX = "hf_max";
    /**
     * Same rule as the tier keys: hf_max, ys_max, cp_max and jl_max must match the reply's field
     * names.
     */
    private static final String KEY_YS_MAX = "ys_max";
    private static final String KEY_CP_MAX = "cp_max";
    private static final String KEY_JL_MAX = "jl_max";

    /**
     * Only one instance exists, built from the context passed on the first call. The application
     * context is kept so that the singleton does not hold on to an Activity.
     */
    private static UserManager instance;
    /**
     * Holds the application context, which UserDataManager is built from in saveLoginReportData
     * and logout.
     */
    private final Context context;
    private final SharedPreferences sharedPreferences;

    /**
     * Switching to the application context lets a caller pass an Activity without the singleton
     * keeping it alive.
     */
    private UserManager(Context context) {
        this.context = context.getApplicationContext();
        this.sharedPreferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * synchronized stops two threads from building two instances on the first call. On later calls
     * the context argument is ignored.
     */
    public static synchronized UserManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserManager(context);
        }
        return instance;
    }

    /**
     * 是否已微信登录（拿到 openid 即视为已登录）
     */
    public boolean isLoggedIn() {
        // Both conditions must hold: the flag set by saveLoginInfo, and a non-empty openid. An
        // empty openid from a failed token response therefore counts as logged out.
        return sharedPreferences.getBoolean(KEY_IS_LOGGED_IN, false)
                && !TextUtils.isEmpty(getOpenId());
    }

    /**
     * 保存微信授权信息
     */
    public void saveLoginInfo(String accessToken, String openId, String unionId) {
        // apply updates the in-memory values at once and writes to disk in the background, so
        // getters called right after already see them.
        sharedPreferences.edit()
                .putBoolean(KEY_IS_LOGGED_IN, true)
                .putString(KEY_ACCESS_TOKEN, accessToken)
                .putString(KEY_OPENID, openId)
                .putString(KEY_UNIONID, unionId)
                .apply();
        Log.d(TAG, "微信授权信息已保存, openid: " + openId);
    }

    /**
     * 保存微信用户资料
     * @param gender 微信返回的性别值：1为男性，2为女性，0为未知
     */
    public void saveUserInfo(String nickname, String avatar, String gender, String country, String province, String city) {
        // Every call overwrites all six profile fields, including with empty strings.
        sharedPreferences.edit()
                .putString(KEY_NICKNAME, nickname)
                .putString(KEY_HEAD_IMG_URL, avatar)
                .putString(KEY_SEX, gender)
                .putString(KEY_COUNTRY, country)
                .putString(KEY_PROVINCE, province)
                .putString(KEY_CITY, city)
                .apply();
        Log.d(TAG, "微信用户资料已保存: " + nickname);
    }

    /**
     * 保存 wechat_login/index 接口返回的 data
     * 余额、今日收益、用户ID、渠道和分成比例同时交给 UserDataManager，福利页和提现页从那里读取余额。
     */
    public void saveLoginReportData(JSONObject data) {
        // A null reply changes neither this store nor UserDataManager.
        if (data == null) {
            Log.w(TAG, "登录上报数据为空");
            return;
        }

        // One editor collects every field, so the whole reply is committed by a single apply.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Fields absent from the response keep their stored values.
        if (data.has("id")) {
            // optString turns a numeric id into text, for example 123 becomes "123".
            editor.putString(Constants.LOGIN_USERID, data.optString("id"));
        }
        if (data.has("channel")) {
            editor.putString(Constants.LOGIN_CHANNEL, data.optString("channel"));
        }
        if (data.has("sharing_ratio")) {
            editor.putString(Constants.LOGIN_SHARING_RATIO, data.optString("sharing_ratio"));
        }
        // Each field is parsed from text after trimming: " 7 " is stored as 7, while "abc" or
        // "2.5" is skipped and the old value stays. A JSON number 3.0 reads as "3.0" and is
        // skipped as well.
        putInt(editor, data, KEY_APPLY1);
        putInt(editor, data, KEY_APPLY2);
        putInt(editor, data, KEY_APPLY3);
        putInt(editor, data, KEY_APPLY5);
        putInt(editor, data, KEY_APPLY50);
        putInt(editor, data, KEY_APPLY100);
        putInt(editor, data, KEY_APPLY200);
        putInt(editor, data, KEY_HF_MAX);
        putInt(editor, data, KEY_YS_MAX);
        putInt(editor, data, KEY_CP_MAX);
        putInt(editor, data, KEY_JL_MAX);
        editor.apply();

        // 同步到 UserDataManager（与 NotificationsFragment 的兼容写法相同：包装成 {"code":1,"data":...}）
        JsonObject compatibleJson = new JsonObject();
        compatibleJson.addProperty("code", 1);
        // The org.json object is converted to a Gson tree by reparsing its text, since
        // UserDataManager takes a Gson JsonObject.
        compatibleJson.add("data", JsonParser.parseString(data.toString()));
        // A fresh UserDataManager is built from the application context for each sync.
        new UserDataManager(context).saveUserLoginData(compatibleJson);

        // getUserId already returns the new id, because apply has updated the in-memory copy.
        Log.d(TAG, "登录上报数据已保存, 用户ID: " + getUserId() + ", 余额: " + data.optString("money"));
    }

    // Non-numeric values are skipped, so the getters below always return numbers.
    private void putInt(SharedPreferences.Editor editor, JSONObject data, String key) {
        // Keys missing from the reply leave the stored number untouched rather than resetting it
        // to 0.
        if (data.has(key)) {
            try {
                editor.putInt(key, Integer.parseInt(data.optString(key).trim()));
            } catch (NumberFormatException e) {
                Log.w(TAG, "字段不是整数: " + key + "=" + data.optString(key));
            }
        }
    }

    /**
     * 退出登录，清除微信登录信息，以及 saveLoginReportData 同步给 UserDataManager 的数据
     */
    public void logout() {
        // clear empties the whole file, including the user ID, the tier counts and the ad limits,
        // not only the WeChat tokens.
        sharedPreferences.edit().clear().apply();
        new UserDataManager(context).clearUserData();
        Log.d(TAG, "微信登录信息已清除");
    }

    public String getOpenId() {
        // An empty string means no login; isLoggedIn relies on it.
        return sharedPreferences.getString(KEY_OPENID, "");
    }

    public String getUserId() {
        return sharedPreferences.getString(Constants.LOGIN_USERID, "");
    }

    public String getNickname() {
        return sharedPreferences.getString(KEY_NICKNAME, "");
    }

    /**
     * 头像URL，未设置时返回空字符串（不返回null）
     */
    public String getHeadImgUrl() {
        String url = sharedPreferences.getString(KEY_HEAD_IMG_URL, "");
        return url != null ? url : "";
    }

    /**
     * 性别文字
     */
    public String getSex() {
        // Only "1" and "2" map to a gender word. "0", any other value, or nothing saved gives
        // "未知".
        String sex = sharedPreferences.getString(KEY_SEX, "");
        if ("1".equals(sex)) {
            return "男";
        } else if ("2".equals(sex)) {
            return "女";
        }
        return "未知";
    }

    /**
     * 地区：国家、省份、城市中非空的部分以空格连接
     */
    public String getLocation() {
        // Empty parts are skipped without leaving a double space. For example, country "A", an
        // empty province and city "C" give "A C"; all three empty give "未知".
        StringBuilder sb = new StringBuilder();
        String[] parts = {
                sharedPreferences.getString(KEY_COUNTRY, ""),
                sharedPreferences.getString(KEY_PROVINCE, ""),
                sharedPreferences.getString(KEY_CITY, "")
        };
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(part);
            }
        }
        return sb.length() > 0 ? sb.toString() : "未知";
    }

    public String getChannel() {
        return sharedPreferences.getString(Constants.LOGIN_CHANNEL, "");
    }

    /**
     * 横幅广告每日上限
     */
    public String getHfMax() {
        // These limits come back as strings, "0" when never saved or when the reply's value was
        // not an integer.
        return String.valueOf(sharedPreferences.getInt(KEY_HF_MAX, 0));
    }

    /**
     * 原生广告每日上限
     */
    public String getYsMax() {
        return String.valueOf(sharedPreferences.getInt(KEY_YS_MAX, 0));
    }

    /**
     * 插屏广告每日上限
     */
    public String getCpMax() {
        return String.valueOf(sharedPreferences.getInt(KEY_CP_MAX, 0));
    }

    /**
     * 激励广告每日上限
     */
    public String getJlMax() {
        return String.valueOf(sharedPreferences.getInt(KEY_JL_MAX, 0));
    }

    /**
     * 1元档剩余提现次数
     */
    public int getApply1() {
        // Tier counts return 0 when never saved, the same value as a used-up tier.
        return sharedPreferences.getInt(KEY_APPLY1, 0);
    }

    /**
     * 2元档剩余提现次数
     */
    public int getApply2() {
        return sharedPreferences.getInt(KEY_APPLY2, 0);
    }

    /**
     * 0.3元档剩余提现次数
     */
    public int getApply3() {
        return sharedPreferences.getInt(KEY_APPLY3, 0);
    }

    /**
     * 0.5元档剩余提现次数
     */
    public int getApply5() {
        return sharedPreferences.getInt(KEY_APPLY5, 0);
    }

    /**
     * 5元档剩余提现次数
     */
    public int getApply50() {
        return sharedPreferences.getInt(KEY_APPLY50, 0);
    }

    /**
     * 10元档剩余提现次数
     */
    public int getApply100() {
        return sharedPreferences.getInt(KEY_APPLY100, 0);
    }

    /**
     * 20元档剩余提现次数
     */
    public int getApply200() {
        return sharedPreferences.getInt(KEY_APPLY200, 0);
    }
}
