/*
 * Binds the item_product_detail layout, a FrameLayout root around a card container and seven text
 * views for title, prices, discount, phase details and a current-plan tag. Views come from
 * inflate, which inflates without attaching and then calls bind, or from bind alone on an existing
 * root. bind checks every ID before building the binding, so a returned instance never holds a
 * null field.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBindings;

import com.mivonia.texttospeech.R;

public final class ProductDetailBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final LinearLayoutCompat cardContainer;

  @NonNull
  public final TextView tvCurrentPlanTag;

  @NonNull
  public final TextView tvDiscount;

  @NonNull
  public final TextView tvOrgPrice;

  @NonNull
  public final TextView tvPhaseInfo1;

  @NonNull
  public final TextView tvPhaseInfo2;

  @NonNull
  public final TextView tvPhasePrice;

  @NonNull
  public final TextView tvTitle;

  public ProductDetailBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayoutCompat cardContainer, @NonNull TextView tvCurrentPlanTag,
      @NonNull TextView tvDiscount, @NonNull TextView tvOrgPrice, @NonNull TextView tvPhaseInfo1,
      @NonNull TextView tvPhaseInfo2, @NonNull TextView tvPhasePrice, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.cardContainer = cardContainer;
    this.tvCurrentPlanTag = tvCurrentPlanTag;
    this.tvDiscount = tvDiscount;
    this.tvOrgPrice = tvOrgPrice;
    this.tvPhaseInfo1 = tvPhaseInfo1;
    this.tvPhaseInfo2 = tvPhaseInfo2;
    this.tvPhasePrice = tvPhasePrice;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the root take layout params from the parent
    // while the returned view stays the FrameLayout. A null parent leaves the root's layout_
    // attributes unapplied.
    View root = inflater.inflate(R.layout.item_product_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductDetailBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order. If, say, tv_discount is absent, the break leaves id equal to
    // R.id.tv_discount, and the two views already found are discarded.
    missingId: {
      id = R.id.card_container;
      LinearLayoutCompat cardContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardContainer == null) {
        break missingId;
      }

      id = R.id.tv_current_plan_tag;
      TextView tvCurrentPlanTag = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentPlanTag == null) {
        break missingId;
      }

      id = R.id.tv_discount;
      TextView tvDiscount = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscount == null) {
        break missingId;
      }

      id = R.id.tv_org_price;
      TextView tvOrgPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvOrgPrice == null) {
        break missingId;
      }

      id = R.id.tv_phase_info1;
      TextView tvPhaseInfo1 = ViewBindings.findChildViewById(rootView, id);
      if (tvPhaseInfo1 == null) {
        break missingId;
      }

      id = R.id.tv_phase_info2;
      TextView tvPhaseInfo2 = ViewBindings.findChildViewById(rootView, id);
      if (tvPhaseInfo2 == null) {
        break missingId;
      }

      id = R.id.tv_phase_price;
      TextView tvPhasePrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPhasePrice == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The constructor stores the references as found; no text or visibility is set here, so
      // callers fill these views after binding.
      return new ProductDetailBinding((FrameLayout) rootView, cardContainer, tvCurrentPlanTag,
          tvDiscount, tvOrgPrice, tvPhaseInfo1, tvPhaseInfo2, tvPhasePrice, tvTitle);
    }
    // This line is reached only via a break. getResourceName converts the failing ID into a
    // package:type/name string; an ID unknown to these resources would raise
    // Resources.NotFoundException instead of the NullPointerException below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
