/*
 * Renders the export and voice settings screen and mirrors each control against a LiveData from
 * TtsSettingsViewModel. The view model is created in onCreate, before onCreateView runs the init
 * methods, so every init can observe it with the view lifecycle owner. Each control follows one
 * loop: a user change calls a view model setter, the setter stores the value and refreshes its
 * LiveData, and the observer redraws the control. Switches and number fields detach their listener
 * while being set from data, so that loop does not feed itself. Switch and number-field changes
 * reach this fragment's own listener methods and are told apart by view id, and the storage
 * permission flow ends in onRequestPermissionsResult.
 */
package tts.ui;

import format.FileSizeFormatter;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.storage.MenuUtils;
import app.ui.PermissionResultListener;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.activity.SelectMusicActivity;
import com.mivonia.texttospeech.activity.SelectRoleActivity;
import com.mivonia.texttospeech.activity.TTSOutSettingActivity;
import com.mivonia.texttospeech.activity.TTSSettingsActivity;
import com.mivonia.texttospeech.model.MusicModel;
import com.mivonia.texttospeech.ui.widget.NumberEditText;
import com.mivonia.texttospeech.ui.widget.SettingView;
import com.warkiz.widget.IndicatorSeekBar;

import compat.ActivityPermissions;

import dialog.AlertDialogs;

import org.mivonia.commonlibrary.model.LanguageTypes;
import org.mivonia.commonlibrary.model.RoleModel;
import org.mivonia.commonlibrary.utils.TimeUtil;

import permission.ContextPermissions;

import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import toast.ToastUtils;

import ui.binding.SettingsFragmentBinding;

/**
 * TTS settings page.
 *
 * Renders TTS-export settings UI and wires controls to TtsSettingsViewModel
 */
public class TtsSettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, NumberEditText.OnValueChangedListener, PermissionResultListener {

    public SettingsFragmentBinding binding;

    /**
     * Obtained from ViewModelProvider(this) in onCreate, so it is kept in the fragment's
     * ViewModelStore across configuration changes; it is null before onCreate runs.
     */
    public TtsSettingsViewModel viewModel;

    /**
     * Binds the public-directory switch (or hides it on Android 10+) and separates storage-info visibility
     */
    public final void initPermissionSwitch() {
        // On Android 10 (API 29) and later the switch row, path text and storage info are all
        // hidden and no observers are registered for them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 on, we hide this option.
            binding.panelPublicDir.setVisibility(View.GONE);
            binding.tvExportLocation.setVisibility(View.GONE);
            binding.txtStorageInfo.setVisibility(View.GONE);
        } else {
            SwitchMaterial switchMaterial = binding.swPublicDir;
            TextView tvExportLocation = binding.tvExportLocation;
            TextView storageInfo = binding.txtStorageInfo;
            switchMaterial.setOnCheckedChangeListener(this);

            viewModel.getPublicDirEnabled().observe(getViewLifecycleOwner(), enabled -> {
                // Detaching the listener before setChecked keeps this data-driven update out of
                // onCheckedChanged, which would otherwise write the value back and show the public
                // or private directory warning again.
                switchMaterial.setOnCheckedChangeListener(null);
                switchMaterial.setChecked(enabled);
                switchMaterial.setOnCheckedChangeListener(this);

                // We need wrap the storage info and edit part.
                if (enabled) {
                    tvExportLocation.setVisibility(View.VISIBLE);
                    storageInfo.setVisibility(View.VISIBLE);
                } else {
                    tvExportLocation.setVisibility(View.GONE);
                    storageInfo.setVisibility(View.GONE);
                }
            });
            viewModel.getExportPath().observe(getViewLifecycleOwner(), path -> {
                // An empty or null path clears the text instead of being formatted into
                // records_location.
                if (TextUtils.isEmpty(path)) {
                    tvExportLocation.setText("");
                } else {
                    tvExportLocation.setText(getString(R.string.records_location, path));
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(TtsSettingsViewModel.class);
    }

    /**
     * Wires the tts settings and system TTS settings navigation buttons
     */
    public final void initNavigationClicks() {
        binding.sysTts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSystemTtsSettings();
            }
        });

        binding.sysTtsSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TTSOutSettingActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Opens the system TTS settings screen via an intent
     */
    public final void openSystemTtsSettings() {
        Intent intent = new Intent();
        // Uses the system settings action string directly; startActivity throws
        // ActivityNotFoundException if no activity on the device handles it.
        intent.setAction("com.android.settings.TTS_SETTINGS");
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = SettingsFragmentBinding.inflate(inflater, container, false);
        // Each init attaches listeners and observers for its own group of views; the observers
        // first deliver stored values once the view lifecycle reaches STARTED.
        initPermissionSwitch();
        initKeepScreenOnSwitch();
        initAskToRenameSwitch();
        initTtsSettings();
        initMusicSettings();
        initExportSettings();
        initNavigationClicks();
        initDefaultsButton();

        return binding.getRoot();
    }

    /**
     * Wires the reset/defaults button to restore default TTS export settings
     */
    public final void initDefaultsButton() {
        binding.btnReset.setOnClickListener(this::resetDefaults);
    }

    public final void showPrivateDirWarning() {
        AlertDialogs.show(getActivity(), R.string.private_dir_warning);
    }

    public final void showPublicDirWarning() {
        AlertDialogs.show(getActivity(), R.string.public_dir_warning);
    }

    /**
     * Writes the choice through the view model first, which re-creates the storage dir and
     * refreshes the path, then shows the matching warning. It is called from the switch and again
     * after the storage permission is granted.
     */
    public final void setPublicDirEnabled(boolean open) {
        viewModel.setPublicDirEnabled(getContext(), open);
        if (open) {
            showPublicDirWarning();
        } else {
            showPrivateDirWarning();
        }
    }

    public final void initExportSettings() {
        SettingView settingRecordingFormat = binding.settingRecordingFormat;
        SettingView settingBitrate = binding.settingBitrate;

        // The same three strings serve as chip labels and as stored values, so the value passed to
        // setExportFormat is the literal text, such as m4a.
        String[] formats = {"mp3", "m4a", "flac"};
        settingRecordingFormat.setOptions(formats, formats);

        settingRecordingFormat.setTitle(R.string.export_format);
        settingRecordingFormat.setOnInfoClickListener(this::showExportFormatInfo);
        settingRecordingFormat.setOnChipCheckListener(this::onExportFormatChecked);
        // The chip whose value equals the stored export format is selected.
        viewModel.getExportFormat().observe(getViewLifecycleOwner(),
                format -> setExportFormatSelected(settingRecordingFormat, format));

        // Labels come from the bit_rates2 array, while the chip values are these five strings; the
        // chosen value is what onBitrateChecked receives.
        settingBitrate.setOptions(getResources().getStringArray(R.array.bit_rates2),
                new String[]{"48000", "96000", "128000", "192000", "256000"});
        settingBitrate.setOnChipCheckListener(this::onBitrateChecked);
        settingBitrate.setTitle(R.string.bitrate);
        settingBitrate.setOnInfoClickListener(this::showBitrateInfo);
        viewModel.getBitrate().observe(getViewLifecycleOwner(),
                bitrate -> setBitrateSelected(settingBitrate, bitrate));
    }

    private void showExportFormatInfo(View ignored) {
        AlertDialogs.show(getActivity(), R.string.info_format);
    }

    /**
     * Handles export-format chip selection and persists the chosen format
     */
    private void onExportFormatChecked(@NonNull String format,
                                       @NonNull String mode, boolean isChecked) {
        // The mode and isChecked arguments are not read, so every call stores format; the
        // refreshed LiveData then reselects the chip through setExportFormatSelected.
        viewModel.setExportFormat(format);
    }

    private static void setExportFormatSelected(SettingView settingView, String lastSelectedFormat) {
        settingView.setSelected(lastSelectedFormat);
    }

    /**
     * Handles bitrate chip selection, converts the chip value via FileSizeFormatter, and persists it
     */
    private void onBitrateChecked(@NonNull String bitRate, @NonNull String mode, boolean isChecked) {
        // The chip value string, for example "128000", is turned into an int by
        // FileSizeFormatter.parseBitRate before it is stored; setBitrateSelected goes the other
        // way with formatBitRate when the stored value comes back.
        int realValue = FileSizeFormatter.parseBitRate(bitRate);
        viewModel.setBitrate(realValue);
    }

    private void showBitrateInfo(View ignored) {
        AlertDialogs.show(getActivity(), R.string.info_bitrate);
    }

    private static void setBitrateSelected(SettingView settingView, int bitrate) {
        String bitRate = FileSizeFormatter.formatBitRate(bitrate);
        settingView.setSelected(bitRate);
    }

    private static void setMusicVolumeProgress(IndicatorSeekBar seekBar, Integer volume) {
        final int percent = 100;
        // Stored volumes are percentages, so the bar is moved to the percentage divided by 100: a
        // stored 50 puts the bar at 0.5.
        float progress = volume * 1f / percent;
        seekBar.setProgress(progress);
    }

    private void setMusicContinueTime(NumberEditText editText, TextView tvMusicContinueTime,
                                      Long seconds) {
        // The listener is cleared so that setValue does not report the stored value back through
        // onValueChanged; the label below shows the same seconds.
        editText.setListener(null);
        editText.setValue(seconds);
        tvMusicContinueTime.setText(getString(R.string.bg_music_continue_time, seconds));
        // Add a new listener.
        editText.setListener(this);
    }

    private void onMusicChanged(MusicModel musicModel) {
        updateMusicInfo(musicModel);
    }

    private void openMusicSelection(View ignored) {
        SelectMusicActivity.start(getContext());
    }

    public final void initMusicSettings() {
        NumberEditText etConfig;
        TextView tvConfig;
        IndicatorSeekBar seekBar;

        etConfig = binding.etMusicContinue;
        tvConfig = binding.tvMusicContinueTime;
        seekBar = binding.seekbarMusicVolume;
        // Flips the bar's direction for right-to-left layouts, as decided by MenuUtils.isRtl on
        // the bar itself.
        seekBar.setR2L(MenuUtils.isRtl(seekBar));

        // Attached before the observer so user edits reach onValueChanged; setMusicContinueTime
        // re-attaches it after each data-driven update.
        etConfig.setListener(this);
        viewModel.getMusicContinueTime().observe(getViewLifecycleOwner(),
                seconds -> setMusicContinueTime(etConfig, tvConfig, seconds));
        // Draws the current cached music at once, before the observer's first delivery; a null
        // value shows the select-music title and hides the music options.
        updateMusicInfo(viewModel.getMusic().getValue());
        viewModel.getMusic().observe(getViewLifecycleOwner(),
                musicModel -> onMusicChanged(musicModel));
        binding.llMusic.setOnClickListener(this::openMusicSelection);

        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                float progress = seekBar.getProgressFloat();
                // Progress is scaled back to a whole percentage by truncation, so 0.567 becomes
                // 56; only the release is stored, not each drag step.
                int percent = (int) (progress * 100);
                // The value comes back through getMusicVolume below and moves this bar.
                viewModel.setMusicVolume(percent);
            }

            @Override
            public void onSeeking(SeekParams seekParams) {
            }
        });

        viewModel.getMusicVolume().observe(getViewLifecycleOwner(), percent -> {
            setMusicVolumeProgress(seekBar, percent);
        });
    }

    /**
     * Pitch, volume and speed use the same scaling as the music volume bar: the stored percentage
     * divided by 100.
     */
    private static void setPitchProgress(IndicatorSeekBar seekBar, Integer pitch) {
        final int percent = 100;
        float progress = pitch * 1f / percent;
        seekBar.setProgress(progress);
    }

    private static void setVolumeProgress(IndicatorSeekBar seekBar, Integer volume) {
        final int percent = 100;
        float progress = volume * 1f / percent;
        seekBar.setProgress(progress);
    }

    private static void setSpeedProgress(IndicatorSeekBar seekBar, Integer speed) {
        final int percent = 100;
        float progress = speed * 1f / percent;
        seekBar.setProgress(progress);
    }

    private void setTtsDelayTime(NumberEditText editText, TextView tvTtsDelayTime,
                                 Long seconds) {
        editText.setListener(null);
        editText.setValue(seconds);
        // The label is formatted with the tts_delay_time string and the stored delay; the listener
        // is cleared around setValue for the same reason as in setMusicContinueTime.
        tvTtsDelayTime.setText(getString(R.string.tts_delay_time, seconds));
        // Add a new listener.
        editText.setListener(this);
    }

    private void setRoleText(TextView tvRoleDetail, RoleModel roleModel) {
        // Produces the same name-and-language text as the home screen, built from the shared role
        // LiveData.
        LanguageTypes languageTypes = LanguageTypes.getLanguageByISO3(roleModel.getLanguage());
        tvRoleDetail.setText(String.format("%s - %s", roleModel.getRoleName(),
                languageTypes.getDisplayLanguage(getContext())));
    }

    private void openRoleSelection(View ignored) {
        SelectRoleActivity.start(getContext());
    }

    /**
     * Initializes the TTS settings UI in the TtsSettingsFragment flow
     */
    public final void initTtsSettings() {
        IndicatorSeekBar seekBarVolume = binding.seekbarTtsVolume;
        IndicatorSeekBar seekBarPitch = binding.seekbarPitch;
        IndicatorSeekBar seekBarSpeed = binding.seekbarSpeed;
        TextView tvRole = binding.tvRoleDetail;
        seekBarVolume.setR2L(MenuUtils.isRtl(seekBarVolume));
        seekBarPitch.setR2L(MenuUtils.isRtl(seekBarPitch));
        seekBarSpeed.setR2L(MenuUtils.isRtl(seekBarSpeed));

        // Each bar reads one LiveData and writes through one setter. The pairs are
        // getVolumeLevel/setVolumeLevel, getPitch/setPitch and getSpeed/setSpeed.
        viewModel.getVolumeLevel().observe(getViewLifecycleOwner(), volume -> setVolumeProgress(seekBarVolume, volume));
        viewModel.getPitch().observe(getViewLifecycleOwner(), pitch -> setPitchProgress(seekBarPitch, pitch));
        viewModel.getSpeed().observe(getViewLifecycleOwner(),
                speed -> setSpeedProgress(seekBarSpeed, speed));

        viewModel.getRole().observe(getViewLifecycleOwner(),
                roleModel -> setRoleText(tvRole, roleModel));
        binding.llRole.setOnClickListener(this::openRoleSelection);

        seekBarVolume.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                float progress = seekBar.getProgressFloat();
                // Uses the same truncating conversion as the music volume bar, so a bar at 0.5
                // stores 50.
                int percent = (int) (progress * 100);
                viewModel.setVolumeLevel(percent);
            }

            @Override
            public void onSeeking(SeekParams seekParams) {
            }
        });

        seekBarPitch.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                float progress = seekBar.getProgressFloat();
                int percent = (int) (progress * 100);
                viewModel.setPitch(percent);
            }

            @Override
            public void onSeeking(SeekParams seekParams) {
            }
        });

        seekBarSpeed.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                float progress = seekBar.getProgressFloat();
                int percent = (int) (progress * 100);
                viewModel.setSpeed(percent);
            }

            @Override
            public void onSeeking(SeekParams seekParams) {
            }
        });

        NumberEditText editText = binding.etTtsDelay;
        TextView tvTtsDelayTime = binding.tvTtsDelayTime;
        // The delay field shares this fragment's onValueChanged with the music field, and the two
        // are told apart by view id.
        editText.setListener(this);
        viewModel.getDelay().observe(getViewLifecycleOwner(),
                integer -> setTtsDelayTime(editText, tvTtsDelayTime, integer));
    }

    /**
     * Binds the ask-to-rename switch to the viewModel and restores its state
     */
    public final void initAskToRenameSwitch() {
        SwitchMaterial switchMaterial = binding.swAskToRename;
        // The fragment is the listener for all three switches, and onCheckedChanged tells them
        // apart by id.
        switchMaterial.setOnCheckedChangeListener(this);
        viewModel.getAskToRename().observe(getViewLifecycleOwner(), enable -> {
            // Detached while restoring, so the stored value is not written back through
            // setAskToRename.
            switchMaterial.setOnCheckedChangeListener(null);
            switchMaterial.setChecked(enable);
            switchMaterial.setOnCheckedChangeListener(this);
        });
    }

    /**
     * Observes the viewModel keep-screen-on flag to update the switch state
     */
    public final void initKeepScreenOnSwitch() {
        SwitchMaterial switchMaterial = binding.swKeepScreenOn;
        switchMaterial.setOnCheckedChangeListener(this);
        viewModel.getKeepScreenOn().observe(getViewLifecycleOwner(), enable -> {
            switchMaterial.setOnCheckedChangeListener(null);
            switchMaterial.setChecked(enable);
            switchMaterial.setOnCheckedChangeListener(this);
        });
    }

    /**
     * Restores the adjustable settings to their default values in the viewModel
     */
    private void resetDefaults(View ignored) {
        // The four percentage settings go back to 50, the music continue time to 0, keep screen on
        // to false and ask to rename to true. Export format, bitrate, delay and the public-dir
        // choice are left as they are. Each setter refreshes its LiveData, so the bars, field and
        // switches redraw through their observers.
        final int percent = 50;
        viewModel.setVolumeLevel(percent);
        viewModel.setPitch(percent);
        viewModel.setSpeed(percent);
        viewModel.setMusicVolume(percent);
        viewModel.setMusicContinueSeconds(0);
        viewModel.setKeepScreenOn(false);
        viewModel.setAskToRename(true);
    }

    public final void updateMusicInfo(MusicModel selectedMusicData) {
        // Attention: the binding could be null in the callback.
        if (binding == null) {
            return;
        }
        TextView musicNameView = binding.tvMusicDetail;
        View configView = binding.llMusicSetting;
        // A null model means no music is chosen: the option block is hidden and the row shows the
        // select-music title. Otherwise the row shows the name and the duration formatted by
        // TimeUtil.
        if (selectedMusicData == null) {
            configView.setVisibility(View.GONE);
            musicNameView.setText(R.string.title_activity_select_music);
        } else {
            configView.setVisibility(View.VISIBLE);
            String text = TimeUtil.formatDuration(false, selectedMusicData.getDuration());
            musicNameView.setText(String.format("%s - %s",
                    selectedMusicData.getMusicName(), text));
        }
    }

    @Override
    public void onValueChanged(NumberEditText editText, int value) {
        // Only the delay and music-continue fields are matched, and a change from any other
        // NumberEditText is ignored. The int value is widened to long for setDelayMillis.
        if (editText.getId() == R.id.et_tts_delay) {
            viewModel.setDelayMillis(value);
        } else if (editText.getId() == R.id.et_music_continue) {
            viewModel.setMusicContinueSeconds(value);
        }
    }

    /**
     * Dispatches a checked-state change to the matching setting update based on the id of the switch
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final int id = buttonView.getId();
        if (id == R.id.swPublicDir) {
            if (isChecked) {
                // Turning on the public dir needs WRITE_EXTERNAL_STORAGE; when it is already
                // granted the setting is applied at once and the warning is shown.
                if (ContextPermissions.checkSelfPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE")
                        == PackageManager.PERMISSION_GRANTED) {
                    setPublicDirEnabled(true);
                } else {
                    // The request uses code 1, which onRequestPermissionsResult matches, and the
                    // switch stays checked until that result arrives. A host activity other than
                    // TTSSettingsActivity makes this branch throw.
                    if (getActivity() instanceof TTSSettingsActivity) {
                        // The activity implement requestPermission() method.
                        ActivityPermissions.requestPermissions(
                                getActivity(),
                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                1);
                    } else {
                        throw new RuntimeException("no implement requestPermission!");
                    }
                }
            } else {
                // User is disable push to public dir, we don't need exactly WRITE_EXTERNAL etc.
                setPublicDirEnabled(false);
            }
        } else if (id == R.id.swKeepScreenOn) {
            viewModel.setKeepScreenOn(isChecked);
        } else if (id == R.id.swAskToRename) {
            viewModel.setAskToRename(isChecked);
        }
    }

    /**
     * Enables the public directory when the permission is granted, otherwise unchecks the switch
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Other request codes are ignored. On denial or cancellation the switch is unchecked with
        // its listener detached, so unchecking does not call setPublicDirEnabled(false) or show
        // the private-dir warning; the switch update is skipped when binding is null.
        if (requestCode == 1) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setPublicDirEnabled(true);
            } else {
                if (binding != null) {
                    SwitchMaterial switchMaterial = binding.swPublicDir;
                    switchMaterial.setOnCheckedChangeListener(null);
                    switchMaterial.setChecked(false);
                    switchMaterial.setOnCheckedChangeListener(this);
                }
                // Show the message of permission denying.
                ToastUtils.show(getContext(), R.string.storage_permission_denied, Toast.LENGTH_LONG);
            }
        }
    }
}
