/*
 * Displays model names as images in a RecyclerView. Each name is resolved to a drawable resource
 * of the same name, and taps are reported back through OnModelClickListener.
 */
package com.drarodor.outfit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ModelListAdapter extends RecyclerView.Adapter<ModelListAdapter.ModelViewHolder> {
    private Context context;
    /**
     * Owned by the adapter. updateModelList copies into it instead of keeping the caller's list,
     * so later changes to that list do not reach the adapter.
     */
    private List<String> modelList;
    private OnModelClickListener onModelClickListener;

    public interface OnModelClickListener {
        void onModelClick(String model);
    }

    public ModelListAdapter(Context context) {
        this.context = context;
        this.modelList = new ArrayList<>();
    }

    public void setOnModelClickListener(OnModelClickListener onModelClickListener) {
        this.onModelClickListener = onModelClickListener;
    }

    /**
     * Clears, copies and redraws everything. A null argument makes addAll throw after the old
     * items have already been cleared.
     */
    public void updateModelList(List<String> newModelList) {
        this.modelList.clear();
        this.modelList.addAll(newModelList);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ModelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_model, parent, false);
        return new ModelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ModelViewHolder holder, int position) {
        String model = modelList.get(position);
        
        // 根据模特名称设置对应的图片
        int resId = context.getResources().getIdentifier(model, "drawable", context.getPackageName());
        if (resId != 0) {
            holder.ivModel.setImageResource(resId);
        } else {
            // 如果找不到对应的资源，使用默认图片
            holder.ivModel.setImageResource(R.drawable.model1);
        }

        // 设置点击事件
        holder.itemView.setOnClickListener(v -> {
            if (onModelClickListener != null) {
                onModelClickListener.onModelClick(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    static class ModelViewHolder extends RecyclerView.ViewHolder {
        ImageView ivModel;

        public ModelViewHolder(@NonNull View itemView) {
            super(itemView);
            ivModel = itemView.findViewById(R.id.iv_model);
        }
    }
}
