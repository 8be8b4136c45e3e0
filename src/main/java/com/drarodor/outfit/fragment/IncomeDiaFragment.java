/*
 * Shows a dialog fragment pinned to the bottom of the screen, with a congratulation line built
 * from the amount text and a close button. newInstance puts the amount in the fragment arguments,
 * so it is read again when the system recreates the fragment. onStart then sets the window's
 * background, width and gravity.
 */
package com.drarodor.outfit.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.drarodor.outfit.databinding.DialogIncomeTipsBinding;

/**
 * 收益提示底部弹窗
 * 显示本次广告获得的收益金额，点击关闭按钮关闭
 */
public class IncomeDiaFragment extends DialogFragment {

    private static final String ARG_AMOUNT_TEXT = "amount_text";

    private DialogIncomeTipsBinding binding;

    /**
     * @param amountText 收益文字，已带单位，例如 "0.01元"
     */
    public static IncomeDiaFragment newInstance(String amountText) {
        // Use this factory. A fragment made with the plain constructor has no arguments, and
        // requireArguments in onCreateView throws.
        IncomeDiaFragment fragment = new IncomeDiaFragment();
        Bundle args = new Bundle();
        args.putString(ARG_AMOUNT_TEXT, amountText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 keeps the default dialog theme and only removes the title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = DialogIncomeTipsBinding.inflate(inflater, container, false);

        // A missing amount falls back to "", so only the fixed prefix is shown.
        String amountText = requireArguments().getString(ARG_AMOUNT_TEXT, "");
        binding.tvDialogTitle.setText("恭喜获得" + amountText);

        // 关闭按钮
        binding.ivDialogClose.setOnClickListener(v -> dismiss());

        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // 底部显示，宽度铺满，窗口背景透明以露出布局自身的背景
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        // The window exists only once the dialog has been created. Without a dialog nothing is
        // changed, and the fragment's view keeps its own layout.
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so the binding is dropped when the view goes away.
        binding = null;
    }
}
