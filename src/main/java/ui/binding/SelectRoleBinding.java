/*
 * Binds the select-role screen layout: a LinearLayout root with an ad container, an app bar, a
 * CardView, a PlayerControlView, a ViewPager2 and a header wrapped in its own binding. The
 * one-argument inflate inflates without a parent, and the three-argument form can add the root to
 * a parent. Both end in bind, which resolves six ids in order and stops with a
 * NullPointerException at the first one it cannot find.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.material.appbar.AppBarLayout;
import com.mivonia.texttospeech.R;

public final class SelectRoleBinding {
  public final LinearLayout rootView;

  public final FrameLayout adContainer;

  public final AppBarLayout appbar;

  public final CardView bottomMusicPlay;

  public final HeaderBinding headerTitle;

  public final PlayerControlView playerController;

  public final ViewPager2 viewPager;

  public SelectRoleBinding(LinearLayout rootView, FrameLayout adContainer,
      AppBarLayout appbar, CardView bottomMusicPlay,
      HeaderBinding headerTitle, PlayerControlView playerController,
      ViewPager2 viewPager) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.appbar = appbar;
    this.bottomMusicPlay = bottomMusicPlay;
    this.headerTitle = headerTitle;
    this.playerController = playerController;
    this.viewPager = viewPager;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static SelectRoleBinding inflate(LayoutInflater inflater) {
    // A null parent with attachToParent false means no layout params are generated from a parent
    // and the root is not attached anywhere; placing it is left to the caller.
    return inflate(inflater, null, false);
  }

  public static SelectRoleBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_select_role, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SelectRoleBinding bind(View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.ad_container;
      // findChildViewById searches the views below rootView, not rootView itself. A root that is
      // not a ViewGroup finds nothing, so this first check fails and ad_container is the id
      // reported.
      FrameLayout adContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.appbar;
      AppBarLayout appbar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.bottom_music_play;
      CardView bottomMusicPlay = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (bottomMusicPlay == null) {
        break missingId;
      }

      id = R.id.header_title;
      // The header is fetched as a plain View rather than cast and is wrapped by
      // HeaderBinding.bind, whose result becomes the headerTitle field. That call runs before
      // player_controller and view_pager are looked up.
      View headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }
      HeaderBinding binding_headerTitle = HeaderBinding.bind(headerTitle);

      id = R.id.player_controller;
      PlayerControlView playerController =
          (PlayerControlView) ViewBindings.findChildViewById(rootView, id);
      if (playerController == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout only after all six lookups have passed.
      return new SelectRoleBinding((LinearLayout) rootView, adContainer, appbar, bottomMusicPlay,
          binding_headerTitle, playerController, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
