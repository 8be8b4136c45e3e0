/*
 * Builds the home tab: wires each entry card and link to the screen it opens, shows wardrobe
 * counts for a logged-in user, and fills four discovery cards from a network list. onCreateView
 * creates the HTTP client, main-thread handler and item list, binds the views, then starts one
 * asynchronous POST. The OkHttp callback parses the reply off the main thread and posts the new
 * items back, where they replace the list, fill the cards and start a timer. Every ten seconds the
 * timer posts a page turn to the main thread, so the list, the page index and the views are only
 * touched there.
 */
package com.drarodor.outfit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.drarodor.outfit.model.DiscoveryItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    
    private static final String TAG = "HomeFragment";
    private static final String API_URL = "https://app.example/api/wardrobe/article/getList";
    /**
     * Used as both the first delay and the period of the rotation timer, in milliseconds.
     */
    private static final long SWITCH_INTERVAL = 10000; // 10秒切换间隔
    
    private OkHttpClient httpClient;
    private Handler mainHandler;
    /**
     * Read and replaced only on the main thread: parsing builds a separate list and posts the
     * swap.
     */
    private List<DiscoveryItem> discoveryItems;
    /**
     * Zero-based page of four items now on the cards; advanced by the timer and wrapped by the
     * page count.
     */
    private int currentGroupIndex = 0;
    /**
     * Holds at most one running rotation: startAutoSwitch cancels the old timer before making a
     * new one, and onDestroy cancels it.
     */
    private Timer switchTimer;
    
    // 衣橱数据统计相关
    private TextView tvClothesCount;
    private TextView tvOutfitCount;
    private UserDataManager userDataManager;
    
    // 4个卡片的视图引用
    private CardView cvDiscoveryCard1, cvDiscoveryCard2, cvDiscoveryCard3, cvDiscoveryCard4;
    private TextView tvCard1Title, tvCard1Desc;
    private TextView tvCard2Title, tvCard2Desc;
    private TextView tvCard3Title, tvCard3Desc;
    private TextView tvCard4Title, tvCard4Desc;
    private ImageView ivCard1, ivCard2, ivCard3, ivCard4;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        
        // 初始化网络客户端和Handler
        httpClient = new OkHttpClient();
        mainHandler = new Handler(Looper.getMainLooper());
        discoveryItems = new ArrayList<>();
        
        // 初始化用户数据管理器
        userDataManager = new UserDataManager(getContext());
        
        // Views are bound before the request starts, so the card fields are set by the time the
        // posted response fills them; the client, handler and list above are likewise needed by
        // the callback.
        initViews(root);
        fetchDiscoveryData();
        return root;
    }
    
    private void initViews(View root) {
        // 今日穿搭推荐
        CardView cvTodayOutfit = root.findViewById(R.id.cv_today_outfit);
        // This card and the history row below open the same weather outfit screen, and the DIY
        // card and DIY row open the same DIY screen.
        cvTodayOutfit.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), WeatherOutfitActivity.class));
        });
        
        // DIY个人搭配
        CardView cvDiyMatching = root.findViewById(R.id.cv_diy_matching);
        cvDiyMatching.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), DiyMatchingActivity.class));
        });
        
        // 历史穿搭
        LinearLayout llOutfitHistory = root.findViewById(R.id.ll_outfit_history);
        llOutfitHistory.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), WeatherOutfitActivity.class));
        });
        
        // 场合搭配
        LinearLayout llOccasionMatching = root.findViewById(R.id.ll_occasion_matching);
        llOccasionMatching.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), MatchingActivity.class));
        });
        
        // DIY搭配(下半部分)
        LinearLayout llDiyMatching = root.findViewById(R.id.ll_diy_matching);
        llDiyMatching.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), DiyMatchingActivity.class));
        });
        
        // AI试衣
        LinearLayout llAiFitting = root.findViewById(R.id.ll_ai_fitting);
        llAiFitting.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), AiFittingActivity.class));
        });
        
        // 初始化发现部分的4个卡片视图
        initDiscoveryCardViews(root);
        
        // 发现更多按钮
        TextView tvDiscoveryMore = root.findViewById(R.id.tv_discovery_more);
        tvDiscoveryMore.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), DiscoveryActivity.class));
        });
        
        // 初始化衣橱统计相关UI
        initWardrobeViews(root);
    }
    
    /**
     * 初始化发现部分的4个卡片视图
     */
    private void initDiscoveryCardViews(View root) {
        // 卡片容器
        cvDiscoveryCard1 = root.findViewById(R.id.cv_discovery_card1);
        cvDiscoveryCard2 = root.findViewById(R.id.cv_discovery_card2);
        cvDiscoveryCard3 = root.findViewById(R.id.cv_discovery_card3);
        cvDiscoveryCard4 = root.findViewById(R.id.cv_discovery_card4);
        
        // 卡片图片视图
        ivCard1 = root.findViewById(R.id.iv_discovery_image1);
        ivCard2 = root.findViewById(R.id.iv_discovery_image2);
        ivCard3 = root.findViewById(R.id.iv_discovery_image3);
        ivCard4 = root.findViewById(R.id.iv_discovery_image4);
    }
    
    /**
     * 初始化衣橱统计相关视图
     */
    private void initWardrobeViews(View root) {
        // Counts are filled right after binding and again in every onResume, so coming back from
        // other screens shows fresh numbers.
        tvClothesCount = root.findViewById(R.id.tv_clothes_count);
        tvOutfitCount = root.findViewById(R.id.tv_outfit_count);
        
        // 更新显示数据
        updateWardrobeData();
    }
    
    /**
     * 更新衣橱统计数据
     */
    private void updateWardrobeData() {
        // New ClothingDataManager and OutfitDataManager objects are built on every call and asked
        // for totals; without a login both labels show 0 instead.
        if (userDataManager != null && userDataManager.isLoggedIn()) {
            // 创建数据管理器实例
            ClothingDataManager clothingDataManager = new ClothingDataManager(getContext());
            OutfitDataManager outfitDataManager = new OutfitDataManager(getContext());
            
            // 获取衣橱数据统计
            int clothingCount = clothingDataManager.getTotalClothingCount();
            int outfitCount = outfitDataManager.getTotalOutfitCount();
            
            // 更新UI显示
            if (tvClothesCount != null) {
                tvClothesCount.setText(String.valueOf(clothingCount));
            }
            
            if (tvOutfitCount != null) {
                tvOutfitCount.setText(String.valueOf(outfitCount));
            }
        } else {
            // 未登录状态显示默认值
            if (tvClothesCount != null) {
                tvClothesCount.setText("0");
            }
            if (tvOutfitCount != null) {
                tvOutfitCount.setText("0");
            }
        }
    }
    
    /**
     * 获取穿搭发现数据
     */
    private void fetchDiscoveryData() {
        // Asks for the first page with 28 items, enough for seven groups of four cards.
        FormBody requestBody = new FormBody.Builder()
                .add("page", "1")
                .add("pageSize", "28")
                .build();
        
        Request request = new Request.Builder()
                .url(API_URL)
                .post(requestBody)
                .build();
        
        // enqueue runs the call on OkHttp's own threads, so both callbacks run off the main
        // thread; a failure is only logged and the cards keep their current content.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "网络请求失败", e);
            }
            
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status is only logged and its response closed; nothing is retried.
                if (response.isSuccessful()) {
                    // Reading the whole body as a string also closes it; parsing then happens on
                    // this background thread.
                    String responseBody = response.body().string();
                    parseDiscoveryData(responseBody);
                } else {
                    Log.e(TAG, "请求失败，状态码: " + response.code());
                    response.close();
                }
            }
        });
    }
    
    /**
     * 解析发现数据
     */
    private void parseDiscoveryData(String jsonResponse) {
        try {
            JSONObject rootObj = new JSONObject(jsonResponse);
            // Only code 1 counts as success; any other code logs the msg field, and a missing
            // code, data or msg field lands in the JSONException handler.
            int code = rootObj.getInt("code");
            
            if (code == 1) {
                JSONObject dataObj = rootObj.getJSONObject("data");
                // The list sits two levels deep, in data.data.
                JSONArray dataArray = dataObj.getJSONArray("data");
                
                // Parsed into a new list that replaces the items on the main thread, where the
                // rotation reads them. If an item lacks any field, the JSONException ends the loop,
                // the shown items stay and no UI update is posted.
                List<DiscoveryItem> items = new ArrayList<>();
                
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject item = dataArray.getJSONObject(i);
                    
                    DiscoveryItem discoveryItem = new DiscoveryItem(
                            item.getString("id"),
                            item.getString("title"),
                            item.getString("images"),
                            item.getString("content"),
                            item.getInt("type"),
                            item.getInt("show_type")
                    );
                    
                    items.add(discoveryItem);
                }
                
                // 在主线程更新UI
                mainHandler.post(() -> {
                    discoveryItems.clear();
                    discoveryItems.addAll(items);
                    updateDiscoveryCards();
                    // Restarting the timer gives the freshly drawn cards a full ten seconds before
                    // the next turn; currentGroupIndex is kept, not reset to 0.
                    startAutoSwitch();
                });
                
                Log.d(TAG, "获取到 " + items.size() + " 条发现数据");
            } else {
                Log.e(TAG, "API返回错误: " + rootObj.getString("msg"));
            }
        } catch (JSONException e) {
            Log.e(TAG, "解析JSON数据失败", e);
        }
    }
    
    /**
     * 更新发现卡片显示
     */
    private void updateDiscoveryCards() {
        if (discoveryItems.isEmpty()) {
            return;
        }
        
        // Page n shows items 4n to 4n+3; with 10 items, page 2 fills cards 1 and 2 from items 8
        // and 9, while cards 3 and 4 keep what they showed before because the loop skips indexes
        // past the end.
        int startIndex = currentGroupIndex * 4;
        CardView[] cardViews = {cvDiscoveryCard1, cvDiscoveryCard2, cvDiscoveryCard3, cvDiscoveryCard4};
        
        for (int i = 0; i < 4; i++) {
            int dataIndex = startIndex + i;
            if (dataIndex < discoveryItems.size()) {
                DiscoveryItem item = discoveryItems.get(dataIndex);
                updateSingleCard(cardViews[i], item);
            }
        }
    }
    
    /**
     * 更新单个卡片
     */
    private void updateSingleCard(CardView cardView, DiscoveryItem item) {
        // 根据卡片ID获取对应的子视图
        int titleId, descId;
        ImageView imageView;
        
        // The card is matched by its resource id to pick its title and description ids and its
        // image field; a view that is none of the four cards changes nothing.
        if (cardView.getId() == R.id.cv_discovery_card1) {
            titleId = R.id.tv_discovery_title1;
            descId = R.id.tv_discovery_desc1;
            imageView = ivCard1;
        } else if (cardView.getId() == R.id.cv_discovery_card2) {
            titleId = R.id.tv_discovery_title2;
            descId = R.id.tv_discovery_desc2;
            imageView = ivCard2;
        } else if (cardView.getId() == R.id.cv_discovery_card3) {
            titleId = R.id.tv_discovery_title3;
            descId = R.id.tv_discovery_desc3;
            imageView = ivCard3;
        } else if (cardView.getId() == R.id.cv_discovery_card4) {
            titleId = R.id.tv_discovery_title4;
            descId = R.id.tv_discovery_desc4;
            imageView = ivCard4;
        } else {
            return;
        }
        
        // 获取子视图并更新内容
        TextView titleView = cardView.findViewById(titleId);
        TextView descView = cardView.findViewById(descId);
        
        if (titleView != null) {
            titleView.setText(item.getShortTitle());
        }
        
        if (descView != null) {
            descView.setText(""); // 清空描述信息
        }
        
        // 加载第一张图片（从images字段中提取第一个URL）
        if (imageView != null && item.getFirstImageUrl() != null && !item.getFirstImageUrl().isEmpty()) {
            // Glide.with(this) ties the load to the fragment's lifecycle, so a load starts only
            // while the fragment is attached; a new load into the same view replaces any earlier
            // one.
            if (isAdded() && getContext() != null) {
                try {
                    Glide.with(this)
                            .load(item.getFirstImageUrl())
                            .centerCrop()
                            .into(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        // 设置卡片点击事件
        cardView.setOnClickListener(v -> {
            // The listener is replaced each time the card gets a new item, so a tap opens the item
            // shown now; the id goes as a string extra with the full title, not the short one.
            Intent intent = new Intent(getActivity(), OutfitDetailActivity.class);
            intent.putExtra("extra_article_id", String.valueOf(item.getId()));
            intent.putExtra("extra_title", item.getTitle());
            Log.d(TAG, "首页发现卡片点击文章，传递ID: " + item.getId() + ", 标题: " + item.getTitle());
            startActivity(intent);
        });
    }
    
    /**
     * 启动自动切换定时器
     */
    private void startAutoSwitch() {
        if (switchTimer != null) {
            switchTimer.cancel();
        }
        
        switchTimer = new Timer();
        // The task runs on the Timer's own thread, so each tick only posts the work to the main
        // thread; the first tick comes one interval after start.
        switchTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(() -> {
                    // 计算总页数
                    int totalPages = (discoveryItems.size() + 3) / 4; // 向上取整
                    // 没有数据时不切换
                    if (totalPages == 0) {
                        return;
                    }
                    
                    // 切换到下一组
                    currentGroupIndex = (currentGroupIndex + 1) % totalPages;
                    // With 28 items the page count is (28+3)/4 = 7, so the index runs 0 through 6
                    // and wraps to 0; 5 items give (5+3)/4 = 2 pages.
                    updateDiscoveryCards();
                });
            }
        }, SWITCH_INTERVAL, SWITCH_INTERVAL);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // 在Fragment显示时更新衣橱数据
        updateWardrobeData();
    }
    
    @Override
    public void onDestroy() {
        // Cancelling discards the timer's scheduled ticks and lets its thread end; the field is
        // cleared so a later startAutoSwitch builds a new one.
        super.onDestroy();
        // 清理定时器
        if (switchTimer != null) {
            switchTimer.cancel();
            switchTimer = null;
        }
    }
}
