/*
 * Binds the user-menu dialog layout: a LinearLayout root holding cancel, delete-account and logout
 * buttons, an avatar image and two text views. inflate builds the view tree and passes its root to
 * bind. bind looks up the six children in field order and stops at the first gap, throwing with
 * that view's resource name. A caller therefore gets either a binding whose every field is set or
 * an exception, never a partial binding.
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

public final class DialogUserMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnDeleteAccount;

  @NonNull
  public final Button btnLogout;

  @NonNull
  public final ImageView ivUserMenuAvatar;

  @NonNull
  public final TextView tvUserAccount;

  @NonNull
  public final TextView tvUserTitle;

  /**
   * Takes the views in the same order bind resolves them; all must be non-null, which bind checks
   * before calling.
   */
  private DialogUserMenuBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnDeleteAccount, @NonNull Button btnLogout,
      @NonNull ImageView ivUserMenuAvatar, @NonNull TextView tvUserAccount,
      @NonNull TextView tvUserTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnDeleteAccount = btnDeleteAccount;
    this.btnLogout = btnLogout;
    this.ivUserMenuAvatar = ivUserMenuAvatar;
    this.tvUserAccount = tvUserAccount;
    this.tvUserTitle = tvUserTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUserMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUserMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attachToRoot stays false, so the addView below
    // is the one place the root joins the parent.
    View root = inflater.inflate(R.layout.dialog_user_menu, parent, false);
    if (attachToParent) {
      // Precondition: a null parent with attachToParent true throws NullPointerException here,
      // before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUserMenuBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Each step sets id before its lookup so a break leaves the matching id behind; with
      // btn_cancel present but btn_delete_account absent, the block exits with id equal to
      // R.id.btn_delete_account and the message names it.
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_delete_account;
      Button btnDeleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteAccount == null) {
        break missingId;
      }

      id = R.id.btn_logout;
      Button btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.iv_user_menu_avatar;
      ImageView ivUserMenuAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivUserMenuAvatar == null) {
        break missingId;
      }

      id = R.id.tv_user_account;
      TextView tvUserAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvUserAccount == null) {
        break missingId;
      }

      id = R.id.tv_user_title;
      TextView tvUserTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUserTitle == null) {
        break missingId;
      }

      // The cast happens after all six lookups, so a wrong root type is reported only once every
      // child exists.
      return new DialogUserMenuBinding((LinearLayout) rootView, btnCancel, btnDeleteAccount,
          btnLogout, ivUserMenuAvatar, tvUserAccount, tvUserTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
