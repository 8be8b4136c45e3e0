/*
 * Binds the fragment_wardrobe layout, whose root is a FrameLayout, to typed fields for two
 * RecyclerViews and a FloatingActionButton. Both inflate overloads funnel into bind, which finds
 * the three children by id in a fixed order. It throws if one is absent, so a returned binding
 * never holds a null view.
 */
package com.drarodor.outfit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.drarodor.outfit.R;

public final class FragmentWardrobeBinding implements ViewBinding {
  /**
   * Reachable only through getRoot. bind casts the given view to FrameLayout, so a root of another
   * type ends in a ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView categoryRecyclerView;

  @NonNull
  public final RecyclerView clothingRecyclerView;

  @NonNull
  public final FloatingActionButton fabAdd;

  private FragmentWardrobeBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView categoryRecyclerView, @NonNull RecyclerView clothingRecyclerView,
      @NonNull FloatingActionButton fabAdd) {
    this.rootView = rootView;
    this.categoryRecyclerView = categoryRecyclerView;
    this.clothingRecyclerView = clothingRecyclerView;
    this.fabAdd = fabAdd;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWardrobeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached and adds the root to parent by hand only when attachToParent is true; that
   * case needs a non-null parent.
   */
  @NonNull
  public static FragmentWardrobeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_wardrobe, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWardrobeBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id so the error can name it.
    int id;
    // The id is updated before each lookup, so a null result breaks out with the id of that first
    // missing view, e.g. R.id.fab_add when only the button is absent.
    missingId: {
      id = R.id.category_recycler_view;
      RecyclerView categoryRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (categoryRecyclerView == null) {
        break missingId;
      }

      id = R.id.clothing_recycler_view;
      RecyclerView clothingRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (clothingRecyclerView == null) {
        break missingId;
      }

      id = R.id.fab_add;
      FloatingActionButton fabAdd = ViewBindings.findChildViewById(rootView, id);
      if (fabAdd == null) {
        break missingId;
      }

      return new FragmentWardrobeBinding((FrameLayout) rootView, categoryRecyclerView,
          clothingRecyclerView, fabAdd);
    }
    // getResourceName yields the full name, such as "com.drarodor.outfit:id/fab_add", for the
    // error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
