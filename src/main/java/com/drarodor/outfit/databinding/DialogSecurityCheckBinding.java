/*
 * Binds the security-check dialog layout, whose only required child is the report text view under
 * a LinearLayout root. The one-argument inflate delegates to the three-argument form with no
 * parent, which inflates, optionally attaches and then hands the root to bind. bind throws if the
 * child id is absent and otherwise returns a binding with both fields set.
 */
package com.drarodor.outfit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drarodor.outfit.R;

public final class DialogSecurityCheckBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvSecurityReport;

  private DialogSecurityCheckBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvSecurityReport) {
    this.rootView = rootView;
    this.tvSecurityReport = tvSecurityReport;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSecurityCheckBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflated root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSecurityCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_security_check, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSecurityCheckBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.tv_security_report;
      TextView tvSecurityReport = ViewBindings.findChildViewById(rootView, id);
      if (tvSecurityReport == null) {
        break missingId;
      }

      // Reached only when the report view was found; the root must be a LinearLayout or this cast
      // throws ClassCastException.
      return new DialogSecurityCheckBinding((LinearLayout) rootView, tvSecurityReport);
    }
    // With a single lookup in the block, id can only be R.id.tv_security_report here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
