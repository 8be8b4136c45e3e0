/*
 * Binds the fragment_home layout, a NestedScrollView root carrying twenty-five required child
 * views: six cards, four images, four linear layouts and eleven text views. The inflate overloads
 * create the tree and pass its root to bind. bind resolves the children one at a time in the order
 * the fields are declared, stops at the first absent id and throws with its resource name. Only
 * when all twenty-five lookups succeed does bind cast the root and call the private constructor,
 * so every public field of a returned binding refers to a view found under that root.
 */
package com.drarodor.outfit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drarodor.outfit.R;

public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * The four discovery cards pair by number suffix with the image, title and description fields of
   * the same number; nothing in this class links them beyond that shared suffix.
   */
  @NonNull
  public final CardView cvDiscoveryCard1;

  @NonNull
  public final CardView cvDiscoveryCard2;

  @NonNull
  public final CardView cvDiscoveryCard3;

  @NonNull
  public final CardView cvDiscoveryCard4;

  /**
   * cvDiyMatching and llDiyMatching are distinct views resolved from separate ids, cv_diy_matching
   * and ll_diy_matching.
   */
  @NonNull
  public final CardView cvDiyMatching;

  @NonNull
  public final CardView cvTodayOutfit;

  @NonNull
  public final ImageView ivDiscoveryImage1;

  @NonNull
  public final ImageView ivDiscoveryImage2;

  @NonNull
  public final ImageView ivDiscoveryImage3;

  @NonNull
  public final ImageView ivDiscoveryImage4;

  @NonNull
  public final LinearLayout llAiFitting;

  @NonNull
  public final LinearLayout llDiyMatching;

  @NonNull
  public final LinearLayout llOccasionMatching;

  @NonNull
  public final LinearLayout llOutfitHistory;

  /**
   * tvClothesCount and tvOutfitCount are plain TextViews; bind sets no text, so they show whatever
   * the layout defines until a caller writes to them.
   */
  @NonNull
  public final TextView tvClothesCount;

  @NonNull
  public final TextView tvDiscoveryDesc1;

  @NonNull
  public final TextView tvDiscoveryDesc2;

  @NonNull
  public final TextView tvDiscoveryDesc3;

  @NonNull
  public final TextView tvDiscoveryDesc4;

  @NonNull
  public final TextView tvDiscoveryMore;

  @NonNull
  public final TextView tvDiscoveryTitle1;

  @NonNull
  public final TextView tvDiscoveryTitle2;

  @NonNull
  public final TextView tvDiscoveryTitle3;

  @NonNull
  public final TextView tvDiscoveryTitle4;

  @NonNull
  public final TextView tvOutfitCount;

  /**
   * Parameter order matches the field declarations and the call in bind; several neighbours share
   * a type, so swapping two same-typed arguments would still compile yet put a view in the wrong
   * field.
   */
  private FragmentHomeBinding(@NonNull NestedScrollView rootView,
      @NonNull CardView cvDiscoveryCard1, @NonNull CardView cvDiscoveryCard2,
      @NonNull CardView cvDiscoveryCard3, @NonNull CardView cvDiscoveryCard4,
      @NonNull CardView cvDiyMatching, @NonNull CardView cvTodayOutfit,
      @NonNull ImageView ivDiscoveryImage1, @NonNull ImageView ivDiscoveryImage2,
      @NonNull ImageView ivDiscoveryImage3, @NonNull ImageView ivDiscoveryImage4,
      @NonNull LinearLayout llAiFitting, @NonNull LinearLayout llDiyMatching,
      @NonNull LinearLayout llOccasionMatching, @NonNull LinearLayout llOutfitHistory,
      @NonNull TextView tvClothesCount, @NonNull TextView tvDiscoveryDesc1,
      @NonNull TextView tvDiscoveryDesc2, @NonNull TextView tvDiscoveryDesc3,
      @NonNull TextView tvDiscoveryDesc4, @NonNull TextView tvDiscoveryMore,
      @NonNull TextView tvDiscoveryTitle1, @NonNull TextView tvDiscoveryTitle2,
      @NonNull TextView tvDiscoveryTitle3, @NonNull TextView tvDiscoveryTitle4,
      @NonNull TextView tvOutfitCount) {
    this.rootView = rootView;
    this.cvDiscoveryCard1 = cvDiscoveryCard1;
    this.cvDiscoveryCard2 = cvDiscoveryCard2;
    this.cvDiscoveryCard3 = cvDiscoveryCard3;
    this.cvDiscoveryCard4 = cvDiscoveryCard4;
    this.cvDiyMatching = cvDiyMatching;
    this.cvTodayOutfit = cvTodayOutfit;
    this.ivDiscoveryImage1 = ivDiscoveryImage1;
    this.ivDiscoveryImage2 = ivDiscoveryImage2;
    this.ivDiscoveryImage3 = ivDiscoveryImage3;
    this.ivDiscoveryImage4 = ivDiscoveryImage4;
    this.llAiFitting = llAiFitting;
    this.llDiyMatching = llDiyMatching;
    this.llOccasionMatching = llOccasionMatching;
    this.llOutfitHistory = llOutfitHistory;
    this.tvClothesCount = tvClothesCount;
    this.tvDiscoveryDesc1 = tvDiscoveryDesc1;
    this.tvDiscoveryDesc2 = tvDiscoveryDesc2;
    this.tvDiscoveryDesc3 = tvDiscoveryDesc3;
    this.tvDiscoveryDesc4 = tvDiscoveryDesc4;
    this.tvDiscoveryMore = tvDiscoveryMore;
    this.tvDiscoveryTitle1 = tvDiscoveryTitle1;
    this.tvDiscoveryTitle2 = tvDiscoveryTitle2;
    this.tvDiscoveryTitle3 = tvDiscoveryTitle3;
    this.tvDiscoveryTitle4 = tvDiscoveryTitle4;
    this.tvOutfitCount = tvOutfitCount;
  }

  /**
   * Returns the NestedScrollView type rather than plain View, so callers can use its scrolling
   * methods without a cast.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, so the inflater returns the NestedScrollView itself; the parent,
    // if any, only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true; otherwise this throws
      // NullPointerException before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // id is declared outside the labelled block so its last value survives a break; each lookup
    // overwrites it first.
    missingId: {
      id = R.id.cv_discovery_card1;
      // findChildViewById searches below rootView; a view of another type under this id throws
      // ClassCastException on assignment instead of reaching the missing-view path.
      CardView cvDiscoveryCard1 = ViewBindings.findChildViewById(rootView, id);
      if (cvDiscoveryCard1 == null) {
        break missingId;
      }

      id = R.id.cv_discovery_card2;
      CardView cvDiscoveryCard2 = ViewBindings.findChildViewById(rootView, id);
      if (cvDiscoveryCard2 == null) {
        break missingId;
      }

      id = R.id.cv_discovery_card3;
      CardView cvDiscoveryCard3 = ViewBindings.findChildViewById(rootView, id);
      if (cvDiscoveryCard3 == null) {
        break missingId;
      }

      id = R.id.cv_discovery_card4;
      CardView cvDiscoveryCard4 = ViewBindings.findChildViewById(rootView, id);
      if (cvDiscoveryCard4 == null) {
        break missingId;
      }

      id = R.id.cv_diy_matching;
      CardView cvDiyMatching = ViewBindings.findChildViewById(rootView, id);
      if (cvDiyMatching == null) {
        break missingId;
      }

      id = R.id.cv_today_outfit;
      CardView cvTodayOutfit = ViewBindings.findChildViewById(rootView, id);
      if (cvTodayOutfit == null) {
        break missingId;
      }

      // Lookups continue in field order; because bind stops at the first gap, a layout lacking
      // both iv_discovery_image2 and tv_outfit_count reports only iv_discovery_image2.
      id = R.id.iv_discovery_image1;
      ImageView ivDiscoveryImage1 = ViewBindings.findChildViewById(rootView, id);
      if (ivDiscoveryImage1 == null) {
        break missingId;
      }

      id = R.id.iv_discovery_image2;
      ImageView ivDiscoveryImage2 = ViewBindings.findChildViewById(rootView, id);
      if (ivDiscoveryImage2 == null) {
        break missingId;
      }

      id = R.id.iv_discovery_image3;
      ImageView ivDiscoveryImage3 = ViewBindings.findChildViewById(rootView, id);
      if (ivDiscoveryImage3 == null) {
        break missingId;
      }

      id = R.id.iv_discovery_image4;
      ImageView ivDiscoveryImage4 = ViewBindings.findChildViewById(rootView, id);
      if (ivDiscoveryImage4 == null) {
        break missingId;
      }

      // These four lookups require the views with these ids in fragment_home to be LinearLayouts;
      // changing one to another container type also requires changing its field type here.
      id = R.id.ll_ai_fitting;
      LinearLayout llAiFitting = ViewBindings.findChildViewById(rootView, id);
      if (llAiFitting == null) {
        break missingId;
      }

      id = R.id.ll_diy_matching;
      LinearLayout llDiyMatching = ViewBindings.findChildViewById(rootView, id);
      if (llDiyMatching == null) {
        break missingId;
      }

      id = R.id.ll_occasion_matching;
      LinearLayout llOccasionMatching = ViewBindings.findChildViewById(rootView, id);
      if (llOccasionMatching == null) {
        break missingId;
      }

      id = R.id.ll_outfit_history;
      LinearLayout llOutfitHistory = ViewBindings.findChildViewById(rootView, id);
      if (llOutfitHistory == null) {
        break missingId;
      }

      // Eleven text views follow; a failure on the last, tv_outfit_count, happens only after all
      // twenty-four earlier views were found.
      id = R.id.tv_clothes_count;
      TextView tvClothesCount = ViewBindings.findChildViewById(rootView, id);
      if (tvClothesCount == null) {
        break missingId;
      }

      id = R.id.tv_discovery_desc1;
      TextView tvDiscoveryDesc1 = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscoveryDesc1 == null) {
        break missingId;
      }

      id = R.id.tv_discovery_desc2;
      TextView tvDiscoveryDesc2 = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscoveryDesc2 == null) {
        break missingId;
      }

      id = R.id.tv_discovery_desc3;
      TextView tvDiscoveryDesc3 = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscoveryDesc3 == null) {
        break missingId;
      }

      id = R.id.tv_discovery_desc4;
      TextView tvDiscoveryDesc4 = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscoveryDesc4 == null) {
        break missingId;
      }

      id = R.id.tv_discovery_more;
      TextView tvDiscoveryMore = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscoveryMore == null) {
        break missingId;
      }

      id = R.id.tv_discovery_title1;
      TextView tvDiscoveryTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscoveryTitle1 == null) {
        break missingId;
      }

      id = R.id.tv_discovery_title2;
      TextView tvDiscoveryTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscoveryTitle2 == null) {
        break missingId;
      }

      id = R.id.tv_discovery_title3;
      TextView tvDiscoveryTitle3 = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscoveryTitle3 == null) {
        break missingId;
      }

      id = R.id.tv_discovery_title4;
      TextView tvDiscoveryTitle4 = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscoveryTitle4 == null) {
        break missingId;
      }

      id = R.id.tv_outfit_count;
      TextView tvOutfitCount = ViewBindings.findChildViewById(rootView, id);
      if (tvOutfitCount == null) {
        break missingId;
      }

      // The root cast is the final check, made only after all twenty-five children exist; a root
      // that is not a NestedScrollView throws ClassCastException here.
      return new FragmentHomeBinding((NestedScrollView) rootView, cvDiscoveryCard1, cvDiscoveryCard2,
          cvDiscoveryCard3, cvDiscoveryCard4, cvDiyMatching, cvTodayOutfit, ivDiscoveryImage1,
          ivDiscoveryImage2, ivDiscoveryImage3, ivDiscoveryImage4, llAiFitting, llDiyMatching,
          llOccasionMatching, llOutfitHistory, tvClothesCount, tvDiscoveryDesc1, tvDiscoveryDesc2,
          tvDiscoveryDesc3, tvDiscoveryDesc4, tvDiscoveryMore, tvDiscoveryTitle1, tvDiscoveryTitle2,
          tvDiscoveryTitle3, tvDiscoveryTitle4, tvOutfitCount);
    }
    // getResourceName turns the leftover id into a package:type/entry string for the message; it
    // throws Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
