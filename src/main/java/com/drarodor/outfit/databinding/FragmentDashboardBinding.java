/*
 * Binds the fragment_dashboard layout: a RelativeLayout root with a floating action button
 * (fabAddCategory) and a RecyclerView (occasionRecyclerView). Both inflate overloads funnel into
 * bind. bind resolves the button first and then the list, throwing with the resource name of
 * whichever is missing first. Callers therefore only ever hold fully populated bindings.
 */
package com.drarodor.outfit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.drarodor.outfit.R;

public final class FragmentDashboardBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton fabAddCategory;

  /**
   * Bound as found in the layout; nothing here sets an adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView occasionRecyclerView;

  private FragmentDashboardBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton fabAddCategory,
      @NonNull RecyclerView occasionRecyclerView) {
    this.rootView = rootView;
    this.fabAddCategory = fabAddCategory;
    this.occasionRecyclerView = occasionRecyclerView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but attachToRoot false applies the parent's layout params to the
    // root while keeping the returned view the RelativeLayout itself.
    View root = inflater.inflate(R.layout.fragment_dashboard, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true throws NullPointerException at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDashboardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.fab_add_category;
      FloatingActionButton fabAddCategory = ViewBindings.findChildViewById(rootView, id);
      if (fabAddCategory == null) {
        break missingId;
      }

      id = R.id.occasion_recycler_view;
      RecyclerView occasionRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (occasionRecyclerView == null) {
        break missingId;
      }

      // The RelativeLayout cast is the last check and throws ClassCastException if the root type
      // differs.
      return new FragmentDashboardBinding((RelativeLayout) rootView, fabAddCategory,
          occasionRecyclerView);
    }
    // Example: if fab_add_category exists but occasion_recycler_view does not, id holds the latter
    // and the exception message ends with its package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
