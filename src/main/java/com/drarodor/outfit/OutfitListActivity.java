package com.drarodor.outfit;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

/**
 * 分类穿搭列表Activity - 显示用户在指定场合下的所有穿搭记录
 * 
 * 功能说明：
 * - 显示用户在特定场合下保存的所有穿搭记录
 * - 支持穿搭记录的查看和删除操作
 * - 无数据时显示空状态布局
 * - 使用RecyclerView显示穿搭列表
 * - 支持返回按钮和标题显示
 * 
 * 用户操作：
 * - 查看已保存的穿搭记录列表
 * - 删除不需要的穿搭记录（带确认对话框）
 * - 返回上一页面
 * 
 * 页面逻辑：
 * - 根据传入的场合名称加载对应的穿搭数据
 * - 空数据时显示空状态布局
 * - 有数据时展示穿搭列表
 * - 删除后自动刷新列表状态
 */

public class OutfitListActivity extends AppCompatActivity implements OutfitListAdapter.OnOutfitDeleteListener {
    
    // UI组件声明
    private TextView tvTitle;              // 页面标题
    private ImageButton btnBack;           // 返回按钮
    private RecyclerView rvOutfitList;     // 穿搭列表
    private LinearLayout layoutEmpty;      // 空状态布局
    
    // 数据管理
    private OutfitDataManager outfitDataManager;  // 穿搭数据管理器
    private List<OutfitItem> outfitList;         // 当前场合的穿搭列表
    private OutfitListAdapter adapter;           // 穿搭列表适配器
    
    // 页面参数
    private String occasionName;          // 当前穿搭场合名称
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outfit_list);
        
        // 从Intent获取场合名称参数
        occasionName = getIntent().getStringExtra("occasion_name");
        // Without an occasion there is nothing to load. The return stops the rest of onCreate
        // after finish().
        if (occasionName == null) {
            finish();
            return;
        }
        
        // 初始化各个组件
        initViews();     // 初始化UI组件
        initData();      // 初始化数据管理器
        setupRecyclerView(); // 配置RecyclerView
        loadOutfitList();    // 加载穿搭列表
    }
    
    /**
     * 初始化所有UI组件并设置基本属性
     */
    private void initViews() {
        tvTitle = findViewById(R.id.tv_title);
        btnBack = findViewById(R.id.btn_back);
        rvOutfitList = findViewById(R.id.rv_outfit_list);
        layoutEmpty = findViewById(R.id.layout_empty);
        
        // 设置页面标题为"场合名称 + 搭配列表"
        tvTitle.setText(occasionName + "搭配列表");
        
        // 设置返回按钮点击事件
        btnBack.setOnClickListener(v -> finish());
    }
    
    /**
     * 初始化数据管理器
     */
    private void initData() {
        outfitDataManager = new OutfitDataManager(this);
    }
    
    /**
     * 配置RecyclerView布局管理器
     * 使用单列网格布局，适合显示较大的穿搭图片
     */
    private void setupRecyclerView() {
        // A span count of 1 lays the items out as a single vertical column.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1); // 单列布局
        rvOutfitList.setLayoutManager(layoutManager);
    }
    
    /**
     * 加载并显示穿搭列表数据
     * 从数据管理器获取指定场合的穿搭记录，根据数量显示不同状态
     */
    private void loadOutfitList() {
        // The manager must return a list, possibly empty but never null, or isEmpty throws.
        outfitList = outfitDataManager.getOutfitsByOccasion(occasionName);
        
        if (outfitList.isEmpty()) {
            showEmptyState(); // 显示空状态
        } else {
            showOutfitList(); // 显示穿搭列表
        }
    }
    
    /**
     * 显示空状态界面
     * 当没有穿搭记录时显示
     */
    private void showEmptyState() {
        rvOutfitList.setVisibility(View.GONE);    // 隐藏列表
        layoutEmpty.setVisibility(View.VISIBLE);  // 显示空状态
    }
    
    /**
     * 显示穿搭列表
     * 当有穿搭记录时显示列表内容
     */
    private void showOutfitList() {
        rvOutfitList.setVisibility(View.VISIBLE);   // 显示列表
        layoutEmpty.setVisibility(View.GONE);       // 隐藏空状态
        
        // 创建或更新适配器，显示数据
        if (adapter == null) {
            // The adapter is created once. Later reloads from onResume pass the new list to the
            // existing adapter.
            adapter = new OutfitListAdapter(this, outfitList);
            adapter.setOnOutfitDeleteListener(this); // 设置删除监听器
            rvOutfitList.setAdapter(adapter);
        } else {
            adapter.updateOutfitList(outfitList);
        }
    }
    
    /**
     * 穿搭删除回调 - 当用户点击删除按钮时调用
     * @param outfit 要删除的穿搭项
     * @param position 穿搭在列表中的位置
     */
    @Override
    public void onOutfitDelete(OutfitItem outfit, int position) {
        showDeleteConfirmDialog(outfit, position);
    }
    
    /**
     * 显示删除确认对话框
     * 防止用户误删除重要的穿搭记录
     * @param outfit 要删除的穿搭项
     * @param position 穿搭在列表中的位置
     */
    private void showDeleteConfirmDialog(OutfitItem outfit, int position) {
        // Deletion waits for confirmation. The null negative listener just dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle("删除搭配")
                .setMessage("确定要删除这个搭配吗？")
                .setPositiveButton("删除", (dialog, which) -> {
                    deleteOutfit(outfit, position);
                })
                .setNegativeButton("取消", null)
                .show();
    }
    
    /**
     * 执行穿搭删除操作
     * 包含删除文件、更新存储数据、更新UI三个步骤
     * @param outfit 要删除的穿搭项
     * @param position 穿搭在列表中的位置
     */
    private void deleteOutfit(OutfitItem outfit, int position) {
        // The steps run in order: file (only for outfits saved with a path; gallery imports have
        // none), stored record, then list row. An exception at any step skips the rest, so the file
        // may already be gone while the record stays.
        try {
            // 删除物理文件
            File file = outfit.hasImagePath() ? new File(outfit.getImagePath()) : null;
            if (file != null && file.exists()) {
                // The delete result is not checked, so the record is removed even if the file
                // remains.
                file.delete();
            }
            
            // 更新存储数据
            outfitDataManager.removeOutfitFromOccasion(occasionName, outfit);
            
            // 更新适配器
            adapter.removeOutfit(position);
            
            // 检查列表是否为空
            if (adapter.getItemCount() == 0) {
                // Switches to the empty layout once the last item is gone. Otherwise the adapter
                // handles the removed row.
                showEmptyState();
            }
            
            // RESULT_OK is set only after a successful delete. The caller receives it once this
            // screen finishes.
            Toast.makeText(this, "搭配已删除", Toast.LENGTH_SHORT).show();
            
            // 通知父Activity数据已更改
            setResult(RESULT_OK);
            
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 页面恢复时重新加载数据
     * 确保显示最新的穿搭记录
     */
    @Override
    protected void onResume() {
        // onResume also runs after onCreate, so the list is read twice on first launch. Later
        // calls pick up changes made on other screens.
        super.onResume();
        // 重新加载数据，以防从其他页面返回时数据有变化
        loadOutfitList();
    }
}
