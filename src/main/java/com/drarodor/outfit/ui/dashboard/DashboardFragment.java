/*
 * Shows the occasion categories as a two-column grid and lets the user add categories, open an
 * occasion's outfit list, or attach a gallery image or DIY outfit to an occasion. Both data
 * managers are built in onCreateView, with the occasion manager built on the outfit manager, and
 * the adapter is filled from the occasion manager. Tapping an occasion's add action records its
 * name in selectedOccasion and opens a bottom menu. A gallery pick comes back through
 * onActivityResult, which stores an outfit under that occasion and reloads the grid. Request code
 * 1001 marks gallery picks and 1002 marks the outfit list, whose OK result also reloads the grid.
 */
package com.drarodor.outfit.ui.dashboard;

import android.app.Activity;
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
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.drarodor.outfit.DiyMatchingActivity;
import com.drarodor.outfit.OccasionAdapter;
import com.drarodor.outfit.OccasionDataManager;
import com.drarodor.outfit.OutfitDataManager;
import com.drarodor.outfit.OutfitItem;
import com.drarodor.outfit.OutfitListActivity;
import com.drarodor.outfit.R;

import java.util.List;

public class DashboardFragment extends Fragment {

    private RecyclerView occasionRecyclerView;

    private FloatingActionButton fabAddCategory;
    private OccasionAdapter occasionAdapter;
    private OccasionDataManager occasionDataManager;
    private OutfitDataManager outfitDataManager;
    /**
     * Occasion the next gallery import is filed under. Null means none, and then
     * handleSelectedImage refuses the image.
     */
    private String selectedOccasion = null;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_dashboard, container, false);
        // Without this, a fragment rebuilt while the picker was open would lose the occasion, and
        // the picked image would be refused.
        if (savedInstanceState != null) {
            selectedOccasion = savedInstanceState.getString("selected_occasion");
        }

        // 初始化数据管理器
        outfitDataManager = new OutfitDataManager(requireContext());
        occasionDataManager = new OccasionDataManager(requireContext(), outfitDataManager);

        // Order matters here. Views must be found before the RecyclerView and button are
        // configured, and the data managers above must exist before setupRecyclerView loads items.
        initViews(root);
        setupRecyclerView();
        setupClickListeners();

        return root;
    }

    private void initViews(View root) {
        occasionRecyclerView = root.findViewById(R.id.occasion_recycler_view);
        fabAddCategory = root.findViewById(R.id.fab_add_category);
    }

    private void setupClickListeners() {
        // The touch listener below consumes every event, so this handler runs only through
        // performClick, on a tap that never crossed the drag threshold.
        fabAddCategory.setOnClickListener(v -> showAddCategoryDialog());

        // 设置拖拽监听器
        setupDraggableButton();
    }

    private void setupDraggableButton() {
        fabAddCategory.setOnTouchListener(new View.OnTouchListener() {
            // dX and dY hold the offset from the finger's raw screen position to the view's
            // position at touch down, so the button keeps the same grab point while it moves.
            private float dX, dY;
            private boolean isDragging = false;
            private static final float CLICK_DRAG_TOLERANCE = 10; // 像素

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dX = view.getX() - event.getRawX();
                        dY = view.getY() - event.getRawY();
                        isDragging = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        float newX = event.getRawX() + dX;
                        float newY = event.getRawY() + dY;

                        // 检查是否超过拖拽阈值
                        if (!isDragging) {
                            // Until dragging starts the button has not moved, so view.getX() - dX
                            // is the raw X at touch down, and this is the distance travelled.
                            // Example: a button at x 100 touched at raw 150 gives dX -50. A move
                            // to raw 165 gives a distance of 15, which is above 10, so dragging
                            // begins and newX is 115.
                            float deltaX = Math.abs(event.getRawX() - (view.getX() - dX));
                            float deltaY = Math.abs(event.getRawY() - (view.getY() - dY));
                            if (deltaX > CLICK_DRAG_TOLERANCE || deltaY > CLICK_DRAG_TOLERANCE) {
                                isDragging = true;
                            }
                        }

                        if (isDragging) {
                            // 获取父容器的边界
                            ViewGroup parent = (ViewGroup) view.getParent();
                            int parentWidth = parent.getWidth();
                            int parentHeight = parent.getHeight();

                            // 限制按钮在屏幕范围内
                            newX = Math.max(0, Math.min(newX, parentWidth - view.getWidth()));
                            newY = Math.max(0, Math.min(newY, parentHeight - view.getHeight()));

                            // Zero duration makes each position change immediate, so the button
                            // tracks the finger on every move event.
                            view.animate()
                                    .x(newX)
                                    .y(newY)
                                    .setDuration(0)
                                    .start();
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // A release without a drag counts as a tap. A release after a drag does
                        // nothing more, leaving the button where it was dropped.
                        if (!isDragging) {
                            // 如果没有拖拽，视为点击，触发onClick事件
                            view.performClick();
                        }
                        break;
                }
                // Returning true for every action keeps the move and up events of the gesture
                // coming to this listener.
                return true;
            }
        });
    }

    private void setupRecyclerView() {
        // 初始化数据
        List<OccasionAdapter.OccasionItem> occasions = occasionDataManager.loadOccasionItems();

        occasionAdapter = new OccasionAdapter(occasions);

        // 设置点击监听器
        occasionAdapter.setOnOccasionClickListener(new OccasionAdapter.OnOccasionClickListener() {
            @Override
            public void onAddOutfitClick(int position, String occasionName) {
                // Stored before the menu opens so that the later gallery result knows which
                // occasion to file the image under.
                selectedOccasion = occasionName;
                showBottomMenu();
            }

            @Override
            public void onOutfitCountClick(String occasionName) {
                Intent intent = new Intent(getActivity(), OutfitListActivity.class);
                intent.putExtra("occasion_name", occasionName);
                // The result comes back in onActivityResult, where an OK result reloads the
                // occasion list.
                startActivityForResult(intent, 1002); // 请求代码1002用于穿搭列表页面
            }
        });

        // 设置2列网格布局
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        occasionRecyclerView.setLayoutManager(layoutManager);

        // 添加间距装饰器
        int spacing = getResources().getDimensionPixelSize(R.dimen.grid_spacing);
        // The column count passed here matches the span count of the layout manager above.
        occasionRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, spacing, true));

        occasionRecyclerView.setAdapter(occasionAdapter);
    }

    // 显示添加分类对话框
    private void showAddCategoryDialog() {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_add_category, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        // The transparent window background lets the dialog layout's own background and shape
        // show.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextInputEditText etCategoryName = dialogView.findViewById(R.id.et_category_name);
        MaterialButton btnConfirm = dialogView.findViewById(R.id.btn_confirm);
        ImageView ivClose = dialogView.findViewById(R.id.iv_close);

        btnConfirm.setOnClickListener(v -> {
            String categoryName = etCategoryName.getText().toString().trim();
            // Input is trimmed first, so a name made only of spaces is rejected and the dialog
            // stays open.
            if (!TextUtils.isEmpty(categoryName)) {
                addNewCategory(categoryName);
                dialog.dismiss();
            } else {
                Toast.makeText(getContext(), "请输入场景名称", Toast.LENGTH_SHORT).show();
            }
        });

        ivClose.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    // 添加新分类
    private void addNewCategory(String categoryName) {
        // The item is shown in the adapter first and then saved through the data manager. Nothing
        // here checks for a name already in the list.
        OccasionAdapter.OccasionItem newItem = new OccasionAdapter.OccasionItem(categoryName, 0);
        occasionAdapter.addOccasion(newItem);

        // 使用数据管理器添加新分类
        occasionDataManager.addOccasionItem(newItem);

        Toast.makeText(getContext(), "已添加场景: " + categoryName, Toast.LENGTH_SHORT).show();
    }

    private void showBottomMenu() {
        View bottomMenuView = LayoutInflater.from(getContext()).inflate(R.layout.bottom_menu_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(bottomMenuView);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Default window animations are turned off because the menu's slide in and out is done by
        // the TranslateAnimations below. Gravity BOTTOM and full width make the dialog sit along
        // the bottom edge.
        dialog.getWindow().getAttributes().windowAnimations = 0; // 移除默认动画

        // 移除默认的居中位置
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.gravity = android.view.Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);

        MaterialButton btnImportFromGallery = bottomMenuView.findViewById(R.id.btnImportFromGallery);
        MaterialButton btnCustomOutfit = bottomMenuView.findViewById(R.id.btnCustomOutfit);
        MaterialButton btnCancel = bottomMenuView.findViewById(R.id.btnCancel);

        // The gallery or DIY page is launched first and the menu then slides out. The dialog is
        // dismissed only when that 300 ms animation ends.
        btnImportFromGallery.setOnClickListener(v -> {
            // 打开相册
            openGallery();
            // 显示下滑动画后隐藏
            hideBottomMenuWithAnimation(bottomMenuView, dialog);
        });

        btnCustomOutfit.setOnClickListener(v -> {
            // 跳转到D.I.Y搭配页面
            openCustomOutfitPage();
            // 显示下滑动画后隐藏
            hideBottomMenuWithAnimation(bottomMenuView, dialog);
        });

        btnCancel.setOnClickListener(v -> {
            // 显示下滑动画后隐藏
            hideBottomMenuWithAnimation(bottomMenuView, dialog);
        });

        dialog.show();

        // 显示上滑动画
        showBottomMenuWithAnimation(bottomMenuView);
    }

    private void showBottomMenuWithAnimation(View view) {
        // 从自身高度处滑入到原位置
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(300);
        view.startAnimation(animation);
    }

    private void hideBottomMenuWithAnimation(View view, AlertDialog dialog) {
        // 从原位置滑出到自身高度处
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(300);
        // Dismissing in onAnimationEnd rather than at once keeps the dialog on screen until the
        // slide-out has finished.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 动画结束后关闭dialog
                dialog.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    private void openGallery() {
        // The chosen image's URI returns in onActivityResult under request code 1001.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, 1001); // 请求代码1001用于相册
    }

    private void openCustomOutfitPage() {
        Intent intent = new Intent(getActivity(), DiyMatchingActivity.class);
        startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 选图期间界面可能被重建，保留选中的分类
        outState.putString("selected_occasion", selectedOccasion);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A gallery result is used only when it is OK and carries a data Intent holding a URI. A
        // cancelled pick is ignored and selectedOccasion is kept.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
            // 相册选择结果
            Uri selectedImageUri = data.getData();
            if (selectedImageUri != null) {
                handleSelectedImage(selectedImageUri);
            }
        } else if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            // 从穿搭列表页面返回，刷新数据
            refreshOccasionList();
        }
    }

    private void handleSelectedImage(Uri imageUri) {
        // With no recorded occasion the image is dropped and a message is shown instead.
        if (selectedOccasion == null) {
            Toast.makeText(getContext(), "请先选择一个场合分类", Toast.LENGTH_SHORT).show();
            return;
        }

        // 创建穿搭项目
        String outfitName = "搭配_" + System.currentTimeMillis();
        OutfitItem outfitItem = new OutfitItem(outfitName, selectedOccasion, imageUri);

        // 保存到数据管理器
        outfitDataManager.addOutfitItem(outfitItem);

        // 更新场合列表显示
        refreshOccasionList();

        Toast.makeText(getContext(), "已将图片添加到 " + selectedOccasion + " 分类", Toast.LENGTH_SHORT).show();
        // Cleared after use, so each import needs a fresh tap on an occasion's add action.
        selectedOccasion = null;
    }

    // 刷新场合列表显示
    private void refreshOccasionList() {
        // Reloads the whole list from the data manager rather than patching one item, so counts
        // changed elsewhere, such as on the outfit list page, are picked up.
        List<OccasionAdapter.OccasionItem> updatedOccasions = occasionDataManager.loadOccasionItems();
        occasionAdapter.updateOccasions(updatedOccasions);
    }

}
