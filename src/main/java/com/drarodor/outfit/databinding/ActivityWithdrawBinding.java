/*
 * Gives typed access to the eighteen required TextViews of the activity_withdraw layout, whose
 * root is a ScrollView. The inflate overloads inflate R.layout.activity_withdraw and hand the root
 * to bind. bind resolves each id in turn and calls the private constructor only once every view is
 * found; otherwise it throws with the missing id's name. Seven btn_withdraw ids each come with a
 * matching _count id, and each of the fourteen is bound to its own field.
 */
package com.drarodor.outfit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drarodor.outfit.R;

/**
 * ViewBinding for activity_withdraw.xml
 */
public final class ActivityWithdrawBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the given view to ScrollView, so the layout's top element must
   * be one.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Every btn field is typed TextView, not Button, so only TextView and View methods such as
   * setOnClickListener are available through it.
   */
  @NonNull
  public final TextView btnImmediateWithdraw;

  @NonNull
  public final TextView btnWithdraw030;

  @NonNull
  public final TextView btnWithdraw030Count;

  @NonNull
  public final TextView btnWithdraw050;

  @NonNull
  public final TextView btnWithdraw050Count;

  @NonNull
  public final TextView btnWithdraw100;

  /**
   * Fields are ordered by id name compared as strings, which puts btnWithdraw1000 right after
   * btnWithdraw100 and before btnWithdraw100Count.
   */
  @NonNull
  public final TextView btnWithdraw1000;

  @NonNull
  public final TextView btnWithdraw1000Count;

  @NonNull
  public final TextView btnWithdraw100Count;

  @NonNull
  public final TextView btnWithdraw200;

  @NonNull
  public final TextView btnWithdraw2000;

  @NonNull
  public final TextView btnWithdraw2000Count;

  @NonNull
  public final TextView btnWithdraw200Count;

  @NonNull
  public final TextView btnWithdraw500;

  @NonNull
  public final TextView btnWithdraw500Count;

  @NonNull
  public final TextView tvCashBalance;

  @NonNull
  public final TextView tvWithdrawTip;

  @NonNull
  public final TextView tvWithdrawTodayCoins;

  /**
   * Private, reached only from bind after all eighteen lookups succeed; the argument order must
   * match the order in which bind passes the views.
   */
  private ActivityWithdrawBinding(@NonNull ScrollView rootView,
      @NonNull TextView btnImmediateWithdraw, @NonNull TextView btnWithdraw030,
      @NonNull TextView btnWithdraw030Count, @NonNull TextView btnWithdraw050,
      @NonNull TextView btnWithdraw050Count, @NonNull TextView btnWithdraw100,
      @NonNull TextView btnWithdraw1000, @NonNull TextView btnWithdraw1000Count,
      @NonNull TextView btnWithdraw100Count, @NonNull TextView btnWithdraw200,
      @NonNull TextView btnWithdraw2000, @NonNull TextView btnWithdraw2000Count,
      @NonNull TextView btnWithdraw200Count, @NonNull TextView btnWithdraw500,
      @NonNull TextView btnWithdraw500Count, @NonNull TextView tvCashBalance,
      @NonNull TextView tvWithdrawTip, @NonNull TextView tvWithdrawTodayCoins) {
    this.rootView = rootView;
    this.btnImmediateWithdraw = btnImmediateWithdraw;
    this.btnWithdraw030 = btnWithdraw030;
    this.btnWithdraw030Count = btnWithdraw030Count;
    this.btnWithdraw050 = btnWithdraw050;
    this.btnWithdraw050Count = btnWithdraw050Count;
    this.btnWithdraw100 = btnWithdraw100;
    this.btnWithdraw1000 = btnWithdraw1000;
    this.btnWithdraw1000Count = btnWithdraw1000Count;
    this.btnWithdraw100Count = btnWithdraw100Count;
    this.btnWithdraw200 = btnWithdraw200;
    this.btnWithdraw2000 = btnWithdraw2000;
    this.btnWithdraw2000Count = btnWithdraw2000Count;
    this.btnWithdraw200Count = btnWithdraw200Count;
    this.btnWithdraw500 = btnWithdraw500;
    this.btnWithdraw500Count = btnWithdraw500Count;
    this.tvCashBalance = tvCashBalance;
    this.tvWithdrawTip = tvWithdrawTip;
    this.tvWithdrawTodayCoins = tvWithdrawTodayCoins;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWithdrawBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root without LayoutParams from its layout_ attributes; the
    // three-argument form avoids that when a parent exists.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWithdrawBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root the parent's layout params, and
    // adding it afterwards keeps root as the inflated ScrollView rather than parent;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_withdraw, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWithdrawBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id and report it below.
    int id;
    // Each step stores the id before searching, so a break leaves id at the failed lookup, and the
    // views already found are discarded.
    missingId: {
      id = R.id.btn_immediate_withdraw;
      TextView btnImmediateWithdraw = ViewBindings.findChildViewById(rootView, id);
      if (btnImmediateWithdraw == null) {
        break missingId;
      }

      id = R.id.btn_withdraw_030;
      TextView btnWithdraw030 = ViewBindings.findChildViewById(rootView, id);
      if (btnWithdraw030 == null) {
        break missingId;
      }

      id = R.id.btn_withdraw_030_count;
      TextView btnWithdraw030Count = ViewBindings.findChildViewById(rootView, id);
      if (btnWithdraw030Count == null) {
        break missingId;
      }

      id = R.id.btn_withdraw_050;
      TextView btnWithdraw050 = ViewBindings.findChildViewById(rootView, id);
      if (btnWithdraw050 == null) {
        break missingId;
      }

      id = R.id.btn_withdraw_050_count;
      TextView btnWithdraw050Count = ViewBindings.findChildViewById(rootView, id);
      if (btnWithdraw050Count == null) {
        break missingId;
      }

      id = R.id.btn_withdraw_100;
      TextView btnWithdraw100 = ViewBindings.findChildViewById(rootView, id);
      if (btnWithdraw100 == null) {
        break missingId;
      }

      // Checked before btn_withdraw_100_count because ids are taken in string order, so if both
      // are absent the exception names btn_withdraw_1000.
      id = R.id.btn_withdraw_1000;
      TextView btnWithdraw1000 = ViewBindings.findChildViewById(rootView, id);
      if (btnWithdraw1000 == null) {
        break missingId;
      }

      id = R.id.btn_withdraw_1000_count;
      TextView btnWithdraw1000Count = ViewBindings.findChildViewById(rootView, id);
      if (btnWithdraw1000Count == null) {
        break missingId;
      }

      id = R.id.btn_withdraw_100_count;
      TextView btnWithdraw100Count = ViewBindings.findChildViewById(rootView, id);
      if (btnWithdraw100Count == null) {
        break missingId;
      }

      id = R.id.btn_withdraw_200;
      TextView btnWithdraw200 = ViewBindings.findChildViewById(rootView, id);
      if (btnWithdraw200 == null) {
        break missingId;
      }

      id = R.id.btn_withdraw_2000;
      TextView btnWithdraw2000 = ViewBindings.findChildViewById(rootView, id);
      if (btnWithdraw2000 == null) {
        break missingId;
      }

      id = R.id.btn_withdraw_2000_count;
      TextView btnWithdraw2000Count = ViewBindings.findChildViewById(rootView, id);
      if (btnWithdraw2000Count == null) {
        break missingId;
      }

      id = R.id.btn_withdraw_200_count;
      TextView btnWithdraw200Count = ViewBindings.findChildViewById(rootView, id);
      if (btnWithdraw200Count == null) {
        break missingId;
      }

      id = R.id.btn_withdraw_500;
      TextView btnWithdraw500 = ViewBindings.findChildViewById(rootView, id);
      if (btnWithdraw500 == null) {
        break missingId;
      }

      id = R.id.btn_withdraw_500_count;
      TextView btnWithdraw500Count = ViewBindings.findChildViewById(rootView, id);
      if (btnWithdraw500Count == null) {
        break missingId;
      }

      id = R.id.tv_cash_balance;
      TextView tvCashBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvCashBalance == null) {
        break missingId;
      }

      id = R.id.tv_withdraw_tip;
      TextView tvWithdrawTip = ViewBindings.findChildViewById(rootView, id);
      if (tvWithdrawTip == null) {
        break missingId;
      }

      id = R.id.tv_withdraw_today_coins;
      TextView tvWithdrawTodayCoins = ViewBindings.findChildViewById(rootView, id);
      if (tvWithdrawTodayCoins == null) {
        break missingId;
      }

      // The cast throws ClassCastException when bind is given a root that is not a ScrollView,
      // even if every id was found.
      return new ActivityWithdrawBinding((ScrollView) rootView, btnImmediateWithdraw,
          btnWithdraw030, btnWithdraw030Count, btnWithdraw050, btnWithdraw050Count, btnWithdraw100,
          btnWithdraw1000, btnWithdraw1000Count, btnWithdraw100Count, btnWithdraw200,
          btnWithdraw2000, btnWithdraw2000Count, btnWithdraw200Count, btnWithdraw500,
          btnWithdraw500Count, tvCashBalance, tvWithdrawTip, tvWithdrawTodayCoins);
    }
    // With only tv_withdraw_tip absent, the sixteen lookups before it succeed, id stays at
    // R.id.tv_withdraw_tip, and the message reads Missing required view with ID:
    // com.drarodor.outfit:id/tv_withdraw_tip.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
