/*
 * Wraps the reward-income dialog layout so callers get its root LinearLayout, its confirm button
 * and its amount text view as typed fields. Both inflate overloads end in bind. bind looks up each
 * required child by id, then either builds an instance or throws naming the first absent id. The
 * constructor is private, so bind is the only way to get an instance.
 */
package com.drarodor.outfit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drarodor.outfit.R;

public final class DialogRewardIncomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final TextView tvRewardAmount;

  private DialogRewardIncomeBinding(@NonNull LinearLayout rootView, @NonNull Button btnConfirm,
      @NonNull TextView tvRewardAmount) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.tvRewardAmount = tvRewardAmount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRewardIncomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRewardIncomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater use the parent for layout params
    // without adding the view; attaching happens separately below.
    View root = inflater.inflate(R.layout.dialog_reward_income, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null when attachToParent is true, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRewardIncomeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btn_confirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.tv_reward_amount;
      TextView tvRewardAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvRewardAmount == null) {
        break missingId;
      }

      // The cast runs only after both children were found; a root that is not a LinearLayout fails
      // here with a ClassCastException.
      return new DialogRewardIncomeBinding((LinearLayout) rootView, btnConfirm, tvRewardAmount);
    }
    // id still holds the value set just before the failed lookup, e.g. R.id.tv_reward_amount when
    // only that view is absent; getResourceName turns it into a package:type/entry string for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
