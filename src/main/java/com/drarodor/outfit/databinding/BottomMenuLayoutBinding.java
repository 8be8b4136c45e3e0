/*
 * Gives typed access to the three MaterialButtons of the bottom_menu_layout layout. Both inflate
 * overloads inflate R.layout.bottom_menu_layout and delegate to bind. bind finds btnCancel,
 * btnCustomOutfit and btnImportFromGallery in that order and returns a binding only when all three
 * exist; otherwise it throws, naming the first one that is absent.
 */
package com.drarodor.outfit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.drarodor.outfit.R;

/**
 * ViewBinding for bottom_menu_layout.xml
 */
public final class BottomMenuLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Fields are MaterialButton, so the layout must declare these ids with that class or a subclass,
   * or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnCustomOutfit;

  @NonNull
  public final MaterialButton btnImportFromGallery;

  private BottomMenuLayoutBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnCancel,
      @NonNull MaterialButton btnCustomOutfit, @NonNull MaterialButton btnImportFromGallery) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnCustomOutfit = btnCustomOutfit;
    this.btnImportFromGallery = btnImportFromGallery;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomMenuLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomMenuLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets parent shape the root's layout params while
    // root stays the view that is returned; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.bottom_menu_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomMenuLayoutBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id and report it below.
    int id;
    missingId: {
      // Ids in this layout are camelCase, so the R.id names match the field names exactly, and a
      // failure would read com.drarodor.outfit:id/btnCancel.
      id = R.id.btnCancel;
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnCustomOutfit;
      MaterialButton btnCustomOutfit = ViewBindings.findChildViewById(rootView, id);
      if (btnCustomOutfit == null) {
        break missingId;
      }

      id = R.id.btnImportFromGallery;
      MaterialButton btnImportFromGallery = ViewBindings.findChildViewById(rootView, id);
      if (btnImportFromGallery == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException if bind gets a root of another type.
      return new BottomMenuLayoutBinding((LinearLayout) rootView, btnCancel, btnCustomOutfit,
          btnImportFromGallery);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
