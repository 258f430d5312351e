/*
 * Binds the fragment_out_tts_setting layout, a LinearLayout root holding four row containers and
 * three detail texts, to typed fields. inflate creates the root without attaching it, optionally
 * adds it to the parent, then defers to bind. bind looks up every child by ID in a fixed order and
 * either returns a filled binding or throws, naming the first ID it could not find.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.mivonia.texttospeech.R;

public final class OutTtsSettingBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout downloadVoice;

  @NonNull
  public final LinearLayout llOpenMain;

  @NonNull
  public final LinearLayout llRole;

  /**
   * This field is bound from R.id.ll_tts_usage, not from an ID matching its name; the same ID
   * feeds the field of this name in UserBinding.
   */
  @NonNull
  public final LinearLayout llTelleRio;

  @NonNull
  public final TextView tvExportLocation;

  @NonNull
  public final TextView tvMusicDetail;

  @NonNull
  public final TextView tvRoleDetail;

  public OutTtsSettingBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout downloadVoice,
      @NonNull LinearLayout llOpenMain, @NonNull LinearLayout llRole,
      @NonNull LinearLayout llTelleRio, @NonNull TextView tvExportLocation,
      @NonNull TextView tvMusicDetail, @NonNull TextView tvRoleDetail) {
    this.rootView = rootView;
    this.downloadVoice = downloadVoice;
    this.llOpenMain = llOpenMain;
    this.llRole = llRole;
    this.llTelleRio = llTelleRio;
    this.tvExportLocation = tvExportLocation;
    this.tvMusicDetail = tvMusicDetail;
    this.tvRoleDetail = tvRoleDetail;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OutTtsSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_out_tts_setting, parent, false);
    // Adding the view here instead of through the inflater keeps root pointing at the inflated
    // LinearLayout, which bind needs for its cast.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OutTtsSettingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // findChildViewById searches below the root, and its result is assigned to the declared
      // type. A view with this ID but another class throws ClassCastException at this assignment
      // rather than yielding null.
      id = R.id.download_voice;
      LinearLayout downloadVoice = ViewBindings.findChildViewById(rootView, id);
      if (downloadVoice == null) {
        break missingId;
      }

      id = R.id.ll_open_main;
      LinearLayout llOpenMain = ViewBindings.findChildViewById(rootView, id);
      if (llOpenMain == null) {
        break missingId;
      }

      id = R.id.ll_role;
      LinearLayout llRole = ViewBindings.findChildViewById(rootView, id);
      if (llRole == null) {
        break missingId;
      }

      id = R.id.ll_tts_usage;
      LinearLayout llTelleRio = ViewBindings.findChildViewById(rootView, id);
      if (llTelleRio == null) {
        break missingId;
      }

      id = R.id.tv_export_location;
      TextView tvExportLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvExportLocation == null) {
        break missingId;
      }

      id = R.id.tv_music_detail;
      TextView tvMusicDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvMusicDetail == null) {
        break missingId;
      }

      id = R.id.tv_role_detail;
      TextView tvRoleDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvRoleDetail == null) {
        break missingId;
      }

      // The root is cast only after all seven lookups succeed. A missing child is therefore
      // reported first, and a wrong root type surfaces as ClassCastException only here.
      return new OutTtsSettingBinding((LinearLayout) rootView, downloadVoice, llOpenMain, llRole,
          llTelleRio, tvExportLocation, tvMusicDetail, tvRoleDetail);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
