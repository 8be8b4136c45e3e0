/*
 * Shows a wardrobe screen with a vertical list of eight fixed category names and a two-column grid
 * of clothing items filtered by the chosen category. Both onCreateView and onViewCreated run
 * initViews. setupRecyclerViews then builds both adapters, wires category clicks to filtering and
 * preselects the first category. New items are added through a dialog built by
 * showAddClothingDialog: its image area checks read permission and launches the system picker, and
 * onActivityResult writes the picked URI into fields the dialog shares with the fragment.
 * Confirming builds a ClothingItem from that URI or a placeholder drawable, adds it and reapplies
 * the current filter.
 */
package com.drarodor.outfit;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Arrays;
import java.util.List;

/**
 * 衣橱页面Fragment
 * 用于显示用户的衣橱界面，包含分类选择器及服装列表
 */
public class WardrobeFragment extends Fragment {
    /**
     * Result code checked in onRequestPermissionsResult; a grant under this code opens the image
     * picker at once.
     */
    private static final int PERMISSION_REQUEST_READ_EXTERNAL_STORAGE = 1001;
    /**
     * Passed to startActivityForResult and checked in onActivityResult, so results with other
     * codes are ignored there.
     */
    private static final int REQUEST_IMAGE_PICK = 1002;

    private RecyclerView categoryRecyclerView;
    private RecyclerView clothingRecyclerView;
    private FloatingActionButton fabAdd;

    private CategoryAdapter categoryAdapter;
    private ClothingAdapter clothingAdapter;
    /**
     * Created in initViews from the fragment context; the dialog's confirm handler asks it for the
     * per-category count used to build default names.
     */
    private ClothingDataManager clothingDataManager;

    // 当前选中的分类
    private String currentSelectedCategory;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_wardrobe, container, false);
        // initViews runs here and again in onViewCreated; each run replaces the view fields, the
        // FAB listener and the ClothingDataManager with new ones.
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Any exception during setup is logged and swallowed, so the fragment still appears,
        // though its lists may be left without adapters or listeners.
        try {
            Log.d("WardrobeFragment", "开始初始化视图组件");

            initViews(view);

            Log.d("WardrobeFragment", "视图组件初始化完成");

            Log.d("WardrobeFragment", "开始设置RecyclerViews");
            setupRecyclerViews();
            Log.d("WardrobeFragment", "RecyclerViews设置完成");

        } catch (Exception e) {
            Log.e("WardrobeFragment", "初始化失败: " + e.getMessage(), e);
        }
    }

    /**
     * 初始化视图控件
     */
    private void initViews(View view) {
        // 初始化RecyclerViews
        categoryRecyclerView = view.findViewById(R.id.category_recycler_view);
        clothingRecyclerView = view.findViewById(R.id.clothing_recycler_view);

        // 初始化FAB
        fabAdd = view.findViewById(R.id.fab_add);

        // 初始化数据管理器
        clothingDataManager = new ClothingDataManager(requireContext());

        // 设置FAB点击事件 - 显示添加服装对话框
        fabAdd.setOnClickListener(v -> {
            // The FAB and the grid's add entry set in setupRecyclerViews both open this same
            // dialog.
            showAddClothingDialog();
        });
    }

    /**
     * 设置RecyclerViews
     */
    private void setupRecyclerViews() {
        try {
            Log.d("WardrobeFragment", "开始setupRecyclerViews方法");

            // 1. 设置分类RecyclerView和适配器
            Log.d("WardrobeFragment", "开始初始化CategoryAdapter");
            // Order matters: index 0 becomes the default selection below. The dialog's spinner
            // builds the same eight strings, so the category stored on new items matches the names
            // passed to filterByCategory.
            List<String> categories = Arrays.asList(
                    getString(R.string.category_tops),
                    getString(R.string.category_pants),
                    getString(R.string.category_skirts),
                    getString(R.string.category_shoes),
                    getString(R.string.category_accessories),
                    getString(R.string.category_outerwear),
                    getString(R.string.category_underwear),
                    getString(R.string.category_sets));

            categoryAdapter = new CategoryAdapter(categories);
            Log.d("WardrobeFragment", "CategoryAdapter初始化完成");

            Log.d("WardrobeFragment", "开始设置CategoryRecyclerView");
            // Categories are stacked vertically in a non-reversed list.
            categoryRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
            categoryRecyclerView.setAdapter(categoryAdapter);
            Log.d("WardrobeFragment", "CategoryAdapter设置完成");

            // 设置分类选择监听器
            categoryAdapter.setOnCategoryClickListener(new CategoryAdapter.OnCategoryClickListener() {
                @Override
                public void onCategoryClick(int position, String category) {
                    Log.d("WardrobeFragment", "分类点击: " + category);
                    // Remembered so the dialog's confirm handler can restore this filter after
                    // adding an item.
                    currentSelectedCategory = category;
                    // clothingAdapter is assigned further down in this method; clicks arrive on
                    // the UI thread after setup returns, so the field is set by then unless its
                    // construction threw.
                    clothingAdapter.filterByCategory(category);
                }
            });
            Log.d("WardrobeFragment", "分类点击监听器设置完成");

            // 2. 初始化ClothingAdapter
            Log.d("WardrobeFragment", "开始初始化ClothingAdapter");
            clothingAdapter = new ClothingAdapter(requireContext());
            Log.d("WardrobeFragment", "ClothingAdapter初始化完成");

            // 设置"添加服装"列表项点击回调
            clothingAdapter.setOnAddClothingClickListener(() -> {
                showAddClothingDialog();
            });

            // 3. 设置clothingRecyclerView
            Log.d("WardrobeFragment", "开始设置clothingRecyclerView");
            // Two items per row.
            clothingRecyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 2)); // GridLayoutManager, spanCount=2
            clothingRecyclerView.setAdapter(clothingAdapter);
            Log.d("WardrobeFragment", "clothingRecyclerView设置完成");

            // 4. 默认显示第一个分类
            if (!categories.isEmpty()) {
                String firstCategory = categories.get(0);
                currentSelectedCategory = firstCategory;
                // The grid therefore opens on the category_tops string, the first entry, until the
                // user picks another category.
                clothingAdapter.filterByCategory(firstCategory);
                Log.d("WardrobeFragment", "默认显示分类: " + firstCategory);
            }

            Log.d("WardrobeFragment", "setupRecyclerViews方法完成");

        } catch (Exception e) {
            Log.e("WardrobeFragment", "setupRecyclerViews出现异常: " + e.getMessage(), e);
        }
    }
    
    /**
     * 显示添加服装对话框
     */
    private void showAddClothingDialog() {
        // 使用LayoutInflater直接加载布局
        View dialogView = LayoutInflater.from(requireContext())
                .inflate(R.layout.dialog_add_clothing, null);

        // 创建AlertDialog.Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // The view comes from a fresh inflate with a null parent, so each dialog has its own set
        // of widgets.
        builder.setView(dialogView);
        // create() is called before show() so the window exists and its background can be changed
        // next.
        AlertDialog dialog = builder.create();
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // 获取对话框中的视图组件
        final TextInputEditText etClothingName = dialogView.findViewById(R.id.et_clothing_name);
        // The spinner's selection, not the category currently viewed in the grid, decides the new
        // item's category.
        final Spinner spinnerCategory = dialogView.findViewById(R.id.spinner_category);
        final FrameLayout flImageUpload = dialogView.findViewById(R.id.fl_image_upload);
        final LinearLayout llUploadPlaceholder = dialogView.findViewById(R.id.ll_upload_placeholder);
        final ImageView ivSelectedImage = dialogView.findViewById(R.id.iv_selected_image);
        final MaterialButton btnCancel = dialogView.findViewById(R.id.btn_cancel);
        final MaterialButton btnConfirm = dialogView.findViewById(R.id.btn_confirm);

        // 设置分类下拉框
        List<String> categories = Arrays.asList(
                getString(R.string.category_tops),
                getString(R.string.category_pants),
                getString(R.string.category_skirts),
                getString(R.string.category_shoes),
                getString(R.string.category_accessories),
                getString(R.string.category_outerwear),
                getString(R.string.category_underwear),
                getString(R.string.category_sets));

        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(
                requireContext(),
                android.R.layout.simple_spinner_item,
                categories);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategory.setAdapter(categoryAdapter);

        // 当前选择的图片URI
        currentSelectedImageUri = null;

        // 设置图片上传区点击事件
        flImageUpload.setOnClickListener(v -> {
            // Stored in fields because onActivityResult has no reference to the dialog and needs
            // these views to show the picked image.
            currentSelectedImageView = ivSelectedImage;
            currentUploadPlaceholder = llUploadPlaceholder;

            // When permission is missing, a guide dialog pointing to system settings is shown
            // instead of a runtime request.
            if (!hasStoragePermission()) {
                // 无权限：提示并在设置中开启（Android 13+ 多为 READ_MEDIA_IMAGES）
                showPermissionGuideDialog();
                return;
            }

            // 已有权限，直接打开系统图片选择器
            selectImage();
        });

        // 设置取消按钮点击事件
        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

        // 设置确定按钮点击事件
        btnConfirm.setOnClickListener(v -> {
            // 获取服装名称
            String customName = etClothingName.getText().toString().trim();

            // 获取选择的分类
            String selectedCategory = (String) spinnerCategory.getSelectedItem();

            // 如果没有自定义名称，则使用默认名称格式：分类名+序号
            String itemName;
            // Input is trimmed before this check, so a whitespace-only name also counts as empty.
            // Example: with 3 items already counted in the selected category, the default name is
            // the category name followed by 4.
            if (TextUtils.isEmpty(customName)) {
                // The count comes from ClothingDataManager, not from the adapter's list.
                int currentCount = clothingDataManager.getClothingCountByCategory(selectedCategory);
                itemName = selectedCategory + (currentCount + 1);
            } else {
                itemName = customName;
            }

            // 创建新的服装项目
            ClothingAdapter.ClothingItem newItem;
            // Non-null only after a successful pick in onActivityResult; it is reset to null each
            // time the dialog opens.
            if (currentSelectedImageUri != null) {
                // 有自定义图片URI，使用带URI的构造函数
                newItem = new ClothingAdapter.ClothingItem(
                        itemName,
                        currentSelectedImageUri,
                        selectedCategory);
            } else {
                // 没有自定义图片，使用默认图标
                newItem = new ClothingAdapter.ClothingItem(
                        itemName,
                        R.drawable.placeholder_tshirt,
                        selectedCategory);
            }

            // 添加到适配器并更新显示
            clothingAdapter.addClothingItem(newItem);

            // 确保显示正确的分类内容
            if (currentSelectedCategory != null) {
                // Reapplies the filter of the category being viewed, which may differ from the
                // category chosen in the spinner.
                clothingAdapter.filterByCategory(currentSelectedCategory);
            }

            // 关闭对话框
            dialog.dismiss();
        });

        // 显示对话框
        dialog.show();
    }
    
    // 对话框中当前选中的图片URI
    private Uri currentSelectedImageUri;
    // 对话框中当前的ImageView和占位布局
    private ImageView currentSelectedImageView;
    /**
     * Both view fields are set only when the upload area is tapped and are read by
     * onActivityResult.
     */
    private LinearLayout currentUploadPlaceholder;

    /**
     * 检查是否拥有图片读取权限（兼容 Android 13+）
     */
    private boolean hasStoragePermission() {
        // API 33 and above use READ_MEDIA_IMAGES; older versions use READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(
                    requireContext(), Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(
                    requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * 未授权时的引导对话框：提示并引导到系统设置开启权限
     */
    private void showPermissionGuideDialog() {
        // The label follows the same version split as hasStoragePermission, so the text names the
        // permission actually checked.
        String permissionName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                "图片访问权限" : "存储权限";
        new AlertDialog.Builder(requireContext())
                .setTitle("权限提示")
                .setMessage("首次启动已统一申请权限。如未允许，请到设置-应用-元素衣橱-权限中开启" + permissionName + "，以便选择图片。")
                .setPositiveButton("去设置", (dialog, which) -> {
                    // Opens this app's details page in system settings; the package URI is built
                    // from the context's package name.
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", requireContext().getPackageName(), null));
                    startActivity(intent);
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 打开系统图片选择器
     */
    private void selectImage() {
        // Asks for an image from MediaStore's external images collection.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // The chosen image comes back through onActivityResult with REQUEST_IMAGE_PICK.
        startActivityForResult(intent, REQUEST_IMAGE_PICK);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        if (requestCode == PERMISSION_REQUEST_READ_EXTERNAL_STORAGE) {
            // An empty grantResults array, as when the request is interrupted, is treated the same
            // as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectImage();
            } else {
                String permissionName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? 
                        "图片访问权限" : "存储权限";
                Toast.makeText(requireContext(), "需要" + permissionName + "才能选择图片", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Cancelled picks, a missing result intent and other request codes all leave the dialog
        // unchanged.
        if (requestCode == REQUEST_IMAGE_PICK && resultCode == Activity.RESULT_OK && data != null) {
            Uri selectedImageUri = data.getData();
            // Both views are non-null only if the user tapped the upload area before the picker
            // opened.
            if (selectedImageUri != null && currentSelectedImageView != null && currentUploadPlaceholder != null) {
                // takePersistableUriPermission throws SecurityException when the provider did not
                // offer a persistable grant. That case is logged and the URI is still used,
                // relying on whatever read access came with the result.
                try {
                    // 获取持久化的URI权限
                    requireContext().getContentResolver().takePersistableUriPermission(
                            selectedImageUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                    );
                    Log.d("WardrobeFragment", "成功获取URI持久化权限: " + selectedImageUri);
                } catch (SecurityException e) {
                    Log.w("WardrobeFragment", "无法获取URI持久化权限: " + e.getMessage());
                    // 即使获取权限失败，也继续使用URI
                }

                // 保存选中的图片URI
                currentSelectedImageUri = selectedImageUri;

                // 显示选中的图片
                currentSelectedImageView.setImageURI(selectedImageUri);
                // The picked image becomes visible and the placeholder is hidden, so the upload
                // area shows only the preview.
                currentSelectedImageView.setVisibility(View.VISIBLE);

                // 隐藏占位符
                currentUploadPlaceholder.setVisibility(View.GONE);
            }
        }
    }
}
