/*
 * Holds typed references to every required view of the change-subscription-plan layout, so callers
 * avoid repeated id lookups and casts. inflate creates the view tree and hands it to bind. bind
 * checks eight child ids in a fixed order and either returns a binding whose fields are all
 * non-null or throws a NullPointerException naming the first id it could not find. rootView, and
 * getRoot, are the same LinearLayout object that was passed to bind.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.ui.widget.SubscriptionContentView;

public final class FragmentChangeSubsPlanBinding {
  public final LinearLayout rootView;

  public final AppCompatButton btnPayment;

  public final AppCompatImageButton btnRefresh;

  public final LinearLayout containerRefresh;

  public final FrameLayout containerServices;

  public final ContentLoadingProgressBar pbSubs;

  public final RecyclerView recycler;

  public final NestedScrollView scrollView;

  public final SubscriptionContentView subsContent;

  public FragmentChangeSubsPlanBinding(LinearLayout rootView,
      AppCompatButton btnPayment, AppCompatImageButton btnRefresh,
      LinearLayout containerRefresh, FrameLayout containerServices,
      ContentLoadingProgressBar pbSubs, RecyclerView recycler,
      NestedScrollView scrollView, SubscriptionContentView subsContent) {
    this.rootView = rootView;
    this.btnPayment = btnPayment;
    this.btnRefresh = btnRefresh;
    this.containerRefresh = containerRefresh;
    this.containerServices = containerServices;
    this.pbSubs = pbSubs;
    this.recycler = recycler;
    this.scrollView = scrollView;
    this.subsContent = subsContent;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With attachToParent true, the root is appended as the last child of parent through addView, so
   * parent must not be null in that case.
   */
  public static FragmentChangeSubsPlanBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_change_subs_plan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentChangeSubsPlanBinding bind(View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Checks run top to bottom and stop at the first failure. For example, if btn_payment and
    // btn_refresh are found but container_refresh is not, the message names container_refresh and
    // the five later ids are never searched.
    missingId: {
      id = R.id.btn_payment;
      // The cast assumes the view with this id is an AppCompatButton; a view of another class
      // makes bind throw ClassCastException instead of the missing-view error.
      AppCompatButton btnPayment = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (btnPayment == null) {
        break missingId;
      }

      id = R.id.btn_refresh;
      AppCompatImageButton btnRefresh =
          (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.container_refresh;
      LinearLayout containerRefresh = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (containerRefresh == null) {
        break missingId;
      }

      id = R.id.container_services;
      FrameLayout containerServices = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (containerServices == null) {
        break missingId;
      }

      id = R.id.pb_subs;
      ContentLoadingProgressBar pbSubs =
          (ContentLoadingProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (pbSubs == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.subs_content;
      SubscriptionContentView subsContent =
          (SubscriptionContentView) ViewBindings.findChildViewById(rootView, id);
      if (subsContent == null) {
        break missingId;
      }

      // The root itself is cast to LinearLayout only here, so a view tree whose root is another
      // type fails after all lookups have succeeded.
      return new FragmentChangeSubsPlanBinding((LinearLayout) rootView, btnPayment, btnRefresh,
          containerRefresh, containerServices, pbSubs, recycler, scrollView, subsContent);
    }
    // getResourceName gives the full package:type/entry form of the id, which is appended to the
    // fixed message text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
