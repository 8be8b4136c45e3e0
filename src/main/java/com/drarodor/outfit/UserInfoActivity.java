/*
 * Shows the signed-in user's nickname, sex, region and avatar taken from the UserManager
 * singleton, and offers logout. onCreate binds the views first and then fills them; if no user is
 * logged in the screen closes at once. The avatar is downloaded on a background AsyncTask and set
 * on the main thread. Logout clears the session through UserManager and returns to MainActivity.
 */
package com.drarodor.outfit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarodor.outfit.utils.UserManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 用户信息页面Activity
 */
public class UserInfoActivity extends Activity {
    
    private static final String TAG = "UserInfoActivity";
    
    private TextView tvNickname;
    private TextView tvSex;
    private TextView tvLocation;
    private ImageView ivAvatar;
    private Button btnLogout;
    
    private UserManager userManager;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        
        userManager = UserManager.getInstance(this);
        
        // Views must be bound before loadUserInfo writes text into them.
        initViews();
        loadUserInfo();
    }
    
    /**
     * 初始化视图
     */
    private void initViews() {
        tvNickname = findViewById(R.id.tv_nickname);
        tvSex = findViewById(R.id.tv_sex);
        tvLocation = findViewById(R.id.tv_location);
        ivAvatar = findViewById(R.id.iv_avatar);
        btnLogout = findViewById(R.id.btn_logout);
        
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
    }
    
    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        if (!userManager.isLoggedIn()) {
            // 用户未登录，关闭页面
            Toast.makeText(this, "用户未登录", Toast.LENGTH_SHORT).show();
            // finish does not stop the method, so the return prevents filling views of a closing
            // screen.
            finish();
            return;
        }
        
        // 显示用户信息
        tvNickname.setText(userManager.getNickname());
        tvSex.setText("性别: " + userManager.getSex());
        tvLocation.setText("地区: " + userManager.getLocation());
        
        // 加载头像
        String headImgUrl = userManager.getHeadImgUrl();
        // Calls isEmpty directly, so getHeadImgUrl must return a non-null string; an empty one
        // leaves the layout's default image in place.
        if (!headImgUrl.isEmpty()) {
            loadAvatar(headImgUrl);
        }
        
        Log.d(TAG, "用户信息加载完成");
    }
    
    /**
     * 加载头像
     */
    private void loadAvatar(String headImgUrl) {
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {
                // Runs off the main thread; any failure, from a bad URL to an error response where
                // getInputStream throws, ends as a null result.
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(params[0]);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    // try-with-resources closes the stream, and the finally block disconnects,
                    // whether decoding succeeds or not; decodeStream also returns null for data
                    // that is not an image.
                    try (InputStream input = connection.getInputStream()) {
                        return BitmapFactory.decodeStream(input);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "加载头像失败: " + e.getMessage());
                    return null;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
            
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Runs on the main thread, so the view can be touched here; a null bitmap leaves
                // the current image unchanged.
                if (bitmap != null) {
                    ivAvatar.setImageBitmap(bitmap);
                    Log.d(TAG, "头像加载成功");
                } else {
                    Log.e(TAG, "头像加载失败");
                }
            }
        }.execute(headImgUrl);
    }
    
    /**
     * 退出登录
     */
    private void logout() {
        userManager.logout();
        Toast.makeText(this, "已退出登录", Toast.LENGTH_SHORT).show();
        
        // 返回首页
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP finishes any activities stacked above an existing MainActivity; finish removes
        // this screen as well so Back cannot reopen it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
