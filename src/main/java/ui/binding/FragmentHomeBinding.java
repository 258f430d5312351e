/*
 * Gives typed, final references to the views of the R.layout.fragment_home layout, whose root must
 * be a CoordinatorLayout. inflate builds the tree from that layout and passes its root to bind,
 * which can also be called on a tree inflated elsewhere. bind looks up thirty-six child views by
 * id in a fixed order. It casts most of them to a concrete class, keeps three as plain View, and
 * calls the constructor only when all are found. The first absent id ends the search with an
 * exception naming it.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.mivonia.texttospeech.R;
import com.warkiz.widget.IndicatorSeekBar;

import jp.wasabeef.richeditor.RichEditor;

import org.mivonia.commonlibrary.widget.materialloadingprogressbar.CircleProgressBar;
import org.mivonia.commonlibrary.widget.progressbutton.AnimDownloadProgressButton;

/**
 * Built once per inflated tree; the references are never refreshed, so replacing the views behind
 * them requires a new binding from bind or inflate.
 */
public final class FragmentHomeBinding {
    /**
     * Top view of the layout; bind casts its argument to CoordinatorLayout, so a root of any other
     * class fails there.
     */
    public final CoordinatorLayout root;

    /**
     * This and every child field below hold the view found under the matching id, cast to the
     * declared class; when the object comes from bind or inflate none is null, though the
     * constructor itself accepts nulls.
     */
    public final FrameLayout adContainer;

    public final CardView bottomBehavior;

    /**
     * Typed as AppCompatTextView rather than a button class, as editFinishButton is too; bind's
     * cast only requires the view under btn_add_gap to be an AppCompatTextView or subclass.
     */
    public final AppCompatTextView addGapButton;

    public final AppCompatImageButton addRoleButton;

    public final AppCompatImageButton deleteButton;

    public final AppCompatTextView editFinishButton;

    public final RichEditor editor;

    /**
     * The view under et_bottom is bound as a LinearLayout and must be that class or a subclass for
     * the cast to pass.
     */
    public final LinearLayout bottomEditLayout;

    public final FrameLayout exportContainer;

    /**
     * Held as the common library's AnimDownloadProgressButton; any other class under
     * export_progress makes bind throw ClassCastException.
     */
    public final AnimDownloadProgressButton exportProgress;

    /**
     * Kept as a plain View, as are backgroundMusicView and voiceNameView: bind does no cast for
     * these three, so any view class under the id is accepted and callers must cast to use
     * class-specific methods.
     */
    public final View inputHeadView;

    public final FrameLayout pauseContainer;

    public final AppCompatImageView exportIcon;

    public final AppCompatImageView pauseIcon;

    public final AppCompatImageView playIcon;

    public final AppCompatImageView settingIcon;

    public final AppCompatImageView stopIcon;

    public final View backgroundMusicView;

    public final LinearLayout controlLayout;

    public final LinearLayout gapInputLayout;

    public final LinearLayoutCompat playerLayout;

    public final LinearLayoutCompat progressLayout;

    public final View voiceNameView;

    public final CircleProgressBar playLoading;

    /**
     * gapSeekBar and progressSeekBar share the IndicatorSeekBar class but are separate views,
     * bound from seekbar_gap and skb_progress.
     */
    public final IndicatorSeekBar gapSeekBar;

    public final IndicatorSeekBar progressSeekBar;

    public final CardView textLayout;

    public final AppCompatTextView bottomInfoText;

    public final TextView clipboardText;

    public final AppCompatTextView currentTimeText;

    public final AppCompatTextView detailText;

    public final AppCompatTextView languageText;

    public final AppCompatTextView musicNameText;

    public final AppCompatTextView roleNameText;

    public final AppCompatTextView textLengthText;

    /**
     * Typed as plain TextView while currentTimeText is AppCompatTextView, so only the view under
     * tv_cur_time has to be the AppCompat class for the casts to pass.
     */
    public final TextView totalTimeText;

    /**
     * Stores each argument in its field, in the order bind passes them. No argument is checked for
     * null or for belonging under rootView, so direct callers must supply a complete, matching set
     * themselves.
     */
    public FragmentHomeBinding(CoordinatorLayout rootView, FrameLayout adContainer,
            CardView bottomBehavior, AppCompatTextView addGapButton,
            AppCompatImageButton addRoleButton, AppCompatImageButton deleteButton,
            AppCompatTextView editFinishButton, RichEditor editor,
            LinearLayout bottomEditLayout, FrameLayout exportContainer,
            AnimDownloadProgressButton exportProgress, View inputHeadView,
            FrameLayout pauseContainer, AppCompatImageView exportIcon,
            AppCompatImageView pauseIcon, AppCompatImageView playIcon,
            AppCompatImageView settingIcon, AppCompatImageView stopIcon,
            View backgroundMusicView, LinearLayout controlLayout,
            LinearLayout gapInputLayout, LinearLayoutCompat playerLayout,
            LinearLayoutCompat progressLayout, View voiceNameView, CircleProgressBar playLoading,
            IndicatorSeekBar gapSeekBar, IndicatorSeekBar progressSeekBar, CardView textLayout,
            AppCompatTextView bottomInfoText, TextView clipboardText,
            AppCompatTextView currentTimeText, AppCompatTextView detailText,
            AppCompatTextView languageText, AppCompatTextView musicNameText,
            AppCompatTextView roleNameText, AppCompatTextView textLengthText,
            TextView totalTimeText) {
        this.root = rootView;
        this.adContainer = adContainer;
        this.bottomBehavior = bottomBehavior;
        this.addGapButton = addGapButton;
        this.addRoleButton = addRoleButton;
        this.deleteButton = deleteButton;
        this.editFinishButton = editFinishButton;
        this.editor = editor;
        this.bottomEditLayout = bottomEditLayout;
        this.exportContainer = exportContainer;
        this.exportProgress = exportProgress;
        this.inputHeadView = inputHeadView;
        this.pauseContainer = pauseContainer;
        this.exportIcon = exportIcon;
        this.pauseIcon = pauseIcon;
        this.playIcon = playIcon;
        this.settingIcon = settingIcon;
        this.stopIcon = stopIcon;
        this.backgroundMusicView = backgroundMusicView;
        this.controlLayout = controlLayout;
        this.gapInputLayout = gapInputLayout;
        this.playerLayout = playerLayout;
        this.progressLayout = progressLayout;
        this.voiceNameView = voiceNameView;
        this.playLoading = playLoading;
        this.gapSeekBar = gapSeekBar;
        this.progressSeekBar = progressSeekBar;
        this.textLayout = textLayout;
        this.bottomInfoText = bottomInfoText;
        this.clipboardText = clipboardText;
        this.currentTimeText = currentTimeText;
        this.detailText = detailText;
        this.languageText = languageText;
        this.musicNameText = musicNameText;
        this.roleNameText = roleNameText;
        this.textLengthText = textLengthText;
        this.totalTimeText = totalTimeText;
    }

    /**
     * Resolves every required child of rootView and returns a binding only when all exist. The
     * lookup order decides which id is reported: if both btn_delete and tv_total_time are missing,
     * the search stops at btn_delete. A view of the wrong class passes the null check and fails
     * instead with ClassCastException at its cast.
     */
    public static FragmentHomeBinding bind(View rootView) {

        // Leaves the block with the id of the first view that is missing.
        int id;
        // id is updated before each lookup, so a break leaves it holding the id whose view was
        // null; the success path returns inside the block, so the code after it runs only on
        // failure.
        missingId: {
            id = R.id.ad_container;
            // findChildViewById returns null rather than throwing when no view below rootView has
            // the id, which the null check after each lookup depends on.
            FrameLayout adContainer = (FrameLayout)ViewBindings.findChildViewById(rootView, id);

            if (adContainer == null) {
                break missingId;
            }

            id = R.id.bottom_behavior;
            CardView bottomBehavior = (CardView)ViewBindings.findChildViewById(rootView, id);

            if (bottomBehavior == null) {
                break missingId;
            }

            id = R.id.btn_add_gap;
            AppCompatTextView addGapButton = (AppCompatTextView)ViewBindings.findChildViewById(
                rootView, id);

            if (addGapButton == null) {
                break missingId;
            }

            id = R.id.btn_add_role;
            AppCompatImageButton addRoleButton = (AppCompatImageButton)ViewBindings.
                findChildViewById(rootView, id);

            if (addRoleButton == null) {
                break missingId;
            }

            id = R.id.btn_delete;
            AppCompatImageButton deleteButton = (AppCompatImageButton)ViewBindings.
                findChildViewById(rootView, id);

            if (deleteButton == null) {
                break missingId;
            }

            id = R.id.btn_edit_finish;
            AppCompatTextView editFinishButton = (AppCompatTextView)ViewBindings.
                findChildViewById(rootView, id);

            if (editFinishButton == null) {
                break missingId;
            }

            id = R.id.editor;
            RichEditor editor = (RichEditor)ViewBindings.findChildViewById(rootView, id);

            if (editor == null) {
                break missingId;
            }

            id = R.id.et_bottom;
            LinearLayout bottomEditLayout = (LinearLayout)ViewBindings.findChildViewById(rootView,
                id);

            if (bottomEditLayout == null) {
                break missingId;
            }

            id = R.id.export_container;
            FrameLayout exportContainer = (FrameLayout)ViewBindings.findChildViewById(rootView, id);

            if (exportContainer == null) {
                break missingId;
            }

            id = R.id.export_progress;
            AnimDownloadProgressButton exportProgress = (AnimDownloadProgressButton)ViewBindings
                    .findChildViewById(rootView, id);

            if (exportProgress == null) {
                break missingId;
            }

            id = R.id.fl_input_head;
            // The result is stored uncast, so for this id the only failure possible is the view
            // being absent.
            View inputHeadView = ViewBindings.findChildViewById(rootView, id);

            if (inputHeadView == null) {
                break missingId;
            }

            id = R.id.fl_pause;
            FrameLayout pauseContainer = (FrameLayout)ViewBindings.findChildViewById(rootView, id);

            if (pauseContainer == null) {
                break missingId;
            }

            id = R.id.iv_export;
            AppCompatImageView exportIcon = (AppCompatImageView)ViewBindings.findChildViewById(
                rootView, id);

            if (exportIcon == null) {
                break missingId;
            }

            id = R.id.iv_pause;
            AppCompatImageView pauseIcon = (AppCompatImageView)ViewBindings.findChildViewById(
                rootView, id);

            if (pauseIcon == null) {
                break missingId;
            }

            id = R.id.iv_play;
            AppCompatImageView playIcon = (AppCompatImageView)ViewBindings.findChildViewById(
                rootView, id);

            if (playIcon == null) {
                break missingId;
            }

            id = R.id.iv_setting;
            AppCompatImageView settingIcon = (AppCompatImageView)ViewBindings.findChildViewById(
                rootView, id);

            if (settingIcon == null) {
                break missingId;
            }

            id = R.id.iv_stop;
            AppCompatImageView stopIcon = (AppCompatImageView)ViewBindings.findChildViewById(
                rootView, id);

            if (stopIcon == null) {
                break missingId;
            }

            id = R.id.ll_background_music;
            View backgroundMusicView = ViewBindings.findChildViewById(rootView, id);

            if (backgroundMusicView == null) {
                break missingId;
            }

            id = R.id.ll_control;
            LinearLayout controlLayout = (LinearLayout)ViewBindings.findChildViewById(rootView, id);

            if (controlLayout == null) {
                break missingId;
            }

            id = R.id.ll_gap_input;
            LinearLayout gapInputLayout = (LinearLayout)ViewBindings.findChildViewById(rootView, id);

            if (gapInputLayout == null) {
                break missingId;
            }

            id = R.id.ll_player;
            LinearLayoutCompat playerLayout = (LinearLayoutCompat)ViewBindings.findChildViewById(
                rootView, id);

            if (playerLayout == null) {
                break missingId;
            }

            id = R.id.ll_progress;
            LinearLayoutCompat progressLayout = (LinearLayoutCompat)ViewBindings.
                findChildViewById(rootView, id);

            if (progressLayout == null) {
                break missingId;
            }

            id = R.id.ll_voice_name;
            View voiceNameView = ViewBindings.findChildViewById(rootView, id);

            if (voiceNameView == null) {
                break missingId;
            }

            id = R.id.loading_play;
            CircleProgressBar playLoading = (CircleProgressBar)ViewBindings.findChildViewById(
                rootView, id);

            if (playLoading == null) {
                break missingId;
            }

            id = R.id.seekbar_gap;
            IndicatorSeekBar gapSeekBar = (IndicatorSeekBar)ViewBindings.findChildViewById(
                rootView, id);

            if (gapSeekBar == null) {
                break missingId;
            }

            id = R.id.skb_progress;
            IndicatorSeekBar progressSeekBar = (IndicatorSeekBar)ViewBindings.findChildViewById(
                rootView, id);

            if (progressSeekBar == null) {
                break missingId;
            }

            id = R.id.text_layout;
            CardView textLayout = (CardView)ViewBindings.findChildViewById(rootView, id);

            if (textLayout == null) {
                break missingId;
            }

            id = R.id.tv_bottom_info;
            AppCompatTextView bottomInfoText = (AppCompatTextView)ViewBindings.findChildViewById(
                rootView, id);

            if (bottomInfoText == null) {
                break missingId;
            }

            id = R.id.tv_clipboard;
            TextView clipboardText = (TextView)ViewBindings.findChildViewById(rootView, id);

            if (clipboardText == null) {
                break missingId;
            }

            id = R.id.tv_cur_time;
            AppCompatTextView currentTimeText = (AppCompatTextView)ViewBindings.
                findChildViewById(rootView, id);

            if (currentTimeText == null) {
                break missingId;
            }

            id = R.id.tv_detail;
            AppCompatTextView detailText = (AppCompatTextView)ViewBindings.findChildViewById(
                rootView, id);

            if (detailText == null) {
                break missingId;
            }

            id = R.id.tv_language;
            AppCompatTextView languageText = (AppCompatTextView)ViewBindings.findChildViewById(
                rootView, id);

            if (languageText == null) {
                break missingId;
            }

            id = R.id.tv_music_name;
            AppCompatTextView musicNameText = (AppCompatTextView)ViewBindings.findChildViewById(
                rootView, id);

            if (musicNameText == null) {
                break missingId;
            }

            id = R.id.tv_role_name;
            AppCompatTextView roleNameText = (AppCompatTextView)ViewBindings.findChildViewById(
                rootView, id);

            if (roleNameText == null) {
                break missingId;
            }

            id = R.id.tv_text_length;
            AppCompatTextView textLengthText = (AppCompatTextView)ViewBindings.
                findChildViewById(rootView, id);

            if (textLengthText == null) {
                break missingId;
            }

            id = R.id.tv_total_time;
            TextView totalTimeText = (TextView)ViewBindings.findChildViewById(rootView, id);

            if (totalTimeText == null) {
                break missingId;
            }

            // Reached only after all thirty-six checks pass; the root is cast here, after the
            // children, so a wrong root class is reported only once every child has been found.
            return new FragmentHomeBinding((CoordinatorLayout)rootView, adContainer, bottomBehavior,
                    addGapButton, addRoleButton, deleteButton, editFinishButton, editor,
                    bottomEditLayout, exportContainer, exportProgress, inputHeadView,
                    pauseContainer, exportIcon, pauseIcon, playIcon, settingIcon, stopIcon,
                    backgroundMusicView, controlLayout, gapInputLayout, playerLayout, progressLayout,
                    voiceNameView, playLoading, gapSeekBar, progressSeekBar, textLayout,
                    bottomInfoText, clipboardText, currentTimeText, detailText, languageText,
                    musicNameText, roleNameText, textLengthText, totalTimeText);
        }
        // Converts the numeric id to its package:type/entry resource name, for example
        // package:id/iv_play when playIcon was the first one missing, so the message shows the
        // layout id instead of an integer.
        String missingId = rootView.getResources().getResourceName(id);

        // No partial binding is ever produced; the caller receives a binding with every reference
        // set or this exception.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Builds the tree from R.layout.fragment_home and binds it. parent may be null only when
     * attachToParent is false, because it is dereferenced for addView otherwise.
     */
    public static FragmentHomeBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {

        // false keeps inflate's return value the layout's own root instead of parent, which bind
        // needs, while a non-null parent still provides layout parameters; attaching happens by
        // hand below.
        View root = inflater.inflate(R.layout.fragment_home, parent, false);

        if (attachToParent) {
            // The root joins parent before bind runs, so with attachToParent true it remains in
            // parent even if bind then throws.
            parent.addView(root);
        }

        // Binding the inflated root rather than parent limits the lookups to this layout's views.
        return bind(root);
    }

    /**
     * Returns the CoordinatorLayout kept in the root field; with attachToParent true it is the
     * view inflate added to parent.
     */
    public CoordinatorLayout getRoot() {
        return root;
    }
}
