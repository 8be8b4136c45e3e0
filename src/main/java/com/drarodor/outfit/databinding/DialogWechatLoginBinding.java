/*
 * Binds the dialog_wechat_login layout, whose root is a CardView holding two MaterialButton
 * children, btnCancel and btnWechatLogin. The inflate overloads produce the view tree and call
 * bind. bind fetches both buttons by id in turn and throws with the resource name of the first one
 * it cannot find.
 */
package com.drarodor.outfit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.drarodor.outfit.R;

public final class DialogWechatLoginBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Shares the btn_cancel id with the user-menu dialog layout; bind looks it up only under this
   * root, so each binding gets its own view.
   */
  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnWechatLogin;

  private DialogWechatLoginBinding(@NonNull CardView rootView, @NonNull MaterialButton btnCancel,
      @NonNull MaterialButton btnWechatLogin) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnWechatLogin = btnWechatLogin;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWechatLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWechatLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the return value the inflated root rather than the parent,
    // so bind receives the CardView itself.
    View root = inflater.inflate(R.layout.dialog_wechat_login, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true; otherwise this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWechatLoginBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btn_cancel;
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_wechat_login;
      MaterialButton btnWechatLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnWechatLogin == null) {
        break missingId;
      }

      // Casting to CardView throws ClassCastException if the layout's root is of another type;
      // this is checked only after both buttons were found.
      return new DialogWechatLoginBinding((CardView) rootView, btnCancel, btnWechatLogin);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
