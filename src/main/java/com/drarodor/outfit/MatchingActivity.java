/*
 * Shows the user's occasion categories in a two-column grid and lets them add categories and
 * attach outfit photos to them. Categories are read from OccasionDataManager at startup and
 * reloaded into OccasionAdapter on every resume and after each change, so the stored list is what
 * the grid shows. Tapping a card's add button records that occasion in selectedOccasion and opens
 * a bottom menu. Picking from the gallery comes back through onActivityResult to
 * handleSelectedImage, which stores an OutfitItem through OutfitDataManager and clears the
 * selection. The floating button can be dragged or tapped, and its touch listener decides which
 * one happened.
 */
package com.drarodor.outfit;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.drarodor.outfit.ui.dashboard.GridSpacingItemDecoration;

import java.util.List;

/**
 * 穿搭页面 - MatchingActivity
 * 显示所有场景分类，支持添加新分类和穿搭照片
 */
public class MatchingActivity extends AppCompatActivity {

    /**
     * Two-column grid of occasion cards, set up once in setupRecyclerView.
     */
    private RecyclerView occasionRecyclerView;
    private FloatingActionButton fabAddCategory;
    /**
     * Created once in setupRecyclerView. Later reloads go through updateOccasions, so the click
     * listener set there stays attached.
     */
    private OccasionAdapter occasionAdapter;
    /**
     * Persists outfit photos; each picked image becomes one stored OutfitItem.
     */
    private OutfitDataManager outfitDataManager;
    /**
     * Source of the occasion list; read on create, on every resume and after each change.
     */
    private OccasionDataManager occasionDataManager;
    /**
     * Set when an occasion's add button is tapped and read when the gallery result returns. Null
     * means no occasion has been chosen. It is reset after each image is added, and kept in the
     * instance state while the gallery is open.
     */
    private String selectedOccasion = null; // 当前选中的分类

    /**
     * Restores selectedOccasion before the views are built, so a gallery result delivered to a
     * re-created activity still knows its target. Both data managers must exist before
     * setupRecyclerView, which loads from occasionDataManager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matching);
        if (savedInstanceState != null) {
            selectedOccasion = savedInstanceState.getString("selected_occasion");
        }

        // 初始化数据管理器
        occasionDataManager = new OccasionDataManager(this);
        outfitDataManager = new OutfitDataManager(this);
        
        // Order matters: initViews finds the views that setupClickListeners and setupRecyclerView
        // then use.
        initViews();
        setupClickListeners();
        setupRecyclerView();
    }

    private void initViews() {
        occasionRecyclerView = findViewById(R.id.occasion_recycler_view);
        fabAddCategory = findViewById(R.id.fab_add_category);
    }

    private void setupClickListeners() {
        // 添加新分类按钮
        fabAddCategory.setOnClickListener(v -> showAddCategoryDialog());
        
        // 设置悬浮按钮拖动功能
        setupDraggableButton();
    }

    /**
     * Makes the add button draggable while keeping tap-to-open. The listener consumes every event,
     * so the click listener fires only through performClick, when a gesture ends without passing
     * the tolerance.
     */
    private void setupDraggableButton() {
        fabAddCategory.setOnTouchListener(new View.OnTouchListener() {
            // Offsets from the finger to the view's position, fixed at ACTION_DOWN, so the view
            // keeps the same offset under the finger while it moves.
            private float dX, dY;
            private boolean isDragging = false;
            private static final float CLICK_DRAG_TOLERANCE = 10f; // 拖动容忍度

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Example: a view at x 400 touched at raw x 500 gives dX = -100, so a
                        // later raw x of 515 places the view at 415.
                        dX = view.getX() - event.getRawX();
                        dY = view.getY() - event.getRawY();
                        isDragging = false;
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        float newX = event.getRawX() + dX;
                        float newY = event.getRawY() + dY;
                        
                        // 如果移动距离超过容忍度，就认为是拖动
                        if (!isDragging) {
                            // Until dragging starts the view has not moved, so view.getX() - dX
                            // equals the raw x at touch-down and this is the finger's distance
                            // from where it went down. With the down at 500, a move to 508 stays a
                            // tap (8 ≤ 10) and a move to 515 starts the drag.
                            float deltaX = Math.abs(event.getRawX() - (view.getX() - dX));
                            float deltaY = Math.abs(event.getRawY() - (view.getY() - dY));
                            if (deltaX > CLICK_DRAG_TOLERANCE || deltaY > CLICK_DRAG_TOLERANCE) {
                                isDragging = true;
                            }
                        }
                        
                        if (isDragging) {
                            // 获取父布局的尺寸
                            ViewGroup parent = (ViewGroup) view.getParent();
                            int parentWidth = parent.getWidth();
                            int parentHeight = parent.getHeight();
                            
                            // 限制按钮在屏幕内移动
                            newX = Math.max(0, Math.min(newX, parentWidth - view.getWidth()));
                            newY = Math.max(0, Math.min(newY, parentHeight - view.getHeight()));
                            
                            // A zero-duration animation sets the view's x and y at once, so the
                            // button follows the finger without lag.
                            view.animate()
                                    .x(newX)
                                    .y(newY)
                                    .setDuration(0)
                                    .start();
                        }
                        return true;

                    case MotionEvent.ACTION_UP:
                        // A gesture that never passed the tolerance counts as a tap and opens the
                        // add-category dialog through the click listener.
                        if (!isDragging) {
                            // 如果没有拖动，则触发点击事件
                            view.performClick();
                        }
                        return true;
                }
                // Any other action is also consumed; the drag state stays until the next
                // ACTION_DOWN resets it.
                return true;
            }
        });
    }

    /**
     * Loads the stored occasions and wires card clicks. The add button starts the photo flow by
     * remembering the occasion. The count opens OutfitListActivity with request code 1002, so the
     * list can be reloaded when it returns.
     */
    private void setupRecyclerView() {
        // 设置为双列布局
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        occasionRecyclerView.setLayoutManager(layoutManager);
        
        // 添加项目装饰
        int spacing = getResources().getDimensionPixelSize(R.dimen.grid_spacing);
        // The first argument matches the layout manager's two columns.
        occasionRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, spacing, true));

        // 从持久化存储加载数据
        List<OccasionAdapter.OccasionItem> occasions = occasionDataManager.loadOccasionItems();

        occasionAdapter = new OccasionAdapter(occasions);

        // 设置点击监听器
        occasionAdapter.setOnOccasionClickListener(new OccasionAdapter.OnOccasionClickListener() {
            @Override
            public void onAddOutfitClick(int position, String occasionName) {
                // Stored before the menu opens; the gallery result reads it later, possibly after
                // the activity has been re-created.
                selectedOccasion = occasionName;
                showBottomMenu();
            }
            
            @Override
            public void onOutfitCountClick(String occasionName) {
                // 跳转到穿搭列表页面
                Intent intent = new Intent(MatchingActivity.this, OutfitListActivity.class);
                intent.putExtra("occasion_name", occasionName);
                startActivityForResult(intent, 1002);
            }
        });

        occasionRecyclerView.setAdapter(occasionAdapter);
    }

    /**
     * An empty or whitespace-only name is rejected with a toast and the dialog stays open; only a
     * non-empty trimmed name is added and closes the dialog.
     */
    private void showAddCategoryDialog() {
        // 创建自定义对话框视图
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_add_category, null);
        
        // 创建对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        
        // 设置对话框背景透明，避免覆盖自定义圆角
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        
        // 获取视图组件
        TextInputEditText etCategoryName = dialogView.findViewById(R.id.et_category_name);
        MaterialButton btnConfirm = dialogView.findViewById(R.id.btn_confirm);
        ImageView ivClose = dialogView.findViewById(R.id.iv_close);
        
        // 设置确认按钮点击事件
        btnConfirm.setOnClickListener(view -> {
            String categoryName = etCategoryName.getText().toString().trim();
            if (!TextUtils.isEmpty(categoryName)) {
                addNewCategory(categoryName);
                dialog.dismiss();
            } else {
                Toast.makeText(this, "请输入场景名称", Toast.LENGTH_SHORT).show();
            }
        });
        
        // 设置关闭按钮点击事件
        ivClose.setOnClickListener(view -> dialog.dismiss());
        
        dialog.show();
    }

    /**
     * Adds the category with a count of zero to both the visible adapter list and storage. The
     * trimmed name is passed on with no check against names already present.
     */
    private void addNewCategory(String categoryName) {
        OccasionAdapter.OccasionItem newOccasion = new OccasionAdapter.OccasionItem(categoryName, 0);
        occasionAdapter.addOccasion(newOccasion);
        
        // 保存到持久化存储
        occasionDataManager.addOccasionItem(newOccasion);
        
        Toast.makeText(this, "已添加场景: " + categoryName, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a full-width dialog anchored to the bottom whose content slides in and out by itself;
     * the window animation is cleared so it does not play on top of the slide. Each option closes
     * the menu with the slide-out, which dismisses the dialog when it ends.
     */
    private void showBottomMenu() {
        // 创建自定义对话框视图
        View dialogView = LayoutInflater.from(this).inflate(R.layout.bottom_menu_layout, null);
        
        // 创建对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        
        // 设置对话框背景透明
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        
        // 禁用Dialog的默认动画，因为我们要使用自定义的TranslateAnimation
        dialog.getWindow().getAttributes().windowAnimations = 0;
        
        // 设置Dialog位置在底部
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Applied with setAttributes before show, so the dialog opens at the bottom and at full
        // width.
        params.gravity = android.view.Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
        
        // 获取视图组件
        MaterialButton btnImportFromGallery = dialogView.findViewById(R.id.btnImportFromGallery);
        MaterialButton btnCustomOutfit = dialogView.findViewById(R.id.btnCustomOutfit);
        MaterialButton btnCancel = dialogView.findViewById(R.id.btnCancel);
        
        // 设置点击事件
        btnImportFromGallery.setOnClickListener(v -> {
            // 打开相册
            openGallery();
            // 关闭菜单
            hideBottomMenuWithAnimation(dialogView, dialog);
        });
        
        btnCustomOutfit.setOnClickListener(v -> {
            // 自定义穿搭
            openCustomOutfitPage();
            // 关闭菜单
            hideBottomMenuWithAnimation(dialogView, dialog);
        });
        
        btnCancel.setOnClickListener(v -> {
            // 关闭菜单
            hideBottomMenuWithAnimation(dialogView, dialog);
        });
        
        // 显示对话框
        dialog.show();
        
        // 显示菜单动画
        showBottomMenuWithAnimation(dialogView);
    }
    
    /**
     * Moves the view from one of its own heights below its resting place up to its resting place
     * over 300 ms.
     */
    private void showBottomMenuWithAnimation(View menuView) {
        // 底部向上滑动进入的动画
        android.view.animation.TranslateAnimation animation = new android.view.animation.TranslateAnimation(
                android.view.animation.Animation.RELATIVE_TO_SELF, 0.0f,
                android.view.animation.Animation.RELATIVE_TO_SELF, 0.0f,
                android.view.animation.Animation.RELATIVE_TO_SELF, 1.0f,
                android.view.animation.Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(300); // 设置动画时长
        menuView.startAnimation(animation);
    }
    
    /**
     * Reverse of the slide-in: moves the view down by its own height over 300 ms. The dialog is
     * dismissed only in onAnimationEnd, so the slide is seen before the window closes.
     */
    private void hideBottomMenuWithAnimation(View menuView, AlertDialog dialog) {
        // 底部向下滑动退出的动画
        android.view.animation.TranslateAnimation animation = new android.view.animation.TranslateAnimation(
                android.view.animation.Animation.RELATIVE_TO_SELF, 0.0f,
                android.view.animation.Animation.RELATIVE_TO_SELF, 0.0f,
                android.view.animation.Animation.RELATIVE_TO_SELF, 0.0f,
                android.view.animation.Animation.RELATIVE_TO_SELF, 1.0f
        );
        animation.setDuration(300); // 设置动画时长
        animation.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation) {}
            
            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {
                dialog.dismiss();
            }
            
            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation) {}
        });
        menuView.startAnimation(animation);
    }

    /**
     * Lets onActivityResult tell a gallery pick apart from the outfit list's 1002.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1001;

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    /**
     * Started without a result. The refresh in onResume picks up any counts changed there.
     */
    private void openCustomOutfitPage() {
        Intent intent = new Intent(this, DiyMatchingActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 选图期间界面可能被重建，保留选中的分类
        outState.putString("selected_occasion", selectedOccasion);
    }

    /**
     * onResume also runs on the first start, after onCreate has built the adapter, so the adapter
     * exists when the refresh runs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 从自定义搭配等页面返回时刷新各分类的穿搭数量
        refreshOccasionList();
    }

    /**
     * A gallery pick is handled only when it succeeded and carries a URI. A canceled pick leaves
     * selectedOccasion set until the next add-button tap overwrites it. A successful return from
     * the outfit list (1002) reloads the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            Uri imageUri = data.getData();
            if (imageUri != null) {
                handleSelectedImage(imageUri);
            }
        } else if (requestCode == 1002 && resultCode == RESULT_OK) {
            // 从穿搭列表页面返回，刷新分类列表
            refreshOccasionList();
        }
    }
    
    /**
     * Needs an occasion chosen first; if none is set, it only shows a toast and stores nothing.
     */
    private void handleSelectedImage(Uri imageUri) {
        if (selectedOccasion == null) {
            Toast.makeText(this, "请先选择一个场合分类", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 创建新的穿搭项目，自动生成名称
        String defaultOutfitName = "搭配_" + System.currentTimeMillis();
        OutfitItem newOutfit = new OutfitItem(defaultOutfitName, selectedOccasion, imageUri);
        
        // 添加到数据管理器
        outfitDataManager.addOutfitItem(newOutfit);
        
        // 更新分类的穿搭数量
        refreshOccasionList();
        
        Toast.makeText(this, "已将图片添加到 " + selectedOccasion + " 分类", Toast.LENGTH_SHORT).show();
        // Cleared so that a later gallery result without a fresh add-button tap is refused rather
        // than added to the old occasion.
        selectedOccasion = null; // 重置选中分类
    }

    /**
     * Replaces the adapter's whole list with a fresh load from storage, dropping any in-memory
     * change not saved through occasionDataManager.
     */
    private void refreshOccasionList() {
        // 重新加载数据以更新穿搭数量
        List<OccasionAdapter.OccasionItem> updatedOccasions = occasionDataManager.loadOccasionItems();
        occasionAdapter.updateOccasions(updatedOccasions);
    }
}
