/*
 * Shows a modal dialog that explains a permission request, with a title, a body text, and deny and
 * allow buttons. The text comes from the constructor, either the default storage wording or a
 * caller-supplied pair. onCreate copies that text into the views once. Each button dismisses the
 * dialog and then calls the matching listener method. The dialog cannot be closed with back or an
 * outside tap, so one of the two buttons always ends it. The static helpers build a dialog with
 * preset storage or media wording, attach the listener and show it in one call.
 */
package com.drarodor.outfit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class PermissionExplanationDialog extends Dialog {
    
    private String permissionTitle;
    private String permissionContent;
    
    // 回调接口
    public interface OnPermissionExplanationListener {
        void onPermissionAllow();
        void onPermissionDeny();
    }
    
    private OnPermissionExplanationListener listener;
    
    public PermissionExplanationDialog(@NonNull Context context) {
        // Both constructors use the same R.style.CustomDialog theme; only the text differs.
        super(context, R.style.CustomDialog);
        this.permissionTitle = "权限申请说明";
        this.permissionContent = "为了给您提供更好的服务体验，我们需要申请以下权限：\n\n" +
                "• 存储权限：用于保存和读取您的穿搭照片，让您可以记录和管理个人穿搭搭配\n\n" +
                "我们承诺严格保护您的隐私，仅在必要功能中使用相关权限。";
    }
    
    public PermissionExplanationDialog(@NonNull Context context, String permissionTitle, String permissionContent) {
        super(context, R.style.CustomDialog);
        this.permissionTitle = permissionTitle;
        this.permissionContent = permissionContent;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // 设置布局
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_permission_explanation, null);
        setContentView(view);
        
        // 设置对话框属性
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The width is 85% of the screen width in pixels, so a 1080-pixel-wide display gives
            // 918. The height wraps the content.
            layoutParams.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
        
        // 初始化视图
        initViews(view);
        
        // 设置对话框不可取消
        setCancelable(false);
        // With both off, back presses and outside taps do nothing, so the listener always hears
        // from exactly one button.
        setCanceledOnTouchOutside(false);
    }
    
    private void initViews(View view) {
        TextView tvTitle = view.findViewById(R.id.tv_permission_title);
        TextView tvContent = view.findViewById(R.id.tv_permission_content);
        Button btnDeny = view.findViewById(R.id.btn_permission_deny);
        Button btnAllow = view.findViewById(R.id.btn_permission_allow);
        
        // 设置标题和内容
        tvTitle.setText(permissionTitle);
        tvContent.setText(permissionContent);
        
        // 拒绝按钮点击事件
        btnDeny.setOnClickListener(v -> {
            // The dialog is dismissed before the callback runs, so the callback sees it already
            // closed and can open another dialog or the system request.
            dismiss();
            if (listener != null) {
                listener.onPermissionDeny();
            }
        });
        
        // 允许按钮点击事件
        btnAllow.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onPermissionAllow();
            }
        });
    }
    
    /**
     * 设置权限申请监听器
     */
    public void setOnPermissionExplanationListener(OnPermissionExplanationListener listener) {
        // May be null, in which case both buttons only dismiss. The listener can be set or
        // replaced at any time before a button is pressed.
        this.listener = listener;
    }
    
    /**
     * 设置自定义内容
     */
    public void setPermissionContent(String title, String content) {
        // Takes effect only if called before the dialog is first shown, because onCreate copies
        // these fields into the text views once.
        this.permissionTitle = title;
        this.permissionContent = content;
    }
    
    /**
     * 显示存储权限申请说明对话框
     */
    public static void showStoragePermissionDialog(Context context, OnPermissionExplanationListener listener) {
        String title = "存储权限申请";
        String content = "为了给您提供更好的服务体验，我们需要申请存储权限：\n\n" +
                "• 读取存储权限：用于读取您设备中的照片，方便您选择穿搭图片\n" +
                "• 写入存储权限：用于保存您的穿搭搭配记录\n\n" +
                "我们承诺严格保护您的隐私，仅在必要功能中使用相关权限，不会获取与应用功能无关的个人信息。";
        
        // The storage wording covers both reading photos and saving outfit records; otherwise this
        // helper is identical to the media helper below.
        PermissionExplanationDialog dialog = new PermissionExplanationDialog(context, title, content);
        dialog.setOnPermissionExplanationListener(listener);
        dialog.show();
    }
    
    /**
     * 显示媒体权限申请说明对话框
     */
    public static void showMediaPermissionDialog(Context context, OnPermissionExplanationListener listener) {
        String title = "媒体权限申请";
        String content = "为了给您提供更好的服务体验，我们需要申请媒体权限：\n\n" +
                "• 读取图片权限：用于读取您设备中的图片，方便您选择和管理穿搭照片\n\n" +
                "我们承诺严格保护您的隐私，仅在必要功能中使用相关权限，不会获取与应用功能无关的个人信息。";
        
        // The media wording covers only reading images.
        PermissionExplanationDialog dialog = new PermissionExplanationDialog(context, title, content);
        dialog.setOnPermissionExplanationListener(listener);
        dialog.show();
    }
}
