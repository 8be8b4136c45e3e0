/*
 * Wraps the R.layout.dialog_contact_us tree with one ImageView and two TextView references.
 * inflate creates the tree and delegates to bind, and bind can also be called directly on a root
 * that already exists. bind checks that each of the three children is present before building the
 * object and throws a NullPointerException otherwise, so callers never see a partly bound
 * instance.
 */
package com.drarodor.outfit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drarodor.outfit.R;

public final class DialogContactUsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivContactClose;

  @NonNull
  public final TextView tvContactQq;

  @NonNull
  public final TextView tvContactWechat;

  private DialogContactUsBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivContactClose,
      @NonNull TextView tvContactQq, @NonNull TextView tvContactWechat) {
    this.rootView = rootView;
    this.ivContactClose = ivContactClose;
    this.tvContactQq = tvContactQq;
    this.tvContactWechat = tvContactWechat;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogContactUsBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent and false, so the root is neither given a container's
    // layout params nor attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogContactUsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached so the returned view is this layout's root; attaching, if asked
    // for, is done right after.
    View root = inflater.inflate(R.layout.dialog_contact_us, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogContactUsBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out of the block and is reported by its ID.
    int id;
    missingId: {
      // Checked first, so this is the ID reported when it and later children are all missing.
      id = R.id.iv_contact_close;
      ImageView ivContactClose = ViewBindings.findChildViewById(rootView, id);
      if (ivContactClose == null) {
        break missingId;
      }

      id = R.id.tv_contact_qq;
      TextView tvContactQq = ViewBindings.findChildViewById(rootView, id);
      if (tvContactQq == null) {
        break missingId;
      }

      id = R.id.tv_contact_wechat;
      TextView tvContactWechat = ViewBindings.findChildViewById(rootView, id);
      if (tvContactWechat == null) {
        break missingId;
      }

      // Cast requires the root to be a LinearLayout.
      return new DialogContactUsBinding((LinearLayout) rootView, ivContactClose, tvContactQq,
          tvContactWechat);
    }
    // Example: "Missing required view with ID: com.drarodor.outfit:id/tv_contact_qq".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
