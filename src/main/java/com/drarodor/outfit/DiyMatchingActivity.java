/*
 * Lets the user build an outfit collage and save it under an occasion. A category bar loads stored
 * clothing of that category into a four-column grid, and tapping a grid item places an editable
 * copy on the edit canvas. The canvasImages list mirrors the image cards on the canvas; its size
 * caps additions at five, sets each new card's offset and decides when the canvas hint shows.
 * Saving goes through saveOutfit, then the occasion dialog, then saveDiyOutfitToOccasion, which
 * renders the canvas without its control buttons to a PNG and records the file path through the
 * outfit data manager.
 */
package com.drarodor.outfit;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DiyMatchingActivity extends AppCompatActivity {

    private RecyclerView rvClothingItems;
    private TextView tvEmptyHint;
    private FrameLayout flEditCanvas;
    private TextView tvCanvasHint;
    private Button btnSaveOutfit;

    // 分类按钮
    private TextView categoryTops;
    private TextView categoryPants;
    private TextView categorySkirts;
    private TextView categoryShoes;
    private TextView categoryAccessories;
    private TextView categoryOuterwear;
    private TextView categoryUnderwear;
    private TextView categorySets;

    /**
     * Buttons in the same order as the category labels in loadClothingItems, so a button's list
     * index is the index passed to selectCategory and used to pick its label.
     */
    private List<TextView> categoryButtons;
    private int selectedCategoryIndex = 0; // 默认上衣选中

    // 编辑画布相关
    private List<ImageView> canvasImages;
    private static final int MAX_CANVAS_IMAGES = 5;

    // 数据管理器
    private OutfitDataManager outfitDataManager;
    private OccasionDataManager occasionDataManager;
    private ClothingDataManager clothingDataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diy_matching);

        // 初始化数据管理器
        outfitDataManager = new OutfitDataManager(this);
        occasionDataManager = new OccasionDataManager(this, outfitDataManager);
        clothingDataManager = new ClothingDataManager(this);

        // initViews must come first, because the category setup, the save button wiring and the
        // initial load all read fields it assigns. The first load passes index 0 directly rather
        // than going through selectCategory, so the bar's starting highlight comes from the
        // layout, not from code.
        initViews();
        setupCategoryButtons();
        setupEditCanvas();
        setupButtons();
        
        // 初始加载上衣分类数据
        loadClothingItems(0);
    }

    private void initViews() {
        // 返回按钮
        ImageView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> finish());

        // RecyclerView
        rvClothingItems = findViewById(R.id.rv_clothing_items);
        rvClothingItems.setLayoutManager(new GridLayoutManager(this, 4));

        // 空提示
        tvEmptyHint = findViewById(R.id.tv_empty_hint);

        // 编辑画布
        flEditCanvas = findViewById(R.id.fl_edit_canvas);
        
        // 画布提示
        tvCanvasHint = findViewById(R.id.tv_canvas_hint);

        // 按钮
        btnSaveOutfit = findViewById(R.id.btn_save_outfit);

        // 分类按钮
        categoryTops = findViewById(R.id.category_tops);
        categoryPants = findViewById(R.id.category_pants);
        categorySkirts = findViewById(R.id.category_skirts);
        categoryShoes = findViewById(R.id.category_shoes);
        categoryAccessories = findViewById(R.id.category_accessories);
        categoryOuterwear = findViewById(R.id.category_outerwear);
        categoryUnderwear = findViewById(R.id.category_underwear);
        categorySets = findViewById(R.id.category_sets);

        // 初始化编辑画布相关变量
        canvasImages = new ArrayList<>();
    }

    private void setupCategoryButtons() {
        categoryButtons = new ArrayList<>();
        categoryButtons.add(categoryTops);
        categoryButtons.add(categoryPants);
        categoryButtons.add(categorySkirts);
        categoryButtons.add(categoryShoes);
        categoryButtons.add(categoryAccessories);
        categoryButtons.add(categoryOuterwear);
        categoryButtons.add(categoryUnderwear);
        categoryButtons.add(categorySets);

        // 设置点击事件
        for (int i = 0; i < categoryButtons.size(); i++) {
            // The index is copied into a final local so each lambda captures its own button
            // position.
            final int index = i;
            categoryButtons.get(i).setOnClickListener(v -> {
                selectCategory(index);
            });
        }
    }

    /**
     * Restyles every button: the chosen one gets the selected background and white text, the rest
     * the normal background and gray text. It then records the index and reloads the grid for that
     * category.
     */
    private void selectCategory(int index) {
        // 更新选中状态
        for (int i = 0; i < categoryButtons.size(); i++) {
            if (i == index) {
                categoryButtons.get(i).setBackgroundResource(R.drawable.category_selected_bg);
                categoryButtons.get(i).setTextColor(getResources().getColor(android.R.color.white));
            } else {
                categoryButtons.get(i).setBackgroundResource(R.drawable.category_normal_bg);
                categoryButtons.get(i).setTextColor(0xFF666666);
            }
        }

        selectedCategoryIndex = index;
        loadClothingItems(index);
    }

    /**
     * categoryIndex must be 0 through 7 to match the labels below, or the array lookup throws. A
     * null or empty result hides the grid and shows the empty hint, leaving any previous adapter
     * attached but hidden. Otherwise a fresh adapter is made for this category's items, and each
     * tap adds that item to the canvas.
     */
    private void loadClothingItems(int categoryIndex) {
        // 分类映射
        String[] categories = {"上衣", "裤子", "裙子", "鞋子", "配饰", "外套", "内衣", "套装"};
        String category = categories[categoryIndex];

        // 获取该分类的衣物
        List<ClothingAdapter.ClothingItem> realItems = clothingDataManager.getClothingItemsByCategory(category);

        // 检查是否有数据
        if (realItems == null || realItems.isEmpty()) {
            // 没有数据，显示空提示
            rvClothingItems.setVisibility(View.GONE);
            tvEmptyHint.setVisibility(View.VISIBLE);
        } else {
            // 有数据，显示列表
            rvClothingItems.setVisibility(View.VISIBLE);
            tvEmptyHint.setVisibility(View.GONE);

            // 创建适配器
            DiyClothingAdapter adapter = new DiyClothingAdapter(realItems, clothingItem -> {
                // 点击衣物项，添加到编辑画布
                addImageToCanvas(clothingItem);
            });
            rvClothingItems.setAdapter(adapter);
        }
    }

    private void setupEditCanvas() {
        // 编辑画布已经在 initViews 中初始化
    }

    private void setupButtons() {
        btnSaveOutfit.setOnClickListener(v -> saveOutfit());
    }

    private void addImageToCanvas(ClothingAdapter.ClothingItem clothingItem) {
        // With five cards already placed, a tap only shows a toast and nothing is added.
        if (canvasImages.size() >= MAX_CANVAS_IMAGES) {
            Toast.makeText(this, "最多只能添加" + MAX_CANVAS_IMAGES + "张图片", Toast.LENGTH_SHORT).show();
            return;
        }

        // 隐藏提示
        if (tvCanvasHint.getVisibility() == View.VISIBLE) {
            tvCanvasHint.setVisibility(View.GONE);
        }

        // 创建图片容器
        FrameLayout imageContainer = createImageContainer(clothingItem);

        // 添加到画布
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                300, 300
        );
        // 每张图片依次错开位置
        params.leftMargin = canvasImages.size() * 30 + 50;
        params.topMargin = canvasImages.size() * 30 + 50;
        imageContainer.setLayoutParams(params);

        // The image view is found by the id set in createImageContainer and stored, so later
        // removal and the save check work from this list.
        flEditCanvas.addView(imageContainer);
        // 从容器中获取 ImageView 并添加到列表
        ImageView imageView = imageContainer.findViewById(R.id.image_view);
        canvasImages.add(imageView);
    }

    /**
     * Builds one canvas card: the clothing image fills the container, with a delete button at the
     * top-left, a rotate button at the top-right and a scale button at the bottom-right. Each
     * button is 60 by 60 and shifted 15 px past its corner. Touches on the container go to an
     * ImageTouchListener, and touches on the scale button go to a ScaleTouchListener given this
     * image view.
     */
    private FrameLayout createImageContainer(ClothingAdapter.ClothingItem clothingItem) {
        FrameLayout container = new FrameLayout(this);

        // 创建图片
        ImageView imageView = new ImageView(this);
        // Every card's image shares this id; lookups stay unambiguous because findViewById is
        // called on a single card container, which holds one such view.
        imageView.setId(R.id.image_view);
        // 支持从URI或资源ID加载图片
        if (clothingItem.hasUri()) {
            imageView.setImageURI(clothingItem.getImageUri());
        } else {
            imageView.setImageResource(clothingItem.getImageResource());
        }
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        imageView.setLayoutParams(imageParams);

        // 添加触摸监听器
        container.setOnTouchListener(new ImageTouchListener());

        // 创建删除按钮
        ImageButton deleteButton = createControlButton("×", Color.BLACK, 0);
        FrameLayout.LayoutParams deleteParams = new FrameLayout.LayoutParams(60, 60);
        deleteParams.gravity = Gravity.TOP | Gravity.LEFT;
        deleteParams.leftMargin = -15;
        deleteParams.topMargin = -15;
        deleteButton.setLayoutParams(deleteParams);
        // The lambda captures this card's container, so delete removes exactly the card the button
        // belongs to.
        deleteButton.setOnClickListener(v -> removeImageFromCanvas(container));

        // 创建旋转按钮
        ImageButton rotateButton = createControlButton("↻", Color.BLACK, 0);
        FrameLayout.LayoutParams rotateParams = new FrameLayout.LayoutParams(60, 60);
        rotateParams.gravity = Gravity.TOP | Gravity.RIGHT;
        rotateParams.rightMargin = -15;
        rotateParams.topMargin = -15;
        rotateButton.setLayoutParams(rotateParams);
        rotateButton.setOnClickListener(v -> {
            // Rotation is applied to the image only, not the whole card, and accumulates in
            // 90-degree steps without wrapping, so four taps leave it at 360.
            imageView.setRotation(imageView.getRotation() + 90);
        });

        // 创建缩放按钮
        ImageButton scaleButton = createControlButton("⤢", Color.BLACK, 0);
        FrameLayout.LayoutParams scaleParams = new FrameLayout.LayoutParams(60, 60);
        scaleParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        scaleParams.rightMargin = -15;
        scaleParams.bottomMargin = -15;
        scaleButton.setLayoutParams(scaleParams);
        scaleButton.setOnTouchListener(new ScaleTouchListener(imageView));

        // 添加到容器
        container.addView(imageView);
        container.addView(deleteButton);
        container.addView(rotateButton);
        container.addView(scaleButton);

        return container;
    }

    /**
     * Renders the given text as a 60 by 60 bitmap icon in the given color with a thin white
     * shadow, and shows it on a borderless ImageButton.
     */
    private ImageButton createControlButton(String text, int color, int gravity) {
        ImageButton button = new ImageButton(this);
        button.setBackground(null);
        button.setScaleType(ImageView.ScaleType.CENTER);

        // 创建文本图标
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setTextSize(32);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        paint.setShadowLayer(2, 1, 1, Color.WHITE);

        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Align.CENTER centers the text horizontally at x 30. The baseline sits half the glyph
        // height below the middle: a 24-px tall glyph gets a baseline of 30 + 12 = 42, which
        // centers it vertically.
        canvas.drawText(text, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f + bounds.height() / 2f, paint);

        button.setImageBitmap(bitmap);

        return button;
    }

    /**
     * ImageView keeps Object's equals, so the list removal matches this exact view instance. After
     * the card is removed, an empty list brings the canvas hint back.
     */
    private void removeImageFromCanvas(FrameLayout container) {
        // 从容器中获取 ImageView
        ImageView imageView = container.findViewById(R.id.image_view);
        canvasImages.remove(imageView);
        flEditCanvas.removeView(container);

        // 如果画布为空，显示提示
        if (canvasImages.isEmpty()) {
            tvCanvasHint.setVisibility(View.VISIBLE);
        }
    }

    private void clearCanvas() {
        // Removing all views also drops the hint, so it is added back and shown before the list is
        // cleared to match the now empty canvas.
        flEditCanvas.removeAllViews();
        // 重新添加提示视图
        flEditCanvas.addView(tvCanvasHint);
        tvCanvasHint.setVisibility(View.VISIBLE);
        canvasImages.clear();
    }

    private void undoLastAction() {
        if (!canvasImages.isEmpty()) {
            ImageView lastImage = canvasImages.get(canvasImages.size() - 1);
            flEditCanvas.removeView(lastImage);
            canvasImages.remove(lastImage);

            // 如果画布为空，显示提示
            if (canvasImages.isEmpty()) {
                tvCanvasHint.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * An empty canvas only shows a toast; otherwise the save continues in the occasion dialog.
     */
    private void saveOutfit() {
        if (canvasImages.isEmpty()) {
            Toast.makeText(this, "请先添加服装图片", Toast.LENGTH_SHORT).show();
            return;
        }

        // 显示场合选择对话框
        showOccasionSelectionDialog();
    }

    /**
     * Occasion names are copied into an array in list order, so the tapped row index maps straight
     * back to its name. Cancelling dismisses the dialog without saving.
     */
    private void showOccasionSelectionDialog() {
        // 加载场合列表
        List<OccasionAdapter.OccasionItem> occasionList = occasionDataManager.loadOccasionItems();
        
        // 创建场合名称数组
        String[] occasionNames = new String[occasionList.size()];
        for (int i = 0; i < occasionList.size(); i++) {
            occasionNames[i] = occasionList.get(i).getName();
        }

        // 创建对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择场合分类");
        builder.setItems(occasionNames, (dialog, which) -> {
            String selectedOccasion = occasionNames[which];
            saveDiyOutfitToOccasion(selectedOccasion);
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Writes the rendered canvas as a PNG at quality 100 in the app's internal files directory,
     * named with the current time in milliseconds. It then saves an OutfitItem holding a
     * timestamped name, the chosen occasion and the file's absolute path. An IOException while
     * creating or writing the file skips the record and shows its message in a toast.
     */
    private void saveDiyOutfitToOccasion(String occasionName) {
        try {
            // 生成DIY搭配的位图
            Bitmap diyBitmap = createCanvasBitmap();
            
            // 保存图片到内部存储
            String fileName = "diy_outfit_" + System.currentTimeMillis() + ".png";
            File file = new File(getFilesDir(), fileName);
            FileOutputStream fos = new FileOutputStream(file);
            diyBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            
            // 创建OutfitItem
            String diyName = "DIY搭配_" + System.currentTimeMillis();
            OutfitItem outfitItem = new OutfitItem(diyName, occasionName, file.getAbsolutePath());
            
            // 保存搭配
            outfitDataManager.addOutfitItem(outfitItem);
            
            Toast.makeText(this, "DIY搭配已保存到 " + occasionName + " 分类", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "保存失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Draws the edit canvas into a bitmap of its current on-screen size.
     */
    private Bitmap createCanvasBitmap() {
        // 临时隐藏控制按钮以捕获更干净的图片
        List<View> hiddenButtons = new ArrayList<>();
        for (int i = 0; i < flEditCanvas.getChildCount(); i++) {
            View child = flEditCanvas.getChildAt(i);
            if (child instanceof FrameLayout) {
                FrameLayout container = (FrameLayout) child;
                for (int j = 0; j < container.getChildCount(); j++) {
                    View subChild = container.getChildAt(j);
                    if (subChild instanceof ImageButton && subChild.getVisibility() == View.VISIBLE) {
                        subChild.setVisibility(View.GONE);
                        hiddenButtons.add(subChild);
                    }
                }
            }
        }
        
        // 创建 bitmap
        Bitmap bitmap = Bitmap.createBitmap(
                flEditCanvas.getWidth(),
                flEditCanvas.getHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(bitmap);
        // 填充背景色
        canvas.drawColor(Color.WHITE);
        // 绘制 FrameLayout
        flEditCanvas.draw(canvas);
        
        // 恢复控制按钮可见性
        for (View button : hiddenButtons) {
            button.setVisibility(View.VISIBLE);
        }
        
        return bitmap;
    }
}
