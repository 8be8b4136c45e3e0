/*
 * Gives typed access to seventeen required views of the activity_weather_outfit layout: two
 * CardViews, two ImageViews, two LinearLayouts, ten TextViews and a ViewPager2. The inflate
 * overloads inflate R.layout.activity_weather_outfit and delegate to bind. bind looks the ids up
 * one by one and builds a binding only after every lookup succeeds. A layout edit that renames or
 * removes any of these ids makes bind throw at runtime, naming the first missing id in lookup
 * order.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.drarodor.outfit.R;

/**
 * ViewBinding for activity_weather_outfit.xml
 */
public final class ActivityWeatherOutfitBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the passed root to LinearLayout to fill it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView cvUploadPhoto;

  @NonNull
  public final CardView cvUploadedImage;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivUploadedImage;

  @NonNull
  public final LinearLayout llIndicators;

  @NonNull
  public final LinearLayout llUploadContainer;

  /**
   * tvDate1 through tvDate7 are seven separate fields with no array or list over them, so code
   * that handles them as a group must name each one.
   */
  @NonNull
  public final TextView tvDate1;

  @NonNull
  public final TextView tvDate2;

  @NonNull
  public final TextView tvDate3;

  @NonNull
  public final TextView tvDate4;

  @NonNull
  public final TextView tvDate5;

  @NonNull
  public final TextView tvDate6;

  @NonNull
  public final TextView tvDate7;

  @NonNull
  public final TextView tvOutfitSuggestion;

  @NonNull
  public final TextView tvUploadText;

  @NonNull
  public final TextView tvWeatherDesc;

  /**
   * Typed as the androidx ViewPager2, so the layout element with this id must be that class; any
   * other view type makes the assignment in bind throw ClassCastException.
   */
  @NonNull
  public final ViewPager2 vpOutfitImages;

  /**
   * Private, so only bind creates instances, after it has checked that every argument is non-null.
   */
  private ActivityWeatherOutfitBinding(@NonNull LinearLayout rootView,
      @NonNull CardView cvUploadPhoto, @NonNull CardView cvUploadedImage, @NonNull ImageView ivBack,
      @NonNull ImageView ivUploadedImage, @NonNull LinearLayout llIndicators,
      @NonNull LinearLayout llUploadContainer, @NonNull TextView tvDate1, @NonNull TextView tvDate2,
      @NonNull TextView tvDate3, @NonNull TextView tvDate4, @NonNull TextView tvDate5,
      @NonNull TextView tvDate6, @NonNull TextView tvDate7,
      @NonNull TextView tvOutfitSuggestion, @NonNull TextView tvUploadText,
      @NonNull TextView tvWeatherDesc, @NonNull ViewPager2 vpOutfitImages) {
    this.rootView = rootView;
    this.cvUploadPhoto = cvUploadPhoto;
    this.cvUploadedImage = cvUploadedImage;
    this.ivBack = ivBack;
    this.ivUploadedImage = ivUploadedImage;
    this.llIndicators = llIndicators;
    this.llUploadContainer = llUploadContainer;
    this.tvDate1 = tvDate1;
    this.tvDate2 = tvDate2;
    this.tvDate3 = tvDate3;
    this.tvDate4 = tvDate4;
    this.tvDate5 = tvDate5;
    this.tvDate6 = tvDate6;
    this.tvDate7 = tvDate7;
    this.tvOutfitSuggestion = tvOutfitSuggestion;
    this.tvUploadText = tvUploadText;
    this.tvWeatherDesc = tvWeatherDesc;
    this.vpOutfitImages = vpOutfitImages;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWeatherOutfitBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_ attributes produce no LayoutParams; prefer the
    // three-argument form when the parent is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWeatherOutfitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false still gives the root parent-specific layout params, and
    // adding it afterwards keeps root as the inflated view, because inflate with attach true would
    // return parent; attachToParent true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_weather_outfit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWeatherOutfitBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id and report it below.
    int id;
    // Each step stores the id before searching, so after a break id is exactly the one that
    // failed; lookups follow the field order.
    missingId: {
      id = R.id.cv_upload_photo;
      CardView cvUploadPhoto = ViewBindings.findChildViewById(rootView, id);
      if (cvUploadPhoto == null) {
        break missingId;
      }

      id = R.id.cv_uploaded_image;
      CardView cvUploadedImage = ViewBindings.findChildViewById(rootView, id);
      if (cvUploadedImage == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_uploaded_image;
      ImageView ivUploadedImage = ViewBindings.findChildViewById(rootView, id);
      if (ivUploadedImage == null) {
        break missingId;
      }

      id = R.id.ll_indicators;
      LinearLayout llIndicators = ViewBindings.findChildViewById(rootView, id);
      if (llIndicators == null) {
        break missingId;
      }

      id = R.id.ll_upload_container;
      LinearLayout llUploadContainer = ViewBindings.findChildViewById(rootView, id);
      if (llUploadContainer == null) {
        break missingId;
      }

      id = R.id.tv_date_1;
      TextView tvDate1 = ViewBindings.findChildViewById(rootView, id);
      if (tvDate1 == null) {
        break missingId;
      }

      id = R.id.tv_date_2;
      TextView tvDate2 = ViewBindings.findChildViewById(rootView, id);
      if (tvDate2 == null) {
        break missingId;
      }

      id = R.id.tv_date_3;
      TextView tvDate3 = ViewBindings.findChildViewById(rootView, id);
      if (tvDate3 == null) {
        break missingId;
      }

      // If only tv_date_4 is absent, the six earlier lookups and tv_date_1 to tv_date_3 succeed,
      // this step leaves id at R.id.tv_date_4, and the exception names it.
      id = R.id.tv_date_4;
      TextView tvDate4 = ViewBindings.findChildViewById(rootView, id);
      if (tvDate4 == null) {
        break missingId;
      }

      id = R.id.tv_date_5;
      TextView tvDate5 = ViewBindings.findChildViewById(rootView, id);
      if (tvDate5 == null) {
        break missingId;
      }

      id = R.id.tv_date_6;
      TextView tvDate6 = ViewBindings.findChildViewById(rootView, id);
      if (tvDate6 == null) {
        break missingId;
      }

      id = R.id.tv_date_7;
      TextView tvDate7 = ViewBindings.findChildViewById(rootView, id);
      if (tvDate7 == null) {
        break missingId;
      }

      id = R.id.tv_outfit_suggestion;
      TextView tvOutfitSuggestion = ViewBindings.findChildViewById(rootView, id);
      if (tvOutfitSuggestion == null) {
        break missingId;
      }

      id = R.id.tv_upload_text;
      TextView tvUploadText = ViewBindings.findChildViewById(rootView, id);
      if (tvUploadText == null) {
        break missingId;
      }

      id = R.id.tv_weather_desc;
      TextView tvWeatherDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvWeatherDesc == null) {
        break missingId;
      }

      id = R.id.vp_outfit_images;
      ViewPager2 vpOutfitImages = ViewBindings.findChildViewById(rootView, id);
      if (vpOutfitImages == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups returned views; the cast to LinearLayout throws
      // ClassCastException if the root is another type.
      return new ActivityWeatherOutfitBinding((LinearLayout) rootView, cvUploadPhoto,
          cvUploadedImage, ivBack, ivUploadedImage, llIndicators, llUploadContainer, tvDate1,
          tvDate2, tvDate3, tvDate4, tvDate5, tvDate6, tvDate7, tvOutfitSuggestion, tvUploadText,
          tvWeatherDesc, vpOutfitImages);
    }
    // getResourceName turns the int id into a full name such as com.drarodor.outfit:id/tv_date_4
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
