/*
 * Holds typed references to the views of the fragment_notifications layout, so callers can reach
 * them without repeated id lookups. A caller either inflates the layout through one of the two
 * inflate overloads or passes an already inflated view to bind. Both paths end in bind, which
 * looks up fifteen child views by id and hands them, with the root, to the private constructor. If
 * any lookup returns null, bind stops at that view and throws, so a binding object exists only
 * when every view it exposes was found.
 */
package com.drarodor.outfit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.drarodor.outfit.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class FragmentNotificationsBinding implements ViewBinding {
  /**
   * The outermost view of the layout. bind casts the given view to ScrollView, so a root of
   * another type fails with a ClassCastException rather than with the missing-view error.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each public field below holds the child that bind found under the matching R.id, e.g.
   * btnWithdraw under R.id.btn_withdraw. None can be null, because only bind calls the constructor
   * and it does so after its null checks.
   */
  @NonNull
  public final Button btnWithdraw;

  @NonNull
  public final LinearLayout llAbout;

  @NonNull
  public final LinearLayout llClearCache;

  @NonNull
  public final LinearLayout llContactUs;

  @NonNull
  public final LinearLayout llPrivacy;

  @NonNull
  public final MaterialCardView loginCard;

  @NonNull
  public final TextView loginText;

  @NonNull
  public final LinearLayout myClothesLayout;

  @NonNull
  public final LinearLayout myFavoritesLayout;

  @NonNull
  public final LinearLayout myOutfitsLayout;

  @NonNull
  public final TextView tvBalance;

  @NonNull
  public final TextView tvMyClothesCount;

  @NonNull
  public final TextView tvMyOutfitsCount;

  @NonNull
  public final TextView tvMyTodayCoins;

  /**
   * Typed as CircleImageView, so the view under R.id.user_avatar must be that class or a subclass;
   * a view of another class fails with a ClassCastException at the assignment in bind.
   */
  @NonNull
  public final CircleImageView userAvatar;

  /**
   * Private, so only bind can build an instance, and only after checking every lookup.
   */
  private FragmentNotificationsBinding(@NonNull ScrollView rootView, @NonNull Button btnWithdraw,
      @NonNull LinearLayout llAbout, @NonNull LinearLayout llClearCache,
      @NonNull LinearLayout llContactUs, @NonNull LinearLayout llPrivacy,
      @NonNull MaterialCardView loginCard, @NonNull TextView loginText,
      @NonNull LinearLayout myClothesLayout, @NonNull LinearLayout myFavoritesLayout,
      @NonNull LinearLayout myOutfitsLayout, @NonNull TextView tvBalance,
      @NonNull TextView tvMyClothesCount, @NonNull TextView tvMyOutfitsCount,
      @NonNull TextView tvMyTodayCoins, @NonNull CircleImageView userAvatar) {
    this.rootView = rootView;
    this.btnWithdraw = btnWithdraw;
    this.llAbout = llAbout;
    this.llClearCache = llClearCache;
    this.llContactUs = llContactUs;
    this.llPrivacy = llPrivacy;
    this.loginCard = loginCard;
    this.loginText = loginText;
    this.myClothesLayout = myClothesLayout;
    this.myFavoritesLayout = myFavoritesLayout;
    this.myOutfitsLayout = myOutfitsLayout;
    this.tvBalance = tvBalance;
    this.tvMyClothesCount = tvMyClothesCount;
    this.tvMyOutfitsCount = tvMyOutfitsCount;
    this.tvMyTodayCoins = tvMyTodayCoins;
    this.userAvatar = userAvatar;
  }

  /**
   * Narrows the ViewBinding return type to ScrollView, so callers need no cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's XML layout parameters are not resolved against any
   * container; use the three-argument form when a parent is known.
   */
  @NonNull
  public static FragmentNotificationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater only so it can build matching layout parameters; the view is
   * always inflated detached and is added by hand when attachToParent is true. A true
   * attachToParent with a null parent fails with a NullPointerException at addView.
   */
  @NonNull
  public static FragmentNotificationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_notifications, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so a missing child still throws even though the root was
    // already added to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentNotificationsBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id so the error can name it.
    int id;
    // The id is stored before each lookup, so a break leaves it naming the view that was missing.
    // Later views are not searched, so only the first missing one in field order is reported.
    missingId: {
      id = R.id.btn_withdraw;
      Button btnWithdraw = ViewBindings.findChildViewById(rootView, id);
      if (btnWithdraw == null) {
        break missingId;
      }

      id = R.id.ll_about;
      LinearLayout llAbout = ViewBindings.findChildViewById(rootView, id);
      if (llAbout == null) {
        break missingId;
      }

      id = R.id.ll_clear_cache;
      LinearLayout llClearCache = ViewBindings.findChildViewById(rootView, id);
      if (llClearCache == null) {
        break missingId;
      }

      id = R.id.ll_contact_us;
      LinearLayout llContactUs = ViewBindings.findChildViewById(rootView, id);
      if (llContactUs == null) {
        break missingId;
      }

      id = R.id.ll_privacy;
      LinearLayout llPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (llPrivacy == null) {
        break missingId;
      }

      id = R.id.login_card;
      MaterialCardView loginCard = ViewBindings.findChildViewById(rootView, id);
      if (loginCard == null) {
        break missingId;
      }

      id = R.id.login_text;
      TextView loginText = ViewBindings.findChildViewById(rootView, id);
      if (loginText == null) {
        break missingId;
      }

      id = R.id.my_clothes_layout;
      LinearLayout myClothesLayout = ViewBindings.findChildViewById(rootView, id);
      if (myClothesLayout == null) {
        break missingId;
      }

      id = R.id.my_favorites_layout;
      LinearLayout myFavoritesLayout = ViewBindings.findChildViewById(rootView, id);
      if (myFavoritesLayout == null) {
        break missingId;
      }

      id = R.id.my_outfits_layout;
      LinearLayout myOutfitsLayout = ViewBindings.findChildViewById(rootView, id);
      if (myOutfitsLayout == null) {
        break missingId;
      }

      id = R.id.tv_balance;
      TextView tvBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvBalance == null) {
        break missingId;
      }

      id = R.id.tv_my_clothes_count;
      TextView tvMyClothesCount = ViewBindings.findChildViewById(rootView, id);
      if (tvMyClothesCount == null) {
        break missingId;
      }

      id = R.id.tv_my_outfits_count;
      TextView tvMyOutfitsCount = ViewBindings.findChildViewById(rootView, id);
      if (tvMyOutfitsCount == null) {
        break missingId;
      }

      id = R.id.tv_my_today_coins;
      TextView tvMyTodayCoins = ViewBindings.findChildViewById(rootView, id);
      if (tvMyTodayCoins == null) {
        break missingId;
      }

      id = R.id.user_avatar;
      CircleImageView userAvatar = ViewBindings.findChildViewById(rootView, id);
      if (userAvatar == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups returned non-null.
      return new FragmentNotificationsBinding((ScrollView) rootView, btnWithdraw, llAbout,
          llClearCache, llContactUs, llPrivacy, loginCard, loginText, myClothesLayout,
          myFavoritesLayout, myOutfitsLayout, tvBalance, tvMyClothesCount, tvMyOutfitsCount,
          tvMyTodayCoins, userAvatar);
    }
    // Turns the numeric id into its full resource name, such as
    // "com.drarodor.outfit:id/btn_withdraw", so the message names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
