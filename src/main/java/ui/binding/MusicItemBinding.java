/*
 * Wraps the music item layout for code that fills its widgets. inflate builds the view tree and
 * hands it to bind. bind finds six required children by id and keeps them, with the
 * ConstraintLayout root, in final fields, so callers read widgets from fields instead of looking
 * them up again. A missing child stops binding with a NullPointerException that names the absent
 * id.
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

public final class MusicItemBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView btnPlay;

  @NonNull
  public final AnimDownloadProgressButton btnSelect;

  @NonNull
  public final AppCompatTextView tvDuration;

  @NonNull
  public final AppCompatTextView tvDurationTitle;

  @NonNull
  public final AppCompatTextView tvName;

  @NonNull
  public final AppCompatTextView tvSizeNum;

  public MusicItemBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatTextView btnPlay,
      @NonNull AnimDownloadProgressButton btnSelect, @NonNull AppCompatTextView tvDuration,
      @NonNull AppCompatTextView tvDurationTitle, @NonNull AppCompatTextView tvName,
      @NonNull AppCompatTextView tvSizeNum) {
    this.rootView = rootView;
    this.btnPlay = btnPlay;
    this.btnSelect = btnSelect;
    this.tvDuration = tvDuration;
    this.tvDurationTitle = tvDurationTitle;
    this.tvName = tvName;
    this.tvSizeNum = tvSizeNum;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MusicItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets the parent supply layout parameters without attaching the view, so
    // attachment is decided just below; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.layout_music_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MusicItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in order; the first missing id is reported.
    int id;
    missingId: {
      id = R.id.btn_play;
      // findChildViewById searches below the root, and its generic result is cast to the declared
      // type, so a child with this id but another class throws ClassCastException rather than
      // reaching the null check.
      AppCompatTextView btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.btn_select;
      AnimDownloadProgressButton btnSelect = ViewBindings.findChildViewById(rootView, id);
      if (btnSelect == null) {
        break missingId;
      }

      id = R.id.tv_duration;
      AppCompatTextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tv_duration_title;
      AppCompatTextView tvDurationTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDurationTitle == null) {
        break missingId;
      }

      id = R.id.tv_name;
      AppCompatTextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_size_num;
      AppCompatTextView tvSizeNum = ViewBindings.findChildViewById(rootView, id);
      if (tvSizeNum == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout, or this cast throws after all six children
      // were found.
      return new MusicItemBinding((ConstraintLayout) rootView, btnPlay, btnSelect, tvDuration,
          tvDurationTitle, tvName, tvSizeNum);
    }
    // id still holds the last id tried: if tv_duration is found but tv_duration_title is not, the
    // message names tv_duration_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
