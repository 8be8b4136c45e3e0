/*
 * Gives typed access to R.layout.dialog_register, a CardView root holding two MaterialButtons and
 * two TextInputEditTexts. Callers use inflate, which inflates the layout and calls bind, or call
 * bind on a root they already have. bind searches for each of the four children by ID. It stops at
 * the first one absent and throws a NullPointerException that names it; only when all are found
 * does it call the private constructor.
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

public final class DialogRegisterBinding implements ViewBinding {
  /**
   * Root view handed out by getRoot; bind casts the given root to CardView.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnRegister;

  @NonNull
  public final TextInputEditText etAlipayAccount;

  @NonNull
  public final TextInputEditText etName;

  private DialogRegisterBinding(@NonNull CardView rootView, @NonNull MaterialButton btnCancel,
      @NonNull MaterialButton btnRegister, @NonNull TextInputEditText etAlipayAccount,
      @NonNull TextInputEditText etName) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnRegister = btnRegister;
    this.etAlipayAccount = etAlipayAccount;
    this.etName = etName;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the CardView itself; with true the inflater would
    // return parent instead.
    View root = inflater.inflate(R.layout.dialog_register, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRegisterBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out of the block and is reported by its ID.
    int id;
    missingId: {
      // For example, with et_name the only absent child, the first three lookups pass and the
      // message names et_name.
      id = R.id.btn_cancel;
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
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

      id = R.id.et_name;
      TextInputEditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      // Cast fails with ClassCastException if the root is not a CardView.
      return new DialogRegisterBinding((CardView) rootView, btnCancel, btnRegister, etAlipayAccount,
          etName);
    }
    // Example: "Missing required view with ID: com.drarodor.outfit:id/et_name".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
