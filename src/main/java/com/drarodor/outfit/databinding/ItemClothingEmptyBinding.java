/*
 * Binds the item_clothing_empty layout, a MaterialCardView with no child views that the binding
 * refers to, so bind only checks and casts the root.
 */
package com.drarodor.outfit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;
import com.drarodor.outfit.R;

public final class ItemClothingEmptyBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  private ItemClothingEmptyBinding(@NonNull MaterialCardView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClothingEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClothingEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_clothing_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClothingEmptyBinding bind(@NonNull View rootView) {
    // There are no child lookups and so no id to report. A null root is therefore rejected with
    // its parameter name instead of the missing-view message used by the other bindings.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a MaterialCardView fails here with a ClassCastException.
    return new ItemClothingEmptyBinding((MaterialCardView) rootView);
  }
}
