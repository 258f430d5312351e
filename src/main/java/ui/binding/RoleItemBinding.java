/*
 * Wraps the role item layout. inflate builds the view tree and passes it to bind, which finds nine
 * required children by id and stores them, with the ConstraintLayout root, in final fields for
 * callers to read. Lookups run in a fixed order and stop at the first absent child, which is
 * reported by name in a NullPointerException. A child of the wrong class fails with a
 * ClassCastException instead.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.mivonia.texttospeech.R;

import org.mivonia.commonlibrary.widget.progressbutton.AnimDownloadProgressButton;

public final class RoleItemBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView btnPlay;

  @NonNull
  public final AnimDownloadProgressButton btnSelect;

  @NonNull
  public final View lineLanguage;

  @NonNull
  public final AppCompatTextView tvLanguage;

  @NonNull
  public final AppCompatTextView tvName;

  @NonNull
  public final AppCompatTextView tvSex;

  @NonNull
  public final AppCompatTextView tvSizeNum;

  @NonNull
  public final AppCompatTextView tvSizeTitle;

  @NonNull
  public final AppCompatTextView tvSizeTotalNum;

  public RoleItemBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatTextView btnPlay,
      @NonNull AnimDownloadProgressButton btnSelect, @NonNull View lineLanguage,
      @NonNull AppCompatTextView tvLanguage, @NonNull AppCompatTextView tvName,
      @NonNull AppCompatTextView tvSex, @NonNull AppCompatTextView tvSizeNum,
      @NonNull AppCompatTextView tvSizeTitle, @NonNull AppCompatTextView tvSizeTotalNum) {
    this.rootView = rootView;
    this.btnPlay = btnPlay;
    this.btnSelect = btnSelect;
    this.lineLanguage = lineLanguage;
    this.tvLanguage = tvLanguage;
    this.tvName = tvName;
    this.tvSex = tvSex;
    this.tvSizeNum = tvSizeNum;
    this.tvSizeTitle = tvSizeTitle;
    this.tvSizeTotalNum = tvSizeTotalNum;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RoleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the parent's layout parameters still apply, then attaches by
    // hand when asked; attachToParent true needs a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.layout_role_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RoleItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in order; the first missing id is reported.
    int id;
    missingId: {
      id = R.id.btn_play;
      // The generic result is cast to AppCompatTextView at this assignment, so a btn_play view of
      // an unrelated class throws ClassCastException here rather than being reported as missing.
      AppCompatTextView btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.btn_select;
      AnimDownloadProgressButton btnSelect = ViewBindings.findChildViewById(rootView, id);
      if (btnSelect == null) {
        break missingId;
      }

      id = R.id.line_language;
      // Held as a plain View, so any view class with the line_language id satisfies this step;
      // only its absence fails.
      View lineLanguage = ViewBindings.findChildViewById(rootView, id);
      if (lineLanguage == null) {
        break missingId;
      }

      id = R.id.tv_language;
      AppCompatTextView tvLanguage = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguage == null) {
        break missingId;
      }

      id = R.id.tv_name;
      AppCompatTextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_sex;
      AppCompatTextView tvSex = ViewBindings.findChildViewById(rootView, id);
      if (tvSex == null) {
        break missingId;
      }

      id = R.id.tv_size_num;
      AppCompatTextView tvSizeNum = ViewBindings.findChildViewById(rootView, id);
      if (tvSizeNum == null) {
        break missingId;
      }

      id = R.id.tv_size_title;
      AppCompatTextView tvSizeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSizeTitle == null) {
        break missingId;
      }

      id = R.id.tv_size_total_num;
      AppCompatTextView tvSizeTotalNum = ViewBindings.findChildViewById(rootView, id);
      if (tvSizeTotalNum == null) {
        break missingId;
      }

      // Arguments are passed by position in constructor order; a root that is not a
      // ConstraintLayout throws on this cast.
      return new RoleItemBinding((ConstraintLayout) rootView, btnPlay, btnSelect, lineLanguage,
          tvLanguage, tvName, tvSex, tvSizeNum, tvSizeTitle, tvSizeTotalNum);
    }
    // Example: if everything through tv_sex is found but tv_size_num is absent, id equals
    // R.id.tv_size_num and the message names it; tv_size_title and tv_size_total_num are never
    // looked up on that call.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
