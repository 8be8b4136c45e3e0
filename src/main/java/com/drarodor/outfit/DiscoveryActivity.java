/*
 * Shows a two-column grid of articles fetched page by page with form POST requests. onCreate
 * builds the views, the adapter, the HTTP client and then starts the first load. A scroll listener
 * asks for the next page near the end of the list. Responses arrive on a background thread, are
 * parsed into DiscoveryItem objects and are handed to the UI thread to append or replace rows.
 * currentPage, isLoading and hasMoreData are shared by the scroll listener, the request callbacks
 * and the fallback path; a failed first load swaps in built-in items instead.
 */
package com.drarodor.outfit;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.drarodor.outfit.model.DiscoveryItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryActivity extends AppCompatActivity {
    
    private static final String TAG = "DiscoveryActivity";
    /**
     * Receives a form POST with keyword, page and pageSize and answers JSON whose code 1 means
     * success.
     */
    private static final String API_URL = "https://wardrobe.example/api/wardrobe/article/getList";
    
    private RecyclerView recyclerView;
    private DiscoveryAdapter adapter;
    private List<DiscoveryItem> discoveryItems;
    private OkHttpClient httpClient;
    /**
     * Starts at 1 and is raised before each load-more request, and lowered again when that request
     * fails. isLoading blocks overlapping requests, and hasMoreData stops paging after a short page.
     */
    private int currentPage = 1;
    /**
     * Sent as the request size and also used as the cut-off for hasMoreData: a page with fewer
     * items ends paging.
     */
    private final int pageSize = 10;
    private boolean isLoading = false;
    private boolean hasMoreData = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery);
        
        // Order matters: the adapter and its list must exist before the first load fills them, and
        // the client must be built before loadData uses it.
        initViews();
        setupRecyclerView();
        initHttpClient();
        loadDiscoveryData();
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("发现");
        }
        
        recyclerView = findViewById(R.id.rv_discovery);
    }

    private void setupRecyclerView() {
        discoveryItems = new ArrayList<>();
        adapter = new DiscoveryAdapter(discoveryItems, this);
        
        // 设置GridLayoutManager，每行2列
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        
        // 添加滚动监听，实现分页加载
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null && !isLoading && hasMoreData) {
                    // E.g. with 10 items, 6 on screen and the first visible at position 2, 6 + 2 =
                    // 8 reaches 10 - 2 = 8, so the next page is requested.
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    
                    // 当滚动到倒数第2个item时，开始加载下一页
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount - 2) {
                        loadMoreData();
                    }
                }
            }
        });
    }

    private void initHttpClient() {
        // Connecting and reading each time out after 10 seconds, and the timeout arrives through
        // onFailure.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    private void loadDiscoveryData() {
        loadData(false);
    }
    
    /**
     * The scroll listener already checks both flags; this check keeps the page number from being
     * raised for a request that won't be sent.
     */
    private void loadMoreData() {
        if (isLoading || !hasMoreData) {
            return;
        }
        currentPage++;
        loadData(true);
    }
    
    /**
     * Sets isLoading before sending. It is cleared only by onLoadFailed or by the UI-thread block
     * after a successful parse. The page number comes from currentPage, so callers set it first;
     * isLoadMore decides whether results append or replace.
     */
    private void loadData(boolean isLoadMore) {
        isLoading = true;
        
        FormBody requestBody = new FormBody.Builder()
                .add("keyword", "")  // 空关键词获取所有数据
                .add("page", String.valueOf(currentPage))
                .add("pageSize", String.valueOf(pageSize))
                .build();

        Request request = new Request.Builder()
                .url(API_URL)
                .post(requestBody)
                .build();

        // enqueue runs these callbacks on an OkHttp background thread, which is why list and
        // adapter changes below are posted to the UI thread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "API请求失败: " + e.getMessage());
                onLoadFailed(isLoadMore);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // string() reads the whole body and closes it, so only the failing branch
                    // closes the response itself.
                    String responseData = response.body().string();
                    Log.d(TAG, "API响应: " + responseData);
                    parseApiResponse(responseData, isLoadMore);
                } else {
                    Log.e(TAG, "API请求失败，状态码: " + response.code());
                    response.close();
                    onLoadFailed(isLoadMore);
                }
            }
        });
    }

    /**
     * A failed load-more lowers the page again so that the next one asks for the same page; a
     * failed first load shows the built-in items instead.
     */
    private void onLoadFailed(boolean isLoadMore) {
        if (isLoadMore) {
            currentPage--; // 失败的页下次重新请求
        }
        isLoading = false;
        // API请求失败时，加载备用数据（仅在首次加载时）
        if (!isLoadMore) {
            // The fallback changes the list and the adapter, so it is posted to the UI thread. A
            // failed load-more keeps the rows already shown.
            runOnUiThread(() -> loadFallbackData());
        }
    }

    private void parseApiResponse(String responseData, boolean isLoadMore) {
        try {
            JSONObject jsonResponse = new JSONObject(responseData);
            
            // 检查API响应状态
            int code = jsonResponse.getInt("code");
            // Any other code, a missing field or bad JSON leads to onLoadFailed, the same path a
            // network error takes.
            if (code == 1) {
                JSONObject data = jsonResponse.getJSONObject("data");
                JSONArray articles = data.getJSONArray("data");
                
                Log.d(TAG, "API请求成功，获取到" + articles.length() + "条文章数据");
                
                List<DiscoveryItem> items = new ArrayList<>();
                for (int i = 0; i < articles.length(); i++) {
                    JSONObject article = articles.getJSONObject(i);
                    
                    // 调试：打印完整的文章数据
                    Log.d(TAG, "完整文章数据[" + i + "]: " + article.toString());
                    
                    // id and title are required: getString throws if either is missing, and that
                    // drops the whole page. images and content default to empty strings.
                    String id = article.getString("id");
                    String title = article.getString("title");
                    String images = article.optString("images", "");
                    String content = article.optString("content", "");
                    
                    Log.d(TAG, "API返回文章ID: " + id + ", 标题: " + title);
                    
                    // 处理图片URL
                    String imageUrl = "";
                    // Only the first comma-separated path is used, prefixed with the site address:
                    // "/a.jpg,/b.jpg" gives the address plus "/a.jpg". With no images the URL
                    // stays empty.
                    if (!images.isEmpty()) {
                        String[] imageArray = images.split(",");
                        if (imageArray.length > 0) {
                            imageUrl = "https://wardrobe.example" + imageArray[0];
                        }
                    }
                    
                    // 提取纯文本内容（去除HTML标签）
                    String plainContent = extractTextFromHtml(content);
                    // Keeps previews short: an 80-character text becomes its first 50 characters
                    // plus "...", 53 characters in all.
                    if (plainContent.length() > 50) {
                        plainContent = plainContent.substring(0, 50) + "...";
                    }
                    
                    items.add(new DiscoveryItem(id, title, plainContent, imageUrl));
                }
                
                // Runs on the UI thread because discoveryItems is the same list the adapter reads.
                runOnUiThread(() -> {
                    if (isLoadMore) {
                        // 追加数据到现有列表
                        int startPosition = discoveryItems.size();
                        discoveryItems.addAll(items);
                        // Only the new range is announced: 10 old rows plus 10 new ones inserts
                        // positions 10 through 19.
                        adapter.notifyItemRangeInserted(startPosition, items.size());
                    } else {
                        // 替换整个列表
                        discoveryItems.clear();
                        discoveryItems.addAll(items);
                        adapter.notifyDataSetChanged();
                    }
                    
                    // 检查是否还有更多数据
                    hasMoreData = items.size() >= pageSize;
                    isLoading = false;
                });
            } else {
                Log.e(TAG, "API返回错误: " + jsonResponse.optString("msg"));
                onLoadFailed(isLoadMore);
            }
        } catch (JSONException e) {
            Log.e(TAG, "解析API响应失败: " + e.getMessage());
            onLoadFailed(isLoadMore);
        }
    }

    /**
     * Removes everything from < to the next >, so "<p>Hi</p>" becomes "Hi". Entities such as &amp;
     * are left as they are.
     */
    private String extractTextFromHtml(String html) {
        if (html == null || html.isEmpty()) {
            return "";
        }
        // 简单的HTML标签去除
        return html.replaceAll("<[^>]*>", "").trim();
    }

    /**
     * Replaces the list with four built-in articles that have empty image URLs.
     */
    private void loadFallbackData() {
        // 备用数据，当API请求失败时使用
        Log.w(TAG, "使用备用数据，API请求可能失败");
        discoveryItems.clear();
        
        discoveryItems.add(new DiscoveryItem(
            "101",
            "🌿光落在绿意里｜森系穿搭指南",
            "把森林穿在身上的森系穿搭指南",
            ""
        ));
        
        discoveryItems.add(new DiscoveryItem(
            "102",
            "好看又大方｜把森林穿在身上",
            "连呼吸都带着青草香",
            ""
        ));
        
        discoveryItems.add(new DiscoveryItem(
            "103",
            "天气太大了｜把阳光穿在身上的清新穿搭",
            "夏日清新穿搭指南",
            ""
        ));
        
        discoveryItems.add(new DiscoveryItem(
            "104",
            "天气太热有超级显瘦｜超好心情穿搭穿搭",
            "显瘦又清爽的夏日穿搭",
            ""
        ));
        
        adapter.notifyDataSetChanged();
        
        // 重置加载状态
        isLoading = false;
        hasMoreData = false; // 备用数据不支持分页
        
        Log.d(TAG, "备用数据加载完成，共" + discoveryItems.size() + "条数据");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in initViews closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
