/*
 * Binds a list of discovery items to grid cells in a RecyclerView. Each cell shows a title and a
 * summary, plus an image that Glide loads or a gallery placeholder. Tapping a cell opens
 * OutfitDetailActivity with that item's id and title. The adapter reads the list it was given on
 * every bind and count but never changes it, so whoever owns the list edits it and then calls a
 * notify method.
 */
package com.drarodor.outfit;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.drarodor.outfit.model.DiscoveryItem;

import java.util.List;

/**
 * 发现页文章网格适配器
 * 每项显示图片、标题和摘要，点击打开文章详情
 */
public class DiscoveryAdapter extends RecyclerView.Adapter<DiscoveryAdapter.DiscoveryViewHolder> {

    private static final String TAG = "DiscoveryAdapter";

    /**
     * Held by reference: DiscoveryActivity changes this list itself and then notifies.
     */
    private final List<DiscoveryItem> discoveryItems;
    private final Context context;

    public DiscoveryAdapter(List<DiscoveryItem> discoveryItems, Context context) {
        this.discoveryItems = discoveryItems;
        this.context = context;
    }

    @NonNull
    @Override
    public DiscoveryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_discovery, parent, false);
        return new DiscoveryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DiscoveryViewHolder holder, int position) {
        // position always comes from the RecyclerView and stays below getItemCount, as long as the
        // list was not changed without a notify call.
        DiscoveryItem item = discoveryItems.get(position);

        holder.tvTitle.setText(item.getTitle());
        holder.tvDescription.setText(item.getDescription());

        // images already holds the absolute URL that DiscoveryActivity built, or "" for the
        // built-in items, which keep the placeholder.
        String imageUrl = item.getImages();
        // Null and empty are handled the same way: no network load, only the placeholder.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Glide.with(context)
                    .load(imageUrl)
                    .centerCrop()
                    .placeholder(android.R.drawable.ic_menu_gallery)
                    .error(android.R.drawable.ic_menu_gallery)
                    .into(holder.ivImage);
        } else {
            // Cells are recycled, so any Glide request still pending on this view is cleared
            // first. Otherwise an earlier item's image could finish loading later and replace the
            // placeholder.
            Glide.with(context).clear(holder.ivImage);
            holder.ivImage.setImageResource(android.R.drawable.ic_menu_gallery);
        }

        // 点击打开文章详情
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, OutfitDetailActivity.class);
            // String.valueOf turns the id into text, so id 42 travels as "42" whatever type getId
            // returns.
            intent.putExtra(OutfitDetailActivity.EXTRA_ARTICLE_ID, String.valueOf(item.getId()));
            intent.putExtra(OutfitDetailActivity.EXTRA_TITLE, item.getTitle());
            Log.d(TAG, "发现页点击文章，传递ID: " + item.getId() + ", 标题: " + item.getTitle());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // Reads the held list each time, so the count follows whatever the list holds at the
        // moment RecyclerView asks.
        return discoveryItems.size();
    }

    /**
     * 文章ViewHolder
     */
    static class DiscoveryViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;
        TextView tvTitle;
        TextView tvDescription;

        /**
         * Looks up the three child views once per holder, so binding only sets their content.
         */
        public DiscoveryViewHolder(@NonNull View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDescription = itemView.findViewById(R.id.tv_description);
        }
    }
}
