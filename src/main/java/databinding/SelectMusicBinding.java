/*
 * Binds the music selection screen layout to typed fields: the header toolbar, a tab bar above a
 * ViewPager2 of pages, a bottom-sheet card holding an ExoPlayer control view, and an ad container.
 * bind looks up each required view by id in order and stops at the first absent one, throwing a
 * NullPointerException with its resource name. Both inflate overloads funnel through bind after
 * inflating.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.material.tabs.TabLayout;
import com.mivonia.texttospeech.R;

import ui.binding.HeaderBinding;

/**
 * Views of activity_select_music (SelectMusicActivity, DownloadedMusicActivity). Not the same as
 * ui.binding.SelectMusicBinding, which binds one music-group page (fragment_select_music).
 * bottom_sheet is a direct child of a CoordinatorLayout with a BottomSheetBehavior.
 */
public final class SelectMusicBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HeaderBinding toolbar;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final CardView bottomSheet;

  @NonNull
  public final PlayerControlView playerView;

  @NonNull
  public final FrameLayout adContainer;

  /**
   * Reached only from bind once all six views have been found, so no field is null.
   */
  private SelectMusicBinding(@NonNull LinearLayout rootView, @NonNull HeaderBinding toolbar,
      @NonNull TabLayout tabLayout, @NonNull ViewPager2 viewPager, @NonNull CardView bottomSheet,
      @NonNull PlayerControlView playerView, @NonNull FrameLayout adContainer) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
    this.bottomSheet = bottomSheet;
    this.playerView = playerView;
    this.adContainer = adContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectMusicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectMusicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the parent supplies layout parameters; the root is added afterwards,
    // and parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_select_music, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectMusicBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so breaking out leaves id pointing at the missing view
    // for the message below.
    missingId: {
      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar comes from an included layout, so it is wrapped in a HeaderBinding rather than
      // kept as a plain view.
      HeaderBinding binding_toolbar = HeaderBinding.bind(toolbar);

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.bottom_sheet;
      CardView bottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheet == null) {
        break missingId;
      }

      id = R.id.player_view;
      // The result is assigned to a PlayerControlView; a view of another class under this id fails
      // with ClassCastException instead of returning null.
      PlayerControlView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.ad_container;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a LinearLayout.
      return new SelectMusicBinding((LinearLayout) rootView, binding_toolbar, tabLayout, viewPager,
          bottomSheet, playerView, adContainer);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
