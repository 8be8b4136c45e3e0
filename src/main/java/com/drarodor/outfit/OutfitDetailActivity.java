/*
 * Shows one outfit article. onCreate reads the article id (falling back to "1"), builds the views,
 * then posts the id as form field "id" with OkHttp. Success with code 1 sends the JSON data object
 * to displayArticleData on the main thread. A network failure, a non-2xx status, another code or
 * unparsable JSON each leads to loadDefaultData instead. When the data carries img_arr, its URLs
 * go into the shared imageUrls list, indicator dots are built and a main-thread Handler advances
 * the pager every six seconds. The lifecycle methods start and stop that loop, and tapping the
 * like icon toggles a like state kept only on screen.
 */
package com.drarodor.outfit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搭配详情展示Activity
 * 
 * 功能说明：
 * - 显示穿搭文章的详细信息
 * - 支持图片轮播展示（顶部轮播图）
 * - 包含文章标题、描述、穿搭文案等内容
 * - 支持点赞功能
 * - 通过API获取文章详情，网络失败时显示默认数据
 * 
 * API接口：
 * - 请求方式：POST
 * - 请求参数：id (文章ID)
 * 
 * 交互功能：
 * - 点赞按钮：切换点赞状态，改变图标和文字颜色
 * - 返回按钮：关闭当前页面
 * - 图片轮播：自动滚动和手动切换
 * 
 * 网络容错：
 * - API请求失败时自动加载默认数据
 * - 图片加载失败时显示占位图
 */
public class OutfitDetailActivity extends AppCompatActivity {
    
    // Intent传递参数的Key常量
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_DESCRIPTION = "extra_description";
    /**
     * The only extra onCreate reads; a missing or empty value makes the screen request article
     * "1".
     */
    public static final String EXTRA_ARTICLE_ID = "extra_article_id";
    
    // 自动轮播相关常量
    private static final int AUTO_SCROLL_DELAY = 6000; // 6秒自动滚动
    /**
     * Bound to the main looper so the runnable may touch the ViewPager2; one runnable instance is
     * posted and removed, which is what lets removeCallbacks cancel a pending tick.
     */
    private Handler autoScrollHandler;
    /**
     * Re-posts itself after each step, so one post keeps the carousel moving until it is removed
     * or the image count drops to one or fewer.
     */
    private Runnable autoScrollRunnable;
    
    // UI控件声明
    private ViewPager2 vpImages;                    // 图片轮播控件
    private LinearLayout llIndicators;              // 轮播指示器容器
    private ImageView ivCoverImage;                 // 封面图片
    private TextView tvOutfitTitle;                 // 穿搭标题
    private TextView tvOutfitDescription;           // 穿搭描述
    private WebView wvContent;                      // 网页内容显示
    private TextView tvTopItem;                     // 上装描述
    private TextView tvBottomItem;                  // 下装描述
    private TextView tvLikeCount;                   // 点赞数量
    private ImageView ivLike;                       // 点赞按钮
    
    // 图片轮播适配器
    private ImagePagerAdapter imagePagerAdapter;
    /**
     * The same list instance is handed to ImagePagerAdapter in initViews; displayArticleData
     * clears and refills it in place, and the runnable and onResume read its size.
     */
    private List<String> imageUrls;
    
    // 网络请求客户端
    private OkHttpClient httpClient;
    
    // 状态管理
    private boolean isLiked = false;               // 点赞状态
    /**
     * Count restored on unlike; seeded from the "like" field, then overwritten by toggleLike with
     * the shown number just before it adds one.
     */
    private int originalLikeCount = 0;             // 原始点赞数
    private String articleId;                      // 文章ID
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outfit_detail);
        
        Log.d("OutfitDetailActivity", "=== OutfitDetailActivity onCreate 开始 ===");
        
        // 初始化HTTP客户端
        httpClient = new OkHttpClient();
        
        // 从Intent中获取传递的数据
        Intent intent = getIntent();
        Log.d("OutfitDetailActivity", "开始加载文章详情");
        Log.d("OutfitDetailActivity", "Intent extras: " + intent.getExtras());
        Log.d("OutfitDetailActivity", "Intent action: " + intent.getAction());
        Log.d("OutfitDetailActivity", "Intent data: " + intent.getData());
        
        // 获取文章ID，优先从Intent获取，否则使用默认值
        articleId = intent.getStringExtra(EXTRA_ARTICLE_ID);
        // Either way loadArticleData always runs with a non-empty id.
        if (articleId == null || articleId.isEmpty()) {
            articleId = "1"; // 默认文章ID，防止传参失败
            Log.d("OutfitDetailActivity", "未获取到文章ID，使用默认值: " + articleId);
        } else {
            Log.d("OutfitDetailActivity", "成功获取文章ID: " + articleId);
        }
        
        Log.d("OutfitDetailActivity", "EXTRA_ARTICLE_ID常量值: " + EXTRA_ARTICLE_ID);
        
        // 初始化Toolbar和返回按钮
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("穿搭记录");
        }
        
        // 初始化所有UI控件
        initViews();
        
        // 加载文章详情数据
        loadArticleData();
    }
    
    /**
     * 初始化所有UI控件和适配器
     */
    private void initViews() {
        // 初始化图片轮播相关控件
        vpImages = findViewById(R.id.vp_images);
        llIndicators = findViewById(R.id.ll_indicators);
        ivCoverImage = findViewById(R.id.iv_cover_image);
        tvOutfitTitle = findViewById(R.id.tv_outfit_title);
        tvOutfitDescription = findViewById(R.id.tv_outfit_description);
        wvContent = findViewById(R.id.wv_content);
        tvTopItem = findViewById(R.id.tv_top_item);
        tvBottomItem = findViewById(R.id.tv_bottom_item);
        tvLikeCount = findViewById(R.id.tv_like_count);
        ivLike = findViewById(R.id.iv_like);
        
        // 初始化图片轮播适配器
        imageUrls = new ArrayList<>();
        // The adapter gets imageUrls itself, so later in-place edits of that list are the data it
        // pages over.
        imagePagerAdapter = new ImagePagerAdapter(this, imageUrls);
        vpImages.setAdapter(imagePagerAdapter);
        
        // 配置WebView设置
        wvContent.getSettings().setJavaScriptEnabled(true);        // 启用JavaScript
        // Setting a plain WebViewClient makes link clicks load inside this WebView instead of
        // handing the URL to another app.
        wvContent.setWebViewClient(new WebViewClient());          // 设置WebView客户端
        
        // 设置点击事件监听器
        ivLike.setOnClickListener(v -> toggleLike());             // 点赞按钮点击事件
        
        // 初始化自动轮播Handler和Runnable
        autoScrollHandler = new Handler(Looper.getMainLooper());
        autoScrollRunnable = new Runnable() {
            @Override
            public void run() {
                // With zero or one image the runnable returns without re-posting, which ends the
                // loop.
                if (imageUrls != null && imageUrls.size() > 1) {
                    int currentItem = vpImages.getCurrentItem();
                    // Wraps to the first page: with 3 images, current item 2 gives (2 + 1) % 3 =
                    // 0.
                    int nextItem = (currentItem + 1) % imageUrls.size();
                    vpImages.setCurrentItem(nextItem, true);
                    autoScrollHandler.postDelayed(this, AUTO_SCROLL_DELAY);
                }
            }
        };
    }
    
    /**
     * 加载文章详情数据
     * 发送POST请求到API接口获取文章详细信息
     */
    private void loadArticleData() {
        Log.d("OutfitDetailActivity", "开始加载文章详情，articleId: " + articleId);
        
        // 构建POST请求参数
        FormBody requestBody = new FormBody.Builder()
                .add("id", articleId)
                .build();
        
        // 构建HTTP POST请求
        Request request = new Request.Builder()
                .url("https://api.wardrobe-app.example/api/wardrobe/article/getDetail")
                .post(requestBody)
                .build();
        
        // 异步发送请求
        httpClient.newCall(request).enqueue(new Callback() {
            // OkHttp runs these callbacks on a background thread, so every branch moves to
            // runOnUiThread before touching views.
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("OutfitDetailActivity", "API请求失败: " + e.getMessage());
                runOnUiThread(() -> {
                    // 请求失败时显示默认数据，保证功能完整性
                    loadDefaultData();
                });
            }
            
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseData = response.body().string();
                    Log.d("OutfitDetailActivity", "API响应: " + responseData);
                    
                    try {
                        JSONObject jsonResponse = new JSONObject(responseData);
                        // getInt throws JSONException when "code" is missing or not numeric, and
                        // the catch below turns that into default data.
                        int code = jsonResponse.getInt("code");
                        
                        // Only code 1 counts as success; if "data" is not an object, getJSONObject
                        // throws into the same catch.
                        if (code == 1) {
                            JSONObject data = jsonResponse.getJSONObject("data");
                            
                            Log.d("OutfitDetailActivity", "API请求成功，显示真实数据");
                            runOnUiThread(() -> {
                                // 解析并显示真实数据
                                displayArticleData(data);
                            });
                        } else {
                            Log.w("OutfitDetailActivity", "API返回错误码: " + code);
                            runOnUiThread(() -> {
                                // API返回错误码时显示默认数据
                                loadDefaultData();
                            });
                        }
                        
                    } catch (JSONException e) {
                        Log.e("OutfitDetailActivity", "解析API响应失败: " + e.getMessage());
                        runOnUiThread(() -> {
                            // JSON解析失败时显示默认数据
                            loadDefaultData();
                        });
                    }
                } else {
                    Log.e("OutfitDetailActivity", "API请求失败，状态码: " + response.code());
                    // The body is not read on this path, so the response is closed here before
                    // falling back.
                    response.close();
                    runOnUiThread(() -> {
                        // HTTP请求失败时显示默认数据
                        loadDefaultData();
                    });
                }
            }
        });
    }
    
    /**
     * 显示API返回的真实文章数据
     * @param data API返回的文章数据JSONObject
     */
    private void displayArticleData(JSONObject data) {
        // Any exception while filling views ends in loadDefaultData, which overwrites the texts
        // and hides pager, dots and cover.
        try {
            // 显示文章标题
            String title = data.optString("title", "穿搭详情");
            tvOutfitTitle.setText(title);
            
            // 显示文章描述
            String description = data.optString("description", "");
            tvOutfitDescription.setText(description);
            
            // 处理文章内容（支持HTML）
            String content = data.optString("content", "");
            // With a null base URL the content string is rendered directly as UTF-8 HTML.
            wvContent.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
            
            // 显示点赞数量
            int likeCount = data.optInt("like", 0);
            originalLikeCount = likeCount;
            tvLikeCount.setText(String.valueOf(likeCount));
            
            // 处理图片数据（优先显示图片数组）
            JSONArray imgArray = data.optJSONArray("img_arr");
            // A missing or empty img_arr falls through to the single cover image.
            if (imgArray != null && imgArray.length() > 0) {
                // 显示图片轮播
                imageUrls.clear();
                for (int i = 0; i < imgArray.length(); i++) {
                    imageUrls.add(imgArray.getString(i));
                }
                // imageUrls is already the adapter's list, refilled in place just above before
                // being passed here.
                imagePagerAdapter.updateImages(imageUrls);
                
                // 创建轮播指示器
                createIndicators(imageUrls.size());
                
                // 显示轮播图，隐藏单张图片
                vpImages.setVisibility(View.VISIBLE);
                llIndicators.setVisibility(View.VISIBLE);
                // Pager and cover are exclusive: with an image array the cover is hidden,
                // otherwise the pager and dots are.
                ivCoverImage.setVisibility(View.GONE);
                
                // 开始自动轮播
                startAutoScroll();
            } else {
                // 没有图片数组时显示单张封面图片
                vpImages.setVisibility(View.GONE);
                llIndicators.setVisibility(View.GONE);
                ivCoverImage.setVisibility(View.VISIBLE);
                
                String cover = data.optString("cover", "");
                // A missing or empty cover starts no load, leaving the ImageView as it was.
                if (!cover.isEmpty()) {
                    // Glide shows the gallery icon while loading and again if the load fails.
                    Glide.with(this).load(cover)
                            .placeholder(android.R.drawable.ic_menu_gallery)
                            .error(android.R.drawable.ic_menu_gallery)
                            .into(ivCoverImage);
                }
            }
            
        } catch (Exception e) {
            loadDefaultData();
        }
    }
    
    /**
     * 加载默认数据（API失败时使用）
     * 提供基本的穿搭信息，确保用户体验
     */
    private void loadDefaultData() {
        // Fills the texts with fixed content and sets the like text to "1", which toggleLike later
        // parses; originalLikeCount is left as it was.
        Log.w("OutfitDetailActivity", "使用默认数据，API请求可能失败，articleId: " + articleId);
        
        // 显示默认标题和描述
        tvOutfitTitle.setText("☀️好喜欢太阳｜把阳光穿在身上的治愈系穿搭｜发光少女必备——「穿这一套，连影子都是温柔的」——");
        
        tvOutfitDescription.setText("🌻 LOOK 1｜阳光亲吻过的柠檬黄套装");
        
        // 显示默认穿搭信息
        tvTopItem.setText("■ 上衣：镂空勾花短上衣 （像被阳光穿透的树叶影子）");
        tvBottomItem.setText("■ 下装：奶白色阔腿裤 （自带反光板效果，走路带风）");
        
        // 设置默认点赞数
        tvLikeCount.setText("1");
        
        // 隐藏图片轮播和封面图片
        vpImages.setVisibility(View.GONE);
        llIndicators.setVisibility(View.GONE);
        // The cover is hidden too, so the default view shows no image at all.
        ivCoverImage.setVisibility(View.GONE);
        
        // 显示默认内容
        wvContent.loadDataWithBaseURL(null, 
            "<p>春天已经悄悄地来到了我们的身边，是时候更新你的衣橱，让这个春天的你，成为街头最亮眼的存在。</p>", 
            "text/html", "UTF-8", null);
    }
    
    /**
     * 创建轮播指示器
     * @param count 图片数量
     */
    private void createIndicators(int count) {
        // Old dots are removed first so calls with new data do not stack indicators.
        llIndicators.removeAllViews();
        // A count of 0 or 1 gets no dots and hides the container.
        if (count <= 1) {
            llIndicators.setVisibility(View.GONE);
            return;
        }
        
        llIndicators.setVisibility(View.VISIBLE);
        for (int i = 0; i < count; i++) {
            ImageView indicator = new ImageView(this);
            // Each dot is an 8x8 dp square with 4 dp side margins; at density 2.0 that is 16 px
            // with 8 px margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                dpToPx(8), dpToPx(8));
            params.setMargins(dpToPx(4), 0, dpToPx(4), 0);
            indicator.setLayoutParams(params);
            
            // The first dot starts opaque white to match page 0; the others use alpha 0x80,
            // roughly half transparent.
            if (i == 0) {
                indicator.setBackgroundColor(0xFFFFFFFF);
            } else {
                indicator.setBackgroundColor(0x80FFFFFF);
            }
            
            llIndicators.addView(indicator);
        }
        
        // 设置页面切换监听器
        vpImages.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Fires for swipes and for setCurrentItem from the auto-scroll runnable alike, so
                // the opaque dot follows either.
                updateIndicators(position);
            }
        });
    }
    
    /**
     * 更新指示器状态
     * @param position 当前选中的位置
     */
    private void updateIndicators(int position) {
        // Assumes llIndicators holds only the ImageViews added by createIndicators, in page order,
        // so child i matches page i.
        for (int i = 0; i < llIndicators.getChildCount(); i++) {
            ImageView indicator = (ImageView) llIndicators.getChildAt(i);
            if (i == position) {
                indicator.setBackgroundColor(0xFFFFFFFF);
            } else {
                indicator.setBackgroundColor(0x80FFFFFF);
            }
        }
    }
    
    /**
     * dp转px
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // The cast truncates: 8 dp at density 1.5 gives 12 px, while 4 dp at 2.625 gives 10.5,
        // stored as 10.
        return (int) (dp * density);
    }
    
    /**
     * 开始自动轮播
     */
    private void startAutoScroll() {
        if (autoScrollHandler != null && autoScrollRunnable != null && imageUrls != null && imageUrls.size() > 1) {
            // Removing first keeps at most one pending tick, so calls from both displayArticleData
            // and onResume do not double the scroll rate.
            stopAutoScroll(); // 先停止之前的轮播
            autoScrollHandler.postDelayed(autoScrollRunnable, AUTO_SCROLL_DELAY);
        }
    }
    
    /**
     * 停止自动轮播
     */
    private void stopAutoScroll() {
        if (autoScrollHandler != null && autoScrollRunnable != null) {
            // Only removes pending posts; a run already executing finishes and may re-post itself.
            autoScrollHandler.removeCallbacks(autoScrollRunnable);
        }
    }
    
    /**
     * 切换点赞状态
     * 点赞时数字+1并改变颜色，取消点赞时恢复原数字和颜色
     */
    private void toggleLike() {
        if (!isLiked) {
            // 点赞
            isLiked = true;
            // The count is read back from the shown text, so it works for API data and for the
            // default "1"; text that is not a plain integer makes parseInt throw
            // NumberFormatException.
            int likeCount = Integer.parseInt(tvLikeCount.getText().toString());
            // Saving the shown number before adding one is what unlike restores: 12 becomes 13,
            // and unliking shows 12 again.
            originalLikeCount = likeCount;
            likeCount++; // 点赞数量+1
            tvLikeCount.setText(String.valueOf(likeCount));
            ivLike.setImageResource(R.drawable.ic_favorite);
            tvLikeCount.setTextColor(getResources().getColor(android.R.color.holo_red_light)); // 红色表示
        } else {
            // 取消点赞
            isLiked = false;
            // Unlike writes back the saved number rather than subtracting, so the shown count
            // cannot drift across repeated taps.
            tvLikeCount.setText(String.valueOf(originalLikeCount)); // 恢复原始数量
            ivLike.setImageResource(R.drawable.ic_favorite_border);
            tvLikeCount.setTextColor(getResources().getColor(android.R.color.darker_gray)); // 灰色表示
        }
    }
    
    /**
     * 处理返回按钮点击
     */
    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow acts like the back button and leaves this screen.
        onBackPressed();
        return true;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // 页面恢复时开始自动轮播
        if (imageUrls != null && imageUrls.size() > 1) {
            startAutoScroll();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // 页面暂停时停止自动轮播
        stopAutoScroll();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 页面销毁时清理资源
        stopAutoScroll();
        if (autoScrollHandler != null) {
            // Passing null clears every callback and message still queued on this Handler, not
            // only the auto-scroll runnable.
            autoScrollHandler.removeCallbacksAndMessages(null);
        }
    }
}
