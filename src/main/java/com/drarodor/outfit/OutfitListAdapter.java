/*
 * Binds a list of outfit records to rows in a RecyclerView. Each row shows the record's name, its
 * timestamp as a local date-time, an image, and a delete button. onCreateViewHolder inflates a row
 * and caches its child views, and onBindViewHolder fills them from the record at that position.
 * The image comes from one source chosen in a fixed order, with a placeholder when loading fails.
 * The adapter keeps the caller's list by reference, and only updateOutfitList and removeOutfit
 * change it and notify the RecyclerView; a delete tap is only reported to the listener.
 */
package com.drarodor.outfit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OutfitListAdapter extends RecyclerView.Adapter<OutfitListAdapter.OutfitViewHolder> {
    
    private Context context;
    private List<OutfitItem> outfitList;
    /**
     * One formatter is built here and reused for every bind. The pattern gives year-month-day with
     * 24-hour time and seconds, in the device's default locale.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Null until setOnOutfitDeleteListener is called, and delete taps are ignored while it is
     * null.
     */
    private OnOutfitDeleteListener deleteListener;
    
    public OutfitListAdapter(Context context, List<OutfitItem> outfitList) {
        this.context = context;
        this.outfitList = outfitList;
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }
    
    public interface OnOutfitDeleteListener {
        /**
         * 删除穿搭记录
         * @param item 穿搭记录
         * @param position 位置
         */
        void onOutfitDelete(OutfitItem item, int position);
    }
    
    public void setOnOutfitDeleteListener(OnOutfitDeleteListener listener) {
        this.deleteListener = listener;
    }
    
    @NonNull
    @Override
    public OutfitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_outfit, parent, false);
        return new OutfitViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull OutfitViewHolder holder, int position) {
        // RecyclerView passes a position from 0 to getItemCount() - 1, so this get stays in range
        // while the list isn't changed behind the adapter's back.
        OutfitItem item = outfitList.get(position);
        
        // 设置名称
        holder.tvOutfitName.setText(item.getName());
        
        // 设置时间
        String formattedDate = dateFormat.format(new Date(item.getTimestamp()));
        holder.tvOutfitDate.setText(formattedDate);
        
        // 加载图片
        loadOutfitImage(holder.ivOutfitImage, item);
        
        // 设置删除按钮点击事件
        holder.btnDelete.setOnClickListener(v -> {
            // The item and position are the ones captured when this row was bound. The adapter
            // removes nothing itself; the listener decides, for example by calling removeOutfit.
            if (deleteListener != null) {
                deleteListener.onOutfitDelete(item, position);
            }
        });
    }
    
    @Override
    public int getItemCount() {
        return outfitList.size();
    }
    
    /**
     * 加载穿搭记录图片
     * @param imageView 图片视图
     * @param item 穿搭记录
     */
    private void loadOutfitImage(ImageView imageView, OutfitItem item) {
        // Only the first source the record has is tried, in the order stored path, then URI, then
        // resource id. A record with a path whose file is missing or won't decode goes straight to
        // the placeholder without trying its URI.
        try {
            if (item.hasImagePath()) {
                // 优先使用imagePath（存储的图片）
                File imageFile = new File(item.getImagePath());
                if (imageFile.exists()) {
                    // decodeFile returns null for a file it cannot read or decode, so that case
                    // falls through to the placeholder below.
                    Bitmap bitmap = BitmapFactory.decodeFile(item.getImagePath());
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                        return;
                    }
                }
            } else if (item.hasUri()) {
                // 使用URI加载图片
                // openInputStream may throw for a missing or unreadable URI. This inner catch
                // sends that case to the placeholder too. The stream is closed after decoding.
                try (InputStream in = context.getContentResolver().openInputStream(item.getImageUri())) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (item.hasResourceId()) {
                // 使用资源ID加载图片
                imageView.setImageResource(item.getImageResource());
                // Returning here skips the placeholder; the resource id is set without checking
                // that it decodes.
                return;
            }
            
            // 如果都加载失败，使用默认图片
            imageView.setImageResource(R.drawable.ic_image_placeholder);
            
        } catch (Exception e) {
            // Catches failures from the path branch or from setting the image, and shows the
            // placeholder so the row never keeps an image from an earlier bind.
            e.printStackTrace();
            imageView.setImageResource(R.drawable.ic_image_placeholder);
        }
    }
    
    /**
     * 更新穿搭记录列表
     * @param newList 新的列表
     */
    public void updateOutfitList(List<OutfitItem> newList) {
        // The new list replaces the old reference rather than being merged into it.
        // notifyDataSetChanged then rebinds every visible row.
        this.outfitList = newList;
        notifyDataSetChanged();
    }
    
    /**
     * 删除指定位置的穿搭记录
     * @param position 位置
     */
    public void removeOutfit(int position) {
        // An out-of-range position is ignored silently, with no exception and no notification.
        if (position >= 0 && position < outfitList.size()) {
            outfitList.remove(position);
            notifyItemRemoved(position);
            // Rows after the removed one are rebound so that the position captured by their delete
            // listeners matches their new index.
            notifyItemRangeChanged(position, outfitList.size());
        }
    }
    
    /**
     * Looks up the four child views once per inflated row, so binding reuses them instead of
     * searching the layout each time.
     */
    static class OutfitViewHolder extends RecyclerView.ViewHolder {
        ImageView ivOutfitImage;
        TextView tvOutfitName;
        TextView tvOutfitDate;
        ImageButton btnDelete;
        
        public OutfitViewHolder(@NonNull View itemView) {
            super(itemView);
            ivOutfitImage = itemView.findViewById(R.id.iv_outfit_image);
            tvOutfitName = itemView.findViewById(R.id.tv_outfit_name);
            tvOutfitDate = itemView.findViewById(R.id.tv_outfit_date);
            btnDelete = itemView.findViewById(R.id.btn_delete);
        }
    }
}
