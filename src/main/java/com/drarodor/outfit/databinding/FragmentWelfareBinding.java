/*
 * Gives typed access to the sixteen child views of the fragment_welfare layout under a FrameLayout
 * root: three FrameLayouts, six Buttons and seven TextViews. An instance is created either through
 * inflate, which inflates the layout and may attach it before calling bind, or through bind
 * directly on a view inflated elsewhere. bind checks each view in declaration order and throws,
 * naming the first one absent, so callers never see a partly filled binding.
 */
package com.drarodor.outfit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drarodor.outfit.R;

public final class FragmentWelfareBinding implements ViewBinding {
  /**
   * The layout's outermost FrameLayout. It is separate from the three FrameLayout fields below,
   * which bind finds by id beneath the root.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Holds only the frame that bind found; views placed into it at run time are not tracked by this
   * binding.
   */
  @NonNull
  public final FrameLayout bannerAdContainer;

  @NonNull
  public final Button btnCheckin;

  @NonNull
  public final Button btnCompleteTask;

  @NonNull
  public final Button btnShowInterstitial;

  @NonNull
  public final Button btnWatchAd;

  @NonNull
  public final Button btnWatchVideo;

  @NonNull
  public final Button btnWelfareWithdraw;

  /**
   * Like the two other container fields, it is typed as FrameLayout. If the XML declares a
   * different view class under R.id.loading_container, the assignment in bind fails with a
   * ClassCastException.
   */
  @NonNull
  public final FrameLayout loadingContainer;

  @NonNull
  public final FrameLayout nativeAdContainer;

  @NonNull
  public final TextView tvAdCount;

  @NonNull
  public final TextView tvInterstitialCount;

  @NonNull
  public final TextView tvLoadingText;

  @NonNull
  public final TextView tvTaskCount;

  @NonNull
  public final TextView tvVideoCoinCount;

  @NonNull
  public final TextView tvWelfareBalance;

  @NonNull
  public final TextView tvWelfareTodayCoins;

  /**
   * Private; bind is the only caller and passes the root followed by the sixteen children in field
   * order.
   */
  private FragmentWelfareBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout bannerAdContainer, @NonNull Button btnCheckin,
      @NonNull Button btnCompleteTask, @NonNull Button btnShowInterstitial,
      @NonNull Button btnWatchAd, @NonNull Button btnWatchVideo,
      @NonNull Button btnWelfareWithdraw, @NonNull FrameLayout loadingContainer,
      @NonNull FrameLayout nativeAdContainer, @NonNull TextView tvAdCount,
      @NonNull TextView tvInterstitialCount, @NonNull TextView tvLoadingText,
      @NonNull TextView tvTaskCount, @NonNull TextView tvVideoCoinCount,
      @NonNull TextView tvWelfareBalance, @NonNull TextView tvWelfareTodayCoins) {
    this.rootView = rootView;
    this.bannerAdContainer = bannerAdContainer;
    this.btnCheckin = btnCheckin;
    this.btnCompleteTask = btnCompleteTask;
    this.btnShowInterstitial = btnShowInterstitial;
    this.btnWatchAd = btnWatchAd;
    this.btnWatchVideo = btnWatchVideo;
    this.btnWelfareWithdraw = btnWelfareWithdraw;
    this.loadingContainer = loadingContainer;
    this.nativeAdContainer = nativeAdContainer;
    this.tvAdCount = tvAdCount;
    this.tvInterstitialCount = tvInterstitialCount;
    this.tvLoadingText = tvLoadingText;
    this.tvTaskCount = tvTaskCount;
    this.tvVideoCoinCount = tvVideoCoinCount;
    this.tvWelfareBalance = tvWelfareBalance;
    this.tvWelfareTodayCoins = tvWelfareTodayCoins;
  }

  /**
   * The covariant return lets callers use FrameLayout methods on the root without casting.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * The one-argument form inflates without a parent, so the root's XML layout parameters are not
   * resolved against any container.
   */
  @NonNull
  public static FragmentWelfareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater always gets attachToRoot as false, and attaching is done afterwards through
   * addView. This way bind still receives the inflated root rather than the parent that
   * LayoutInflater returns when it attaches. A true attachToParent with a null parent throws at
   * addView.
   */
  @NonNull
  public static FragmentWelfareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_welfare, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWelfareBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id so the error can name it.
    int id;
    // A break leaves this labeled block with id still set to the last id tried, which is the
    // missing one; the return inside runs only when no lookup broke out.
    missingId: {
      id = R.id.banner_ad_container;
      FrameLayout bannerAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerAdContainer == null) {
        break missingId;
      }

      id = R.id.btn_checkin;
      Button btnCheckin = ViewBindings.findChildViewById(rootView, id);
      if (btnCheckin == null) {
        break missingId;
      }

      id = R.id.btn_complete_task;
      Button btnCompleteTask = ViewBindings.findChildViewById(rootView, id);
      if (btnCompleteTask == null) {
        break missingId;
      }

      id = R.id.btn_show_interstitial;
      Button btnShowInterstitial = ViewBindings.findChildViewById(rootView, id);
      if (btnShowInterstitial == null) {
        break missingId;
      }

      id = R.id.btn_watch_ad;
      Button btnWatchAd = ViewBindings.findChildViewById(rootView, id);
      if (btnWatchAd == null) {
        break missingId;
      }

      id = R.id.btn_watch_video;
      Button btnWatchVideo = ViewBindings.findChildViewById(rootView, id);
      if (btnWatchVideo == null) {
        break missingId;
      }

      id = R.id.btn_welfare_withdraw;
      Button btnWelfareWithdraw = ViewBindings.findChildViewById(rootView, id);
      if (btnWelfareWithdraw == null) {
        break missingId;
      }

      id = R.id.loading_container;
      FrameLayout loadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadingContainer == null) {
        break missingId;
      }

      id = R.id.native_ad_container;
      FrameLayout nativeAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (nativeAdContainer == null) {
        break missingId;
      }

      // Views are checked in field order, so if both tv_ad_count and tv_task_count are missing,
      // the error names tv_ad_count.
      id = R.id.tv_ad_count;
      TextView tvAdCount = ViewBindings.findChildViewById(rootView, id);
      if (tvAdCount == null) {
        break missingId;
      }

      id = R.id.tv_interstitial_count;
      TextView tvInterstitialCount = ViewBindings.findChildViewById(rootView, id);
      if (tvInterstitialCount == null) {
        break missingId;
      }

      id = R.id.tv_loading_text;
      TextView tvLoadingText = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingText == null) {
        break missingId;
      }

      id = R.id.tv_task_count;
      TextView tvTaskCount = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskCount == null) {
        break missingId;
      }

      id = R.id.tv_video_coin_count;
      TextView tvVideoCoinCount = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoCoinCount == null) {
        break missingId;
      }

      id = R.id.tv_welfare_balance;
      TextView tvWelfareBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvWelfareBalance == null) {
        break missingId;
      }

      id = R.id.tv_welfare_today_coins;
      TextView tvWelfareTodayCoins = ViewBindings.findChildViewById(rootView, id);
      if (tvWelfareTodayCoins == null) {
        break missingId;
      }

      // All sixteen lookups returned non-null at this point; rootView is cast to FrameLayout only
      // here, after the children were found.
      return new FragmentWelfareBinding((FrameLayout) rootView, bannerAdContainer, btnCheckin,
          btnCompleteTask, btnShowInterstitial, btnWatchAd, btnWatchVideo, btnWelfareWithdraw,
          loadingContainer, nativeAdContainer, tvAdCount, tvInterstitialCount, tvLoadingText,
          tvTaskCount, tvVideoCoinCount, tvWelfareBalance, tvWelfareTodayCoins);
    }
    // Runs only after a break and turns the saved id into its resource name, such as
    // "com.drarodor.outfit:id/tv_loading_text".
    String missingId = rootView.getResources().getResourceName(id);
    // A mismatch between the layout XML and this class surfaces here, at bind time, as a
    // NullPointerException carrying that name, rather than on first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
