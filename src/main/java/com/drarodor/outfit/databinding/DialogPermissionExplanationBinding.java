/*
 * Maps the R.layout.dialog_permission_explanation tree to five typed views: two Buttons, an
 * ImageView and two TextViews under a LinearLayout root. inflate produces the tree and passes it
 * to bind. bind looks each child up by ID and calls the private constructor only when none of the
 * lookups returned null. A failed lookup ends bind with a NullPointerException carrying the full
 * resource name of the missing view, so callers get either a complete binding or an exception.
 */
package com.drarodor.outfit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drarodor.outfit.R;

public final class DialogPermissionExplanationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnPermissionAllow;

  @NonNull
  public final Button btnPermissionDeny;

  @NonNull
  public final ImageView ivPermissionIcon;

  @NonNull
  public final TextView tvPermissionContent;

  @NonNull
  public final TextView tvPermissionTitle;

  private DialogPermissionExplanationBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnPermissionAllow, @NonNull Button btnPermissionDeny,
      @NonNull ImageView ivPermissionIcon, @NonNull TextView tvPermissionContent,
      @NonNull TextView tvPermissionTitle) {
    this.rootView = rootView;
    this.btnPermissionAllow = btnPermissionAllow;
    this.btnPermissionDeny = btnPermissionDeny;
    this.ivPermissionIcon = ivPermissionIcon;
    this.tvPermissionContent = tvPermissionContent;
    this.tvPermissionTitle = tvPermissionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPermissionExplanationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so nothing is attached and no container layout params apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPermissionExplanationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so the inflater returns the layout's root, which bind needs. If
    // it returned parent instead, the cast in bind would get the container.
    View root = inflater.inflate(R.layout.dialog_permission_explanation, parent, false);
    if (attachToParent) {
      // Only valid with a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPermissionExplanationBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out of the block and is reported by its ID.
    int id;
    missingId: {
      // Checks run in constructor-argument order. For example, with btn_permission_deny and
      // tv_permission_title both absent, the message names btn_permission_deny.
      id = R.id.btn_permission_allow;
      Button btnPermissionAllow = ViewBindings.findChildViewById(rootView, id);
      if (btnPermissionAllow == null) {
        break missingId;
      }

      id = R.id.btn_permission_deny;
      Button btnPermissionDeny = ViewBindings.findChildViewById(rootView, id);
      if (btnPermissionDeny == null) {
        break missingId;
      }

      id = R.id.iv_permission_icon;
      ImageView ivPermissionIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivPermissionIcon == null) {
        break missingId;
      }

      id = R.id.tv_permission_content;
      TextView tvPermissionContent = ViewBindings.findChildViewById(rootView, id);
      if (tvPermissionContent == null) {
        break missingId;
      }

      id = R.id.tv_permission_title;
      TextView tvPermissionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPermissionTitle == null) {
        break missingId;
      }

      return new DialogPermissionExplanationBinding((LinearLayout) rootView, btnPermissionAllow,
          btnPermissionDeny, ivPermissionIcon, tvPermissionContent, tvPermissionTitle);
    }
    // Example: "Missing required view with ID: com.drarodor.outfit:id/btn_permission_deny".
    String missingId = rootView.getResources().getResourceName(id);
    // id holds the ID of the lookup that failed, because each step assigns it just before
    // searching.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
