/*
 * Provides typed references into R.layout.dialog_login, whose root is a CardView holding three
 * MaterialButtons and one TextInputEditText. Both inflate overloads end in bind. bind searches for
 * the four children by ID in a fixed order and builds the object only if all are present;
 * otherwise it throws a NullPointerException naming the first absent ID. The private constructor
 * keeps bind as the sole way to create an instance.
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
import com.google.android.material.textfield.TextInputEditText;
import com.drarodor.outfit.R;

public final class DialogLoginBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnLoginRegister;

  @NonNull
  public final MaterialButton btnRegister;

  @NonNull
  public final TextInputEditText etAlipayAccount;

  private DialogLoginBinding(@NonNull CardView rootView, @NonNull MaterialButton btnCancel,
      @NonNull MaterialButton btnLoginRegister, @NonNull MaterialButton btnRegister,
      @NonNull TextInputEditText etAlipayAccount) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnLoginRegister = btnLoginRegister;
    this.btnRegister = btnRegister;
    this.etAlipayAccount = etAlipayAccount;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach so it returns the CardView root rather than parent.
    View root = inflater.inflate(R.layout.dialog_login, parent, false);
    if (attachToParent) {
      // Fails with NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoginBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out of the block and is reported by its ID.
    int id;
    missingId: {
      // If btn_cancel and btn_register are both missing, only btn_cancel is reported, because the
      // block is left at the first failed lookup.
      id = R.id.btn_cancel;
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_login_register;
      MaterialButton btnLoginRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginRegister == null) {
        break missingId;
      }

      id = R.id.btn_register;
      MaterialButton btnRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnRegister == null) {
        break missingId;
      }

      id = R.id.et_alipay_account;
      TextInputEditText etAlipayAccount = ViewBindings.findChildViewById(rootView, id);
      if (etAlipayAccount == null) {
        break missingId;
      }

      // ClassCastException here if the root is not a CardView.
      return new DialogLoginBinding((CardView) rootView, btnCancel, btnLoginRegister, btnRegister,
          etAlipayAccount);
    }
    // Example: "Missing required view with ID: com.drarodor.outfit:id/btn_login_register".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
