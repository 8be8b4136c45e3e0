/*
 * Binds the R.layout.dialog_add_clothing view tree to seven typed fields. Two of them are layouts,
 * a FrameLayout and a LinearLayout, alongside buttons, a text input, an image and a spinner.
 * Either inflate path ends in bind, which looks each child up by ID in a fixed order and only then
 * calls the private constructor, so no instance exists with a null field. If a lookup fails, bind
 * throws a NullPointerException naming the first ID it could not find.
 */
package com.drarodor.outfit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.drarodor.outfit.R;

public final class DialogAddClothingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnConfirm;

  @NonNull
  public final TextInputEditText etClothingName;

  @NonNull
  public final FrameLayout flImageUpload;

  @NonNull
  public final ImageView ivSelectedImage;

  @NonNull
  public final LinearLayout llUploadPlaceholder;

  @NonNull
  public final Spinner spinnerCategory;

  private DialogAddClothingBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnCancel, @NonNull MaterialButton btnConfirm,
      @NonNull TextInputEditText etClothingName, @NonNull FrameLayout flImageUpload,
      @NonNull ImageView ivSelectedImage, @NonNull LinearLayout llUploadPlaceholder,
      @NonNull Spinner spinnerCategory) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.etClothingName = etClothingName;
    this.flImageUpload = flImageUpload;
    this.ivSelectedImage = ivSelectedImage;
    this.llUploadPlaceholder = llUploadPlaceholder;
    this.spinnerCategory = spinnerCategory;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddClothingBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root gets no layout params from a parent and is
    // not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddClothingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the return value the layout root. With true the
    // inflater would return parent instead, and bind would then receive the container rather than
    // this layout's root.
    View root = inflater.inflate(R.layout.dialog_add_clothing, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddClothingBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out of the block and is reported by its ID.
    int id;
    missingId: {
      // Lookups stop at the first miss. If both btn_cancel and spinner_category are absent, the
      // message names btn_cancel only, since it is checked first.
      id = R.id.btn_cancel;
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      MaterialButton btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.et_clothing_name;
      TextInputEditText etClothingName = ViewBindings.findChildViewById(rootView, id);
      if (etClothingName == null) {
        break missingId;
      }

      id = R.id.fl_image_upload;
      FrameLayout flImageUpload = ViewBindings.findChildViewById(rootView, id);
      if (flImageUpload == null) {
        break missingId;
      }

      id = R.id.iv_selected_image;
      ImageView ivSelectedImage = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectedImage == null) {
        break missingId;
      }

      id = R.id.ll_upload_placeholder;
      LinearLayout llUploadPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (llUploadPlaceholder == null) {
        break missingId;
      }

      id = R.id.spinner_category;
      Spinner spinnerCategory = ViewBindings.findChildViewById(rootView, id);
      if (spinnerCategory == null) {
        break missingId;
      }

      return new DialogAddClothingBinding((LinearLayout) rootView, btnCancel, btnConfirm,
          etClothingName, flImageUpload, ivSelectedImage, llUploadPlaceholder, spinnerCategory);
    }
    // Example: "Missing required view with ID: com.drarodor.outfit:id/spinner_category".
    String missingId = rootView.getResources().getResourceName(id);
    // id still holds the value set just before the failing lookup, so the message names exactly
    // the view that was absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
