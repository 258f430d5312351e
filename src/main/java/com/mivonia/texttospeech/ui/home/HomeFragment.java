/*
 * Runs the home screen: a rich-text editor holds the text to be spoken, with controls to play,
 * pause, stop, seek, insert pauses, add role samples and export audio. User actions go to a
 * HomeViewModel, and the fragment draws what that view model publishes through lifecycle-bound
 * observers: playback state, export events, errors, role, music and text length. When a playback
 * state carries a new list of split blocks, the editor HTML is rebuilt from those blocks, and the
 * spoken block and range are then highlighted. A main-looper handler expands and collapses the
 * bottom sheet after delays, and a keyboard watcher hides the playback controls while the soft
 * keyboard is shown. Banner ads follow the fragment lifecycle, and interstitials are requested
 * after pause, stop, export progress and completed playback.
 */
package com.mivonia.texttospeech.ui.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.activity.AppendRoleActivity;
import com.mivonia.texttospeech.activity.MainActivity;
import com.mivonia.texttospeech.activity.SelectMusicActivity;
import com.mivonia.texttospeech.activity.SelectRoleActivity;
import com.mivonia.texttospeech.activity.TTSSettingsActivity;
import com.mivonia.texttospeech.model.MusicModel;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import ads.BannerAdManager;
import ads.InterstitialAdManager;

import app.data.ServiceLocator;
import app.storage.AppUtils;
import app.storage.FileUtils;
import app.storage.HtmlUtils;
import app.storage.KeyboardWatcher;
import app.storage.MenuUtils;
import app.ui.ErrorNotifier;

import events.ErrorEvent;
import viewmodel.HomeViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

import dialog.AlertDialogs;
import views.ViewUtils;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.mivonia.commonlibrary.model.LanguageTypes;
import org.mivonia.commonlibrary.model.RoleModel;
import org.mivonia.commonlibrary.utils.TimeUtil;
import org.mivonia.commonlibrary.widget.materialloadingprogressbar.CircleProgressBar;
import org.mivonia.voicelibrary.model.TTSPlayState;
import org.mivonia.voicelibrary.text.SpeechAttributes;
import org.mivonia.voicelibrary.text.TextSplitBlock;

import speech.SpeechRequest;

import ui.binding.FragmentHomeBinding;

import state.PlaybackState;

import logging.Logger;

public class HomeFragment extends Fragment {

    private static final String TAG = "HomeFragment";
    // Handler messages that move the bottom sheet
    private static final int MSG_COLLAPSE_SHEET = 1;
    private static final int MSG_EXPAND_SHEET = 2;
    /**
     * Export progress dialog, built in initViews. It is shown on EXPORT_STARTED and dismissed on
     * every other final export code; cancelling it cancels the export.
     */
    public KProgressHUD progressHud;
    /**
     * Set in onCreateView and null before that. Callbacks that can arrive when no view exists
     * check it first, and setEditorHtml falls back to the text repository when it is null.
     */
    public FragmentHomeBinding binding;
    public AdView adView;
    public BottomSheetBehavior<CardView> bottomSheet;
    public HomeViewModel viewModel;
    /**
     * Block list from the last playback state rendered into the editor. It is compared by
     * reference, so the editor is rebuilt only when a new list object arrives. Playback block
     * indexes refer to positions in this list.
     */
    public List<TextSplitBlock> textBlocks;
    /**
     * Index into textBlocks of the block now highlighted, or -1 when none is. It is reset to -1
     * after a rebuild so the next state highlights again.
     */
    public int highlightBlockIndex = -1;
    /**
     * Range end of the current highlight, or -1. Together with highlightBlockIndex it lets the
     * highlight be redrawn only when it actually moves.
     */
    public int highlightEnd = -1;
    /**
     * Time of the last interstitial shown during export progress. It keeps those ads at least
     * 10000 ms apart.
     */
    public long lastExportAdTime;
    /**
     * Time of the last total-duration text refresh, used to throttle that refresh to once per 50
     * ms.
     */
    public long lastProgressUpdate;
    /**
     * Main-looper MessageHandler that moves the bottom sheet. Its pending sheet messages are
     * removed in onDestroyView.
     */
    public Handler handler;
    /**
     * Created only when null. It is released and set to null in onDestroyView, so each new view
     * gets a new watcher.
     */
    public KeyboardWatcher keyboardHelper;
    public OnBackPressedCallback backPressedCallback;

    /**
     * Shows the music name, or an empty string when there is no record or the name is empty.
     */
    public static void setMusicText(TextView musicNameText, MusicModel record) {
        musicNameText.setText(record == null || TextUtils.isEmpty(record.getMusicName()) ? "" : record.getMusicName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log(TAG, "onCreateView");
        // Scoping the view model to the fragment lets it outlive view recreation. initViews
        // restores the editor text from it.
        viewModel = new ViewModelProvider(this).get(HomeViewModel.class);
        binding = FragmentHomeBinding.inflate(inflater, container, false);
        // Must exist before initViews, which may post MSG_COLLAPSE_SHEET when the sheet starts
        // expanded.
        handler = new MessageHandler();

        initViews();

        if (keyboardHelper == null) {
            keyboardHelper = new KeyboardWatcher(getActivity());
            keyboardHelper.setListener(new KeyboardWatcher.KeyboardListener() {
                @Override
                public void onKeyboardShown(int height) {
                    Logger.log(TAG, "onKeyboardShown");
                    // GONE also shows the gap input row and removes the banner from its container;
                    // see setControlsVisibility.
                    setControlsVisibility(View.GONE);
                }

                @Override
                public void onKeyboardHidden() {
                    Logger.log(TAG, "onKeyboardClosed");
                    // Focus is cleared first, so the editor is no longer in input mode when the
                    // controls come back.
                    binding.editor.clearFocusEditor();
                    setControlsVisibility(View.VISIBLE);
                }
            });
            keyboardHelper.start();
        }
        backPressedCallback = new BackPressedCallback();
        // Tied to the view lifecycle owner, so the dispatcher drops this callback when the view is
        // destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backPressedCallback);
        Logger.log(TAG, "onCreateView finish");
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        Logger.log(TAG, "onDestroyView");
        if (keyboardHelper != null) {
            keyboardHelper.release();
            keyboardHelper = null;
        }
        BannerAdManager.getInstance().destroyBanner(adView);
        binding.editor.destroy();
        // Drops queued sheet moves so a delayed expand or collapse does not run after this view is
        // gone.
        handler.removeMessages(MSG_EXPAND_SHEET);
        handler.removeMessages(MSG_COLLAPSE_SHEET);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        BannerAdManager.getInstance().pauseBanner(adView);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the callback. handleOnBackPressed disables it before forwarding the back
        // press.
        backPressedCallback.setEnabled(true);
        BannerAdManager.getInstance().resumeBanner(adView);
        // Restarts a watcher that was created earlier but is no longer running.
        if (keyboardHelper != null && !keyboardHelper.isStarted()) {
            keyboardHelper.start();
        }
    }

    /**
     * Wires the whole screen: banner, bottom sheet, progress dialog, editor colours, click
     * listeners and all view-model observers. Each observer is bound to the view lifecycle, so
     * none of them outlives this view. Needs viewModel, binding and handler to be set already, as
     * onCreateView does.
     */
    public final void initViews() {
        RichEditor editor = binding.editor;
        View voiceNameView = binding.voiceNameView;
        View backgroundMusicView = binding.backgroundMusicView;
        TextView roleNameText = binding.roleNameText;
        AppCompatTextView languageText = binding.languageText;
        TextView musicNameText = binding.musicNameText;
        IndicatorSeekBar gapSeekBar = binding.gapSeekBar;
        View addGapButton = binding.addGapButton;
        View editFinishButton = binding.editFinishButton;
        FrameLayout bannerContainer = binding.adContainer;
        // The banner fills the container's width and wraps its content height.
        // setControlsVisibility later detaches and reattaches this same view.
        adView = BannerAdManager.getInstance()
            .createBanner(getContext(), com.google.android.gms.ads.AdSize.BANNER,
                bannerContainer,
                new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        CardView bottomBehavior = binding.bottomBehavior;
        binding.detailText.setOnClickListener(this::onDetailTextClick);
        bottomSheet = BottomSheetBehavior.from(bottomBehavior);
        // A sheet that starts expanded is collapsed 100 ms later through the handler instead of
        // directly.
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            handler.sendEmptyMessageDelayed(MSG_COLLAPSE_SHEET, 100);
        }
        progressHud = KProgressHUD
            .create(getContext())
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setAnimationSpeed(1)
            .setDimAmount(0.5f)
            .setCancellable(this::onProgressCancel);
        editor.setInputEnabled(true);
        // Text kept in the view model is restored first; null becomes an empty document.
        String savedHtml = viewModel.getText().getValue();
        editor.setHtml(savedHtml == null ? "" : savedHtml);
        viewModel.getInitialText().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // Initial text is applied only when no text is kept and the initial text is
                // non-empty. So a saved "abc" is never replaced, while an empty saved text plus
                // initial "<p>hi</p>" loads "<p>hi</p>".
                if (TextUtils.isEmpty(HomeFragment.this.viewModel.getText().getValue()) && !TextUtils.isEmpty(s)) {
                    editor.setHtml(s);
                }
            }
        });
        editor.setBackgroundColor(getResources().getColor(R.color.transparent));
        editor.setEditorFontSize(18);
        editor.setPadding(10, 0, 10, 0);
        editor.setEditorFontColor(getResources().getColor(R.color.textColorPrimary));
        editor.setHighlightColors(getResources().getColor(R.color.colorOnPrimary),
            getResources().getColor(R.color.colorPrimary));
        editor.setRoleColors(getResources().getColor(R.color.textColorPrimary),
            getResources().getColor(R.color.colorPrimary));
        editor.setDelayColors(getResources().getColor(R.color.edit_background),
            getResources().getColor(R.color.colorPrimary));
        // Every editor edit goes to the view model and clears any playback highlight.
        editor.setOnTextChangeListener(text -> onEditorTextChanged(editor, text));
        viewModel.getRole().observe(getViewLifecycleOwner(), record -> setRoleText(roleNameText, record));
        viewModel.getMusic().observe(getViewLifecycleOwner(), record -> setMusicText(musicNameText, record));
        AppCompatImageButton deleteButton = binding.deleteButton;
        AppCompatTextView textLengthText = binding.textLengthText;
        View addRoleButton = binding.addRoleButton;
        // The launcher result is handled by RoleResultCallback. That callback appends role sample
        // HTML when a role id comes back.
        ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new RoleResultCallback());
        addRoleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launcher.launch(new Intent(getContext(), AppendRoleActivity.class));
            }
        });
        deleteButton.setOnClickListener(v -> clearEditorHtml(editor, v));
        binding.clipboardText.setOnClickListener(v -> pasteFromClipboard(editor, v));
        voiceNameView.setOnClickListener(this::openRoleSelect);
        backgroundMusicView.setOnClickListener(this::openMusicSelect);
        View playIcon = binding.playIcon;
        View pauseIcon = binding.pauseIcon;
        View stopIcon = binding.stopIcon;
        View settingIcon = binding.settingIcon;
        View exportIcon = binding.exportIcon;
        IndicatorSeekBar progressSeekBar = binding.progressSeekBar;
        // The range is a percentage. onPlayStateChanged sets progress as position over duration
        // with one decimal.
        progressSeekBar.setMin(1f);
        progressSeekBar.setMax(100f);
        playIcon.setOnClickListener(this::onPlayClick);
        pauseIcon.setOnClickListener(this::onPauseClick);
        stopIcon.setOnClickListener(this::onStopClick);
        settingIcon.setOnClickListener(this::openSettings);
        exportIcon.setOnClickListener(this::onExportClick);
        // In right-to-left layouts the bar runs right to left; the same is done for the gap bar
        // below.
        progressSeekBar.setR2L(MenuUtils.isRtl(progressSeekBar));
        progressSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            // Records whether playback was running when the drag began, so the release resumes
            // playback only in that case.
            public boolean wasPlaying = false;

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                Logger.log(TAG, "onStartTrackingTouch");
                PlaybackState record = HomeFragment.this.viewModel.getPlayState().getValue();
                if (record != null && record.getState() == TTSPlayState.PLAYING) {
                    wasPlaying = true;
                }
                // Playback is paused for every drag, whatever the state, so the seeks made while
                // dragging do not run during playback.
                HomeFragment.this.viewModel.pause();
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                Logger.log(TAG, "onStopTrackingTouch");
                if (wasPlaying) {
                    wasPlaying = false;
                    HomeFragment.this.viewModel.play();
                }
            }

            @Override
            public void onSeeking(SeekParams event) {
                Logger.log(TAG, "onSeeking progress %.2f", event.progressFloat);
                // Progress set by code rather than by a user drag is not sent back to the view
                // model as a seek.
                if (event.fromUser) {
                    HomeFragment.this.viewModel.seekTo(event.progressFloat);
                }
            }
        });
        gapSeekBar.setR2L(MenuUtils.isRtl(gapSeekBar));
        addGapButton.setOnClickListener(v -> insertPauseDelay(gapSeekBar, editor, v));
        editFinishButton.setOnClickListener(v -> hideKeyboardAndEditor(editor, v));
        viewModel.getExportEvent().observe(getViewLifecycleOwner(), this::onExportStateChanged);
        viewModel.getErrorEvent().observe(getViewLifecycleOwner(), this::showExportError);
        viewModel.getPlayState().observe(getViewLifecycleOwner(), this::onPlayStateChanged);
        // The length drives the counter colour and whether the counter and delete button are
        // visible.
        viewModel.getTextLength().observe(getViewLifecycleOwner(), length -> updateTextLength(textLengthText, deleteButton, length));
    }

    /**
     * Only acts inside MainActivity. Any queued collapse is removed and one is sent at once, then
     * the storage tab is selected.
     */
    private void onDetailTextClick(View v) {
        binding.editor.clearFocusEditor();
        if (getActivity() instanceof MainActivity) {
            handler.removeMessages(MSG_COLLAPSE_SHEET);
            handler.sendEmptyMessage(MSG_COLLAPSE_SHEET);
            ((MainActivity) getActivity()).selectStorageTab();
        }
    }

    /**
     * Maps the gap bar position to a pause length: 0 gives 100 ms, 1 gives 500, 2 gives 1000, 3
     * gives 5000, and any other value gives 10000. For example, position 2 inserts a 1000 ms delay
     * element into the editor as HTML.
     */
    public static void insertPauseDelay(IndicatorSeekBar gapSeekBar, RichEditor editor, View v) {
        int milliseconds;
        int progress = gapSeekBar.getProgress();
        if (progress == 0) {
            milliseconds = 100;
        } else if (progress == 1) {
            milliseconds = 500;
        } else if (progress == 2) {
            milliseconds = 1000;
        } else if (progress == 3) {
            milliseconds = 5000;
        } else {
            milliseconds = 10000;
        }
        editor.insertHtml(
            HtmlUtils.elementsToHtml(new TextSplitBlock.DelayTime(milliseconds).toNodes()));
    }

    /**
     * Does nothing without a host activity, because hiding the keyboard needs one.
     */
    private void hideKeyboardAndEditor(RichEditor editor, View v) {
        if (getActivity() != null) {
            editor.clearFocusEditor();
            MenuUtils.hideKeyboard(getActivity());
        }
    }

    /**
     * A null or zero code means no error, so nothing is shown.
     */
    private void showExportError(ErrorEvent error) {
        if (error != null && error.getCode() != null && error.getCode() != 0)
            ErrorNotifier.showError(requireActivity(), error.getCode(), error.getMessage());
    }

    /**
     * More than 100000 characters turns the counter red. For example, 120000 is red and 500 uses
     * the hint colour. A length of zero or less hides both the counter and the delete button.
     */
    private void updateTextLength(AppCompatTextView textLengthText, AppCompatImageButton deleteButton,
                                  Integer length) {
        if (length > 100000) {
            textLengthText.setTextColor(Color.RED);
        } else {
            textLengthText.setTextColor(getResources().getColor(R.color.textColorHint));
        }
        textLengthText.setVisibility(length <= 0 ? View.GONE : View.VISIBLE);
        textLengthText.setText(String.format(getString(R.string.edit_text_length), length));
        deleteButton.setVisibility(length <= 0 ? View.GONE : View.VISIBLE);
    }

    private void onEditorTextChanged(RichEditor editor, String text) {
        // The editor's input-enabled flag is passed along with the text. onPlayStateChanged turns
        // that flag off while playing or loading.
        viewModel.updateText(text == null ? "" : text, editor.getInputEnable());
        editor.clearHighlight();
    }

    private void setRoleText(TextView roleNameText, RoleModel record) {
        // A null role leaves the label unchanged. Otherwise it reads as the display language, a
        // dash, then the role name.
        if (record != null)
            roleNameText.setText(String.format("%s - %s", LanguageTypes.getLanguageByISO3(record.getLanguage())
                .getDisplayLanguage(getContext()), record.getRoleName()));
    }

    /**
     * Public entry for loading text. With a view, the editor and the view model are both updated.
     * Without one, the text is stored in the last-text repository, where the view model can supply
     * it later.
     */
    public void setEditorHtml(String html) {
        if (binding != null) {
            binding.editor.setHtml(html == null ? "" : html);
            viewModel.updateText(html, binding.editor.getInputEnable());
        } else {
            ServiceLocator.getInstance().getLastTextRepository().setText(html);
        }
    }

    public static void clearEditorHtml(RichEditor editor, View v) {
        editor.setHtml("");
    }

    /**
     * Replaces the whole editor content with the clipboard text, but only when that text is
     * non-empty.
     */
    private void pasteFromClipboard(RichEditor editor, View v) {
        binding.editor.clearFocusEditor();
        String data = AppUtils.getClipboardText(getContext());
        if (!TextUtils.isEmpty(data)) {
            editor.setHtml(data);
        }
    }

    private void openRoleSelect(View v) {
        SelectRoleActivity.start(getContext());
    }

    private void openMusicSelect(View v) {
        SelectMusicActivity.start(getContext());
    }

    private void onPlayClick(View v) {
        binding.editor.clearFocusEditor();
        viewModel.play();
    }

    /**
     * Pauses first, then asks the interstitial manager to show an ad; stop does the same.
     */
    private void onPauseClick(View v) {
        binding.editor.clearFocusEditor();
        viewModel.pause();
        InterstitialAdManager.getInstance().show(requireActivity());
    }

    private void onStopClick(View v) {
        binding.editor.clearFocusEditor();
        viewModel.stop();
        InterstitialAdManager.getInstance().show(requireActivity());
    }

    private void openSettings(View v) {
        startActivity(new Intent(getContext(), TTSSettingsActivity.class));
    }

    /**
     * The export outcome comes back through onExportStateChanged via the export event.
     */
    private void onExportClick(View v) {
        binding.editor.clearFocusEditor();
        viewModel.export();
    }

    /**
     * VISIBLE shows the header and controls, hides the gap row and reattaches the banner. Any
     * other value hides the header and controls, shows the gap row and removes the banner. The
     * same value also goes to MainActivity's bottom navigation.
     */
    public final void setControlsVisibility(int vis) {
        if (binding == null) {
            return;
        }
        Logger.log(TAG, "setControlsVisibility" + vis);
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity)
            ((MainActivity) activity).setBottomNavVisibility(vis);
        View inputHeadView = binding.inputHeadView;
        View gapInputLayout = binding.gapInputLayout;
        View controlLayout = binding.controlLayout;
        if (vis == View.VISIBLE) {
            gapInputLayout.setVisibility(View.GONE);
            BannerAdManager.getInstance().attachAdView(adView, binding.adContainer);
        } else {
            gapInputLayout.setVisibility(View.VISIBLE);
            BannerAdManager.getInstance().removeBanner(adView);
        }
        inputHeadView.setVisibility(vis);
        controlLayout.setVisibility(vis);
        // Each of the three views is asked to lay out again so the new visibility takes effect.
        inputHeadView.requestLayout();
        controlLayout.requestLayout();
        gapInputLayout.requestLayout();
    }

    private void onProgressCancel(DialogInterface dialog) {
        viewModel.cancelExport();
    }

    /**
     * Handles one export event by its code: STARTED opens the dialog at 0, PROGRESS updates the
     * percentage, SAVED reports the file name, ASK_NAME asks for a name, and any other code is
     * shown as an error. A null event or null code is ignored.
     */
    public final void onExportStateChanged(ErrorEvent<SpeechRequest> event) {
        if (binding == null) {
            return;
        }
        TextView bottomInfoText = binding.bottomInfoText;
        if (event != null && event.getCode() != null) {
            if (event.getCode() == HomeViewModel.EXPORT_STARTED) {
                progressHud.setLabel(getString(R.string.export_loading))
                    .setDetailsLabel(getString(R.string.downloaded, 0))
                    .show();
            } else if (event.getCode() == HomeViewModel.EXPORT_PROGRESS) {
                // An interstitial is shown only when one is available, the export is at least half
                // done, and more than 10 s have passed since the last one. For example, progress
                // 0.6 gives 60, which passes the half-way check.
                if (InterstitialAdManager.getInstance().isAdAvailable()
                    && event.getProgress() * 100 >= 50
                    && System.currentTimeMillis() - lastExportAdTime > 10000) {
                    InterstitialAdManager.getInstance().show(requireActivity());
                    lastExportAdTime = System.currentTimeMillis();
                }
                // Progress is a 0 to 1 fraction, truncated to a whole percent; 0.456 shows 45.
                progressHud.setDetailsLabel(getString(R.string.downloaded, (int) (event.getProgress() * 100)));
            } else if (event.getCode() == HomeViewModel.EXPORT_SAVED) {
                // The message holds the saved file path. Only its name, without the audio
                // extension, is shown.
                bottomInfoText.setText(getString(R.string.success_format, FileUtils.removeAudioExtension(new File(event.getMessage()).getName())));
                // Pending sheet moves are cleared, then the sheet expands after 200 ms and
                // collapses after 2000 ms. That leaves the result visible for about 1.8 s.
                handler.removeMessages(MSG_COLLAPSE_SHEET);
                handler.removeMessages(MSG_EXPAND_SHEET);
                handler.sendEmptyMessageDelayed(MSG_EXPAND_SHEET, 200);
                handler.sendEmptyMessageDelayed(MSG_COLLAPSE_SHEET, 2000);
                progressHud.dismiss();
            } else if (event.getCode() == HomeViewModel.EXPORT_ASK_NAME) {
                progressHud.dismiss();
                // The message holds the proposed file path. A null path becomes an empty file name
                // in the rename dialog.
                exportWithConfirm(event.getData(), new File(event.getMessage() == null ? "" : event.getMessage()), true);
            } else {
                ErrorNotifier.showError(requireActivity(), event.getCode(), event.getMessage());
                progressHud.dismiss();
            }
        }
    }

    /**
     * Applies one playback state to the screen. It rebuilds the editor if the block list changed,
     * then updates the buttons, time labels, seek bar and highlight. Tags on the views cache the
     * last shown values so unchanged values are not redrawn.
     */
    public final void onPlayStateChanged(PlaybackState record) {
        if (binding == null) {
            return;
        }
        RichEditor editor = binding.editor;
        AppCompatImageView playIcon = binding.playIcon;
        ImageView pauseIcon = binding.pauseIcon;
        View stopIcon = binding.stopIcon;
        AppCompatTextView currentTimeText = binding.currentTimeText;
        TextView totalTimeText = binding.totalTimeText;
        IndicatorSeekBar progressSeekBar = binding.progressSeekBar;
        FrameLayout pauseContainer = binding.pauseContainer;
        CircleProgressBar playLoading = binding.playLoading;
        if (record.getBlocks() != null && textBlocks != record.getBlocks()) {
            textBlocks = record.getBlocks();
            ArrayList<Node> nodes = new ArrayList<>();
            SpeechRequest request = record.getRequest();
            // The running attributes start from the request's rate, pitch, volume and role. A text
            // block whose attributes differ from them opens a new role span, but only when the
            // blocks mix attributes.
            SpeechAttributes attrs = new SpeechAttributes(request.getSpeechRate(),
                request.getPitch(), request.getVolume(), request.getRole().getId());
            Element roleElement = null;
            boolean isMultiRole = hasMixedRoles(textBlocks);
            for (TextSplitBlock block : textBlocks) {
                if (block instanceof TextSplitBlock.TextBlock) {
                    TextSplitBlock.TextBlock textBlock = (TextSplitBlock.TextBlock) block;
                    textBlock.setIncludeRole(isMultiRole);
                    // Example: blocks A and B use the request's role and C uses another. A and B
                    // go straight into nodes. At C the attributes differ, so A and B are wrapped
                    // in a span for the first role, and a new span opens for C's role. C and
                    // everything after it go into that span.
                    if (isMultiRole && !attrs.equals(textBlock.getAttrs())) {
                        // Wrap the text collected so far under the role that spoke it
                        if (roleElement == null && !nodes.isEmpty()) {
                            RoleModel role = ServiceLocator.getInstance().getRoleCache().findRoleById(attrs.getRole());
                            if (role != null) {
                                Element firstRoleElement = TextSplitBlock.TextBlock.createDiffSpan(role.getRoleName(), attrs);
                                firstRoleElement.appendChildren(nodes);
                                nodes.clear();
                                nodes.add(firstRoleElement);
                                nodes.add(TextSplitBlock.createSpacer());
                            }
                        }
                        // If the role is not in the cache, no span is added, and following blocks
                        // keep going into the previous span, or into nodes if there is none.
                        RoleModel role = ServiceLocator.getInstance().getRoleCache().findRoleById(textBlock.getAttrs().getRole());
                        if (role != null) {
                            roleElement = TextSplitBlock.TextBlock.createDiffSpan(role.getRoleName(), textBlock.getAttrs());
                            nodes.add(roleElement);
                            nodes.add(TextSplitBlock.createSpacer());
                        }
                    }
                    // Updated for every text block, so the next comparison is against the block
                    // just before it.
                    attrs = textBlock.getAttrs();
                }
                // Non-text blocks, such as delays, join the current role span like text does.
                if (roleElement != null) {
                    roleElement.appendChildren(block.toNodes());
                } else {
                    nodes.addAll(block.toNodes());
                }

            }
            // The rebuilt document replaces the editor content. The highlight position is reset so
            // the next state draws it again.
            editor.setHtml(HtmlUtils.elementsToHtml(nodes));
            highlightEnd = highlightBlockIndex = -1;
        }
        // PLAYING and LOADING show the pause button and lock editor input. PAUSED and STOPPED show
        // play and unlock input. Stop is disabled only when STOPPED.
        if (record.getState() == TTSPlayState.PLAYING) {
            ViewUtils.setVisibility(playIcon, View.GONE);
            ViewUtils.setVisibility(pauseIcon, View.VISIBLE);
            ViewUtils.setVisibility(pauseContainer, View.VISIBLE);
            ViewUtils.setVisibility(playLoading, View.GONE);
            pauseIcon.setImageResource(R.drawable.ic_pause_circle);
            stopIcon.setEnabled(true);
            editor.setInputEnabled(false);
        } else if (record.getState() == TTSPlayState.PAUSED) {
            ViewUtils.setVisibility(playIcon, View.VISIBLE);
            ViewUtils.setVisibility(pauseIcon, View.GONE);
            ViewUtils.setVisibility(pauseContainer, View.GONE);
            ViewUtils.setVisibility(playLoading, View.GONE);
            stopIcon.setEnabled(true);
            editor.setInputEnabled(true);
        } else if (record.getState() == TTSPlayState.STOPPED) {
            ViewUtils.setVisibility(playIcon, View.VISIBLE);
            ViewUtils.setVisibility(pauseIcon, View.GONE);
            ViewUtils.setVisibility(pauseContainer, View.GONE);
            ViewUtils.setVisibility(playLoading, View.GONE);
            stopIcon.setEnabled(false);
            editor.setInputEnabled(true);
            editor.clearHighlight();
        } else if (record.getState() == TTSPlayState.LOADING) {
            ViewUtils.setVisibility(playIcon, View.GONE);
            ViewUtils.setVisibility(pauseIcon, View.VISIBLE);
            ViewUtils.setVisibility(pauseContainer, View.VISIBLE);
            ViewUtils.setVisibility(playLoading, View.VISIBLE);
            // LOADING adds the spinner around a pause icon without a circle.
            pauseIcon.setImageResource(R.drawable.ic_pause_no_circle);
            stopIcon.setEnabled(true);
            editor.setInputEnabled(false);
        }

        // The tag holds the last shown position, so the text is only set when the position
        // changes.
        if (currentTimeText.getTag() == null || !currentTimeText.getTag().equals(record.getPosition())) {
            currentTimeText.setTag(record.getPosition());
            currentTimeText.setText(TimeUtil.formatDuration(false, record.getPosition()));
        }
        // Throttle the total time refresh unless the state asks for it
        boolean updateDue = System.currentTimeMillis() - lastProgressUpdate > 50 || record.isForceRefresh();
        // Example: two states arrive 30 ms apart with different durations. The second does not
        // change the label unless it forces a refresh.
        if (updateDue && (totalTimeText.getTag() == null || !totalTimeText.getTag()
            .equals(record.getDuration()))) {
            totalTimeText.setTag(record.getDuration());
            totalTimeText.setText(TimeUtil.formatDuration(false, record.getDuration()));
            lastProgressUpdate = System.currentTimeMillis();
        }
        // A zero duration sets progress to 0, which also avoids dividing by zero below.
        if (record.getDuration() == 0) {
            progressSeekBar.setTag(0f);
            progressSeekBar.setProgress(0);
        } else {
            // Gives a percentage with one decimal. Position 12345 and duration 60000 give 12345000
            // / 60000 = 205.75, which rounds to 206 and becomes 20.6.
            float progress = Math.round(record.getPosition() * 1000f / record.getDuration()) / 10f;
            if (progressSeekBar.getTag() == null || !progressSeekBar.getTag()
                .equals(progress)) {
                progressSeekBar.setProgress(progress);
                progressSeekBar.setTag(progress);
            }
        }
        // The highlight is redrawn only when the block index or range end changes. An index beyond
        // textBlocks is skipped and does not update the cached position.
        if (record.getState() != TTSPlayState.STOPPED && record.getBlockIndex() >= 0) {
            if (highlightBlockIndex != record.getBlockIndex() || highlightEnd != record.getRangeEnd()) {
                if (textBlocks != null && textBlocks.size() > record.getBlockIndex()) {
                    highlightBlockIndex = record.getBlockIndex();
                    highlightEnd = record.getRangeEnd();
                    editor.highlight(textBlocks.get(highlightBlockIndex).speechTag(),
                        record.getRangeStart(), record.getRangeEnd());
                }

            }
        }
        // An interstitial is requested when playback has stopped as completed and the repeat index
        // is 0 or equals the repeat count plus one. For example, a repeat count of 2 needs index
        // 3.
        if (record.getState() == TTSPlayState.STOPPED
            && (record.getRepeatIndex() == 0 || record.getRepeatIndex() == record.getRepeatCount() + 1) && record.isCompleted()) {
            InterstitialAdManager.getInstance().show(requireActivity());
        }
    }

    /**
     * Returns true as soon as two text blocks have attributes that are not equal. The whole
     * SpeechAttributes is compared with equals, not only the role id. Non-text blocks are ignored,
     * and a null or empty list returns false.
     */
    public final boolean hasMixedRoles(List<TextSplitBlock> blocks) {
        if (blocks == null || blocks.size() == 0) {
            return false;
        }
        SpeechAttributes attrs = null;
        for (TextSplitBlock block : blocks) {
            if (block instanceof TextSplitBlock.TextBlock) {
                if (attrs == null) {
                    attrs = ((TextSplitBlock.TextBlock) block).getAttrs();
                } else if (!attrs.equals(((TextSplitBlock.TextBlock) block).getAttrs())) {
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * Cancelling the rename dialog discards the exported file along with its request.
     */
    private void onExportCancel(SpeechRequest request, File file, DialogInterface dialog) {
        viewModel.discardExport(request, file);
    }

    private void exportWithName(SpeechRequest request, File file, String name) {
        viewModel.saveExport(request, file, name);
    }

    /**
     * A checked box turns the rename dialog off for later exports.
     */
    private void onDoNotAskAgainToggle(CompoundButton buttonView, boolean isChecked) {
        viewModel.setShowRenameDialog(!isChecked);
    }

    /**
     * Opens the rename dialog with the file name minus its audio extension. Confirming saves the
     * export under the entered name, and cancelling discards it.
     */
    public final void exportWithConfirm(SpeechRequest request, File file,
                                        boolean showInfo) {
        String name = FileUtils.removeAudioExtension(file.getName());
        AlertDialogs.showRenameDialog(getActivity(), name, showInfo,
            text -> exportWithName(request, file, text),
            dialog -> onExportCancel(request, file, dialog),
            this::onDoNotAskAgainToggle);
    }

    /**
     * Builds a role span holding the sample text for the role's language, voiced with the current
     * TTS speed, pitch and volume settings. Returns "" for a null role. An unknown language gives
     * an empty sample while the span is still built.
     */
    public final String buildRoleHtmlFor(RoleModel role) {
        if (role == null) {
            return "";
        }
        LanguageTypes language = LanguageTypes.getLanguageByISO3(role.getLanguage());
        SpeechAttributes attrs = new SpeechAttributes(
            ServiceLocator.getInstance().getSettings().getTtsSpeed(),
            ServiceLocator.getInstance().getSettings().getTtsPitch(),
            ServiceLocator.getInstance().getSettings().getTtsVolume(),
            role.getId()
        );
        TextSplitBlock.TextBlock textBlock = new TextSplitBlock.TextBlock(language == null ? "" : language.getSampleText(), attrs);
        return HtmlUtils.elementsToHtml(textBlock.toDiffNodes(role.getRoleName()));
    }

    /**
     * On an OK result whose role_id is in the role cache, stops playback and appends sample HTML
     * for the chosen role. Any other result changes nothing.
     */
    public class RoleResultCallback implements ActivityResultCallback<ActivityResult> {

        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                if (result.getData() != null) {
                    String roleId = result.getData().getStringExtra("role_id");
                    RoleModel role = ServiceLocator.getInstance().getRoleCache().findRoleById(roleId);
                    if (role == null) {
                        return;
                    }
                    RoleModel record = HomeFragment.this.viewModel.getRole().getValue();
                    Integer length = HomeFragment.this.viewModel.getTextLength().getValue();
                    String lastHtml = "";
                    // An empty editor first gets a sample for the role already selected
                    if (record != null && !record.getId().equals(roleId) && Integer.valueOf(0).equals(length)) {
                        lastHtml = buildRoleHtmlFor(record);
                    }
                    // Example: the current role is X and the editor is empty, so choosing role Y
                    // appends X's sample then Y's sample. If the text is non-empty, or Y is X,
                    // only one sample is added.
                    lastHtml = lastHtml + buildRoleHtmlFor(role);
                    HomeFragment.this.viewModel.stop();
                    if (!TextUtils.isEmpty(lastHtml)) {
                        HomeFragment.this.binding.editor.appendHtml(lastHtml);
                    }
                }
            }
        }
    }

    /**
     * Runs on the main looper, so sheet state changes happen on the UI thread. A null sheet is
     * skipped.
     */
    public class MessageHandler extends Handler {

        public MessageHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_COLLAPSE_SHEET) {
                if (HomeFragment.this.bottomSheet != null) {
                    HomeFragment.this.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            } else if (msg.what == MSG_EXPAND_SHEET) {
                if (HomeFragment.this.bottomSheet != null) {
                    HomeFragment.this.bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        }
    }

    /**
     * Pauses playback, then passes the back press on to the next handler. onResume enables it
     * again.
     */
    public class BackPressedCallback extends OnBackPressedCallback {

        public BackPressedCallback() {
            super(true);
        }

        @Override
        public void handleOnBackPressed() {
            HomeFragment.this.viewModel.pause();
            setEnabled(false);
            // Disabling first stops this same callback from catching the back press that is
            // dispatched again here.
            HomeFragment.this.requireActivity().getOnBackPressedDispatcher().onBackPressed();
            Logger.log(TAG, "handleOnBackPressed");
        }
    }
}
