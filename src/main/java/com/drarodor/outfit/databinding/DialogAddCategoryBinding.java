/*
 * Gives typed access to the views of R.layout.dialog_add_category. inflate inflates that layout
 * and passes its root to bind. bind finds four children by ID and builds the object through the
 * private constructor. Only bind calls that constructor, and only after every lookup has returned
 * a view, so each public field of a returned instance is non-null. A missing child ends bind with
 * a NullPointerException instead.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.drarodor.outfit.R;

public final class DialogAddCategoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnConfirm;

  @NonNull
  public final TextInputEditText etCategoryName;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final TextView tvDialogTitle;

  private DialogAddCategoryBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnConfirm, @NonNull TextInputEditText etCategoryName,
      @NonNull ImageView ivClose, @NonNull TextView tvDialogTitle) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.etCategoryName = etCategoryName;
    this.ivClose = ivClose;
    this.tvDialogTitle = tvDialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so the inflater returns the layout's own root, not parent.
    // A given parent only supplies layout params, and attaching happens separately below.
    View root = inflater.inflate(R.layout.dialog_add_category, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddCategoryBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out of the block and is reported by its ID.
    int id;
    missingId: {
      id = R.id.btn_confirm;
      MaterialButton btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.et_category_name;
      TextInputEditText etCategoryName = ViewBindings.findChildViewById(rootView, id);
      if (etCategoryName == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.tv_dialog_title;
      TextView tvDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the given root is not a LinearLayout.
      return new DialogAddCategoryBinding((LinearLayout) rootView, btnConfirm, etCategoryName,
          ivClose, tvDialogTitle);
    }
    // Example: "Missing required view with ID: com.drarodor.outfit:id/btn_confirm".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
