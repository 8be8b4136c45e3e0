/*
 * Builds a daily outfit screen with a Monday-to-Sunday strip of dates and a gallery picker for
 * outfit photos. onCreate wires the buttons, fills the dates and sets up an empty, hidden
 * carousel. After a pick returns through onActivityResult, the photo is decoded and shown large,
 * then added to the in-memory list that the carousel adapter shows. The indicator dots are rebuilt
 * to match, and the last page is selected. The list, the adapter and the indicator row are shared
 * state that handleSelectedImage and the page callback keep in step.
 */
package com.drarodor.outfit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.drarodor.outfit.databinding.ActivityWeatherOutfitBinding;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 今日穿搭页面
 * 显示本周日期，从相册上传穿搭照片，并以轮播形式展示本次上传的照片
 */
public class WeatherOutfitActivity extends AppCompatActivity {

    private static final String TAG = "WeatherOutfitActivity";

    /**
     * Matched in onActivityResult, where the picked image is shown and added to the carousel.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1001;

    private ActivityWeatherOutfitBinding binding;

    // 已上传的穿搭图片（仅保存在本页面内存中）
    private List<Bitmap> outfitImages;
    private OutfitImageAdapter outfitImageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityWeatherOutfitBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        initViews();
        setupWeekDates();
        setupOutfitPager();
    }

    private void initViews() {
        // 返回按钮
        binding.ivBack.setOnClickListener(v -> finish());

        // 上传照片
        binding.cvUploadPhoto.setOnClickListener(v -> openGallery());
    }

    /**
     * 显示本周七天的日期（周一到周日），今天高亮
     */
    private void setupWeekDates() {
        // Seven views in order, so index 0 is Monday and index 6 is Sunday.
        TextView[] dateViews = {
                binding.tvDate1, binding.tvDate2, binding.tvDate3, binding.tvDate4,
                binding.tvDate5, binding.tvDate6, binding.tvDate7
        };

        Calendar today = Calendar.getInstance();
        Calendar day = (Calendar) today.clone();
        // Steps back to this week's Monday; Sunday counts as the last day of the week.
        int offset = (today.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // Calendar numbers Sunday as 1 and Saturday as 7. On a Wednesday (4) the offset is (4+5)%7
        // = 2, two days back to Monday. On a Monday (2) it is 0, and on a Sunday (1) it is 6.
        day.add(Calendar.DAY_OF_MONTH, -offset);

        // Adding one day at a time lets the dates roll over month ends, for example 30, 31, 1, 2.
        for (TextView dateView : dateViews) {
            dateView.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
            // Year plus day of year matches the exact date, so only today's cell gets the
            // highlight and the other cells keep their layout styles.
            boolean isToday = day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                    && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
            if (isToday) {
                dateView.setBackgroundResource(R.drawable.shape_circle_primary);
                dateView.setTextColor(ContextCompat.getColor(this, R.color.white));
                dateView.setTypeface(null, Typeface.BOLD);
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * 初始化穿搭图片轮播
     */
    private void setupOutfitPager() {
        // The same list object goes to the adapter now and again to updateImages after each add.
        outfitImages = new ArrayList<>();
        outfitImageAdapter = new OutfitImageAdapter(outfitImages);
        // 点击轮播中的图片，在上方大图中显示
        outfitImageAdapter.setOnImageClickListener(bitmap -> binding.ivUploadedImage.setImageBitmap(bitmap));
        binding.vpOutfitImages.setAdapter(outfitImageAdapter);

        // Swiping the carousel moves the highlighted dot to the page that was selected.
        binding.vpOutfitImages.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                updateIndicators(position);
            }
        });

        // 没有图片前隐藏大图、轮播和指示器
        binding.cvUploadedImage.setVisibility(View.GONE);
        binding.vpOutfitImages.setVisibility(View.GONE);
        binding.llIndicators.setVisibility(View.GONE);
    }

    /**
     * ACTION_PICK on the external images collection asks a gallery app for one image. The result
     * comes back to onActivityResult under REQUEST_CODE_PICK_IMAGE.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or a result without a URI is ignored.
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            Uri imageUri = data.getData();
            if (imageUri != null) {
                handleSelectedImage(imageUri);
            }
        }
    }

    /**
     * If the stream fails to open or the data fails to decode, bitmap stays null. The method then
     * shows a toast and returns before touching the views or the list.
     */
    private void handleSelectedImage(Uri imageUri) {
        Bitmap bitmap = null;
        // try-with-resources closes the stream even when decoding throws.
        try (InputStream input = getContentResolver().openInputStream(imageUri)) {
            // decodeStream returns null for data it cannot decode.
            bitmap = BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            Log.e(TAG, "读取图片失败: " + e.getMessage());
        }

        if (bitmap == null) {
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
            return;
        }

        // 显示上传的图片
        binding.ivUploadedImage.setImageBitmap(bitmap);
        binding.cvUploadedImage.setVisibility(View.VISIBLE);

        // 加入轮播并切换到新图片
        outfitImages.add(bitmap);
        outfitImageAdapter.updateImages(outfitImages);
        binding.vpOutfitImages.setVisibility(View.VISIBLE);
        // Dots are rebuilt for the new count before the last page is selected. With three images,
        // the pager jumps without animation to index 2.
        createIndicators(outfitImages.size());
        binding.vpOutfitImages.setCurrentItem(outfitImages.size() - 1, false);
        // Called directly as well, so the dot matches the new page whether or not the pager
        // reports a selection. With one image there are no dots and the loop does nothing.
        updateIndicators(outfitImages.size() - 1);

        Log.d(TAG, "已上传穿搭图片，共" + outfitImages.size() + "张");
    }

    /**
     * 创建轮播指示器，一张图片时不显示
     */
    private void createIndicators(int count) {
        binding.llIndicators.removeAllViews();
        // With zero or one image the row is emptied and hidden, so updateIndicators then finds no
        // children.
        if (count <= 1) {
            binding.llIndicators.setVisibility(View.GONE);
            return;
        }

        binding.llIndicators.setVisibility(View.VISIBLE);
        for (int i = 0; i < count; i++) {
            ImageView indicator = new ImageView(this);
            // Each dot is 8 dp square with 4 dp on each side. At density 2.0 that is 16 px with 8
            // px margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(8), dpToPx(8));
            params.setMargins(dpToPx(4), 0, dpToPx(4), 0);
            indicator.setLayoutParams(params);
            indicator.setImageResource(R.drawable.indicator_normal);
            binding.llIndicators.addView(indicator);
        }
    }

    /**
     * 更新指示器状态
     */
    private void updateIndicators(int position) {
        // Highlights the child at position and resets every other one. A position past the last
        // child leaves all the dots normal.
        for (int i = 0; i < binding.llIndicators.getChildCount(); i++) {
            ImageView indicator = (ImageView) binding.llIndicators.getChildAt(i);
            indicator.setImageResource(i == position ? R.drawable.indicator_selected : R.drawable.indicator_normal);
        }
    }

    /**
     * dp转px
     */
    private int dpToPx(int dp) {
        // The cast truncates toward zero. 8 dp at density 1.5 gives 12 px, while 3 dp gives 4.5
        // and becomes 4.
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }
}
