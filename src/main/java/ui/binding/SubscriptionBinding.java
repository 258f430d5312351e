/*
 * Binds the subscription screen layout. Its root is a CoordinatorLayout that also serves as the
 * body field, and the binding adds a FrameLayout container and a toolbar binding for the header.
 * bind casts the root, then resolves two ids in order and throws a NullPointerException naming the
 * first missing one.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.mivonia.texttospeech.R;

public final class SubscriptionBinding {
  public final CoordinatorLayout rootView;

  public final CoordinatorLayout body;

  public final FrameLayout container;

  public final ToolbarBinding headerContainer;

  public SubscriptionBinding(CoordinatorLayout rootView,
      CoordinatorLayout body, FrameLayout container,
      ToolbarBinding headerContainer) {
    this.rootView = rootView;
    this.body = body;
    this.container = container;
    this.headerContainer = headerContainer;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static SubscriptionBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SubscriptionBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SubscriptionBinding bind(View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // body needs no lookup: it is the root cast to CoordinatorLayout, so in a binding made by
      // bind, body and rootView are the same object. A root of another type throws
      // ClassCastException before any id is searched.
      CoordinatorLayout body = (CoordinatorLayout) rootView;

      id = R.id.container;
      FrameLayout container = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.header_container;
      // The header view is passed uncast to ToolbarBinding.bind rather than HeaderBinding, and
      // that result fills headerContainer.
      View headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }
      ToolbarBinding binding_headerContainer = ToolbarBinding.bind(headerContainer);

      return new SubscriptionBinding((CoordinatorLayout) rootView, body, container,
          binding_headerContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
