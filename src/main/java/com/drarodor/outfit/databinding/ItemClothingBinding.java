/*
 * Binds the item_clothing layout, rooted at a MaterialCardView, to its image and name views.
 * inflate builds the view tree and passes it to bind. bind looks up each child by id and either
 * returns a binding holding both or throws, naming the first one missing.
 */
package com.drarodor.outfit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.drarodor.outfit.R;

public final class ItemClothingBinding implements ViewBinding {
  /**
   * Typed as MaterialCardView so callers can use card methods on getRoot without a cast; bind
   * performs the cast once.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView clothingImage;

  @NonNull
  public final TextView clothingName;

  private ItemClothingBinding(@NonNull MaterialCardView rootView, @NonNull ImageView clothingImage,
      @NonNull TextView clothingName) {
    this.rootView = rootView;
    this.clothingImage = clothingImage;
    this.clothingName = clothingName;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClothingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClothingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_clothing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClothingBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id so the error can name it.
    int id;
    // clothing_image is looked up before clothing_name, so if both are absent the error names
    // clothing_image.
    missingId: {
      id = R.id.clothing_image;
      ImageView clothingImage = ViewBindings.findChildViewById(rootView, id);
      if (clothingImage == null) {
        break missingId;
      }

      id = R.id.clothing_name;
      TextView clothingName = ViewBindings.findChildViewById(rootView, id);
      if (clothingName == null) {
        break missingId;
      }

      return new ItemClothingBinding((MaterialCardView) rootView, clothingImage, clothingName);
    }
    // A resource name such as "com.drarodor.outfit:id/clothing_name" makes the thrown message
    // point at the exact view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
