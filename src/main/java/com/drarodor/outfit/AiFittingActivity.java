/*
 * Builds the try-on screen from three lists: a vertical list of models, a horizontal strip of
 * category tabs and a four-column clothing grid. onCreate finds the views, sets up the toolbar,
 * creates the adapters and only then loads data, so every adapter exists before data reaches it.
 * Tapping a tab stores the category and asks the clothing adapter to filter by it. Tapping a
 * garment passes it to tryOnClothing, which only logs its name, and the toolbar's up arrow closes
 * the activity.
 */
package com.drarodor.outfit;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AiFittingActivity extends AppCompatActivity {
    
    private ImageView ivBackgroundModel;
    private FrameLayout flFittingLayer;
    private RecyclerView rvModelList;
    private RecyclerView rvCategoryTabs;
    private RecyclerView rvClothingList;
    
    private ModelListAdapter modelListAdapter;
    private CategoryTabAdapter categoryTabAdapter;
    private FittingClothingAdapter fittingClothingAdapter;
    
    private List<String> categories;
    /**
     * Starts at "上衣". loadData overwrites it with the first category, which is the same string,
     * and each tab tap replaces it.
     */
    private String currentSelectedCategory = "上衣";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_fitting);
        
        // Order matters: setupRecyclerViews uses the views found here, and loadData calls the
        // adapters that setupRecyclerViews creates, so swapping these calls ends in a
        // NullPointerException.
        initViews();
        setupToolbar();
        setupRecyclerViews();
        loadData();
    }
    
    private void initViews() {
        ivBackgroundModel = findViewById(R.id.iv_background_model);
        flFittingLayer = findViewById(R.id.fl_fitting_layer);
        rvModelList = findViewById(R.id.rv_model_list);
        rvCategoryTabs = findViewById(R.id.rv_category_tabs);
        rvClothingList = findViewById(R.id.rv_clothing_list);
    }
    
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, so the title and up arrow are set only when an
        // action bar exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("AI试穿");
        }
    }
    
    private void setupRecyclerViews() {
        // 模特列表
        rvModelList.setLayoutManager(new LinearLayoutManager(this));
        modelListAdapter = new ModelListAdapter(this);
        rvModelList.setAdapter(modelListAdapter);
        
        // 分类标签
        rvCategoryTabs.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // categories is still null here because loadData runs afterwards. The tab adapter treats
        // null as an empty list and is filled later through updateCategories.
        categoryTabAdapter = new CategoryTabAdapter(this, categories);
        categoryTabAdapter.setOnCategoryClickListener(new CategoryTabAdapter.OnCategoryClickListener() {
            @Override
            public void onCategoryClick(String category) {
                currentSelectedCategory = category;
                // fittingClothingAdapter is assigned further down in this method, but this
                // callback only runs on a tap, and by then the field is set.
                fittingClothingAdapter.filterByCategory(category);
            }
        });
        rvCategoryTabs.setAdapter(categoryTabAdapter);
        
        // 衣服列表
        rvClothingList.setLayoutManager(new GridLayoutManager(this, 4));
        fittingClothingAdapter = new FittingClothingAdapter(this);
        fittingClothingAdapter.setOnClothingClickListener(new FittingClothingAdapter.OnClothingClickListener() {
            @Override
            public void onClothingClick(FittingClothingAdapter.ClothingItem item) {
                tryOnClothing(item);
            }
        });
        rvClothingList.setAdapter(fittingClothingAdapter);
    }
    
    /**
     * Arrays.asList gives a fixed-size list. The tab adapter copies its contents rather than
     * keeping this reference.
     */
    private void loadData() {
        // 加载分类
        categories = Arrays.asList("上衣", "裤子", "裙子", "鞋子", "外套", "内衣", "套装");
        // 确保分类加载后更新适配器
        if (categoryTabAdapter != null) {
            // Replaces the tab adapter's own copy and redraws every tab. Its selected index stays
            // at 0, which matches the default category picked below.
            categoryTabAdapter.updateCategories(categories);
        }
        
        // 加载模特
        List<String> models = new ArrayList<>();
        models.add("model1");
        // Only one model id, "model1", is supplied.
        modelListAdapter.updateModelList(models);
        
        // 加载默认分类的衣服
        if (!categories.isEmpty()) {
            // Index 0 is chosen so that the highlighted first tab and the clothing shown in the
            // grid belong to the same category.
            currentSelectedCategory = categories.get(0);
            fittingClothingAdapter.filterByCategory(currentSelectedCategory);
        }
    }
    
    private void tryOnClothing(FittingClothingAdapter.ClothingItem item) {
        // 目前只记录日志
        Log.d("AiFittingActivity", "试穿衣物: " + item.getName());
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in setupToolbar, and finishing returns to the
        // previous screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
