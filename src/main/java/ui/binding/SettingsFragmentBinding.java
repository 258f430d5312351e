/*
 * Binds the settings screen layout, whose root is a LinearLayout. inflate builds the tree and
 * hands it to bind. bind resolves twenty-four required children (buttons, number fields, seek
 * bars, switches, setting rows, panels and text views) in one fixed sequence and passes them, with
 * the root, to the constructor. Callers then read every widget from a final field. Binding is all
 * or nothing: the first absent id ends it with a NullPointerException naming that id, and no
 * partly filled object is ever returned.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.ui.widget.NumberEditText;
import com.mivonia.texttospeech.ui.widget.SettingView;
import com.warkiz.widget.IndicatorSeekBar;

public final class SettingsFragmentBinding {
  /**
   * Outermost LinearLayout; bind fills it by casting the view it was given, and getRoot returns
   * it.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnReset;

  @NonNull
  public final NumberEditText etMusicContinue;

  @NonNull
  public final NumberEditText etTtsDelay;

  @NonNull
  public final LinearLayout llMusic;

  @NonNull
  public final LinearLayoutCompat llMusicSetting;

  @NonNull
  public final LinearLayout llRole;

  @NonNull
  public final LinearLayout panelPublicDir;

  @NonNull
  public final IndicatorSeekBar seekbarMusicVolume;

  @NonNull
  public final IndicatorSeekBar seekbarPitch;

  @NonNull
  public final IndicatorSeekBar seekbarSpeed;

  @NonNull
  public final IndicatorSeekBar seekbarTtsVolume;

  @NonNull
  public final SettingView settingBitrate;

  @NonNull
  public final SettingView settingRecordingFormat;

  @NonNull
  public final SwitchMaterial swAskToRename;

  @NonNull
  public final SwitchMaterial swKeepScreenOn;

  @NonNull
  public final SwitchMaterial swPublicDir;

  @NonNull
  public final LinearLayout sysTts;

  @NonNull
  public final LinearLayout sysTtsSetting;

  @NonNull
  public final TextView tvExportLocation;

  @NonNull
  public final TextView tvMusicContinueTime;

  @NonNull
  public final TextView tvMusicDetail;

  @NonNull
  public final TextView tvRoleDetail;

  @NonNull
  public final TextView tvTtsDelayTime;

  @NonNull
  public final TextView txtStorageInfo;

  /**
   * The twenty-five parameters are matched by position with the call in bind. Many of them share a
   * type: six TextView, five LinearLayout besides the root, four IndicatorSeekBar and three
   * SwitchMaterial. Reordering either list therefore still compiles but silently puts widgets in
   * the wrong fields. Nothing here checks for null.
   */
  public SettingsFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnReset, @NonNull NumberEditText etMusicContinue,
      @NonNull NumberEditText etTtsDelay, @NonNull LinearLayout llMusic,
      @NonNull LinearLayoutCompat llMusicSetting, @NonNull LinearLayout llRole,
      @NonNull LinearLayout panelPublicDir, @NonNull IndicatorSeekBar seekbarMusicVolume,
      @NonNull IndicatorSeekBar seekbarPitch, @NonNull IndicatorSeekBar seekbarSpeed,
      @NonNull IndicatorSeekBar seekbarTtsVolume, @NonNull SettingView settingBitrate,
      @NonNull SettingView settingRecordingFormat, @NonNull SwitchMaterial swAskToRename,
      @NonNull SwitchMaterial swKeepScreenOn, @NonNull SwitchMaterial swPublicDir,
      @NonNull LinearLayout sysTts, @NonNull LinearLayout sysTtsSetting,
      @NonNull TextView tvExportLocation, @NonNull TextView tvMusicContinueTime,
      @NonNull TextView tvMusicDetail, @NonNull TextView tvRoleDetail,
      @NonNull TextView tvTtsDelayTime, @NonNull TextView txtStorageInfo) {
    this.rootView = rootView;
    this.btnReset = btnReset;
    this.etMusicContinue = etMusicContinue;
    this.etTtsDelay = etTtsDelay;
    this.llMusic = llMusic;
    this.llMusicSetting = llMusicSetting;
    this.llRole = llRole;
    this.panelPublicDir = panelPublicDir;
    this.seekbarMusicVolume = seekbarMusicVolume;
    this.seekbarPitch = seekbarPitch;
    this.seekbarSpeed = seekbarSpeed;
    this.seekbarTtsVolume = seekbarTtsVolume;
    this.settingBitrate = settingBitrate;
    this.settingRecordingFormat = settingRecordingFormat;
    this.swAskToRename = swAskToRename;
    this.swKeepScreenOn = swKeepScreenOn;
    this.swPublicDir = swPublicDir;
    this.sysTts = sysTts;
    this.sysTtsSetting = sysTtsSetting;
    this.tvExportLocation = tvExportLocation;
    this.tvMusicContinueTime = tvMusicContinueTime;
    this.tvMusicDetail = tvMusicDetail;
    this.tvRoleDetail = tvRoleDetail;
    this.tvTtsDelayTime = tvTtsDelayTime;
    this.txtStorageInfo = txtStorageInfo;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the parent's layout parameters apply, then attaches only on
    // request; attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.settings_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsFragmentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in order; the first missing id is reported.
    int id;
    missingId: {
      id = R.id.btn_reset;
      // findChildViewById returns a generic View type, so its result is cast here. A btn_reset
      // view that is not an AppCompatButton throws ClassCastException instead of being reported as
      // missing.
      AppCompatButton btnReset = ViewBindings.findChildViewById(rootView, id);
      if (btnReset == null) {
        break missingId;
      }

      id = R.id.et_music_continue;
      NumberEditText etMusicContinue = ViewBindings.findChildViewById(rootView, id);
      if (etMusicContinue == null) {
        break missingId;
      }

      id = R.id.et_tts_delay;
      NumberEditText etTtsDelay = ViewBindings.findChildViewById(rootView, id);
      if (etTtsDelay == null) {
        break missingId;
      }

      id = R.id.ll_music;
      LinearLayout llMusic = ViewBindings.findChildViewById(rootView, id);
      if (llMusic == null) {
        break missingId;
      }

      id = R.id.ll_music_setting;
      LinearLayoutCompat llMusicSetting = ViewBindings.findChildViewById(rootView, id);
      if (llMusicSetting == null) {
        break missingId;
      }

      id = R.id.ll_role;
      LinearLayout llRole = ViewBindings.findChildViewById(rootView, id);
      if (llRole == null) {
        break missingId;
      }

      // This id and the three switch ids below are camelCase while the rest are snake_case; each
      // R.id name must match the layout's android:id exactly, or the build fails to resolve it.
      id = R.id.panelPublicDir;
      LinearLayout panelPublicDir = ViewBindings.findChildViewById(rootView, id);
      if (panelPublicDir == null) {
        break missingId;
      }

      // The four seek bars are looked up one after another, and the first one absent stops the
      // lookups that follow it.
      id = R.id.seekbar_music_volume;
      IndicatorSeekBar seekbarMusicVolume = ViewBindings.findChildViewById(rootView, id);
      if (seekbarMusicVolume == null) {
        break missingId;
      }

      id = R.id.seekbar_pitch;
      IndicatorSeekBar seekbarPitch = ViewBindings.findChildViewById(rootView, id);
      if (seekbarPitch == null) {
        break missingId;
      }

      id = R.id.seekbar_speed;
      IndicatorSeekBar seekbarSpeed = ViewBindings.findChildViewById(rootView, id);
      if (seekbarSpeed == null) {
        break missingId;
      }

      id = R.id.seekbar_tts_volume;
      IndicatorSeekBar seekbarTtsVolume = ViewBindings.findChildViewById(rootView, id);
      if (seekbarTtsVolume == null) {
        break missingId;
      }

      id = R.id.setting_bitrate;
      // SettingView is a project widget, so the layout must declare that class under
      // setting_bitrate for the cast to succeed.
      SettingView settingBitrate = ViewBindings.findChildViewById(rootView, id);
      if (settingBitrate == null) {
        break missingId;
      }

      id = R.id.setting_recording_format;
      SettingView settingRecordingFormat = ViewBindings.findChildViewById(rootView, id);
      if (settingRecordingFormat == null) {
        break missingId;
      }

      id = R.id.swAskToRename;
      SwitchMaterial swAskToRename = ViewBindings.findChildViewById(rootView, id);
      if (swAskToRename == null) {
        break missingId;
      }

      id = R.id.swKeepScreenOn;
      SwitchMaterial swKeepScreenOn = ViewBindings.findChildViewById(rootView, id);
      if (swKeepScreenOn == null) {
        break missingId;
      }

      id = R.id.swPublicDir;
      SwitchMaterial swPublicDir = ViewBindings.findChildViewById(rootView, id);
      if (swPublicDir == null) {
        break missingId;
      }

      // sysTts and sysTtsSetting are both bound as plain LinearLayout, so a LinearLayoutCompat
      // under either id would fail the cast.
      id = R.id.sys_tts;
      LinearLayout sysTts = ViewBindings.findChildViewById(rootView, id);
      if (sysTts == null) {
        break missingId;
      }

      id = R.id.sys_tts_setting;
      LinearLayout sysTtsSetting = ViewBindings.findChildViewById(rootView, id);
      if (sysTtsSetting == null) {
        break missingId;
      }

      id = R.id.tv_export_location;
      TextView tvExportLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvExportLocation == null) {
        break missingId;
      }

      id = R.id.tv_music_continue_time;
      TextView tvMusicContinueTime = ViewBindings.findChildViewById(rootView, id);
      if (tvMusicContinueTime == null) {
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

      id = R.id.tv_tts_delay_time;
      TextView tvTtsDelayTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTtsDelayTime == null) {
        break missingId;
      }

      id = R.id.txt_storage_info;
      // Last lookup; reaching past its null check means all twenty-four children exist with the
      // expected classes.
      TextView txtStorageInfo = ViewBindings.findChildViewById(rootView, id);
      if (txtStorageInfo == null) {
        break missingId;
      }

      // The root cast happens only here, after every child was found, so a root that is not a
      // LinearLayout throws ClassCastException rather than a missing-id error.
      return new SettingsFragmentBinding((LinearLayout) rootView, btnReset, etMusicContinue,
          etTtsDelay, llMusic, llMusicSetting, llRole, panelPublicDir, seekbarMusicVolume,
          seekbarPitch, seekbarSpeed, seekbarTtsVolume, settingBitrate, settingRecordingFormat,
          swAskToRename, swKeepScreenOn, swPublicDir, sysTts, sysTtsSetting, tvExportLocation,
          tvMusicContinueTime, tvMusicDetail, tvRoleDetail, tvTtsDelayTime, txtStorageInfo);
    }
    // Example: with everything through seekbar_pitch present and seekbar_speed absent, id equals
    // R.id.seekbar_speed, so the message names seekbar_speed. Each call reports only that first
    // gap, even if later ids are missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
