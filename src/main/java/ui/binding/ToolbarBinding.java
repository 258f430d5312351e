/*
 * Binds an already built toolbar view tree. It has no inflate method, so the caller must supply a
 * root, for instance an included layout. bind casts that root and then finds five required
 * children by id, storing them in final fields. The root is kept twice, as rootView and as
 * container, so both fields refer to the same object.
 */
package ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.mivonia.texttospeech.R;

public final class ToolbarBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final AppCompatImageView ivRight;

  @NonNull
  public final AppCompatTextView tvRight;

  @NonNull
  public final TextView tvTitle;

  public ToolbarBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout container,
      @NonNull ImageView ivBack, @NonNull ImageView ivIcon, @NonNull AppCompatImageView ivRight,
      @NonNull AppCompatTextView tvRight, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.container = container;
    this.ivBack = ivBack;
    this.ivIcon = ivIcon;
    this.ivRight = ivRight;
    this.tvRight = tvRight;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static ToolbarBinding bind(@NonNull View rootView) {
    // Each required child is looked up in order; the first missing id is reported.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException even when every child exists.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.iv_back;
      // The generic lookup result is cast to the declared type, so an iv_back view of an unrelated
      // class throws ClassCastException at this assignment.
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.iv_right;
      // ivRight needs an AppCompatImageView, while ivBack and ivIcon accept any ImageView
      // subclass.
      AppCompatImageView ivRight = ViewBindings.findChildViewById(rootView, id);
      if (ivRight == null) {
        break missingId;
      }

      id = R.id.tv_right;
      AppCompatTextView tvRight = ViewBindings.findChildViewById(rootView, id);
      if (tvRight == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ToolbarBinding((ConstraintLayout) rootView, container, ivBack, ivIcon, ivRight,
          tvRight, tvTitle);
    }
    // Example: if iv_back and iv_icon are found but iv_right is absent, id equals R.id.iv_right,
    // and the exception message names iv_right.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
